package com.galvato.poeziebieb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite database helper used by the {@link Database} bean
 */
class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Create a new {@link DBHelper} object for the current context.
	 * @param appContext The current context
	 */
	public DBHelper(Context appContext) {
		// Version 24 is the schema version; an older stored version makes SQLiteOpenHelper call
		// onUpgrade.
		super(appContext, "poeziebieb", null, 24);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, "Book",
			"CREATE TABLE Book (" +
				"ID INTEGER PRIMARY KEY, " +
				"title TEXT, " +
				"author TEXT, " +
				"timeRead INTEGER DEFAULT 0, " +
				"currentResource INTEGER DEFAULT 0, " +
				"currentPage INTEGER DEFAULT 1, " +
				"ord INTEGER DEFAULT 0, " +
				"totalProgress REAL DEFAULT 0, "+
				"downloaded DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP"+ 
			")"
		);
		createTable(db, "Magazine",
				"CREATE TABLE Magazine (" +
					"ID INTEGER PRIMARY KEY, " +
					"title TEXT, " +
					"timeRead INTEGER DEFAULT 0, " +
					"currentResource INTEGER DEFAULT 0, " +
					"currentPage INTEGER DEFAULT 1, " +
					"ord INTEGER DEFAULT 0, "+ 
					"totalProgress REAL DEFAULT 0, "+
					"downloaded DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP"+
				")"
		);
	}
	
	/**
	 * Creates the table, but catches and logs the exception if it could not be made
	 * @param db The database to create the table in
	 * @param name The name of the table
	 * @param ddl The SQL statement to execute
	 */
	private void createTable(SQLiteDatabase db, String name, String ddl) {
		// A failure is only logged, so onCreate still goes on to the Magazine table.
		try {
			db.execSQL(ddl);
		} catch (Exception e) {
			Log.d("PB DB", "UNABLE TO CREATE TABLE " + name);
		}
	}
	
	private static final String OLD_BOOK_TABLE = "BookOld";
	private static final String OLD_MAG_TABLE = "MagazineOld";
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// Only the step from 21 to 22 keeps rows; any other version change takes the
			// drop-and-recreate path below.
			if (newVersion == 22 && oldVersion == 21) {
				
				// The renames must come before onCreate so the new tables can take the original
				// names.
				db.execSQL("ALTER TABLE Book RENAME TO "+OLD_BOOK_TABLE);
				db.execSQL("ALTER TABLE Magazine RENAME TO "+OLD_MAG_TABLE);
				onCreate(db);
				
				// Only progress columns are copied; title and author stay null and downloaded gets
				// the current timestamp.
				db.execSQL("INSERT INTO Book (ID, timeRead, currentResource, currentPage, ord, totalProgress) SELECT ID, timeRead, currentResource, currentPage, ord, totalProgress FROM "+OLD_BOOK_TABLE);
				db.execSQL("INSERT INTO Magazine (ID, timeRead, currentResource, currentPage, ord, totalProgress) SELECT ID, timeRead, currentResource, currentPage, ord, totalProgress FROM "+OLD_MAG_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + OLD_BOOK_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + OLD_MAG_TABLE);
				return;
			}
		}
		// All stored books and magazines are discarded and empty tables are rebuilt.
		db.execSQL("DROP TABLE IF EXISTS Book");
		db.execSQL("DROP TABLE IF EXISTS Magazine");
		onCreate(db);
	}
	
}
