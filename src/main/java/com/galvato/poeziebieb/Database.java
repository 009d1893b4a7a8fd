package com.galvato.poeziebieb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvato.poeziebieb.server.ServerBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Built through the generated Database_ subclass. One writable connection is opened in the
 * constructor and kept for the object's lifetime.
 */
@EBean
public class Database {

	SQLiteDatabase db;
	DBHelper helper;

	/**
	 * Creates a new database bean
	 * @param context The current context
	 */
	public Database(Context context) {
		helper = new DBHelper(context);
		// Opening the database here is what runs DBHelper.onCreate or onUpgrade if needed.
		db = helper.getWritableDatabase();
	}

	/**
	 * Adds a new book to the database.
	 * @param ID The ID of the book
	 * @param title The title of the book
	 * @param author The author(s) of the book
	 */
	public void addBook(int ID, String title, String author) {
		ContentValues temp = new ContentValues();
		temp.put("ID", ID);
		temp.put("title", title);
		temp.put("author", author);
		// ID is the primary key, so inserting an existing ID fails. insert reports this by
		// returning -1, which is ignored, and the stored row is left unchanged.
		db.insert("Book", null, temp);
	}

	/**
	 * Deletes a book from the database
	 * @param ID The ID of the book to delete
	 */
	public void deleteBook(int ID) {
		db.delete("Book", "ID = ?", new String[]{String.valueOf(ID)});
	}
	
	/**
	 * Checks if a certain book is in the database
	 * @param bookID The ID of the book
	 * @return true if the book is in the database, false if not
	 */
	public boolean hasBook(int bookID) {
		return DatabaseUtils.queryNumEntries(db, "Book", "ID = ?", new String[]{String.valueOf(bookID)}) > 0;
	}

	/**
	 * Adds time to the total time read of a book
	 * @param ID The ID of the book
	 * @param time The amount of time you want to add
	 */
	public void addTimeToBook(int ID, int time) {
		// An unknown ID is a no-op. The new total is the stored value plus time, for example 120 +
		// 30 stores 150.
		Book aBook=getBook(ID);
		if(aBook!=null){
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("timeRead", time+aBook.getTimeRead());
			db.update("Book",dataToInsert, "ID = ?", new String[]{String.valueOf(ID)});
		}
	}
	/**
	 * An unknown ID updates zero rows without any error.
	 */
	public void setBookOrder(int ID,int order){
		ContentValues dataToUpdate = new ContentValues();
		dataToUpdate.put("ord", order);
		db.update("Book", dataToUpdate, "ID = ?", new String[]{String.valueOf(ID)});
	}
	/**
	 * All three progress fields are written together in one update.
	 */
	public void setBookProgress(int ID,float totalProgress, int currentResource, int currentPage){
		ContentValues dataToUpdate = new ContentValues();
		dataToUpdate.put("totalProgress", totalProgress);
		dataToUpdate.put("currentResource", currentResource);
		dataToUpdate.put("currentPage", currentPage);
		db.update("Book", dataToUpdate, "ID = ?", new String[]{String.valueOf(ID)});
	}

	/**
	 * Returns a {@link com.galvato.poeziebieb.Database.Book} object of the book with the ID specified
	 * @param ID The ID of the book
	 * @return The {@link com.galvato.poeziebieb.Database.Book} object with the ID, or null if there is none
	 */
	public Book getBook(int ID) {
		List<Map<String, Object>> result = performSelect("SELECT * FROM Book WHERE ID=?", new String[] {String.valueOf(ID)});
		if (result == null || result.size() == 0) {
			return null;
		}
		return new Book(result.get(0));
	}

	/**
	 * Returns a list of all books in the database.
	 * @return A {@link java.util.List} of {@link com.galvato.poeziebieb.Database.Book} objects, or null if there are none
	 */
	public List<Book> getBooks() {
		// Lowest ord comes first; equal ord puts the higher ID first, for example ord 0 with IDs 5
		// and 9 gives 9, then 5. Returns null, not an empty list, when there are no books.
		List<Map<String, Object>> result = performSelect("SELECT * FROM Book  ORDER BY ord ASC, ID DESC", null);
		if (result == null || result.size() == 0) {
			return null;
		}
		List<Book> books = new ArrayList<Book>();
		for (Map<String, Object> map : result) {
			books.add(new Book(map));
		}
		return books;
	}

	/**
	 * Adds a new magazine to the database.
	 * @param ID The ID of the magazine
	 * @param title The title of the magazine
	 */
	public void addMagazine(int ID, String title) {
		ContentValues temp = new ContentValues();
		temp.put("ID", ID);
		temp.put("title", title);
		db.insert("Magazine", null, temp);
	}
	
	/**
	 * Deletes a magazine from the database
	 * @param ID The ID of the magazine
	 */
	public void deleteMagazine(int ID) {
		db.delete("Magazine", "ID = ?", new String[]{String.valueOf(ID)});
	}
	
