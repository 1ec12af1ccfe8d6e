/*
 * Drives SettingsFragment inside SettingsActivity. open() builds a new activity each time and
 * keeps it in activity, so intents and permission requests can be read back from it. alarm() sums
 * up the first scheduled alarm together with the stored verTime. One test forces SDK_INT to reach
 * the spinner time dialog. Other tests check the daily-verse frequency and time, the
 * text-to-speech voice list, and the toolbar, caller, night-mode and location switches.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each open(), so it always refers to the latest screen.
     */
    private SettingsActivity activity;

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // The fragment is looked up in android.R.id.content, where the activity is expected to
        // place it.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The daily-verse alarm as "H:M every N days", and the time stored for it. */
    private String alarm() {
        // Only the first scheduled alarm is described; "none" means none is scheduled.
        List<ShadowAlarmManager.ScheduledAlarm> all = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        if (all.isEmpty()) return "none";
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(all.get(0).triggerAtTime);
        // The interval in days is the interval divided by INTERVAL_DAY (7 × INTERVAL_DAY gives 7).
        // Minutes are not padded, so 8:00 reads "8:0", while verTime shows the stored string as it
        // is.
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + " every " + all.get(0).interval / AlarmManager.INTERVAL_DAY
                + " (" + PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null) + ")";
    }

    @Test
    public void dailyVerseFrequencyTimeAndSubscribe() {
        SettingsFragment f = open();
        ((ListPreference) f.findPreference("pref_daily_verses")).setValue("1");
        // Value "1" is expected to give a weekly alarm at the default 8:00.
        assertEquals("8:0 every 7 (8:0)", alarm());
        f.findPreference("btnDateFilter").performClick();
        // At this SDK level the time button opens a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 21:30 and pressing the positive button must move the alarm and store "21:30".
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30 every 7 (21:30)", alarm());
        ((ListPreference) f.findPreference("pref_daily_verses")).setValue("2");
        // Value "2" is expected to cancel the alarm.
        assertEquals("none", alarm());

        f.findPreference("pref_subscribe").performClick();
        assertEquals(ConcerningJourneyed.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the spinner time dialog that API 21-23 get; returns hour, minute and AM/PM spinners. */
    private static Spinner[] spinnerTimeDialog(SettingsFragment f) {
        // With SDK_INT set to M, the fragment takes the spinner-dialog branch; finally puts the
        // value back even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            f.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Views are found by id and are null if the dialog lacks them.
        return new Spinner[]{d.findViewById(R.id.hourSpinner), d.findViewById(R.id.minuteSpinner), d.findViewById(R.id.timeSpinner)};
    }

    @Test
    public void timeDialogAmPmRule() {
        // 15:5 is stored before open(), so the dialog must start from it: 15 − 12 = 3, which shows
        // as "03", then "05" and PM.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "15:5").commit();
        SettingsFragment f = open();
        Spinner[] time = spinnerTimeDialog(f);
        assertEquals("03 05 PM", time[0].getSelectedItem() + " " + time[1].getSelectedItem() + " " + time[2].getSelectedItem());
        // Saving is expected to store the padded "15:05" and schedule a daily alarm at 15:05.
        ShadowDialog.getLatestDialog().findViewById(R.id.promptSave).performClick();
        assertEquals("15:5 every 1 (15:05)", alarm());

        time = spinnerTimeDialog(f);
        // Position 0 of the AM/PM spinner is AM and position 1 is PM; AM turns 03 into hour 3.
        time[2].setSelection(0);   // AM
        ShadowDialog.getLatestDialog().findViewById(R.id.promptSave).performClick();
        assertEquals("3:5 every 1 (3:05)", alarm());

        // Midnight is 12 AM and noon 12 PM, both ways.
        time = spinnerTimeDialog(f);
        // Hour position 12 with AM must save as hour 0 (midnight). Reopening must show it as "12
        // AM", and 12 with PM as noon.
        time[0].setSelection(12);
        ShadowDialog.getLatestDialog().findViewById(R.id.promptSave).performClick();
        assertEquals("0:5 every 1 (0:05)", alarm());
        time = spinnerTimeDialog(f);
        assertEquals("12 AM", time[0].getSelectedItem() + " " + time[2].getSelectedItem());
        time[2].setSelection(1);   // PM
        ShadowDialog.getLatestDialog().findViewById(R.id.promptSave).performClick();
        assertEquals("12:5 every 1 (12:05)", alarm());
        time = spinnerTimeDialog(f);
        assertEquals("12 PM", time[0].getSelectedItem() + " " + time[2].getSelectedItem());
    }

    @Test
    public void voiceListShowsFormattedNamesOfTheChosenLanguage() {
        for (String name : new String[]{"en-us-x-sfg#male_1-local", "en-us-x-iom-network", "en-gb-standard", "fr-fr-x-frd-local"}) {
            // Each voice's locale is taken from the first five characters of its name, for example
            // "en-us"; the French voice is included so that it must be filtered out.
            ShadowTextToSpeech.addVoice(new Voice(name, Locale.forLanguageTag(name.substring(0, 5)), 400, 200, false, null));
        }
        SettingsFragment f = open();
        // The shadow engine's init listener is called by hand with SUCCESS, which makes the
        // fragment fill the voice list.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voices = f.findPreference("pref_audio_voices");
        // Only the English voices appear, sorted, with a formatted name; for example
        // "en-us-x-sfg#male_1-local" shows as "en_US (Male 1 Local)".
        assertArrayEquals(new CharSequence[]{"en_gb (Standard)", "en_US (Iom Network)", "en_US (Male 1 Local)"}, voices.getEntries());
        // Entry values start with the raw voice name and the locale, separated by ';'.
        assertTrue(voices.getEntryValues()[2].toString().startsWith("en-us-x-sfg#male_1-local;en_US;"));

        // An engine that fails to start has no voices: the list is hidden.
        f = open();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertFalse(f.findPreference("pref_audio_voices").isVisible());
    }

    @Test
    public void switches() {
        SettingsFragment f = open();
        // The toolbar switch starts on: the first click must stop ToolbarService and the second
        // must start it again.
        f.findPreference("pref_toolbar").performClick();   // off, then on again
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        f.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        f.findPreference("pref_caller").performClick();    // off: its permission switches go
        assertFalse(f.findPreference("pref_perm_state").isVisible());
        assertFalse(f.findPreference("pref_perm_overlay").isVisible());

        // Turning night mode on sets the app-wide default mode and stores modType 2; turning it
        // off again sets MODE_NIGHT_NO.
        f.findPreference("pref_night_mode").performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, AppHelper.instance.getPrefs(app).getInt("modType", 0));
        f.findPreference("pref_night_mode").performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // The location switch asks for coarse location; a denial must leave the switch unchecked.
        f.findPreference("pref_perm_location").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((SwitchPreference) f.findPreference("pref_perm_location")).isChecked());
    }
}
