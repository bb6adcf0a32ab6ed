/*
 * Covers PushPlugin registration, the stored FCM token, the advertising id and how
 * FireBaseMessagingService handles incoming data messages. Messages go straight into a service
 * built by Robolectric. In the background they write a notiLog entry and queue work tagged with
 * FireJobService's class name, which runJobs forces through WorkManager's TestDriver and polls
 * until it finishes. Notifications are then read from the shadow NotificationManager. The message
 * helper builds a payload that reaches a notification, and each test edits that map to hit one
 * branch.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.sysavel.take5.R;

import org.cocos2dx.google.push.FireBaseMessagingService;
import org.cocos2dx.google.push.FireJobService;
import org.cocos2dx.google.push.PushPlugin;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push registration, token, advertising id and messages; a message's notification job runs on
 * WorkManager with its own background executors, as on a device. Each test gets a new in-memory
 * work database; closing the last one while WorkManager's threads still use it can deadlock.
 */
public class PushTest extends AppTestBase {
    /**
     * Read once when the test instance is built; setupPush is expected to report and store this
     * same value.
     */
    private final String token = FirebaseMessaging.getInstance().getToken().getResult();
    private FireBaseMessagingService service;

    @Before
    public void setUp() {
        // Keeping the executors means jobs run on background threads rather than inline, which is
        // why runJobs sleeps and polls instead of returning at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity, new Configuration.Builder().build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        // create() runs the service's onCreate, so onMessageReceived and onNewToken can then be
        // called on it directly.
        service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A payload carrying every key; push_code is the code that later shows up in notiLog and in
     * the opening intent's pushcode extra.
     */
    private static Map<String, String> message(String code) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Bonus");
        data.put("message", "Spin now");
        data.put("push_type", "1");
        data.put("push_code", code);
        data.put("image_url", "");
        data.put("image_url_short", "");
        data.put("text_visible", "1");
        return data;
    }

