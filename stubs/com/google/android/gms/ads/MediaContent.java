// Stand-in for the Google Mobile Ads SDK's MediaContent: the video or image of a native ad, as
// handed from UnifiedNativeAd to its MediaView. No ad is ever served here, so it has no members.
package com.google.android.gms.ads;

public interface MediaContent {
}
