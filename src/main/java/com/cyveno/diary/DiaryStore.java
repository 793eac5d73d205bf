/*
 * Stores diary pages, a single row of lock settings and birthday-style events in one SQLite
 * database, plus two tombstone tables that hold the keys and times of deleted pages and events. A
 * page is keyed by a string built from its date fields, and an event by its own id. persist,
 * update, savePageDrawing and the two sync methods clear a key's tombstone when they insert a new
 * row for it. delete, deleteEvent and the sync methods' delete lists add a tombstone, which
 * getDeletedRecords and getDeletedEvents later return. onCreate builds the current schema on a
 * fresh install, and onUpgrade moves older databases forward step by step.
 */
package com.cyveno.diary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate on a new database, and onUpgrade when the stored version is
 * below DATABASE_VERSION, during the first getReadableDatabase or getWritableDatabase call.
 */
public class DiaryStore extends SQLiteOpenHelper {
	public static String DATABASE_NAME = "diarystore";
	private static final String TAG = null;
	private static final int TRIES = 8;
	private static final int WAIT = 250;
	/**
	 * Raising this number makes onUpgrade run with the stored version as oldversion. A new step
	 * there needs the same schema change in onCreate, because fresh installs only run onCreate.
	 */
	private static int DATABASE_VERSION = 7;
	public static String TABLE_EVENTS = "Events";
	public static String TABLE_DEL_EVENTS = "DeletedEvents";
	public static String TABLE_DEL_RECORDS = "DeletedRecords";

