/*
 * Serves chat messages through a ContentProvider backed by one SQLite table in chat.db. The chats
 * URI addresses the whole table and chats/<n> addresses one row by _id. Query and update both pass
 * through Selection, which turns a row URI into an _id condition joined with the caller's filter.
 * Insert accepts only the table URI and returns the new row's URI. A successful insert, or an
 * update that changes rows, notifies observers so that cursors from query reload, and delete
 * always throws.
 */
package com.garbeno.jdzjj.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat messages (_id, date, message, from_me, read, jid), one row per message, in their own database.
 */
public class ChatProvider extends ContentProvider {
	public static final String AUTHORITY = "com.garbeno.jdzjj.provider.Chats";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");
	private static final String TABLE = "chats";
	private static final int CHATS = 1;
	private static final int CHAT_ID = 2;
	/**
	 * The CHATS and CHAT_ID codes drive getType, insert and Selection. Any other URI matches
	 * NO_MATCH and ends in an IllegalArgumentException.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "chats", CHATS);
		// The # wildcard matches only a numeric segment, so chats/abc is not a row URI.
		MATCHER.addURI(AUTHORITY, "chats/#", CHAT_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
		// getWritableDatabase call, so this stays cheap.
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CHATS:
			return "vnd.android.cursor.dir/vnd.jdzjj.chat";
		case CHAT_ID:
			return "vnd.android.cursor.item/vnd.jdzjj.chat";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Selection s = new Selection(uri, selection, selectionArgs);
		Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, s.where, s.args, null, null,
				sortOrder);
		// Registering the query URI lets the notifyChange calls in insert and update refresh this
		// cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A row URI is refused here because a new row gets its _id from the table.
		if (MATCHER.match(uri) != CHATS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the caller as a null URI with
		// no notification.
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection s = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, s.where, s.args);
		// Observers are told only when at least one row changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Chats are not deleted");
	}

	/** The caller's selection, narrowed to one row for chats/<_id>. */
	private static class Selection {
		final String where;
		final String[] args;

		Selection(Uri uri, String selection, String[] selectionArgs) {
			switch (MATCHER.match(uri)) {
			case CHATS:
				where = selection;
				args = selectionArgs;
				break;
			// For chats/5 with selection "read = ?" and args {"0"}, the where clause becomes "_id
			// = ? AND (read = ?)" and the args become {"5", "0"}. The id fills the first
			// placeholder, so it must lead the array.
			case CHAT_ID:
				where = selection == null || selection.length() == 0 ? "_id = ?" : "_id = ? AND (" + selection + ")";
				// A null args array counts as empty, so the id alone fills a new one-element
				// array.
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[n + 1];
				args[0] = uri.getLastPathSegment();
				if (n > 0) {
					System.arraycopy(selectionArgs, 0, args, 1, n);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}

	private static class ChatDatabaseHelper extends SQLiteOpenHelper {
		ChatDatabaseHelper(Context context) {
			// Database name and schema version 1. The table is created only when the file does not
			// exist yet.
			super(context, "chat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps each new _id above every id used before, so a row URI never
			// comes to point at a different message.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
					+ " message TEXT, from_me INTEGER, read INTEGER, jid TEXT)");
		}

		/**
		 * Empty, so raising the version in the constructor leaves the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
