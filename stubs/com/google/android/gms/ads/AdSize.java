// Stand-in for the Google Mobile Ads SDK's AdSize: the size of a banner slot, as the app asks for
// an adaptive banner and hands it to AdView. No banner is shown in this build, so it holds no
// dimensions.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
