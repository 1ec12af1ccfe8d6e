/*
 * Shows one Bible chapter as a list of verses. The reader can move between chapters, mark verses
 * with colours, favourite them, attach notes, share or copy them and have them read aloud. Verse
 * rows come from loader 112, keyed on the book id and chapter number in the launching intent, and
 * each mark or favourite change restarts it so rows rebind from the database. Display switches
 * live in preferences and take effect by recreating the activity. Speech is rebuilt in onResume
 * and released on pause, stop, back and destroy, while ads load through a provider chain that ends
 * in a web banner.
 */
package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.AdOptionsView;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as its own search listener and loader callback. Submitting a query filters the adapter. The
 * loader callbacks swap cursors into the verse adapter and hide the loading overlay that onCreate
 * lays over the content.
 */
public class JourneysParts extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    private final FontSettingsDialog fontSettings = new FontSettingsDialog(this);
    private final ChapterPicker chapterPicker = new ChapterPicker(this);
    private final VerseNoteDialog noteHandler = new VerseNoteDialog(this);
    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    /**
     * These two arrays are paired by index: cursor column "_id" fills R.id.ver_id, "numero" fills
     * ver_numero, and so on. The row code, the context menu and the tap handler all read verse id,
     * number, text, mark and italic flag back from those TextViews. Reordering one array without
     * the other would put the wrong value in every view and break the integer parsing done on the
     * id and number.
     */
    private final String[] columnNames = {"_id", "numero", "texto", "mark", "bis"};
    private final int[] viewIds = {R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};
    // Database
    private BibleDatabase bibleDatabase;
    // SharedPreferences
    private SharedPreferences prefs;
    private String bookName, bookLanguage, audioLanguage, audioVoices;
    private Context context;
    /**
     * These boxed values are filled from the intent extras in onCreate. They are unboxed in
     * comparisons such as chapterNumber == 1 and dailyFlag != 0, so the activity must be started
     * with extras before any navigation, row binding or menu action runs.
     */
    private Integer bookId, chapterNumber, chapterCount, bookGroup, highlightedVerse, dailyFlag;
    private int bookTotal, colorBackground, colorText, colorMark, colorAccent, colorHighlight, fontSize, imageBackground;
    private boolean showComments, showNotes, showNumbers, searchActive, ttsReady;
    private RelativeLayout loadingLayout;
    private LinearLayout adLayout, topMenu, facebookAdView;
    private ListView verseList;
    private TextView titleView;
    private ImageView commentsIcon, notesIcon, numbersIcon, soundIcon;
    private VerseCursorAdapter verseAdapter;
    private TextToSpeech tts;
    private SpeechProgressListener speechListener;
    private double speechRate, speechPitch;
    private BottomSheetDialog bottomSheet;
    /**
     * Holds the activity itself. The restartLoader calls inside anonymous listeners go through it
     * to reach the same LoaderManager that onCreate initialised with loader 112.
     */
    private AppCompatActivity loaderOwner;
    // Ads
    private com.facebook.ads.NativeBannerAd facebookNativeAd;
    private com.facebook.ads.NativeAdLayout facebookAdContainer;
    private UnifiedNativeAdView admobNativeView;
    private com.google.android.gms.ads.formats.MediaView adMediaView;
    private AdView admobBanner;
    private WebView bannerWebView;
    /**
     * Counts steps through the ad fallback chain. Each loader checks adAttempts <= 6 before trying
     * its provider, and advanceAdFallback adds one per failure or skipped provider. Starting at 1,
     * six such steps bring it to 7, and from then on any loader call goes to the web banner
     * instead.
     */
    private int adAttempts = 1;

    /**
     * Starts the AdMob leg of the chain. With AdMob enabled and an ad container present,
     * getNativeAdType chooses a unified native ad (type 1) or the adaptive banner. With AdMob off,
     * the counter advances and the Facebook loader is tried, so the providers alternate until the
     * cap is reached.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adLayout != null) {
                if (helper.getNativeAdType(context) == 1) {
                    AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native)).forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                            // The native layout is inflated without a parent and added to adLayout
                            // only after bindAdmobNativeView has filled its assets, so an empty
                            // frame is never attached.
                            admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.jordan_araunah, null);
                            bindAdmobNativeView(unifiedNativeAd, admobNativeView);
                            adLayout.addView(admobNativeView);
                        }
                    })
                            .withAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                    // A failed native request removes any view already added, logs
                                    // the error and advances the counter, then tries the banner
                                    // format of the same provider before the chain moves on.
                                    adLayout.removeView(admobNativeView);
                                    analytics.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                    advanceAdFallback();
                                    loadAdmobBanner();
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.trackEvent(context, "Admob", "Native", "Closed");
                                }

                                @Override
                                public void onAdClicked() {
                                    analytics.trackEvent(context, "Admob", "Native", "Click");
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                                    .build())
                            .build();
                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    // The application's shared location, when there is one, is attached to the
                    // request. A null location leaves the request without it.
                    Location loc = BibleApplication.location;
                    if (loc != null) {
                        builder.setLocation(loc);
                    }
                    adLoader.loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                advanceAdFallback();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Loads an anchored adaptive banner sized to the screen width. The view is added and the
     * request started before the listener is attached. On failure, the banner is removed and
     * destroyed, the counter advances and the Facebook loader runs next. When AdMob is off, the
     * Facebook loader is called directly.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adLayout != null) {
                admobBanner = new com.google.android.gms.ads.AdView(context.getApplicationContext());
                admobBanner.setAdSize(adaptiveBannerSize());
                admobBanner.setAdUnitId(getString(R.string.admob_banner));
                adLayout.setGravity(Gravity.CENTER);
                com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                Location loc = BibleApplication.location;
                if (loc != null) {
                    builder.setLocation(loc);
                }
                adLayout.addView(admobBanner);
                admobBanner.loadAd(builder.build());
                admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        adLayout.removeView(admobBanner);
                        admobBanner.destroy();
                        analytics.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        advanceAdFallback();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.trackEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.trackEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Last stop of the ad chain: shows the layout's WebView banner and loads a page built from
     * server_url, "a/", the package name and ".banner.html". Nothing happens when offline or when
     * the layout has no iframe_banner view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (helper.isOnline(this)) {
            bannerWebView = (WebView) findViewById(R.id.iframe_banner);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Hardware layering is used from KitKat on, software layering below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, third-party cookies are switched on per WebView; older
                    // versions take no per-view setting here.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Links with http, https or market schemes go to helper.openUrl, and
                        // returning true stops the banner WebView from navigating itself. Any
                        // other URL, or a null one, returns false and loads inside the banner.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            helper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });
                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Starts the Facebook leg of the chain with a native banner ad. It needs the Facebook app
     * installed, the provider enabled and an ad container. Otherwise, or on a load error, the
     * counter advances and the AdMob native loader is tried.
     */
    private void loadFacebookNativeAd() {
        if (adAttempts <= 6) {
            if (helper.isFacebookInstalled(this) && BibleApplication.facebookEnabled && adLayout != null) {
                facebookNativeAd = new com.facebook.ads.NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));
                com.facebook.ads.NativeAdListener fbNativeListener = new com.facebook.ads.NativeAdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        analytics.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adLayout.removeView(facebookAdView);
                        advanceAdFallback();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        if (facebookNativeAd != null) {
                            // Unregistering first detaches this ad from views bound by an earlier
                            // load before a new layout is inflated and registered.
                            facebookNativeAd.unregisterView();
                            facebookAdContainer = findViewById(R.id.native_banner_ad_container);
                            facebookAdContainer.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(JourneysParts.this);
                            // Inflated against the container to get its layout params but not
                            // attached (false). It is added explicitly only after the null checks
                            // pass.
                            facebookAdView = (LinearLayout) inflater.inflate(R.layout.prophecy_benjamin, facebookAdContainer, false);
                            if (facebookAdView != null && facebookAdContainer != null) {
                                facebookAdContainer.addView(facebookAdView);
                                com.facebook.ads.MediaView adIcon = facebookAdView.findViewById(R.id.native_ad_icon);
                                TextView adTitle = facebookAdView.findViewById(R.id.native_ad_title);
                                TextView adBody = facebookAdView.findViewById(R.id.native_ad_body);
                                Button adCall = facebookAdView.findViewById(R.id.native_ad_call_to_action);
                                adTitle.setText(facebookNativeAd.getAdvertiserName());
                                adBody.setText(facebookNativeAd.getAdBodyText());
                                adCall.setText(facebookNativeAd.getAdCallToAction());
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The ad choices icon is built for this ad. It goes in at index 0
                                // after its container is cleared, so repeated loads do not stack
                                // icons.
                                AdOptionsView adOptionsView = new com.facebook.ads.AdOptionsView(JourneysParts.this, facebookNativeAd, facebookAdContainer);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIcon);
                                clickableViews.add(adTitle);
                                clickableViews.add(adBody);
                                clickableViews.add(adCall);
                                // Registers the whole layout, with the icon MediaView as the ad
                                // image and exactly four click targets: icon, title, body and call
                                // to action.
                                facebookNativeAd.registerViewForInteraction(facebookAdView, adIcon, clickableViews);
                            }
                        } else {
                            // Runs when the ad field is null at callback time: logs the event,
                            // removes the ad view and tries AdMob native.
                            analytics.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(facebookAdView);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        analytics.trackEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }
                };
                com.facebook.ads.NativeAdBase.NativeLoadAdConfig config = facebookNativeAd.buildLoadAdConfig().withAdListener(fbNativeListener).build();
                facebookNativeAd.loadAd(config);
            } else {
                advanceAdFallback();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Converts the screen width from pixels to dp, the unit the adaptive size call takes. For
     * example, 1080 pixels at density 2.75 gives 392.7, which the int cast truncates to 392. The
     * result is an anchored banner size for the current orientation at that width.
     */
    private AdSize adaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stops speech, shuts the engine down and nulls both engine and listener, so the null checks
     * in the speak methods and navigateChapter see no engine. A second call finds both fields null
     * and does nothing. onResume builds a new engine afterwards.
     */
    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (speechListener != null) {
            speechListener = null;
        }
    }

    /**
     * Registers each asset view with the native ad view, then fills it. The icon falls back to the
     * ad's first image when no icon is given and stays empty when there are no images. A missing
     * body or call to action makes that view INVISIBLE, keeping its space so the layout does not
     * shift. setNativeAd comes last, once every asset view is registered and filled.
     */
    private void bindAdmobNativeView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adMediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(adMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        if (unifiedNativeAd.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = unifiedNativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * The only place the fallback counter moves; each call brings the chain one step closer to the
     * web banner.
     */
    private void advanceAdFallback() {
        adAttempts += 1;
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so speech is released and the slide-back
     * transition applied.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The three toggles share one pattern: flip the stored flag, save it with apply, and recreate.
     * The new onCreate then reads the value, repaints the icon and rebinds every row. The colour
     * filter set here on the old icon is only seen until the new instance draws.
     */
    public void toggleNumbers() {
        boolean show;
        if (showNumbers) {
            show = false;
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }
        prefs.edit().putBoolean("showNumbers", show).apply();
        recreate();
    }

    /**
     * Stores the verse's id, list position, current background colour, number and text in
     * preferences, then shows the colour bottom sheet. zabiatharHittite reads these same keys when
     * a sheet button is pressed, so this must run first. The stored colour lets a new mark animate
     * from what the row showed.
     */
    public void showColorSheet(String verseId, int position, int color, String verseNumber, String verse) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ver_id_color", verseId);
        edit.putInt("ver_position_color", position);
        edit.putInt("ver_prior_color", color);
        edit.putString("ver_number", verseNumber);
        edit.putString("ver_text", verse);
        edit.apply();
        int colorLayout;
        // Lollipop and later use the jesus_trespass layout; older versions use dwelleth_finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorLayout = R.layout.jesus_trespass;
        } else {
            colorLayout = R.layout.dwelleth_finished;
        }
        View sheetView = getLayoutInflater().inflate(colorLayout, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    public void toggleComments() {
        boolean show;
        if (showComments) {
            show = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }
        prefs.edit().putBoolean("showComments", show).apply();
        recreate();
    }

    public void toggleNotes() {
        boolean show;
        if (showNotes) {
            show = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            show = true;
        }
        prefs.edit().putBoolean("showNotes", show).apply();
        recreate();
    }

    /**
     * Hides the white loading overlay from onCreate and hands the new cursor to the adapter. This
     * runs on the first load and after every restart of loader 112.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    /**
     * Moves to a neighbouring chapter by starting a new instance of this activity with Book, Chap,
     * ChapQuant and BookName extras. It also saves the target chapter under "last" plus the book
     * name. Directions other than "prev" and "next" return with no effect. In daily mode
     * (dailyFlag non-zero) the current instance finishes before the new one starts; otherwise it
     * stays on the back stack.
     */
    public void navigateChapter(String direction) {
        Intent intent;
        int enterAnim = R.anim.slide_in_left;
        int exitAnim = R.anim.slide_out_right;
        switch (direction) {
            case "prev":
                // Speech is stopped so the old chapter does not keep reading after the switch.
                if (tts != null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }
                // Going back from chapter 1 opens the last chapter of the previous book. For
                // example, book 5 chapter 1 leads to book 4 at the chapter count the database
                // gives. At book 1 the previous id is 0, and the method returns without moving or
                // animating.
                if (chapterNumber == 1) {
                    int prevBook = bookId - 1;
                    if (prevBook != 0) {
                        // This local shadows the field, so the preference key and extras carry the
                        // previous book's translated name, not the current book's.
                        String bookName = helper.translate(bibleDatabase.getBookName(prevBook), bookLanguage);
                        int quantity = bibleDatabase.getChapterCount(prevBook);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + bookName, String.valueOf(quantity));
                        editor.apply();
                        intent = new Intent(this, JourneysParts.class);
                        intent.putExtra("Book", prevBook);
                        intent.putExtra("Chap", quantity);
                        intent.putExtra("ChapQuant", quantity);
                        intent.putExtra("BookName", bookName);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                    } else {
                        return;
                    }
                } else {
                    // Within a book only the chapter changes: chapter 7 leads to chapter 6 of the
                    // same book, and the chapter count is kept.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    intent = new Intent(this, JourneysParts.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                enterAnim = R.anim.slide_in_left;
                exitAnim = R.anim.slide_out_right;
                break;
            case "next":
                if (tts != null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }
                // equals compares the boxed Integers by value. At the last chapter the target is
                // chapter 1 of the next book, provided the next id does not exceed bookTotal;
                // otherwise the method returns. With bookTotal at its default of 0, this
                // cross-book step never happens.
                if (chapterNumber.equals(chapterCount)) {
                    int nextBook = bookId + 1;
                    if (nextBook <= bookTotal) {
                        String bookName = helper.translate(bibleDatabase.getBookName(nextBook), bookLanguage);
                        int quantity = bibleDatabase.getChapterCount(nextBook);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + bookName, String.valueOf(1));
                        editor.apply();
                        intent = new Intent(this, JourneysParts.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", quantity);
                        intent.putExtra("BookName", bookName);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                    } else {
                        return;
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    intent = new Intent(this, JourneysParts.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                enterAnim = R.anim.slide_in_right;
                exitAnim = R.anim.slide_out_left;
                break;
            default:
                return;
        }
        // Previous slides in from the left and next from the right. The transition applies to the
        // activity just started.
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Reads one verse as "book chapter verse", a one-second pause, then the verse text. It acts
     * only after the engine reported success and while no search is open. A tap while speech is
     * running stops it and restores the idle icon colour. A muted media stream only shows a hint;
     * the rest still runs.
     */
    public void speakVerse(String verse, String verseNumber) {
        if (helper.isMediaVolumeOff(context)) {
            helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady && !searchActive) {
            // Only utterances queued with these params carry the utterance id "id" and so report
            // progress to the listener. The title and the silences are queued with null params.
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                if (tts != null) {
                    tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                    tts.speak(verse, TextToSpeech.QUEUE_ADD, params);
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Reads the whole chapter from the given cursor: the book and chapter title, a one-second
     * pause, then each row's "texto" column followed by an 800 ms pause. Like speakVerse, it is
     * ignored before the engine is ready and during search, and a tap while speaking stops it. The
     * icon turns black while reading; the progress listener turns it back.
     */
    public void speakChapter(Cursor verses) {
        if (analytics != null) {
            analytics.trackEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (helper.isMediaVolumeOff(context)) {
            helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (ttsReady && !searchActive) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A null or closed cursor skips the verse loop, leaving only the title and pause
                // queued.
                if (verses != null && !verses.isClosed()) {
                    if (verses.moveToFirst()) {
                        do {
                            String verse = verses.getString(verses.getColumnIndex("texto"));
                            tts.speak(verse, TextToSpeech.QUEUE_ADD, params);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (verses.moveToNext());
                    }
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Applies the slide-back transition and frees the speech engine before the default back
     * handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        releaseTts();
        super.onBackPressed();
    }

    /**
     * Handles the verse context menu. The verse id, number, text and mark are read back from the
     * row's TextViews, which the adapter filled from the cursor. Three share texts are built up
     * front, for the "FB", "Other" and "WA" targets. info.position counts the title header, so it
     * matches the adapter's list positions.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout holder = (RelativeLayout) info.targetView;
        TextView verseIdView = holder.findViewById(R.id.ver_id);
        TextView holVerseNum = (TextView) holder.findViewById(R.id.ver_numero);
        TextView holVerseText = (TextView) holder.findViewById(R.id.ver_texto);
        TextView verseMark = (TextView) holder.findViewById(R.id.ver_mark);
        TextView italicFlagView = holder.findViewById(R.id.ver_bis);
        String markValue = String.valueOf(verseMark.getText());
        String verse_id = String.valueOf(verseIdView.getText());
        String verse_number = String.valueOf(holVerseNum.getText());
        String verse_text = String.valueOf(holVerseText.getText());
        String shareTextFB = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verse_number, verse_text);
        String shareTextOthers = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verse_number, verse_text);
        String shareTextWhatsapp = helper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verse_number, verse_text);
        switch (item.getItemId()) {
            case R.id.fav:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Favorites");
                }
                // toggleFavorite's result picks the message: true shows the added text, false the
                // removed text.
                if (bibleDatabase.toggleFavorite(verse_id)) {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Restarting loader 112 requeries the chapter so rows rebind with the database's
                // current state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Notes");
                }
                noteHandler.showVerseDialog(Integer.parseInt(verse_id));
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share with img");
                }
                Intent imageIntent = new Intent(context, VerseImageActivity.class);
                imageIntent.putExtra("ChapQuant", chapterCount);
                imageIntent.putExtra("v_text", verse_text);
                imageIntent.putExtra("b_name", bookName);
                // The verse number is parsed from the row text and must be numeric. The timestamp
                // set as the action gives each launch a different action string.
                imageIntent.putExtra("v_number", Integer.parseInt(verse_number));
                imageIntent.putExtra("c_number", chapterNumber);
                imageIntent.putExtra("b_id", bookId);
                imageIntent.putExtra("imgBg", imageBackground);
                imageIntent.putExtra("ref", "Verses");
                imageIntent.putExtra("from", "verse");
                imageIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imageIntent);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Listen");
                }
                speakVerse(holVerseText.getText().toString(), verse_number);
                return true;
            case R.id.copy:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    myClipboard.setText(shareTextOthers);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.face:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder builderFB = new ShareLinkContent.Builder();
                builderFB.setQuote(shareTextFB);
                builderFB.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                ShareLinkContent contentFB = builderFB.build();
                com.facebook.share.widget.ShareDialog fbShareDialog = new com.facebook.share.widget.ShareDialog(this);
                fbShareDialog.show(contentFB);
                return true;
            case R.id.share:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareTextOthers);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                // The share is tried only when the helper reports the app installed. The package
                // is pinned on the intent, and an ActivityNotFoundException is caught and ignored.
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendTo = new Intent();
                        sendTo.setAction(Intent.ACTION_SEND);
                        sendTo.setPackage("com.whatsapp");
                        sendTo.putExtra(Intent.EXTRA_TEXT, shareTextWhatsapp);
                        sendTo.setType("text/plain");
                        startActivity(sendTo);
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.mark:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Mark");
                }
                // The row background is read as a ColorDrawable, matching the adapter's
                // setBackgroundColor calls. An unmarked verse ("0") opens the colour sheet with
                // its current colour. A marked one is reset to 0 in the database, and its row
                // fades from its current colour to the page background over 300 ms.
                ColorDrawable colorDrawable = (ColorDrawable) holder.getBackground();
                int originalCol = colorDrawable.getColor();
                if (markValue.equals("0")) {
                    showColorSheet(verse_id, position, originalCol, verse_number, verse_text);
                } else {
                    bibleDatabase.setMark(verse_id, 0);
                    helper.animateBackground(context, holder, originalCol, colorBackground, 300, 0);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the screen. It reads display flags and purchase state from preferences and starts the
     * ad chain unless ads are off or bought. It then reads the chapter from the extras, overlays a
     * loading view and starts loader 112. Finally it opens the database, adds the title header and
     * wires the adapter and buttons. The filter, title and swipe listeners after the extras block
     * use verseAdapter and verseList, so the activity must be launched with extras.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fathers_scripture);
        context = this;
        loaderOwner = this;
        ActionBar actionBar = getSupportActionBar();
        helper.styleWindow(context, getWindow());
        topMenu = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);
        helper.initAppState(this);
        imageBackground = helper.getBackgroundId(context);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View toolbarView = LayoutInflater.from(this).inflate(R.layout.shoulder_hear, null);
            titleView = (TextView) toolbarView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(toolbarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        prefs = helper.getPrefs(context);
        bookLanguage = helper.getLanguage(context);
        // A stored fontSize of 0, the default, keeps the layout's own text sizes throughout the
        // row binding.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean disableAds = prefs.getBoolean("noBanner", false);
        int appTheme = prefs.getInt("modType", 1);
        boolean appIsPurchased = prefs.getBoolean("isPurchased", false);
        int shorcutInstalled = prefs.getInt("ShorcutInstalled", 0);
        // Offer a home screen shortcut
        BibleApplication.verseOpenCount += 1;
        // The shortcut offer runs from the second chapter opened in this process onward. It needs
        // the stored shortcut id to differ from the helper's current id, and the helper to agree
        // one should be created.
        if (BibleApplication.verseOpenCount >= 2 && shorcutInstalled != helper.getShortcutId(context)) {
            if (helper.shouldCreateShortcut(context)) {
                helper.createShortcut(context, analytics);
            }
        }
        if (analytics != null) {
            analytics.trackScreen(this, "Verses");
        }
        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        LinearLayout contentView = (LinearLayout) findViewById(R.id.contenido);
        // Ads load only when online with neither the no-banner flag nor a purchase set.
        // getAdProvider picks the first leg: 1 starts with Facebook native, 2 with AdMob native,
        // and 3 goes straight to the web banner. 0 first empties the ad layout, hides the footer
        // and drops the content padding, then still starts the Facebook leg. Other values load
        // nothing.
        if (helper.isOnline(this) && !disableAds && !appIsPurchased) {
            int adType = helper.getAdProvider(this);
            switch (adType) {
                case 0:
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        footer.setVisibility(View.GONE);
                        contentView.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    // FB Native
                    loadFacebookNativeAd();
                    break;
                case 2:
                    // AdMob
                    loadAdmobNativeAd();
                    break;
                case 3:
                    // Web Banner
                    loadWebBanner();
                    break;
            }
        }
        // With ads off or bought, the footer is hidden and the content padding removed so the list
        // fills the space.
        if (disableAds || appIsPurchased) {
            footer.setVisibility(View.GONE);
            contentView.setPadding(0, 0, 0, 0);
        }
        // Get theme colors
        colorBackground = getResources().getColor(R.color.colorWhite);
        colorText = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorAccent = getResources().getColor(R.color.colorPrimary);
        colorHighlight = getResources().getColor(R.color.colorYellow);
        // Applies the stored night-mode value, 1 when none is stored.
        AppCompatDelegate.setDefaultNightMode(appTheme);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, so a launch without "Ver" highlights and scrolls
            // to nothing, and one without "Daily" is a normal, non-daily launch.
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            highlightedVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // A daily launch (Daily = 1) records this chapter and book as the last read and
            // cancels notification 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
            verseList = (ListView) findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);
            // A white RelativeLayout with a centred indeterminate spinner is laid over the whole
            // content view, and onLoadFinished hides it once a cursor arrives. The list's empty
            // view is set to the same spinner.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar.setIndeterminate(true);
            verseList.setEmptyView(progressBar);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(progressBar, progressParams);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);
            // Instantiate loader
            LoaderManager.getInstance(this).initLoader(112, null, this);
            bibleDatabase = new BibleDatabase(this);
            // Title - verses header
            bibleDatabase.open();
            titleView.setText(bookName + " " + chapterNumber);
            // bookGroup, the value getBookNumber returns for this book id, is the key the row code
            // uses, with chapter and verse numbers, to look up headers, comments and notes.
            bookGroup = bibleDatabase.getBookNumber(bookId);
            LinearLayout hl = new LinearLayout(this);
            hl.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(this);
            tv.setText(bookName + " " + chapterNumber);
            // A set font size gives the title fontSize + 13: fontSize 16 makes it 29. The default
            // 0 keeps 34.
            if (fontSize > 0) {
                tv.setTextSize(fontSize + 13);
            } else {
                tv.setTextSize(34);
            }
            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0, helper.dpToPx(context, 15));
            tv.setGravity(Gravity.START);
            // A new LinearLayout has no layout params yet, so the else branch normally runs.
            // ListView headers take AbsListView.LayoutParams, here full width and wrapped height.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) hl.getLayoutParams();
            if (params != null) {
                params.width = AbsListView.LayoutParams.MATCH_PARENT;
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }
            hl.setPadding(0, helper.dpToPx(context, 10), 0, 0);
            hl.setLayoutParams(params);
            hl.addView(tv);
            // Added as a non-selectable header, so list position 0 is this title and verse rows
            // start at position 1.
            verseList.addHeaderView(hl, null, false);
            // Chapters picker
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterPicker.show(bookId, chapterCount, bookName);
                }
            });
            // Row binding on top of the column-to-view mapping. After the superclass fills the
            // TextViews, the verse text is rendered as HTML. Headers, comments and notes are
            // looked up by bookGroup, chapter and verse number, and shown only when their resource
            // switch is "1"; comments and notes also need their show flag on. Colours follow the
            // daily highlight or the mark value, and listeners are attached for notes, the menu
            // button and the share button.
            verseAdapter = new VerseCursorAdapter(this, R.layout.fulfilled_offering, null, columnNames, viewIds, 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView verseIdView = v.findViewById(R.id.ver_id);
                    TextView holtxt = (TextView) v.findViewById(R.id.ver_texto);
                    TextView holVerseNum = (TextView) v.findViewById(R.id.ver_numero);
                    TextView verseMark = (TextView) v.findViewById(R.id.ver_mark);
                    TextView italicFlagView = v.findViewById(R.id.ver_bis);
                    TextView comText = (TextView) v.findViewById(R.id.ver_com);
                    TextView notaText = (TextView) v.findViewById(R.id.ver_nota);
                    TextView headText = (TextView) v.findViewById(R.id.ver_head);
                    ImageView menuBtn = (ImageView) v.findViewById(R.id.ver_menu);
                    ImageView shareBtn = (ImageView) v.findViewById(R.id.share_fb);
                    String verseText = String.valueOf(holtxt.getText());
                    holtxt.setText(Html.fromHtml(verseText));
                    menuBtn.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    shareBtn.setColorFilter(getResources().getColor(R.color.colorFB));
                    // The mark column holds "0" for unmarked, "1" for the default mark colour, or
                    // any other integer, which is used directly as an ARGB colour. Opaque colours
                    // are negative ints, which parseInt accepts with their sign.
                    String markValue = String.valueOf(verseMark.getText());
                    // Mark colours are light by day and night alike, so a marked row's texts stay dark.
                    int rowText = markValue.equals("0") ? colorText : Color.BLACK;
                    comText.setTextColor(rowText);
                    notaText.setTextColor(rowText);
                    String bis = String.valueOf(italicFlagView.getText());
                    // Both numbers are parsed from the row text, so the id and number columns must
                    // hold plain integers.
                    int verseNumber = Integer.parseInt(holVerseNum.getText().toString());
                    int verseId = Integer.parseInt(verseIdView.getText().toString());
                    String shareText = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
                    String headersConfig = getResources().getString(R.string.headers);
                    if (headersConfig.equals("1")) {
                        String headers = bibleDatabase.getHeader(bookGroup, chapterNumber, verseNumber);
                        if (headers != null) {
                            headText.setVisibility(View.VISIBLE);
                            headText.setText(headers);
                            if (fontSize > 0) {
                                headText.setTextSize(fontSize + 3);
                            }
                        } else {
                            headText.setVisibility(View.GONE);
                        }
                    } else {
                        headText.setVisibility(View.GONE);
                    }
                    String comentarios = getResources().getString(R.string.commentaries);
                    if (comentarios.equals("1")) {
                        comText.setMovementMethod(VerseLinkMovementMethod.getInstance());
                        String comment = bibleDatabase.getComment(bookGroup, chapterNumber, verseNumber);
                        if (comment != null && showComments) {
                            comText.setVisibility(View.VISIBLE);
                            comText.setText(Html.fromHtml(comment));
                            if (fontSize > 0) {
                                // Comments and notes get fontSize - 4 and headers fontSize + 3:
                                // fontSize 16 gives 12 and 19.
                                comText.setTextSize(fontSize - 4);
                            }
                        } else {
                            comText.setVisibility(View.GONE);
                        }
                    } else {
                        comText.setVisibility(View.GONE);
                    }
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String notaVerse = bibleDatabase.getNote(bookGroup, chapterNumber, verseNumber);
                        if (notaVerse != null && showNotes) {
                            notaText.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown; a note without "|" is
                            // shown whole.
                            notaText.setText(notaVerse.split("\\|")[0]);
                            if (fontSize > 0) {
                                notaText.setTextSize(fontSize - 4);
                            }
                        } else {
                            notaText.setVisibility(View.GONE);
                        }
                    } else {
                        notaText.setVisibility(View.GONE);
                    }
                    // In daily mode the requested verse, if unmarked, is drawn inverted: accent
                    // background and page-background text, with highlight colours for its number
                    // and menu icon. A marked verse keeps its mark colour even when it is the
                    // requested one.
                    if (dailyFlag == 1 && verseNumber == highlightedVerse && markValue.equals("0")) {
                        v.setBackgroundColor(colorAccent);
                        holtxt.setTextColor(colorBackground);
                        holVerseNum.setTextColor(colorHighlight);
                        menuBtn.setColorFilter(colorHighlight);
                        shareBtn.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        v.setBackgroundColor(colorBackground);
                        holtxt.setTextColor(rowText);
                        holVerseNum.setTextColor(colorAccent);
                        menuBtn.setColorFilter(colorAccent);
                        shareBtn.setColorFilter(getResources().getColor(R.color.colorFB));
                        int markColor = Integer.parseInt(markValue);
                        switch (markColor) {
                            case 0:
                                v.setBackgroundColor(colorBackground);
                                break;
                            case 1:
                                v.setBackgroundColor(colorMark);
                                break;
                            default:
                                v.setBackgroundColor(markColor);// Custom colors
                                break;
                        }
                    }
                    if (bis.equals("1")) {
                        holtxt.setTypeface(null, Typeface.ITALIC);
                    } else {
                        holtxt.setTypeface(null, Typeface.NORMAL);
                    }
                    if (fontSize > 0) {
                        // The verse number is two points larger than the text: fontSize 16 gives
                        // 18 for the number and 16 for the verse.
                        holVerseNum.setTextSize(fontSize + 2);
                        holtxt.setTextSize(fontSize);
                    }
                    if (!showNumbers) {
                        // Hidden numbers are made invisible, so the row keeps its layout space
                        // and the verse actions still read the number.
                        holVerseNum.setVisibility(View.INVISIBLE);
                    }
                    notaText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noteHandler.showVerseDialog(verseId);
                        }
                    });
                    menuBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening the menu from the button passes up to the list, which builds
                            // the AdapterContextMenuInfo for the row holding the button.
                            // onCreateContextMenu and onContextItemSelected therefore see that
                            // row.
                            openContextMenu(v);
                        }
                    });
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (analytics != null) {
                                analytics.trackEvent(context, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            builder.setQuote(shareText);
                            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            ShareLinkContent content = builder.build();
                            com.facebook.share.widget.ShareDialog dialog = new com.facebook.share.widget.ShareDialog(JourneysParts.this);
                            dialog.show(content);
                        }
                    });
                    return v;
                }
            };
            // When a verse is requested, the list scrolls to it after layout. Because the header
            // holds position 0, position N is verse N when the chapter's verses run from 1 in
            // order.
            if (highlightedVerse != 0) {
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(highlightedVerse);
                    }
                });
            }
            verseList.setAdapter(verseAdapter);
            ImageView home = (ImageView) findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startMain = new Intent(JourneysParts.this, HomeActivity.class);
                    startActivity(startMain);
                }
            });
            ImageView prevIcon = (ImageView) findViewById(R.id.prev);
            ImageView nextIcon = (ImageView) findViewById(R.id.next);
            // Previous is greyed only at book 1 chapter 1, and next only at the last chapter of
            // book bookTotal. The buttons stay clickable, and navigateChapter returns early at
            // those bounds.
            if (bookId == 1 && chapterNumber.equals(1)) {
                prevIcon.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prevIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            if (bookId == bookTotal && chapterNumber.equals(chapterCount)) {
                nextIcon.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                nextIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            prevIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("prev");
                }
            });
            nextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("next");
                }
            });
            soundIcon = (ImageView) findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakChapter(verseAdapter.getCursor());
                }
            });
            commentsIcon = (ImageView) findViewById(R.id.comments);
            // A resource value of "0" hides the comments button entirely. Otherwise its colour
            // shows whether comments are on.
            if (getResources().getString(R.string.commentaries).equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                if (showComments) {
                    commentsIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleComments();
                    }
                });
            }
            notesIcon = (ImageView) findViewById(R.id.notes);
            if (getResources().getString(R.string.notary).equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                if (showNotes) {
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleNotes();
                    }
                });
            }
            numbersIcon = (ImageView) findViewById(R.id.numbers);
            if (showNumbers) {
                numbersIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            }
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNumbers();
                }
            });
            ImageView settings = (ImageView) findViewById(R.id.text);
            settings.setColorFilter(getResources().getColor(R.color.colorPrimary));
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (analytics != null) {
                        analytics.trackEvent(context, "Chapter", "Click", "Font");
                    }
                    // The font dialog receives the whole chapter context, including the
                    // highlighted verse and daily flag.
                    fontSettings.show(highlightedVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });
            // Registering the list makes long presses open the verse context menu built in
            // onCreateContextMenu.
            registerForContextMenu(verseList);
            verseList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // A row tap mirrors the Mark menu item: an unmarked verse opens the
                            // colour sheet, and a marked one is cleared to 0 and faded back to the
                            // page background. Here dailyFlag is passed to the animation, where
                            // the menu passes 0. The loader then restarts so rows rebind.
                            RelativeLayout holder = (RelativeLayout) view.findViewById(R.id.ver_holder);
                            TextView verseIdView = holder.findViewById(R.id.ver_id);
                            TextView markView = holder.findViewById(R.id.ver_mark);
                            TextView holtxt = (TextView) holder.findViewById(R.id.ver_texto);
                            TextView holVerseNum = (TextView) holder.findViewById(R.id.ver_numero);
                            String verseId = String.valueOf(verseIdView.getText());
                            String markValue = String.valueOf(markView.getText());
                            String verseText = String.valueOf(holtxt.getText());
                            String verseNumber = String.valueOf(holVerseNum.getText());
                            // Change marked verse status
                            ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
                            int originalCol = colorDrawable.getColor();
                            if (markValue.equals("0")) {// Not marked
                                showColorSheet(verseId, position, originalCol, verseNumber, verseText);
                            } else {// Marked
                                bibleDatabase.setMark(verseId, 0);
                                helper.animateBackground(context, holder, originalCol, colorBackground, 300, dailyFlag);
                                helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                            }
                            view.setSelected(true);
                            // Reload cursor
                            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, JourneysParts.this);
                        }
                    }
            );
        }
        // Search filtering: a null or empty query returns the adapter's current cursor, and a
        // single character returns the whole chapter. Two or more characters run searchVerses
        // within this book and chapter. For example, "a" lists every verse, while "ab" lists only
        // matches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if ((constraint == null) || (constraint.length() == 0)) {
                    return verseAdapter.getCursor();
                } else if (constraint.length() > 1) {
                    return bibleDatabase.searchVerses(bookId, chapterNumber, constraint.toString());
                } else {
                    /* A single character shows the whole chapter */
                    return bibleDatabase.getVerses(bookId, chapterNumber);
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterPicker.show(bookId, chapterCount, bookName);
            }
        });
        // Horizontal swipes change chapter, right for previous and left for next. Vertical swipes
        // show or hide the top menu.
        verseList.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onRightSwipe() {
                navigateChapter("prev");
            }

            @Override
            public void onLeftSwipe() {
                navigateChapter("next");
            }

            @Override
            public void onDownSwipe() {
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpSwipe() {
                topMenu.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Prepares the long-press menu for the pressed row. The note item is hidden when the notes
     * resource is "0", and the share item when the app is missing. The favourite item shows the
     * remove title for a favourite. The mark item's title depends on whether the row background
     * equals the page background.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stayed_dwellest, menu);
        MenuItem favmenu, whatsmenu, markmenu, notemenu;
        favmenu = menu.findItem(R.id.fav);
        markmenu = menu.findItem(R.id.mark);
        whatsmenu = menu.findItem(R.id.whats);
        notemenu = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout holder = (RelativeLayout) info.targetView;
        TextView verseIdView = holder.findViewById(R.id.ver_id);
        String verse_id = String.valueOf(verseIdView.getText());
        if (getResources().getString(R.string.notary).equals("0")) {
            notemenu.setVisible(false);
        }
        if (helper.isWhatsAppInstalled(context)) {
            whatsmenu.setVisible(true);
        } else {
            whatsmenu.setVisible(false);
        }
        if (bibleDatabase.isFavorite(verse_id)) {
            favmenu.setTitle(getResources().getText(R.string.fav_del));
        }
        ColorDrawable colorDrawable = (ColorDrawable) holder.getBackground();
        int originalCol = colorDrawable.getColor();
        // The title is decided from the row's current background colour, not from the mark column.
        if (originalCol == colorBackground) {
            markmenu.setTitle(getResources().getText(R.string.mark));
        } else {
            markmenu.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Builds the toolbar menu from two menu resources and wires the search view to this activity
     * and to the searchable configuration. The comment, note and number items get their hide
     * titles when those displays are on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.white_meeting, menu);
        inflater.inflate(R.menu.teacher_rebellious, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem notesm = menu.findItem(R.id.notes);
        MenuItem comen = menu.findItem(R.id.comen);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem numbersMenu = menu.findItem(R.id.numbers);
        if (showComments) {
            comen.setTitle(getResources().getString(R.string.menu_hide_com));
        }
        if (showNotes) {
            note.setTitle(getResources().getString(R.string.menu_hide_note));
        }
        if (showNumbers) {
            numbersMenu.setTitle(getResources().getString(R.string.hide_num));
        }
        // Opening search sets searchActive, which makes both speak methods ignore taps, and greys
        // the sound icon. Closing it clears the flag, restores the icon and restarts loader 112 so
        // the full chapter replaces the filtered cursor.
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, JourneysParts.this);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }
        });
        return true;
    }

    /**
     * Releases speech, the ad objects and the WebView, empties the ad and media containers, and
     * closes the database before the superclass teardown. The database stays open from onCreate
     * until here.
     */
    @Override
    public void onDestroy() {
        // Destroy Text To Speech
        releaseTts();
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
        if (adMediaView != null) {
            adMediaView.removeAllViews();
        }
        if (bibleDatabase != null) {
            bibleDatabase.close();
        }
        super.onDestroy();
    }

    /**
     * Top menu dispatch: each item logs an analytics event when a tracker exists. It then opens an
     * activity, toggles a display flag, or reuses the chapter picker, font dialog or chapter
     * reader. Unknown ids fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.numbers:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleNumbers();
                return true;
            case R.id.notes:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Notes");
                }
                i = new Intent(this, NotesActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Settings");
                }
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                i = new Intent(this, ConcerningJourneyed.class);
                startActivity(i);
                return true;
            case R.id.favorites:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                i = new Intent(this, FavoritesActivity.class);
                startActivity(i);
                return true;
            case R.id.highlighted:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                i = new Intent(this, HighlightedActivity.class);
                startActivity(i);
                return true;
            case R.id.chapters:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterPicker.show(bookId, chapterCount, bookName);
                return true;
            case R.id.init:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Home");
                }
                i = new Intent(this, HomeActivity.class);
                startActivity(i);
                return true;
            case R.id.comen:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                }
                toggleComments();
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                toggleNotes();
                return true;
            case R.id.text_size:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Text size");
                }
                fontSettings.show(highlightedVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;
            case R.id.listen:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(verseAdapter.getCursor());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Speech is released on each pause. The banner WebView is paused only while online; the AdMob
     * banner whenever it exists.
     */
    @Override
    public void onPause() {
        // Stop Text To Speech
        releaseTts();
        if (helper.isOnline(this)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner views and rebuilds the speech engine from the default preferences each
     * time the activity comes to the front, pairing with releaseTts in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (helper.isOnline(this)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }
        // Get preferences
        SharedPreferences tts_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = tts_prefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        audioVoices = tts_prefs.getString("pref_audio_voices", null);
        // Stored speed and pitch are integers in tenths: a stored 15 gives rate 1.5, and a stored
        // 8 gives pitch 0.8. Zero, the default when unset, maps to rate 1.1 and pitch 0.8.
        speechRate = (double) tts_prefs.getInt("pref_audio_speed", 0);
        speechPitch = (double) tts_prefs.getInt("pref_audio_voice", 0);
        // Convert speech rate
        if (speechRate == 0) {
            speechRate = 1.1;
        } else {
            speechRate = speechRate / 10;
        }
        // Convert speech pitch
        if (speechPitch == 0) {
            speechPitch = 0.8;
        } else {
            speechPitch = speechPitch / 10;
        }
        /*Instantiate Text-To-Speech engine*/
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The engine is requested from the package "com.google.android.tts" with the
                // application context, and it starts asynchronously. So ttsReady becomes true only
                // here, on success, and the speak methods do nothing before that. A
                // NullPointerException in the setup below is caught and ignored, keeping the
                // settings already applied.
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        tts.setLanguage(new Locale(audioLanguage));
                        tts.setPitch((float) speechPitch);
                        /* Voice selection, available from Lollipop on */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The saved voice is a ";"-separated record: name, language_country,
                            // quality, latency, network flag, and a bracketed comma list of
                            // features. A features field of "[a,b]" loses its first and last
                            // characters and becomes {"a","b"}. "female" is tested before "male"
                            // because it contains "male". Fewer than six fields, or a language
                            // without "_", throw before the voice is set.
                            if (audioVoices != null && audioVoices.contains(";")) {
                                String[] voices = audioVoices.split(";");
                                String[] voices_langcode = voices[1].split("_");
                                String[] voices_features = voices[5].substring(1, voices[5].length() - 1).split(",");
                                Set<String> featuresSet = new HashSet<>(Arrays.asList(voices_features));
                                if (voices[0].contains("female")) {
                                    featuresSet.add("female");
                                } else if (voices[0].contains("male")) {
                                    featuresSet.add("male");
                                }
                                Voice selectedVoice = new Voice(voices[0], new Locale(voices_langcode[0], voices_langcode[1]), Integer.parseInt(voices[2]), Integer.parseInt(voices[3]), Boolean.parseBoolean(voices[4]), featuresSet);
                                tts.setVoice(selectedVoice);
                            }
                        }
                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // Each new engine gets a new listener, whose onDone resets the sound icon.
        speechListener = new SpeechProgressListener();
        tts.setOnUtteranceProgressListener(speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stopping also releases speech; the next onResume builds a new engine.
     */
    @Override
    protected void onStop() {
        // Destroy Text To Speech
        releaseTts();
        super.onStop();
    }

    /**
     * Submitting runs the adapter filter, which goes through the FilterQueryProvider set in
     * onCreate. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchActive = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries versesUri with no projection and no selection arguments. The chapter number
        // travels in the selection argument and the book id in the sort-order argument, so the
        // provider receives them in those slots.
        return new CursorLoader(this, LebanonInheritance.versesUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Returning false leaves text changes to the search view's default handling, so filtering
     * happens only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Clears the adapter's cursor when the loader is reset, so rows no longer read from it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        verseAdapter.swapCursor(null);
    }

    /* Handles the buttons of the color bottom sheet */
    public void zabiatharHittite(View v) {
        // The target verse comes from the keys showColorSheet wrote. If none were written, the
        // defaults are id "1", number "1", position 0 and the page background. Colour buttons
        // store the chosen colour as the verse's mark. Other buttons open the note dialog, toggle
        // the favourite, share, share as image or copy. Afterwards the view is selected, loader
        // 112 restarts and the sheet is dismissed.
        String verse_id;
        int textBlue, textYellow, textGrey, textGreen, textSkyBlue, textMarineBlue, textPink, textOrange, textViolet, textBrown, ts_position, originalCol;
        String verseNumber, verse, shareText;
        // Get verse params
        verse_id = prefs.getString("ver_id_color", "1");
        verseNumber = prefs.getString("ver_number", "1");
        verse = prefs.getString("ver_text", "");
        ts_position = prefs.getInt("ver_position_color", 0);
        originalCol = prefs.getInt("ver_prior_color", colorBackground);
        // The row is found by the stored list position, which counts the header row, the same
        // position the tap or context menu reported.
        View listViewItem = helper.getViewByPosition(ts_position, verseList);
        shareText = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verse);
        // Instantiate colors
        textBlue = getResources().getColor(R.color.fspeedilyGoldsmith);
        textYellow = getResources().getColor(R.color.faccomplishedQuestions);
        textGreen = getResources().getColor(R.color.cworshipethCharge);
        textPink = getResources().getColor(R.color.pignoranceTestimony);
        textOrange = getResources().getColor(R.color.sanotherHittites);
        textGrey = getResources().getColor(R.color.jfathersTabernacle);
        textSkyBlue = getResources().getColor(R.color.gdeceivedMoreover);
        textMarineBlue = getResources().getColor(R.color.tregardedObtained);
        textViolet = getResources().getColor(R.color.mjealousyJohanan);
        textBrown = getResources().getColor(R.color.ksatisfiedSaith);
        /* apply color and menu action depending of item id selected */
        switch (v.getId()) {
            case R.id.btn_note:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                noteHandler.showVerseDialog(Integer.parseInt(verse_id));
                break;
            case R.id.btn_favorites:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                if (bibleDatabase.toggleFavorite(verse_id)) {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;
            case R.id.blue:
                // setMark's result picks the animation direction. True fades the row from its
                // prior colour to the chosen one and confirms. False fades from the chosen colour
                // back to the prior one. Each colour case repeats this pattern.
                if (bibleDatabase.setMark(verse_id, textBlue)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textBlue, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textBlue, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.green:
                if (bibleDatabase.setMark(verse_id, textGreen)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textGreen, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textGreen, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                if (bibleDatabase.setMark(verse_id, textYellow)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textYellow, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textYellow, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                if (bibleDatabase.setMark(verse_id, textPink)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textPink, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textPink, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.orange:
                if (bibleDatabase.setMark(verse_id, textOrange)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textOrange, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textOrange, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.gray:
                if (bibleDatabase.setMark(verse_id, textGrey)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textGrey, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textGrey, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (bibleDatabase.setMark(verse_id, textSkyBlue)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textSkyBlue, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textSkyBlue, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (bibleDatabase.setMark(verse_id, textMarineBlue)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textMarineBlue, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textMarineBlue, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.violet:
                if (bibleDatabase.setMark(verse_id, textViolet)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textViolet, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textViolet, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.brown:
                if (bibleDatabase.setMark(verse_id, textBrown)) {
                    // Update animate
                    helper.animateBackground(context, listViewItem, originalCol, textBrown, 300, dailyFlag);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    helper.animateBackground(context, listViewItem, textBrown, originalCol, 300, dailyFlag);
                }
                break;
            case R.id.btn_share:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
                startActivity(shareIntent);
                break;
            case R.id.btn_img:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Share as img");
                }
                Intent imageIntent = new Intent(context, VerseImageActivity.class);
                imageIntent.putExtra("ChapQuant", chapterCount);
                imageIntent.putExtra("v_text", verse);
                imageIntent.putExtra("b_name", bookName);
                imageIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                imageIntent.putExtra("c_number", chapterNumber);
                imageIntent.putExtra("b_id", bookId);
                imageIntent.putExtra("imgBg", imageBackground);
                imageIntent.putExtra("ref", "Verses");
                imageIntent.putExtra("from", "verse");
                imageIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imageIntent);
                break;
            case R.id.btn_copy:
                if (analytics != null) {
                    analytics.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    // Copies only the verse text, whereas the context-menu copy uses the built
                    // share text with its reference.
                    myClipboard.setText(verse);
                    helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
        }
        // Set view as select
        v.setSelected(true);
        // Get cursor again
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
        // Dismiss bottomsheet
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
    }

    /*Custom Speech Progress Listener*/
    public class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String s) {
        }

        @Override
        public void onError(String s) {
        }

        /**
         * Speech engine callbacks do not arrive on the main thread, so the icon change is posted
         * with runOnUiThread. Only onDone acts, and only utterances queued with an id report it.
         */
        @Override
        public void onDone(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Back to the primary colour, the sound button's idle state.
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }
}
