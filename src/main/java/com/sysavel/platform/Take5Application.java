/*
 * Tracks whether any activity of the app is visible by counting activity starts and stops in a
 * lifecycle callback registered in onCreate. The count drives a three-state status: background,
 * just returned to foreground, or foreground. getAppStatus returns this status, and isForeground
 * reports whether it is anything other than background.
 */
package com.sysavel.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class Take5Application extends MultiDexApplication{

    /**
     * The order matters: isForeground compares ordinals, so BACKGROUND must stay first.
     */
    public enum APP_STATUS {APP_STATUS_BACKGROUND, APP_STATUS_RETURNED_TO_FOREGROUND, APP_STATUS_FOREGROUND};

    private APP_STATUS m_AppStatus = APP_STATUS.APP_STATUS_BACKGROUND;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new Take5LifecycleCallbacks());
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex when the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * This is an instance method even though it takes a context; the cast throws if the
     * application context is of another type.
     */
    public Take5Application get(Context context) {
        return (Take5Application) context.getApplicationContext();
    }

    public APP_STATUS getAppStatus() {
        return m_AppStatus;
    }

    public boolean isForeground() {
        return m_AppStatus.ordinal() > APP_STATUS.APP_STATUS_BACKGROUND.ordinal();
    }

    public class Take5LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Counts activities that have started and not yet stopped. Example: A starts (1,
         * RETURNED_TO_FOREGROUND), B starts (2, FOREGROUND), A stops (1, unchanged), B stops (0,
         * BACKGROUND).
         */
        private int running = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

            // Only the start that lifts the count from zero marks a return; later starts mark
            // plain foreground.
            if (++running == 1) {
                m_AppStatus = APP_STATUS.APP_STATUS_RETURNED_TO_FOREGROUND;
            } else if (running > 1) {
                m_AppStatus = APP_STATUS.APP_STATUS_FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            //  Activity 가 종료되었을 때는 running 이 감소되므로, application status 처리해준다.
            if((--running) == 0) {
                m_AppStatus = APP_STATUS.APP_STATUS_BACKGROUND;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
