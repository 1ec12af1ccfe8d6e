/*
 * Robolectric tests for the highlighted, favourites and notes lists and for the verse image
 * screen, all against a real BibleDatabase opened for each test. Each list test seeds marks,
 * favourites or notes through db, opens a screen with open(), and then works on the first verse
 * row through that row's menu dialog. It then checks row colours, the row count or the chapter
 * intent that was started. The list cursor arrives off the main thread, so every change must be
 * followed by reload or waitFor before the rows are read. The helpers rely on list position 0
 * being a header: row() takes child 1, and adapter() unwraps the HeaderViewListAdapter.
 */
package kjv.study.bible.offline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the notes, highlighted and favourites lists, and the verse image screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Genesis 1:3 as the verse image screen is expected to show it; fromChapter passes it as
     * v_text, and the assertions rebuild the title from it.
     */
    private static final String LIGHT = "And God said, Let there be light: and there was light.";
    /**
     * Opened fresh in setUp; tests write marks, favourites and notes through it before any screen
     * opens, and the screens are expected to list exactly that data.
     */
    private BibleDatabase db;

    @Before
    public void setUp() {
        // FileProvider caches the first test's file roots in a static; each test has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Built on the Robolectric application, the same context the screens run in, so the
        // screens and the test see the same stored data.
        db = new BibleDatabase(RuntimeEnvironment.getApplication());
        // Must run before any setMark, toggleFavorite or saveNote call in a test.
        db.open();
    }

    @Test
    public void eachListOpensItsVerseInTheChapter() throws Exception {
        db.setMark("3", 1);        // Genesis 1:3
        db.toggleFavorite("2");    // Genesis 1:2
        db.saveNote(1, 1, 4, "light divided");
        // Aligned with screens by index: the highlighted list holds verse 3, the favourites list
        // verse 2 and the notes list verse 4.
        int[] verses = {3, 2, 4};
        List<Class<? extends Activity>> screens = List.of(HighlightedActivity.class, FavoritesActivity.class, NotesActivity.class);
        // Each screen holds a single row, so clicking it must start JourneysParts at book 1,
        // chapter 1, that verse, with 50 chapters; for example i = 2 expects "1 1 4 50".
        for (int i = 0; i < 3; i++) {
            Activity a = open(screens.get(i));
            // row() is list child 1 because child 0 is the title header.
            row(a).performClick();
            Intent chapter = shadowOf(a).getNextStartedActivity();
            assertEquals(JourneysParts.class.getName(), chapter.getComponent().getClassName());
            assertEquals("Genesis", chapter.getStringExtra("BookName"));
            // Joining the four extras into one string makes a failure show all of them at once; a
            // missing int extra reads as 0.
            assertEquals("1 1 " + verses[i] + " 50", chapter.getIntExtra("Book", 0) + " " + chapter.getIntExtra("Chap", 0)
                    + " " + chapter.getIntExtra("Ver", 0) + " " + chapter.getIntExtra("ChapQuant", 0));
        }
    }

    @Test
    public void notesRowTakesTheSheetColourAndLosesItOnUnmark() throws Exception {
        // The only note, on Genesis 1:4, so it is the single row.
        db.saveNote(1, 1, 4, "light divided");
        NotesActivity a = open(NotesActivity.class);
        int white = a.getResources().getColor(R.color.colorWhite);
        // An unmarked note row is expected to have a plain white background.
        assertEquals(white, background(row(a)));
        // The "mark" item opens the colour sheet; the violet button there stores the colour for
        // this verse.
        menu(a, R.string.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.violet).performClick();
        // The colour is stored and the list requeries, so the row is read only after a new cursor
        // arrives.
        reload(a);
        assertEquals(a.getResources().getColor(R.color.mjealousyJohanan), background(row(a)));
        // The row is marked now, so its menu offers mark_del instead of mark; menu() fails the
        // test if the item is missing.
        menu(a, R.string.mark_del);
        reload(a);
        assertEquals(white, background(row(a)));
    }

    @Test
    public void highlightedAndFavouriteRowsShowTheirMarkAndMenu() throws Exception {
        // Resolved through the application's resources because no activity exists yet; the raw
        // colour int is stored as the verse's mark.
        int pink = RuntimeEnvironment.getApplication().getResources().getColor(R.color.pignoranceTestimony);
        // Verse 3 gets mark 1 and verse 5 gets the pink colour; the assertions expect verse 3 as
        // child 1 and verse 5 as child 2.
        db.setMark("3", 1);
        db.setMark("5", pink);
        db.toggleFavorite("2");
        HighlightedActivity high = open(HighlightedActivity.class);
        ListView list = high.findViewById(R.id.versiculosList);
        // Mark 1 is the default mark colour; a stored colour is drawn as it is.
        assertEquals(high.getResources().getColor(R.color.colorMark), swatch(list.getChildAt(1)));
        assertEquals(pink, swatch(list.getChildAt(2)));
        // Removes the mark from the first row (verse 3), which leaves one highlighted verse after
        // the reload.
        menu(high, R.string.mark_del);
        reload(high);
        assertEquals(1, adapter(high).getCount());

        // Verse 2 is the only favourite, so row() is that verse.
        FavoritesActivity favs = open(FavoritesActivity.class);
        int white = favs.getResources().getColor(R.color.colorWhite);
        int violet = favs.getResources().getColor(R.color.mjealousyJohanan);
        menu(favs, R.string.mark);                    // an unmarked favourite offers "Mark"
        ShadowDialog.getLatestDialog().findViewById(R.id.violet).performClick();
        // Colours are read only after the row's fade has run out, otherwise the background would
        // still be mid-fade.
        reloadAndFade(favs);
        // A marked favourite is a white row with its swatch, as in the highlighted list.
        assertEquals(white + " " + violet, background(row(favs)) + " " + swatch(row(favs)));
        menu(favs, R.string.mark_del);
        reloadAndFade(favs);
        assertEquals(white, background(row(favs)));
        // fav_del must remove the row from the list and the favourite from the database, as the
        // last assertion checks.
        menu(favs, R.string.fav_del);
        reload(favs);
        assertEquals(0, adapter(favs).getCount());
        assertFalse(db.isFavorite("2"));
    }

    @Test
    public void notesListShowsANoteEditedFromItWhenItIsBack() throws Exception {
        // A single note, so the first row is the one being edited.
        db.saveNote(1, 1, 4, "light divided");
        // Kept as a controller so that later the lifecycle can be cycled as when the user returns
        // from the chapter screen.
        ActivityController<NotesActivity> list = Robolectric.buildActivity(NotesActivity.class).setup();
        NotesActivity a = list.get();
        // null as the old cursor means any first cursor ends the wait.
        waitFor(a, null);
        // The add_note item opens a dialog with the ver_nota field and an ok button.
        menu(a, R.string.add_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ver_nota)).setText("the light was good");
        dialog.findViewById(R.id.ok).performClick();
        // Saving the note is expected to move on to the chapter screen.
        assertEquals(JourneysParts.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Captured before the lifecycle cycle so waitFor can tell a fresh query from the cursor
        // already shown.
        Cursor shown = adapter(a).getCursor();
        // pause, stop, restart and resume mimic coming back to the list; the test expects the list
        // to requery then.
        list.pause().stop().restart().resume();
        // Waits until the adapter holds a cursor other than shown, so the row is read from the
        // requeried data.
        waitFor(a, shown);
        assertEquals("the light was good", text(row(a), R.id.ver_nota));
    }

    @Test
    public void sheetUnmarkPathFadesFromTheChosenColour() throws Exception {
        db.toggleFavorite("2");
        db.saveNote(1, 1, 4, "light divided");
        // Both screens are opened first, and each holds one row: favourite verse 2 and the note on
        // verse 4.
        Activity[] screens = {open(FavoritesActivity.class), open(NotesActivity.class)};
        // buttons and colours are aligned by index: favourites use the violet button, notes the
        // brown one.
        int[] buttons = {R.id.violet, R.id.brown};
        int[] colours = {R.color.mjealousyJohanan, R.color.ksatisfiedSaith};
        for (int i = 0; i < 2; i++) {
            menu(screens[i], R.string.mark);
            // A verse id the database does not hold: setMark stores nothing and the row fades back.
            AppHelper.instance.getPrefs(screens[i]).edit().putString("ver_id_color", "0").commit();
            // The verse id has been overwritten just before this click, so the click goes down the
            // unmark path.
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            // Read right after the click, with no reload or looper idle, so the row still shows
            // the chosen colour at the start of its fade.
            assertEquals(screens[i].getResources().getColor(colours[i]), background(row(screens[i])));
        }
    }

    @Test
    public void verseImageShowsThePassedVerseReloadsAndShares() {
        // fromChapter sends Genesis 1:3, so the title is the quoted verse text and the number line
        // reads "Genesis 1:3".
        VerseImageActivity a = Robolectric.buildActivity(VerseImageActivity.class, fromChapter()).setup().get();
        assertEquals("\"" + LIGHT + "\" Genesis 1:3", text(a, R.id.verseTitle) + " " + text(a, R.id.verseNumber));
        // Reload is expected to restart this same screen with the same verse text and number and
        // to finish the current one.
        a.findViewById(R.id.btn_reload).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(VerseImageActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(LIGHT + " 3", again.getStringExtra("v_text") + " " + again.getIntExtra("v_number", 0));
        assertTrue(a.isFinishing());

        // Share asks for the storage permission first; the image is shared either way.
        a = Robolectric.buildActivity(VerseImageActivity.class, fromChapter()).setup().get();
        a.findViewById(R.id.btn_share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission request shows up as a started activity and is consumed here, so the next
        // started activity read is the share.
        shadowOf(a).getNextStartedActivity();   // the system permission screen
        // A denial still leads to a share, with no target package set.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertShared(a, null);

        // With the permission held, each button shares to its app when that app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only these two packages are installed; the third button's app is left absent on purpose.
        for (String pkg : new String[]{"com.whatsapp", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        a.findViewById(R.id.btn_whats).performClick();
        assertShared(a, "com.whatsapp");
        a.findViewById(R.id.btn_face).performClick();
        assertShared(a, "com.facebook.orca");
        a.findViewById(R.id.btn_ig).performClick();
        assertShared(a, null);                  // Instagram is not installed
    }

    /**
     * The started activity wraps the real share in EXTRA_INTENT; its type must be image/jpeg and
     * its package must equal app. When app is null, both sides read "image/jpeg null". A stream
     * Uri must also be attached.
     */
    private static void assertShared(Activity a, String app) {
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg " + app, share.getType() + " " + share.getPackage());
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void verseImageDailyAndRandomSources() {
        // Home opens the daily verse when the toolbar notification left "Daily" behind.
        AppHelper.instance.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("ExtraData", "Daily").commit();
        // Read before Home starts, to give the expected values; the assertions use index 1 as the
        // text, 3 as the book name, 5 as the chapter and 4 as the verse.
        List<String> daily = AppHelper.instance.getDailyVerse(RuntimeEnvironment.getApplication());
        // The intent has no Ref extra; the stored "ExtraData" value is what sends Home to the
        // image screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        Intent toImage;
        // Home may start other screens first; the loop skips them until the image screen's intent
        // appears, and it throws if none does.
        do {
            toImage = shadowOf(home).getNextStartedActivity();
        } while (!VerseImageActivity.class.getName().equals(toImage.getComponent().getClassName()));
        VerseImageActivity a = Robolectric.buildActivity(VerseImageActivity.class, toImage).setup().get();
        assertEquals("\"" + daily.get(1) + "\"", text(a, R.id.verseTitle));
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(a, R.id.verseNumber));

        // Without extras ("Random") a verse comes from the database, and reload draws another.
        a = Robolectric.buildActivity(VerseImageActivity.class, new Intent()).setup().get();
        // A book name that starts with a word character and may contain spaces (so "1 Kings" also
        // fits), then chapter:verse.
        assertTrue(text(a, R.id.verseNumber).matches("\\w[\\w ]* \\d+:\\d+"));
        a.findViewById(R.id.btn_reload).performClick();
        // Reload in random mode restarts the screen without extras, so that another verse is
        // drawn.
        assertNull(shadowOf(a).getNextStartedActivity().getExtras());
    }

    /** As the chapter's "Share as image" sends Genesis 1:3. */
    private static Intent fromChapter() {
        // Only v_text, b_name, c_number and v_number are checked by the assertions; the other
        // extras are sent as the chapter screen sends them.
        return new Intent(RuntimeEnvironment.getApplication(), VerseImageActivity.class)
                .putExtra("ChapQuant", 50).putExtra("v_text", LIGHT).putExtra("b_name", "Genesis")
                .putExtra("v_number", 3).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("imgBg", 2).putExtra("ref", "Verses").putExtra("from", "verse");
    }

    /**
     * setup() runs create, start and resume; the loop then waits for the first cursor so rows
     * exist before the test reads them.
     */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        waitFor(a, null);
        return a;
    }

    /**
     * The list has a header, so its adapter is a HeaderViewListAdapter wrapping the CursorAdapter;
     * without a header this cast would fail.
     */
    private static CursorAdapter adapter(Activity a) {
        ListView list = a.findViewById(R.id.versiculosList);
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The loader queries off the main thread; waits for a cursor other than old. */
    private static void waitFor(Activity a, Cursor old) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 seconds; on timeout the loop ends quietly, and the
        // test's next assertion fails instead.
        for (int i = 0; i < 300 && (adapter(a).getCursor() == null || adapter(a).getCursor() == old); i++) {
            Thread.sleep(10);
            // Runs the main looper so that the loader's result, posted to the main thread, reaches
            // the adapter.
            ShadowLooper.idleMainLooper();
        }
        // One more idle once the cursor has arrived, so work posted by the swap (such as list
        // layout) runs before rows are read.
        ShadowLooper.idleMainLooper();
    }

    private static void reload(Activity a) throws InterruptedException {
        // If a single idle already swapped in a new cursor, nothing more is needed; otherwise the
        // helper waits for a cursor that differs from this one.
        Cursor shown = adapter(a).getCursor();
        ShadowLooper.idleMainLooper();
        if (adapter(a).getCursor() == shown) waitFor(a, shown);
    }

    /** The list reloads while the row's fade runs; then the fade's time passes. */
    private static void reloadAndFade(Activity a) throws InterruptedException {
        reload(a);
        // Moves the main looper's clock one second ahead so that the posted fade steps all run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The first verse row (list position 0 is the title header). */
    private static View row(Activity a) {
        // getChildAt returns only laid-out children, so this relies on the list having been laid
        // out after the last reload.
        return ((ListView) a.findViewById(R.id.versiculosList)).getChildAt(1);
    }

    /** Opens the first row's menu through its menu icon and picks the item titled titleId. */
    private static void menu(Activity a, int titleId) {
        // The row's menu icon shows an AlertDialog whose list holds the item titles. The item is
        // matched by its string, clicked with position and id both set to i, and the looper is
        // idled so the action's posted work runs.
        row(a).findViewById(R.id.ver_menu).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (a.getString(titleId).equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when the row's current state does not offer the item, for example mark on a row
        // that is already marked.
        fail("no menu item " + a.getString(titleId));
    }

    private static int background(View row) {
        // Assumes the row's background is a ColorDrawable; any other drawable throws here.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int swatch(View row) {
        // The book label is styled text, and its mark colour is the ForegroundColorSpan on its
        // first character.
        Spanned book = (Spanned) ((TextView) row.findViewById(R.id.ver_book)).getText();
        // getSpans(0, 1, ...) takes spans covering the first character; [0] throws if the row has
        // no swatch.
        return book.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
