// Stand-in for the Google Mobile Ads SDK's AdView: a banner slot. No ad is served in this build,
// so every load reports a failure to the listener, posted on the main thread as the SDK does;
// the app then moves on down its ad chain. Nothing reaches an outside host.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** No banner is shown here, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the failure is delivered, so it may be set after this call. */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, this does not throw IllegalStateException when the size or ad unit ID is
        // unset.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdFailedToLoad(new LoadAdError("No fill for " + adUnitId));
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** After this no callback is delivered. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
