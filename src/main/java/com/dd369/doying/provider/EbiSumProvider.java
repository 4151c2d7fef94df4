/*
 * Exposes the ebisum table of the DDSqliteHelper database through one whole-table content URI with
 * no per-row form, so callers narrow queries, updates and deletes only through selection and its
 * arguments. Each write method notifies observers of the passed URI, and every other URI raises
 * IllegalArgumentException. QueryMoneyService uses this authority and table to clear and refill
 * the table.
 */
package com.dd369.doying.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dd369.doying.dbhelper.DDSqliteHelper;

public class EbiSumProvider extends ContentProvider {
	private DDSqliteHelper dbHelper;
	private static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final String AUTHORITIES = "com.dd369.provider.ebpsumprovider";
	private static final String TABLE = "ebisum";
	static {
		// Code 1 is the only registered match, and every switch below tests for it.
		uriMatcher.addURI(AUTHORITIES, "/" + TABLE, 1);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DDSqliteHelper(getContext(), 23);
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1:
			// With a null selection every row is removed, which is how QueryMoneyService clears
			// the table.
			int sum = db.delete(TABLE, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return sum;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
	}

	@Override
	public String getType(Uri uri) {
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1:
			return "vnd.android.cursor.dir/" + TABLE;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1:
			long insertId = db.insert(TABLE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// The returned URI is the table URI with the new row id appended, as in .../ebisum/3
			// for row 3.
			return ContentUris.withAppendedId(uri, insertId);
		default:
			throw new IllegalArgumentException("Uri非法");
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1:
			// No selection or sort is added here; the caller's arguments go straight to
			// SQLiteDatabase.query.
			return db.query(TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
		default:
			throw new IllegalArgumentException("Uri不合法");
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1:
			int sum = db.update(TABLE, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return sum;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
	}
}
