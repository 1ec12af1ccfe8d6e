// Stand-in for the Google Mobile Ads SDK's AdView: a banner slot. No ad is served in this build,
// so every load reports a failure to the listener, posted on the main thread as the SDK does;
// the app then moves on down its ad chain. Nothing reaches an outside host.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the failure is delivered, so it may be set after this call. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill for " + adUnitId));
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
