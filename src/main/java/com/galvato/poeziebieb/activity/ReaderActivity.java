/*
 * Shows an EPUB book one content resource at a time in a WebView and turns pages by scrolling it
 * horizontally, one window width per page. The reading position lives in app.readingPreferences as
 * a resource index plus a 1-based page, where -1 stands for the last page of that resource. Taps,
 * swipes, volume keys, the seek bar, internal links and the chapter list change the position and
 * then call loadResource or scrollToPage. A second, invisible WebView loads each resource in order
 * to count its pages, filling pageTotals and totalPages. Those totals drive the page counter, the
 * seek bar and the end checks in nextPage. Theme, font, size and alignment come from
 * app.readingStyle and are injected as CSS on load and live; font and layout changes restart the
 * measuring, and seconds spent reading are saved with the position on pause.
 */
package com.galvato.poeziebieb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvato.poeziebieb.Database;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.ReaderWebChromeClient;
import com.galvato.poeziebieb.ReaderWebViewClient;
import com.galvato.poeziebieb.ResultListener;
import com.galvato.poeziebieb.ShouldInterceptListener;
import com.galvato.poeziebieb.activity.reader.ReaderView;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.helpers.FontHelper;
import com.galvato.poeziebieb.preferences.ReadingSettings;
import com.galvato.vakantiebieb.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Implements Handler.Callback so the static urlHandler delivers delayed tap and link-click
 * messages to handleMessage on this instance.
 */