	/**
	 * Checks if a certain magazine is in the database
	 * @param magID The ID of the magazine
	 * @return true if the magazine is in the database, false if not
	 */
	public boolean hasMagazine(int magID) {
		return DatabaseUtils.queryNumEntries(db, "Magazine", "ID = ?", new String[]{String.valueOf(magID)}) > 0;
	}

	/**
	 * Adds time to the total time read of a magazine
	 * @param ID The ID of the magazine
	 * @param time The amount of time you want to add
	 */
	public void addTimeToMagazine(int ID, int time) {
		Magazine aMag=getMagazine(ID);
		if(aMag!=null){
			ContentValues dataToInsert = new ContentValues();
			dataToInsert.put("timeRead", time+aMag.getTimeRead());
			db.update("Magazine",dataToInsert, "ID = ?", new String[]{String.valueOf(ID)});
		}
	}
	
	/**
	 * Unlike setBookProgress, only totalProgress is written here.
	 */
	public void setMagazineProgress(int magID,float progress){
		ContentValues dataToInsert = new ContentValues();
		dataToInsert.put("totalProgress", progress);
		db.update("Magazine",dataToInsert, "ID = ?", new String[]{String.valueOf(magID)});
	}

	/**
	 * Returns a {@link com.galvato.poeziebieb.Database.Magazine} object of the magazine with the ID specified
	 * @param ID The ID of the magazine
	 * @return The {@link com.galvato.poeziebieb.Database.Magazine} object with the ID, or null if there is none
	 */
	public Magazine getMagazine(int ID) {
		List<Map<String, Object>> result = performSelect("SELECT * FROM Magazine WHERE ID=?", new String[] {String.valueOf(ID)});
		if (result == null || result.size() == 0) {
			return null;
		}
		return new Magazine(result.get(0));
	}

	/**
	 * Returns a list of all magazines in the database.
	 * @return A {@link java.util.List} of {@link com.galvato.poeziebieb.Database.Magazine} objects, or null if there are none
	 */
	public List<Magazine> getMagazines() {
		// Same ordering and null-on-empty rule as getBooks.
		List<Map<String, Object>> result = performSelect("SELECT * FROM Magazine  ORDER BY ord ASC, ID DESC", null);
		if (result == null || result.size() == 0) {
			return null;
		}
		List<Magazine> magazines = new ArrayList<Magazine>();
		for (Map<String, Object> map : result) {
			magazines.add(new Magazine(map));
		}
		return magazines;
	}
	
	public void setMagazineOrder(int ID,int order){
		ContentValues dataToUpdate = new ContentValues();
		dataToUpdate.put("ord", order);
		db.update("Magazine", dataToUpdate, "ID = ?", new String[]{String.valueOf(ID)});
	}
	
	/**
	 * EPUB maps to the Book table and PDF to Magazine. Any other type throws RuntimeException.
	 */
	public boolean hasMedia(ServerBook sb){
		if(sb.getType().equals(ServerBook.Type.EPUB)){
			return hasBook(sb.id);
		}else if(sb.getType().equals(ServerBook.Type.PDF)){
			return hasMagazine(sb.id);
		}else{
			//This should not happen
			throw new RuntimeException();
		}
	}
	
	/**
	 * Returns null when the matching table has no row with this ID.
	 */
	public Media getMedia(ServerBook sb){
		if(sb.getType().equals(ServerBook.Type.EPUB)){
			return getBook(sb.id);
		}else if(sb.getType().equals(ServerBook.Type.PDF)){
			return getMagazine(sb.id);
		}else{
			//This should not happen
			throw new RuntimeException();
		}
	}
	
	/**
	 * Common interface for {@link com.galvato.poeziebieb.Database.Book} and {@link com.galvato.poeziebieb.Database.Magazine}
	 */
	public interface Media extends Typable {
		/**
		 * Book and Magazine are inner classes, so each instance holds a reference to its Database.
		 */
		public abstract int getID();
		public abstract int getOrder();
		public abstract float getTotalProgress();
		public String getTitle();
	}
	
