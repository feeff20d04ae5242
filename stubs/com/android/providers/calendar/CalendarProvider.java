/*
 * Stand-in for the device's calendar provider (content://com.android.calendar), which the host
 * (Robolectric) lacks: an in-memory SQLite database with the calendars, events and reminders
 * columns the app reads and writes on Android 4.0 and later. Selections and their arguments are
 * passed through; query parameters such as caller_is_syncadapter are ignored. Registered by the
 * tests and the start.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

	private static final String[] TABLES = {
			"calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
					+ " _sync_id TEXT, cal_sync1 TEXT, cal_sync2 TEXT, cal_sync3 TEXT, dirty INTEGER DEFAULT 0,"
					+ " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_color_index TEXT,"
					+ " visible INTEGER DEFAULT 1, calendar_access_level INTEGER, sync_events INTEGER,"
					+ " calendar_location TEXT, calendar_timezone TEXT, ownerAccount TEXT,"
					+ " deleted INTEGER DEFAULT 0)",
			"events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, original_id INTEGER,"
					+ " _sync_id TEXT, sync_data1 TEXT, sync_data2 TEXT, lastSynced INTEGER, dirty INTEGER DEFAULT 0,"
					+ " eventTimezone TEXT, eventEndTimezone TEXT, eventLocation TEXT, rrule TEXT, exrule TEXT,"
					+ " rdate TEXT, exdate TEXT, hasAlarm INTEGER DEFAULT 0, allDay INTEGER DEFAULT 0,"
					+ " deleted INTEGER DEFAULT 0, selfAttendeeStatus INTEGER, availability INTEGER,"
					+ " eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, title TEXT, description TEXT,"
					+ " organizer TEXT, duration TEXT, lastDate INTEGER, eventColor INTEGER)",
			"reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER,"
					+ " method INTEGER)" };

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : TABLES)
					db.execSQL("CREATE TABLE " + table);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Only the first path segment is used, so an id appended to the URI (events/5) is ignored and
	 * the selection alone picks the rows, unlike the Android calendar provider, which limits the
	 * call to that row.
	 */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getWritableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(
				Uri.parse("content://" + uri.getAuthority() + "/" + table(uri)), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are always removed at once, whereas the Android provider, for callers that are not
		// sync adapters, only marks events as deleted.
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, where the Android calendar provider returns the MIME types of its
		// tables.
		return null;
	}
}
