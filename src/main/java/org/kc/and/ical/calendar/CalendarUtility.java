/*
 * Static helpers that manage the app's own calendar row in the Android calendar provider through a
 * ContentResolver: listing calendars, creating, deleting and renaming them, and changing timezone
 * or color. Writes go through asCalSyncAdapter, so they run as a sync adapter for the account
 * named after the configured calendar. The calendar ID in Preferences is shared state:
 * createCalendar stores the new ID, and the removal and setter methods read it, treating 0 as no
 * calendar. On is233 devices, timezone, color and name changes are applied by deleting and
 * recreating the calendar instead of updating it.
 */
package org.kc.and.ical.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.kc.and.ical.AndroidInfo;
import org.kc.and.ical.pref.Preferences;

abstract public class CalendarUtility{
	private static final String TAG = "CalendarUtility";
	
	/**
	 * Gathers ID and display name pairs in matching order; a failed query, including a null
	 * cursor, which throws on moveToNext, returns whatever was read so far, possibly two empty
	 * lists.
	 */
	public static CalendarList gatterCalendars(Context context) {
		List<Integer> calendarIDs = new ArrayList<Integer>();
		ArrayList<String> calendarNames = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		
		try {
			c = cr.query(Calendars.getAuthorityUri() , new String[]{Calendars.Fields.ID(), Calendars.Fields.DISPLAYNAME()}, null, null, null);
			while (c.moveToNext()) {
				int id = c.getInt(0);
				String name = c.getString(1);
				calendarNames.add(name);
				calendarIDs.add(id);
			}
		} catch (Exception e) {
			// return whatever was read so far
		} finally {
			if (c != null)
				c.close();
		}
		
		return new CalendarList(calendarIDs, calendarNames);
	}
	
	public static int createCalendar(Preferences preferences, Context context) {
		return createCalendar(preferences, context, null);
	}
	
	/**
	 * Returns 0 when an argument is null or the insert yields no URI; otherwise the second path
	 * segment of the returned URI is parsed as the ID, e.g. calendars/7 gives 7, and stored in the
	 * preferences.
	 */
	public static int createCalendar(Preferences preferences, Context context, String timezone) {
		int calID = 0;
		if (preferences == null || context == null)
			return calID;
		
		Log.d(TAG, "crate calendar: " + preferences.getCalendarName());
		ContentResolver cr = context.getContentResolver();

		Calendar calendar = new Calendar(preferences);
		// A null or empty timezone leaves whatever the Calendar built from the preferences holds.
		if (timezone != null && !timezone.isEmpty())
			calendar.setTimezone(timezone);
		Uri calenderUri = cr.insert(asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), calendar.getContentValues());

		if(calenderUri != null) {
			String calendarIDString = calenderUri.getPathSegments().get(1);
			Log.d(TAG, "Created new calendar with id: " + calendarIDString);
			calID = Integer.parseInt(calendarIDString);
			preferences.setCalendarID(calID);
		}
		
