/*
 * Drives CPlatformHelper's long-effect audio through Robolectric's shadow media players, plus the
 * notification app-op check, Take5Application's foreground status and a PasscodePlugin round trip.
 * Every shadow player is collected in creation order, so a test can pick a player by the order its
 * path was first played. The activity and controller used here come from AppTestBase, and native
 * calls are read back through NativeSide.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;

import com.android.longeffect.CPlatformHelper;

import org.cocos2dx.passcode.PasscodePlugin;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Long sound effects on Robolectric's media player, the notification check, the foreground state
 * and passcodes, as the native side and Android use them once GameActivity is up.
 */
public class PlatformTest extends AppTestBase {

    /**
     * Writes three arbitrary bytes so a real file exists at the returned absolute path; the shadow
     * player takes its duration from the media info provider, not from these bytes.
     */
    private String soundFile(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void longEffectsPlayPauseResumeStopAndEnd() throws Exception {
        // Every source reports a 1000 ms duration and no preparation delay, so a non-looping
        // effect can finish once the main looper is advanced past 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String a = soundFile("a.ogg");
        String b = soundFile("b.ogg");

        CPlatformHelper.preloadLongEffect(a);
        assertFalse(CPlatformHelper.isLongEffectPlaying());
        CPlatformHelper.playLongEffect(a, true);
        CPlatformHelper.playLongEffect(b, true);
        // Three calls but two players: preloading a and then playing a share one player, so
        // players.get(0) belongs to a and players.get(1) to b.
        assertEquals(2, players.size());
        assertTrue(CPlatformHelper.isLongEffectPlaying());

        CPlatformHelper.pauseLongEffect(a);
        assertEquals(Arrays.asList(State.PAUSED, State.STARTED), Arrays.asList(players.get(0).getState(), players.get(1).getState()));
        CPlatformHelper.pauseAllLongEffect();
        assertFalse(CPlatformHelper.isLongEffectPlaying());
        // After pauseAll, resuming by path restarts only a's player; b stays paused until
        // resumeAll.
        CPlatformHelper.resumeLongEffect(a);
        assertEquals(Arrays.asList(State.STARTED, State.PAUSED), Arrays.asList(players.get(0).getState(), players.get(1).getState()));
        CPlatformHelper.resumeAllLongEffect();
        assertEquals(State.STARTED, players.get(1).getState());

        // The main volume is clamped to 0..1: 1.4 reads back as 1 here, and -1 reads back as 0
        // below.
        CPlatformHelper.setLongEffectMainVolume(1.4f);
        assertEquals(1f, CPlatformHelper.getLongEffectMainVolume(), 0f);
        CPlatformHelper.setLongEffectVolume(0.2f, b);
        // The per-effect setting reaches only b's player; a's player keeps 1.
        assertEquals(Arrays.asList(1f, 0.2f), Arrays.asList(players.get(0).getLeftVolume(), players.get(1).getLeftVolume()));
        CPlatformHelper.setLongEffectMainVolume(-1f);
        assertEquals(0f, CPlatformHelper.getLongEffectMainVolume(), 0f);

        // Stopping a ends only its player, so b still counts as playing.
        CPlatformHelper.stopLongEffect(a);
        assertEquals(State.END, players.get(0).getState());
        assertTrue(CPlatformHelper.isLongEffectPlaying());
        // end() ends the remaining player and puts the main volume back to its starting 0.5.
        CPlatformHelper.end();
        assertEquals(State.END, players.get(1).getState());
        assertFalse(CPlatformHelper.isLongEffectPlaying());
        assertEquals(0.5f, CPlatformHelper.getLongEffectMainVolume(), 0f);

        String c = soundFile("c.ogg");
        // Non-looping: advancing 1100 ms, past the 1000 ms duration, completes playback, reports
        // the path to the native side as LongEffectFinished and ends the player; it is index 2
        // because a's and b's players were created first.
        CPlatformHelper.playLongEffect(c, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Arrays.asList(c), NativeSide.last("LongEffectFinished"));
        assertEquals(State.END, players.get(2).getState());
        assertFalse(CPlatformHelper.isLongEffectPlaying());
    }

    @Test
    public void effectsThatFailToLoadAreNotKept() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The missing path never gets a file, so its plays and its preload fail to load; they come
        // both before and after a's play, and the later pauseAll and resumeAll are still expected
        // to act on a's player alone.
        String missing = new File(activity.getFilesDir(), "missing.ogg").getAbsolutePath();
        CPlatformHelper.playLongEffect(missing, true);
        CPlatformHelper.playLongEffect(soundFile("a.ogg"), true);
        CPlatformHelper.playLongEffect(missing, true);
        CPlatformHelper.preloadLongEffect(missing);
        CPlatformHelper.setLongEffectMainVolume(1f);
        CPlatformHelper.pauseAllLongEffect();
        assertFalse(CPlatformHelper.isLongEffectPlaying());
        CPlatformHelper.resumeAllLongEffect();
        assertTrue(CPlatformHelper.isLongEffectPlaying());
    }

    @Test
    public void notificationCheckFollowsTheAppOpMode() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int uid = activity.getApplicationInfo().uid;
        // The check follows OP_POST_NOTIFICATION for this app's uid and package: MODE_IGNORED
        // gives false and MODE_ALLOWED gives true.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(CPlatformHelper.isNotificationEnabled());
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(CPlatformHelper.isNotificationEnabled());
    }

    @Test
    public void foregroundStateFollowsStartedActivities() {
        Take5Application app = (Take5Application) activity.getApplication();
        // The base activity is already up, so the status reads RETURNED_TO_FOREGROUND; starting a
        // second GameActivity turns it into FOREGROUND.
        assertEquals(Take5Application.APP_STATUS.APP_STATUS_RETURNED_TO_FOREGROUND, app.getAppStatus());
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(Take5Application.APP_STATUS.APP_STATUS_FOREGROUND, app.getAppStatus());
        // Stopping one of two started activities keeps the app in front; only stopping the last
        // one moves it to BACKGROUND.
        second.pause().stop();
        assertTrue(app.isForeground());
        controller.pause().stop();
        assertEquals(Take5Application.APP_STATUS.APP_STATUS_BACKGROUND, app.getAppStatus());
        assertFalse(app.isForeground());
    }

    @Test
    public void passcodesAreKeptInSecurePreferences() {
        PasscodePlugin passcodes = PasscodePlugin.getInstance();
        assertTrue(passcodes.writePasscode("player", "1234", "secret"));
        assertEquals("secret", passcodes.readPasscode("player", "1234"));
        // A passcode is read back only under the same pair of keys; another second key gives an
        // empty string, not null.
        assertEquals("", passcodes.readPasscode("player", "9999"));
    }
}
