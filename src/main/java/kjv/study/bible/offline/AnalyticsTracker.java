package kjv.study.bible.offline;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's own analytics wrapper. No analytics service is reachable, so events and screens are
 * written to the log.
 */
public final class AnalyticsTracker {

    /**
     * The one shared tracker; the private constructor keeps it the only instance.
     */
    public static final AnalyticsTracker instance = new AnalyticsTracker();
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public void trackEvent(Context context, String category, String action, String label) {
        // context is not used here, and a null part is printed as "null".
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void trackScreen(Activity activity, String name) {
        Log.i(TAG, "screen " + name + " (" + activity.getClass().getSimpleName() + ")");
    }
}
