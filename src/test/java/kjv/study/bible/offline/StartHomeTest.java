/*
 * Tests the launch path and the screens reached from home, sharing AppHelper's prefs with the app.
 * It covers the splash screen TekoahCommanded, the intro, Home's book grid with its tabs, the
 * options menu, night mode and exit dialog, BookActivity's chapter grid, ArrayedLamented's web
 * page and link handling, and the shortcut offer on JourneysParts. The grids load on a loader
 * thread, so each step that changes them is followed by waitFor, which polls the main looper.
 * clickItem and nameAt build cells through the adapter rather than relying on laid-out children.
 */
package kjv.study.bible.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3, 13 and 15: start, home, book, web pages and the shortcut offer. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The prefs Home and the other screens read and write; the tests seed and check lastBook,
     * lastTab, numRun, modType and ShorcutInstalled here.
     */
    private final SharedPreferences prefs = AppHelper.instance.getPrefs(app);

    @Test
    public void launcherShowsIntroOnceAndHomeCountsOnlyStartsFromSplashOrIntro() {
        // On a first launch the splash screen goes to the intro.
        Activity splash = Robolectric.buildActivity(TekoahCommanded.class).setup().get();
        Intent toIntro = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        // The next button is taken as the second child of the content root's first child, so this
        // depends on the intro layout.
        View next = ((ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Six taps reach the end of the intro, which then finishes and starts Home with Ref
        // "IntroActivity".
        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        assertTrue(intro.isFinishing());
        Intent toHome = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("IntroActivity", toHome.getStringExtra("Ref"));
        Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        // numRun counts Home starts whose Ref is "Splash" or "IntroActivity"; this one is the
        // first.
        assertEquals(1, prefs.getInt("numRun", 0));

        // On the second launch the intro is skipped and the splash goes straight to Home with Ref
        // "Splash".
        splash = Robolectric.buildActivity(TekoahCommanded.class).setup().get();
        toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("Splash", toHome.getStringExtra("Ref"));
        Robolectric.buildActivity(HomeActivity.class, toHome).setup();
        assertEquals(2, prefs.getInt("numRun", 0));

        // Coming back from other screens does not count.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Book")).setup();
        // Neither a Ref of "Book" nor an intent without Ref may raise numRun above 2.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(2, prefs.getInt("numRun", 0));
    }

    @Test
    public void homeListsTheBooksAndATapOpensTheBook() {
        HomeActivity home = startHome();
        GridView grid = home.findViewById(R.id.librosList);
        // The all-books tab holds 66 books; the new tab holds 27.
        assertEquals(66, grid.getAdapter().getCount());
        home.findViewById(R.id.newBooks).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 27);
        assertEquals("newBooks", prefs.getString("lastTab", ""));

        // The new tab starts at book 40, so position 5 is 40 + 5 = 45, Romans, which Home also
        // stores as lastBook.
        clickItem(grid, 5);
        assertEquals(45, prefs.getInt("lastBook", 0));
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("45 Romans", book.getIntExtra("Book", 0) + " " + book.getStringExtra("BookName"));
    }

    @Test
    public void tabsSplitAtBook39SwipeInOrderAndAreRemembered() {
        GridView grid = startHome().findViewById(R.id.librosList);
        // Negative dx drags left from x = 400; each left swipe moves to the next tab, wrapping
        // from new back to all.
        swipe(grid, -300); // left: all -> old -> new -> all
        waitFor(() -> grid.getAdapter().getCount() == 39);
        // The old tab ends at index 38, Malachi, the 39th book.
        assertEquals("Malachi", nameAt(grid, 38));
        swipe(grid, -300);
        waitFor(() -> grid.getAdapter().getCount() == 27);
        assertEquals("Matthew", nameAt(grid, 0));
        swipe(grid, -300);
        waitFor(() -> grid.getAdapter().getCount() == 66);
        swipe(grid, 300); // right: all -> new -> old
        waitFor(() -> grid.getAdapter().getCount() == 27);
        swipe(grid, 300);
        waitFor(() -> grid.getAdapter().getCount() == 39);
        // The tab reached last is stored, and a reopened Home starts on it.
        assertEquals("oldBooks", prefs.getString("lastTab", ""));

        GridView reopened = startHome().findViewById(R.id.librosList);
        assertEquals(39, reopened.getAdapter().getCount());
    }

    @Test
    public void reopenedHomeMarksTheLastBookInTheRememberedTab() {
        prefs.edit().putInt("lastBook", 45).putString("lastTab", "newBooks").commit();
        GridView grid = startHome().findViewById(R.id.librosList);
        // Runs 300 ms of the looper so that the delayed selection of the last book is applied.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Book 45 is at position 45 − 40 = 5 in the new tab and at 45 − 1 = 44 in the all-books
        // tab.
        assertEquals(5, grid.getCheckedItemPosition());
        assertEquals("Romans", nameAt(grid, 5));

        prefs.edit().putString("lastTab", "allBooks").commit();
        grid = startHome().findViewById(R.id.librosList);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(44, grid.getCheckedItemPosition());
    }

    @Test
    public void optionsMenuItemsOpenTheirScreens() {
        HomeActivity home = startHome();
        // items and screens are aligned by index.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class,
                SettingsActivity.class, ConcerningJourneyed.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The video and store items both open ArrayedLamented, with whoUrl "vid" or "str".
        for (String page : new String[]{"vid", "str"}) {
            shadowOf(home).clickMenuItem(page.equals("vid") ? R.id.menu_video : R.id.menu_store);
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(ArrayedLamented.class.getName() + page, web.getComponent().getClassName() + web.getStringExtra("whoUrl"));
        }
    }

    @Test
    public void storedNightModeTurnsTheScreensDarkWithLightText() {
        // AppCompat recreates every live activity when the mode changes; earlier tests' are stale here.
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        prefs.edit().putInt("modType", 2).commit();   // as Home's menu and the settings switch store it
        try {
            HomeActivity night = startHome();
            GridView grid = night.findViewById(R.id.librosList);
            // The decor view's background is expected to be a ColorDrawable; for night mode it
            // must be dark (luminance below 0.1) while the book names are light (above 0.5).
            int background = ((ColorDrawable) night.getWindow().getDecorView().getBackground()).getColor();
            View cell = grid.getAdapter().getView(0, null, grid);
            int text = ((TextView) cell.findViewById(R.id.libro_name)).getCurrentTextColor();
            assertTrue(Color.luminance(background) < 0.1f && Color.luminance(text) > 0.5f);
        } finally {
            ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
            // The default night mode is static, so it is reset to light for the tests that follow.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void backOffersExitWithNoMoreAndYes() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.onBackPressed();
        // "no" must close the dialog and keep Home open.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // "more" opens exit_url and finishes Home; the controller is destroyed so no live activity
        // remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(app.getString(R.string.exit_url), more.getDataString());
        assertTrue(home.isFinishing());
        controller.destroy();

        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().onBackPressed();
        // "yes" finishes a fresh Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void bookListsItsChaptersAndATapOpensTheChapter() {
        Intent intent = new Intent(app, BookActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        GridView grid = book.findViewById(R.id.librosList);
        // The chapter grid also loads off the main thread, so the wait covers the adapter being
        // null at first.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(50, grid.getAdapter().getCount());

        // Position 2 is chapter 3, and the intent carries the chapter count of 50.
        clickItem(grid, 2);
        Intent chapter = shadowOf(book).getNextStartedActivity();
        assertEquals(JourneysParts.class.getName(), chapter.getComponent().getClassName());
        assertEquals("Genesis 1:3 of 50", chapter.getStringExtra("BookName") + " " + chapter.getIntExtra("Book", 0)
                + ":" + chapter.getIntExtra("Chap", 0) + " of " + chapter.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void webPageLoadsUnderTheServerAndShowsAMessageOffline() {
        ArrayedLamented page = Robolectric.buildActivity(ArrayedLamented.class,
                new Intent(app, ArrayedLamented.class).putExtra("whoUrl", "vid")).setup().get();
        WebView web = page.findViewById(R.id.browser_view);
        // The page URL is server_url followed by whoUrl and "/".
        assertEquals(app.getString(R.string.server_url) + "vid/", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the second page must load no URL
        // and show no_internet instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        page = Robolectric.buildActivity(ArrayedLamented.class,
                new Intent(app, ArrayedLamented.class).putExtra("whoUrl", "str")).setup().get();
        // Idles the looper so that work posted by the page runs before the check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf((WebView) page.findViewById(R.id.browser_view)).getLastLoadedUrl());
        assertTrue(hasText(page.getWindow().getDecorView(), app.getString(R.string.no_internet)));
    }

    @Test
    public void webLinksGoToMailPhoneSmsAndMaps() {
        ArrayedLamented page = Robolectric.buildActivity(ArrayedLamented.class,
                new Intent(app, ArrayedLamented.class).putExtra("whoUrl", "str")).setup().get();
        WebView web = page.findViewById(R.id.browser_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A mailto link is handed to a chooser whose inner intent carries the address in
        // EXTRA_EMAIL and the subject parsed from the query.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.org?subject=Hi"));
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@b.org Hi", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "smsto:123"));
        assertEquals("smsto:123", shadowOf(page).getNextStartedActivity().getDataString());
        // The map scheme is rewritten into a maps web query with the place as q.
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(page).getNextStartedActivity().getDataString());

        // An http link returns false so the WebView loads it itself, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8080/str/2"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void secondChapterOpenedOffersTheShortcut() {
        // verseOpenCount is static and other tests open chapters in the same JVM, so it is reset
        // here. The first open must not store a shortcut; the second stores the shortcut id under
        // ShorcutInstalled.
        BibleApplication.verseOpenCount = 0;
        Intent intent = new Intent(app, JourneysParts.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis");
        Robolectric.buildActivity(JourneysParts.class, intent).setup();
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));
        Robolectric.buildActivity(JourneysParts.class, intent).setup();
        assertEquals(AppHelper.instance.getShortcutId(app), prefs.getInt("ShorcutInstalled", 0));
    }

    // Helpers

    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        // The grid is empty until the loader delivers, so startHome returns only once it has rows.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return home;
    }

    /** The grid loads on a loader thread; runs the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds of 10 ms (10,000,000 ns), about 10 seconds; the assertion after the
        // loop turns a timeout into a failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clickItem(GridView grid, int position) {
        // The cell is built through the adapter because the grid may have no laid-out child at
        // that position; performItemClick passes the adapter's item id.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
    }

    private static String nameAt(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.libro_name)).getText().toString();
    }

    private static void swipe(View view, float dx) {
        // All three events share the down time t and are spread 40 ms apart; y stays 200. For dx =
        // −300 the x values run 400, 250, 100, and for dx = 300 they run 50, 200, 350.
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? 400 : 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, 200, 0));
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the text's characters whatever CharSequence type the TextView
        // holds; the search then recurses depth-first through every child.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
