/*
 * Holds a placement name with its reward name and amount, fixed at construction.
 */
package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource SDK's placement: its name and its reward.
 */
public class Placement {
    private final String mPlacementName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        mPlacementName = placementName;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
