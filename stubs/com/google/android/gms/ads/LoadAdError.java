// Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad load failed, as a message. The
// app only logs its text.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
