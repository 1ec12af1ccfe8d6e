// Stand-in for the Facebook Audience Network SDK's InterstitialAd: a full-screen ad, loaded
// ahead and shown once loaded. No ad is served in this build, so every load reports an error to
// the listener, posted on the main thread as the SDK does, and there is never one to show.
// Nothing reaches an outside host.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(final InterstitialLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null && !destroyed) {
                    config.listener.onError(InterstitialAd.this, new AdError("No fill for " + placementId));
                }
            }
        });
    }

    /** False: no load succeeds here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows a loaded ad; as none ever loads, nothing is shown. */
    public void show() {
    }

    /** After this no callback is delivered. */
    public void destroy() {
        destroyed = true;
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
