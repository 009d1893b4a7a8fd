/*
 * Hosts the bookshelf screen: a vertical stack of shelf images with a PagedDragDropGrid of covers
 * laid over it. After views are bound, setupShelves sizes a shelf from the screen width and adds
 * enough shelves to fill the screen. Each onResume removes orphaned media files, rebuilds the item
 * list from the database sorted by stored order, adds shelves as needed and resets the loaded
 * book. onPause writes each item's current grid position back as its order. deleteMedia removes
 * one item and restarts the activity with its title for a snackbar, while close wipes all books,
 * magazines, files and cache.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.galvato.poeziebieb.Database;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.AnalyticsHelper;
import com.galvato.poeziebieb.helpers.ClosableContext;
import com.galvato.poeziebieb.helpers.ClosedHelper;
import com.galvato.poeziebieb.helpers.FileSystem;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.vakantiebieb.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.bookshelf_activity)
public class BookshelfActivity extends DrawerActivity implements ClosableContext {
    /**
     * Set by the restart intent in deleteMedia and read by showDeleteSnackbar; null or empty means
     * nothing was deleted.
     */
    @Extra
    String deletedItemTitle;
    @ViewById
    PagedDragDropGrid gridview;

    /**
     * Items in display order, rebuilt by setupList; deleteMedia uses an item's index here as its
     * grid position.
     */
    List<Database.Media> media = new ArrayList<>();

    ExamplePagedDragDropGridAdapter adapter;

    @ViewById
    ScrollView mainScroll;
    @ViewById(R.id.shelfContainer)
    LinearLayout shelfContainer;
    @App
    PoezieBiebApplication app;

    @Bean
    AnalyticsHelper analytics;

    @Pref
    AuthenticationPreferences_ auth;

    @Pref
    MessagePreference_ messagePref;

    @Bean
    ClosedHelper closer;

    /**
     * Static, so it keeps its value across activity instances in the same process, and the
     * empty-shelf check runs only once per process.
     */
    private static boolean drawerRevealed = false;


    /**
     * The deleteMedia restart passes true here, and setNews copies it into doNotShowNews.
     */
    @Extra
    boolean hideNews;

    @AfterViews
    void setNews() {
        doNotShowNews = hideNews;
    }

    void setupList() {

        // Clearing first keeps repeated onResume calls from adding the database rows twice.
        media.clear();
        gridview.invalidate();

        List<Database.Book> books = app.db.getBooks();
        if (books != null) media.addAll(books);
        List<Database.Magazine> mags = app.db.getMagazines();
        if (mags != null) media.addAll(mags);

        // Four items per shelf
        if (Math.ceil(media.size() / 4.0f) > amountNeeded) {

            int shelvesToAdd = (int) Math.ceil(media.size() / 4.0f) - amountNeeded;

            for (int i = 0; i < shelvesToAdd; i++) {
                addShelf();
            }
            amountNeeded = (int) Math.ceil(media.size() / 4.0f);
        }

        // Sorts ascending on the order values that onPause stores; Collections.sort is stable, so
        // items with equal order keep books ahead of magazines, as they were added.
        Collections.sort(media, new Comparator<Database.Media>() {
            @Override
            public int compare(Database.Media media, Database.Media media2) {
                return Integer.valueOf(media.getOrder()).compareTo(media2.getOrder());
            }
        });

        // The adapter gets amountNeeded and bookHeight so that its rows line up with the shelf
        // images behind it.
        adapter = new ExamplePagedDragDropGridAdapter(this, gridview, media, amountNeeded, bookHeight);
        gridview.setAdapter(adapter);
        gridview.invalidate();
        for (int i = 0; i < gridview.grid.getChildCount(); i++) {
            gridview.grid.getChildAt(i).invalidate();
        }
    }

    /**
     * An item matches only when both its kind and its ID agree, so a magazine with the same number
     * as a deleted book is kept.
     */
    void deleteMedia(boolean isBook, int mediaId) {
        for (int i = 0; i < media.size(); i++) {
            Database.Media m = media.get(i);
            if ((isBook && m instanceof Database.Book) || (!isBook && m instanceof Database.Magazine)) {
                if (mediaId == m.getID()) {
                    // Removes position i of page 0 from both the grid and the adapter, the same
                    // index the item has in media.
                    gridview.removeItem(0, i);
                    adapter.deleteItem(0, i);
                    media.remove(m);
                    gridview.grid.reorderChildren();

                    File file = filesystem.readableFile(m);

                    file.delete();

                    gridview.invalidate();
                    gridview.grid.invalidate();
                    gridview.grid.requestLayout();
                    gridview.requestLayout();

                    // Restart the activity without animation to rebuild the shelf
                    startActivity(
                            new Intent(BookshelfActivity.this, BookshelfActivity_.class)
                                    .putExtra("hideNews", true)
                                    .putExtra("deletedItemTitle", m.getTitle())
                    );
                    // No transition plays and the old instance finishes, so the rebuilt shelf
                    // replaces it in place; the loop then stops at the first match.
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                }
            }

        }
    }

    /**
     * Static pixel height of one shelf row, set by setupShelves and read by addShelf and the
     * adapter.
     */
    public static int bookHeight;

    /**
     * Number of shelf images currently in shelfContainer.
     */
    private int amountNeeded;

    @Bean
    FileSystem filesystem;

    /**
     * Deletes children first because File.delete removes a directory only when it is empty; the
     * directory passed in is removed too.
     */
    void delete(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                delete(c);
        }
        f.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BookshelfActivity", "onCreate");

        // getSettings runs in the background, and closeAnnouncement and getBooksDialog are posted
        // to the UI thread, so none of them blocks onCreate.
        getSettings();

        closeAnnouncement();
        getBooksDialog();
        sendAnalytics();
    }

    @AfterViews
    void showDeleteSnackbar() {
        if (deletedItemTitle != null && !deletedItemTitle.equals("")) {
            Snackbar.make(
                    mainScroll,
                    getString(R.string.item_deleted, deletedItemTitle),
                    Snackbar.LENGTH_LONG
            ).show();
            deletedItemTitle = "";
        }
    }

    @AfterViews
    void checkAgreement() {
    }

    @UiThread
    void closeAnnouncement() {
    }

    @UiThread
    void getBooksDialog() {
        // The drawer opens only when the database has no books and no magazines; the flag is set
        // in either case, so this check happens once.
        if(!drawerRevealed){
            List<Database.Magazine> mags = app.db.getMagazines();
            List<Database.Book> books = app.db.getBooks();

            // Open the drawer once when the shelf is empty
            if ((books == null || books.size() == 0)) {
                if ((mags == null || mags.size() == 0)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }

            drawerRevealed = true;
        }
    }

    @Override
    protected void onResume() {
        closer.onResume(this);
        // The flag picks the table to check: the boeken and EPUB folders are matched against
        // books, and the PDF folder against magazines.
        deleteUnusedMedia("boeken", true);
        deleteUnusedMedia(ServerBook.Type.EPUB.toString(), true);
        deleteUnusedMedia(ServerBook.Type.EPUB.toString() + "-decrypted", true);
        deleteUnusedMedia(ServerBook.Type.PDF.toString(), false);

        setupList();
        // Removes the cache directory along with its contents on each resume.
        delete(getCacheDir());
        // Clears the loaded book so that no book is treated as open while the shelf is shown.
        app.loadedBook = null;
        app.loadedBookID = -1;
        refreshNavigation();
        super.onResume();

        TextView titleView = (TextView) ((Toolbar) (findViewById(R.id.toolbar)))
                .findViewById(R.id.toolbar_title);

        titleView.setText(getString(R.string.drawer_boekenkast));

        if (app.auth.marketingCookies().exists())
            if (app.auth.marketingCookies().get()) {
            }
    }

    // Removes stored files whose numeric name no longer matches a book or magazine in the database
    @Background
    void deleteUnusedMedia(String dirName, boolean book) {
        File root = new File(getFilesDir(), dirName);
        File[] list = root.listFiles();

        // listFiles gives null when the folder does not exist, so there is nothing to check.
        if (list == null) {
            return;
        }

        for (File f : list) {
            String id = f.getName();
            System.out.println("Found " + id);
            try {
                // A file named 42 in the PDF folder is deleted when getMagazine(42) returns null;
                // a name such as cover.jpg fails to parse, is logged and kept.
                int bookID = Integer.parseInt(id);
                if (book) {
                    if (app.db.getBook(bookID) == null) {
                        System.out.println("Deleted " + id);
                        f.delete();
                    }
                } else {
                    if (app.db.getMagazine(bookID) == null) {
                        System.out.println("Deleted " + id);
                        f.delete();
                    }
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Persist the current shelf order
        for (int i = 0; i < adapter.pages.get(0).getItems().size(); i++) {
            // The loop index becomes the stored order, so an item now third on the shelf gets
            // order 2, which the sort in setupList reads on the next resume.
            Database.Media m = adapter.pages.get(0).getItems().get(i);
            if (m instanceof Database.Magazine) {
                app.db.setMagazineOrder(m.getID(), i);
            } else {
                app.db.setBookOrder(m.getID(), i);
            }
        }
        super.onPause();
    }

    @AfterViews
    void setupShelves() {
        // Height is 0.346875 of the screen width, capped at 200dp; a 1440 px wide screen at
        // density 2 gives 499, which is cut to 400.
        int bookHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.346875f);
        if (bookHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics())) {
            bookHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        }
        this.bookHeight = bookHeight;

        // Both operands are ints, so the quotient is already truncated before ceil: 1920 / 374
        // gives 5, plus one makes 6 shelves.
        amountNeeded = ((int) (Math.ceil(getResources().getDisplayMetrics().heightPixels / bookHeight))) + 1;

        for (int i = 0; i < amountNeeded; i++) {
            addShelf();
        }
        shelfContainer.invalidate();
    }

    /**
     * Each shelf is a full-width image at least bookHeight tall, with the shelf drawable resized
     * to the screen width by bookHeight on a white background, appended below the others.
     */
    void addShelf() {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(vlp);
        iv.setMinimumHeight(bookHeight);
        iv.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        iv.setBackgroundColor(ContextCompat.getColor(this, R.color.main_white));

        Picasso.with(this)
                .load(R.drawable.boekenkast_bg)
                .resize(getResources().getDisplayMetrics().widthPixels, bookHeight)
                .into(iv);

        shelfContainer.addView(iv);
    }

    @Override
    public void onBackPressed() {
        // While the grid is in drag mode, back cancels the drag instead of leaving the screen.
        if (userIsDragging()) {
            cancelDragging();
        } else {
            super.onBackPressed();
        }
    }

    public boolean userIsDragging() {
        // Drag mode is the grid's activated state, which the drag choice in BookView turns on.
        return gridview.grid.isActivated();
    }

    public void cancelDragging() {
        gridview.grid.cancel();
        gridview.grid.touchUpDraggingCancelled();
    }

    void sendAnalytics() {
        try {
            // Builds the analytics JSON from all books and sends it with no callback; a
            // JSONException skips sending.
            JSONObject data = analytics.getAnalytics(app.db.getBooks());
            app.API.saveAnalytics(null, data);
        } catch (JSONException e) {
        }
    }

    void showEmptyShelfDialog(String message) {
    }

    @Override
    public void close() {
        // Removes every book and magazine row and then the files and cache folders, leaving no
        // local media before the activity finishes.
        List<Database.Book> books = app.db.getBooks();
        if (books != null)
            for (Database.Book b : books) app.db.deleteBook(b.getID());
        List<Database.Magazine> mags = app.db.getMagazines();
        if (mags != null)
            for (Database.Magazine m : mags) app.db.deleteMagazine(m.getID());
        delete(getFilesDir());
        delete(getCacheDir());
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void checkedClosing() {
        // News is checked only when the closer says the app should not close.
        if (!closer.shouldClose())
            checkNews();
    }

    @Background
    public void getSettings() {
        // Copies each of the three optional settings keys that are present in response into
        // settingsPref; a missing key keeps the stored value, and any exception goes to
        // onException, which does nothing.
        app.API.getSettings(new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject result) {
                try {
                    JSONObject response = result.getJSONObject("response");
                    if (response.has("setting-duration")) {
                        settingsPref.duration().put(response.getInt("setting-duration"));
                    }

                    if (response.has("setting-closedate")) {
                        settingsPref.closedate().put(response.getLong("setting-closedate"));
                    }

                    if (response.has("setting-notice")) {
                        settingsPref.notice().put(response.getString("setting-notice"));
                    }
                } catch (Exception e) {
                    onException(e);
                }
            }

            @Override
            public void onException(Exception error) {
            }
        });
    }
}
