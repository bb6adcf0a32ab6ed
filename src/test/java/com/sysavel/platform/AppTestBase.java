/*
 * Base for the platform tests. Before each test it empties the static state that earlier tests
 * left behind, then builds GameActivity through Robolectric so the full start-up lifecycle runs.
 * resetStatics clears every static Map or Collection on the listed classes and sets their other
 * non-final object fields to null. Subclasses reach the running activity through controller and
 * activity, and call idleMainLooper to run whatever was posted to the main thread.
 */
package com.sysavel.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ironsource.mediationsdk.IronSource;

import org.cocos2dx.google.iab.IabPlugin;
import org.cocos2dx.google.iab.ThreadSafeIabWrapperImpl;
import org.cocos2dx.google.push.PushPlugin;
import org.cocos2dx.passcode.PasscodePlugin;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Starts GameActivity as Android does, after clearing what one test leaves in static state: the
 * plugins' singletons, the stand-ins' stores and the native side's log. AsyncTasks run at once;
 * their results wait for the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGameActivity() throws Exception {
        // Runs before the activity is built, so onCreate works on emptied static fields rather
        // than on those an earlier test filled.
        resetStatics(IabPlugin.class, ThreadSafeIabWrapperImpl.class, PushPlugin.class, PasscodePlugin.class,
                BillingClient.class, GraphRequest.class, Profile.class, IronSource.class);
        LoginManager.getInstance().logOut();
        GoogleApiAvailability.getInstance().setResultCode(ConnectionResult.SUCCESS);
        // The call log is static, so without this, names() and last() would also see calls from
        // earlier tests.
        NativeSide.calls.clear();
        // Set before setup(), so AsyncTasks started during onCreate use this executor too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start, postCreate, resume and visible in turn. So GameActivity has
        // started and resumed its network monitor before any test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs every task already due on the main looper without moving its clock. Delayed posts stay
     * queued until a test advances time.
     */
    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on the classes' declared fields only, so statics inherited from a superclass are not
     * touched.
     */
    private static void resetStatics(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and Collections are emptied in place, which also works for final fields
                // that cannot be reassigned.
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // Only non-final reference fields get here. A singleton field goes back to
                    // null, while final constants and primitive fields keep their values.
                    field.set(null, null);
                }
            }
        }
    }
}
