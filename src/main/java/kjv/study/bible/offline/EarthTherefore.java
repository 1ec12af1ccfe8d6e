/*
 * Broadcast receiver that, on any broadcast with an action, starts the toolbar service when it is
 * enabled and then schedules the verse alarm again from stored settings.
 */
package kjv.study.bible.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EarthTherefore extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            AppHelper helper = AppHelper.instance;

            if(helper.isToolbarEnabled(context)) {
                helper.startToolbarService(context);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The time falls back to the helper's default and the frequency to "day" when nothing
            // is stored; both are read from the default shared preferences.
            String verseTime = prefs.getString("verTime", helper.getDefaultAlarmTime());
            String verseFrequency = prefs.getString("verFreq", "day");
            helper.scheduleAlarm(1, verseTime, context, verseFrequency, "SayingGathereth", 1, "verTime");
        }
    }
}
