/*
 * Drives IronSourceBridge after AppTestBase has started GameActivity, which gives the bridge the
 * activity, and checks the IronSourceEvents callbacks that NativeSide records. IronSource is one
 * of the classes whose statics AppTestBase resets. Each test first initialises the SDK with an app
 * key. The tests cover interstitials, rewarded videos and banners, comparing the order of callback
 * names and, where given, their arguments.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;

import org.cocos2dx.ironsource.IronSourceBridge;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Ads as the native side drives them through IronSourceBridge after GameActivity set the
 * activity; SDK events reach IronSourceEvents.
 */
public class IronSourceTest extends AppTestBase {

    @Before
    public void initSdk() {
        IronSourceBridge.init("app-key");
    }

    @Test
    public void interstitialLoadsShowsAndFailsWhenNothingIsReady() {
        // Showing before anything has loaded fails straight away with onInterstitialAdShowFailed.
        IronSourceBridge.showInterstitial("Home");
        assertEquals(Arrays.asList("onInterstitialAdShowFailed"), NativeSide.names());

        IronSourceBridge.loadInterstitial();
        assertTrue(IronSourceBridge.isInterstitialReady());
        // A show uses up the loaded interstitial, so it is no longer ready. It fires opened, show
        // succeeded and closed, in that order.
        IronSourceBridge.showInterstitial("Home");
        assertFalse(IronSourceBridge.isInterstitialReady());
        assertEquals(Arrays.asList("onInterstitialAdShowFailed", "onInterstitialAdReady", "onInterstitialAdOpened",
                "onInterstitialAdShowSucceeded", "onInterstitialAdClosed"), NativeSide.names());

        // Capping the Home placement leaves the Bonus rewarded-video placement uncapped.
        IronSource.setPlacementCapped("Home", true);
        assertTrue(IronSourceBridge.isInterstitialPlacementCapped("Home"));
        assertFalse(IronSourceBridge.isRewardedVideoCapped("Bonus"));
    }

    @Test
    public void rewardedVideoRunsItsEventsAndRewards() {
        // The Bonus placement pays 50 coins. The reward callback gets the placement name, reward
        // name and amount, in that order, after started and ended and before closed.
        IronSource.addPlacement(new Placement("Bonus", "coins", 50));
        IronSourceBridge.showRewardedVideo("Bonus");
        assertEquals(Arrays.asList("onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded",
                "onRewardedVideoAdRewarded", "onRewardedVideoAdClosed"), NativeSide.names());
        assertEquals(Arrays.asList("Bonus", "coins", 50), NativeSide.last("onRewardedVideoAdRewarded"));
        assertEquals(50, IronSourceBridge.getRewardedVideoReward("Bonus"));
        // A placement that was never added gives a reward of 0.
        assertEquals(0, IronSourceBridge.getRewardedVideoReward("Unknown"));
    }

    @Test
    public void bannerLoadsAndIsDestroyed() throws Exception {
        // A size of 1 gives an ISBannerSize.LARGE banner built on the activity. The bridge's
        // static mBanner field is read through reflection so the test can check it and see that
        // destroyBanner destroys it.
        IronSourceBridge.loadBanner(1);
        assertEquals(Arrays.asList("onBannerAdLoaded"), NativeSide.names());

        Field field = IronSourceBridge.class.getDeclaredField("mBanner");
        field.setAccessible(true);
        IronSourceBannerLayout banner = (IronSourceBannerLayout) field.get(null);
        assertSame(ISBannerSize.LARGE, banner.getSize());
        assertSame(activity, banner.getContext());
        IronSourceBridge.destroyBanner();
        assertTrue(banner.isDestroyed());
    }
}