@EActivity(R.layout.reader_activity)
public class ReaderActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Application object with the database, the saved reading position (readingPreferences) and
     * the style choices (readingStyle) used throughout.
     */
    @App
    PoezieBiebApplication app;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById
    ViewGroup toolbarContainer;

    @Bean
    FileSystem fileSystem;

    @ViewById(R.id.readerButtonSeek)
    View readerButtonSeek;

    @ViewById(R.id.pageTotalProgress)
    LinearLayout pageTotalProgress;

    @ViewById(R.id.readerProgress)
    TextView readerProgressText;

    @ViewById(R.id.readerProgressBar)
    SeekBar seekBar;

    @ViewById(R.id.top_progress)
    ProgressBar topProgressBar;

    @ViewById(R.id.bottomButtons)
    ViewGroup buttons;

    /**
     * Visible WebView holding the current resource; page turns scroll it horizontally by whole
     * window widths.
     */
    @ViewById(R.id.reader)
    ReaderView readerWeb;

    /**
     * Second WebView that loads each resource in turn only to measure how many window widths wide
     * it is; its results fill pageTotals.
     */
    @ViewById(R.id.inivisbleReader)
    ReaderView invisibleReader;

    /**
     * Painted in the theme background while a page jumps, then made almost fully transparent again
     * by hideCover.
     */
    @ViewById(R.id.readerCover)
    View cover;

    /**
     * Loading overlay, shown and hidden only together with the priority cover.
     */
    @ViewById(R.id.readerLoader)
    LinearLayout loadingOverlay;

    /**
     * Each loadResource and loadPageTotal call sets a fresh load listener on these clients just
     * before loading HTML.
     */
    ReaderWebViewClient viewClient;
    ReaderWebViewClient invisViewClient;

    /**
     * Script results are reported through alert() calls; loadPageTotal and scrollToAnchor add
     * result listeners on these clients right before running such a script.
     */
    ReaderWebChromeClient chromeClient;
    ReaderWebChromeClient invisChromeClient;

    /**
     * Removes every script element, lazily matching up to the nearest closing tag, across lines
     * and in any letter case.
     */
    Pattern removeScript = Pattern.compile("<script.*?/script>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Only the first literal <head> is replaced, so a head tag carrying attributes gets no
     * injected jQuery or reader stylesheet.
     */
    Pattern replaceHead = Pattern.compile("<head>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
    /**
     * Matches image file extensions anywhere in the markup, not only in src attributes;
     * getResourceContents appends a random query to each match.
     */
    Pattern replaceImages = Pattern.compile("\\.(jpeg|jpg|png|bmp|gif)", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);

    /**
     * Seconds counted by timer since the last save in onPause.
     */
    int timeReadThisSession = 0;

    Handler timerHandler = new Handler();
    /**
     * Reposts itself every second while the activity is resumed; onResume starts it and onPause
     * removes it, so time in the background is not counted.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            timeReadThisSession++;
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The reader width is split into this many tap zones: the left third goes back, the right
     * third goes forward, the middle toggles the bars.
     */
    final int TAP_DIVISIONS = 3;
    /**
     * Minimum horizontal travel in pixels, and with the next value the minimum horizontal speed in
     * pixels per second, for a fling to turn the page.
     */
    final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Page count per resource, indexed like book.getContents(); the measuring chain appends in
     * order, so a shorter list means later resources are not measured yet.
     */
    List<Integer> pageTotals = new ArrayList<>();
    Book book;

    /**
     * True while the measuring chain runs; loadPageTotals returns early while it is set.
     */
    boolean loadingPageTotals = false;
    /**
     * Set when font or layout changes; the next loadPageTotal step sees it and starts the
     * measuring over from resource 0.
     */
    boolean shouldRestartLoadingPageTotals = false;

    Random rnd = new Random();
    /**
     * Static, so shared by every instance; set by loadResource and cleared 400 ms after the page
     * is positioned, blocking page turns in between.
     */
    static boolean isLoadingResource = false;
    /**
     * Sum of pageTotals once measuring finishes, and 0 while a run is going.
     */
    int totalPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so the request comes
        // ahead of super.onCreate; its boolean result is only printed.
        System.out.println(supportRequestWindowFeature(Window.FEATURE_PROGRESS));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the read-time counter; a new urlHandler is made on each resume with this instance
        // as its callback.
        timerHandler.post(timer);
        urlHandler = new Handler(this);


        // Reapplies the bar state the activity had: a visible action bar means normal mode, a
        // hidden one means immersive mode.
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                backToNormal();
            } else {
                setImmersive();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timer);

        // Nothing is saved before a book has been loaded. Progress percent is the resource index
        // over the resource count, so resource 3 of 12 stores 25. The counter is reset so the next
        // pause adds only new seconds.
        if (book != null) {
            app.db.addTimeToBook(app.readingPreferences.bookID().get(), timeReadThisSession);
            app.db.setBookProgress(
                    app.readingPreferences.bookID().get(),
                    ((float)app.readingPreferences.currentResource().get() / book.getContents().size()) * 100,
                    app.readingPreferences.currentResource().get(),
                    app.readingPreferences.currentPage().get());
            timeReadThisSession = 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reader_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the chapter list with request code 1; its return reloads the resource in
            // onActivityResult.
            case R.id.action_search:
                Intent i = new Intent(this, ChapterActivity_.class);
                startActivityForResult(i, 1);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 reloads the resource at the saved position whatever the result code is.
        switch (requestCode) {
            case 1:
                loadResource();
        }
    }

    @AfterViews
    void setupActionBar() {
        // Runs once views are bound. Title and author come from the database entry for the saved
        // book ID and stay unset when there is none; the reader then starts in immersive mode.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Database.Book b = app.db.getBook(app.readingPreferences.bookID().get());
        if (b != null) {
            getSupportActionBar().setTitle(b.getTitle());
            getSupportActionBar().setSubtitle(b.getAuthor());
        }
        setImmersive();
    }

    @SuppressLint("InlinedApi")
    void setImmersive() {
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        buttons.setVisibility(ViewGroup.GONE);
        ((View)seekBar.getParent()).setVisibility(ViewGroup.GONE);
        if (!loadingPageTotals) readerProgressText.setVisibility(ViewGroup.VISIBLE);
        toolbarContainer.setVisibility(ViewGroup.GONE);
        getSupportActionBar().hide();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("InlinedApi")
    void backToNormal() {
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        buttons.setVisibility(ViewGroup.VISIBLE);
        toolbarContainer.setVisibility(ViewGroup.VISIBLE);
        getSupportActionBar().show();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Moves one page back, or to the last page of the previous resource; ignored while a resource
     * is still loading.
     */
    void previousPage() {
        if (isLoadingResource) return;
        Log.i("ReaderActivity", "Current resource " + app.readingPreferences.currentResource().get() + " page " + app.readingPreferences.currentPage().get());
        // At the start when on page 1 or earlier of resource 0, or when the book has one page and
        // the position is still the -1 last-page marker.
        boolean isAtBeginning = (app.readingPreferences.currentResource().get() == 0 && app.readingPreferences.currentPage().get() <= 1) ||
                (totalPages == 1 && app.readingPreferences.currentPage().get() == -1);
        if (isAtBeginning) {
            return;
        } else if (app.readingPreferences.currentPage().get() <= 1) {
            app.readingPreferences.currentPage().put(-1);
            app.readingPreferences.currentResource().put(app.readingPreferences.currentResource().get() - 1);
            loadResource();
        } else {
            app.readingPreferences.currentPage().put(app.readingPreferences.currentPage().get() - 1);
            scrollToPage();
        }
    }

    /**
     * Moves one page forward, or to page 1 of the next resource; ignored while a resource is
     * loading.
     */
    void nextPage() {
        if (isLoadingResource) return;
        // Until the current resource has been measured its last page is unknown, so the call does
        // nothing.
        if (pageTotals.size() <= app.readingPreferences.currentResource().get()) return;
        int pageTotalResource = pageTotals.get(app.readingPreferences.currentResource().get());
        Log.i("ReaderActivity", "Current resource " + app.readingPreferences.currentResource().get() + " page " + app.readingPreferences.currentPage().get() + " of " + pageTotalResource);
        // With totals [5, 8, 4], resource 2 page 4 is the end; resource 1 page 8 moves on to
        // resource 2 page 1, and resource 1 page 5 just scrolls to page 6.
        boolean isAtEnd = app.readingPreferences.currentResource().get() + 1 == book.getContents().size() && app.readingPreferences.currentPage().get() == pageTotalResource;

        if (isAtEnd) return;

        if (app.readingPreferences.currentPage().get() == pageTotalResource) {
            app.readingPreferences.currentResource().put(app.readingPreferences.currentResource().get() + 1);
            app.readingPreferences.currentPage().put(1);
            loadResource();
        } else {
            app.readingPreferences.currentPage().put(app.readingPreferences.currentPage().get() + 1 );
            scrollToPage();
        }
    }

    /**
     * Page n scrolls to x = (n - 1) window widths, so page 3 sits at 2 * innerWidth. The cover is
     * painted during the jump and cleared after 250 ms unless a priority cover is up.
     */
    void scrollToPage() {
        showCover();
        readerWeb.loadUrl("javascript:(function(){ window.scrollTo(" + (app.readingPreferences.currentPage().get() - 1)  + "*window.innerWidth,0); })();");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCover();
            }
        }, 250);
        updateCurrentPage();
    }

    @UiThread
    void updateCurrentPage() {
        if (app.readingPreferences.currentPage().get() == -1) return;
        if (totalPages == 0) {
            readerProgressText.setVisibility(View.INVISIBLE);
        } else {
            readerProgressText.setVisibility(View.VISIBLE);
            int displayPage = 0;
            for (int i = 0; i < app.readingPreferences.currentResource().get(); i++) {
                displayPage += pageTotals.get(i);
            }
            Log.i("ReaderActivity", "Current page = " + app.readingPreferences.currentPage().get() + " - displayPage = " + displayPage);
            // Position as a percentage of totalPages - 1, counted from the first page. With page
            // totals [5, 8], resource 1 and page 3, the absolute page is 5 + 3 = 8 and the progress
            // is round(700 / 12) = 58.
            int newProgress = Math.round(((displayPage + app.readingPreferences.currentPage().get() - 1) * 100) / (float)(totalPages - 1));

            seekBar.setProgress(newProgress);
            topProgressBar.setProgress(newProgress);
            topProgressBar.setMax(100);
            String text = (displayPage + app.readingPreferences.currentPage().get()) + " van " + totalPages;
            readerProgressText.setText(text);
        }
    }

    /**
     * Configures both WebViews: the reader gets scripting, touch handling and a one-time first
     * load, the invisible one only scripting and clients for measuring.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @AfterViews
    void setupReader() {
        readerWeb.getSettings().setJavaScriptEnabled(true);
        readerWeb.setVerticalScrollBarEnabled(false);
        readerWeb.setHorizontalScrollBarEnabled(false);


        viewClient = new ReaderWebViewClient(this, new ShouldInterceptListener() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView load the request itself. A URL equal to a
                // resource href moves the saved position to that resource's index in
                // getContents() and to page 1.
                Log.d("READERVIEW", "Should intercept " + url);

                Collection<Resource> resources = book.getContents();
                Iterator<Resource> resourceIt = resources.iterator();
                // Every resource is compared, so if several hrefs equal the URL the last matching
                // index is the one kept.
                for (int i = 0; i < resources.size(); i++) {
                    if (resourceIt.next().getHref().equals(url)) {
                        app.readingPreferences.currentResource().put(i);
                        app.readingPreferences.currentPage().put(1);
                    }
                }

                return null;
            }
        });
        readerWeb.setWebViewClient(viewClient);

        // onDown returning false lets the WebView still get the down event, while onScroll
        // returning true consumes drags so the view is never scrolled by hand; only scrollToPage
        // moves it.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            // Taps are not handled at once: the x position is kept and CLICK_ON_WEBVIEW fires 300
            // ms later, giving a CLICK_ON_URL message time to cancel it in handleMessage.
            public boolean onSingleTapUp(MotionEvent e) {
                lastX = e.getX();
                urlHandler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 300);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A right-to-left swipe of more than 120 px at over 200 px/s goes forward, e.g.
                // from x 500 to x 300; the mirror swipe goes back. Either way the bars are hidden.
                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    nextPage();
                    setImmersive();
                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    previousPage();
                    setImmersive();
                }
                return true;
            }
        });

        readerWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        // Long presses are consumed and disabled, so the WebView's own long-press handling is not
        // reached.
        readerWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        readerWeb.setLongClickable(false);
        chromeClient = new ReaderWebChromeClient();

        readerWeb.setWebChromeClient(chromeClient);
        // The first layout gives the WebView its size, and only then is the resource loaded; the
        // listener removes itself so later layouts do not reload.
        readerWeb.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                loadResource();
                readerWeb.removeOnLayoutChangeListener(this);
            }
        });
        invisibleReader.getSettings().setJavaScriptEnabled(true);
        invisibleReader.setVerticalScrollBarEnabled(false);
        invisibleReader.setHorizontalScrollBarEnabled(false);

        // The measuring view never changes the reading position when it loads something.
        invisViewClient = new ReaderWebViewClient(this, new ShouldInterceptListener() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return null;
            }
        });
        invisibleReader.setWebViewClient(invisViewClient);

        invisChromeClient = new ReaderWebChromeClient();
        invisibleReader.setWebChromeClient(invisChromeClient);
    }

    /**
     * Ends a measuring run: sums the per-resource counts, shows the seek button in place of the
     * measuring progress and refreshes the counter. Totals [5, 8, 4] give 17.
     */
    void loadPageTotalsFinished() {
        totalPages = 0;
        for (Integer i : pageTotals) {
            totalPages += i;
        }

        Log.i("PageTotal", "Pages = " + totalPages);
        loadingPageTotals = false;
        readerButtonSeek.setVisibility(View.VISIBLE);
        pageTotalProgress.setVisibility(View.GONE);
        updateCurrentPage();
    }

    /**
     * Measures one resource and, from its result callback, the next, so totals are appended
     * strictly in resource order. The restart flag is checked at each step, letting a style change
     * abandon a run midway. The HTML gets the reader's theme, font and size styles but no
     * alignment rule and no view recolouring.
     */
    void loadPageTotal(final int resource) throws IOException {
        if (shouldRestartLoadingPageTotals) {
            shouldRestartLoadingPageTotals = false;
            loadingPageTotals = false;
            loadPageTotals();
            return;
        }

        String stringPageData = getResourceContents(book, resource).replace("</head>", setupStylesFirstLoad(false));

        Log.d("PageTotal", "Getting page count of resource " + resource);

        // The base URL is the parent folder of the cache file for this resource's href, so
        // relative image and stylesheet links resolve there.
        final File destination = FileSystem.cacheFile(this, book.getContents().get(resource).getHref());
        invisViewClient.setOnLoadListener(new Runnable() {
            @Override
            public void run() {
                // The result listener is added only after the page has loaded, just before the
                // measuring script runs.
                invisChromeClient.addOnResultListener(new ResultListener() {
                    @Override
                    public void onResult(String value) {
                        try {
                            // The width ratio is rounded: 2880 / 720 = 4.0 gives 4 pages. A value
                            // that is not a number is only printed, which stops the chain with
                            // loadingPageTotals still true.
                            int pageCount = Math.round(Float.parseFloat(value));

                            Log.d("PageTotal", "Page count of " + resource + " is " + pageCount);
                            pageTotals.add(pageCount);

                            if (resource + 1 == book.getContents().size()) {
                                Log.i("PageTotal", "Loaded all sizes.");
                                loadPageTotalsFinished();
                            } else {
                                try {
                                    loadPageTotal(resource + 1);
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Reports the body's scrollWidth divided by the window width, that is how many
                // window widths the content spans.
                invisibleReader.loadUrl("javascript:(function(){alert(document.getElementsByTagName('body')[0].scrollWidth/window.innerWidth)})();");
            }
        });
        invisibleReader.loadDataWithBaseURL("file://" + destination.getParent() + "/", stringPageData, "text/html", "UTF-8", "");
    }

    /**
     * Starts a measuring run from resource 0 unless one is going. Old totals are cleared and
     * totalPages set to 0 first, so nextPage and the counter wait for fresh numbers.
     */
    void loadPageTotals() {
        if (loadingPageTotals) {
            Log.i("PageTotal", "Page totals called but it's already ongoing.");
            return;
        }
        loadingPageTotals = true;
        pageTotals.clear();
        readerButtonSeek.setVisibility(View.INVISIBLE);
        readerProgressText.setVisibility(View.INVISIBLE);
        totalPages = 0;
        pageTotalProgress.setVisibility(View.VISIBLE);

        try {
            loadPageTotal(0);
        } catch (Exception e) {
            Log.e("PageTotal", "Error loading page numbers", e);
        }
    }


    /**
     * Message codes for urlHandler: a delayed tap on the page, and a link click that cancels it.
     */
    public static final int CLICK_ON_WEBVIEW = 1;
    public static final int CLICK_ON_URL = 2;
    /**
     * X coordinate of the latest single tap, read when the delayed CLICK_ON_WEBVIEW message
     * arrives.
     */
    private float lastX;

    /**
     * Static and public; recreated in each onResume with this activity as its callback.
     */
    public static Handler urlHandler;

    /**
     * While true, hideCover leaves the cover painted; set and cleared only by showCoverPriority
     * and hideCoverPriority.
     */
    boolean priority = false;
    /**
     * Cleared for 300 ms after a link click so that a tap message in that window is ignored.
     */
    boolean tapWebViewAllowed = true;

    /**
     * Reads one resource as text, strips its scripts, injects jQuery and the reader stylesheet
     * after the first <head>, and makes every image URL unique. Callers then swap </head> for the
     * inline styles.
     */
    String getResourceContents(Book book, int resource) throws IOException {
        BufferedReader reader = new BufferedReader(book.getContents().get(resource).getReader());
        StringBuilder out = new StringBuilder();
        String inputLine;
        // readLine drops line breaks, so each line gets its break back.
        while ((inputLine = reader.readLine()) != null) {
            out.append(inputLine).append('\n');
        }

        String text = out.toString();

        String removedScripts = removeScript.matcher(text).replaceAll("");
        String withScriptsAndStyles = replaceHead.matcher(removedScripts).replaceFirst(
                "<head>" +
                "<script src=\"file:///android_asset/jquery-3.4.1.min.js\"></script>" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/readpage.css\">");

        // Each image extension gets a fresh random query, e.g. cover.jpg becomes
        // cover.jpg?v=-4213, so each load asks for a different URL.
        StringBuffer r = new StringBuffer();
        Matcher m = replaceImages.matcher(withScriptsAndStyles);
        while (m.find()) {
            m.appendReplacement(r, m.group(0) + "?v=" + rnd.nextInt());
        }
        m.appendTail(r);

        return r.toString();
    }

    /**
     * Loads the resource at the saved position into the reader under a priority cover, then places
     * it on the saved page or anchor. Page turns are blocked until it finishes.
     */
    void loadResource() {
        isLoadingResource = true;
        try {
            showCoverPriority();
            readerProgressText.setVisibility(View.INVISIBLE);
            book = app.getCurrentBook();
            // Measuring starts only when no totals exist yet, as on the first load; afterwards
            // style and layout changes restart it.
            if (pageTotals.size() == 0) {
                loadPageTotals();
            }

            // setupStylesFirstLoad(true) also recolours the activity background and the counter
            // and adds the alignment rule.
            String text = getResourceContents(book, app.readingPreferences.currentResource().get()).replace("</head>", setupStylesFirstLoad(true));

            viewClient.setOnLoadListener(new Runnable() {
                @Override
                public void run() {
                    Log.i("READERVIEW", "Listener");

                    // Timing after load: with no pending anchor the page is positioned at 100 ms;
                    // with one, the anchor lookup runs at 100 ms and positioning waits until 800
                    // ms so the page found can be stored first. The cover lifts 400 ms after
                    // positioning.
                    int delay = 100;
                    if (!app.readingPreferences.moveToAnchor().getOr("").equals("")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToAnchor();
                            }
                        }, delay);

                        delay = 800;
                        Log.d("READERVIEW", "stall " + delay);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clamped once this resource's total is known: the -1 marker or a page
                            // past the end becomes the last page, e.g. page 9 with a total of 8
                            // becomes 8.
                            if (pageTotals.size() > app.readingPreferences.currentResource().get()) {
                                if (app.readingPreferences.currentPage().get() == -1 || pageTotals.get(app.readingPreferences.currentResource().get()) < app.readingPreferences.currentPage().get()) {
                                    app.readingPreferences.currentPage().put(pageTotals.get(app.readingPreferences.currentResource().get()));
                                }
                            }
                            scrollToPage();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideCoverPriority();
                                    isLoadingResource = false;
                                }
                            }, 400);
                        }
                    }, delay);
                }
            });

            Log.d("READERVIEW", "Reading resource #" + app.readingPreferences.currentResource().get());

            File destination = FileSystem.cacheFile(this, book.getContents().get(app.readingPreferences.currentResource().get()).getHref());
            readerWeb.loadDataWithBaseURL("file://" + destination.getParent() + "/", text, "text/html", "UTF-8", "");
        } catch (IOException e) {
            new AlertDialog.Builder(this)
                    .setTitle("Fout")
                    .setMessage("Er is een fout opgetreden bij het openen van het boek.")
                    .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Finds the element whose id is the pending anchor and turns its left offset into a page: 1.7
     * window widths truncates to 1, giving page 2. The anchor preference is cleared at once; if no
     * element has that id, no result is sent and the page stays as it was.
     */
    void scrollToAnchor() {
        if (!app.readingPreferences.moveToAnchor().getOr("").equals("")) {
            String anchor = app.readingPreferences.moveToAnchor().getOr("");
            chromeClient.addOnResultListener(new ResultListener() {
                @Override
                public void onResult(String result) {
                    int page = ((int)Float.parseFloat(result)) + 1;
                    app.readingPreferences.currentPage().put(page);
                }
            });
            Log.i("ReaderActivity", "Scroll to #" + anchor);
            readerWeb.loadUrl("javascript:(function(){" +
                    "var offset = $(document.getElementById(" + jsStringLiteral(anchor) + ")).offset(); " +
                    "if (offset != undefined) { alert(offset.left/window.innerWidth); }})();");
            app.readingPreferences.moveToAnchor().put("");
        }
    }

    private static String jsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Used around whole loads: the overlay shows, and the cover stays painted until
     * hideCoverPriority whatever the page-turn timers do.
     */
    void showCoverPriority() {
            priority = true;
            loadingOverlay.setVisibility(View.VISIBLE);
            showCover();
    }

    /**
     * Paints the cover in the selected theme's background colour.
     */
    void showCover() {
        ReadingSettings.Theme selectedTheme = ReadingSettings.getThemes().get(app.readingStyle.themeIndex().get());
        cover.setBackgroundColor(Color.parseColor(selectedTheme.getBackgroundColor()));
    }

    void hideCoverPriority() {
            priority = false;
            loadingOverlay.setVisibility(View.GONE);
            hideCover();
    }

    /**
     * Leaves the cover almost fully transparent rather than removing it.
     */
    void hideCover() {
        if (priority) return;
        cover.setBackgroundColor(Color.argb(1, 255, 255, 255));
    }

    /**
     * Appends a style element to the loaded page's body, so the new rule takes effect without
     * reloading. Single quotes in cssText become \' because the rule sits in a single-quoted
     * script string.
     */
    void addCSSRules(String selector, String cssText) {
        String styles = "javascript:(function() {" +
                "var css = document.createElement('style'); " +
                "css.type = 'text/css'; " +
                "css.innerHTML = '" + selector + " { " + cssText.replaceAll("'", "\\\\'") + ";}'; " +
                "document.body.appendChild(css);" +
                "})()";
        readerWeb.loadUrl(styles);
    }

    /**
     * Only the release of the seek bar acts: the chosen percentage becomes a resource and page,
     * and that resource is loaded.
     */
    @AfterViews
    void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Inverse of updateCurrentPage's percentage: with totals [5, 8] (13 pages) and
                // progress 58, 58 * 12 / 100 = 6.96 rounds to 7, plus 1 gives page 8. The walk
                // passes resource 0 since 5 < 8, then stops as 5 + 8 is not below 8, giving
                // resource 1, page 3.
                int newPage = Math.round(((progress * ((float)totalPages - 1)) / 100)) + 1;

                int displayPage = 0;
                int resource = 0;
                for (Integer page : pageTotals) {
                    if (displayPage + page < newPage) {
                        resource++;
                        displayPage += page;
                    } else {
                        break;
                    }
                }
                int pageInChapter = newPage - displayPage;
                Log.i("Seekbar", "Tracking stopped. Progress = " + progress + " newPage = " + newPage + " chapterNumber = " + resource + " pageInChapter = " + pageInChapter);
                app.readingPreferences.currentPage().put(pageInChapter);
                app.readingPreferences.currentResource().put(resource);
                loadResource();
            }
        });
    }

    /**
     * Swaps the bottom buttons for the seek bar row; the counter is hidden while the bar is up.
     */
    @Click(R.id.readerButtonSeek)
    void clickSeekButton() {
        buttons.setVisibility(ViewGroup.GONE);
        ((View)seekBar.getParent()).setVisibility(ViewGroup.VISIBLE);
        readerProgressText.setVisibility(ViewGroup.INVISIBLE);
    }

    /**
     * Opens the local help page in the in-app web view activity.
     */
    @Click(R.id.readerButtonHelp)
    void clickHelpButton() {
        WebViewActivity_.intent(this)
                .local(true)
                .inputFile("help.html")
                .start();
    }

    /**
     * Applies a theme to the page already shown through injected CSS and recolours the activity
     * root and counter; page totals are not remeasured.
     */
    void setupTheme() {
        ReadingSettings.Theme selectedTheme = ReadingSettings.getThemes().get(app.readingStyle.themeIndex().get());

        addCSSRules("*", String.format("background-color:%s; color: %s !important;", selectedTheme.getBackgroundColor(), selectedTheme.getFontColor()));
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.parseColor(selectedTheme.getBackgroundColor()));
        readerProgressText.setTextColor(Color.parseColor(selectedTheme.getFontColor()));
    }

    /**
     * Choosing a theme stores and applies it at once; OK only closes the dialog.
     */
    @Click(R.id.readerButtonTheme)
    void clickThemeButton() {
        List<String> strings = new ArrayList<>();
        for (ReadingSettings.Theme t : ReadingSettings.getThemes()) {
            strings.add(t.getName());
        }

        AlertDialog diag = new AlertDialog.Builder(this)
                .setTitle("Thema")
                .setSingleChoiceItems(strings.toArray(new String[strings.size()]), app.readingStyle.themeIndex().get(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.readingStyle.themeIndex().put(which);
                        setupTheme();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        diag.show();
    }

    /**
     * Injects the stored font family and pixel size into the shown page without reloading it.
     */
    void setupFont() {
        addCSSRules("*", "font-family:" + ReadingSettings.getFonts().get(app.readingStyle.fontIndex().get()).getCode() + " !important");
        addCSSRules("html, body, p *, p", "font-size:" + app.readingStyle.fontSize().get() + "px !important");
    }

    /**
     * Font dialog: a size bar and a font list, both applied live to the page and both triggering
     * remeasuring.
     */
    @Click(R.id.readerButtonFont)
    void clickFontButton() {
        View v = View.inflate(this, R.layout.font_dialog, null);
        SeekBar sb = (SeekBar)v.findViewById(R.id.fontSizeSeek);
        // The size bar is offset by 12: progress 0 to 21 maps to 12 to 33 px, e.g. progress 4
        // stores 16.
        sb.setProgress(app.readingStyle.fontSize().get() - 12);
        sb.setMax((33 - 12));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step stores the size and restyles the page; the flag makes any running
                // measuring restart on its next step.
                app.readingStyle.fontSize().put(progress + 12);
                setupFont();
                shouldRestartLoadingPageTotals = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Measuring starts when the finger lifts. If no run is going, its first step sees
                // the flag, clears it and starts over once from resource 0.
                loadPageTotals();
            }
        });

        final ArrayAdapter<ReadingSettings.Font> adapter = new ArrayAdapter<ReadingSettings.Font>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, ReadingSettings.getFonts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView)super.getView(position, convertView, parent);
                FontHelper.setFont(view);
                // Check marks follow the stored font index, which is why the item click
                // invalidates the adapter.
                view.setChecked(position == app.readingStyle.fontIndex().get());
                return view;
            }
        };
        ((ListView)v.findViewById(R.id.fontList)).setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Letterinstellingen")
                .setView(v)
                .setCancelable(true)
                .create();
        dialog.setCanceledOnTouchOutside(true);

        ((ListView)v.findViewById(R.id.fontList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The restart flag plus loadPageTotals covers both cases: a running chain restarts
                // itself, an idle one starts.
                app.readingStyle.fontIndex().put(position);
                adapter.notifyDataSetInvalidated();
                setupFont();
                shouldRestartLoadingPageTotals = true;
                loadPageTotals();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Injects the stored text alignment into the shown page; alignment does not trigger
     * remeasuring.
     */
    void setupAlign() {
        addCSSRules("*", "text-align:" + ReadingSettings.getAligns().get(app.readingStyle.textAlignIndex().get()).getCode() + " !important");
    }

    /**
     * Builds the markup that replaces </head>: an inline style block for theme, font family and
     * size, a fixed viewport meta tag, then the closing tag itself. With setHeaderColor false, as
     * when measuring, the alignment rule and the activity recolouring are left out.
     */
    private String setupStylesFirstLoad(boolean setHeaderColor) {
        StringBuilder styles = new StringBuilder("<style type=\"text/css\">");

        ReadingSettings.Theme selectedTheme = ReadingSettings.getThemes().get(app.readingStyle.themeIndex().get());
        styles.append(String.format("* { background-color:%s; color: %s !important; }", selectedTheme.getBackgroundColor(), selectedTheme.getFontColor()));

        if (setHeaderColor) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.parseColor(selectedTheme.getBackgroundColor()));
            readerProgressText.setTextColor(Color.parseColor(selectedTheme.getFontColor()));
        }

        String fontFamily = ReadingSettings.getFonts().get(app.readingStyle.fontIndex().get()).getCode();
        styles.append("* { font-family:" + fontFamily + " !important } ");

        String fontSize = "" + app.readingStyle.fontSize().get();
        styles.append("html, body, p *, p { font-size:" + fontSize + "px !important }");

        if (setHeaderColor) {
            String fontAlign= ReadingSettings.getAligns().get(app.readingStyle.textAlignIndex().get()).getCode();
            styles.append("* { text-align:" + fontAlign + " !important } ");
        }

        styles.append("</style>");

        // Width is fixed to the device width and zooming is turned off for the page.
        styles.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">").append("</head>");

        return styles.toString();
    }

    /**
     * On API 21 and up, in low-profile mode the status bar takes the theme background darkened to
     * 85% brightness, e.g. HSV value 1.0 becomes 0.85; otherwise it uses the app's dark orange
     * colour.
     */
    @AfterViews
    void setUIVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Status bar colouring needs API 21.
                        if (Build.VERSION.SDK_INT >= 21) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                            if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                                float[] hsv = new float[3];
                                int backgroundColor = Color.parseColor(ReadingSettings.getThemes().get(app.readingStyle.themeIndex().get()).getBackgroundColor());
                                Color.colorToHSV(backgroundColor, hsv);
                                hsv[2] *= 0.85f;
                                backgroundColor = Color.HSVToColor(hsv);
                                getWindow().setStatusBarColor(backgroundColor);
                            } else {
                                getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.main_orange_dark));
                            }
                        }
                    }
                });
    }

    /**
     * Alignment dialog: a choice is stored and applied at once; OK or a touch outside closes it.
     */
    @Click(R.id.readerButtonSettings)
    void clickSettingsButton() {
        List<String> strings = new ArrayList<>();
        for (ReadingSettings.Align t : ReadingSettings.getAligns()) {
            strings.add(t.getName());
        }
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("Paginaopmaak")
                .setSingleChoiceItems(strings.toArray(new String[strings.size()]), app.readingStyle.textAlignIndex().get(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.readingStyle.textAlignIndex().put(which);
                        setupAlign();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows the seek bar row and hides the counter while it is up.
     */
    @Click(R.id.readerButtonPanel)
    void bottomBarClick() {
        readerProgressText.setVisibility(View.INVISIBLE);
        ((View)seekBar.getParent()).setVisibility(ViewGroup.VISIBLE);
    }

    /**
     * Volume down goes back a page and volume up forward. Back first closes the seek bar row or
     * the bars by going immersive, and only leaves the reader when neither is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            previousPage();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            nextPage();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (((View)seekBar.getParent()).getVisibility() == View.VISIBLE) {
                setImmersive();
            } else if (getSupportActionBar().isShowing()) {
                setImmersive();
            } else {
                super.onBackPressed();
            }
        }
        return false;
    }

    /**
     * Reflows the page in place on a configuration change: covers it, waits for the reader's next
     * layout, then 100 ms later sets the column width to the new window width, caps images at 95%
     * of the window height, remeasures all resources and scrolls back to the saved page. The cover
     * lifts 250 ms after that.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        showCoverPriority();

        readerWeb.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                Log.i("ReaderActivity", "LayoutChange");
                readerWeb.removeOnLayoutChangeListener(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // From API 19 the body height is also fixed to the window height; older
                        // versions size columns by the document's scroll width.
                        if (Build.VERSION.SDK_INT >= 19) {
                            readerWeb.loadUrl("javascript:(function() {var css = document.createElement('style'); css.type = 'text/css'; css.innerHTML = 'body p, body tr, body table { } body { height: ' + window.innerHeight + 'px; " +
                                    "column-width: ' + window.innerWidth + 'px;  " +
                                    "-webkit-column-width: ' + window.innerWidth + 'px; } " +
                                    "img { max-height: ' + (0.95*window.innerHeight) + 'px !important; } '; document.body.appendChild(css);})()");
                        } else {
                            readerWeb.loadUrl("javascript:(function() {var css = document.createElement('style'); css.type = 'text/css'; css.innerHTML = 'body p, body tr, body table { } body { " +
                                    "column-width: ' + document.documentElement.scrollWidth + 'px;  " +
                                    "-webkit-column-width: ' + document.documentElement.scrollWidth + 'px; } " +
                                    "img { max-height: ' + (0.95*window.innerHeight) + 'px !important; } '; document.body.appendChild(css);})()");
                        }
                        // The position is kept as resource and page, so the same page number is
                        // shown in the new layout while totals are measured again.
                        shouldRestartLoadingPageTotals = true;
                        loadPageTotals();
                        scrollToPage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideCoverPriority();
                            }
                        }, 250);
                    }
                }, 100);
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resolves taps: a link click cancels the pending tap, and a tap otherwise turns the page or
     * toggles the bars by its horizontal zone.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == CLICK_ON_URL) {
            Log.d("READERVIEW", "Click on url caught, try to cancel the other");
            // Drops every pending message on the handler, including the delayed tap the same touch
            // produced.
            urlHandler.removeCallbacksAndMessages(null);

            tapWebViewAllowed = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tapWebViewAllowed = true;
                }
            }, 300);
            return true;
        }

        if (msg.what == CLICK_ON_WEBVIEW) {
            if (!tapWebViewAllowed) return false;

            // A width of 1080 gives zones below 360 (back), above 720 (forward) and the middle,
            // which hides the seek bar row or bars, or shows the bars when neither is up.
            if (lastX < readerWeb.getWidth() / TAP_DIVISIONS) {
                Log.d("READERVIEW", "Tap previous called");

                previousPage();
                return true;
            } else if (readerWeb.getWidth() * (TAP_DIVISIONS - 1) / TAP_DIVISIONS < lastX) {
                nextPage();
                return true;
            } else {
                if (((View)seekBar.getParent()).getVisibility() == View.VISIBLE) {
                    setImmersive();
                } else if (getSupportActionBar().isShowing()) {
                    setImmersive();
                } else {
                    backToNormal();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Jumps to an internal link: the first resource whose href contains href, e.g. "ch02.xhtml"
     * matching "OEBPS/ch02.xhtml", at page 1, with the anchor stored for loadResource to scroll
     * to. Nothing happens when no href matches.
     */
    public void loadInternal(String href, String anchor) throws IOException {
        Log.d("READERVIEW", "looking for " + href);
        List<Resource> contents = app.getCurrentBook().getContents();
        for (int i = 0; i < contents.size(); i++) {
            String contentHref = contents.get(i).getHref();
            Log.d("READERVIEW", contentHref);
            if (contentHref.contains(href)) {
                app.readingPreferences.currentResource().put(i);
                app.readingPreferences.currentPage().put(1);
                if (anchor != null) {
                    app.readingPreferences.moveToAnchor().put(anchor);
                }
                Log.d("READERVIEW", "Put #" + i);
                loadResource();
                return;
            }
        }
    }
}
