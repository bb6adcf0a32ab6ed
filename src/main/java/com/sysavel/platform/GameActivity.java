/*
 * Creates the platform plugins when the activity starts and passes later lifecycle events and
 * results on to them. onCreate gives the activity to CPlatformHelper, FacebookPlugin and
 * IronSourceBridge. It then builds a NetworkStatusMonitor, makes the NetworkPlugin singleton its
 * listener and starts it. onResume, onPause and onDestroy resume, pause and destroy that monitor,
 * and onActivityResult forwards every result to FacebookPlugin.
 */
package com.sysavel.platform;

import android.content.Intent;
import android.os.Bundle;

import com.android.longeffect.CPlatformHelper;

import org.cocos2dx.facebook.FacebookPlugin;
import org.cocos2dx.google.network.NetworkPlugin;
import org.cocos2dx.ironsource.IronSourceBridge;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start activity: sets the plugins going that the native side calls, and hands them the
 * activity's lifecycle and results.
 */
public class GameActivity extends Cocos2dxActivity {
    /**
     * Set only in onCreate. onResume, onPause and onDestroy use it without a null check, so they
     * rely on onCreate having run first.
     */
    private NetworkStatusMonitor mNetworkStatusMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CPlatformHelper.init(this);
        FacebookPlugin.getInstance().init(this, savedInstanceState);
        IronSourceBridge.setActivity(this);

        mNetworkStatusMonitor = new NetworkStatusMonitor();
        mNetworkStatusMonitor.setStatusListener(NetworkPlugin.getInstance());
        mNetworkStatusMonitor.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkStatusMonitor.resume();
    }

    @Override
    protected void onPause() {
        mNetworkStatusMonitor.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mNetworkStatusMonitor.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
