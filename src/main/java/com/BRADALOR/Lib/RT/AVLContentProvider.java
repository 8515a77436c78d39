/*
 * Publishes the shared_store table of RecStoreUtils through a content provider. Queries read the
 * table, inserts add one value row and deletes remove matching rows, while updates change nothing.
 * Every call goes to the RecStoreUtils singleton database, so the provider keeps no state of its
 * own. The URI passed in is never used to select rows.
 */
package com.BRADALOR.Lib.RT;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.BRADALOR.Lib.Utils.RecStoreUtils;

/**
 * Shares the last AVL record with other apps: one column "value", rows in insertion order.
 * Rows live in RecStoreUtils' shared_store table (storage RTPublic).
 */
public class AVLContentProvider extends ContentProvider
{
	private static final String AUTHORITY = "com.BRADALOR.tpMobile.avl";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RecStoreUtils.SFN_SHARED_AVL);

	public static String getStorageName() {
		return RecStoreUtils.SFN_SHARED_AVL;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Without a sort order, rows come back by ascending id, so a reader sees them oldest
		// first.
		return RecStoreUtils.getInstance().getReadableDatabase().query(RecStoreUtils.TABLE_SHARED_STORE, projection, selection, selectionArgs,
				null, null, (sortOrder == null) ? RecStoreUtils.COLUMN_ID + " ASC" : sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the value column is copied from the caller's values, so any other key, an id
		// included, is dropped and the database assigns the id.
		ContentValues row = new ContentValues();
		row.put(RecStoreUtils.COLUMN_VALUE, values.getAsString(RecStoreUtils.COLUMN_VALUE));
		long id = RecStoreUtils.getInstance().getWritableDatabase().insert(RecStoreUtils.TABLE_SHARED_STORE, null, row);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
		// id is appended to CONTENT_URI, e.g. id 7 gives ".../7".
		return (id < 0) ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Selection and arguments go straight to SQLite, so a null selection deletes every row.
		return RecStoreUtils.getInstance().getWritableDatabase().delete(RecStoreUtils.TABLE_SHARED_STORE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows can't be changed through the provider: update always reports zero rows affected.
		return 0;
	}
}
