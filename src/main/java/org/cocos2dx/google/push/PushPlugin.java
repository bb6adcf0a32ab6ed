/*
 * A lazily created singleton that drives FCM registration and advertising ID lookup for the native
 * game. setupPush checks Play Services, then either reuses a token stored for the current
 * versionCode or posts a RegisterTask that asks Firebase for a new one. The token comes back
 * through TokenCompleteListener, which reaches the private send and store methods through the
 * static helpers here. The same preference file holds the push on/off flag read by the messaging
 * service. getAdvertiseId returns a cached ID or starts a background fetch whose result arrives
 * through a native callback.
 */
package org.cocos2dx.google.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sysavel.platform.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushPlugin {
    private static final String TAG = "PushPlugin";
    private static PushPlugin instance_ = null;

    /**
     * The instance is built on the first call, and that call captures activity_, so it must happen
     * once the Cocos2dx activity context exists.
     */
    public static PushPlugin getInstance() {
        if (instance_ == null) {
            instance_ = new PushPlugin();
        }

        return instance_;
    }

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String PROPERTY_USE_PUSH = "use_push";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    Activity activity_ = (Activity) Cocos2dxActivity.getContext();
    String SENDER_ID = "";
    private String m_strAdvertiseId = "";

    static String getTag() {
        return TAG;
    }

    static String readAdvertiseId(PushPlugin plugin) {
        return plugin.m_strAdvertiseId;
    }

    static void writeAdvertiseId(PushPlugin plugin, String id) {
        plugin.m_strAdvertiseId = id;
    }

    /**
     * These package-level static helpers give RegisterTask, TokenCompleteListener and the inner
     * task access to private state and methods.
     */
    static void saveRegistrationId(
            PushPlugin plugin,
            Context context,
            String registrationId) {
        plugin.storeRegistrationId(context, registrationId);
    }

    static void forwardRegistrationId(PushPlugin plugin, String registrationId) {
        plugin.sendRegistrationIdToBackend(registrationId);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception and is not recovered
            // anywhere.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getFcmPreferences(Context context) {
        // The file is named after the class's simple name and holds the token, its app version and
        // the push switch.
        return context.getApplicationContext().getSharedPreferences(
                PushPlugin.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getFcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty string means not registered, and callers treat it as a cue to register again.
        if (registrationId.isEmpty()) {
            Logger.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated
        int registeredVersion = prefs.getInt(
                PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // For example, a token stored on version 41 while running version 42 returns "" and
        // triggers a fresh registration. A missing stored version reads as Integer.MIN_VALUE and
        // is also treated as a mismatch.
        if (registeredVersion != currentVersion) {
            Logger.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static boolean isActiveFromService(Context context) {
        SharedPreferences prefs = getFcmPreferences(context);
        return prefs.getBoolean(PROPERTY_USE_PUSH, true);
    }

    public boolean isActive() {
        return isActiveFromService(activity_);
    }

    public void setActive(boolean isActive) {
        SharedPreferences prefs = getFcmPreferences(activity_);
        // commit writes synchronously, so isActiveFromService sees the new value as soon as this
        // returns.
        prefs.edit().putBoolean(PROPERTY_USE_PUSH, isActive).commit();
    }

    public void setupPush(String senderId) {
        SENDER_ID = senderId;
        Logger.i(TAG, "setupPush");

        if (checkPlayServices()) {
            String regId = getRegistrationId(activity_);
            if (regId.isEmpty()) {
                // Posting to the main looper means the AsyncTask is created and executed on the UI
                // thread even when setupPush is called from the game thread.
                new Handler(Looper.getMainLooper()).post(() -> registerInBackground(activity_));
            } else {
                // A cached token is still reported to native code on every setup.
                sendRegistrationIdToBackend(regId);
                Logger.i(TAG, "Device is already registered: " + regId);
            }
        } else {
            Logger.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability googleApiAvailability;
        googleApiAvailability = GoogleApiAvailability.getInstance();
        resultCode = googleApiAvailability.isGooglePlayServicesAvailable(
                activity_);
        // A user-resolvable error shows the Play Services dialog, but both failure paths skip
        // registration. setupPush runs on the native game thread, so the dialog is made and shown
        // on the UI thread.
        if (resultCode
                != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                activity_.runOnUiThread(() -> googleApiAvailability.getErrorDialog(
                        activity_,
                        resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show());
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
            }
            return false;
        }
        return true;
    }

    private void registerInBackground(Context context) {
        new RegisterTask(this, context).execute(null, null, null);
    }

    private void sendRegistrationIdToBackend(String registrationId) {
        Logger.d(TAG, "Device RegistrationId: " + registrationId);
        PushExport.onFcmRegistered(registrationId);
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getFcmPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Looks up the advertising ID off the main thread, yields "" when the lookup throws a listed
     * exception or returns no info, and hands the result back on the main thread.
     */
    private class AdvertiseIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return fetchAdvertiseId(voids);
        }

        @Override
        protected void onPostExecute(String thisId) {
            applyAdvertiseId(thisId);
        }

        protected String fetchAdvertiseId(Void... params) {
            String id = "";

            try {
                AdvertisingIdClient.Info adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(activity_.getApplicationContext());

                if (adInfo != null) {
                    id = adInfo.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            Logger.d(TAG, "getAdvertiseId() / adv id : " + id);

            return id;
        }

        protected void applyAdvertiseId(String advId) {
            writeAdvertiseId(PushPlugin.this, advId);
            // The cached value is written before the native callback fires, so a getAdvertiseId
            // call from inside the callback sees it.
            PushExport.onGetAdvertiseIdComplete(readAdvertiseId(PushPlugin.this));
        }
    }

    public String getAdvertiseId() {
        // An empty cache starts a fetch and returns "" at once, and the real ID arrives through
        // onGetAdvertiseIdComplete. Every call made while the cache is empty, including after a
        // failed lookup, starts another task.
        if (m_strAdvertiseId.equals("")) {
            new AdvertiseIdTask().execute();
            return "";
        }

        return m_strAdvertiseId;
    }
}
