// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: how a native ad's images should be
// chosen. Kept for the loader's builder; no ad is served in this build.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final int ORIENTATION_PORTRAIT = 1;

    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        imageOrientation = builder.imageOrientation;
    }

    public static final class Builder {
        /** 0: any orientation. */
        private int imageOrientation;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
