// Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad load failed, as a code and a
// message. The app only logs its text.
package com.google.android.gms.ads;

public final class LoadAdError {

    /** The code the SDK uses when no ad is served for a request. */
    static final int NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message;
    }
}
