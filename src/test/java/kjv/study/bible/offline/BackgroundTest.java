/*
 * Robolectric tests for the app's background work: the daily verse alarm and its notification, the
 * receivers the manifest declares for boot and phone-state broadcasts, the ongoing toolbar
 * notification and its shortcut buttons, and the location fix after the intro screen's permission
 * step. Broadcasts are delivered by instantiating each receiver the package manager resolves, then
 * idling the main looper so posted work runs before anything is asserted. The application, default
 * preferences, alarm shadow and notification manager are fields shared by the tests.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily-verse alarm, toolbar notification, boot and phone receivers, location (jobs 10, 11, 17). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences where the boot test seeds the alarm's time and frequency (verTime, verFreq)
     * before the receivers read them.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Shadow of the system AlarmManager; its scheduled list is what onlyAlarm inspects.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Asserts that exactly one alarm is scheduled and that its PendingIntent targets the
     * SayingGathereth receiver, then returns it; a second alarm or no alarm fails the test.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        ShadowAlarmManager.ScheduledAlarm alarm = list.get(0);
        assertEquals(SayingGathereth.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    // The alarm fires next at hour:minute, within a day from now.
    private static void assertAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute, long interval) {
        // Bounds the trigger to after now and at most one day ahead, so an alarm left at a past
        // time or pushed two days out fails even when hour and minute match.
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are compared as one string such as "8:0", since the Calendar fields are
        // not zero-padded; seconds are not checked.
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        assertEquals(interval, alarm.interval);
    }

    // Hands the broadcast to the receivers the manifest declares for it, as the system would.
    private void deliver(Intent intent) {
        // Each receiver is created by reflection with its no-argument constructor and called
        // directly; a receiver that cannot be built fails the test as an AssertionError.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything the receivers posted to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLaunchSetsDailyAlarmWhoseNotificationOpensTheChapter() {
        // The Ref=Splash extra mimics arriving from the splash screen; setup alone must leave
        // exactly one daily alarm at 8:00.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertAt(alarm, 8, 0, AlarmManager.INTERVAL_DAY);

        // Firing the alarm's saved intent by hand must post notification 3010, whose tap intent
        // opens JourneysParts with Daily=1 and Book, Chap and Ver extras.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf(notifications).getNotification(3010);
        assertNotNull(posted);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(JourneysParts.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("Daily", 0));
        // The notification shows the verse the tap opens.
        Cursor verses = app.getContentResolver().query(LebanonInheritance.versesUri, null,
                String.valueOf(tap.getIntExtra("Chap", 0)), null, String.valueOf(tap.getIntExtra("Book", 0)));
        // The chapter goes as the selection argument and the book as the sort argument. The row
        // whose numero equals Ver is kept, with its HTML stripped, for comparison with the
        // notification body.
        String text = null;
        while (verses.moveToNext()) {
            if (verses.getInt(verses.getColumnIndex("numero")) == tap.getIntExtra("Ver", 0)) {
                text = Html.fromHtml(verses.getString(verses.getColumnIndex("texto"))).toString();
            }
        }
        verses.close();
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the tapped intent must cancel notification 3010 and record the book as lastBook.
        Robolectric.buildActivity(JourneysParts.class, tap).setup();
        assertNull(shadowOf(notifications).getNotification(3010));
        assertEquals(tap.getIntExtra("Book", 0), AppHelper.instance.getPrefs(app).getInt("lastBook", -1));
    }

    @Test
    public void bootReceiversRestoreAlarmAndToolbar_phoneReceiverDeclared() {
        // Midnight has always passed today: the alarm must move to tomorrow.
        defaults.edit().putString("verTime", "0:0").putString("verFreq", "week").apply();
        // BOOT_COMPLETED reaches every receiver that declares it; with verFreq "week" the restored
        // alarm repeats every seven days.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAt(onlyAlarm(), 0, 0, 7 * AlarmManager.INTERVAL_DAY);
        // EarthTherefore and CovenantThee both start the toolbar.
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // getNextStartedService removes one entry per call, so this second check needs a second
        // start; a single start would leave null here.
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the declaration is checked: PHONE_STATE must resolve first to HeavensQuickly, and
        // no such broadcast is sent.
        assertEquals(HeavensQuickly.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("android.intent.action.PHONE_STATE"), 0).get(0).activityInfo.name);
    }

    @Test
    public void toolbarPostsShortcutsThatOpenTheirScreens() {
        // Settings (SettingsTest.switches) and the boot receivers (the test above) start it.
        Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1);
        // Started directly, the service must post notification 3020 flagged as an ongoing event.
        Notification bar = shadowOf(notifications).getNotification(3020);
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The RemoteViews are inflated into real views so each button's PendingIntent can be fired
        // with performClick.
        View views = bar.contentView.apply(app, new FrameLayout(app));

        // Parallel arrays: button i must end at screens[i]. Daily and random both lead to
        // VerseImageActivity.
        int[] ids = {R.id.toolbar_daily, R.id.toolbar_random, R.id.toolbar_notes, R.id.toolbar_favorites};
        Class<?>[] screens = {VerseImageActivity.class, VerseImageActivity.class, NotesActivity.class, FavoritesActivity.class};
        for (int i = 0; i < ids.length; i++) {
            views.findViewById(ids[i]).performClick();
            // Each button restarts ToolbarService with a "shortcut" extra. Running that start
            // stores the extra as ExtraData and launches HomeActivity, which then forwards to the
            // matching screen.
            Intent shortcut = shadowOf(app).getNextStartedService();
            Robolectric.buildService(ToolbarService.class, shortcut).create().startCommand(0, 2);
            assertEquals(shortcut.getStringExtra("shortcut"), AppHelper.instance.getPrefs(app).getString("ExtraData", ""));
            Intent home = shadowOf(app).getNextStartedActivity();
            HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            assertEquals(screens[i].getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        }
        // Settings takes another route: its click starts JudahElijah, which in turn opens
        // SettingsActivity.
        views.findViewById(R.id.toolbar_settings).performClick();
        Intent judah = shadowOf(app).getNextStartedActivity();
        JudahElijah opened = Robolectric.buildActivity(JudahElijah.class, judah).setup().get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationFixFromPlatformReachesApplication() {
        // Cleared so the assertion below can only pass on a fix delivered in this test.
        BibleApplication.location = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        for (Fragment f : intro.get().getSupportFragmentManager().getFragments()) {
            // Only the slide whose slider-position argument is 1 holds the allow button, pressed
            // here with the coarse permission already granted.
            if (f.getArguments().getInt("slider-position") == 1) f.requireView().findViewById(R.id.allowButton).performClick();
        }
        // The screen resumes after the permission dialog; updates keep running.
        intro.pause().resume();
        // A network-provider fix at 31.77, 35.21 is pushed through the shadow LocationManager.
        // After idling, the static BibleApplication.location must carry that latitude within 1e-6.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.77);
        fix.setLongitude(35.21);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertNotNull(BibleApplication.location);
        assertEquals(31.77, BibleApplication.location.getLatitude(), 1e-6);
    }
}
