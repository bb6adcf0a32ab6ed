package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile tracker: while tracking, it hears each change of the
 * current profile.
 */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        Profile.sTrackers.add(this);
    }

    public void stopTracking() {
        Profile.sTrackers.remove(this);
    }
}
