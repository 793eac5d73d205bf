/*
 * Serves diary data read-only through content URIs. query matches the path to one of four tables
 * in DiaryStore's readable database. For the Image path it instead returns a one-row cursor
 * holding a shareable URI for a file under the app's attachments folder. Insert, update and delete
 * change nothing and return 0 or null, and getType returns null.
 */
package com.cyveno.diary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class DiaryProvider extends ContentProvider {

	private DiaryStore mOpenHelper;
	private static final String AUTHORITY = "com.cyveno.diary.DiaryProvider";
	
	public DiaryProvider() 
	{
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public boolean onCreate() 
	{
		// Only creates the helper; the database is opened by getReadableDatabase on the first
		// query.
		mOpenHelper = new DiaryStore(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {

		Utils.log("Provider : Uri : " + uri.toString() + " Sel : " + selection);

		UriMatcher matcher = new UriMatcher(1);

		matcher.addURI(AUTHORITY, "DailyRecord", 1);
		matcher.addURI(AUTHORITY, "DeletedRecords", 2);
		matcher.addURI(AUTHORITY, "Events", 3);
		matcher.addURI(AUTHORITY, "DeletedEvents", 4);
		matcher.addURI(AUTHORITY, "Image", 5);

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		int matcherId = matcher.match(uri);

		switch(matcherId)
		{
			case 1:
				// Selection, arguments and sort order go straight to SQLite, and the caller closes
				// the returned cursor. Paths matching no pattern fall through to a null result.
				return db.query("DailyRecord", projection, selection, selectionArgs, null, null, sortOrder);

			case 2:
				return db.query("DeletedRecords", projection, selection, selectionArgs, null, null, sortOrder);

			case 3:{
				return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
			}

			case 4:{
				return db.query("DeletedEvents", projection, selection, selectionArgs, null, null, sortOrder);
			}

			case 5:{
				// The selection carries the attachment file name
				MatrixCursor res = new MatrixCursor(new String[]{ "uri" });
				// The single row holds null when the name resolves outside the attachments folder.
				Uri returnUri = getImageUri(selection);

				res.addRow(new Object[]{returnUri});

				return res;
			}
		}

		return null;
	}

	Uri getImageUri(String path)
	{
		File imagePath = new File(getContext().getFilesDir(), "attachments");
		File newFile = new File(imagePath, path);
		// Rejects names that lead out of the folder, such as ../diary.db.
		if (!isInsideFolder(imagePath, newFile)) {
			return null;
		}
		// FileProvider throws IllegalArgumentException for files outside the paths configured for
		// this authority.
		Uri uri = FileProvider.getUriForFile(getContext(), "com.cyveno.diary", newFile);

		// Gives one fixed package read access to this URI, so that package can open the file
		// without holding a permission of its own.
		getContext().grantUriPermission("com.cyveno.diary.pro", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return uri;
	}

	private static boolean isInsideFolder(File folder, File file)
	{
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve .. and symlinks before comparing. The trailing separator
			// stops a sibling such as attachments2 from passing as inside attachments. An
			// IOException counts as outside.
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {

		return 0;
	}

}
