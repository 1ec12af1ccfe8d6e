/*
 * Short-lived activity opened from a notification: it applies the stored night mode, logs the
 * open, starts the settings screen and finishes itself at once.
 */
package kjv.study.bible.offline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

public class JudahElijah extends BaseActivity {
	
	SharedPreferences prefs;
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        modType = prefs.getInt("modType", 1);
        // Read from "BiblePreferences" with 1 (AppCompatDelegate.MODE_NIGHT_NO) as the default,
        // and applied before the settings screen starts so that screen opens in this mode.
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.instance.trackEvent(JudahElijah.this, "Settings", "Open", "From notification");
		Intent i = new Intent(this, SettingsActivity.class);
		// NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		finish();
	}
}
