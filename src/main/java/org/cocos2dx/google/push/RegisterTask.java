/*
 * Requests an FCM token without blocking. Because getToken completes asynchronously,
 * doInBackground always returns "" and only logs it, while the actual token is handled by
 * TokenCompleteListener.
 */
package org.cocos2dx.google.push;

import android.content.Context;
import android.os.AsyncTask;

import com.sysavel.platform.Logger;
import com.google.firebase.messaging.FirebaseMessaging;

class RegisterTask extends AsyncTask<Void, Void, String> {
    final PushPlugin owner;
    final Context context;

    RegisterTask(PushPlugin owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return fetchToken(voids);
    }

    @Override
    protected void onPostExecute(String token) {
        logResult(token);
    }

    protected void logResult(String token) {
        Logger.d(PushPlugin.getTag(), token);
    }

    protected String fetchToken(Void... nothing) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    new TokenCompleteListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