		return calID;
	}
	
	/**
	 * Deletes by the stored ID first and, if no row went, by the calendar name; the result is true
	 * when either delete removed at least one row.
	 */
	public static boolean removeCalendar(Preferences preferences, Context context) {
		boolean sucess = false;
		if (preferences == null || context == null || preferences.getCalendarID() == 0)
			return sucess;
		
		Log.d(TAG, "Remove calendar: " + preferences.getCalendarName() + " (" + preferences.getCalendarID() +")");
		ContentResolver cr = context.getContentResolver();

		
		int nrRowsAffected = cr.delete(asCalSyncAdapter(Calendars.getAuthorityUri(), preferences),
					Calendars.Fields.ID() + "=?",
					new String[]{Integer.toString(preferences.getCalendarID())});
		if (nrRowsAffected == 0)
			nrRowsAffected = cr.delete(asCalSyncAdapter(Calendars.getAuthorityUri(), preferences),
					Calendars.Fields.NAME() + "=?",
					new String[]{preferences.getCalendarName()});
		
		sucess = nrRowsAffected != 0;
		return sucess;
	}
	
	
	/**
	 * Without a stored ID the calendar is created. A name change always recreates it, and so does
	 * a color change on is233 devices; otherwise only the color is updated in place. Recreation
	 * happens only when the removal succeeded.
	 */
	public static void updateCalendar(Preferences preferences, Context context) {
		
		if (preferences == null || context == null)
			return;
		
		if (preferences.getCalendarID() == 0) {
			createCalendar(preferences, context);
		} else {
			Log.d(TAG, "Update calendar: " + preferences.getCalendarName() + " (" + preferences.getCalendarID() +")");
			ContentResolver cr = context.getContentResolver();
			
			if (preferences.hasCalendarNameChanged() 
					|| preferences.hasCalendarColorChanged()) {
				if (preferences.hasCalendarNameChanged() || AndroidInfo.is233()) {
					if (removeCalendar(preferences, context))
						createCalendar(preferences, context);
				} else {
					Calendar calendar = new Calendar(preferences);
					cr.update(asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), calendar.getContentValues(true), 
							Calendars.Fields.ID() + "=?",
							new String[]{Integer.toString(preferences.getCalendarID())});
				}
			}
		}
	}

	/**
	 * Looks the calendar up by its NAME column and returns the first match; it throws when the
	 * cursor is null or empty, and the cursor is closed even on return.
	 */
	public static int getCalendarID(Preferences preferences, Context context) throws Exception{
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Calendars.getAuthorityUri(), 
				new String[]{Calendars.Fields.ID()}, 
				Calendars.Fields.NAME() + "=?", 
				new String[]{preferences.getCalendarName()}, null);
		if (cur == null) {
			throw new Exception("Calendar not found: " + preferences.getCalendarName());
		} else {
			try {
				if (cur.moveToFirst()) {
					Log.d(TAG, "get Calendar ID for: " + preferences.getCalendarName() + " = " + cur.getInt(0));
					return cur.getInt(0);
				} else {
					throw new Exception("Calendar not found: " + preferences.getCalendarName());
				}
			} finally {
				cur.close();
			}
		}
	}

	public static Uri asCalSyncAdapter(Uri uri, Preferences pref) {
		return asCalSyncAdapter(uri, pref.getCalendarName(), "org.kc.and.ical");
	}
	
	/**
	 * With a null or empty account name only the sync-adapter flag is appended, without account
	 * name or type.
	 */
	public static Uri asCalSyncAdapter(Uri uri, String accountName, String accountType) {
		if (accountName != null && !accountName.isEmpty())
		return uri.buildUpon()
	      .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
	      .appendQueryParameter(Calendars.Fields.SYNC_ACCOUNT(), accountName)
	      .appendQueryParameter(Calendars.Fields.SYNC_ACCOUNT_TYPE(), accountType)
	      .build();
		else 
			return uri.buildUpon()
				      .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				      .build();
	}


	/**
	 * Does nothing for null arguments, a zero ID or a provider without a timezone column, and
	 * returns early when the stored value already matches.
	 */
	public static void setCalendarTimezone(Preferences preferences, Context context,
			String calendarTimezone) {
		
		if (preferences == null || context == null || preferences.getCalendarID() == 0)
			return;
		if (Calendars.Fields.TIMEZONE() == null)
			return;
		
		Log.d(TAG, String.format("Set timezone of calendar: %s to: %s", preferences.getCalendarName(), calendarTimezone));
		
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		
		try {
			cur = cr.query(CalendarUtility.asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), 
					new String[]{Calendars.Fields.TIMEZONE()}, 
					Calendars.Fields.ID() + "=?",
					new String[]{Integer.toString(preferences.getCalendarID())}, null);

			// A null stored timezone throws here; the exception is only logged and the change goes
			// ahead.
			if (cur.moveToFirst() && cur.getString(0).equals(calendarTimezone))
				return;
		} catch (Exception e) {
			Log.w(TAG, "Can't find Calendar TZ", e);
		} finally {
			if (cur != null)
				cur.close();
		}
		
		// Recreation passes the new timezone to createCalendar, which stores the new row's ID in
		// the preferences.
		if (AndroidInfo.is233()) {
			if (CalendarUtility.removeCalendar(preferences, context)) {
				CalendarUtility.createCalendar(preferences, context,calendarTimezone);
			}
		} else {
			ContentValues cv = new ContentValues();
			cv.put(Calendars.Fields.TIMEZONE(), calendarTimezone);
			cr.update(CalendarUtility.asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), cv, 
					Calendars.Fields.ID() + "=?",
					new String[]{Integer.toString(preferences.getCalendarID())});
		}
	}
	
	/**
	 * Same pattern as setCalendarTimezone, comparing the stored color with the preference; on
	 * is233 devices the calendar is recreated, taking its color from the preferences.
	 */
	public static void setCalendarColor(Preferences preferences, Context context) {
		if (preferences == null || context == null || preferences.getCalendarID() == 0)
			return;
		if (Calendars.Fields.COLOR() == null)
			return;

		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;
		
		try {
			cur = cr.query(CalendarUtility.asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), 
					new String[]{Calendars.Fields.COLOR()}, 
					Calendars.Fields.ID() + "=?",
					new String[]{Integer.toString(preferences.getCalendarID())}, null);

			if (cur.moveToFirst() && cur.getInt(0) == preferences.getCalendarColor())
				return;
		} catch (Exception e) {
			Log.w(TAG, "Can't find Calendar TZ", e);
		} finally {
			if (cur != null)
				cur.close();
		}
		
		Log.d(TAG, String.format("Set color of calendar: %s to: %s", preferences.getCalendarName(), preferences.getCalendarColor()));
		if (AndroidInfo.is233()) {
			if (CalendarUtility.removeCalendar(preferences, context)) {
				CalendarUtility.createCalendar(preferences, context);
			}
		} else {
			ContentValues cv = new ContentValues();
			cv.put(Calendars.Fields.COLOR(), preferences.getCalendarColor());
			cr.update(CalendarUtility.asCalSyncAdapter(Calendars.getAuthorityUri(), preferences), cv, 
					Calendars.Fields.ID() + "=?",
					new String[]{Integer.toString(preferences.getCalendarID())});
		}
				
	}
}
