/*
 * Resolves the manifest's launcher to GameActivity under Take5Application first. Then, while the
 * activity AppTestBase started is up, it checks what that activity has set going. Finally it
 * destroys the activity and checks that the foreground flag and the NetworkStatusMonitor
 * registration are gone.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.longeffect.CPlatformHelper;

import org.cocos2dx.facebook.FacebookPlugin;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * The start: the manifest's application and launcher activity run through their lifecycle, and
 * what GameActivity sets going is live. README's start command runs this test.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherStartsGameActivityWithThePluginsGoing() {
        // setPackage limits the query to this app, so found.get(0) is this manifest's own launcher
        // activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(GameActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(RuntimeEnvironment.getApplication() instanceof Take5Application);

        assertEquals(activity, Cocos2dxActivity.getContext());
        assertTrue(((Take5Application) activity.getApplication()).isForeground());

        // CPlatformHelper has its long-effect instance, at the starting volume.
        assertEquals(0.5f, CPlatformHelper.getLongEffectMainVolume(), 0f);

        // The network monitor listens while the activity lives.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(app.getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkStatusMonitor));

        // An activity result reaches FacebookPlugin's callback manager.
        FacebookPlugin.getInstance().shareContents("https://example.com/x");
        // The share only starts its activity once the main looper runs; feeding RESULT_CANCELED
        // back has to reach the plugin's callback, which reports OnFacebookShareCancel as the only
        // native call.
        idleMainLooper();
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("OnFacebookShareCancel"), NativeSide.names());

        // The controller goes all the way to destroy, so both the foreground flag and the receiver
        // are checked after the activity is gone.
        controller.pause().stop().destroy();
        assertFalse(((Take5Application) activity.getApplication()).isForeground());
        assertFalse(app.getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkStatusMonitor));
    }
}
