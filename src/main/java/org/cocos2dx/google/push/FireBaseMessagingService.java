/*
 * Turns each incoming Firebase Cloud Messaging message into a deferred notification job and stores
 * the device token for later lookup. onMessageReceived copies the title, body and push fields into
 * instance fields, fills defaults, and drops messages that lack a push code or type.
 * sendNotification reads those same fields, so they must be set first. It stops if push is
 * switched off in PushPlugin's preferences or the app is in the foreground, appends an entry to a
 * capped log, then scheduleJob hands a copy of the fields to FireJobService through WorkManager.
 * onNewToken writes the token that getToken later reads from the same preference file and key.
 */
package org.cocos2dx.google.push;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.sysavel.platform.Logger;
import com.sysavel.platform.Take5Application;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FireBaseMessagingService extends FirebaseMessagingService { //非同步Service
    public static final String TAG = "FireBaseMessagingService";
    private OneTimeWorkRequest workRequest = null;
    /**
     * Per-message state, overwritten on every onMessageReceived call; scheduleJob copies it into
     * the work request's input data, so the worker never reads these fields directly.
     */
    private String strImageURL = "", strImageURL_short = "", title = "", message = "", pushtype = "", pushcode = "", text_visible = "1";

    public static String getToken(Context context) {

        Logger.e(TAG, "Test_Temp:: getToken");

        SharedPreferences pref = context.getSharedPreferences("_", MODE_PRIVATE);
        // Returns "empty" until onNewToken has stored a token at least once.
        String strToken = pref.getString("fb", "empty");
        return strToken;
    }

    private native void SendPushData(String pushCode, String pushType);

    @Override
    public void onNewToken(@NonNull final String s) {
        super.onNewToken(s);
        Logger.e(TAG, s);

        SharedPreferences pref = getSharedPreferences("_", MODE_PRIVATE);
        // apply writes asynchronously, so a getToken call made immediately afterwards may still
        // see the old value in another process.
        pref.edit().putString("fb", s).apply();
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        Logger.e(TAG, "Test_Temp:: onMessageReceived");
        Logger.e(TAG, "Test_Temp:: From: " + remoteMessage.getFrom());
        Logger.e(TAG, "Test_Temp:: getData().size: " + remoteMessage.getData().size());
        Logger.e(TAG, "Test_Temp:: Message data payload: " + remoteMessage.getData());

        // A notification payload takes precedence for title and body; every other field is always
        // read from the data map.
        if (remoteMessage.getNotification() != null)
        {
            Logger.e(TAG, "Test_Temp:: Message getNotification Body: " + remoteMessage.getNotification().getBody());

            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }
        else
        {
            Logger.e(TAG, "Test_Temp:: Message getData Body: " + remoteMessage.getData().get("message"));

            title = remoteMessage.getData().get("title");

            message = remoteMessage.getData().get("message");
        }

        pushtype = remoteMessage.getData().get("push_type");
        strImageURL = remoteMessage.getData().get("image_url");
        strImageURL_short = remoteMessage.getData().get("image_url_short");
        pushcode = remoteMessage.getData().get("push_code");
        text_visible = remoteMessage.getData().get("text_visible");

        // If any field is missing, the whole data map is saved as text under notiPayload,
        // replacing the previous one. The title, message and text_visible then get defaults, while
        // missing image URLs stay null and are passed on as null.
        if (text_visible == null || pushcode == null || strImageURL_short == null || strImageURL == null || pushtype == null || message == null || title == null)
        {
            SharedPreferences pref = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("notiPayload", remoteMessage.getData() + "");
            editor.commit();

            Logger.e(TAG, "Test_Temp:: pushData is Null payload : " + remoteMessage.getData());

            if (message == null)
                message = "Tap on this & Get ready to SPIN on our fabulous slots!";

            if (title == null)
                title = "Take5";

            if (text_visible == null)
                text_visible = "1";

            // Without a code and a type the message is dropped here, before any log entry is
            // written or any job is scheduled.
            if (pushcode == null || pushtype == null)
                return;
        }

        Logger.e(TAG, "Test_Temp:: title : " + title);
        Logger.e(TAG, "Test_Temp:: message : " + message);
        Logger.e(TAG, "Test_Temp:: pushtype : " + pushtype);
        Logger.e(TAG, "Test_Temp:: image_url : " + strImageURL);
        Logger.e(TAG, "Test_Temp:: image_url_short : " + strImageURL_short);
        Logger.e(TAG, "Test_Temp:: pushcode : " + pushcode);
        Logger.e(TAG, "Test_Temp:: text_visible : " + text_visible);

        Logger.e(TAG, "Test_Temp:: sendNotification() / title : " + title + " / " + message);

        sendNotification();
    }

    private void scheduleJob() {
        Logger.e(TAG, "Test_Temp:: scheduleJob");
        Data.Builder data = new Data.Builder();
        data.putString("image_url", strImageURL);
        data.putString("image_url_short", strImageURL_short);
        data.putString("pushcode", pushcode);
        data.putString("pushtype", pushtype);
        data.putString("title", title);
        data.putString("message", message);
        data.putString("text_visible", text_visible);
        data.putBoolean("is_push", true);

        // The worker runs only with a network connection and no sooner than 10 seconds after
        // enqueueing. The linear 30-second backoff applies only if the work asks to be retried.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        workRequest = new OneTimeWorkRequest.Builder(FireJobService.class)
                .setInputData(data.build())
                .setConstraints(constraints)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    private void sendNotification() {
        Logger.e(TAG, "Test_Temp:: sendNotification");

        // The push switch defaults to enabled when it has never been set.
        if (PushPlugin.isActiveFromService(getApplicationContext()) == false)
            return;

        // The foreground check runs only when the application object is a Take5Application; for
        // any other application class the notification proceeds.
        if (getApplicationContext() instanceof Take5Application) {
            boolean isApp = ((Take5Application) getApplicationContext()).isForeground();

            if (isApp) // true if Application is active
                return;
        }

        // save notification log when we get notification
        try {
            long lStartTime = System.currentTimeMillis();
            Date currentDate = new Date(lStartTime);
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences pref = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The log is a string of entries in the form pushcode|yyyy-MM-dd HH:mm:ss, joined with
            // '&'.
            String strLog = pref.getString("notiLog", "");
            String strLog2 = "";
            String[] logs = strLog.split("&");

            // only keep 20 logs
            if (logs.length >= 20) {
                for (int j = 1; j <= 19; j++) {
                    if (j == 1)
                        strLog2 = logs[j];
                    else
                        strLog2 = strLog2 + "&" + logs[j];
                }

                strLog = strLog2;
            }

            // Splitting an empty log yields one empty element, so this branch avoids a leading '&'
            // on the first entry.
            if (strLog.equals("")) {
                strLog = pushcode + "|" + dateTimeFormat.format(currentDate).toString();
            } else {
                strLog = strLog + "&" + pushcode + "|" + dateTimeFormat.format(currentDate).toString();
            }

            editor.putString("notiLog", strLog);
            editor.commit();

            Logger.e(TAG, "Test_Temp:: pushData : " + strLog);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scheduleJob();
    }
}