	/**
	 * Returns one map per row keyed by column name and never returns null; an empty result gives
	 * an empty list. SQL NULL and BLOB columns map to null.
	 */
	private List<Map<String, Object>> performSelect(String query, String[] args) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		Cursor data = db.rawQuery(query, args);
		while (data.moveToNext()) {
			Map<String,Object> map = new HashMap<String,Object>();
			int colCount = data.getColumnCount();
			for (int x = 0; x < colCount; x++) {
				// Stays null for NULL columns and for unhandled types such as BLOB.
				Object o = null;
				int type = data.getType(x);
				if (type == Cursor.FIELD_TYPE_STRING) {
					o = data.getString(x);
				} else if (type == Cursor.FIELD_TYPE_INTEGER) {
					o = data.getInt(x);
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					o = data.getFloat(x);
				} else if (type != Cursor.FIELD_TYPE_NULL) {
					Log.d("poeziebieb DB", "DB type that could not be serialized: " + type);
				}
				map.put(data.getColumnName(x), o);
			}
			resultList.add(map);
		}
		data.close();
		return resultList;
	}

	/**
	 * Represents a book stored in the local database.</br>
	 * Uses the table <i>Book<i> with the fields</br> 
	 *  - title (The title of the book)</br>
	 * - author (The author(s) of the book)</br>
	 * - ID (The ID of the book)</br>
	 * - currentResource (The current resource the user is reading)</br>
	 * - currentPage (The current page (in relation to the resource) the user is reading)</br>
	 * - timeRead (The total time read)</br>
	 * - Order (The order to display it)</br>
	 */
	public class Book implements Media,Typable {

		String title;
		String author;
		int ID;
		int timeRead, currentResource, currentPage,order;
		private float totalProgress;
		/**
		 * Constructor, use {@link com.galvato.poeziebieb.Database#getBook(int)} instead.
		 */
		protected Book(Map<String, Object> data) {
			// The unboxing casts need ID, timeRead, currentResource, currentPage and ord to be
			// non-null integers and totalProgress a non-null REAL. The column defaults ensure this
			// for rows made by addBook, so a NULL in any of them throws NullPointerException.
			title = (String) data.get("title");
			author = (String) data.get("author");
			ID = (Integer) data.get("ID");
			timeRead = (Integer) data.get("timeRead");
			currentResource = (Integer) data.get("currentResource");
			currentPage = (Integer) data.get("currentPage");
			setOrder((Integer) data.get("ord"));
			setTotalProgress((Float)data.get("totalProgress"));
		}
		
		@Override
		public int getID() {
			return ID;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getAuthor() {
			return author;
		}
		public void setAuthor(String author) {
			this.author = author;
		}
		
		@Override
		public ServerBook.Type getType() { return ServerBook.Type.EPUB;}
		public void setID(int iD) {
			ID = iD;
		}
		public int getTimeRead() {
			return timeRead;
		}
		public void setTimeRead(int timeRead) {
			this.timeRead = timeRead;
		}
		public int getCurrentResource() {
			return currentResource;
		}
		public void setCurrentResource(int currentResource) {
			this.currentResource = currentResource;
		}
		public int getCurrentPage() {
			return currentPage;
		}
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public float getTotalProgress() {
			return totalProgress;
		}
		public void setTotalProgress(float totalProgress) {
			this.totalProgress = totalProgress;
		}
		@Override
		public String toString() {
			return "Book [ID=" + ID + ", title=" + title + ", author="
					+ author + ", timeRead=" + timeRead + ", currentResource="
					+ currentResource + ", currentPage=" + currentPage
					+ ", order=" + order + ", totalProgress=" + totalProgress
					+ "]";
		}
	}
	/**
	 * Represents a magazine stored in the local database.</br>
	 * Uses the table <i>Magazine<i> with the fields</br> 
	 * - title (The title of the magazine)</br>
	 * - ID (The ID of the magazine)</br>
	 * - currentResource (The current resource the user is reading)</br>
	 * - currentPage (The current page (in relation to the resource) the user is reading)</br>
	 * - timeRead (The total time read)</br>
	 * - Order (The order to display it)</br>
	 */
	public class Magazine implements Media{
		String title;
		int ID;
		int timeRead, currentResource, currentPage;
		int order;
		private float totalProgress;
		/**
		 * Constructor, use {@link com.galvato.poeziebieb.Database#getMagazine(int)} instead.
		 */
		protected Magazine(Map<String, Object> data) {
			title = (String) data.get("title");
			ID = (Integer) data.get("ID");
			timeRead = (Integer) data.get("timeRead");
			currentResource = (Integer) data.get("currentResource");
			currentPage = (Integer) data.get("currentPage");
			setOrder((Integer) data.get("ord"));
			setTotalProgress((Float)data.get("totalProgress"));
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getID() {
			return ID;
		}
		
		public ServerBook.Type getType() { return ServerBook.Type.PDF;}
		
		public void setID(int iD) {
			ID = iD;
		}
		public int getTimeRead() {
			return timeRead;
		}
		public void setTimeRead(int timeRead) {
			this.timeRead = timeRead;
		}
		public int getCurrentResource() {
			return currentResource;
		}
		public void setCurrentResource(int currentResource) {
			this.currentResource = currentResource;
		}
		public int getCurrentPage() {
			return currentPage;
		}
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public float getTotalProgress() {
			return totalProgress;
		}
		public void setTotalProgress(float totalProgress) {
			this.totalProgress = totalProgress;
		}
	}
}
