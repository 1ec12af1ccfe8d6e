// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAdView: the layout that holds a native
// ad, with its asset views registered by role. No ad is served in this build, so it is only
// inflated from the app's layouts and never shown filled.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The media view is never read back, so it is not kept. */
    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getIconView() {
        return iconView;
    }

    /** No ad is ever filled in here, so it is not kept. */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }

    /** Drops the registered views. */
    public void destroy() {
        // Unlike the SDK's destroy, this releases no ad; it only clears these fields.
        headlineView = null;
        bodyView = null;
        callToActionView = null;
        iconView = null;
    }
}
