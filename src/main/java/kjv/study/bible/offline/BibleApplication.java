package kjv.study.bible.offline;

import android.app.Application;
import android.content.Context;
import android.location.Location;

/**
 * Application class: app-wide state shared by the screens.
 */
public class BibleApplication extends Application {

    /** An ad network is used only when its unit id is set. */
    public static boolean admobEnabled;
    /**
     * Like admobEnabled, this is set in onCreate from whether the unit id is empty.
     */
    public static boolean facebookEnabled;
    /** Last known location, passed to ad requests. */
    public static Location location;
    /** Chapter screens opened in this process (the shortcut offer starts at the second). */
    public static int verseOpenCount;
    /**
     * Null until attachBaseContext runs.
     */
    private static Context appContext;
    /** Live BaseActivity screens, kept by BaseActivity. */
    int activityCount;
    /**
     * Held in memory only, so it is back to 0 after the process restarts.
     */
    private int savedState;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, not in onCreate: content providers are created before onCreate and use it.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty unit id turns the network off for the whole process.
        admobEnabled = !getString(R.string.admob_banner).isEmpty();
        facebookEnabled = !getString(R.string.fb_native).isEmpty();
    }

    public int getActivityCount() {
        // A plain int, changed only by BaseActivity's onCreate and onDestroy.
        return activityCount;
    }

    /** Title id of the intro permission slide last shown (0 for none). */
    public int getSavedState() {
        return savedState;
    }

    public void setSavedState(int state) {
        savedState = state;
    }
}
