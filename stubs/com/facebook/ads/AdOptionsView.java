// Stand-in for the Facebook Audience Network SDK's AdOptionsView: the "AdChoices" icon shown
// next to a native ad. It takes its icon settings and keeps none; no ad is served in this build,
// so it is never shown.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int iconColor) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int iconSizeDp) {
    }
}
