// Stand-in for the Facebook Audience Network SDK's NativeAd: a native ad with a media view and
// an icon. Loading fails as described in NativeAdBase.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    /** Would bind a loaded ad to its views; no ad loads here, so there is nothing to bind. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
