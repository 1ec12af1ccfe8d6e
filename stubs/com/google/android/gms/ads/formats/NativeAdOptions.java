// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: the options the app hands the native
// ad loader's builder. No ad is served in this build, so none of them is kept.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    /** This stand-in's own value; it is only handed to setImageOrientation, which keeps nothing. */
    public static final int ORIENTATION_PORTRAIT = 0;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public NativeAdOptions build() {
            // Unlike the SDK's, carries no settings.
            return new NativeAdOptions();
        }
    }
}
