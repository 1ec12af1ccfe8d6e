// Stand-in for the Google Mobile Ads SDK's AdRequest: the request of one ad load. The app may set
// the device location on it, which is not kept. Nothing is ever sent anywhere.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
