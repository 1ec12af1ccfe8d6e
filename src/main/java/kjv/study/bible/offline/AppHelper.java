package kjv.study.bible.offline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * App-wide helpers the screens share: preferences, messages, animations, window style, package and
 * network checks, navigation, the daily-verse alarm, the daily verse, verse images, share texts,
 * ads, the home-screen shortcut and the permission requests.
 */
public final class AppHelper {

    /**
     * The one shared helper: appActive and preloaded live here, so every screen sees the same exit
     * state and the same preloaded ad.
     */
    public static final AppHelper instance = new AppHelper();

    /** The shipped verse image backgrounds; a background id is an index into this list. */
    private static final int[] BACKGROUNDS = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5};
    /**
     * The daily verse fields are joined and split on this character, so a field that holds it
     * would shift every later field. It has no regex meaning, so split matches it literally.
     */
    private static final String FIELD = "\u001F";

    /** Manufacturer screens where the user lets the app start by itself (alarm, toolbar after boot). */
    public final List<Intent> autoStartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"));

    /** False from an exit request until the home screen is gone (see shouldFinish). */
    private boolean appActive = true;
    /** The interstitial loaded ahead, shown by showInterstitial and showExitAd once it is ready. */
    private InterstitialAd preloaded;

    private AppHelper() {
    }

    /**
     * An explicit component intent; starting one whose package or activity is absent throws
     * ActivityNotFoundException.
     */
    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // Preferences

    /** The app store; the default store holds verTime, verFreq and the pref_* settings. */
    public SharedPreferences getPrefs(Context context) {
        // This is a separate file from the default store, so a key written to one is never read
        // from the other.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Language of the Bible text, from the TTS language resource ("en_US" gives "en"). */
    public String getLanguage(Context context) {
        // Splits on "_" or "-", so "en_US" and "en-US" both give "en"; a value with neither comes
        // back whole.
        return context.getString(R.string.tts_lang).split("[_-]")[0];
    }

    /** Stored text as shown in the given language: digits are written with that language's digits. */
    public String translate(String text, String language) {
        char zero = DecimalFormatSymbols.getInstance(new Locale(language)).getZeroDigit();
        // When the language uses ASCII digits, the same string comes back uncopied.
        if (zero == '0') return text;
        StringBuilder shown = new StringBuilder(text);
        for (int i = 0; i < shown.length(); i++) {
            char c = shown.charAt(i);
            // Assumes the language's ten digits are consecutive code points starting at zero: with
            // zero Z, '7' becomes Z + 7.
            if (c >= '0' && c <= '9') shown.setCharAt(i, (char) (zero + c - '0'));
        }
        return shown.toString();
    }

    /** Grid name of a book: mode 1 shortens the last word to three letters ("1 Samuel" gives "1 Sam"). */
    public String formatBookName(String name, int mode) {
        if (mode != 1) return name;
        // With no space, lastIndexOf gives -1 and space becomes 0, so a single word is shortened
        // too ("Genesis" gives "Gen"). Math.min keeps shorter words whole ("Job" stays "Job").
        int space = name.lastIndexOf(' ') + 1;
        return name.substring(0, space) + name.substring(space, Math.min(name.length(), space + 3));
    }

    /** Book name mode chosen in settings ("pref_book_names": "0" full, "1" short). */
    public int getBookNameMode(Context context) {
        // A stored value that is not a number throws NumberFormatException. Any number other than
        // 1 shows full names.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_book_names", "0"));
    }

    // Views

    /** Snackbar on the given view; length is "SHORT" or "LONG". */
    public void showMessage(Context context, View view, String text, String length) {
        // Any value other than "LONG", null included, gives the short length.
        Snackbar snackbar = Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        snackbar.show();
    }

    /**
     * Fades a row's background from one colour to another; when the list binds the row again
     * meanwhile, the fade stops and the row keeps the colour the list gave it. daily is the chapter
     * screen's daily flag: the daily verse row is drawn inverted, so that fade runs to its end and
     * the texts get their plain colours back (the list may have redrawn the row inverted meanwhile).
     */
    public void animateBackground(Context context, final View view, int from, int to, int duration, int daily) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        // One-element arrays, because the lambda can only capture effectively final locals. shown
        // is null until the first frame, so the first frame never cancels.
        final Integer[] shown = {null};
        final Drawable[] drawn = {null};
        animator.addUpdateListener(animation -> {
            // A rebind gives the row another colour, or a new drawable of the same colour.
            Drawable background = view.getBackground();
            // The drawable is compared by identity with the one this fade set last. A rebind that
            // sets the same colour still makes a new ColorDrawable and stops the fade. Returning
            // before setBackgroundColor leaves the list's colour in place.
            if (daily == 0 && shown[0] != null && background instanceof ColorDrawable
                    && (background != drawn[0] || ((ColorDrawable) background).getColor() != shown[0])) {
                animation.cancel();
                return;
            }
            shown[0] = (Integer) animation.getAnimatedValue();
            view.setBackgroundColor(shown[0]);
            // Keep the drawable setBackgroundColor just made, so the next frame can tell it apart
            // from a replacement.
            drawn[0] = view.getBackground();
        });
        if (daily != 0) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    TextView text = view.findViewById(R.id.ver_texto);
                    TextView number = view.findViewById(R.id.ver_numero);
                    // Null checks cover rows built without these text views.
                    if (text != null) text.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    if (number != null) number.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            });
        }
        animator.start();
    }

    /** Fades the book grid in after a tab change. */
    public void animateGrid(View grid, int duration) {
        // Always starts from alpha 0, so an already visible grid blinks out and fades in again.
        ObjectAnimator.ofFloat(grid, "alpha", 0f, 1f).setDuration(duration).start();
    }

    /** Status bar in the app's dark primary colour (Lollipop on). */
    public void styleWindow(Context context, Window window) {
        // setStatusBarColor exists only from API 21, and the bar's colour is drawn only with this
        // flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /** The row view at a list position, also when it is scrolled out of sight. */
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        // Off-screen positions get a fresh view from the adapter. It is not one of the list's
        // children, so changes to it never show on screen.
        if (position < first || position >= first + list.getChildCount()) {
            return list.getAdapter().getView(position, null, list);
        }
        // Children are indexed from the first visible row: position 12 with first 10 is child 2.
        return list.getChildAt(position - first);
    }

    /** Colours every occurrence of symbol in text. */
    public CharSequence colorizeSymbol(String text, String symbol, int color) {
        SpannableString colored = new SpannableString(text);
        // The search resumes after each match, so matches never overlap: "aa" in "aaa" colours
        // only the first two letters.
        for (int i = text.indexOf(symbol); i >= 0; i = text.indexOf(symbol, i + symbol.length())) {
            colored.setSpan(new ForegroundColorSpan(color), i, i + symbol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return colored;
    }

    public int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.0 gives 32 px, and at density 1.5 gives
        // 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Verse image text size in sp: short verses get larger text than the base, long ones the base. */
    public float getTextSize(int base, String text) {
        int length = text.length();
        // With base 20: 50 chars give 30, 100 give 26, 200 give 22, and 300 or more give 20.
        return length < 80 ? base + 10 : length < 160 ? base + 6 : length < 300 ? base + 2 : base;
    }

    public String stripNonDigits(String text) {
        // Without flags, \D treats only ASCII 0-9 as digits, so digits written by translate are
        // removed as well.
        return text.replaceAll("\\D", "");
    }

    /** A note's stored date ("yyyy-MM-dd") in the device's medium date form. */
    public String formatDate(String date) {
        try {
            // The US locale keeps the stored ASCII digits parseable whatever the device language.
            // A value that does not parse is shown as stored.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** TTS voice variant for the settings list: each word capitalised ("male 1 local" gives "Male 1 Local"). */
    public String formatVoiceName(String name) {
        StringBuilder shown = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            // An empty or blank name yields one empty token, which is skipped, so the result is
            // "".
            if (word.isEmpty()) continue;
            if (shown.length() > 0) shown.append(' ');
            // Only the first letter changes; "MALE" stays "MALE".
            shown.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return shown.toString();
    }

    // Device checks

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // From Android 11, a package that is not visible to this app through its manifest
            // queries is reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    /** Any of the Facebook apps (the main app, Messenger, the old or the lite app). */
    public boolean isFacebookInstalled(Context context) {
        for (String pkg : new String[]{"com.facebook.katana", "com.facebook.orca", "com.facebook.android", "com.facebook.lite"}) {
            if (isPackageInstalled(context, pkg)) return true;
        }
        return false;
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /** True when the media volume is off, so the listen actions first ask to turn it up. */
    public boolean isMediaVolumeOff(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as volume on.
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** SHA-256 of the text, as lower-case hex. */
    public String hashString(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // getBytes(String) throws UnsupportedEncodingException, which is an IOException; that
            // is why IOException is caught. SHA-256 and UTF-8 are required on every Java platform.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // %02x formats a byte as unsigned and padded to two digits (-1 gives "ff"), so the
                // result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Navigation

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // These extra keys are what the chapter screen receives; renaming one here alone drops
        // that value.
        Intent intent = new Intent(context, JourneysParts.class);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Book", bookId);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    /** Opens a link outside the app (browser or store). */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles the uri; rateApp relies on this.
        context.startActivity(intent);
    }

    /** The web pages ("str" store, "vid" videos) exist when a server address is set. */
    public boolean isFeatureEnabled(Context context, String feature) {
        return !context.getString(R.string.server_url).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        Intent intent = new Intent(context, ArrayedLamented.class);
        intent.putExtra("whoUrl", feature);
        context.startActivity(intent);
    }

    /** The app's store page, in the store app or else in the browser. */
    public void rateApp(Context context) {
        try {
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            // The https fallback is not caught, so a device with no browser still throws.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** Share text for "FB" (the store link goes as the post's link), "WA" (bold reference) or "Other". */
    public String buildShareText(Context context, String target, String book, String chapter, String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        // fromHtml turns stored markup into plain text before quoting.
        String quote = "\"" + android.text.Html.fromHtml(text).toString().trim() + "\"";
        String footer = "\n\n" + context.getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        switch (target) {
            case "FB":
                // FB carries no footer, because the store link goes as the post's link.
                return reference + "\n\n" + quote;
            case "WA":
                return "\u271D *" + reference + "*\n\n" + quote + footer;
            default:
                return "\u271D " + reference + "\n\n" + quote + footer;
        }
    }

    // App state

    /** Chapter screen set-up: stores the number of books ("bookTotal"), the last one the arrows reach. */
    public void initAppState(Activity activity) {
        Cursor books = activity.getContentResolver().query(LebanonInheritance.booksUri, null, null, null, null);
        if (books != null) {
            // The books table's row count. A null cursor leaves the earlier total in place.
            getPrefs(activity).edit().putInt("bookTotal", books.getCount()).apply();
            books.close();
        }
    }

    /** A start from the splash or intro screen; "tool" also brings up the toolbar notification when it is on. */
    public void registerLaunch(Context context, AnalyticsTracker analytics, String services) {
        // A fresh launch clears any pending exit, so the home screen does not close itself.
        appActive = true;
        analytics.trackEvent(context, "App", "Launch", services);
        // contains is a substring match, so any services string with "tool" in it qualifies.
        if (services.contains("tool") && isToolbarEnabled(context)) startToolbarService(context);
    }

    public void setAppActive(Context context, boolean active) {
        appActive = active;
    }

    /** Home reports its end (false) from onDestroy; that also ends an exit, so the next start runs normally. */
    public void setHomeActive(boolean active, Activity activity) {
        // true leaves the flag unchanged; only the end of home resets it.
        if (!active) appActive = true;
    }

    /** True after an exit request: a home screen coming back (e.g. after the exit ad) closes. */
    public boolean shouldFinish(Activity activity) {
        return !appActive;
    }

    // Ads

    /** First source of the footer ad chain: 1 Facebook native (its app is installed), 2 AdMob, 3 the web banner. */
    public int getAdProvider(Context context) {
        // Facebook comes first only when both its unit id is set and one of its apps is installed.
        if (BibleApplication.facebookEnabled && isFacebookInstalled(context)) return 1;
        return BibleApplication.admobEnabled ? 2 : 3;
    }

    /** AdMob format: 1 native on screens tall enough for it (600 dp), 2 the banner. */
    public int getNativeAdType(Context context) {
        // screenHeightDp follows orientation, so the same device can get the native ad in portrait
        // and the banner in landscape.
        return context.getResources().getConfiguration().screenHeightDp >= 600 ? 1 : 2;
    }

    /** Loads an interstitial ahead; it is shown by showInterstitial or showExitAd once ready. */
    public InterstitialAd loadInterstitial(Context context) {
        // Replaces the reference to any earlier preloaded ad.
        preloaded = interstitial(context, false);
        return preloaded;
    }

    public void showInterstitial(AnalyticsTracker analytics, Context context, Activity activity) {
        analytics.trackEvent(context, "Interstitial", "Show", activity.getClass().getSimpleName());
        // When no ad is ready, a new one loads and shows itself on load; the preloaded one is kept
        // for a later call.
        if (preloaded != null && preloaded.isAdLoaded()) {
            preloaded.show();
        } else {
            interstitial(activity, true);
        }
    }

    /**
     * Exit ad on every interval-th exit. The app is marked inactive first, so it closes when the
     * ad is closed or fails; on the other exits it closes at once.
     */
    public void showExitAd(int interval, Context context) {
        SharedPreferences prefs = getPrefs(context);
        // The count starts at 1. With interval 3, the ad comes on exits 3, 6, 9 and so on;
        // interval must be at least 1.
        int exits = prefs.getInt("exitCount", 0) + 1;
        prefs.edit().putInt("exitCount", exits).apply();
        // Set before any ad is shown, so its dismissal or error finishes the app through
        // closeIfExiting.
        appActive = false;
        if (exits % interval != 0) {
            ((Activity) context).finishAffinity();
        } else if (preloaded != null && preloaded.isAdLoaded()) {
            preloaded.show();
        } else {
            interstitial(context, true);
        }
    }

    private InterstitialAd interstitial(final Context context, final boolean show) {
        final InterstitialAd ad = new InterstitialAd(context, context.getString(R.string.fb_interstitial));
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                // Only on-demand ads show themselves; preloaded ones wait for a show call.
                if (show) ad.show();
            }

            @Override
            public void onError(Ad failed, AdError error) {
                AnalyticsTracker.instance.trackEvent(context, "Interstitial", "Error", error.getErrorMessage());
                // Errors and dismissals close the app only during an exit; otherwise the user
                // stays on the screen.
                closeIfExiting(context);
            }

            @Override
            public void onInterstitialDismissed(Ad closed) {
                closeIfExiting(context);
            }

            @Override
            public void onInterstitialDisplayed(Ad shown) {
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad seen) {
            }
        }).build());
        return ad;
    }

    private void closeIfExiting(Context context) {
        // Needs an Activity context: an ad built on another context cannot finish the app.
        if (!appActive && context instanceof Activity) ((Activity) context).finishAffinity();
    }

    // Home-screen shortcut

    /** Id of the current shortcut; "ShorcutInstalled" holds the id of the one already offered. */
    public int getShortcutId(Context context) {
        // The id changes with the app name, so a renamed app offers the shortcut again.
        // "ShorcutInstalled" is the key as stored, so its spelling must stay.
        return (context.getPackageName() + ":" + context.getString(R.string.app_name)).hashCode();
    }

    public boolean shouldCreateShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the app's launcher screen. */
    public void createShortcut(Context context, AnalyticsTracker analytics) {
        Intent launch = new Intent(context, TekoahCommanded.class).setAction(Intent.ACTION_MAIN);
        // A fixed id, so a second pin request refers to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(launch)
                .build();
        // true means the launcher took the request; the user may still decline, and the id is
        // stored either way.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPrefs(context).edit().putInt("ShorcutInstalled", getShortcutId(context)).apply();
            analytics.trackEvent(context, "Shortcut", "Create", context.getPackageName());
        }
    }

    // Daily verse

    /** Default daily-verse time, "H:M". */
    public String getDefaultAlarmTime() {
        // Minutes are not zero-padded; scheduleAlarm splits on ":" and parses each part.
        return "8:0";
    }

    /**
     * Stores time ("H:M") under prefKey and the frequency as "verFreq" in the default store, then
     * sets the repeating daily-verse alarm for "day" or "week", or cancels it for "never". The
     * receiver gets receiverName as its action and id as the extra "id"; code is the request code.
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiverName, int code, String prefKey) {
        // Saved before cancelling or scheduling, so "never" is remembered as well.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).putString("verFreq", frequency).apply();
        Intent intent = new Intent(context, SayingGathereth.class).setAction(receiverName).putExtra("id", id);
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag on every
        // PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Matching uses the request code, action and component but not the extras. The same code
        // and action replace the earlier alarm, and cancel finds it the same way.
        PendingIntent pending = PendingIntent.getBroadcast(context, code, intent, flags);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("never".equals(frequency)) {
            alarms.cancel(pending);
            return;
        }
        String[] hourMinute = time.split(":");
        Calendar start = Calendar.getInstance();
        // time must be "H:M" with numbers; anything else throws here.
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // A time already passed today, or exactly now, moves to tomorrow: 8:0 set at 9:30 first
        // fires tomorrow at 8:00.
        if (start.getTimeInMillis() <= System.currentTimeMillis()) start.add(Calendar.DAY_OF_YEAR, 1);
        long interval = "week".equals(frequency) ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY;
        // Since API 19 repeating alarms are inexact, so the verse can arrive some time after the
        // set minute.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), interval, pending);
    }

    /**
     * The verse of the day, chosen once a day and kept in the app store: chapter count, text, book
     * id, book name, verse, chapter, day number, background. Empty when the database has no verse.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long now = System.currentTimeMillis();
        // Days since the epoch in local time: adding the current offset makes the day change at
        // local midnight, not UTC.
        int today = (int) TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
        String saved = prefs.getString("dailyVerse", "");
        // The verse is chosen again on a new day or when nothing is stored.
        if (prefs.getInt("dailyDay", -1) != today || saved.isEmpty()) {
            BibleDatabase database = new BibleDatabase(context);
            database.open();
            // verse number, book id, chapter, book name, text
            ArrayList<String> verse = database.getVerse();
            // The database is closed on this early return as well.
            if (verse.isEmpty()) {
                database.close();
                return verse;
            }
            // verse.get(1) must be a numeric book id, or parseInt throws.
            int chapterCount = database.getChapterCount(Integer.parseInt(verse.get(1)));
            database.close();
            // The background is chosen with the verse, so the image stays the same all day.
            saved = android.text.TextUtils.join(FIELD, new String[]{String.valueOf(chapterCount), verse.get(4), verse.get(1),
                    translate(verse.get(3), getLanguage(context)), verse.get(0), verse.get(2), String.valueOf(today),
                    String.valueOf(getBackgroundId(context))});
            prefs.edit().putString("dailyVerse", saved).putInt("dailyDay", today).apply();
        }
        // split drops trailing empty fields; the last field, the background id, is never empty.
        // The result is copied into a mutable list.
        return new ArrayList<>(Arrays.asList(saved.split(FIELD)));
    }

    // Verse images

    /** One of the shipped backgrounds, at random. */
    public int getBackgroundId(Context context) {
        // Range 0 to BACKGROUNDS.length - 1; context is not used.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        // abs and modulo keep any id in range: 7 gives index 2, the third background.
        return ContextCompat.getDrawable(context, BACKGROUNDS[Math.abs(backgroundId) % BACKGROUNDS.length]);
    }

    /** The view as drawn on screen, on white. */
    public Bitmap getBitmapFromView(View view) {
        // The view must be laid out: createBitmap throws IllegalArgumentException for a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent parts come out white; JPEG has no alpha.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the image as JPEG and returns a content uri to share it, or null when it can't be
     * written. Straight from a share button it goes to the app's pictures folder, after the
     * permission dialog to the cache (no permission needed). title and description go into the
     * JPEG's description; folder is a sub folder ("" for none); without overwrite a time stamp
     * keeps earlier files.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean fromButton, String title, String description,
                         String fileName, String folder, boolean overwrite) {
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // cache is used.
        File base = fromButton ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        File dir = new File(base != null ? base : new File(context.getCacheDir(), "images"), folder);
        // Without overwrite, "verse" becomes "verse_<milliseconds>.jpg".
        File file = new File(dir, fileName + (overwrite ? "" : "_" + System.currentTimeMillis()) + ".jpg");
        try {
            // mkdirs returns false for a folder that already exists, hence the isDirectory check
            // first.
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // EXIF is written after the stream is closed, because saveAttributes rewrites the
            // finished file.
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, title + " \"" + description + "\"");
            exif.saveAttributes();
        } catch (IOException e) {
            return null;
        }
        // The authority must match a FileProvider declared by the app whose paths cover both
        // folders; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // Permissions and services

    /** Rationale dialog and request for one permission, answered to the fragment. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(R.string.no_permission)
                .setPositiveButtonText(R.string.exit_yes)
                .setNegativeButtonText(R.string.exit_no)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** True when the app may draw over other apps; otherwise opens the system screen to allow it. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below API 23 the overlay permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public boolean isToolbarEnabled(Context context) {
        // On by default until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
    }

    public void startToolbarService(Context context) {
        context.startService(new Intent(context, ToolbarService.class));
    }
}
