// Stand-in for the Google Mobile Ads SDK's NativeAd: here only its Image, one picture of a
// native ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
