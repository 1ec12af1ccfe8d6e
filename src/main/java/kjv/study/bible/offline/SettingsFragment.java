/*
 * Builds and runs the app's settings screen. onCreatePreferences loads a version-specific
 * preference XML, hides switches that don't apply to the device or to stored flags, starts a
 * TextToSpeech engine and wires the click handlers. When the engine reports back through onInit,
 * populateAudioOptions fills the language and voice lists. Writes to the default preference store
 * arrive in onSharedPreferenceChanged, which requests permissions through EasyPermissions, starts
 * or stops the toolbar service, toggles night mode and reschedules the daily verse alarm through
 * AppHelper. The alarm time lives in "verTime" and is edited either in a spinner dialog or a
 * TimePickerDialog, and both call scheduleAlarm.
 */
package kjv.study.bible.offline;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own listener for preference changes, the time picker, TTS initialisation and
 * EasyPermissions results, so each callback works from the shared fields below rather than from
 * state passed in.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Shared AppHelper instance that supplies preference access, alarm scheduling, permission
     * requests, toolbar control and voice name formatting for every part of this screen.
     */
    private final AppHelper helper = AppHelper.instance;
    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    /**
     * Set in onAttach; used for the screen tracking call and as the source of the subscribe
     * intent.
     */
    private Activity activity;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to the application
     * context when it is null.
     */
    private Context context;
    /**
     * Its value "0" means daily, "1" weekly and "2" never, as handled in
     * onSharedPreferenceChanged; the two time editors reschedule only for "0" and "1".
     */
    private ListPreference dailyVersesPref;
    /**
     * Receives its entries from populateAudioOptions once the TTS engine has reported its status.
     */
    private ListPreference audioLangPref;
    /**
     * Lists only voices whose locale starts with the language part of the stored audio language;
     * hidden below API 21 or without a working engine.
     */
    private ListPreference audioVoicesPref;
    /**
     * Default preference store, used for the permission flags, the audio language and "verTime";
     * modType, state, find and the toolbar flag are read from helper.getPrefs instead.
     */
    private SharedPreferences prefs;
    /**
     * Last alarm time read from "verTime", as hour and minute separated by a colon; written by
     * showTimeDialog and the daily verse handler.
     */
    private String alarmTime;
    /**
     * Kept as fields so the permission and activity-result callbacks can uncheck them when access
     * is refused.
     */
    private SwitchPreference locationPerm;
    private SwitchPreference statePerm;
    private SwitchPreference overlayPerm;
    /**
     * Created in onCreatePreferences, set to null by onInit when the engine fails, and stopped and
     * shut down on pause, view destruction, destruction and detach.
     */
    private TextToSpeech tts;
    /**
     * 1 means night mode off and 2 means on; loaded from the helper store, toggled by the night
     * mode handler and saved back there.
     */
    int modType;
    /**
     * Becomes true when any of helper.autoStartIntents resolves to an activity; decides whether
     * the autostart switch is shown.
     */
    private boolean autostartAvailable = false;

    /**
     * Opens an editor for the daily verse time, seeded from "verTime". The repeat mode is read
     * from dailyVersesPref when the user saves, not when the dialog opens.
     */
    private void showTimeDialog() {
        alarmTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.getDefaultAlarmTime());

        // "0:00" is treated as no time set, so the helper default is shown instead.
        if (alarmTime.equals("0:00")) {
            alarmTime = helper.getDefaultAlarmTime();
        }

        // The stored value must hold an hour and a minute around a colon, e.g. "7:30" gives hour 7
        // and minute 30; any other form makes the index or parseInt throw.
        String[] temp = alarmTime.split(":");
        int minute = Integer.parseInt(temp[1]);
        int hour = Integer.parseInt(temp[0]);

        if (isApi21To22() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) { // Spinner-based dialog instead of the TimePickerDialog on API 21-23
            // Hours 12 to 23 are PM, e.g. 13 gives 1 PM; 12 is 12 PM (noon) and 0 is 12 AM (midnight).
            String amPM = (hour >= 12) ? "PM" : "AM";
            if (hour > 12) {
                hour -= 12;
            } else if (hour == 0) {
                hour = 12;
            }

            // Padding makes the strings match the spinner items, e.g. hour 9 becomes "09"; an
            // unpadded "9" would not be found by getPosition.
            String hourString = (hour < 10) ? ("0" + hour) : String.valueOf(hour);
            String minuteString = (minute < 10) ? ("0" + minute) : String.valueOf(minute);

            // Set up the Hour "spinner"
            List<String> list = new ArrayList<>();
            // The hour list runs "00" to "12". A stored hour only maps to "01"-"12", but "00" can
            // still be picked and, like "12", becomes hour 0 before the AM/PM step.
            for (int i = 0; i <= 12; i++) {
                String value = Integer.toString(i);
                if (i < 10) {
                    value = "0" + value;
                }
                list.add(value);
            }
            // All three spinners share the same item layout; the hour, minute and AM/PM adapters
            // differ only in their lists.
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.scattered_built, list);

            list = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String value = Integer.toString(i);
                if (i < 10) {
                    value = "0" + value;
                }
                list.add(value);
            }
            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.scattered_built, list);

            list = new ArrayList<>();
            list.add("AM");
            list.add("PM");
            ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(context, R.layout.scattered_built, list);

            // The dialog can be cancelled, which closes it without scheduling anything.
            final Dialog optionDialog = new Dialog(context, R.style.popupRationaleStyle);
            optionDialog.setCancelable(true);


            LinearLayout timePickerAlternateWrap = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.because_therefore, null);

            final Spinner hourSelection = timePickerAlternateWrap.findViewById(R.id.hourSpinner);

            hourSelection.setAdapter(hourAdapter);

            final Spinner minuteSelection = timePickerAlternateWrap.findViewById(R.id.minuteSpinner);
            minuteSelection.setAdapter(minuteAdapter);

            final Spinner timeSelection = timePickerAlternateWrap.findViewById(R.id.timeSpinner);
            timeSelection.setAdapter(timeAdapter);

            hourSelection.setSelection(hourAdapter.getPosition(hourString));
            minuteSelection.setSelection(minuteAdapter.getPosition(minuteString));
            timeSelection.setSelection(timeAdapter.getPosition(amPM));

            Button cancelButton = timePickerAlternateWrap.findViewById(R.id.promptCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    optionDialog.dismiss();
                }
            });

            Button saveButton = timePickerAlternateWrap.findViewById(R.id.promptSave);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // 12 AM is hour 0; a PM choice adds 12 to the hour, e.g. "03" PM gives 15 and
                    // "12" PM 12. The minute stays padded, so the saved time looks like "15:05".
                    int hourTime = Integer.parseInt(hourSelection.getSelectedItem().toString()) % 12;
                    if (timeSelection.getSelectedItem().toString().equals("PM")) {
                        hourTime += 12;
                    }

                    // Repeat mode "2" (never) matches neither branch, so saving then only closes
                    // the dialog.
                    if (dailyVersesPref.getValue().equals("0")) {
                        helper.scheduleAlarm(1, hourTime + ":" + minuteSelection.getSelectedItem().toString(), context, "day", "SayingGathereth", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        helper.scheduleAlarm(1, hourTime + ":" + minuteSelection.getSelectedItem().toString(), context, "week", "SayingGathereth", 1, "verTime");
                    }

                    optionDialog.dismiss();
                }
            });

            optionDialog.setContentView(timePickerAlternateWrap);
            // getWindow can return null, so the width is widened to the full screen only when a
            // window exists.
            if (optionDialog.getWindow() != null) {
                optionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            optionDialog.show();
        } else {
            // TimePicker
            TimePickerDialog timePDialog;
            // Shown in 24-hour mode with this fragment as listener, so the chosen hour 0-23
            // reaches onTimeSet without conversion.
            timePDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            timePDialog.show();
        }
    }

    /**
     * Builds the language and voice entries from the current engine. It runs from onInit, so tts
     * is either initialised or null; when it is null no language passes the filter and the voice
     * list is hidden.
     */
    private void populateAudioOptions() {
        // get TTS languages
        List<ChoiceEntry> langToDisplay = new ArrayList<>();

        // Only locales for which isLanguageAvailable returns exactly LANG_AVAILABLE are kept;
        // other results such as LANG_COUNTRY_AVAILABLE don't pass.
        for (Locale loc : Locale.getAvailableLocales()) {
            if (tts != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                // The value is the locale's toString, e.g. "en_US", and the label is its display
                // name with the first letter upper-cased.
                String locName = loc.getDisplayName().substring(0, 1).toUpperCase() + loc.getDisplayName().substring(1);
                langToDisplay.add(new ChoiceEntry(String.valueOf(loc), locName));
            }
        }

        // Sorted by label regardless of case, so the list order follows what the user reads.
        Collections.sort(langToDisplay, ChoiceEntry.labelComparator);

        CharSequence[] langToDisplayLabel = new CharSequence[langToDisplay.size()];
        CharSequence[] langToDisplayValue = new CharSequence[langToDisplay.size()];

        for (int i = 0; i < langToDisplayLabel.length; i++) {
            langToDisplayLabel[i] = langToDisplay.get(i).label;
            langToDisplayValue[i] = langToDisplay.get(i).value;
        }

        // Entries are replaced only when at least one language was found; an empty result leaves
        // the list as it was.
        if (langToDisplayLabel.length > 0) {
            audioLangPref.setEntries(langToDisplayLabel);
            audioLangPref.setEntryValues(langToDisplayValue);
            audioLangPref.setSelectable(true);
        }

        // With no saved language, the resource default is chosen; setValue also persists it, which
        // the voice loop below then reads back.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get TTS voices
            List<ChoiceEntry> langVoices = new ArrayList<>();

            for (Voice v : tts.getVoices()) {

                // Read on each pass of the loop, but the same stored language applies to every
                // voice.
                String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.tts_lang));

                if (lang.contains("_"))
                    lang = lang.split("_")[0];

                // the stored language is e.g. "en_US"; only voices starting with its language part (e.g. "en") are listed
                if (v.getLocale().toString().startsWith(lang)) {

                    // add voice to our list for display to user in preferences
                    String voicesDetail = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" + v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                    // The value packs name, locale, quality, latency, network need and features
                    // separated by ";"; the label starts as the bare voice name and is rewritten
                    // below.
                    langVoices.add(new ChoiceEntry(voicesDetail, v.getName()));
                }
            }

            Collections.sort(langVoices, ChoiceEntry.labelComparator);

            CharSequence[] langVoicesLabel = new CharSequence[langVoices.size()];
            CharSequence[] langVoicesValue = new CharSequence[langVoices.size()];

            for (int idx = 0; idx < langVoicesLabel.length; idx++) {

                // The label goes through three checks in order. For example "en-us-x-abc" has no
                // "#", matches "-x-", splits into "en-us" and "abc", and becomes "en_US (" plus
                // formatVoiceName("abc") plus ")".
                String str = langVoices.get(idx).label;

                // The part after "#" is the variant and the part before it must contain a "-";
                // e.g. "en-us-x-abc#male_1-local" gives "en_US" with variant "male 1 local".
                if (str.contains("#")) {
                    String[] components = str.split("#");
                    String variant = components[1].replace("_", " ").replace("-", " ");
                    components = components[0].split("-");
                    str = components[0] + "_" + components[1].toUpperCase() + " (" + helper.formatVoiceName(variant) + ")";
                }

                if (str.contains("-x-")) {
                    String[] components = str.split("-x-");
                    String variant = components[1].replace("-", " ");
                    components = components[0].split("-");
                    str = components[0] + "_" + components[1].toUpperCase() + " (" + helper.formatVoiceName(variant) + ")";
                }

                // Text still holding "-" is split on it: two parts give "lang (variant)" and three
                // give "lang_region (variant)", e.g. "de-de-abc" gives "de_de (" plus the
                // formatted "abc" plus ")"; other counts keep the text.
                if (str.contains("-")) {
                    String[] components = str.split("-");
                    if (components.length == 2) {
                        str = components[0] + " (" + helper.formatVoiceName(components[1]) + ")";
                    } else if (components.length == 3) {
                        str = components[0] + "_" + components[1] + " (" + helper.formatVoiceName(components[2]) + ")";
                    }
                }

                langVoicesLabel[idx] = str;
                // Only the label is rewritten; the stored value stays the full ";"-separated
                // detail string.
                langVoicesValue[idx] = langVoices.get(idx).value;
            }

            if (langVoicesLabel.length > 0) {
                audioVoicesPref.setEntries(langVoicesLabel);
                audioVoicesPref.setEntryValues(langVoicesValue);
                audioVoicesPref.setSelectable(true);
            }
        } else {
            // hide the voice list when TTS is unavailable or below API 21
            audioVoicesPref.setVisible(false);
        }

    }

    private static boolean isApi21To22() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive, e.g. isSdkInRange(21, 22) is true on API 21 and 22 only.
     */
    private static boolean isSdkInRange(int minSdk, int maxSdk) {
        int sdk = Build.VERSION.SDK_INT;
        return (sdk >= minSdk) && (sdk <= maxSdk);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregister pairs with the registration in onResume, so no change callbacks reach
        // this fragment outside that span.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Speech is stopped and the engine released whenever the screen leaves the foreground.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The order of steps matters: the XML must be loaded before any findPreference call, and
     * context must be set before helper.getPrefs and the resource lookups. The TTS engine is
     * created after audioLangPref and audioVoicesPref are looked up, so onInit finds both fields
     * assigned.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        // API 21 and above load pref and older versions load pref_low; the later SwitchPreference
        // and CheckBoxPreference branches use the same version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            addPreferencesFromResource(R.xml.pref);
        else
            addPreferencesFromResource(R.xml.pref_low);

        // This falls back to the application context when onAttach has not yet supplied one.
        if (context == null)
            context = BibleApplication.getAppContext();

        SharedPreferences pref = helper.getPrefs(context);

        // Defaults to 1 (night mode off) when nothing has been saved.
        modType = pref.getInt("modType", 1);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // state and find default to integers parsed from string resources; a 0 in state hides the
        // caller switches, and a 0 in find hides the location switch.
        int state = pref.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        int find = pref.getInt("find", Integer.parseInt(context.getString(R.string.find)));

        locationPerm = findPreference("pref_perm_location");
        statePerm = findPreference("pref_perm_state");
        overlayPerm = findPreference("pref_perm_overlay");

        SwitchPreference autostartPerm = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21+: these preferences are SwitchPreference
            // Hide the toolbar preference when the stored toolbar setting is 0
            SwitchPreference toolPref = findPreference("pref_toolbar");
            if (toolPref != null && pref.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0)
                toolPref.setVisible(false);

            SwitchPreference caller = findPreference("pref_caller");
            SwitchPreference night = findPreference("pref_night_mode");

            // With state 0 the caller feature and both of its permission switches are hidden.
            if (state == 0) {
                if (caller != null) {
                    caller.setVisible(false);
                }
                if (statePerm != null) {
                    statePerm.setVisible(false);
                }
                if (overlayPerm != null) {
                    overlayPerm.setVisible(false);
                }
            }

            // 2 = night mode on
            if (modType == 2)
                if (night != null) {
                    night.setChecked(true);
                }
        } else { // Below API 21: these preferences are CheckBoxPreference
            // Hide the toolbar preference when the stored toolbar setting is 0
            CheckBoxPreference toolPref = findPreference("pref_toolbar");
            if (toolPref != null && pref.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0)
                toolPref.setVisible(false);


            CheckBoxPreference caller = findPreference("pref_caller");
            CheckBoxPreference night = findPreference("pref_night_mode");

            if (state == 0) {
                if (caller != null) {
                    caller.setVisible(false);
                }
                if (statePerm != null) {
                    statePerm.setVisible(false);
                }
                if (overlayPerm != null) {
                    overlayPerm.setVisible(false);
                }
            }

            // 2 = night mode on
            if (modType == 2)
                if (night != null) {
                    night.setChecked(true);
                }
        }

        // Runtime permissions start at API 23, so below it all four permission switches and their
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if (locationPerm != null)
                locationPerm.setVisible(false);
            if (statePerm != null)
                statePerm.setVisible(false);
            if (overlayPerm != null)
                overlayPerm.setVisible(false);
            if (autostartPerm != null)
                autostartPerm.setVisible(false);

            PreferenceCategory permCat = findPreference("pref_permissions");
            if (permCat != null)
                permCat.setVisible(false);

        } else { // API 23 and above
            // Only the location switch depends on find; the state and overlay switches keep
            // whatever the state check above set.
            if (find == 0) {
                locationPerm.setVisible(false);
            }
        }

        // For auto start permissions
        for (Intent anAutoStart : helper.autoStartIntents) {
            // MATCH_DEFAULT_ONLY counts only activities that accept the intent as a default; one
            // match is enough to show the switch.
            if (context.getPackageManager().resolveActivity(anAutoStart, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        // The switch is shown or hidden on each build, so its visibility always follows the
        // current intent check.
        if (autostartPerm != null)
            if (autostartAvailable)
                autostartPerm.setVisible(true);
            else
                autostartPerm.setVisible(false);


        // Cancel the pending notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Notification id 3010 is cleared every time the settings screen is built.
            notificationManager.cancel(3010);
        }

        // The engine is created on every call to onCreatePreferences. onInit then fills the
        // language and voice lists.
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
        analytics.trackScreen(activity, "Settings");

        // A second registration on the same preference store as onResume.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        /* Open the alarm time dialog */
        Preference btnClick = findPreference("btnDateFilter");
        // Returning false leaves the preference's own click handling to run after the dialog
        // opens.
        if (btnClick != null) {
            btnClick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    showTimeDialog();
                    return false;
                }
            });
        }

        Preference subscribeButton = findPreference("pref_subscribe");
        if (subscribeButton != null) {
            subscribeButton.setOnPreferenceClickListener(new
                                       Preference.OnPreferenceClickListener() {
                                           @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                           public boolean onPreferenceClick(Preference preference) {
                                               // The tap is recorded before the subscription screen
                                               // opens; returning true marks the click as handled.
                                               analytics.trackEvent(context, "Preferences", "Button", "Subscribe");
                                               // Navigate to the purchase screen
                                               Intent myIntent = new Intent(activity, ConcerningJourneyed.class);
                                               startActivity(myIntent);
                                               return true;
                                           }
                                       }
            );
        }
    }

    // Permission callbacks (analytics and preference state)

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Codes 25 and 35 are the ones passed for location and phone state in
        // onSharedPreferenceChanged. A denial clears both the stored flag and the switch, so the
        // screen matches the refused permission.
        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPerm.setChecked(false);
        } else if (requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePerm.setChecked(false);
        }
        // Shown for every denial, including request codes that matched neither branch.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // overlay permission check for Android 6.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The check runs for every request code, so any activity result arriving here rechecks
            // the overlay permission and unchecks the switch while drawing over other apps is not
            // allowed.
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPerm.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant is only recorded in analytics; the switch already shows the on state the user
        // chose.
        if (requestCode == 25) {
            analytics.trackEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.trackEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Both references stay valid until onDetach, which clears context.
        context = c;
        activity = getActivity();
    }

    @Override
    public void onInit(int status) {
        // A failed engine has no voices to list, so it is let go and the voice list is hidden. A
        // failure may be reported from the constructor, before tts is assigned.
        if (status != TextToSpeech.SUCCESS && tts != null) {
            tts.shutdown();
            tts = null;
        }
        // Called in both outcomes, so the lists are filled or the voice list is hidden either way.
        populateAudioOptions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to EasyPermissions with this fragment, which implements its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Pairs a stored value with a display label for the list preferences; sorting uses
     * labelComparator, not compareTo.
     */
    static class ChoiceEntry implements Comparable<ChoiceEntry> {
        public static Comparator<ChoiceEntry> labelComparator = new Comparator<ChoiceEntry>() {

            public int compare(ChoiceEntry ob1,
                               ChoiceEntry ob2) {
                // Labels compare without regard to case, e.g. "english" sorts before "French".
                return ob1.getLabel().toUpperCase().compareToIgnoreCase(ob2.getLabel().toUpperCase());
            }
        };
        private String label;
        private String value;

        /**
         * The value comes first and the label second, e.g. new ChoiceEntry("en_US", "English
         * (United States)").
         */
        ChoiceEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public int compareTo(ChoiceEntry ce) {
            return (0);
        }

        public String getLabel() {
            return label;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        SharedPreferences pref = helper.getPrefs(BibleApplication.getAppContext());

        if (key.equals("pref_perm_location")) {
            if (prefs.getBoolean("pref_perm_location", true)) { // true by default
                // A request goes out only when the switch is on and the permission is missing; its
                // outcome returns through onRequestPermissionsResult to the granted or denied
                // callback with code 25.
                if (!EasyPermissions.hasPermissions(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, android.Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                // Turning the switch off only shows a notice; the permission itself is left as it
                // is.
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_state")) {
            if (prefs.getBoolean("pref_perm_state", true)) { // true by default
                if (!EasyPermissions.hasPermissions(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    // Same flow as location, with code 35 so the callbacks can tell the two
                    // requests apart.
                    EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, android.Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("pref_perm_overlay")) {
            if (prefs.getBoolean("pref_perm_overlay", true)) {
                // Only the on state starts a request; turning the switch off does nothing here.
                helper.requestOverlayPermission(context, this);
            }
        }

        // For the auto start
        if (key.equals("pref_perm_autostart")) {
            // Runs on every change of the switch, on or off, and opens only the first intent that
            // resolves; later intents in the list are not tried.
            for (Intent anAutoStart : helper.autoStartIntents) {
                if (context.getPackageManager().resolveActivity(anAutoStart, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(anAutoStart); // Pass the appropriate manufacturer intent
                    pref.edit().putInt("chinesePermission", 1).apply(); // Remember that the autostart screen was opened
                    break;
                }
            }
        }

        // Stop the toolbar service when the toolbar is turned off, otherwise start it
        if (key.equals("pref_toolbar")) {
            // The toolbar state is taken from the helper rather than from the changed preference
            // value.
            boolean toolON = helper.isToolbarEnabled(context);
            if (!toolON)
                context.stopService(new Intent(context, ToolbarService.class));
            else
                helper.startToolbarService(context);
            analytics.trackEvent(context, "Preferences", "Toolbar", String.valueOf(toolON));
        }

        if (key.equals("pref_caller")) {
            // The permission switches follow the caller switch: off hides both and on shows both.
            boolean callerON = prefs.getBoolean("pref_caller", true);
            if (statePerm != null) {
                statePerm.setVisible(callerON);
            }
            if (overlayPerm != null) {
                overlayPerm.setVisible(callerON);
            }
        }

        if (key.equals("pref_night_mode")) {
            // 1 = night mode off, 2 = night mode on
            if (modType == 2 || modType != 1) {
                // The next mode comes from modType, not from the switch value: 2, or any value
                // other than 1, turns night mode off and stores 1; only 1 turns it on and stores
                // 2.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // The new mode is saved so onCreatePreferences can restore the toggle next time.
            pref.edit().putInt("modType", modType).apply();
            analytics.trackEvent(BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
        }

        if (key.equals("pref_audio_voices")) {
            // Below API 21 the voice list is hidden, so nothing is written there.
            if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();
            }
        }

        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // Set up the notification time of the daily verses
                alarmTime = prefs.getString("verTime", helper.getDefaultAlarmTime());

                if (alarmTime.equals("0:00")) {
                    alarmTime = helper.getDefaultAlarmTime();
                }

                String[] temp = alarmTime.split(":");
                int minute = Integer.parseInt(temp[1]);
                // The time is parsed back into ints, so a stored "07:05" is passed on as "7:5".
                int hour = Integer.parseInt(temp[0]);

                // Values other than "0", "1" and "2" match no case and leave the alarm as it was.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        // Every day
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "day", "SayingGathereth", 1, "verTime");
                        analytics.trackEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        // Every week
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "week", "SayingGathereth", 1, "verTime");
                        analytics.trackEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        // Never
                        analytics.trackEvent(context, "Alarm", "Set", "never");
                        // Never still goes through scheduleAlarm, with "never" as the repeat
                        // argument.
                        helper.scheduleAlarm(1, hour + ":" + minute, context, "never", "SayingGathereth", 1, "verTime");
                        break;
                }
            }
        }
    }

    /**
     * Receives the TimePickerDialog result from showTimeDialog in 24-hour form. The minute is not
     * padded, so 7:05 is passed as "7:5", unlike the spinner path's "7:05". Only repeat modes "0"
     * and "1" reschedule.
     */
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleAlarm(1, hour + ":" + minute, context, "day", "SayingGathereth", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleAlarm(1, hour + ":" + minute, context, "week", "SayingGathereth", 1, "verTime");
        }
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each of onDestroyView, onDestroy and onDetach repeats the stop and shutdown from onPause
        // for whatever engine tts still refers to.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // After this, context is null until onAttach runs again. onCreatePreferences falls back
        // to the application context.
        context = null;
    }
}
