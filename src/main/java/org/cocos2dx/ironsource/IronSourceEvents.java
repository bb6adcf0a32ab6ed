/*
 * Declares the native callbacks that IronSourceBridge calls, one for each ad event, grouped by
 * banner, interstitial and rewarded video. They are static and package-private, so only code in
 * this package can invoke them. If no native library has registered an implementation, a call
 * throws UnsatisfiedLinkError. SDK objects such as errors and placements are handed over
 * unchanged, so the native side must read their fields itself.
 */
package org.cocos2dx.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public class IronSourceEvents {


    static native void onBannerAdClicked();
    static native void onBannerAdLeftApplication();
    static native void onBannerAdLoadFailed(IronSourceError error);
    static native void onBannerAdLoaded();
    static native void onBannerAdScreenDismissed();
    static native void onBannerAdScreenPresented();

    static native void onInterstitialAdClicked();
    static native void onInterstitialAdClosed();
    static native void onInterstitialAdLoadFailed(IronSourceError error);
    static native void onInterstitialAdOpened();
    static native void onInterstitialAdReady();
    static native void onInterstitialAdShowFailed(IronSourceError error);
    static native void onInterstitialAdShowSucceeded();

    static native void onRewardedVideoAdClicked(Placement placement);
    static native void onRewardedVideoAdClosed();
    static native void onRewardedVideoAdEnded();
    static native void onRewardedVideoAdOpened();
    /**
     * The reward name and amount are extracted in Java before this call, so native code receives
     * them as plain values.
     */
    static native void onRewardedVideoAdRewarded(Placement placement, String name, int amount);
    static native void onRewardedVideoAdShowFailed(IronSourceError error);
    static native void onRewardedVideoAdStarted();
    static native void onRewardedVideoAvailabilityChanged(boolean available);
}
