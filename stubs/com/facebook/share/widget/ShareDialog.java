package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog: shows the link under "link"; an ok answer carries
 * "postId".
 */
public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    @Override
    protected Intent toIntent(ShareLinkContent content) {
        return new Intent("com.facebook.SHARE").putExtra("link", String.valueOf(content.getContentUrl()));
    }

    @Override
    protected Sharer.Result toResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("postId"));
    }
}
