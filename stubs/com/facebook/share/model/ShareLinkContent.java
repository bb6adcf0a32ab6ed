package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link to share.
 */
public class ShareLinkContent {
    private Uri mContentUrl;

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        /**
         * Same instance each call; the SDK makes a new one.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
