package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the IronSource SDK's banner view: its size, its listener and whether it was
 * destroyed.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize mSize;
    private BannerListener mBannerListener;
    private boolean mDestroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        mSize = size;
    }

    public ISBannerSize getSize() {
        return mSize;
    }

    public BannerListener getBannerListener() {
        return mBannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * Only sets the flag and clears child views, whereas the SDK's destroy also releases the
     * loaded banner ad.
     */
    void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
