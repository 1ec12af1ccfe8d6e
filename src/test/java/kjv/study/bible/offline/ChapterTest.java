/*
 * Drives the chapter screen through Robolectric: opening a chapter from intent extras, reading
 * rows, listening with text-to-speech, and picking a chapter or font size. It also covers the
 * verse context menu and colour sheet, notes, the ad fallback, chapter navigation, the in-chapter
 * search and marking the daily verse. Verses load on a loader thread, so the helpers poll the
 * adapter until a fresh cursor arrives and idle the main looper before reading rows; colour checks
 * also wait out a fade. Screen changes are checked through the next started activity intent, and a
 * new activity is built from that intent when a test continues there.
 */
package kjv.study.bible.offline;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chapter screen (JourneysParts) and its note dialog, driven as a reader would. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    /**
     * Application context shared by the provider queries, preference reads and resource lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // The extras BookActivity and AppHelper.openChapter start the chapter with.
    private JourneysParts open(int book, int chap, int count, String name, int verse, int daily) {
        // Book, Chap and ChapQuant (the book's chapter count) locate the chapter; the tests pass 0
        // for Ver and Daily unless a daily verse is being opened.
        Intent intent = new Intent(app, JourneysParts.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", count).putExtra("BookName", name).putExtra("Ver", verse).putExtra("Daily", daily);
        JourneysParts a = Robolectric.buildActivity(JourneysParts.class, intent).setup().get();
        // Returns only once rows exist, so every test starts with a loaded list.
        waitRows(a, null);
        return a;
    }

    // The verses load through the provider on a loader thread; waits for a new cursor.
    private static CursorAdapter waitRows(JourneysParts a, Object old) {
        ListView list = a.findViewById(android.R.id.list);
        // The ListView has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // CursorAdapter that holds the verses.
        CursorAdapter adapter = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Polls up to 2000 times with 5 ms sleeps, roughly ten seconds, until the cursor is
        // non-null and differs from old; passing null waits for any cursor at all.
        for (int i = 0; i < 2000 && (adapter.getCursor() == null || adapter.getCursor() == old); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
        }
        // Fails instead of returning a stale cursor when the loader never delivers a new one.
        assertTrue(adapter.getCursor() != null && adapter.getCursor() != old);
        // A last idle lets the list bind its rows from the cursor just swapped in.
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    // Waits for a reload and the row's 300 ms colour fade.
    private static void settle(JourneysParts a, Object old) {
        waitRows(a, old);
        // One simulated second covers the 300 ms fade with room to spare.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static View row(JourneysParts a, int verse) {
        // Positions count the list's header, so position 1 is the first data row; in an unfiltered
        // chapter the position equals the verse number.
        return AppHelper.instance.getViewByPosition(verse, (ListView) a.findViewById(android.R.id.list));
    }

    /**
     * Resolves a colour resource to the ARGB int that row backgrounds are compared against.
     */
    private int res(int color) {
        return app.getResources().getColor(color);
    }

    /**
     * The adapter's current cursor, kept as the old value before an action that reloads the list.
     */
    private static Object cursor(JourneysParts a) {
        return waitRows(a, null).getCursor();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // Expects the row background to be a plain ColorDrawable; the cast fails otherwise.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static boolean menu(JourneysParts a, int item, int verse) {
        // Builds the context info a long press on the row would give, with the verse as position
        // and 0 as id, and passes a menu item carrying it straight to onContextItemSelected.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(a, verse), verse, 0);
        return a.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first view of the given type, checking a view before
        // its children.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    // The screen ends each reading with speak(null), which a real engine refuses as invalid
    // (after queueing the rest) but Robolectric's shadow throws on.
    private static void listen(Runnable action) {
        try {
            action.run();
        } catch (NullPointerException e) {
            // Only a NullPointerException thrown from the shadow's own frame is tolerated; one
            // from app code fails this assertion.
            assertEquals(ShadowTextToSpeech.class.getName(), e.getStackTrace()[0].getClassName());
        }
    }

    private static String where(Intent i) {
        // Formats an intent as book/chapter/chapterCount, for example "1/2/50" for Genesis chapter
        // 2.
        return i.getIntExtra("Book", 0) + "/" + i.getIntExtra("Chap", 0) + "/" + i.getIntExtra("ChapQuant", 0);
    }

    private static void swipe(JourneysParts a, int from, int to) {
        View list = a.findViewById(android.R.id.list);
        // Calls the list's own touch listener with down, move and up at x = from, the midpoint and
        // to, all at y=200; swipe(a, 280, 40) passes through 160.
        View.OnTouchListener swipes = shadowOf(list).getOnTouchListener();
        int[] xs = {from, (from + to) / 2, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The events share downTime 1000 and are 50 ms apart, so the gesture lasts 100 ms.
            swipes.onTouch(list, MotionEvent.obtain(1000, 1000 + 50 * i, actions[i], xs[i], 200, 0));
        }
    }

    private static Intent started(JourneysParts a) {
        // Removes and returns the next started activity intent, or null when none was started
        // since the last call.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void readsChapterWithCommentsPickerFontAndListen() {
        JourneysParts a = open(1, 1, 50, "Genesis", 0, 0);
        // Genesis 1 has 31 verses, so this count shows the whole chapter loaded.
        assertEquals(31, waitRows(a, null).getCount());
        View first = row(a, 1);
        assertEquals("1", text(first, R.id.ver_numero));
        assertTrue(text(first, R.id.ver_texto).startsWith("In the beginning God created"));
        // With comments on, verse 1's comment row is visible and carries its cross-reference text.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ver_com).getVisibility());
        assertTrue(text(first, R.id.ver_com).contains("Revelation 22:13"));

        // Listen to the chapter once speech is ready.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow's init listener is called by hand with SUCCESS before the sound button is
        // pressed. The spoken list must then hold the heading "Genesis 1" and the verse texts,
        // checked here with verse 3.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        listen(() -> a.findViewById(R.id.sound).performClick());
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 1"));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("And God said, Let there be light: and there was light."));

        // Chapter picker from the title: a pick opens that chapter.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.chapters));
        GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        shadowOf(grid).performItemClick(4);
        assertEquals(5, started(a).getIntExtra("Chap", 0));
        // Font size: the pick is stored and the chapter reopens at the same place.
        a.findViewById(R.id.text).performClick();
        // Font-list position 4 stores size 18. The screen then restarts itself on chapter 1 and
        // finishes.
        AlertDialog font = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(font.getListView()).performItemClick(4);
        assertEquals(18, AppHelper.instance.getPrefs(app).getInt("fontSize", 0));
        Intent again = started(a);
        assertEquals(1, again.getIntExtra("Chap", 0));
        assertTrue(a.isFinishing());
        JourneysParts big = Robolectric.buildActivity(JourneysParts.class, again).setup().get();
        cursor(big);
        // The stored size is in sp, so it is compared with 18 times scaledDensity, within half a
        // pixel.
        assertEquals(18f * app.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) row(big, 1).findViewById(R.id.ver_texto)).getTextSize(), 0.5f);

        // Comments off: the toggle is kept and the comment row hides.
        big.findViewById(R.id.comments).performClick();
        // The comments toggle is stored, so a freshly opened chapter already hides verse 1's
        // comment.
        JourneysParts plain = open(1, 1, 50, "Genesis", 0, 0);
        assertEquals(View.GONE, row(plain, 1).findViewById(R.id.ver_com).getVisibility());
    }

    @Test
    public void verseActionsFromMenuAndColourSheet() {
        JourneysParts a = open(1, 1, 50, "Genesis", 0, 0);
        String light = "Let there be light";
        // The fav item toggles: the first call adds verse 3 to favourites and the second removes
        // it, counted by matching its text in the provider.
        assertTrue(menu(a, R.id.fav, 3));
        assertEquals(1, count(LebanonInheritance.favsUri, light));
        menu(a, R.id.fav, 3);
        assertEquals(0, count(LebanonInheritance.favsUri, light));

        menu(a, R.id.share_as_img, 3);
        Intent image = started(a);
        // Class name and verse number are compared as one string, so this needs VerseImageActivity
        // with an int v_number of 3.
        assertEquals(VerseImageActivity.class.getName() + 3, image.getComponent().getClassName() + image.getIntExtra("v_number", 0));
        menu(a, R.id.copy, 3);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("Genesis 1:3"));
        menu(a, R.id.share, 3);
        // Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(light));
        menu(a, R.id.face, 3);
        assertTrue(started(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(light));
        menu(a, R.id.whats, 3);
        // Without WhatsApp installed the item starts nothing; once the package is installed, the
        // send intent names com.whatsapp directly.
        assertNull(started(a));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        menu(a, R.id.whats, 3);
        assertEquals("com.whatsapp", started(a).getPackage());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        listen(() -> menu(a, R.id.listen, 3));
        // The spoken heading for a single verse is book, chapter and verse separated by spaces.
        assertTrue(shadowOf(tts).getSpokenTextList().contains("Genesis 1 3"));

        // Mark: the colour sheet stores the colour and the row shows it; marking again unmarks.
        menu(a, R.id.mark, 3);
        // The cursor is captured before green is chosen, so waitRows can tell when the reload
        // after storing the mark has arrived.
        Object old = cursor(a);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        waitRows(a, old);
        assertEquals(res(R.color.cworshipethCharge), color(row(a, 3)));
        old = cursor(a);
        // Choosing mark on an already marked verse clears it without any sheet choice, and the row
        // returns to white.
        menu(a, R.id.mark, 3);
        waitRows(a, old);
        assertEquals(res(R.color.colorWhite), color(row(a, 3)));
        // The sheet's own share as image sends the verse number as an int too.
        menu(a, R.id.mark, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_img).performClick();
        assertEquals(3, started(a).getIntExtra("v_number", 0));
        // With the numbers hidden a row still shares its own verse number.
        a.findViewById(R.id.numbers).performClick();
        JourneysParts hidden = open(1, 1, 50, "Genesis", 0, 0);
        // The numbers toggle is stored, so the new screen shows verse numbers as INVISIBLE, which
        // keeps their space in the row.
        assertEquals(View.INVISIBLE, row(hidden, 3).findViewById(R.id.ver_numero).getVisibility());
        menu(hidden, R.id.share_as_img, 3);
        assertEquals(3, started(hidden).getIntExtra("v_number", 0));
    }

    private int count(android.net.Uri uri, String text) {
        // Counts provider rows whose texto contains the given text; with no selection, every row
        // is read.
        int n = 0;
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("texto")).contains(text)) n++;
            }
        }
        return n;
    }

    @Test
    public void noteIsSavedShownAndReopensTheChapterAtItsVerse() {
        JourneysParts a = open(1, 1, 50, "Genesis", 0, 0);
        // Cancel closes the dialog's database connection.
        int connections = ReflectionHelpers.getStaticField(BibleDatabase.class, "openCount");
        // The count read just above must match after cancel and a looper idle, so the dialog's
        // database open is balanced by a close.
        menu(a, R.id.note, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(connections, (int) ReflectionHelpers.getStaticField(BibleDatabase.class, "openCount"));
        menu(a, R.id.note, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        // A new note shows no date line.
        assertEquals(View.GONE, d.findViewById(R.id.note_date).getVisibility());
        ((EditText) d.findViewById(R.id.ver_nota)).setText(" Formless and void ");
        // The note is saved without its surrounding spaces. Saving reopens the chapter at verse 2
        // with the same book, chapter count and name, giving "1/1/50 2 Genesis".
        d.findViewById(R.id.ok).performClick();
        Intent back = started(a);
        assertEquals("1/1/50 2 Genesis", where(back) + " " + back.getIntExtra("Ver", 0) + " " + back.getStringExtra("BookName"));
        JourneysParts b = Robolectric.buildActivity(JourneysParts.class, back).setup().get();
        cursor(b);
        View row = row(b, 2);
        // In the reopened screen the note row is visible under verse 2.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ver_nota).getVisibility());
        assertEquals("Formless and void", text(row, R.id.ver_nota));
        // Stored as text and today's date; the note's row opens the dialog with both.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The first note row must hold the trimmed text and today's date as yyyy-MM-dd; the dialog
        // then shows that date formatted, in parentheses.
        try (Cursor c = app.getContentResolver().query(LebanonInheritance.notsUri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Formless and void", c.getString(c.getColumnIndex("notas")));
            assertEquals(today, c.getString(c.getColumnIndex("date")));
        }
        row.findViewById(R.id.ver_nota).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Formless and void", text(d.getWindow().getDecorView(), R.id.ver_nota));
        assertEquals("(" + AppHelper.instance.formatDate(today) + ")", text(d.getWindow().getDecorView(), R.id.note_date));
        // A blank note is not saved and does not move.
        ((EditText) d.findViewById(R.id.ver_nota)).setText("   ");
        // Whitespace-only text counts as blank, so OK starts no activity.
        d.findViewById(R.id.ok).performClick();
        assertNull(started(b));
    }

    @Test
    public void adChainEndsInTheWebBannerAfterSixTries() {
        // Logs are cleared so only this screen's AnalyticsTracker events are counted.
        ShadowLog.clear();
        JourneysParts a = open(1, 1, 50, "Genesis", 0, 0);
        WebView web = a.findViewById(R.id.iframe_banner);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web banner's address is server_url + "a/" + the package name + ".banner.html".
        assertEquals(app.getString(R.string.server_url) + "a/" + app.getPackageName() + ".banner.html",
                shadowOf(web).getLastLoadedUrl());
        int tries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            if (item.msg.startsWith("event Admob / Banner / Error")) tries++;
        }
        // Three Admob banner errors must be logged under AnalyticsTracker on the way to the web
        // banner.
        assertEquals(3, tries);
        for (String key : new String[]{"noBanner", "isPurchased"}) {
            // Each key is tried alone after clearing the prefs with commit, so either noBanner or
            // isPurchased by itself must hide the footer and the web banner.
            AppHelper.instance.getPrefs(app).edit().clear().putBoolean(key, true).commit();
            JourneysParts paid = open(1, 1, 50, "Genesis", 0, 0);
            assertEquals(View.GONE, paid.findViewById(R.id.footer).getVisibility());
            assertEquals(View.GONE, paid.findViewById(R.id.iframe_banner).getVisibility());
        }
    }

    @Test
    public void navigationCrossesBooksAndStopsAtBothEnds() {
        JourneysParts gen1 = open(1, 1, 50, "Genesis", 0, 0);
        // Previous on Genesis 1 has nowhere to go and starts nothing.
        gen1.findViewById(R.id.prev).performClick();
        assertNull(started(gen1));
        // A right-to-left swipe from x=280 to 40 moves forward to chapter 2.
        swipe(gen1, 280, 40);
        assertEquals("1/2/50", where(started(gen1)));
        JourneysParts gen50 = open(1, 50, 50, "Genesis", 0, 0);
        // Next on the last chapter crosses into book 2, chapter 1, carrying its 40 chapters and
        // the name Exodus.
        gen50.findViewById(R.id.next).performClick();
        Intent exodus = started(gen50);
        assertEquals("2/1/40 Exodus", where(exodus) + " " + exodus.getStringExtra("BookName"));
        JourneysParts ex1 = open(2, 1, 40, "Exodus", 0, 0);
        // A left-to-right swipe on Exodus 1 goes back to Genesis 50; afterwards lastGenesis holds
        // the string "50".
        swipe(ex1, 40, 280);
        assertEquals("1/50/50", where(started(ex1)));
        assertEquals("50", AppHelper.instance.getPrefs(app).getString("lastGenesis", null));
        JourneysParts rev = open(66, 22, 22, "Revelation", 0, 0);
        rev.findViewById(R.id.next).performClick();
        // Revelation 22 is the end: next starts nothing, while previous still opens chapter 21.
        assertNull(started(rev));
        rev.findViewById(R.id.prev).performClick();
        assertEquals("66/21/22", where(started(rev)));
    }

    @Test
    public void chapterFilterKeepsReloadsOrSearches() {
        JourneysParts a = open(1, 1, 50, "Genesis", 0, 0);
        CursorAdapter adapter = waitRows(a, null);
        Object all = adapter.getCursor();
        // For an empty query the filter provider returns the full cursor itself, and the
        // one-letter query "x" still yields all 31 verses.
        FilterQueryProvider query = adapter.getFilterQueryProvider();
        assertSame(all, query.runQuery(""));
        assertEquals(31, query.runQuery("x").getCount());
        // Submitting a search reloads the list with only verses 4 and 18, which now sit at
        // positions 1 and 2.
        a.onQueryTextSubmit("the light from the darkness");
        assertEquals(2, waitRows(a, all).getCount());
        assertEquals("4", text(row(a, 1), R.id.ver_numero));
        assertEquals("18", text(row(a, 2), R.id.ver_numero));
    }

    @Test
    public void rowTapTogglesEachMarkColourOnTheDailyVerse() {
        JourneysParts a = open(1, 1, 50, "Genesis", 3, 1);
        // Opened with Ver=3 and Daily=1, verse 3 starts in colorPrimary while its neighbour stays
        // white.
        assertEquals(res(R.color.colorPrimary), color(row(a, 3)));
        assertEquals(res(R.color.colorWhite), color(row(a, 2)));
        // Parallel arrays: sheet button ids[i] must paint the row colors[i], across all ten
        // buttons.
        int[] ids = {R.id.blue, R.id.yellow, R.id.green, R.id.pink, R.id.orange, R.id.gray, R.id.skyblue,
                R.id.marineblue, R.id.violet, R.id.brown};
        int[] colors = {R.color.fspeedilyGoldsmith, R.color.faccomplishedQuestions, R.color.cworshipethCharge,
                R.color.pignoranceTestimony, R.color.sanotherHittites, R.color.jfathersTabernacle,
                R.color.gdeceivedMoreover, R.color.tregardedObtained, R.color.mjealousyJohanan, R.color.ksatisfiedSaith};
        ListView list = a.findViewById(android.R.id.list);
        for (int i = 0; i < ids.length; i++) {
            // Tapping an unmarked row opens the colour sheet; tapping a marked one clears its
            // mark.
            list.performItemClick(row(a, 3), 3, 0);
            Object old = cursor(a);
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            // settle waits for both the reload and the fade before the background is read.
            settle(a, old);
            assertEquals(res(colors[i]), color(row(a, 3)));
            old = cursor(a);
            list.performItemClick(row(a, 3), 3, 0);
            settle(a, old);
            // Unmarked, the daily verse fades to the plain colours and stays readable.
            assertEquals(res(R.color.colorWhite), color(row(a, 3)));
            assertEquals(res(R.color.colorBlack), ((TextView) row(a, 3).findViewById(R.id.ver_texto)).getCurrentTextColor());
        }
    }
}
