package org.kc.and.ical.calendar;

import android.text.format.Time;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.property.DateProperty;

import org.kc.and.ical.pref.TimezoneImport;

public abstract class DateUtilities {
	public static class Result {
		Result(String timezone, long ms) {
			super();
			this.ms = ms;
			this.timezone = timezone;
		}
		public long ms;
		public String timezone;
	}
	
	// Hour offset between two time zones at the given date
	public static int getTZDifference(String localTZ, String remoteTZ, java.util.Date date) {
		// The fields are read and rebuilt in the JVM default zone, so the copy keeps the
		// wall-clock time and drops milliseconds.
		java.util.Date selectedDate = new java.util.Date(date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds()); 
		java.util.Calendar localTime = GregorianCalendar.getInstance(TimeZone.getTimeZone(localTZ));
		localTime.setTime(selectedDate);
		java.util.Calendar remoteTime = GregorianCalendar.getInstance(TimeZone.getTimeZone(remoteTZ));
		remoteTime.setTime(selectedDate);
		// Only hours are compared, so minute offsets do not appear in the result. Example: local
		// UTC+2, remote UTC, 23:00 UTC gives local 01 next day, so hd = 1 - 23 = -22, and dd > 0
		// makes it 2; the other way round, hd = 23 - 1 = 22 and dd < 0 makes it -2.
		int hd = localTime.get(java.util.Calendar.HOUR_OF_DAY) - remoteTime.get(java.util.Calendar.HOUR_OF_DAY);
		int dd = (localTime.get(java.util.Calendar.YEAR) - remoteTime.get(java.util.Calendar.YEAR)) * 1000
				+ localTime.get(java.util.Calendar.DAY_OF_YEAR) - remoteTime.get(java.util.Calendar.DAY_OF_YEAR);
		if (dd > 0)
			hd += 24;
		if (dd < 0)
			hd -= 24;
		return hd;
	}
	
	/**
	 * IMPORT reports the property's TZID (or the given zone) and shifts a floating time, which
	 * ical4j reads in the device zone, by the device-to-that-zone hour difference. LOCAL reads it
	 * in the device zone. IGNORE overwrites the caller's Calendar, which must then be non-null, and
	 * reports the property's own zone if it has one. Outside IGNORE the passed Calendar is not used.
	 */
	public static DateUtilities.Result getTime(DateProperty dateprop, String timezone, TimezoneImport importTZ, java.util.Calendar time) {
		Parameter param = dateprop.getParameter("TZID");
		if (param != null && importTZ.equals(TimezoneImport.IMPORT))
			timezone = param.getValue();
		if (!importTZ.equals(TimezoneImport.IGNORE)) {
			time = java.util.Calendar.getInstance(TimeZone.getTimeZone(importTZ.equals(TimezoneImport.LOCAL)?Time.getCurrentTimezone():timezone));
			java.util.Date date = dateprop.getDate();
			time.setTime(date);
			if (importTZ.equals(TimezoneImport.IMPORT) && date instanceof DateTime && !dateprop.isUtc()
					&& dateprop.getTimeZone() == null) {
				int diff = getTZDifference(Time.getCurrentTimezone(), timezone, date);
				time.add(java.util.Calendar.HOUR, diff);
			}
		} else {
			time.setTime(dateprop.getDate());
			TimeZone timez = dateprop.getTimeZone();
			if (timez != null)
				timezone = timez.getID();
		}

		return new DateUtilities.Result(timezone, time.getTimeInMillis());
	}
	
	/**
	 * tz must be non-null; an empty tz means the JVM default zone. Example: a zone 2 hours ahead
	 * of UTC gives diff 2, so 7,200,000 ms are subtracted.
	 */
	public static long getUTCTime(long time, String tz) {
		if (tz.isEmpty())
			tz = TimeZone.getDefault().getID();
		java.util.Date startMS = new java.util.Date(time);
		int diff = getTZDifference(tz, "UTC", startMS);
		
		return time - (diff * 1000 * 60 * 60);
	}
}
