/*
 * Robolectric tests of the app's Database and DBHelper. They check the order in which books and
 * magazines come back, how reading time and progress are stored for each media type, and what two
 * schema upgrades do to existing rows. The first two tests go through the Database_ singleton of
 * the test application. The third builds an in-memory database in the old shape by hand and calls
 * onUpgrade on it directly.
 */
package com.galvato.poeziebieb;

import static com.galvato.poeziebieb.TestSupport.app;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.galvato.poeziebieb.server.ServerBook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Reduces media to their IDs in list order, so a whole order can be checked against a single
     * List.of.
     */
    private static List<Integer> ids(List<? extends Database.Media> media) {
        List<Integer> ids = new ArrayList<>();
        for (Database.Media m : media) {
            ids.add(m.getID());
        }
        return ids;
    }

    /**
     * An empty table gives null, not an empty list. Adding ID 5 a second time keeps the first
     * title, Vijf. Giving book 7 order 1 puts it last, and 5 and 3, which have no order set, come
     * newest ID first: 5, 3, 7.
     */
    @Test
    public void booksComeByOrderThenNewestIdAndAnEmptyTableGivesNull() {
        Database db = Database_.getInstance_(app());
        assertNull(db.getBooks());
        assertNull(db.getMagazines());
        db.addBook(3, "Drie", "A");
        db.addBook(7, "Zeven", "B");
        db.addBook(5, "Vijf", "C");
        db.addBook(5, "Dubbel", "D");
        db.setBookOrder(7, 1);
        assertEquals(List.of(5, 3, 7), ids(db.getBooks()));
        assertEquals("Vijf", db.getBook(5).getTitle());
        db.addMagazine(2, "Twee");
        db.addMagazine(4, "Vier");
        db.setMagazineOrder(4, 3);
        assertEquals(List.of(2, 4), ids(db.getMagazines()));
        db.deleteBook(3);
        assertNull(db.getBook(3));
        assertFalse(db.hasBook(3));

        // Titles and authors made only of digits must come back unchanged as text.
        db.addBook(9, "1984", "2001");
        db.addMagazine(6, "2024");
        assertEquals("1984", db.getBook(9).getTitle());
        assertEquals("2001", db.getBook(9).getAuthor());
        assertEquals("2024", db.getMagazine(6).getTitle());
    }

    /**
     * Time adds up per row: 120 + 30 = 150 for book 1. A call for the unknown ID 99 changes
     * nothing. Book 1 and magazine 1 share an ID but keep separate time and progress.
     */
    @Test
    public void readingTimeAddsUpAndProgressIsStoredPerType() {
        Database db = Database_.getInstance_(app());
        db.addBook(1, "Boek", "A");
        db.addMagazine(1, "Blad");
        db.addTimeToBook(1, 120);
        db.addTimeToBook(1, 30);
        db.addTimeToBook(99, 30);
        assertEquals(150, db.getBook(1).getTimeRead());
        assertEquals(0, db.getMagazine(1).getTimeRead());
        db.setBookProgress(1, 25f, 3, 4);
        assertEquals(25f, db.getBook(1).getTotalProgress(), 0);
        assertEquals(3, db.getBook(1).getCurrentResource());
        assertEquals(4, db.getBook(1).getCurrentPage());
        db.setMagazineProgress(1, 50f);
        db.addTimeToMagazine(1, 10);
        assertEquals(50f, db.getMagazine(1).getTotalProgress(), 0);
        assertEquals(10, db.getMagazine(1).getTimeRead());
        // Only the total progress was set for the magazine, yet its current page reads 1.
        assertEquals(1, db.getMagazine(1).getCurrentPage());

        // A ServerBook of type PDF is looked up among the magazines; changing only its id to 2
        // finds nothing.
        ServerBook magazine = new ServerBook();
        magazine.id = 1;
        magazine.type = ServerBook.Type.PDF;
        assertTrue(db.getMedia(magazine) instanceof Database.Magazine);
        magazine.id = 2;
        assertFalse(db.hasMedia(magazine));
    }

    /**
     * The version 21 tables have no title column. The step from 21 to 22 must keep book 8's time,
     * page and progress, add title as null and keep the magazine row. The step from 23 to 24
     * leaves both tables empty.
     */
    @Test
    public void theUpgradeFrom21To22KeepsProgressAndOtherUpgradesStartEmpty() {
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE Book (ID INTEGER PRIMARY KEY, timeRead INTEGER, currentResource INTEGER, currentPage INTEGER, ord INTEGER, totalProgress REAL)");
        old.execSQL("CREATE TABLE Magazine (ID INTEGER PRIMARY KEY, timeRead INTEGER, currentResource INTEGER, currentPage INTEGER, ord INTEGER, totalProgress REAL)");
        old.execSQL("INSERT INTO Book VALUES (8, 300, 2, 5, 1, 40.0)");
        old.execSQL("INSERT INTO Magazine VALUES (9, 60, 0, 3, 0, 10.0)");
        DBHelper helper = new DBHelper(app());
        helper.onUpgrade(old, 21, 22);
        android.database.Cursor book = old.rawQuery("SELECT timeRead, currentResource, currentPage, ord, totalProgress, title FROM Book WHERE ID = 8", null);
        assertTrue(book.moveToFirst());
        assertEquals(300, book.getInt(0));
        assertEquals(5, book.getInt(2));
        assertEquals(40.0, book.getDouble(4), 0);
        assertTrue(book.isNull(5));
        book.close();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(old, "Magazine"));

        // Runs on the same database right after the first step, so it acts on the tables that step
        // left behind.
        helper.onUpgrade(old, 23, 24);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(old, "Book"));
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(old, "Magazine"));
    }
}
