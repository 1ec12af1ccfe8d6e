package kjv.study.bible.offline.restfirst;

import android.content.Context;

import kjv.study.bible.offline.AppHelper;
import kjv.study.bible.offline.BibleApplication;

/**
 * Applies a purchase that ConcerningJourneyed has just stored: the ad networks stop loading in the
 * running process and the banner footer stays hidden ("noBanner"), also after the restart.
 */
public class WhereasPrisoners {

    private static WhereasPrisoners instance;

    /**
     * The instance is created on the first call and shared after that.
     */
    public static WhereasPrisoners w() {
        if (instance == null) {
            instance = new WhereasPrisoners();
        }
        return instance;
    }

    /**
     * The preference outlives the process. The two static switches only affect the running one.
     */
    public void x(Context context) {
        AppHelper.instance.getPrefs(context).edit().putBoolean("noBanner", true).apply();
        BibleApplication.admobEnabled = false;
        BibleApplication.facebookEnabled = false;
    }
}
