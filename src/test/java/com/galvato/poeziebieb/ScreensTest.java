/*
 * Robolectric tests that drive whole screens against the stub server: the PDF magazine reader, the
 * web page screen in each of its three ways of loading, the timed news page and the return from
 * it, the drawer's links, and the closing check. setUp starts the server before each test. Each
 * test then builds activities and reads the intents they start from Robolectric's shadows.
 * TestSupport's started and waitUntil move the main looper's clock forward while they wait, which
 * is what lets timed steps such as the ten-second news run inside a test.
 */
package com.galvato.poeziebieb;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.poeziebieb.activity.AgeActivity_;
import com.galvato.poeziebieb.activity.BookshelfActivity_;
import com.galvato.poeziebieb.activity.WebViewActivityDrawer_;
import com.galvato.poeziebieb.activity.WebViewActivity_;
import com.galvato.poeziebieb.helpers.ClosableContext;
import com.galvato.poeziebieb.helpers.ClosedHelper_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The magazine reader, the page screens, the news and the closing notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The news address. Tests compare it with the inputFile extra to tell the news page apart from
     * other web screens.
     */
    private static final String NEWS = "https://www.example.com/vakantiebieb/nieuws.html";

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Magazine 5 is downloaded for a logged-in account, so startReading starts MuPDFActivity_,
     * which is then built from the captured intent. A tap near the right edge turns to the next
     * page, and index 7 of 3 pages shows the last page.
     */
    @Test
    public void aMagazineShowsPageByPageAndKeepsItsProgress() throws Exception {
        loggedIn("blad@example.com");
        download(5, "Zomermagazine", false);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        app().startReading(shelf, app().db.getMagazine(5));
        ActivityController<MuPDFActivity_> controller = Robolectric.buildActivity(MuPDFActivity_.class, started(shelf, MuPDFActivity_.class)).setup();
        MuPDFActivity_ magazine = controller.get();
        assertEquals("1 van 3", magazine.pageNumber.getText().toString());
        assertNotNull(((ImageView) magazine.pageView).getDrawable());

        // setRight gives the view a width of 480 without a layout pass, so a tap at x 450 lands in
        // its right part.
        magazine.pageView.setRight(480);
        long now = SystemClock.uptimeMillis();
        magazine.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 450, 300, 0));
        magazine.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 450, 300, 0));
        assertEquals("2 van 3", magazine.pageNumber.getText().toString());
        magazine.showPage(7);
        assertEquals("3 van 3", magazine.pageNumber.getText().toString());
        magazine.showPage(2);

        // Pausing stores the progress. After showPage(2), the third of 3 pages, 2 / 3 × 100 gives
        // 66.67, the stored page is 2 and isBook is false.
        controller.pause();
        assertEquals(66.67f, app().db.getMagazine(5).getTotalProgress(), 0.01);
        assertEquals(2, (int) app().readingPreferences.currentPage().get());
        assertFalse(app().readingPreferences.isBook().get());
    }

    /**
     * Local true loads inputFile from the assets, local false loads it as a URL, and htmlData is
     * loaded directly with the up arrow hidden when disableControls is set. The drawer screen
     * loads its page as data with the asset folder as its base URL, so relative links in that page
     * resolve to assets.
     */
    @Test
    public void thePageScreenShowsAnAssetPageAWebAddressOrGivenHtml() throws Exception {
        WebViewActivity_ asset = Robolectric.buildActivity(WebViewActivity_.class, WebViewActivity_.intent(app()).local(true).inputFile("help.html").get()).setup().get();
        assertEquals("file:///android_asset/help.html", shadowOf((android.webkit.WebView) asset.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue((asset.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Checks that the run sees the app's assets, including the help.html the first screen
        // loaded.
        assertTrue(app().getAssets().list("").length > 0);
        app().getAssets().open("help.html").close();

        WebViewActivity_ web = Robolectric.buildActivity(WebViewActivity_.class, WebViewActivity_.intent(app()).local(false).inputFile(NEWS).get()).setup().get();
        assertEquals(NEWS, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        WebViewActivity_ html = Robolectric.buildActivity(WebViewActivity_.class, WebViewActivity_.intent(app()).disableControls(true).htmlData("<p>Gesloten</p>").get()).setup().get();
        assertEquals("<p>Gesloten</p>", shadowOf((android.webkit.WebView) html.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertEquals(0, html.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        WebViewActivityDrawer_ drawer = Robolectric.buildActivity(WebViewActivityDrawer_.class, WebViewActivityDrawer_.intent(app()).inputFile("overdezeapp.html").get()).setup().get();
        android.webkit.WebView page = drawer.findViewById(R.id.webView1);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Over deze app"));
        assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertNotNull(drawer.findViewById(R.id.left_drawer));
    }

    /**
     * With a logged-in account and the edition set to vorige-editie, AgeActivity_ opens the news,
     * and the duration setting is 10. Moving the clock 11 seconds forward brings AgeActivity_ back
     * with hidenews true, and a screen built from that intent must not start the news again.
     */
    @Test
    public void theNewsOpensForItsDurationAndThenTheScreenComesBackWithoutNews() throws Exception {
        loggedIn("nieuws@example.com");
        app().auth.edition().put("vorige-editie");
        AgeActivity_ age = Robolectric.buildActivity(AgeActivity_.class).setup().get();
        started(age, WebViewActivity_.class, page -> NEWS.equals(page.getStringExtra("inputFile")));
        assertEquals(10, new SettingsPreferences_(app()).duration().get().intValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent back = started(age, AgeActivity_.class);
        assertTrue(back.getBooleanExtra("hidenews", false));

        AgeActivity_ again = Robolectric.buildActivity(AgeActivity_.class, back).setup().get();
        // The sleep lets work on other threads post to the main looper, and idle then runs it, so
        // a late news intent is caught by the loop below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = nextStarted(again)) != null; ) {
            assertNotEquals(NEWS, next.getStringExtra("inputFile"));
        }
    }

    /**
     * After the shelf shows the news, drawer item 1 finishes the shelf. Once the shelf is
     * destroyed and the 11 seconds have passed, nothing may start the shelf again.
     */
    @Test
    public void aScreenLeftThroughTheDrawerDoesNotComeBackAfterTheNews() throws Exception {
        ActivityController<BookshelfActivity_> controller = Robolectric.buildActivity(BookshelfActivity_.class).setup();
        BookshelfActivity_ shelf = controller.get();
        shelf.openCustomTab(Uri.parse(NEWS), 10);
        started(shelf, WebViewActivity_.class, page -> NEWS.equals(page.getStringExtra("inputFile")));
        ((ListView) shelf.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        assertTrue(shelf.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (Intent next; (next = nextStarted(shelf)) != null; ) {
            assertNotEquals(BookshelfActivity_.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * With no active network, drawer item 3 must show the internet-required dialog instead of
     * opening anything.
     */
    @Test
    public void theDrawersNewsNeedsANetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BookshelfActivity_ shelf = Robolectric.buildActivity(BookshelfActivity_.class).setup().get();
        ((ListView) shelf.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        String expected = shelf.getString(R.string.internet_required_error_explanation);
        waitUntil("the no-network dialog shows", () -> expected.equals(latestDialogMessage()));
    }

    /**
     * Without a close date set here, the shelf opens the closing notice with htmlData set and
     * controls off, and the shelf itself stays open underneath it.
     */
    @Test
    public void pastTheCloseDateTheClosingNoticeShowsWithoutControls() throws Exception {
        BookshelfActivity_ shelf = Robolectric.buildActivity(BookshelfActivity_.class).setup().get();
        Intent notice = started(shelf, WebViewActivity_.class);
        assertTrue(notice.hasExtra("htmlData"));
        assertTrue(notice.getBooleanExtra("disableControls", false));
        assertFalse(shelf.isFinishing());
    }

    /** Counts the notices the closing check opens: past the date both the app and the server close. */
    private static int noticesFor(long closeDate) throws Exception {
        new SettingsPreferences_(app()).closedate().put(closeDate);
        new SettingsPreferences_(app()).notice().put("<h1>Gesloten</h1>");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts the calls to checkedClosing; the wait below expects one per closing source.
        AtomicInteger checked = new AtomicInteger();
        ClosedHelper_ closer = ClosedHelper_.getInstance_(screen);
        closer.checkClosed(new ClosableContext() {
            public void close() {
            }

            public Context getContext() {
                return screen;
            }

            public void checkedClosing() {
                checked.incrementAndGet();
            }
        });
        // The close date is in seconds, hence the × 1000 against currentTimeMillis. A date before
        // now waits for 2 calls; now plus 86400 seconds, one day ahead, waits for 1.
        waitUntil("the server has answered", () -> checked.get() == (closeDate * 1000 < System.currentTimeMillis() ? 2 : 1));
        shadowOf(Looper.getMainLooper()).idle();
        // shouldClose holds in both cases, because the server closes even when the app's date
        // still lies ahead.
        assertTrue(closer.shouldClose());
        int notices = 0;
        // Drains every started intent; each one must be a notice carrying the stored HTML.
        for (Intent next; (next = nextStarted(screen)) != null; ) {
            assertEquals("<h1>Gesloten</h1>", next.getStringExtra("htmlData"));
            notices++;
        }
        return notices;
    }

    /**
     * A past date gives two notices, and a date one day ahead gives one.
     */
    @Test
    public void theClosingCheckClosesByTheAppsDateAndByTheServer() throws Exception {
        assertEquals(2, noticesFor(1588284000L));
        assertEquals(1, noticesFor(System.currentTimeMillis() / 1000 + 86400));
    }
}
