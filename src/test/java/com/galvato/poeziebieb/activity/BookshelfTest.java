/*
 * Robolectric tests for the bookshelf grid, its navigation drawer and the privacy screen. `shelf`
 * builds the activity and then idles the main looper, so runnables posted during setup have run
 * before any assertion. Long-press menus are driven through the latest `AlertDialog`, and dragging
 * through raw `MotionEvent`s dispatched to the grid. Books and accounts are seeded with `download`
 * and `loggedIn` before the shelf is built, because the grid is filled when the activity starts.
 * Results are read from the grid's children, the app database, the preferences and the intents the
 * activity launches.
 */
package com.galvato.poeziebieb.activity;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.poeziebieb.Database;
import com.galvato.vakantiebieb.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private static ActivityController<BookshelfActivity_> shelf(Intent intent) {
        ActivityController<BookshelfActivity_> controller = Robolectric.buildActivity(BookshelfActivity_.class, intent).setup();
        // Without this idle, work the activity posts to the main thread during setup would not
        // have run yet, and the grid or drawer state could still be incomplete.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * `choice` is the row position in the long-press option list; these tests use 1 to start
     * dragging and 2 to delete.
     */
    private static void longPressAndChoose(View cover, int choice) {
        cover.performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list's item click is fired directly with a null view, passing `choice` as both
        // position and id, as a tap on that row would.
        options.getListView().performItemClick(null, choice, choice);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go through the grid's own `dispatchTouchEvent`, so the drag handling sees them as
        // a finger would; meta state is 0 and both event times are the same instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Walks the view tree depth-first and joins every `TextView`'s text, one per line. This lets a
     * test find a transient message such as a snackbar without knowing its view id.
     */
    private static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void theShelfShowsTheDownloadsAndATapReadsTheBook() throws Exception {
        loggedIn("plank@example.com");
        download(1, "De zomer aan zee", true);
        download(2, "Moord in de duinen", true);
        download(5, "Zomermagazine", false);
        BookshelfActivity_ activity = shelf(new Intent()).get();
        // Two books and one magazine give three cells, so books and magazines share one grid.
        assertEquals(3, activity.gridview.grid.getChildCount());
        assertEquals(activity.getString(R.string.drawer_boekenkast), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        ((BookView) activity.gridview.grid.getChildAt(1)).bookCover.performClick();
        started(activity, ReaderActivity_.class);
        assertEquals(1, (int) app().readingPreferences.bookID().get());
        assertTrue(app().readingPreferences.isBook().get());
    }

    @Test
    public void aDraggedOrderIsKeptOnPauseForBooksAndMagazines() throws Exception {
        loggedIn("slepen@example.com");
        download(1, "De zomer aan zee", true);
        download(2, "Moord in de duinen", true);
        download(5, "Zomermagazine", false);
        ActivityController<BookshelfActivity_> controller = shelf(new Intent());
        BookshelfActivity_ activity = controller.get();
        // Book 2 heads the initial order, which the drag below then changes.
        assertEquals(2, activity.media.get(0).getID());

        // Option 1 of the cover's long-press menu switches the shelf into drag mode.
        longPressAndChoose(((BookView) activity.gridview.grid.getChildAt(0)).bookCover, 1);
        assertTrue(activity.userIsDragging());
        View first = activity.gridview.grid.getChildAt(0);
        View second = activity.gridview.grid.getChildAt(1);
        // Down inside the first cell, move to the second, up there: each point is 5 px inside the
        // cell's top-left corner, so it lands in that cell. This swaps the first two items.
        touch(activity.gridview.grid, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5);
        touch(activity.gridview.grid, MotionEvent.ACTION_MOVE, second.getLeft() + 5, second.getTop() + 5);
        touch(activity.gridview.grid, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5);
        // Back while dragging only ends drag mode; the activity must not finish.
        activity.onBackPressed();
        assertFalse(activity.userIsDragging());
        assertFalse(activity.isFinishing());

        // The new order is written to the database only on pause. Book 1, book 2 and the magazine
        // get 0, 1 and 2, so books and magazines share one order sequence.
        controller.pause();
        assertEquals(0, app().db.getBook(1).getOrder());
        assertEquals(1, app().db.getBook(2).getOrder());
        assertEquals(2, app().db.getMagazine(5).getOrder());
    }

    @Test
    public void deleteRemovesTheRowAndFileAndTheShelfRestartsWithASnackbar() throws Exception {
        loggedIn("weg@example.com");
        download(3, "Het geheim van de vuurtoren", true);
        download(4, "Kamperen met Kiki", true);
        BookshelfActivity_ activity = shelf(new Intent()).get();
        // The file path is taken before deleting, because `getBook(3)` returns null afterwards.
        File file = activity.filesystem.readableFile(app().db.getBook(3));
        longPressAndChoose(((BookView) activity.gridview.grid.getChildAt(1)).bookCover, 2);

        assertNull(app().db.getBook(3));
        assertNotNull(app().db.getBook(4));
        assertFalse(file.exists());
        // After a delete the shelf starts a new shelf and finishes itself. The new one is built
        // from that captured intent, and its window then holds the deleted title's message.
        Intent restart = started(activity, BookshelfActivity_.class);
        assertTrue(activity.isFinishing());
        BookshelfActivity_ restarted = shelf(restart).get();
        assertEquals(1, restarted.gridview.grid.getChildCount());
        assertTrue(shownTexts(restarted.getWindow().getDecorView()).contains(restarted.getString(R.string.item_deleted, "Het geheim van de vuurtoren")));
    }

    @Test
    public void anEmptyShelfOpensTheDrawerOnceAndTheShelfSendsAnalyticsFetchesSettingsAndClearsUnusedFiles() throws Exception {
        // `drawerRevealed` is a static field, read with `set(null, ...)`. It is reset here so the
        // once-only drawer reveal happens in this test whatever ran earlier in the same class
        // loader.
        Field revealed = BookshelfActivity.class.getDeclaredField("drawerRevealed");
        revealed.setAccessible(true);
        revealed.set(null, false);
        // A file named `77` in the `EPUB` folder matches no download, so the shelf should remove
        // it as unused.
        File unused = new File(new File(app().getFilesDir(), "EPUB"), "77");
        unused.getParentFile().mkdirs();
        assertTrue(unused.createNewFile());
        // Calling `startServer` again gives access to the server object, and its public
        // `analytics` list is read by reflection.
        Object server = startServer();
        List<?> analytics = (List<?>) server.getClass().getField("analytics").get(server);
        // The current count is kept so that only analytics sent by this shelf make the wait below
        // succeed.
        int sent = analytics.size();

        BookshelfActivity_ activity = shelf(new Intent()).get();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        waitUntil("the unused file is removed", () -> !unused.exists());
        waitUntil("the analytics are sent", () -> analytics.size() > sent);
        assertTrue(analytics.get(analytics.size() - 1).toString().contains("font-size"));
        waitUntil("the settings are stored", () -> app().getSharedPreferences("SettingsPreferences", 0).getInt("duration", 0) == 10);

        // A second shelf in the same test finds the static flag already set, so the drawer stays
        // closed.
        BookshelfActivity_ again = shelf(new Intent()).get();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void theDrawerOffersTheAppsScreens() throws Exception {
        BookshelfActivity_ activity = shelf(new Intent()).get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Integer> texts = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            texts.add(((NavItem) drawer.getAdapter().getItem(i)).text);
        }
        // The drawer's items, compared by their `NavItem.text` string ids in order; the clicks
        // below rely on these positions.
        assertEquals(java.util.Arrays.asList(R.string.drawer_boekenkast, R.string.drawer_boekenuitzoeken_volwassenen,
                R.string.drawer_boekenuitzoeken_jeugd, R.string.drawer_notification, R.string.drawer_question, R.string.drawer_privacy), texts);

        drawer.performItemClick(null, 1, 1);
        assertEquals("volwassen", started(activity, BookCatalogActivity_.class).getStringExtra("key"));
        // A fresh shelf is built after each catalogue click, before the next item is clicked.
        activity = shelf(new Intent()).get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        assertEquals("jeugd", started(activity, BookCatalogActivity_.class).getStringExtra("key"));
        activity = shelf(new Intent()).get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        String help = activity.getString(R.string.url_help);
        started(activity, WebViewActivity_.class, page -> help.equals(page.getStringExtra("inputFile")));
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        started(activity, WebViewActivity_.class, page -> "https://www.example.com/vakantiebieb/nieuws.html".equals(page.getStringExtra("inputFile")));
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        started(activity, PrivacyActivity_.class);

        // Once book 2 is downloaded and recorded as the last book read, position 1 shows
        // `drawer_leesverder` instead of the adult catalogue, and tapping it opens the reader.
        loggedIn("verder@example.com");
        download(2, "Moord in de duinen", true);
        app().readingPreferences.bookID().put(2);
        app().readingPreferences.isBook().put(true);
        activity = shelf(new Intent()).get();
        drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(R.string.drawer_leesverder, ((NavItem) drawer.getAdapter().getItem(1)).text);
        drawer.performItemClick(null, 1, 1);
        started(activity, ReaderActivity_.class);
    }

    @Test
    public void privacyKeepsTheCookieChoiceAndShowsTheUnderSixteenText() throws Exception {
        PrivacyActivity_ activity = Robolectric.buildActivity(PrivacyActivity_.class).setup().get();
        ((android.widget.CheckBox) activity.findViewById(R.id.privacyMarketingCookiesCheckBox)).setChecked(true);
        assertTrue(app().auth.marketingCookies().get());
        // `clickLink` follows the link in the privacy text labelled `"privacyverklaring"`, which
        // must open the policy page in the web view.
        clickLink(activity.findViewById(R.id.privacyText), "privacyverklaring");
        assertEquals(activity.getString(R.string.url_privacypolicy), started(activity, WebViewActivity_.class).getStringExtra("inputFile"));

        // With `sixteenOrOlder` false, a new privacy screen shows the under-sixteen introduction
        // and hides the marketing-cookie block entirely.
        app().auth.sixteenOrOlder().put(false);
        PrivacyActivity_ younger = Robolectric.buildActivity(PrivacyActivity_.class).setup().get();
        assertEquals(younger.getString(R.string.drawer_privacy_younger_than_sixteen), ((TextView) younger.findViewById(R.id.privacyIntroductionText)).getText().toString());
        assertEquals(View.GONE, younger.findViewById(R.id.privacyMarketingCookiesBlock).getVisibility());
    }
}
