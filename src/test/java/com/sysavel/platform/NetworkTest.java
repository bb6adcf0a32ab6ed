/*
 * Checks through NativeSide when the network status reaches NetworkExport.onNetworkStatusChanged
 * after connectivity broadcasts. broadcast sets the active network on Robolectric's
 * ConnectivityManager, sends CONNECTIVITY_ACTION and runs what was posted at once; wait moves the
 * main looper's clock forward. The first test shows codes 1 for wifi, 2 for mobile and 0 for no
 * network. The second shows that connecting states post nothing, a burst posts once, and a paused
 * activity posts nothing.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Connectivity broadcasts reach NetworkExport.onNetworkStatusChanged through the monitor that
 * GameActivity starts: 2 s after the start, each settles 3 s after the last broadcast.
 */
public class NetworkTest extends AppTestBase {

    /**
     * Connected maps to the detailed CONNECTED state and anything else to CONNECTING. The 0 is the
     * subtype, and true marks the network available.
     */
    private static NetworkInfo info(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    private void broadcast(NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<List<Object>> statuses(Integer... values) {
        // Builds the expected log: one onNetworkStatusChanged entry per value, so no values means
        // nothing was posted.
        return Arrays.stream(values).map(v -> Arrays.<Object>asList("onNetworkStatusChanged", v)).toList();
    }

    @Test
    public void wifiMobileAndLossReachTheNativeSideThreeSecondsLater() {
        // Within the first 2 s after the monitor started, a broadcast posts nothing, even 3 s
        // later.
        broadcast(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        wait(3);
        assertEquals(statuses(), NativeSide.calls);

        broadcast(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        // Now past that start window, the wifi status arrives exactly 3 s after the broadcast:
        // nothing at 2 s, then 1 at 3 s.
        wait(2);
        assertEquals(statuses(), NativeSide.calls);
        wait(1);
        assertEquals(statuses(1), NativeSide.calls);
        assertEquals(1, NetworkStatusMonitor.getNetworkStatus());

        broadcast(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        wait(3);
        assertEquals(statuses(1, 2), NativeSide.calls);

        // With no active network, getNetworkStatus turns 0 at once, but the native side hears 0
        // only 3 s later.
        broadcast(null);
        assertEquals(0, NetworkStatusMonitor.getNetworkStatus());
        wait(3);
        assertEquals(statuses(1, 2, 0), NativeSide.calls);
    }

    @Test
    public void connectingPausedAndBurstsPostAtMostOnce() {
        // Waits out the 2 s start window first, so only the states themselves decide what is
        // posted.
        wait(2);
        broadcast(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        broadcast(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
        wait(3);
        assertEquals(statuses(), NativeSide.calls);

        // Three connected broadcasts inside one 3 s wait post a single status, 1, which matches
        // the last broadcast even though mobile came in between.
        broadcast(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        broadcast(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        broadcast(info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        wait(3);
        assertEquals(statuses(1), NativeSide.calls);

        // After the activity pauses, a connected broadcast posts nothing, even 3 s later.
        controller.pause();
        broadcast(info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        wait(3);
        assertEquals(statuses(1), NativeSide.calls);
    }
}
