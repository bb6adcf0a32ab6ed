/*
 * Handles the result of the FCM token request. On failure it logs the error and stops; on success
 * it forwards the token to native code and stores it together with the app version so that
 * setupPush can reuse it.
 */
package org.cocos2dx.google.push;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class TokenCompleteListener implements OnCompleteListener {
    final RegisterTask registerTask;

    TokenCompleteListener(RegisterTask registerTask) {
        this.registerTask = registerTask;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (!task.isSuccessful()) {
            Log.w(
                    PushPlugin.getTag(),
                    "Fetching FCM registration token failed",
                    task.getException());
            return;
        }

        // The raw Task type needs the cast; a non-String result would throw a ClassCastException
        // here.
        String token = (String) task.getResult();
        Log.d(PushPlugin.getTag(), "FCM Registration Token: " + token);

        PushPlugin.forwardRegistrationId(registerTask.owner, token);
        // The token is stored after it is forwarded, so if storing throws, native code has already
        // received it.
        PushPlugin.saveRegistrationId(registerTask.owner, registerTask.context, token);
    }
}
