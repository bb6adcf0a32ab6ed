package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IronSource SDK (the ad service isn't here). Loading makes an ad ready, and
 * showing runs the listener's events in order; showing with nothing ready fails with an
 * IronSourceError. A rewarded video is ready once the SDK is initialised, for a placement that a
 * test set. Placements, rewards and capping are what a test sets.
 */
public class IronSource {
    private static final Map<String, Placement> sPlacements = new HashMap<>();
    private static final Set<String> sCappedPlacements = new HashSet<>();
    private static Activity sActivity;
    private static String sUserId;
    private static boolean sInterstitialReady;
    private static InterstitialListener sInterstitialListener;
    private static RewardedVideoListener sRewardedVideoListener;

    /** For tests: a placement as the ad dashboard sets it. */
    public static void addPlacement(Placement placement) {
        sPlacements.put(placement.getPlacementName(), placement);
    }

    /** For tests: whether a placement is capped. */
    public static void setPlacementCapped(String placementName, boolean capped) {
        if (capped) {
            sCappedPlacements.add(placementName);
        } else {
            sCappedPlacements.remove(placementName);
        }
    }

    /**
     * The app key is ignored and nothing is fetched; the real init uses the key to start the SDK.
     */
    public static void init(Activity activity, String appKey) {
        sActivity = activity;
        sInterstitialReady = false;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    /**
     * The listener hears ready at once, on the calling thread; the real SDK answers later, after a
     * network load.
     */
    public static void loadInterstitial() {
        if (sActivity == null) {
            sInterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "init() was not called"));
            return;
        }
        sInterstitialReady = true;
        sInterstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        return sCappedPlacements.contains(placementName);
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return sCappedPlacements.contains(placementName);
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return sPlacements.get(placementName);
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placementName) {
        if (!sInterstitialReady) {
            sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        sInterstitialReady = false;
        sInterstitialListener.onInterstitialAdOpened();
        sInterstitialListener.onInterstitialAdShowSucceeded();
        sInterstitialListener.onInterstitialAdClosed();
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    /**
     * Every event runs at once in this fixed order; real ads report over the ad's life, and the
     * reward may come after the close.
     */
    public static void showRewardedVideo(String placementName) {
        Placement placement = sPlacements.get(placementName);
        if (sActivity == null || placement == null) {
            sRewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        sRewardedVideoListener.onRewardedVideoAdOpened();
        sRewardedVideoListener.onRewardedVideoAdStarted();
        sRewardedVideoListener.onRewardedVideoAdEnded();
        sRewardedVideoListener.onRewardedVideoAdRewarded(placement);
        sRewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner.isDestroyed()) {
            banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(605, "Banner is destroyed"));
            return;
        }
        banner.getBannerListener().onBannerAdLoaded();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }
}
