/*
 * Supplies calendar-table column names and a content URI, picking each name at call time from
 * AndroidInfo.eqOrGt40(). Some columns exist on only one side of that check, and on the other side
 * their method returns null, so callers must treat null as a column to skip.
 */
package org.kc.and.ical.calendar;

import android.net.Uri;

import org.kc.and.ical.AndroidInfo;

public abstract class Calendars extends CalendarContract {
	
	/**
	 * Passes the "calendars" path segment to the inherited getAuthorityUri(String).
	 */
	public static Uri getAuthorityUri() {
		return getAuthorityUri("calendars"); 
	}
	
	/**
	 * Fixed access-level values; they are public and not final, so any code can reassign them for
	 * every reader.
	 */
	public static abstract class Defaults {
		public static int ACCESS_OWNER = 700;
		public static int ACCESS_ROOT = 800;
	}
	
	// Column names differ between the legacy provider and Android 4.0+
	public static abstract class Fields {
		/**
		 * Names are methods rather than constants so the version check runs on each call; the _id,
		 * _sync_id, name, sync_events and ownerAccount names are the same on both sides.
		 */
		public static String ID() { return "_id"; }
		public static String SYNC_ACCOUNT() { return AndroidInfo.eqOrGt40()?"account_name":"_sync_account"; }
		public static String SYNC_ACCOUNT_TYPE() { return AndroidInfo.eqOrGt40()?"account_type":"_sync_account_type"; }
		public static String SYNC_ID() { return "_sync_id"; }
		public static String SYNC_VERSION() { return AndroidInfo.eqOrGt40()?"cal_sync1":"_sync_version"; }
		public static String SYNC_TIME() { return AndroidInfo.eqOrGt40()?"cal_sync2":"_sync_time"; }
		public static String SYNC_LOCAL_ID() { return AndroidInfo.eqOrGt40()?"cal_sync3":"_sync_local_id"; }
		public static String SYNC_DIRTY() { return AndroidInfo.eqOrGt40()?"dirty":"_sync_dirty"; }
		/**
		 * SYNC_MARK, URL, HIDDEN and SELECTED have a name only when eqOrGt40() is false and return
		 * null otherwise.
		 */
		public static String SYNC_MARK() { return AndroidInfo.eqOrGt40()?null:"_sync_mark"; }
		public static String URL() { return AndroidInfo.eqOrGt40()?null:"url"; }
	
		public static String NAME() { return "name"; }
		public static String DISPLAYNAME() { return AndroidInfo.eqOrGt40()?"calendar_displayName":"displayName"; }
		public static String COLOR() { return AndroidInfo.eqOrGt40()?"calendar_color":"color"; }
		/**
		 * COLOR_INDEX, VISIBLE, CAN_MODIFY_TIMEZONE, CAN_PARTIALLY_UPDATE, MAX_REMINDERS, the
		 * three ALLOWED_ names and DELETED return null unless eqOrGt40() is true.
		 */
		public static String COLOR_INDEX() { return AndroidInfo.eqOrGt40()?"calendar_color_index":null; }
		public static String HIDDEN() { return AndroidInfo.eqOrGt40()?null:"hidden"; }
		public static String VISIBLE() { return AndroidInfo.eqOrGt40()?"visible":null; }
		public static String SELECTED() { return AndroidInfo.eqOrGt40()?null:"selected"; }
		public static String ACCESS_LEVEL() { return AndroidInfo.eqOrGt40()?"calendar_access_level":"access_level"; }
		public static String SYNC_EVENTS() { return "sync_events"; }
		public static String LOCATION() { return AndroidInfo.eqOrGt40()?"calendar_location":"location"; }
		public static String TIMEZONE() { return AndroidInfo.eqOrGt40()?"calendar_timezone":"timezone"; }
		public static String OWNER_ACCOUNT() { return "ownerAccount"; }
		public static String CAN_ORGANIZER_RESPOND() { return AndroidInfo.eqOrGt40()?"canOrganizerRespond":"organizerCenRespond"; }
		public static String CAN_MODIFY_TIMEZONE() { return AndroidInfo.eqOrGt40()?"canModifyTimeZone":null; }
		public static String CAN_PARTIALLY_UPDATE() { return AndroidInfo.eqOrGt40()?"canPartiallyUpdate":null; }
		public static String MAX_REMINDERS() { return AndroidInfo.eqOrGt40()?"maxReminders":null; }
		public static String ALLOWED_REMINDERS() { return AndroidInfo.eqOrGt40()?"allowedReminders":null; }
		public static String ALLOWED_AVAILABILITY() { return AndroidInfo.eqOrGt40()?"allowedAvailability":null; }
		public static String ALLOWED_ATTENDEE_TYPES() { return AndroidInfo.eqOrGt40()?"allowedAttendeeTypes":null; }
		public static String DELETED() { return AndroidInfo.eqOrGt40()?"deleted":null; }
	}
}
