// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): the layout a native ad is
// shown in, keeping which child view shows which asset and the ad it shows.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View storeView;
    private View advertiserView;
    private View callToActionView;
    private NativeAd nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    /**
     * This only stores the ad. The SDK's setNativeAd also registers the asset views for click and
     * impression tracking, which nothing here does.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    /** Lets go of the ad and the asset views. */
    public void destroy() {
        nativeAd = null;
        mediaView = null;
        iconView = null;
        headlineView = null;
        bodyView = null;
        storeView = null;
        advertiserView = null;
        callToActionView = null;
    }
}
