/*
 * Robolectric tests of the reader screen, run against the test server from TestSupport. openBook
 * logs in a new account, downloads a two-chapter book, opens it from a bare shelf activity and
 * starts the reader with the intent the shelf sent. Robolectric runs no real WebView, so
 * countPages and pageLoaded act as the WebView by calling the reader's own client callbacks by
 * hand. Page counts must come in before page turns can work. The controller and reader fields are
 * filled only by openBook or by the decode-failure test, so the helpers below need one of those to
 * run first.
 */
package com.galvato.poeziebieb.activity;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galvato.poeziebieb.QuickTypable;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.preferences.ReadingSettings;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.vakantiebieb.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Null until openBook or the decode-failure test builds the reader; the helpers use it without
     * checking.
     */
    private ActivityController<ReaderActivity_> controller;
    private ReaderActivity_ reader;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Downloads book 1 (two chapters) and opens it from the shelf's code path. */
    private void openBook() throws Exception {
        // The nanoTime suffix gives every call a new address, so no test reuses an account an
        // earlier test logged in with.
        loggedIn("lezen" + System.nanoTime() + "@example.com");
        download(1, "De zomer aan zee", true);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        app().openBook(shelf, 1);
        // Robolectric does not start activities itself. started gives back the intent the shelf
        // asked for, and the test builds the reader from that intent.
        Intent read = started(shelf, ReaderActivity_.class);
        controller = Robolectric.buildActivity(ReaderActivity_.class, read).setup();
        reader = controller.get();
        // The first chapter loads asynchronously, so the test polls until the reader has its book.
        waitUntil("the first chapter loads", () -> reader.book != null);
    }

    /** What the WebView would report: the hidden reader's page count of each chapter in turn. */
    private void countPages(int... totals) {
        // Each chapter needs a finished page load on the hidden reader followed by an alert whose
        // message is that chapter's page count. countPages(2, 3) reports 2 pages for chapter one
        // and 3 for chapter two, which makes 5 in all.
        for (int total : totals) {
            reader.invisViewClient.onPageFinished(reader.invisibleReader, "");
            // The result receiver does nothing, because only the message text matters to the
            // reader.
            reader.invisChromeClient.onJsAlert(reader.invisibleReader, "", String.valueOf(total), new JsResult(result -> { }));
        }
    }

    /** The visible reader finishes loading its chapter; page turns are allowed again after it. */
    private void pageLoaded() {
        reader.viewClient.onPageFinished(reader.readerWeb, "");
        // Runs main-looper work that is queued up to a second ahead, so page turns are allowed
        // again after this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String shownPage() {
        // Lets pending main-thread updates reach the progress text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return reader.readerProgressText.getText().toString();
    }

    private void touch(int action, float x, long time) {
        // The y coordinate is always 100 and the down time equals the event time; only the action
        // and x change.
        reader.readerWeb.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100, 0));
    }

    @Test
    public void theBookOpensDecodedWithItsStylesAndItsPagesTurnByKeyTapAndSwipe() throws Exception {
        openBook();
        // The page goes in through loadDataWithBaseURL, so its HTML holds the chapter text, the
        // stylesheet link and the font family of the first font.
        String page = shadowOf(reader.readerWeb).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Het huis stond nog precies"));
        assertTrue(page.contains("file:///android_asset/readpage.css"));
        assertTrue(page.contains("font-family:" + ReadingSettings.getFonts().get(0).getCode()));
        // Opening the book leaves a decoded copy of the EPUB on disk.
        assertTrue(FileSystem_.getInstance_(app()).decryptedFile(new QuickTypable(ServerBook.Type.EPUB, 1)).exists());

        countPages(2, 3);
        pageLoaded();
        assertEquals(5, reader.totalPages);
        // The reader counts from 1, so the first page of 5 shows "1 van 5".
        assertEquals("1 van 5", shownPage());

        // Volume up turns forward and volume down turns back. A null KeyEvent is enough, since
        // only the key code is passed.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals("2 van 5", shownPage());
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals("1 van 5", shownPage());

        // With a width of 480, the tap point at 90% of the width is x = 432.
        reader.readerWeb.setRight(480); // Robolectric's WebView lays itself out empty
        long now = SystemClock.uptimeMillis();
        float right = reader.readerWeb.getWidth() * 0.9f;
        touch(MotionEvent.ACTION_DOWN, right, now);
        touch(MotionEvent.ACTION_UP, right, now + 50);
        // A tap changes the page only after the main looper has run 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("2 van 5", shownPage());

        now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, right, now);
        // A right-to-left swipe of 400 px over 40 ms turns forward. From page 2, the last page of
        // chapter one, this moves to chapter two (resource 1) before that chapter loads.
        touch(MotionEvent.ACTION_MOVE, right - 200, now + 20);
        touch(MotionEvent.ACTION_UP, right - 400, now + 40);
        assertEquals(1, (int) app().readingPreferences.currentResource().get());
        pageLoaded();
        // After the load it is page 1 of chapter two, which is 2 + 1 = 3 of 5.
        assertEquals("3 van 5", shownPage());
        assertTrue(shadowOf(reader.readerWeb).getLastLoadDataWithBaseURL().data.contains("Onder de vloer van de zolder"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause();
        // The 3 seconds the looper ran count as reading time, and pausing saves it.
        assertTrue(app().db.getBook(1).getTimeRead() >= 3);
        // Progress is (page - 1) / (total - 1): (3 - 1) / (5 - 1) = 50%.
        assertEquals(50f, app().db.getBook(1).getTotalProgress(), 0.01);
        assertEquals(1, app().db.getBook(1).getCurrentPage());
        assertEquals(1, app().db.getBook(1).getCurrentResource());
    }

    @Test
    public void thePageArithmeticAtTheEndsOfAChapterAndOfTheBook() throws Exception {
        openBook();
        // The test sets the chapter totals by hand to 5 and 8 pages (13 in all), instead of
        // counting them.
        reader.pageTotals.clear();
        reader.pageTotals.addAll(Arrays.asList(5, 8));
        reader.totalPages = 13;
        // The flag is static, so a load left over from openBook would otherwise block the page
        // turns below.
        ReaderActivity.isLoadingResource = false;
        app().readingPreferences.currentResource().put(1);
        app().readingPreferences.currentPage().put(3);
        reader.updateCurrentPage();
        // Page 3 of chapter two is 5 + 3 = 8 overall. The bar shows (8 - 1) / 12 = 58.3%,
        // truncated to 58.
        assertEquals("8 van 13", shownPage());
        assertEquals(58, reader.seekBar.getProgress());

        app().readingPreferences.currentPage().put(8);
        // Page 8 is the last page of the last chapter, so nothing moves.
        reader.nextPage();
        assertEquals("the end of the book", 8, (int) app().readingPreferences.currentPage().get());
        assertEquals(1, (int) app().readingPreferences.currentResource().get());

        app().readingPreferences.currentPage().put(1);
        reader.previousPage();
        assertEquals("back over the chapter's start", 0, (int) app().readingPreferences.currentResource().get());
        // A turn back over a chapter start marks the page as -1 until that chapter has loaded.
        assertEquals(-1, (int) app().readingPreferences.currentPage().get());
        pageLoaded();
        // After the load the -1 becomes the chapter's last page, which is 5 from pageTotals.
        assertEquals("the last page of the chapter", 5, (int) app().readingPreferences.currentPage().get());

        app().readingPreferences.currentPage().put(1);
        // Page 1 of chapter one has no page before it, so nothing moves.
        reader.previousPage();
        assertEquals("the start of the book", 1, (int) app().readingPreferences.currentPage().get());
        assertEquals(0, (int) app().readingPreferences.currentResource().get());

        reader.seekBar.setProgress(50);
        // Only releasing the bar moves the reader. 50% of the 12 steps is 6, so overall page 7,
        // which is page 7 - 5 = 2 of chapter two.
        shadowOf(reader.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.seekBar);
        assertEquals("page 7 is the second of chapter 2", 1, (int) app().readingPreferences.currentResource().get());
        assertEquals(2, (int) app().readingPreferences.currentPage().get());
        reader.seekBar.setProgress(0);
        // 0% goes back to page 1 of chapter one.
        shadowOf(reader.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.seekBar);
        assertEquals(0, (int) app().readingPreferences.currentResource().get());
        assertEquals(1, (int) app().readingPreferences.currentPage().get());

        pageLoaded();
        reader.pageTotals.clear();
        // With no chapter totals known, nextPage does nothing.
        reader.nextPage();
        assertEquals("no turn before the chapter is counted", 1, (int) app().readingPreferences.currentPage().get());
    }

    @Test
    public void aLinkInTheBookOpensItsChapterAtTheAnchor() throws Exception {
        openBook();
        countPages(2, 3);
        pageLoaded();
        // The link points into the unpacked book under the cache directory. The reader catches it,
        // opens chapter two and keeps the part after # as the anchor to scroll to.
        reader.viewClient.shouldOverrideUrlLoading(reader.readerWeb, "file://" + app().getCacheDir() + "/epubcache/OEBPS/chapter2.xhtml#start");
        assertEquals(1, (int) app().readingPreferences.currentResource().get());
        assertEquals("start", app().readingPreferences.moveToAnchor().get());
        assertTrue(shadowOf(reader.readerWeb).getLastLoadDataWithBaseURL().data.contains("Onder de vloer van de zolder"));
    }

    @Test
    public void theSettingsButtonsChangeThemeFontSizeAndAlignmentAndOpenHelpAndThePanel() throws Exception {
        openBook();
        // Item 2 of the theme dialog becomes the theme index, and its background colour is painted
        // on the root view of the content.
        reader.findViewById(R.id.readerButtonTheme).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, (int) app().readingStyle.themeIndex().get());
        int background = android.graphics.Color.parseColor(ReadingSettings.getThemes().get(2).getBackgroundColor());
        assertEquals(background, ((ColorDrawable) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());

        reader.findViewById(R.id.readerButtonFont).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView fontList = fonts.findViewById(R.id.fontList);
        fontList.performItemClick(null, 1, 1);
        assertEquals(1, (int) app().readingStyle.fontIndex().get());
        SeekBar size = fonts.findViewById(R.id.fontSizeSeek);
        // A seek bar value of 8 gives a font size of 20 px.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 8, true);
        assertEquals(20, (int) app().readingStyle.fontSize().get());
        // Style changes go in through loadUrl on the shown page, not by reloading the chapter.
        assertTrue(shadowOf(reader.readerWeb).getLastLoadedUrl().contains("font-size:20px"));

        reader.findViewById(R.id.readerButtonSettings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, (int) app().readingStyle.textAlignIndex().get());
        assertTrue(shadowOf(reader.readerWeb).getLastLoadedUrl().contains("text-align:" + ReadingSettings.getAligns().get(1).getCode()));

        reader.findViewById(R.id.readerButtonPanel).performClick();
        // The panel button shows the bar holding the seek bar.
        assertEquals(View.VISIBLE, ((View) reader.seekBar.getParent()).getVisibility());
        reader.findViewById(R.id.readerButtonHelp).performClick();
        Intent help = started(reader, WebViewActivity_.class);
        // Help opens the local help.html in the web view screen.
        assertEquals("help.html", help.getStringExtra("inputFile"));
        assertTrue(help.getBooleanExtra("local", false));
    }

    @Test
    public void theChaptersListTheTableOfContentsAndATapJumpsThere() throws Exception {
        openBook();
        // The chapter screen is built without an intent. It lists the contents of the book that
        // openBook opened: two entries, the second titled "De brief".
        ChapterActivity_ chapters = Robolectric.buildActivity(ChapterActivity_.class).setup().get();
        ListView list = chapters.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("De brief", ((ChapterActivity.TOCStrip) list.getAdapter().getItem(1)).title);
        list.performItemClick(null, 1, 1);
        // A tap closes the list and leaves the chapter and anchor in the reading preferences for
        // the reader to use.
        assertTrue(chapters.isFinishing());
        assertEquals(1, (int) app().readingPreferences.currentResource().get());
        assertEquals("start", app().readingPreferences.moveToAnchor().get());
    }

    @Test
    public void aBookThatFailsToDecodeSaysSoAndOpensOnceItsFileIsThere() throws Exception {
        loggedIn("kapot" + System.nanoTime() + "@example.com");
        // The book has a row in the database but was never downloaded, so opening it must fail.
        app().db.addBook(1, "De zomer aan zee", "Anna de Vries");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        app().openBook(shelf, 1);
        String failed = shelf.getString(R.string.general_error_explanation);
        waitUntil("the failure shows", () -> failed.equals(latestDialogMessage()));
        // On failure the progress dialog is gone and no decoded file is left behind.
        assertFalse(app().pd.isShowing());
        assertFalse(FileSystem_.getInstance_(app()).decryptedFile(new QuickTypable(ServerBook.Type.EPUB, 1)).exists());

        // A fresh row and download make the same book open normally.
        app().db.deleteBook(1);
        download(1, "De zomer aan zee", true);
        app().openBook(shelf, 1);
        controller = Robolectric.buildActivity(ReaderActivity_.class, started(shelf, ReaderActivity_.class)).setup();
        reader = controller.get();
        waitUntil("the first chapter loads", () -> reader.book != null);
        assertTrue(shadowOf(reader.readerWeb).getLastLoadDataWithBaseURL().data.contains("Het huis stond nog precies"));
    }

    @Test
    public void aChapterKeepsItsLineBreaksAndLosesItsScripts() throws Exception {
        Book book = new Book();
        book.addSection("Een", new Resource(("<html><head><script type=\"text/javascript\">alert('x');</script></head>"
                + "<body><p>aan het eind van de regel\nbegint de volgende</p></body></html>").getBytes("UTF-8"), "een.xhtml"));
        // The activity is only created, not set up, because getResourceContents needs only the
        // book and the chapter index.
        String page = Robolectric.buildActivity(ReaderActivity_.class).get().getResourceContents(book, 0);
        // Newlines inside the text are kept and the script is dropped. A jQuery script tag is
        // added in its place.
        assertTrue(page.contains("regel\nbegint"));
        assertFalse(page.contains("alert"));
        assertTrue(page.contains("jquery-3.4.1.min.js"));
    }

    @Test
    public void theStoredBookIsDecodedByInvertingEveryByte() throws Exception {
        byte[] stored = new byte[20000];
        for (int i = 0; i < stored.length; i++) {
            // The byte values wrap: i = 37 gives 259, stored as 3.
            stored[i] = (byte) (i * 7);
        }
        // Book 9 is written straight to the readable file, without any download.
        File file = FileSystem_.getInstance_(app()).readableFile(new QuickTypable(ServerBook.Type.EPUB, 9));
        Files.write(file.toPath(), stored);
        app().decryptBook(app(), 9);
        File decoded = FileSystem_.getInstance_(app()).decryptedFile(new QuickTypable(ServerBook.Type.EPUB, 9));
        // Decoding runs asynchronously, so the test waits until the decoded file has all 20000
        // bytes.
        waitUntil("the book is decoded", () -> decoded.length() == stored.length);
        byte[] bytes = Files.readAllBytes(decoded.toPath());
        for (int i = 0; i < stored.length; i++) {
            // Each byte comes out bitwise inverted: a stored 7 reads back as ~7 = -8.
            assertEquals((byte) ~stored[i], bytes[i]);
        }
    }
}
