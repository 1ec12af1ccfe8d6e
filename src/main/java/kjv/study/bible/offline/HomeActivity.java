/*
 * Shows a grid of books read from a content provider through a cursor loader, split into all, old
 * and new tabs, and opens the chosen book in BookActivity. The selected tab sets currentTabUri,
 * and restarting loader 112 makes onCreateLoader query that URI and onLoadFinished swap the result
 * into bookAdapter, so a tab must be selected before any load. Shared preferences hold the last
 * tab and book, the run count, the theme and a pending ExtraData route that onResume turns into a
 * jump to another screen. Launches from the splash or intro screen also count runs, schedule the
 * daily alarm once and may show ads, and back opens an exit dialog.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Home screen; it is its own loader callback, so every loader result and reset lands on
 * bookAdapter here.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Both context and loaderOwner are set to this activity in onCreate and are used by the
     * lambdas and anonymous classes below.
     */
    private Context context;
    private AppCompatActivity loaderOwner;
    private GridView bookGrid;
    private TextView selectedBookNumber;
    private TextView selectedBookName;
    /**
     * Launch count from "numRun", raised only when the activity was started from Splash or
     * IntroActivity.
     */
    int runCount;
    /**
     * 1 once the daily alarm has been scheduled, so it is scheduled only once per install.
     */
    int alarmSet;
    /**
     * Stored theme value; it is passed straight to AppCompatDelegate.setDefaultNightMode, where 1
     * means day and 2 means night.
     */
    int themeMode;
    /**
     * Exit ad interval read from "exits", with R.string.exit_inter as the default; 0 or less means
     * back exits without an ad.
     */
    int exitInterval;
    /**
     * Book number stored under "lastBook", read only in onCreate; a tap in the grid saves a new
     * value that the tabs use on the next creation.
     */
    int lastBookIndex;
    private TextView titleView;
    private TextView allBooksTab;
    private TextView oldBooksTab;
    private TextView newBooksTab;
    /**
     * Where the activity was started from, taken from the "Ref" extra; "nulo" means no source was
     * given.
     */
    private String refSource = "nulo";
    /**
     * URI of the active tab; navigateTab compares it by reference against the three
     * LebanonInheritance URIs.
     */
    private Uri currentTabUri;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private VerseCursorAdapter bookAdapter;
    /**
     * Pending route such as "Daily" or "Notes", read from "ExtraData" and handled in onResume.
     */
    private String extraData;
    /**
     * Count of books in the first group, read from a string resource; books above it belong to the
     * new tab, so it converts a book number into a position in that tab.
     */
    public static int lastOtBook;
    private boolean purchased;
    private com.facebook.ads.InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    private final AppHelper appHelper = AppHelper.instance;
    private final WeakHandler handler = new WeakHandler(this);
    private  Runnable loadAdRunnable;
    /**
     * The "_id" column fills the number view and "nombre" the name view, so the number shown in
     * each cell, and later parsed on click, is the row id.
     */
    private final String[] columns = {"_id", "nombre"};
    private final int[] viewIds = {R.id.imessengersBehold, R.id.libro_name};

    /**
     * Handler used only to post the delayed interstitial load.
     */
    private static class WeakHandler extends Handler{
        public WeakHandler(HomeActivity activity){
            WeakReference<HomeActivity> verseActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Styles the chosen tab and sets currentTabUri, then scrolls the grid to the last opened book.
     * It does not reload the data; the tab listeners restart the loader after calling it.
     */
    public void selectTab(String tab){
        switch (tab){
            case "allBooks":
                allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri = LebanonInheritance.booksUri;
                scrollToItem(bookGrid, lastBookIndex);
                break;
            case "newBooks":
                newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                oldBooksTab.setTextColor(Color.WHITE);
                currentTabUri = LebanonInheritance.booksNewUri;
                // Book numbers past lastOtBook are shifted into the new tab. With lastOtBook 39
                // and lastBookIndex 45 this scrolls to 6, so row 5 is selected; a book in the
                // first group scrolls to the top.
                if( lastBookIndex >= lastOtBook){
                    scrollToItem(bookGrid, lastBookIndex - lastOtBook);
                }else{
                    scrollToItem(bookGrid,0);
                }
                break;
            case "oldBooks":
                oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                currentTabUri = LebanonInheritance.booksOldUri;
                // The old tab starts at book 1, so the book number is used as is; a later book
                // scrolls to 0.
                if(lastBookIndex <= lastOtBook){
                    scrollToItem(bookGrid,lastBookIndex);
                }else {
                    scrollToItem(bookGrid,0);
                }
                break;
        }
    }

    /**
     * Waits 200 ms so the grid has its rows before it scrolls. Position is a 1-based book number:
     * position 6 selects and checks row 5 and scrolls with row 3 at the top; position 0 skips the
     * selection and only scrolls.
     */
    public void scrollToItem(GridView gridView, int position){
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(position > 0){
                    gridView.setSelection(position -1);
                    gridView.setItemChecked(position -1,true);
                }
                gridView.smoothScrollToPositionFromTop(position -3, 0,120);
            }
        },200);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor is not handed to the adapter.
        if(!data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    /**
     * Moves to the neighbour tab in the cycle all, old, new, all for "next" and the reverse for
     * "prev". It clicks the tab so that the same listener that the user triggers saves it, styles
     * it and reloads. An unknown direction or tab URI does nothing.
     */
    public void navigateTab(String direction) {
        TextView textView;
        switch(direction){
            case "next":
                if (currentTabUri == LebanonInheritance.booksUri) {
                    textView = oldBooksTab;
                } else if (currentTabUri == LebanonInheritance.booksOldUri) {
                    textView = newBooksTab;
                } else if (currentTabUri == LebanonInheritance.booksNewUri) {
                    textView = allBooksTab;
                } else {
                    return;
                }
                break;
            case "prev":
                if (currentTabUri == LebanonInheritance.booksUri) {
                    textView = newBooksTab;
                } else if (currentTabUri == LebanonInheritance.booksOldUri) {
                    textView = allBooksTab;
                } else if (currentTabUri == LebanonInheritance.booksNewUri) {
                    textView = oldBooksTab;
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        textView.performClick();
    }

    @Override
    public void onBackPressed() {
        // Custom dialog
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.popupRationaleStyle);
        // The exit dialog has no title bar and a tap outside or back closes it like "No".
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        //Inflate the exit dialog layout
        View view = LayoutInflater.from(this).inflate(R.layout.though_shall,null);
        //Initialize views
        Button yesButton = view.findViewById(R.id.yes);
        Button moreButton = view.findViewById(R.id.more);
        Button noButton = view.findViewById(R.id.no);
        //Set view to the dialog
        dialog.setContentView(view);
        //Show dialog to the user
        dialog.show();
        //Set yes button click listener
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            // An exit ad is shown only when the interval is positive, the device is online, the
            // user has not bought ad removal and the application counts more than one activity. In
            // every other case the app is marked inactive and the whole task closes.
            if(exitInterval > 0 && appHelper.isOnline(context)) {
                if (!purchased && ((BibleApplication) getApplication()).getActivityCount() > 1) {
                    appHelper.showExitAd(exitInterval, context);
                }else {
                    appHelper.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            }else {
                appHelper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });
        //Set more button handler
        moreButton.setOnClickListener(v -> {
            // "More" opens the exit_url page and closes the app task right after starting it.
            dialog.dismiss();
            if(analytics != null) analytics.trackEvent(context, "Exit menu", "Button", "More");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.exit_url)));
            startActivity(i);
            appHelper.setAppActive(getApplicationContext(), false);
            finishAffinity();
        });
        //Set No button click listener
        noButton.setOnClickListener(v -> dialog.dismiss());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: the views and preferences must be read before selectTab, and
        // selectTab must set currentTabUri before the loader is started.
        setContentView(R.layout.ephraim_therefore);
        context = this;
        loaderOwner = this;
        appHelper.styleWindow(this, getWindow());
        allBooksTab = findViewById(R.id.allBooks);
        oldBooksTab = findViewById(R.id.oldBooks);
        newBooksTab = findViewById(R.id.newBooks);
        lastOtBook = Integer.parseInt(context.getString(R.string.last_nt_book));
        LinearLayout topMenu = findViewById(R.id.topMenu);
        // With fewer than 30 books in the first group the tab bar is hidden, leaving the grid on
        // whichever tab was stored.
        if(lastOtBook < 30){
            topMenu.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = appHelper.getPrefs(context);
        // The result of this read is discarded.
        prefs.getInt("fontSize", 0);
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun",0);
        alarmSet = prefs.getInt("isAlarm",0);
        themeMode = prefs.getInt("modType", 1);
        String verTime = defaultPrefs.getString("verTime", appHelper.getDefaultAlarmTime());
        exitInterval = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        // Current permission state is mirrored into the default preferences so the settings screen
        // can show it; the overlay permission counts only on API 23 and up.
        boolean hasLocation = pub.devrel.easypermissions.EasyPermissions.hasPermissions(loaderOwner.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasState = pub.devrel.easypermissions.EasyPermissions.hasPermissions(loaderOwner.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean isOverlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
        defaultPrefs.edit().putBoolean("pref_perm_location", hasLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", hasState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", isOverlay).apply();

        // With readAgain set to false the defaults from R.xml.pref are written only the first
        // time.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false); // Load pref xml
        prefsEditor = prefs.edit();
        AppCompatDelegate.setDefaultNightMode(themeMode);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            refSource = extras.getString("Ref");
        }
        // A missing or empty "Ref" extra falls back to "nulo", so the equals calls below never see
        // null.
        if(refSource == null || refSource.isEmpty()){
            refSource = "nulo";
        }
        if(analytics != null){
            analytics.trackScreen(this, "Home");
        }

        if (refSource.equals("Splash") || refSource.equals("IntroActivity")) {
            appHelper.registerLaunch(context, analytics,"tool");

            //Update run count
            ++runCount;
            prefs.edit().putInt("numRun",runCount).apply();
            //Check if we need to set the alarm
            if (alarmSet == 0 && getResources().getString(R.string.notification).equals("1")) {
                // The stored time is split on ":" and rebuilt without padding; for example "07:05"
                // becomes hour 7, minute 5 and the text "7:5".
                String[] timeArray = verTime.split(":");
                int minute = Integer.parseInt(timeArray[1]);
                int hour = Integer.parseInt(timeArray[0]);
                String timeText = hour + ":" + minute;
                appHelper.scheduleAlarm(1, timeText, context,"day", "SayingGathereth", 1, "verTime");
                prefs.edit().putInt("isAlarm" ,1).apply();
            }
            //Show interstitial ad if set
            if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15
                    || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) {
                if (appHelper.isOnline(context) && refSource != null){
                    if(analytics != null){
                        appHelper.showInterstitial(analytics, context, this);
                    }
                }
            }
        }

        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.shoulder_hear, null);
            titleView = mCustomView.findViewById(R.id.toolbar_title);
            toolbar.setDisplayShowTitleEnabled(false);
            toolbar.setCustomView(mCustomView);
            toolbar.setDisplayShowCustomEnabled(true);
            toolbar.setElevation(0);
            titleView.setText(getResources().getString(R.string.title));
        }
        // Text filtering is enabled on the grid.
        bookGrid = findViewById(R.id.librosList);
        bookGrid.setTextFilterEnabled(true);
        // Restores the tab saved in "lastTab", "allBooks" by default, so currentTabUri is set
        // before the first query.
        selectTab(lastTab);
        // The adapter is made after initLoader. If a cached cursor arrives at once, onLoadFinished would
        // dereference a null bookAdapter.
        LoaderManager.getInstance(loaderOwner).initLoader(112, null, this);
        // The adapter starts with no cursor; onLoadFinished supplies one. Each cell's name is
        // reformatted by appHelper using the name mode read for every cell, so a change of that
        // setting shows on redraw.
        bookAdapter = new VerseCursorAdapter(this, R.layout.city_foundation, null, columns, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView bookNumber = view.findViewById(R.id.imessengersBehold);
                TextView bookName = view.findViewById(R.id.libro_name);
                bookName.setText(appHelper.formatBookName(bookName.getText().toString(), appHelper.getBookNameMode(context)));
                return view;
            }
        };
        bookGrid.setAdapter(bookAdapter);
        // Each tab saves itself as "lastTab", selects itself and restarts loader 112 so
        // onCreateLoader queries the new URI.
        allBooksTab.setOnClickListener(view -> {
            appHelper.animateGrid(bookGrid, 1000);
            prefsEditor.putString("lastTab", "allBooks").apply();
            selectTab("allBooks");
            LoaderManager.getInstance(loaderOwner).restartLoader(112,null, HomeActivity.this);
        });
        oldBooksTab.setOnClickListener(view -> {
            appHelper.animateGrid(bookGrid, 1000);
            prefsEditor.putString("lastTab", "oldBooks").apply();
            selectTab("oldBooks");
            LoaderManager.getInstance(loaderOwner).restartLoader(112,null, HomeActivity.this);
        });
        newBooksTab.setOnClickListener(view -> {
            appHelper.animateGrid(bookGrid, 1000);
            prefsEditor.putString("lastTab", "newBooks").apply();
            selectTab("newBooks");
            LoaderManager.getInstance(loaderOwner).restartLoader(112,null, HomeActivity.this);
        });
        // The book number comes from the cell's number text, which holds the "_id" column, not
        // from the grid position i, so it stays right on the old and new tabs.
        bookGrid.setOnItemClickListener((adapterView, view, i, l) ->  {
            selectedBookNumber = view.findViewById(R.id.imessengersBehold);
            int bookNumber = Integer.parseInt(selectedBookNumber.getText().toString());
            selectedBookName = view.findViewById(R.id.libro_name);
            String bookName = selectedBookName.getText().toString();

            // Saves the book for the next start; lastBookIndex itself is not updated here.
            prefsEditor.putInt("lastBook", bookNumber);
            prefsEditor.apply();

            view.setSelected(true);
            Intent intent = new Intent(HomeActivity.this, BookActivity.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            startActivity(intent);
        });

        // Tapping the title shows an interstitial, but only when an analytics tracker exists.
        titleView.setOnClickListener(view -> {
            if(analytics != null) {
                analytics.trackEvent(context, "Home title","Click","Play");
                appHelper.showInterstitial(analytics, context, HomeActivity.this);
            }
        });

        // A right swipe goes to the previous tab and a left swipe to the next.
        bookGrid.setOnTouchListener(new SwipeListener(HomeActivity.this){
            @Override
            public void onRightSwipe() {
                navigateTab("prev");
            }

            @Override
            public void onLeftSwipe() {
                navigateTab("next");
            }
        });
        // The interstitial is loaded 7 seconds after creation; onPause and onDestroy remove the
        // runnable so it does not run for a screen that has left.
        handler.postDelayed(loadAdRunnable = new Runnable() {
            @Override
            public void run() {
                interstitialAd=appHelper.loadInterstitial(context);
            }
        },7000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Store and video items appear only when their feature flag is on, and in night mode the
        // night item reads as the day option.
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.before_precept, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem notesItem = menu.findItem(R.id.notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!appHelper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }
        if(themeMode == 2){
            nightItem.setTitle(getResources().getString(R.string.menu_day));
        }
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Marks the home screen inactive, releases the loaded ad and drops the delayed load.
        appHelper.setHomeActive(false, this);
        extraData = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        handler.removeCallbacks(loadAdRunnable);
        // Clear pending extra data
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("ExtraData","")
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_night:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Night");
                // Toggles between night (2) and day (1); any other stored value goes to day. The
                // value is saved and the activity recreated so the new theme applies.
                if (themeMode == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = 1;
                } else if (themeMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = 2;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = 1;
                }
                prefs.edit().putInt("modType",themeMode).apply();
                recreate();
                break;
            case R.id.menu_ads:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Remove ads");
                // The purchase screen opens only when both the product id and the merchant id
                // resources are set.
                if(!getResources().getString(R.string.product_id).equals("") && !getResources().getString(R.string.merchant_id).equals("")) {
                    intent = new Intent(this, ConcerningJourneyed.class);
                    startActivity(intent);
                }
                break;
            case R.id.menu_fav:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Favorites");
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_video:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Video");
                appHelper.openFeature(context, "vid");
                break;
            case R.id.menu_notes:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Notes");
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_high:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Marked");
                intent = new Intent(this, HighlightedActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_share:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Share app");
                Intent sInt = new Intent();
                sInt.setAction(Intent.ACTION_SEND);
                sInt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_title));
                sInt.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sInt.setType("text/plain");
                startActivity(Intent.createChooser(sInt, getResources().getString(R.string.menu_share)));
                break;
            case R.id.menu_store:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Store");
                appHelper.openFeature(context, "str");
                break;
            case R.id.menu_rateus:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Rate Us");
                appHelper.rateApp(context);
                break;
            case R.id.menu_more:
                if(analytics != null) analytics.trackEvent(context, "Home menu","Click","More apps");
                Intent uInt = new Intent(Intent.ACTION_VIEW);
                uInt.setData(Uri.parse(getResources().getString(R.string.exit_url)));
                startActivity(uInt);
                break;
            case R.id.menu_settings:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Settings");
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_feedback:
                if(analytics != null) analytics.trackEvent(context, "Home menu", "Click", "Feedback");
                Intent mInt = new Intent(Intent.ACTION_SEND);
                mInt.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                mInt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + getPackageName());
                mInt.setType("message/rfc822");
                startActivity(Intent.createChooser(mInt, getResources().getString(R.string.feedback_client)));
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onPause(){
        super.onPause();
        handler.removeCallbacks(loadAdRunnable);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Also checked in onStart, so the screen closes whenever the helper says it should.
        if (appHelper.shouldFinish(this)) finish();
        //Check for daily verse , daily verse widget or notes
        if(extraData != null && !extraData.equals("")){
            Intent goTo = null;
            switch (extraData){
                case "Daily":
                    // Open a daily verse
                    goTo = new Intent(context, VerseImageActivity.class);
                    //Get daily verse details
                    ArrayList<String> dailyVerData = appHelper.getDailyVerse(context);
                    // The daily verse list must hold at least 8 entries in this order: chapter
                    // count, text, book id, name, verse, chapter, line, background. Index 6 is
                    // parsed but not passed on. An empty list opens VerseImageActivity with no extras.
                    if(dailyVerData.size() > 0){
                        // Each entry is parsed as a number except the text and the name, so a
                        // non-numeric value in those slots throws here.
                        int chapQ = Integer.parseInt(dailyVerData.get(0));
                        String vText = dailyVerData.get(1);
                        int bId = Integer.parseInt(dailyVerData.get(2));
                        String bName = dailyVerData.get(3);
                        int vNum = Integer.parseInt(dailyVerData.get(4));
                        int cNum = Integer.parseInt(dailyVerData.get(5));
                        int lNum = Integer.parseInt(dailyVerData.get(6));
                        int imgBg = Integer.parseInt(dailyVerData.get(7));
                        goTo.putExtra("ChapQuant", chapQ);
                        goTo.putExtra("v_text", vText);
                        goTo.putExtra("b_name", bName);
                        goTo.putExtra("v_number", vNum);
                        goTo.putExtra("c_number", cNum);
                        goTo.putExtra("b_id", bId);
                        goTo.putExtra("imgBg", imgBg);
                        goTo.putExtra("from", "daily");
                    }
                    break;
                case "Settings":
                    // Open settings activity
                    goTo = new Intent(context,SettingsActivity.class);
                    break;
                case "Random":
                    // Open a random verse activity
                    goTo = new Intent(context, VerseImageActivity.class);
                    break;
                case "Notes":
                    // Open notes activity
                    goTo = new Intent(context, NotesActivity.class);
                    break;
                case "Favorites":
                    //Open favorites
                    goTo = new Intent(context, FavoritesActivity.class);
                    break;
            }
            // The route is cleared in the field and in preferences before starting, so the next
            // onResume does not open the same screen again.
            if(goTo != null){
                // Reset extra data in pref
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                // Start the activity
                goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goTo);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (appHelper.shouldFinish(this)) finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries every column of the current tab's URI with no selection or sort order, so each
        // tab's order comes from the provider.
        return new CursorLoader(loaderOwner, currentTabUri, null, null,null,null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset so it no longer reads from a cursor
        // that is about to close.
        bookAdapter.swapCursor(null);
    }
}
