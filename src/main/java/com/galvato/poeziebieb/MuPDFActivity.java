/*
 * Opens the PDF for the magazine whose ID is stored in the reading preferences, renders one page
 * at a time into a full-screen image, and turns pages on side taps and horizontal flings. Every
 * page change goes through showPage, which clamps the number and redraws both the image and the
 * page counter. The resume and pause callbacks bracket the reading time. On pause the time, the
 * percentage read and the page are written back, so the next opening resumes at that page.
 */
package com.galvato.poeziebieb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.server.ServerBook;

/**
 * Reads a downloaded magazine page by page. The page stored in readingPreferences counts from 1.
 * Taps on the outer thirds and swipes turn pages, as in the book reader.
 */
public class MuPDFActivity extends Activity {

    PoezieBiebApplication app;
    FileSystem fileSystem;

    /**
     * The view width is split into this many equal bands, and only the outer two react to taps.
     */
    final int TAP_DIVISIONS = 3;
    /**
     * Minimum horizontal travel in pixels, and below it the minimum horizontal speed in pixels per
     * second, for a fling to turn the page.
     */
    final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;

    Document document;
    int magazineID;
    /**
     * One-based page number, kept between 1 and the page count by showPage.
     */
    int currentPage;
    /**
     * Elapsed-realtime milliseconds at the last resume, which marks the start of the reading
     * interval that onPause counts.
     */
    long resumedAt;

    ImageView pageView;
    TextView pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        magazineID = app.readingPreferences.bookID().get();
        try {
            // Returning right after finish() matters, because the rest of onCreate and showPage
            // would use the document that failed to open.
            document = Document.openDocument(fileSystem.readableFile(new QuickTypable(ServerBook.Type.PDF, magazineID)).getAbsolutePath());
        } catch (Exception e) {
            Log.e("MuPDFActivity", "Could not open magazine " + magazineID, e);
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.DKGRAY);
        pageView = new ImageView(this);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pageNumber = new TextView(this);
        pageNumber.setTextColor(Color.BLACK);
        root.addView(pageNumber, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the touch listener receiving the rest of the
                // gesture; without it, taps and flings would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With a 900-pixel-wide view, taps below 300 go back and taps above 600 (900 * 2 /
                // 3 in integer math) go forward; taps in between change nothing.
                if (e.getX() < pageView.getWidth() / TAP_DIVISIONS) {
                    showPage(currentPage - 1);
                } else if (pageView.getWidth() * (TAP_DIVISIONS - 1) / TAP_DIVISIONS < e.getX()) {
                    showPage(currentPage + 1);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A finger moving right to left by more than 120 pixels goes forward and left to
                // right goes back; a shorter or slower move is ignored.
                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPage(currentPage + 1);
                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPage(currentPage - 1);
                }
                return true;
            }
        });
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // Starts at the stored one-based page; showPage clamps any value outside the magazine.
        showPage(app.readingPreferences.currentPage().get());
    }

    /**
     * Pages outside the magazine are clamped to its first or last page.
     */
    void showPage(int page) {
        // With 40 pages, a request for 0 shows page 1 and a request for 45 shows page 40, so
        // turning past either end redraws the same page.
        currentPage = Math.max(1, Math.min(page, document.countPages()));
        // loadPage counts from 0, hence the minus one; the page is rendered to fit the screen
        // width in pixels, and the image view then scales it to fit.
        pageView.setImageBitmap(AndroidDrawDevice.drawPageFitWidth(document.loadPage(currentPage - 1), getResources().getDisplayMetrics().widthPixels));
        pageNumber.setText(currentPage + " van " + document.countPages());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // document stays null when opening failed in onCreate, and in that case nothing is
        // recorded.
        if (document != null) {
            // Whole seconds since the last resume, truncated, so 95,400 ms adds 95.
            app.db.addTimeToMagazine(magazineID, (int) ((SystemClock.elapsedRealtime() - resumedAt) / 1000));
            // Progress as a percentage of pages reached, so page 10 of 40 stores 25.0.
            app.db.setMagazineProgress(magazineID, currentPage * 100f / document.countPages());
            app.readingPreferences.currentPage().put(currentPage);
        }
    }
}
