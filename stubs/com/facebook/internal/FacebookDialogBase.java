package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK's dialog: show() starts the dialog's activity for result with the
 * content, and its answer comes back through the host's onActivityResult to the registered
 * callback.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity mActivity;
    private int mRequestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    protected abstract Intent toIntent(CONTENT content);

    protected abstract RESULT toResult(Intent data);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(mRequestCode,
                (resultCode, data) -> CallbackManagerImpl.answer(callback, resultCode, data, this::toResult));
    }

    /** As above, with the request code that this dialog and its answer use from now on. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback, int requestCode) {
        mRequestCode = requestCode;
        registerCallback(callbackManager, callback);
    }

    public void show(CONTENT content) {
        mActivity.startActivityForResult(toIntent(content), mRequestCode);
    }
}
