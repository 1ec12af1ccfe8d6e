// Stand-in for the Facebook Audience Network SDK's NativeBannerAd: a small native ad with an
// icon and no media. Loading fails as described in NativeAdBase.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    /** Would bind a loaded ad to its views; no ad loads here, so there is nothing to bind. */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
