// Stand-in for the Facebook Audience Network SDK's NativeAdBase: what its native ads share, the
// load config with its listener, the ad texts and view unregistration. No ad is served in this
// build, so every load reports an error to the listener, posted on the main thread as the SDK
// does; the app then moves on down its ad chain. Nothing reaches an outside host.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    private final String placementId;
    private boolean destroyed;

    protected NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(final NativeLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null && !destroyed) {
                    config.listener.onError(NativeAdBase.this, new AdError("No fill for " + placementId));
                }
            }
        });
    }

    /** The texts of a loaded ad; null, as no ad loads here. */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /** No views are ever bound here, so there is nothing to unbind. */
    public void unregisterView() {
    }

    /** After this no callback is delivered. */
    public void destroy() {
        destroyed = true;
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
