// Stand-in for the Google Mobile Ads SDK's AdRequest: the targeting data of one ad load (here
// only the device location). Nothing is ever sent anywhere.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    private final Location location;

    private AdRequest(Builder builder) {
        location = builder.location;
    }

    public static final class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
