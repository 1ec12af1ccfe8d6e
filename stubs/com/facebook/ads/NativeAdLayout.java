// Stand-in for the Facebook Audience Network SDK's NativeAdLayout: the container a native ad is
// shown in. A plain FrameLayout, named by the app's layouts.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