    private void receive(Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage("sender", data, null));
    }

    /** Meets the job's delay and network constraint and waits until WorkManager has run it. */
    private List<WorkInfo> runJobs() throws Exception {
        WorkManager workManager = WorkManager.getInstance(activity);
        // Only jobs tagged with FireJobService's class name are driven.
        List<WorkInfo> jobs = workManager.getWorkInfosByTag(FireJobService.class.getName()).get();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(activity);
        for (WorkInfo job : jobs) {
            // Both the constraints and the initial delay must be marked met, or the job stays
            // enqueued.
            driver.setAllConstraintsMet(job.getId());
            driver.setInitialDelayMet(job.getId());
            // Waits at most 200 × 25 ms, about five seconds, per job, idling the main looper each
            // turn so work the job posts to the main thread also runs.
            for (int i = 0; i < 200 && !workManager.getWorkInfoById(job.getId()).get().getState().isFinished(); i++) {
                idleMainLooper();
                Thread.sleep(25);
            }
        }
        // A last idle, then a fresh query, so the returned infos carry the final states.
        idleMainLooper();
        return workManager.getWorkInfosByTag(FireJobService.class.getName()).get();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent, because the view ids can
     * only be looked up on the inflated layout.
     */
    private String text(Notification notification, int id) {
        return ((TextView) notification.contentView.apply(activity, new FrameLayout(activity)).findViewById(id))
                .getText().toString();
    }

    @Test
    public void setupPushRegistersOncePerAppVersion() throws Exception {
        PushPlugin push = PushPlugin.getInstance();
        push.setupPush("sender");
        // The registration result arrives through the main looper, so the native call and the
        // stored registration_id are checked only after idling it.
        idleMainLooper();
        assertEquals(Arrays.asList(token), NativeSide.last("onFcmRegistered"));
        assertEquals(token, prefs("PushPlugin").getString("registration_id", ""));

        // With the id and version already stored, a repeat call posts nothing (the looper stays
        // idle), yet the native side still hears onFcmRegistered a second time.
        push.setupPush("sender");
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(Arrays.asList("onFcmRegistered", "onFcmRegistered"), NativeSide.names());

        // A stored app_version of 286 differs from the version the app now has, so registration
        // runs again: work is posted, 287 is stored afterwards and a third native call is
        // recorded.
        prefs("PushPlugin").edit().putInt("app_version", 286).commit();
        push.setupPush("sender");
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idleMainLooper();
        assertEquals(287, prefs("PushPlugin").getInt("app_version", 0));
        assertEquals(3, NativeSide.names().size());

        // With Play services reported missing and the prefs cleared, setupPush called from a
        // non-main thread registers nothing and leads to an error dialog once the main looper
        // runs.
        GoogleApiAvailability.getInstance().setResultCode(ConnectionResult.SERVICE_MISSING);
        prefs("PushPlugin").edit().clear().commit();
        Thread nativeThread = new Thread(() -> push.setupPush("sender"));
        nativeThread.start();
        nativeThread.join();
        idleMainLooper();
        assertEquals(3, NativeSide.names().size());
        assertNotNull(ShadowDialog.getLatestDialog());

        push.setActive(false);
        assertFalse(push.isActive());
    }

    @Test
    public void newTokenIsKeptForGetToken() {
        // Before any onNewToken the saved token reads as the string "empty"; onNewToken saves its
        // argument for getToken.
        assertEquals("empty", FireBaseMessagingService.getToken(activity));
        service.onNewToken("token-1");
        assertEquals("token-1", FireBaseMessagingService.getToken(activity));
    }

    @Test
    public void advertiseIdArrivesLater() throws Exception {
        PushPlugin push = PushPlugin.getInstance();
        // The id is fetched in the background: it is empty before the main looper runs, and
        // afterwards it equals AdvertisingIdClient's id and has been sent to the native side.
        assertEquals("", push.getAdvertiseId());
        idleMainLooper();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(Arrays.asList(id), NativeSide.last("onGetAdvertiseIdComplete"));
        assertEquals(id, push.getAdvertiseId());
    }

    @Test
    public void messageInTheBackgroundPostsTheNotification() throws Exception {
        // Stopping the only activity puts the app in the background, which a message needs before
        // it is logged and scheduled.
        controller.pause().stop();
        receive(message("C1"));
        // An entry is code|yyyy-MM-dd HH:mm:ss; with an empty log the single entry has no &
        // separator.
        assertTrue(prefs("Cocos2dxPrefsFile").getString("notiLog", "").matches("C1\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        assertEquals(WorkInfo.State.SUCCEEDED, runJobs().get(0).getState());
        Notification notification = notifications().get(0);
        assertEquals("Bonus", text(notification, R.id.custom_noti_subject));
        assertEquals("Spin now", text(notification, R.id.custom_noti_message));
        // The content intent opens GameActivity and carries the push code and type as the pushcode
        // and pushtype extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C1", open.getStringExtra("pushcode"));
        assertEquals("1", open.getStringExtra("pushtype"));
        assertEquals("Spin now", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.notification_message)).getText().toString());

        // A second push opens the game with its own code; its image, sent without a length, shows.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system pick a free port. A response length of 0 means a chunked body
        // with no Content-Length, so the image is only read correctly if the download reads to the
        // end of the stream.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Map<String, String> withImage = message("C2");
        withImage.put("image_url", "http://localhost:" + server.getAddress().getPort() + "/big.png");
        receive(withImage);
        runJobs();
        server.stop(0);
        // The assertions expect the first listed notification to be C2's, with a big content view
        // built from the downloaded image.
        notification = notifications().get(0);
        assertEquals("C2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pushcode"));
        assertNotNull(notification.bigContentView);
    }

    @Test
    public void appInFrontPushOffOrIncompletePayloadPostNothing() throws Exception {
        // Three messages, each blocked a different way: C2 arrives while the activity is in front,
        // C3 while push is switched off, and the last one lacks push_code.
        receive(message("C2"));
        controller.pause().stop();
        PushPlugin.getInstance().setActive(false);
        receive(message("C3"));
        // Push is switched back on, so the last message fails only because of its missing code.
        PushPlugin.getInstance().setActive(true);
        Map<String, String> incomplete = message(null);
        incomplete.remove("push_code");
        receive(incomplete);

        // None of them writes notiLog or queues a job, yet notiPayload still holds a payload's
        // data, as the push_type=1 entry shows.
        assertEquals("", prefs("Cocos2dxPrefsFile").getString("notiLog", ""));
        assertTrue(prefs("Cocos2dxPrefsFile").getString("notiPayload", "").contains("push_type=1"));
        assertTrue(runJobs().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void hiddenTextsAndTheLogKeepsTwenty() throws Exception {
        // Prefills notiLog with twenty entries, c0 to c19, joined by &; adding C9 must drop the
        // oldest, c0, so the log keeps twenty with c1 first and C9 last at index 19.
        StringBuilder log = new StringBuilder("c0|2026-01-01 00:00:00");
        for (int i = 1; i < 20; i++) {
            log.append("&c").append(i).append("|2026-01-01 00:00:00");
        }
        prefs("Cocos2dxPrefsFile").edit().putString("notiLog", log.toString()).commit();
        controller.pause().stop();
        Map<String, String> hidden = message("C9");
        // text_visible 0 still posts a notification, but with its subject and message views empty.
        hidden.put("text_visible", "0");
        receive(hidden);

        String[] entries = prefs("Cocos2dxPrefsFile").getString("notiLog", "").split("&");
        assertEquals(20, entries.length);
        assertTrue(entries[0].startsWith("c1|"));
        assertTrue(entries[19].startsWith("C9|"));
        runJobs();
        assertEquals("", text(notifications().get(0), R.id.custom_noti_subject));
        assertEquals("", text(notifications().get(0), R.id.custom_noti_message));
    }
}
