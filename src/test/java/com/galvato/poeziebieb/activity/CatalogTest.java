/*
 * Robolectric tests for the book catalogue screen, its genre adapter, the download flow and
 * `ServerBook` JSON parsing. `catalog` opens `BookCatalogActivity_` for a key and waits until
 * `genreAdapter` is set, which marks the book list as loaded; `item` and `book` then look up a
 * genre's first row and a book by id. Thumbnails and downloads land in files found through
 * `FileSystem_`, keyed by a `QuickTypable` of type and id. The tests poll those files and the
 * database with `waitUntil`, because that work completes asynchronously. The last two tests use
 * `ServerBook` and `GenreCatalogAdapter` directly, without an activity.
 */
package com.galvato.poeziebieb.activity;

import static com.galvato.poeziebieb.TestSupport.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.poeziebieb.QuickTypable;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.server.ServerBook;
import com.galvato.vakantiebieb.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private static BookCatalogActivity_ catalog(String key) throws InterruptedException {
        // The title `"Catalogus " + key` is what the first test reads back from the toolbar; the
        // two string ids label the genre tab and the A–Z tab.
        BookCatalogActivity_ activity = Robolectric.buildActivity(BookCatalogActivity_.class, BookCatalogActivity_.intent(app())
                .key(key).activityTitle("Catalogus " + key).tabGroupStringID(R.string.genre_tab).tabSingleStringID(R.string.AZ_tab).get()).setup().get();
        // `genreAdapter` stays null until the catalogue's books have arrived, so callers may use
        // `genreAdapter` and `books` once this returns.
        waitUntil("the books are in", () -> activity.genreAdapter != null);
        return activity;
    }

    private static File thumb(int id) {
        // Thumbnail path for the EPUB with this id, as `FileSystem_` resolves it.
        return FileSystem_.getInstance_(app()).thumbFile(new QuickTypable(ServerBook.Type.EPUB, id));
    }

    /** The row of a genre's first book; the order of the genres follows the server's answer. */
    private static CatalogListItem item(BookCatalogActivity_ activity, String genre) {
        ExpandableListView list = activity.findViewById(R.id.genreBookList);
        // Passing a null `convertView` makes the adapter build a fresh row each call, so a lookup
        // after a download reflects the current state rather than a stale row.
        return (CatalogListItem) activity.genreAdapter.getChildView(activity.genreAdapter.genres.indexOf(genre), 0, false, null, list);
    }

    private static ServerBook book(BookCatalogActivity_ activity, int id) {
        for (ServerBook book : activity.books) {
            if (book.id == id) {
                return book;
            }
        }
        // Throws `AssertionError` so that a missing id fails the test itself instead of returning
        // null.
        throw new AssertionError("no book " + id);
    }

    @Test
    public void theCatalogueListsItsBooksByGenreAndFromAToZAndFetchesTheThumbnails() throws Exception {
        BookCatalogActivity_ activity = catalog("volwassen");
        assertEquals("Catalogus volwassen", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // Compared as sets, because the genre order follows the server's answer.
        assertEquals(new HashSet<>(Arrays.asList("Roman", "Thriller", "Tijdschrift")), new HashSet<>(activity.genreAdapter.genres));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.genreBookList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // `tab2` switches to the A–Z list, sorted by title, so positions 0 and 2 hold the first
        // and last titles alphabetically.
        activity.findViewById(R.id.tab2).performClick();
        ListView az = activity.findViewById(R.id.azBookList);
        assertEquals(View.VISIBLE, az.getVisibility());
        assertEquals("De zomer aan zee", ((ServerBook) az.getAdapter().getItem(0)).title);
        assertEquals("Zomermagazine", ((ServerBook) az.getAdapter().getItem(2)).title);

        File magazineThumb = FileSystem_.getInstance_(app()).thumbFile(new QuickTypable(ServerBook.Type.PDF, 5));
        // A book thumbnail counts as done when its file length equals the `thumbSize` from the
        // server; the magazine thumbnail only has to exist.
        waitUntil("the thumbnails are stored", () -> thumb(2).length() == book(activity, 2).thumbSize && magazineThumb.exists());

        CatalogListItem row = item(activity, "Roman");
        assertEquals("Anna de Vries", row.bookAuthor.getText().toString());
        // The first tap expands the description to unlimited lines with the full text. The second
        // tap restores the parent's height to 150 dp in pixels, for example 300 at density 2.
        row.bookDescription.performClick();
        assertEquals(Integer.MAX_VALUE, row.bookDescription.getMaxLines());
        assertEquals(book(activity, 1).desc, row.bookDescription.getText().toString());
        row.bookDescription.performClick();
        assertEquals(Math.round(150 * activity.getResources().getDisplayMetrics().density), ((View) row.bookDescription.getParent()).getLayoutParams().height);
    }

    @Test
    public void aThumbnailIsFetchedAgainOnlyWhenItsSizeDiffers() throws Exception {
        File kept = thumb(3);
        File wrong = thumb(4);
        // Zero bytes with the same length as the stub's thumbnail 3. Since only the size is
        // compared, this file must be left alone, and the last assertion proves it was not
        // rewritten.
        byte[] sameSize = new byte[(int) Files.size(new File(System.getProperty("stub.data"), "thumbs/3.png").toPath())];
        Files.write(kept.toPath(), sameSize);
        // Three bytes cannot match the server's size for thumbnail 4, so that thumbnail is fetched
        // again.
        Files.write(wrong.toPath(), new byte[]{1, 2, 3});
        BookCatalogActivity_ activity = catalog("jeugd");
        waitUntil("the wrong thumbnail is replaced", () -> wrong.length() == book(activity, 4).thumbSize);
        assertArrayEquals(sameSize, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void aCatalogueWithoutBooksShowsTheNoResultsView() throws Exception {
        // The test server returns no books for key `"kinderen"`, so the no-results view replaces
        // the genre list.
        BookCatalogActivity_ activity = catalog("kinderen");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResults).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.genreBookList).getVisibility());
    }

    @Test
    public void downloadSavesTheBookAddsTheRowAndTheButtonOpensIt() throws Exception {
        loggedIn("download@example.com");
        BookCatalogActivity_ activity = catalog("volwassen");
        CatalogListItem row = item(activity, "Thriller");
        // The row's button reads "Download" before the book is stored and "Open boek" after, which
        // is why the row is looked up again below.
        assertEquals("Download", row.bookButton.getText().toString());
        row.bookButton.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitUntil("the book is added", () -> app().db.hasBook(2));
        File file = FileSystem_.getInstance_(app()).readableFile(new QuickTypable(ServerBook.Type.EPUB, 2));
        // The stored EPUB's first byte must be the bitwise complement of `'P'`, whereas the
        // magazine below is stored starting with `%PDF`.
        assertEquals((byte) ~'P', Files.readAllBytes(file.toPath())[0]);
        assertEquals("Open boek", item(activity, "Thriller").bookButton.getText().toString());

        item(activity, "Tijdschrift").bookButton.performClick();
        waitUntil("the magazine is added", () -> app().db.hasMagazine(5));
        assertTrue(new String(Files.readAllBytes(FileSystem_.getInstance_(app()).readableFile(new QuickTypable(ServerBook.Type.PDF, 5)).toPath())).startsWith("%PDF"));
    }

    @Test
    public void aCancelledDownloadDropsThePartialFile() throws Exception {
        String hash = loggedIn("stop@example.com");
        BookCatalogActivity_ activity = catalog("volwassen");
        File file = FileSystem_.getInstance_(app()).readableFile(new QuickTypable(ServerBook.Type.EPUB, 1));
        // The dialog is created but never shown. With it, the download must drop its partial file
        // and never call the completion callback.
        ProgressDialog cancelled = new ProgressDialog(activity);
        AtomicBoolean added = new AtomicBoolean();
        app().startDownload(activity, "https://app.books-b.example/new/download?boek=1&hash=" + hash, file, cancelled, () -> added.set(true));
        waitUntil("the partial file is dropped", () -> !file.exists());
        // The pause gives a late callback time to run, so the assertion that follows shows it was
        // not called at all.
        Thread.sleep(200);
        assertFalse(added.get());
        assertFalse(file.exists());
    }

    @Test
    public void aRefusedDownloadClosesItsDialogAndSaysSo() throws Exception {
        loggedIn("verlopen@example.com");
        BookCatalogActivity_ activity = catalog("volwassen");
        // The hash is replaced only after the catalogue has loaded, so only the download request
        // uses the refused value.
        app().auth.hash().put("verlopen");
        item(activity, "Roman").bookButton.performClick();
        ProgressDialog progress = (ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String failed = activity.getString(R.string.general_error_explanation);
        // Failure shows as a dialog with the general error text; the progress dialog is dismissed
        // and neither a database row nor a file is left.
        waitUntil("the failure shows", () -> failed.equals(latestDialogMessage()));
        assertFalse(progress.isShowing());
        assertFalse(app().db.hasBook(1));
        assertFalse(FileSystem_.getInstance_(app()).readableFile(new QuickTypable(ServerBook.Type.EPUB, 1)).exists());
    }

    @Test
    public void serverBooksAreReadFromTheirJson() throws Exception {
        // The same `JSONObject` is mutated by each `put` below, so `"BiografieURL"` and the type
        // changes carry into the later parses.
        JSONObject json = new JSONObject().put("ID", 7).put("Genre", "Poëzie").put("Titel", "Gedichten").put("Samenvatting", "Kort")
                .put("Auteur", "Dichter").put("Cover_size", 120).put("type", "magazine");
        ServerBook magazine = new ServerBook();
        magazine.fillWithData(json);
        assertEquals(ServerBook.Type.PDF, magazine.getType());
        // Without `"BiografieURL"` the biography URL becomes an empty string rather than null, and
        // `"Cover_size"` sets `thumbSize`.
        assertEquals("", magazine.biographyUrl);
        assertEquals(120, magazine.thumbSize);
        ServerBook book = new ServerBook();
        book.fillWithData(json.put("type", "book").put("BiografieURL", "https://www.example.com/d"));
        assertEquals(ServerBook.Type.EPUB, book.getType());
        assertEquals("https://www.example.com/d", book.biographyUrl);
        try {
            // A type other than `"book"` or `"magazine"` throws a `RuntimeException`.
            new ServerBook().fillWithData(json.put("type", "luisterboek"));
            fail("an unknown type");
        } catch (RuntimeException expected) {
        }
        // With `"Titel"` removed the parse throws `JSONException`, so the title is required where
        // the biography URL is not.
        json.remove("Titel");
        try {
            new ServerBook().fillWithData(json.put("type", "book"));
            fail("no title");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void genresGroupInTheOrderTheyFirstAppear() throws Exception {
        List<ServerBook> books = new ArrayList<>();
        // Two duplicated genres and a null one check grouping by first appearance, with null
        // treated as a genre of its own.
        for (String genre : new String[]{"Roman", "Thriller", "Roman", null, "Thriller"}) {
            ServerBook b = new ServerBook();
            b.genre = genre;
            books.add(b);
        }
        GenreCatalogAdapter adapter = new GenreCatalogAdapter(app(), books);
        // The groups come out as Roman, Thriller, null: null first appears fourth, after both
        // named genres.
        assertEquals(Arrays.asList("Roman", "Thriller", null), adapter.genres);
        assertEquals(2, adapter.getChildrenCount(0));
        // Group 1 is Thriller; its second child is the book at index 4, so the books keep their
        // list order within a group.
        assertSame(books.get(4), adapter.getChild(1, 1));
        assertEquals(1, adapter.getChildrenCount(2));
    }
}
