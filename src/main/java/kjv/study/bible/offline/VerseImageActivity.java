/*
 * Shows one verse as a tappable card over a chosen background and fills an ad slot below it. The
 * verse comes from intent extras first, then from saved state, and last from the database.
 * onSaveInstanceState writes the same keys that the extras use. Ads are tried as a chain:
 * loadFacebookNative, loadAdmobNative and loadAdmobBanner hand off to one another when a provider
 * is disabled or fails, bumping the shared adAttempts counter along the way, and once it passes 6
 * each of them calls loadWebBanner instead. Share buttons first check storage permission through
 * EasyPermissions, and request codes 12–15 carry the share target through the permission round
 * trip. A Runnable posted after layout picks the verse text size and the ad layout ids from the ad
 * container's height.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements the EasyPermissions callbacks so permission results for the share buttons come back
 * to onPermissionsGranted and onPermissionsDenied here.
 */
public class VerseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    /**
     * Shared by all three ad loaders and only ever grows. Each loader checks it is at most 6
     * before trying a provider, and otherwise falls back to loadWebBanner. It starts at 1, and not
     * every hand-off increments it.
     */
    private int adAttempts = 1;
    private String verseText;
    /**
     * Built in onCreate from the package name and the book, chapter and verse numbers, then passed
     * to helper.saveImage when sharing.
     */
    private String shareFileName;
    private String bookName;
    private String reference;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    /**
     * Passed on to helper.openChapter and to the reload intent so the next screen gets the book's
     * chapter count.
     */
    private int chapterQuantity;
    /**
     * Resolved to a drawable by helper.getBackgroundDrawable in onCreate, and also saved in
     * instance state.
     */
    private int backgroundId;
    /**
     * Layout resource inflated for an AdMob native ad. It starts at the 151–190 dp band value and
     * may be replaced by layoutRunnable; it is read only when an ad actually loads, so it uses
     * whatever value is current at that moment.
     */
    private int admobLayoutId;
    /**
     * Layout resource inflated for a Facebook native ad, chosen by the same height bands as
     * admobLayoutId and read when onAdLoaded fires.
     */
    private int fbLayoutId;
    private int textSize;
    /**
     * Set to this at the start of onCreate; every use is after that point.
     */
    private Context context;
    /**
     * True only when neither extras nor saved state supplied a verse. Reload then sends no extras,
     * so the restarted screen takes the database path again.
     */
    private boolean loadedFromDb;
    /**
     * Kept in a field so onDestroy can drop the reference.
     */
    private NativeAdListener fbAdListener;
    /**
     * Assigned only by loadWebBanner, so the lifecycle methods check it for null before pausing,
     * resuming or destroying it.
     */
    private WebView webView;
    // Admob
    private AdView admobBannerView;
    private UnifiedNativeAdView admobNativeView;
    private MediaView admobMediaView;

    // facebook
    private NativeAd fbNativeAd;
    private LinearLayout fbAdView;
    private NativeAdLayout fbAdLayout;
    // Views
    private RelativeLayout verseImageLayout;
    private LinearLayout adContainer;
    private com.facebook.ads.MediaView fbMediaView;
    private com.facebook.ads.MediaView fbIconView;
    /**
     * Posted to adContainer in onCreate and removed in onPause and onDestroy so it cannot run on a
     * paused or destroyed screen.
     */
    private Runnable layoutRunnable;
    /**
     * Value of the "ref" extra or saved key. When it is null or empty, onBackPressed returns to
     * HomeActivity instead of just finishing.
     */
    private String refSource;

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Past 6 attempts the chain stops trying ad networks and shows the web banner.
        if (adAttempts <= 6) {
            // If AdMob is disabled or there is no container, the attempt is counted and the chain
            // moves to Facebook native.
            if (BibleApplication.admobEnabled && adContainer != null) {
                // Any native ad type other than 1 goes straight to the AdMob banner without
                // counting an attempt.
                if (helper.getNativeAdType(context) == 1) {

                    AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native)).forUnifiedNativeAd(
                            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // Inflated with no parent because it is added to adContainer
                                    // two lines later.
                                    admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobLayoutId, null);
                                    populateAdmobNativeAd(unifiedNativeAd, admobNativeView);
                                    adContainer.addView(admobNativeView);
                                }

                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // On failure the native view is taken out of the container,
                                    // the attempt is counted, and the banner is tried next.
                                    adContainer.removeView(admobNativeView);
                                    analytics.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                    advanceAdAttempt();
                                    loadAdmobBanner();
                                }

                                @Override
                                public void onAdClicked() {
                                    analytics.trackEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.trackEvent(context, "Admob", "Native", "Closed");

                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build())
                            .build();
                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    // Location is attached to the request only when the application has one.
                    if (BibleApplication.location != null) builder.setLocation(BibleApplication.location);
                    adLoader.loadAd(builder.build());

                } else {
                    loadAdmobBanner();
                }
            } else {
                advanceAdAttempt();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // When offline nothing is loaded, so the ad slot stays empty.
        if (helper.isOnline(this)) {
            webView = findViewById(R.id.iframe_view);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Uses a hardware layer from KitKat on and a software layer below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies can only be enabled per WebView from Lollipop on, so
                    // older versions skip this call.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes go to helper.openUrl and the
                        // WebView does not follow them. Returning false lets the WebView load any
                        // other URL itself.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            helper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The page name is derived from the package. For example, with package
                // kjv.study.bible.offline the loaded URL is the server_url string followed by
                // "a/kjv.study.bible.offline.banner.html".
                String url = getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html";
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Builds the rationale dialog for one permission. The requestId is echoed back to
     * onPermissionsDenied and onPermissionsGranted, which use it to pick the share target.
     */
    private PermissionRequest buildPermissionDialog(int requestId, String permissionName) {
        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, requestId,
                permissionName);
        // The rationale and both button labels come from string resources. Accepting or declining
        // ends in the permission callbacks with the same requestId.
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    private void advanceAdAttempt() {
        // The single attempt counter is shared by every provider, so failures on one network bring
        // the web-banner fallback closer for all of them.
        adAttempts++;
    }

    private void loadFacebookNative() {
        if (adAttempts <= 6) {
            // Facebook native is tried only when helper.isFacebookInstalled is true. Otherwise the
            // attempt is counted and AdMob native is tried.
            if (helper.isFacebookInstalled(this)) {
                if (BibleApplication.facebookEnabled && adContainer != null) {
                    // A fresh NativeAd is created for each call, which replaces any earlier one
                    // held in fbNativeAd.
                    fbNativeAd = new NativeAd(this, getString(R.string.fb_native));
                    fbAdListener = new NativeAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            analytics.trackEvent(context, "Facebook", "Native", "Click");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (fbNativeAd != null) {
                                // Unregisters views from any earlier binding before the new views
                                // are registered below.
                                fbNativeAd.unregisterView();
                                // Show the ad container.
                                fbAdLayout = findViewById(R.id.native_banner_ad_container);
                                fbAdLayout.setVisibility(View.VISIBLE);
                                // Inflate the Ad view.
                                LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                                // Inflated with attachToRoot false and then added explicitly, so
                                // fbAdView is the inflated layout itself and not its parent.
                                fbAdView = (LinearLayout) inflater.inflate(fbLayoutId, fbAdLayout, false);
                                if (fbAdView != null && fbAdLayout != null) {
                                    fbAdLayout.addView(fbAdView);
                                    // Find the ad views.
                                    fbIconView = fbAdView.findViewById(R.id.native_ad_icon);
                                    final TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                                    final TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                                    fbMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                    final Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);
                                    // Set the Text.
                                    nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                    nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                    nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                                    // Add adChoices
                                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                    AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, fbNativeAd, fbAdLayout);
                                    adOptionsView.setIconColor(ContextCompat.getColor(VerseImageActivity.this.context, R.color.colorPrimary));
                                    adOptionsView.setSingleIcon(true);
                                    adOptionsView.setIconSizeDp(15);
                                    // The container is cleared before the icon is inserted at
                                    // index 0, so repeated loads do not stack icons.
                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);
                                    // Register the icon, texts and CTA button to listen for clicks.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(fbIconView);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);
                                    // The icon, title, body and call-to-action button all take
                                    // clicks; the media view is passed separately.
                                    fbNativeAd.registerViewForInteraction(fbAdView, fbMediaView, fbIconView, clickableViews);
                                }
                            } else {
                                // When no NativeAd is held, AdMob native is tried without counting
                                // an attempt.
                                analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                                adContainer.removeView(fbAdView);
                                loadAdmobNative();
                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                            // On error the attempt is counted and the chain moves to AdMob native.
                            adContainer.removeView(fbAdView);
                            advanceAdAttempt();
                            loadAdmobNative();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Empty
                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Empty
                        }
                    };
                    // The listener is attached through the load config, so all callbacks above
                    // come from this one load.
                    fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
                } else {
                    advanceAdAttempt();
                    loadAdmobNative();
                }
            } else {
                advanceAdAttempt();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void shareImage(View view, boolean fromButton, String shareTo) {
        // Captures the given view as a bitmap and lets helper.saveImage store it. If no Uri comes
        // back, nothing is shared and no chooser appears.
        Bitmap bitmap = helper.getBitmapFromView(view);
        Uri uri = helper.saveImage(context, bitmap, fromButton, reference, verseText, shareFileName, "", true);
        Intent share = new Intent(Intent.ACTION_SEND);
        // The intent is sent as a JPEG image with the saved Uri as the stream.
        share.setType("image/jpeg");
        if (uri != null) {
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            //Share to the user specified app
            ActivityNotFoundException exception;
            // "wp", "fb" and "ig" restrict the intent to one package only if that app is
            // installed. "all", or a target app that is missing, leaves the intent open to any app
            // that accepts it.
            switch (shareTo) {
                case "wp": //Whatsapp
                    // Target Whatsapp only if it is installed
                    if (helper.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.trackEvent(context, "After", "Share image", "Whatsapp");
                            share.setPackage("com.whatsapp");
                        } catch (ActivityNotFoundException ex) {
                            exception = ex;
                        }
                    }
                    break;
                case "fb": // Facebook
                    // Target facebook only if it is installed
                    if (helper.isFacebookInstalled(this.context)) {
                        if (analytics != null)
                            analytics.trackEvent(context, "After", "Share image", "Facebook");
                        // Facebook packages are checked in a fixed order and the first installed
                        // one wins. If none of the four is found, the intent stays unrestricted.
                        if (helper.isPackageInstalled(context, "com.facebook.katana")) {
                            share.setPackage("com.facebook.katana");
                        } else if (helper.isPackageInstalled(context, "com.facebook.orca")) {
                            share.setPackage("com.facebook.orca");
                        } else if (helper.isPackageInstalled(context, "com.facebook.android")) {
                            share.setPackage("com.facebook.android");
                        } else if (helper.isPackageInstalled(context, "com.facebook.lite")) {
                            share.setPackage("com.facebook.lite");
                        }
                    }
                    break;
                case "ig":
                    // Target instagram only if it is installed
                    if (helper.isInstagramInstalled(context)) {
                        try {
                            if (analytics != null)
                                analytics.trackEvent(context, "After", "Share image", "Instagram");
                            share.setPackage("com.instagram.android");
                        } catch (ActivityNotFoundException ex) {
                            exception = ex;
                        }
                    }
                    break;
            }
            // When a package was set, the chooser lists only that package's handlers.
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        }
    }

    private AdSize buildAdSize() {
        // The anchored adaptive banner needs the width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives
        // 360 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdmobBanner() {
        // Uses the same cut-off of 6 as the other loaders before falling back to the web banner.
        if (adAttempts <= 6) {
            // If AdMob is disabled or there is no container, Facebook native is tried without
            // counting an attempt.
            if (BibleApplication.admobEnabled && adContainer != null) {
                admobBannerView = new AdView(getApplicationContext());
                admobBannerView.setAdSize(buildAdSize());
                admobBannerView.setAdUnitId(context.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                if (BibleApplication.location != null) builder.setLocation(BibleApplication.location);
                // The banner view is added before loading, so it holds its place in the centred
                // container while the request runs.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(builder.build());
                admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On failure the banner is removed and destroyed, the attempt is counted,
                        // and Facebook native is tried next.
                        adContainer.removeView(admobBannerView);
                        admobBannerView.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        advanceAdAttempt();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Empty
                    }

                    @Override
                    public void onAdLoaded() {
                        // Empty
                    }

                    @Override
                    public void onAdOpened() {
                        // Empty
                    }
                });

            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void populateAdmobNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is registered on the ad view before its data is filled in, and
        // setNativeAd comes last.
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        // Set the view.
        adView.setMediaView(admobMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // Set the data.
        if (nativeAd.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action is made INVISIBLE, not GONE, so the layout keeps its
        // space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Register the Ad View
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        // FIT_CENTER scales the media to fit inside the view without cropping.
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // Binds the ad to the view once all of its assets are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar Up button through onBackPressed, so both follow the same "ref" logic.
        onBackPressed();
        return true;
    }

    /**
     * Dispatches the click handlers declared for this screen. Share buttons first check storage
     * permission; without it they ask and return, and the result arrives in onPermissionsDenied or
     * onPermissionsGranted under the request code.
     */
    public void afterClick(View view) {
        // The transition ids are set only by the navigation cases. Share cases return early, so
        // overridePendingTransition runs only after navigating.
        int enterId;
        int exitId;
        switch (view.getId()) {
            case R.id.bibleName:
            case R.id.imgVerse:
                startActivity(new Intent(VerseImageActivity.this, HomeActivity.class));
                enterId = R.anim.slide_in_left;
                exitId = R.anim.slide_out_right;
                break;
            case R.id.btn_face:
                // Codes used for sharing: 12 for all apps, 13 for "fb", 14 for "wp" and 15 for
                // "ig". The permission callbacks map each code back to its target.
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "fb");
                    return;
                }
                EasyPermissions.requestPermissions(buildPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                return;
            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "ig");
                    return;
                }
                EasyPermissions.requestPermissions(buildPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                return;
            case R.id.btn_reload:
                Intent intent = new Intent(VerseImageActivity.this, VerseImageActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP plus finish restarts this screen as a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (!loadedFromDb) {
                    intent.putExtra("ChapQuant", chapterQuantity);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", verseNumber);
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    // The reloaded screen takes its background from helper.getBackgroundId, not
                    // from the current backgroundId field.
                    intent.putExtra("imgBg", helper.getBackgroundId(context));
                }
                startActivity(intent);
                finish();
                enterId = android.R.anim.fade_in;
                exitId = android.R.anim.fade_out;
                break;
            case R.id.btn_share:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "all");
                    return;
                }
                EasyPermissions.requestPermissions(buildPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                return;
            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "wp");
                    return;
                }
                EasyPermissions.requestPermissions(buildPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                return;
            default:
                return;
        }
        overridePendingTransition(enterId, exitId);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPerms) {
        // Even when permission is denied, the share still goes ahead for the mapped target, with
        // fromButton false. Unknown codes do nothing.
        analytics.trackEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> allowedPerms) {
        // Same mapping as onPermissionsDenied: the request code picks the share target, and
        // fromButton is false because the share did not start directly from the button.
        analytics.trackEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a "ref", back opens HomeActivity, clearing activities above it, with a slide
        // transition. In every case this screen then finishes.
        if (this.refSource == null || this.refSource.equals("")) {
            Intent intent = new Intent(VerseImageActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Picks one of two layouts depending on whether the device runs Lollipop or later.
        setContentView(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.insomuch_forgive : R.layout.another_enemies);
        ActionBar actionBar = getSupportActionBar();
        helper.styleWindow(context, getWindow());
        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        final AtonementTogether verseTitle = findViewById(R.id.verseTitle);
        final TextView verseNo = findViewById(R.id.verseNumber);
        TextView pkgName = findViewById(R.id.pkgName);
        pkgName.setText(context.getPackageName());
        // These starting ids match the 151–190 dp band in layoutRunnable.
        this.admobLayoutId = R.layout.broad_menstealers;
        this.fbLayoutId = R.layout.eighteenth_conversation;
        this.textSize = 12;
        this.textSize = 15;
        if (actionBar != null) actionBar.hide();
        // Tracker
        if (analytics != null) analytics.trackScreen(this, "After");
        // Check if ad free
        SharedPreferences prefs = helper.getPrefs(context);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // Ads load only when online and neither "noBanner" nor "isPurchased" is set in prefs.
        if (helper.isOnline(context) && !noBanner && !isPurchased) {
            // Provider 0 clears the container and then starts with Facebook, 1 starts with
            // Facebook, 2 with AdMob native and 3 with the web banner. Any other value loads no
            // ad.
            switch (helper.getAdProvider(this)) {
                case 0:
                    if (adContainer != null) adContainer.removeAllViews();
                    loadFacebookNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }
        // Getting the intents
        Bundle bundle = getIntent().getExtras();
        // Extras take priority over saved state, which in turn takes priority over the database.
        if (bundle != null) {
            verseText = bundle.getString("v_text");
            bookName = bundle.getString("b_name");
            verseNumber = bundle.getInt("v_number");
            chapterNumber = bundle.getInt("c_number");
            bookId = bundle.getInt("b_id");
            chapterQuantity = bundle.getInt("ChapQuant");
            backgroundId = bundle.getInt("imgBg");
            refSource = bundle.getString("ref");
            String fromClass = bundle.getString("from");
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterQuantity = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            refSource = savedInstanceState.getString("ref");
        } else {
            // If the list is empty, the verse fields keep their defaults of null and 0.
            loadedFromDb = true;
            BibleDatabase db = new BibleDatabase(context);
            db.open();
            // The list is read by position: 0 verse number, 1 book id, 2 chapter number, 3 book
            // name, 4 verse text. The numeric entries go through Integer.parseInt, which throws on
            // non-numeric text.
            ArrayList<String> arr = db.getVerse();
            if (arr.size() > 0) {
                verseText = arr.get(4);
                bookName = arr.get(3);
                verseNumber = Integer.parseInt(arr.get(0));
                chapterNumber = Integer.parseInt(arr.get(2));
                bookId = Integer.parseInt(arr.get(1));
                // The chapter count is queried by book id while the database is still open, before
                // the close below.
                chapterQuantity = db.getChapterCount(bookId);
                backgroundId = helper.getBackgroundId(context);
            }
            db.close();
        }
        // for filename
        String verseTextFile = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
        // The numbers are joined with no separator. For example, book 43, chapter 3, verse 16
        // gives the package name plus "_43316".
        shareFileName = getPackageName() + "_" + bookId + "" + chapterNumber + "" + verseNumber;

        // Setting backgrounds
        verseImageLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));
        // animate
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Fades the card in with the app's fade_in animation.
        verseImageLayout.startAnimation(anim);

        // SET TEXT TO CONTROLS
        String quotedVerse = "\"" + verseText + "\"";
        // reference
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Uses 15 as the base size until layoutRunnable sets the size for the ad container's band.
        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.getTextSize(this.textSize, quotedVerse));
        verseTitle.setText(quotedVerse);
        verseNo.setText(reference);

        // Tapping the verse or its reference opens the full chapter at this verse through
        // helper.openChapter.
        verseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1);
            }
        });
        verseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1);
            }
        });
        // Adjust the text size and ad layouts to the height of the ad container
        layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the container has a real height. Bands: up to 150 dp gets
                // size 9, 151–190 gets 12, 191–200 gets 13, and anything else gets 17. Each band
                // pairs with its own ad layouts.
                int height = helper.pxToDp(context, adContainer.getHeight());
                if (height <= 150) {
                    textSize = 9;
                    admobLayoutId = R.layout.stooped_dominions;
                    fbLayoutId = R.layout.children_heathen;
                } else if (height > 150 && height <= 190) {
                    admobLayoutId = R.layout.broad_menstealers;
                    fbLayoutId = R.layout.eighteenth_conversation;
                    textSize = 12;
                } else if (height > 190 && height <= 200) {
                    textSize = 13;
                    admobLayoutId = R.layout.partly_shall;
                    fbLayoutId = R.layout.saying_mother;
                } else {
                    textSize = 17;
                    admobLayoutId = R.layout.scattered_entereth;
                    fbLayoutId = R.layout.repenteth_touching;
                }
                // Recomputes the verse size from the band's base size. The new layout ids affect
                // only ads inflated after this runs.
                verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.getTextSize(textSize, quotedVerse));
            }
        };
        // Posting delays the run until after the layout pass, when adContainer has a measured
        // height.
        adContainer.post(layoutRunnable);
    }

    @Override
    public void onDestroy() {
        // Releases every ad resource that may have been created, whichever provider ran.
        super.onDestroy();
        // Destroy admob views
        if (admobNativeView != null) admobNativeView.destroy();
        if (admobBannerView != null) admobBannerView.destroy();
        if (webView != null) webView.destroy();
        if (admobMediaView != null) admobMediaView.removeAllViews();
        // Removes a still-pending layoutRunnable so it cannot touch views after destruction.
        if (adContainer != null) adContainer.removeCallbacks(layoutRunnable);
        if (adContainer != null) adContainer.removeAllViews();
        // Destroy Facebook views
        if (fbNativeAd != null) {
            // The Facebook ad is destroyed and unregistered, then the field is cleared.
            fbNativeAd.destroy();
            // Unregister last ad
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }
        if (fbAdListener != null) {
            fbAdListener = null;
        }
        // The Facebook icon and media views are destroyed only if onAdLoaded ever assigned them.
        if (fbIconView != null) fbIconView.destroy();
        if (fbMediaView != null) fbMediaView.destroy();

    }

    @Override
    public void onPause() {
        // Uses the same online condition as onResume, so the WebView is paused and resumed in
        // pairs.
        if (helper.isOnline(this) && webView != null) webView.onPause();
        if (admobBannerView != null) admobBannerView.pause();
        // onResume does not post the runnable again, so pausing before it runs leaves the base
        // text size in place.
        if (adContainer != null) adContainer.removeCallbacks(layoutRunnable);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The super call comes first, and then EasyPermissions gets the same arrays.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions calls onPermissionsDenied or onPermissionsGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, VerseImageActivity.this);
    }

    @Override
    public void onResume() {
        // Mirrors onPause: the banner and WebView are resumed before the superclass.
        if (admobBannerView != null) admobBannerView.resume();
        if (helper.isOnline(this) && webView != null) webView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the launch extras, so onCreate's saved-state branch reads them
        // back. loadedFromDb is not saved, so a restored instance treats its verse as passed in.
        outState.putInt("ChapQuant", chapterQuantity);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", refSource);
    }
}
