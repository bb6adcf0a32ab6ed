/*
 * Exposes static entry points that drive the ironSource ad SDK for banners, interstitials and
 * rewarded videos. setActivity must run before init, loadBanner or validateIntegration, because
 * each of them passes the stored activity to the SDK. init starts the SDK and installs listeners
 * that forward every interstitial and rewarded-video callback to the matching native method in
 * IronSourceEvents. loadBanner builds a banner layout, attaches a forwarding listener and starts
 * loading it, and keeps the layout so destroyBanner can release it. The remaining methods pass
 * their arguments straight to IronSource and return its answer.
 */
package org.cocos2dx.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceBridge {

    /**
     * Shared by init, loadBanner and validateIntegration; it stays null until setActivity is
     * called.
     */
    private static Activity _activity;
    /**
     * Holds only the most recent banner, because each loadBanner call overwrites it. destroyBanner
     * therefore acts on that newest layout.
     */
    private static IronSourceBannerLayout mBanner;

    public static void SetUserId(String id) {
        IronSource.setUserId(id);
    }

    public static void destroyBanner() {
        IronSource.destroyBanner(mBanner);
    }

    /**
     * Looks up the placement's reward info and widens its amount to long. If the SDK returns no
     * info for the name, the result is 0, so callers cannot tell a missing placement from a zero
     * reward.
     */
    public static long getRewardedVideoReward(String placement) {
        Placement p = IronSource.getRewardedVideoPlacementInfo(placement);
        if (p != null) {
            return p.getRewardAmount();
        } else {
            return 0;
        }
    }

    public static void init(String appKey) {
        IronSource.init(_activity, appKey);
        // The forwarding listeners are registered right after the SDK starts, so later ad events
        // reach IronSourceEvents.
        setInterstitialListener();
        setRewardedVideoListener();
    }

    public static boolean isInterstitialPlacementCapped(String placement) {
        return IronSource.isInterstitialPlacementCapped(placement);
    }

    public static boolean isInterstitialReady() {
        return IronSource.isInterstitialReady();
    }

    public static boolean isRewardedVideoCapped(String placement) {
        return IronSource.isRewardedVideoPlacementCapped(placement);
    }

    /**
     * bannerSize picks a standard size in the SDK's order: 0 BANNER, 1 LARGE, 2 RECTANGLE, 3 SMART.
     */
    public static void loadBanner(int bannerSize) {
        // The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException before a
        // banner is created or mBanner is changed.
        ISBannerSize[] sizes = {ISBannerSize.BANNER, ISBannerSize.LARGE, ISBannerSize.RECTANGLE, ISBannerSize.SMART};
        // Replaces the stored layout. Any earlier banner is no longer reachable through
        // destroyBanner.
        mBanner = IronSource.createBanner(_activity, sizes[bannerSize]);
        // The listener is attached before loading begins, so the load result is forwarded.
        setBannerListener(mBanner);
        IronSource.loadBanner(mBanner);
    }

    public static void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public static void setActivity(Activity a) {
        _activity = a;
    }

    /**
     * Each callback calls the IronSourceEvents native method of the same name. Errors are passed
     * on as the SDK's own error object.
     */
    private static void setBannerListener(IronSourceBannerLayout banner) {
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdClicked() {
                IronSourceEvents.onBannerAdClicked();
            }

            @Override
            public void onBannerAdLeftApplication() {
                IronSourceEvents.onBannerAdLeftApplication();
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                IronSourceEvents.onBannerAdLoadFailed(error);
            }

            @Override
            public void onBannerAdLoaded() {
                IronSourceEvents.onBannerAdLoaded();
            }

            @Override
            public void onBannerAdScreenDismissed() {
                IronSourceEvents.onBannerAdScreenDismissed();
            }

            @Override
            public void onBannerAdScreenPresented() {
                IronSourceEvents.onBannerAdScreenPresented();
            }
        });
    }

    /**
     * This public overload lets a caller hand the SDK its own listener instead of the forwarding
     * one that init installs.
     */
    public static void setInterstitialListener(InterstitialListener listener) {
        IronSource.setInterstitialListener(listener);
    }

    private static void setRewardedVideoListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                IronSourceEvents.onRewardedVideoAdClicked(placement);
            }
            @Override
            public void onRewardedVideoAdClosed() {
                IronSourceEvents.onRewardedVideoAdClosed();
            }
            @Override
            public void onRewardedVideoAdEnded() {
                IronSourceEvents.onRewardedVideoAdEnded();
            }
            @Override
            public void onRewardedVideoAdOpened() {
                IronSourceEvents.onRewardedVideoAdOpened();
            }
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Splits the reward name and amount out of the placement, so the native side
                // receives them as separate arguments alongside the placement itself.
                IronSourceEvents.onRewardedVideoAdRewarded(placement, placement.getRewardName(), placement.getRewardAmount());
            }
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                IronSourceEvents.onRewardedVideoAdShowFailed(error);
            }
            @Override
            public void onRewardedVideoAdStarted() {
                IronSourceEvents.onRewardedVideoAdStarted();
            }
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                IronSourceEvents.onRewardedVideoAvailabilityChanged(available);
            }
        });
    }

    public static void showInterstitial() {
        IronSource.showInterstitial();
    }

    public static void showRewardedVideo() {
        IronSource.showRewardedVideo();
    }

    /**
     * Uses the stored activity, so setActivity must have been called first.
     */
    public static void validateIntegration() {
        IntegrationHelper.validateIntegration(_activity);
    }

    /**
     * This no-argument overload is the one init uses. It installs a listener that forwards all
     * seven interstitial callbacks to IronSourceEvents.
     */
    private static void setInterstitialListener() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdClicked() {
                IronSourceEvents.onInterstitialAdClicked();
            }
            @Override
            public void onInterstitialAdClosed() {
                IronSourceEvents.onInterstitialAdClosed();
            }
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                IronSourceEvents.onInterstitialAdLoadFailed(error);
            }
            @Override
            public void onInterstitialAdOpened() {
                IronSourceEvents.onInterstitialAdOpened();
            }
            @Override
            public void onInterstitialAdReady() {
                IronSourceEvents.onInterstitialAdReady();
            }
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                IronSourceEvents.onInterstitialAdShowFailed(error);
            }
            @Override
            public void onInterstitialAdShowSucceeded() {
                IronSourceEvents.onInterstitialAdShowSucceeded();
            }
        });
    }

    /**
     * This overload shows the interstitial for a named placement. The no-argument version leaves
     * the placement choice to the SDK.
     */
    public static void showInterstitial(String placementName) {
        IronSource.showInterstitial(placementName);
    }

    /**
     * This overload shows the rewarded video for a named placement. The no-argument version leaves
     * the placement choice to the SDK.
     */
    public static void showRewardedVideo(String placementName) {
        IronSource.showRewardedVideo(placementName);
    }
}
