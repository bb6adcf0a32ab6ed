/*
 * Listens for connectivity broadcasts and reports a settled network status to a single listener
 * after a delay. The receiver is registered by start, and broadcasts in the first 2000 ms are
 * ignored. Each broadcast is also dropped unless resume has been called and a listener is set. An
 * accepted broadcast maps the active network to a status code and, unless that network is still
 * connecting, schedules a report 3000 ms later, replacing any pending one. The reported value is
 * kept in a static field; destroy unregisters and cancels the pending report.
 */
package com.sysavel.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkStatusMonitor extends BroadcastReceiver {
    private static final String TAG = NetworkStatusMonitor.class.getSimpleName();

    private INetworkStatusListener statusListener_ = null;
    /**
     * Toggled only by pause and resume, independent of whether the receiver is registered.
     */
    private boolean isActive_ = false;
    /**
     * Set by start and cleared by destroy, so calling start twice without destroy only logs.
     */
    private boolean isRegister = false;
    /**
     * Stays true from start until the 2000 ms runnable clears it, and while it is true every
     * broadcast is dropped.
     */
    private boolean mRegisterReceiverDelay = true;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so both delayed runnables
     * run on that thread.
     */
    private Handler mHandler = new Handler();

    private static final int NETWORK_NOT_AVAILABLE = 0;
    private static final int NETWORK_WIFI_CONNECTED = 1;
    private static final int NETWORK_MOBILE_CONNECTED = 2;
    private static final int NETWORK_WIFI_CONNECTING = 3;
    private static final int NETWORK_MOBILE_CONNECTING = 4;

    private int mNetworkStatus = NETWORK_NOT_AVAILABLE;
    /**
     * Static, so it is shared by all instances; it holds the last reported status, or
     * NOT_AVAILABLE as soon as a broadcast sees no network.
     */
    private static int sNetworkStatus = NETWORK_NOT_AVAILABLE;

    /**
     * Posted by onReceive, so it always publishes the status from the most recent accepted
     * broadcast.
     */
    private Runnable mNetworkChangeProcessingRunnable = new Runnable() {
        @Override
        public void run() {
            sNetworkStatus = mNetworkStatus;
            statusListener_.onNetworkStatusChanged(mNetworkStatus);
        }
    };

    public void destroy(Context context) {

        context.unregisterReceiver(this);
        isRegister = false;
        // Cancelling the pending report keeps the listener from being called after unregistering.
        mHandler.removeCallbacks(mNetworkChangeProcessingRunnable);
    }

    public INetworkStatusListener getStatusListener() {
        return statusListener_;
    }

    public static int getNetworkStatus() {
        return sNetworkStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before any check, so even a dropped broadcast (paused, no listener, startup
        // window or connecting) discards a report still waiting.
        mHandler.removeCallbacks(mNetworkChangeProcessingRunnable);

        if (!isActive_) {
            return;
        }

        if (statusListener_ == null) {
            return;
        }

        Logger.d(TAG, "onReceive() / intent action : " + intent.getAction());

        if (mRegisterReceiverDelay) {
            Logger.d(TAG, "onReceive() / delay... so, return.");
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        mNetworkStatus = getNetworkStatus(networkInfo);
        // Connecting states are never reported; because the earlier report is already cancelled,
        // nothing is sent until a later broadcast sees a settled state.
        if (mNetworkStatus == NETWORK_MOBILE_CONNECTING || mNetworkStatus == NETWORK_WIFI_CONNECTING) {
            Logger.e(TAG, "onReceive() / connecting / status : " + mNetworkStatus);
            return;
        }

        // Loss of network shows in getNetworkStatus at once, while the listener still learns of it
        // only after the delay.
        if (mNetworkStatus == NETWORK_NOT_AVAILABLE) {
            sNetworkStatus = mNetworkStatus;
        }

        Logger.e(TAG, "onReceive() / post delay status : " + mNetworkStatus);
        // Example: a Wi-Fi-connected broadcast at 0 s and a mobile-connected one at 1 s cancel and
        // repost, so the listener gets only MOBILE_CONNECTED, at 4 s.
        mHandler.postDelayed(mNetworkChangeProcessingRunnable, 3000);
    }

    public void pause() {
        if (!isActive_) {
            return;
        }

        isActive_ = false;
    }

    public void resume() {
        if (isActive_) {
            Logger.e(TAG, "already started.");
            return;
        }

        isActive_ = true;
    }

    public void setStatusListener(INetworkStatusListener listener) {
        statusListener_ = listener;
    }

    public void start(Context context) {
        if (isRegister) {
            Logger.e(TAG, "already started.");
            return;
        }

        mRegisterReceiverDelay = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        isRegister = true;

        // This is a separate runnable, so onReceive's removeCallbacks never cancels the end of the
        // startup window.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRegisterReceiverDelay = false;
            }
        }, 2000);
    }

    // No network, or one that is neither connected nor connecting, is NOT_AVAILABLE; Wi-Fi maps
    // to the Wi-Fi values and any other type to the mobile ones.
    private int getNetworkStatus(NetworkInfo networkInfo) {

        int netStatus = NETWORK_NOT_AVAILABLE;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (networkInfo.isConnected()) {
                netStatus = isWifi ? NETWORK_WIFI_CONNECTED : NETWORK_MOBILE_CONNECTED;
            } else {
                netStatus = isWifi ? NETWORK_WIFI_CONNECTING : NETWORK_MOBILE_CONNECTING;
            }
        }

        return netStatus;
    }

}