	public DiaryStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DBManager", "oncreate called");
		// recordId holds the key "date#dayOfWeek#month#year" that every page method rebuilds from
		// a DiaryRecord's fields.
		db.execSQL("CREATE TABLE DailyRecord (recordId VARCHAR ( 50 ) PRIMARY KEY, pageContent TEXT, pageDate INTEGER, pageDay INTEGER, pageMonth INTEGER, pageYear INTEGER, pageDayOfYear INTEGER, pageAttachment TEXT, pageDrawing TEXT, lastModified LONG);");
		// The methods below treat this table as one settings row: writers update every row, and
		// readers keep the value from the last row.
		db.execSQL("CREATE TABLE PasswordStore (password VARCHAR ( 50 ) PRIMARY KEY, hint TEXT, dontAskEveryTime INTEGER, email TEXT, emailVerificationStatus INTEGER, fp_unlocked INTEGER);");
		// Tombstones for pages: one row per deleted recordId with the deletion time in
		// milliseconds.
		db.execSQL("CREATE TABLE DeletedRecords (recordId VARCHAR ( 50 ) PRIMARY KEY, deleted LONG)");
		db.execSQL("CREATE TABLE " + TABLE_EVENTS
				+ " (id TEXT PRIMARY KEY, name TEXT, phone TEXT, email TEXT, type INTEGER, day INTEGER, month INTEGER, year INTEGER, reminder INTEGER, hour INTEGER, min INTEGER, pic TEXT, lastModified LONG);");
		// Tombstones for events, keyed by event id in the same way as DeletedRecords.
		db.execSQL("CREATE TABLE " + TABLE_DEL_EVENTS + " (id VARCHAR ( 50 ) PRIMARY KEY, deleted LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		if (db != null) {
			// The steps use <= with no else, so an old database runs every step from its own
			// version through 6 in order. For example, oldversion 3 runs steps 3, 4, 5 and 6. Each
			// try only stops its own statements, so later steps still run after a failure.
			if (oldversion <= 1) {
				try {
					db.execSQL("CREATE TABLE PasswordStore (password VARCHAR ( 50 ) PRIMARY KEY, hint TEXT, dontAskEveryTime INTEGER);");
					db.execSQL("ALTER TABLE DailyRecord ADD COLUMN pageDrawing TEXT;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (oldversion <= 2) {
				try {
					// This runs for versions 1 and 2. When step 1 has already added pageDrawing,
					// SQLite rejects the duplicate column and the catch swallows the error.
					db.execSQL("ALTER TABLE DailyRecord ADD COLUMN pageDrawing TEXT;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (oldversion <= 3) {
				try {
					// Both columns share one try, so if the first ALTER throws, the second is
					// skipped.
					db.execSQL("ALTER TABLE PasswordStore ADD COLUMN email TEXT;");
					db.execSQL("ALTER TABLE PasswordStore ADD COLUMN emailVerificationStatus INTEGER;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oldversion <= 4) {
				try {
					db.execSQL("ALTER TABLE PasswordStore ADD COLUMN fp_unlocked INTEGER;");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (oldversion <= 5) {
				try {
					db.execSQL("ALTER TABLE DailyRecord ADD COLUMN lastModified LONG;");
					// Backfills every existing page with the upgrade time, so these pages have a
					// lastModified value like newly written ones.
					db.execSQL("UPDATE DailyRecord SET lastModified=\"" + System.currentTimeMillis() + "\"");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// This is in its own try so the tombstone table is still created when the ALTER
				// above fails.
				try {
					db.execSQL("CREATE TABLE DeletedRecords (recordId VARCHAR ( 50 ) PRIMARY KEY, deleted LONG)");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			if (oldversion <= 6) {
				try {
					// Both event tables share one try. The event readers call tableExists first
					// because the Events table can be missing.
					db.execSQL("CREATE TABLE " + TABLE_EVENTS
							+ " (id TEXT PRIMARY KEY, name TEXT, phone TEXT, email TEXT, type INTEGER, day INTEGER, month INTEGER, year INTEGER, reminder INTEGER, hour INTEGER, min INTEGER, pic TEXT, lastModified LONG);");
					db.execSQL("CREATE TABLE " + TABLE_DEL_EVENTS + " (id VARCHAR ( 50 ) PRIMARY KEY, deleted LONG)");
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}
	}

	/**
	 * Applies a batch: each page in arr is updated or inserted with its own timestamp, then each
	 * page in del is removed and tombstoned. Everything runs on one connection, which is closed at
	 * the end.
	 */
	public void syncrecords(ArrayList<DiaryRecord> arr, ArrayList<DiaryRecord> del) {

		SQLiteDatabase db = this.getWritableDatabase();
		for (DiaryRecord record : arr) {

			// The key is built from the date fields, not from mRecordId. For example, mDate 9,
			// mDayOfWeek 4, mMonth 3 and mYear 100 give "9#4#3#100".
			String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;

			ContentValues contentValues = new ContentValues();
			contentValues.put("recordId", recordId);
			contentValues.put("pageContent", record.mContent);
			contentValues.put("pageDate", record.mDate);
			contentValues.put("pageDay", record.mDayOfWeek);
			contentValues.put("pageMonth", record.mMonth);
			contentValues.put("pageDayOfYear", record.mDayOfYear);
			contentValues.put("pageYear", record.mYear);
			contentValues.put("pageAttachment", record.mAttachment);
			contentValues.put("pageDrawing", record.mDrawingFile);
			// Keeps the incoming record's own mLastModified instead of stamping the current time
			// as persist does. SQLite matches column names without regard to case, so
			// "lastmodified" fills the lastModified column.
			contentValues.put("lastmodified", record.mLastModified);

			String selection = "recordId = ?";
			String[] selectionArgs = new String[] { recordId };

			db.rawQuery("SELECT * FROM DailyRecord" + " WHERE " + selection, selectionArgs).close();
			// recordId is the primary key, so update returns 0 or 1. A result of 0 means the page
			// is new and the full row is inserted.
			if (db.update("DailyRecord", contentValues, selection, selectionArgs) <= 0) { // insert complete row
				db.insert("DailyRecord", null, contentValues);
				// Dropping the tombstone keeps a re-created page from also being reported by
				// getDeletedRecords.
				db.delete(TABLE_DEL_RECORDS, selection, selectionArgs); // purge any
																// reference
																// to this
																// entry from
																// deleted table
			}

		}
		for (DiaryRecord record : del) {
			// Deletion uses mRecordId as given, not a key rebuilt from the date fields, so it must
			// already be set, as getRecords does.
			db.delete("DailyRecord", "recordId = ?", new String[] { record.mRecordId });

			ContentValues contentValues = new ContentValues();

			contentValues.put("recordId", record.mRecordId);
			contentValues.put("deleted", System.currentTimeMillis());
			// If a tombstone for this key already exists, the primary key conflict makes insert
			// return -1 and the earlier deletion time stays.
			db.insert(TABLE_DEL_RECORDS, null, contentValues);

		}
		db.close();

	}

	/**
	 * Changes only pageAttachment on an existing page. If the page is missing, nothing is written,
	 * and lastModified is not touched.
	 */
	public void updateAttachment(DiaryRecord record, String file) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;

		ContentValues contentValues = new ContentValues();
		contentValues.put("pageAttachment", file);

		SQLiteDatabase db = this.getWritableDatabase();
		// The key goes into the WHERE clause as a double-quoted literal rather than as a bound
		// argument.
		String selection = "recordId=\"" + recordId + "\"";
		db.update("DailyRecord", contentValues, selection, null);

	}

	/**
	 * Upserts the whole page, including attachment and drawing, and stamps lastModified with the
	 * current time.
	 */
	public void persist(DiaryRecord record) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;

		ContentValues contentValues = new ContentValues();
		contentValues.put("recordId", recordId);
		contentValues.put("pageContent", record.mContent);
		contentValues.put("pageDate", record.mDate);
		contentValues.put("pageDay", record.mDayOfWeek);
		contentValues.put("pageMonth", record.mMonth);
		contentValues.put("pageDayOfYear", record.mDayOfYear);
		contentValues.put("pageYear", record.mYear);
		contentValues.put("pageAttachment", record.mAttachment);
		contentValues.put("pageDrawing", record.mDrawingFile);
		contentValues.put("lastmodified", System.currentTimeMillis());

		SQLiteDatabase db = this.getWritableDatabase();
		String selection = "recordId=\"" + recordId + "\"";

		db.rawQuery("SELECT * FROM DailyRecord" + " WHERE " + selection, null).close();
		// A zero update count means no page with this key exists yet, so the row is inserted and
		// its tombstone removed.
		if (db.update("DailyRecord", contentValues, selection, null) <= 0) { // insert complete row
			db.insert("DailyRecord", null, contentValues);
			db.delete(TABLE_DEL_RECORDS, selection, null); // purge any
															// reference to
															// this entry from
															// deleted table
		}
		db.close();
	}

	/**
	 * Writes the text and date columns but not pageAttachment or pageDrawing. An existing page
	 * keeps those two values, and a newly inserted page has them NULL.
	 */
	public void update(DiaryRecord record) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;

		ContentValues contentValues = new ContentValues();
		contentValues.put("recordId", recordId);
		contentValues.put("pageContent", record.mContent);
		contentValues.put("pageDate", record.mDate);
		contentValues.put("pageDay", record.mDayOfWeek);
		contentValues.put("pageMonth", record.mMonth);
		contentValues.put("pageDayOfYear", record.mDayOfYear);
		contentValues.put("pageYear", record.mYear);
		contentValues.put("lastmodified", System.currentTimeMillis());

		SQLiteDatabase db = this.getWritableDatabase();
		String selection = "recordId=\"" + recordId + "\"";

		Cursor c = db.rawQuery("SELECT * FROM DailyRecord" + " WHERE " + selection, null);
		// This checks for the row with a cursor before writing, instead of using the update count
		// as persist does.
		if (c != null && c.moveToFirst()) {
			db.update("DailyRecord", contentValues, selection, null);
		} else { // insert complete row
			db.insert("DailyRecord", null, contentValues);
			db.delete(TABLE_DEL_RECORDS, selection, null); // purge any
															// reference to
															// this entry from
															// deleted table
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * Returns 1 when the page exists and 0 otherwise, since recordId is unique. A missing page is
	 * not created.
	 */
	public int updateAttachments(DiaryRecord record) {
		// update drawing and attachments, return rows affected
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;

		ContentValues contentValues = new ContentValues();
		contentValues.put("pageDrawing", record.mDrawingFile);
		contentValues.put("pageAttachment", record.mAttachment);
		contentValues.put("lastModified", System.currentTimeMillis());

		SQLiteDatabase db = this.getWritableDatabase();
		String selection = "recordId=\"" + recordId + "\"";

		int rows = db.update("DailyRecord", contentValues, selection, null);
		db.close();
		return rows;
	}

	/**
	 * Upserts the password and hint. The update has no WHERE clause, so it rewrites every row, and
	 * an empty table gets its first row by insert.
	 */
	public void persistPassword(String password, String hint, String email) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("password", password);
		contentValues.put("hint", hint);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM PasswordStore", null);
		if (c != null && c.moveToFirst()) { // not first run, just update the
											// password
			db.update("PasswordStore", contentValues, null, null);
		} else { // first run
			db.insert("PasswordStore", null, contentValues);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	// only updates an existing row; nothing is stored before a password is set
	public void persistPassword(String password) {

		// Only the password column is written, so the stored hint and email keep their values.
		ContentValues contentValues = new ContentValues();
		contentValues.put("password", password);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM PasswordStore", null);
		if (c != null && c.moveToFirst()) { // not first run, just update the
											// password
			db.update("PasswordStore", contentValues, null, null);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	// only updates an existing row; nothing is stored before a password is set
	public void persistEmail(String email) {

		// Only the email changes. The emailVerificationStatus stored beside it is not reset here.
		ContentValues contentValues = new ContentValues();
		contentValues.put("email", email);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM PasswordStore", null);
		if (c != null && c.moveToFirst()) { // not first run, just update the
											// email
			db.update("PasswordStore", contentValues, null, null);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * Stores the flag as 1 or 0. On an empty table the inserted row holds only this status, and
	 * the later password writers then update that same row.
	 */
	public void setEmailVerificationStatus(boolean val) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("emailVerificationStatus", val ? 1 : 0);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM PasswordStore", null);
		if (c != null && c.moveToFirst()) { // not first run, just update the
											// status
			db.update("PasswordStore", contentValues, null, null);
		} else { // first run
			db.insert("PasswordStore", null, contentValues);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	// returns empty string if password hasn't been set before. A user should
	// never have a password an empty string.
	public String getPassword() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("PasswordStore", null, null, null, null, null, null);
		// The empty-string default is what the caller gets when the table has no row.
		String value = "";
		if (c != null && c.moveToFirst()) {
			// Each pass overwrites value, so with several rows the last row's password is
			// returned.
			do {
				value = c.getString(c.getColumnIndex("password"));
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();
		return value;
	}

	public String getPasswordHint() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("PasswordStore", null, null, null, null, null, null);
		String value = "";
		if (c != null && c.moveToFirst()) {
			do {
				int colIndex = c.getColumnIndex("hint");
				// In this schema hint is column 1, so the check passes. A missing column returns
				// -1 and leaves the empty default.
				if (colIndex > 0)
					value = c.getString(colIndex);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();
		return value;
	}

	public String getPasswordEmail() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("PasswordStore", null, null, null, null, null, null);
		String value = "";
		if (c != null && c.moveToFirst()) {
			do {
				// email sits at a positive index in both the created and the upgraded schema. A -1
				// from a table without the column keeps the empty default.
				int colIndex = c.getColumnIndex("email");
				if (colIndex > 0)
					value = c.getString(colIndex);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();
		return value;
	}

	public boolean getEmailVerificationStatus() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("PasswordStore", null, null, null, null, null, null);
		int value = 0;
		if (c != null && c.moveToFirst()) {
			do {
				value = c.getInt(c.getColumnIndex("emailVerificationStatus"));
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();

		// Only a stored 1 counts as verified. An empty table, 0 or any other number gives false.
		return value == 1;
	}

	public boolean getFingerprintStatus() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("PasswordStore", null, null, null, null, null, null);
		int value = 0;
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				int colIndex = c.getColumnIndex("fp_unlocked");
				Log.d(TAG, "colIndex : " + colIndex);

				// fp_unlocked exists only after onCreate or upgrade step 4. The -1 check lets an
				// older table read as false instead of failing.
				if (colIndex != -1)
					value = c.getInt(colIndex);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();

		return value == 1;
	}

	public void setFingerprintStatus(boolean val) {

		ContentValues contentValues = new ContentValues();
		// Upserts in the same way as setEmailVerificationStatus, storing 1 or 0.
		contentValues.put("fp_unlocked", val ? 1 : 0);

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM PasswordStore", null);
		if (c != null && c.moveToFirst()) { // not first run, just update the
											// status
			db.update("PasswordStore", contentValues, null, null);
		} else { // first run
			db.insert("PasswordStore", null, contentValues);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * Returns the page's pageAttachment value, or the empty default when no page has this key.
	 */
	public String getRecordAttachment(DiaryRecord dr) {

		String recordId = dr.mDate + "#" + dr.mDayOfWeek + "#" + dr.mMonth + "#" + dr.mYear;
		String[] columnsToReturn = { "pageAttachment" };
		String selection = "recordId=\"" + recordId + "\"";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("DailyRecord", columnsToReturn, selection, null, null, // selection
																					// args
				null, // group by
				null, // having
				null);
		String value = "";
		if (c != null && c.moveToFirst()) {
			do {
				value = c.getString(c.getColumnIndex("pageAttachment"));
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();
		return value;
	}

	// a database passed in by the caller is left open
	public ArrayList<DiaryRecord> getRecords(SQLiteDatabase db) {
		ArrayList<DiaryRecord> arr = new ArrayList<DiaryRecord>();
		SQLiteDatabase rdb = db;
		// With no database passed in, the method opens its own connection and closes it at the
		// end.
		if (rdb == null)
			rdb = this.getReadableDatabase();
		Cursor c = rdb.query("DailyRecord", null, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				String pageContent = c.getString(c.getColumnIndex("pageContent"));
				String pageAttachment = c.getString(c.getColumnIndex("pageAttachment"));

				int pageDate = c.getInt(c.getColumnIndex("pageDate"));
				int pageDay = c.getInt(c.getColumnIndex("pageDay"));
				int pageMonth = c.getInt(c.getColumnIndex("pageMonth"));
				int pageYear = c.getInt(c.getColumnIndex("pageYear"));
				int pageDayOfYear = c.getInt(c.getColumnIndex("pageDayOfYear"));
				String pageDrawing = c.getString(c.getColumnIndex("pageDrawing"));
				int lastModifiedIndex = c.getColumnIndex("lastModified");

				DiaryRecord r = new DiaryRecord(pageContent, pageDate, pageDay, pageMonth, pageYear, pageDayOfYear, pageAttachment,
						pageDrawing);
				// mRecordId is rebuilt from the fields so these records can go straight into the
				// delete list of syncrecords.
				r.mRecordId = r.mDate + "#" + r.mDayOfWeek + "#" + r.mMonth + "#" + r.mYear;
				// A NULL lastModified, for example a row written without one by update or
				// savePageDrawing, is reported as the current time.
				if (!c.isNull(lastModifiedIndex))
					r.mLastModified = c.getLong(lastModifiedIndex);
				else
					r.mLastModified = System.currentTimeMillis();
				arr.add(r);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}
		if (db == null)
			rdb.close();
		return arr;
	}

	// returns deleted records; a database passed in by the caller is left open
	public ArrayList<DeletedRecord> getDeletedRecords(SQLiteDatabase db) {
		ArrayList<DeletedRecord> arr = new ArrayList<DeletedRecord>();
		SQLiteDatabase rdb = db;
		if (rdb == null)
			rdb = this.getReadableDatabase();
		// Returns every tombstone with its deletion time. When a database is passed in, the caller
		// keeps ownership of it.
		Cursor c = rdb.query(TABLE_DEL_RECORDS, null, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				String recordId = c.getString(c.getColumnIndex("recordId"));
				long deleted = c.getLong(c.getColumnIndex("deleted"));

				DeletedRecord r = new DeletedRecord(recordId, deleted);
				arr.add(r);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}
		if (db == null)
			rdb.close();

		return arr;
	}

	/**
	 * Reads every page and filters in Java. A page is kept when its attachment or its drawing is
	 * non-empty, and mLastModified is left unset on the results.
	 */
	public ArrayList<DiaryRecord> getRecordsWithAttachments() {
		ArrayList<DiaryRecord> arr = new ArrayList<DiaryRecord>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("DailyRecord", null, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				String pageContent = c.getString(c.getColumnIndex("pageContent"));
				String pageAttachment = c.getString(c.getColumnIndex("pageAttachment"));
				int pageDate = c.getInt(c.getColumnIndex("pageDate"));
				int pageDay = c.getInt(c.getColumnIndex("pageDay"));
				int pageMonth = c.getInt(c.getColumnIndex("pageMonth"));
				int pageYear = c.getInt(c.getColumnIndex("pageYear"));
				int pageDayOfYear = c.getInt(c.getColumnIndex("pageDayOfYear"));
				String pageDrawing = c.getString(c.getColumnIndex("pageDrawing"));
				// TextUtils.isEmpty treats null and "" alike, so a page with a NULL attachment and
				// the "" drawing that deleteDrawing writes is skipped.
				if (!TextUtils.isEmpty(pageAttachment) || !TextUtils.isEmpty(pageDrawing)) {
					DiaryRecord r = new DiaryRecord(pageContent, pageDate, pageDay, pageMonth, pageYear, pageDayOfYear, pageAttachment,
							pageDrawing);
					r.mRecordId = r.mDate + "#" + r.mDayOfWeek + "#" + r.mMonth + "#" + r.mYear;
					arr.add(r);
				}
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();

		return arr;
	}

	/**
	 * Removes the page and tombstones its key with the current time. An existing tombstone keeps
	 * its earlier time because the insert conflicts.
	 */
	public void delete(DiaryRecord record) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("DailyRecord", "recordId=\"" + recordId + "\"", null);

		ContentValues contentValues = new ContentValues();

		contentValues.put("recordId", recordId);
		contentValues.put("deleted", System.currentTimeMillis());
		db.insert(TABLE_DEL_RECORDS, null, contentValues);
		db.close();

	}

	/**
	 * Upserts the drawing file and the date columns. pageContent and lastModified are not written,
	 * so an existing page keeps its text.
	 */
	public void savePageDrawing(DiaryRecord record) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;
		ContentValues contentValues = new ContentValues();
		contentValues.put("recordId", recordId);
		contentValues.put("pageDrawing", record.mDrawingFile);
		contentValues.put("pageDate", record.mDate);
		contentValues.put("pageDay", record.mDayOfWeek);
		contentValues.put("pageMonth", record.mMonth);
		contentValues.put("pageDayOfYear", record.mDayOfYear);
		contentValues.put("pageYear", record.mYear);

		String selection = "recordId=\"" + recordId + "\"";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM DailyRecord" + " WHERE " + selection, null);
		if (c != null && c.moveToFirst()) {
			db.update("DailyRecord", contentValues, selection, null);
		} else { // insert complete row
			db.insert("DailyRecord", null, contentValues);
			// Clears the tombstone only when a new row was inserted, matching persist and update.
			db.delete(TABLE_DEL_RECORDS, selection, null); // purge any
															// reference to
															// this entry from
															// deleted table
		}
		if (c != null) {
			c.close();
		}
		db.close();

	}

	// returns empty string if no drawing is stored for the record
	public String getPageDrawingFile(DiaryRecord record) {

		String[] columnsToReturn = { "pageDrawing" };

		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;
		String selection = "recordId=\"" + recordId + "\"";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("DailyRecord", columnsToReturn, selection, null, null, // selection
																					// args
				null, // group by
				null, // having
				null);
		String value = "";
		if (c != null && c.moveToFirst()) {
			do {
				value = c.getString(c.getColumnIndex("pageDrawing"));
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}db.close();

		// Turns a NULL column or a missing page into "". For example, a page whose drawing was
		// never saved returns "".
		if (TextUtils.isEmpty(value))
			return "";

		return value;
	}

	/**
	 * Stores "" rather than NULL and stamps lastModified. Unlike savePageDrawing, the insert path
	 * here leaves any DeletedRecords entry for the key in place.
	 */
	public void deleteDrawing(DiaryRecord record) {
		String recordId = record.mDate + "#" + record.mDayOfWeek + "#" + record.mMonth + "#" + record.mYear;
		ContentValues contentValues = new ContentValues();
		contentValues.put("pageDrawing", "");
		contentValues.put("lastModified", System.currentTimeMillis());
		contentValues.put("recordId", recordId);
		contentValues.put("pageDate", record.mDate);
		contentValues.put("pageDay", record.mDayOfWeek);
		contentValues.put("pageMonth", record.mMonth);
		contentValues.put("pageDayOfYear", record.mDayOfYear);
		contentValues.put("pageYear", record.mYear);

		String selection = "recordId=\"" + recordId + "\"";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM DailyRecord" + " WHERE " + selection, null);
		if (c != null && c.moveToFirst()) {
			db.update("DailyRecord", contentValues, selection, null);
		} else { // insert complete row
			db.insert("DailyRecord", null, contentValues);
		}
		if (c != null) {
			c.close();
		}
		db.close();
	}

	/**
	 * Inserts only and stamps lastModified with the current time. The result is the new row id, or
	 * -1 from SQLiteDatabase.insert when the row cannot be added, such as a duplicate id.
	 */
	public long addEvent(Event event) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", event.mId);
		contentValues.put("type", event.mType);
		contentValues.put("name", event.mName);
		contentValues.put("email", event.mEmail);
		contentValues.put("phone", event.mPhone);
		// ContentValues stores the boolean as 1 or 0, which matches the reminder == 1 reads and
		// the hasReminderEvents filter.
		contentValues.put("reminder", event.mReminderEnabled);
		contentValues.put("hour", event.mHour);
		contentValues.put("min", event.mMin);
		contentValues.put("day", event.mDate);
		contentValues.put("month", event.mMonth);
		contentValues.put("year", event.mYear);
		contentValues.put("lastModified", System.currentTimeMillis());
		SQLiteDatabase db = this.getWritableDatabase();
		long ret = db.insert(TABLE_EVENTS, null, contentValues);
		// Lists table names and the schema version in the log only; this has no effect on the
		// stored data.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Utils.log("Table Name=> " + c.getString(0));
				c.moveToNext();
			}
		}
		c.close();
		Utils.log("add event : " + ret + " version : " + db.getVersion());
		return ret;
	}

	/**
	 * Rewrites the row whose id matches, using the caller's mLastModified rather than the current
	 * time. If no row matches, nothing changes.
	 */
	public void updateEvent(Event event) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", event.mId);
		contentValues.put("type", event.mType);
		contentValues.put("name", event.mName);
		contentValues.put("email", event.mEmail);
		contentValues.put("reminder", event.mReminderEnabled);
		contentValues.put("hour", event.mHour);
		contentValues.put("min", event.mMin);
		contentValues.put("phone", event.mPhone);
		contentValues.put("day", event.mDate);
		contentValues.put("month", event.mMonth);
		contentValues.put("year", event.mYear);
		contentValues.put("lastModified", event.mLastModified);

		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = new String[] { event.mId };

		db.update(TABLE_EVENTS, contentValues, "id = ?", args);
	}

	/**
	 * Deletes the event and records a tombstone with the current time in DeletedEvents, which
	 * getDeletedEvents reads.
	 */
	public void deleteEvent(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = new String[] { id };

		db.delete(TABLE_EVENTS, "id = ?", args);

		ContentValues contentValues = new ContentValues();

		contentValues.put("id", id);
		contentValues.put("deleted", System.currentTimeMillis());
		db.insert(TABLE_DEL_EVENTS, null, contentValues);
	}

	/**
	 * Always returns an Event. When no row matches, its fields keep their defaults, for example a
	 * null mId, so callers must check for that.
	 */
	public Event getEvent(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		Event e = new Event();
		String[] args = new String[] { id };

		Cursor c = db.query(TABLE_EVENTS, null, "id = ?", args, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				e.mId = c.getString(c.getColumnIndex("id"));
				e.mType = c.getInt(c.getColumnIndex("type"));
				e.mName = c.getString(c.getColumnIndex("name"));
				e.mEmail = c.getString(c.getColumnIndex("email"));
				e.mPhone = c.getString(c.getColumnIndex("phone"));
				e.mReminderEnabled = c.getInt(c.getColumnIndex("reminder")) == 1;
				e.mHour = c.getInt(c.getColumnIndex("hour"));
				e.mMin = c.getInt(c.getColumnIndex("min"));
				e.mDate = c.getInt(c.getColumnIndex("day"));
				e.mMonth = c.getInt(c.getColumnIndex("month"));
				e.mYear = c.getInt(c.getColumnIndex("year"));
				e.mLastModified = c.getLong(c.getColumnIndex("lastModified"));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return e;
	}

	// a database passed in by the caller is left open
	public ArrayList<Event> getAllEvents(SQLiteDatabase db) {

		// A passed-in database is used and left open. Otherwise a writable one is opened here and
		// closed at the end.
		SQLiteDatabase wdb = db;
		if (wdb == null)
			wdb = this.getWritableDatabase();
		ArrayList<Event> arr = new ArrayList<Event>();

		// This returns an empty list instead of failing when the Events table is missing.
		if (tableExists(wdb, TABLE_EVENTS)) {
			Cursor c = wdb.query(TABLE_EVENTS, null, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					Event e = new Event();
					e.mId = c.getString(c.getColumnIndex("id"));
					e.mType = c.getInt(c.getColumnIndex("type"));
					e.mName = c.getString(c.getColumnIndex("name"));
					e.mEmail = c.getString(c.getColumnIndex("email"));
					e.mPhone = c.getString(c.getColumnIndex("phone"));
					e.mReminderEnabled = c.getInt(c.getColumnIndex("reminder")) == 1;
					e.mHour = c.getInt(c.getColumnIndex("hour"));
					e.mMin = c.getInt(c.getColumnIndex("min"));
					e.mDate = c.getInt(c.getColumnIndex("day"));
					e.mMonth = c.getInt(c.getColumnIndex("month"));
					e.mYear = c.getInt(c.getColumnIndex("year"));
					e.mLastModified = c.getLong(c.getColumnIndex("lastModified"));
					arr.add(e);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		}
		if (db == null)
			wdb.close();
		return arr;
	}

	// returns deleted records; a database passed in by the caller is left open
	public ArrayList<DeletedRecord> getDeletedEvents(SQLiteDatabase db) {
		ArrayList<DeletedRecord> arr = new ArrayList<DeletedRecord>();
		SQLiteDatabase rdb = db;
		if (rdb == null)
			rdb = this.getReadableDatabase();

		// Both event tables are created together, so the presence of Events is used to decide
		// whether to query DeletedEvents.
		if (tableExists(rdb, TABLE_EVENTS)) {
			Cursor c = rdb.query(TABLE_DEL_EVENTS, null, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					String recordId = c.getString(c.getColumnIndex("id"));
					long deleted = c.getLong(c.getColumnIndex("deleted"));

					DeletedRecord r = new DeletedRecord(recordId, deleted);
					arr.add(r);
				} while (c.moveToNext());

			}
			if (c != null) {
				c.close();
			}
		}
		if (db == null)
			rdb.close();

		return arr;
	}

	/**
	 * Matches on month and day across every year. For example, month 3 and date 14 are bound as
	 * "3" and "14", and the INTEGER affinity of the columns lets them match the stored numbers 3
	 * and 14.
	 */
	public ArrayList<Event> getEvents(int month, int date) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = new String[] { "" + month, "" + date };
		ArrayList<Event> arr = new ArrayList<Event>();
		if (tableExists(db, TABLE_EVENTS)) {
			Cursor c = db.query(TABLE_EVENTS, null, "month = ? AND day = ?", args, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					Event e = new Event();
					e.mId = c.getString(c.getColumnIndex("id"));
					e.mType = c.getInt(c.getColumnIndex("type"));
					e.mName = c.getString(c.getColumnIndex("name"));
					e.mEmail = c.getString(c.getColumnIndex("email"));
					e.mPhone = c.getString(c.getColumnIndex("phone"));
					e.mReminderEnabled = c.getInt(c.getColumnIndex("reminder")) == 1;
					e.mHour = c.getInt(c.getColumnIndex("hour"));
					e.mMin = c.getInt(c.getColumnIndex("min"));
					e.mDate = c.getInt(c.getColumnIndex("day"));
					e.mMonth = c.getInt(c.getColumnIndex("month"));
					e.mYear = c.getInt(c.getColumnIndex("year"));
					e.mLastModified = c.getLong(c.getColumnIndex("lastModified"));
					arr.add(e);
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		}
		db.close();
		return arr;

	}

	/**
	 * Applies a batch of events in the same way syncrecords does, but lastModified is not written.
	 * An updated row keeps its old value, and a new row leaves it NULL.
	 */
	public void syncEvents(ArrayList<Event> arr, ArrayList<Event> del) {

		SQLiteDatabase db = this.getWritableDatabase();
		for (Event event : arr) {
			String key = event.mId;

			ContentValues cv = new ContentValues();
			cv.put("id", event.mId);
			cv.put("type", event.mType);
			cv.put("name", event.mName);
			cv.put("email", event.mEmail);
			cv.put("reminder", event.mReminderEnabled);
			cv.put("hour", event.mHour);
			cv.put("min", event.mMin);
			cv.put("phone", event.mPhone);
			cv.put("day", event.mDate);
			cv.put("month", event.mMonth);
			cv.put("year", event.mYear);
			String where = "id = ?";
			String[] whereArgs = new String[] { key };

			int rows = db.update(TABLE_EVENTS, cv, where, whereArgs);
			if (rows <= 0) {
				db.insert(TABLE_EVENTS, null, cv);
				// Removes a stale tombstone so an event re-added by sync is not also reported as
				// deleted.
				db.delete(TABLE_DEL_EVENTS, where, whereArgs); // purge any
				// reference to
				// this entry from
				// deleted table
			}
		}

		for (Event event : del) {
			db.delete(TABLE_EVENTS, "id = ?", new String[] { event.mId });

			ContentValues contentValues = new ContentValues();

			// Event deletions are recorded in TABLE_DEL_EVENTS, as deleteEvent does, which is the
			// table getDeletedEvents reads.
			contentValues.put("id", event.mId);
			contentValues.put("deleted", System.currentTimeMillis());
			db.insert(TABLE_DEL_EVENTS, null, contentValues);

		}
		db.close();

	}

	/**
	 * Returns false for a null name, a null database or a closed database. Otherwise it counts
	 * matching table entries in sqlite_master.
	 */
	boolean tableExists(SQLiteDatabase db, String tableName) {
		if (tableName == null || db == null || !db.isOpen()) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });
		if (!cursor.moveToFirst()) {
			cursor.close();
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}

	/**
	 * Returns the number of events with reminder set, not a flag. For example, 3 such events give
	 * 3, and 0 means none.
	 */
	public long hasReminderEvents() {
		return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), DiaryStore.TABLE_EVENTS, "reminder = 1");
	}

}
