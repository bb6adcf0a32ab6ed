/*
 * Records, for tests, each call the Java code makes to the native game through the export classes.
 * Each nested class is a Robolectric shadow of one class named by string. Its methods replace that
 * class's native methods with bodies that append the method name and arguments to the shared calls
 * list. Tests read the list back with names, for the order of callbacks, and with last, for the
 * arguments of the latest call. The list is static and never emptied here; AppTestBase clears it
 * before each test.
 */
package com.sysavel.platform;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native game side for tests: shadows of the bridge classes' native methods, each call logged
 * as its name followed by its arguments.
 */
public class NativeSide {
    /**
     * Each entry is one call: the name at index 0, followed by the arguments in order, for example
     * onSetupCompleted then 0.
     */
    public static final List<List<Object>> calls = new ArrayList<>();

    /**
     * Because of the varargs, a call with no arguments is logged as a one-element list holding
     * just the name.
     */
    static void record(String name, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    /** The names of the calls so far, in order. */
    public static List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (List<Object> call : calls) {
            names.add(call.get(0));
        }
        return names;
    }

    /** The arguments of the last call of that name, or null. */
    public static List<Object> last(String name) {
        // Searches from the end so the most recent call with that name wins. The sublist is a view
        // backed by that entry in calls, not a copy.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).get(0).equals(name)) {
                return calls.get(i).subList(1, calls.get(i).size());
            }
        }
        return null;
    }

    /**
     * For Robolectric to use these bodies, each method's name, parameter types and static modifier
     * must match the declaration in the class named here.
     */
    @Implements(className = "org.cocos2dx.facebook.FacebookExport")
    public static class ShadowFacebookExport {
        @Implementation protected static void OnFacebookLoginSuccess() { record("OnFacebookLoginSuccess"); }
        @Implementation protected static void OnFacebookLoginFail() { record("OnFacebookLoginFail"); }
        @Implementation protected static void OnFacebookShareSuccess() { record("OnFacebookShareSuccess"); }
        @Implementation protected static void OnFacebookShareFail() { record("OnFacebookShareFail"); }
        @Implementation protected static void OnFacebookShareCancel() { record("OnFacebookShareCancel"); }
        @Implementation protected static void OnFacebookGameRequestSuccess() { record("OnFacebookGameRequestSuccess"); }
        @Implementation protected static void OnFacebookGameRequestFail() { record("OnFacebookGameRequestFail"); }
        @Implementation protected static void OnFacebookGameRequestCancel() { record("OnFacebookGameRequestCancel"); }
        @Implementation protected static void OnGetFacebookInviteResult(String data) { record("OnGetFacebookInviteResult", data); }
        @Implementation protected static void OnGetFacebookFriendList(ArrayList<String> list, int count) {
            // The list is copied, so later changes the caller makes to the list it passed do not
            // change what was recorded.
            record("OnGetFacebookFriendList", new ArrayList<>(list), count);
        }
        @Implementation protected static void OnGetFacebookData(String data) { record("OnGetFacebookData", data); }
    }

    @Implements(className = "org.cocos2dx.google.iab.IabExport")
    public static class ShadowIabExport {
        @Implementation protected static void onGetPurchasesCompleted(int code, String json) { record("onGetPurchasesCompleted", code, json); }
        @Implementation protected static void onPurchaseCompleted(int code, String productJson, String productId,
                String transactionId, String receipt, String signature, String developerPayload) {
            record("onPurchaseCompleted", code, productJson, productId, transactionId, receipt, signature, developerPayload);
        }
        @Implementation protected static void onGetSkuDetailsCompleted(int code, String json) { record("onGetSkuDetailsCompleted", code, json); }
        @Implementation protected static void onConsumeCompleted(int code, String productId, String transactionId,
                String receipt, String signature, String developerPayload) {
            record("onConsumeCompleted", code, productId, transactionId, receipt, signature, developerPayload);
        }
        @Implementation protected static void onSetupCompleted(int code) { record("onSetupCompleted", code); }
        /**
         * Returns 0 only because the shadowed method is declared to return a long.
         */
        @Implementation protected static long UpdateAdvertiseId(String advertiseId) {
            record("UpdateAdvertiseId", advertiseId);
            return 0;
        }
    }

    @Implements(className = "org.cocos2dx.google.push.PushExport")
    public static class ShadowPushExport {
        @Implementation protected static void onFcmRegistered(String registrationId) { record("onFcmRegistered", registrationId); }
        @Implementation protected static void onGetAdvertiseIdComplete(String id) { record("onGetAdvertiseIdComplete", id); }
    }

    @Implements(className = "org.cocos2dx.google.network.NetworkExport")
    public static class ShadowNetworkExport {
        @Implementation protected static void onNetworkStatusChanged(int status) { record("onNetworkStatusChanged", status); }
    }

    @Implements(className = "com.android.longeffect.CLongEffectSound")
    public static class ShadowCLongEffectSound {
        /**
         * This one is an instance method, unlike the others, so it records calls made on an object
         * of that class.
         */
        @Implementation protected void LongEffectFinished(String path) { record("LongEffectFinished", path); }
    }

    @Implements(className = "org.cocos2dx.ironsource.IronSourceEvents")
    public static class ShadowIronSourceEvents {
        @Implementation protected static void onBannerAdLoaded() { record("onBannerAdLoaded"); }
        /**
         * The error object itself is recorded; the tests shown compare only the names for these
         * calls.
         */
        @Implementation protected static void onBannerAdLoadFailed(IronSourceError error) { record("onBannerAdLoadFailed", error); }
        @Implementation protected static void onInterstitialAdClosed() { record("onInterstitialAdClosed"); }
        @Implementation protected static void onInterstitialAdOpened() { record("onInterstitialAdOpened"); }
        @Implementation protected static void onInterstitialAdReady() { record("onInterstitialAdReady"); }
        @Implementation protected static void onInterstitialAdShowFailed(IronSourceError error) { record("onInterstitialAdShowFailed", error); }
        @Implementation protected static void onInterstitialAdShowSucceeded() { record("onInterstitialAdShowSucceeded"); }
        @Implementation protected static void onRewardedVideoAdClosed() { record("onRewardedVideoAdClosed"); }
        @Implementation protected static void onRewardedVideoAdEnded() { record("onRewardedVideoAdEnded"); }
        @Implementation protected static void onRewardedVideoAdOpened() { record("onRewardedVideoAdOpened"); }
        @Implementation protected static void onRewardedVideoAdRewarded(Placement placement, String name, int amount) {
            // Only the placement's name is kept, so tests can compare plain values such as Bonus,
            // coins, 50.
            record("onRewardedVideoAdRewarded", placement.getPlacementName(), name, amount);
        }
        @Implementation protected static void onRewardedVideoAdShowFailed(IronSourceError error) { record("onRewardedVideoAdShowFailed", error); }
        @Implementation protected static void onRewardedVideoAdStarted() { record("onRewardedVideoAdStarted"); }
    }
}
