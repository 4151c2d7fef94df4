/*
 * Serves the bsjorder table of the database opened through DDSqliteHelper to other components as a
 * content provider. A URI ending in the table name addresses the whole table, and one ending in
 * table/N addresses the row whose _id is N; query, update and delete accept both forms, insert
 * only the first. For row URIs the id becomes a where clause, and any non-blank caller selection
 * is ANDed onto it. delete, insert and update notify observers of the passed URI after writing,
 * and any URI the matcher rejects raises IllegalArgumentException.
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

public class BsjSystemProvider extends ContentProvider {
	private DDSqliteHelper dbHelper;
	/**
	 * Shared by all instances and filled once in the static block; match returns NO_MATCH (-1) for
	 * any other URI, which every switch sends to its default branch.
	 */
	private static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int CODE_NOPARAM = 1;
	private static final int CODE_PARAM = 2;
	private static final String AUTHORITIES = "com.example.doying.bsjsystemprovider";
	private static final String TABLE = "bsjorder";
	static {
		MATCHER.addURI(AUTHORITIES, TABLE, CODE_NOPARAM);
		// The # wildcard matches only a numeric segment, so ContentUris.parseId in the CODE_PARAM
		// branches is handed digits.
		MATCHER.addURI(AUTHORITIES, TABLE + "/#", CODE_PARAM);
	}

	@Override
	public boolean onCreate() {
		// Both providers in this package build their helper with the same second argument, 23.
		dbHelper = new DDSqliteHelper(getContext(), 23);
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int sum = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = MATCHER.match(uri);
		switch (code) {
		case CODE_NOPARAM:
			sum = db.delete(TABLE, selection, selectionArgs);
			// Observers are notified even when no row was deleted.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case CODE_PARAM:
			long _ID = ContentUris.parseId(uri);
			// Example: .../bsjorder/7 with selection s gives the clause "_id = 7 and s"; a null or
			// blank selection leaves just "_id = 7", and selectionArgs still bind to the
			// placeholders in s.
			String where = "_id = " + _ID;
			if (selection != null && !"".equals(selection.trim())) {
				where += " and " + selection;
			}
			sum = db.delete(TABLE, where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
		return sum;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		int code = MATCHER.match(uri);
		switch (code) {
		case CODE_NOPARAM:
			// Directory type for the whole table, item type for a single row.
			type = "vnd.android.cursor.dir/bsjorder";
			break;
		case CODE_PARAM:
			type = "vnd.android.cursor.item/bsjorder";
			break;
		default:
			throw new IllegalArgumentException("Uri非法");

		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri insertUri = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = MATCHER.match(uri);
		switch (code) {
		case CODE_NOPARAM:
			long _ID = db.insert(TABLE, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// Appends the new row id to the table URI; SQLiteDatabase.insert returns -1 on
			// failure, and that value would then be the appended id.
			insertUri = ContentUris.withAppendedId(uri, _ID);
			break;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
		return insertUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = MATCHER.match(uri);
		switch (code) {
		case CODE_NOPARAM:
			cursor = db.query(TABLE, projection, selection, selectionArgs, null,
					null, sortOrder);
			break;
		case CODE_PARAM:
			long length = ContentUris.parseId(uri);
			String where = "_id = " + length;
			if (selection != null && !"".equals(selection.trim())) {
				where += " and " + selection;
			}
			cursor = db.query(TABLE, projection, where, selectionArgs, null,
					null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Uri不合法");
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int sum = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int code = MATCHER.match(uri);
		switch (code) {
		case CODE_NOPARAM:
			sum = db.update(TABLE, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case CODE_PARAM:
			long _ID = ContentUris.parseId(uri);
			String where = "_id = " + _ID;
			if (selection != null && !"".equals(selection.trim())) {
				where += " and " + selection;
			}
			sum = db.update(TABLE, values, where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Uri非法");
		}
		return sum;
	}
}
