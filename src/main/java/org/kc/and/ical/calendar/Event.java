/*
 * Holds one calendar event as provider-style values and produces two outputs from them:
 * getContentValues builds the ContentValues row for insert or update, keyed by Events.Fields
 * column names, and toICS builds an ical4j VEvent with each Reminder as a VAlarm. Every String
 * setter drops null, so string fields stay non-null and the many isEmpty checks cannot throw.
 * Recurrence, meaning a non-empty rrule or rdate, decides the time shape: getContentValues turns
 * dtend into a duration for recurring events and a duration into dtend otherwise, so calling it
 * changes the event. toICS likewise stores a generated syncID when none is set.
 */
package org.kc.and.ical.calendar;

import android.content.ContentValues;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.ExRule;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Uid;

public class Event {
	public Event() {
		
	}
	
	/**
	 * Sets only identity; every other field keeps its declared default until a setter runs.
	 */
	public Event(int id, int calendarID) {
		this.ID = id;
		this.calendarID = calendarID;
	}
	
	/**
	 * Stamps the current wall-clock time in epoch milliseconds.
	 */
	public void setSyncTime() {
		setSyncTime(new java.util.Date().getTime());
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getCalendarID() {
		return calendarID;
	}
	public void setCalendarID(int calendarID) {
		this.calendarID = calendarID;
	}
	public int getOriginalID() {
		return originalID;
	}
	public void setOriginalID(int originalID) {
		this.originalID = originalID;
	}
	public String getSyncID() {
		return syncID;
	}
	/**
	 * A null argument is ignored and the old value kept; the same rule holds for every String
	 * setter here.
	 */
	public void setSyncID(String syncID) {
		if (syncID != null)
			this.syncID = syncID;
	}
	public String getSyncVersion() {
		return syncVersion;
	}
	public void setSyncVersion(String syncVersion) {
		if (syncVersion != null)
			this.syncVersion = syncVersion;
	}
	public long getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}
	public int getSyncDirty() {
		return syncDirty;
	}
	public void setSyncDirty(int syncDirty) {
		this.syncDirty = syncDirty;
	}
	public String getTimezone() {
		return eventTimezone;
	}
	public void setTimezone(String eventTimezone) {
		if (eventTimezone != null)
			this.eventTimezone = eventTimezone;
	}
	public String getEndTimezone() {
		return eventEndTimezone;
	}
	public void setEndTimezone(String eventEndTimezone) {
		if (eventEndTimezone != null)
			this.eventEndTimezone = eventEndTimezone;
	}
	public String getLocation() {
		return eventLocation;
	}
	public void setLocation(String eventLocation) {
		if (eventLocation != null)
			this.eventLocation = eventLocation;
	}
	/**
	 * Flags are stored as 1 or 0; only 1 reads as true.
	 */
	public boolean isVisible() {
		return visible == 1 ? true:false;
	}
	public void setVisible(boolean visible) {
		this.visible = visible?1:0;
	}
	public String getRRule() {
		return rrule;
	}
	public void setRRule(String rrule) {
		if (rrule != null)
			this.rrule = rrule;
	}
	public String getEXRule() {
		return exrule;
	}
	public void setEXRule(String exrule) {
		if (exrule != null)
			this.exrule = exrule;
	}
	public String getRDate() {
		return rdate;
	}
	public void setRDate(String rdate) {
		if (rdate != null)
			this.rdate = rdate;
	}
	public String getEXDate() {
		return exdate;
	}
	public void setEXDate(String exdate) {
		if (exdate != null)
			this.exdate = exdate;
	}
	public boolean hasAlarm() {
		return hasAlarm == 1 ? true:false;
	}
	public void setHasAlarm(boolean hasAlarm) {
		// Stored as an int so getContentValues can pass it through the int addValue overload.
		this.hasAlarm = hasAlarm?1:0;
	}
	public boolean isAllDay() {
		return allDay == 1 ? true:false;
	}
	public void setAllDay(boolean allDay) {
		this.allDay = allDay?1:0;
	}
	public boolean isDeleted() {
		return deleted == 1 ? true:false;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted?1:0;
	}
	public int getSelfAttendeeStatus() {
		return selfAttendeeStatus;
	}
	public void setSelfAttendeeStatus(int selfAttendeeStatus) {
		this.selfAttendeeStatus = selfAttendeeStatus;
	}	
	public int getAvailability() {
		return availability;
	}
	public void setAvailability(int availability) {
		this.availability = availability;
	}
	public int getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
	public int getColor() {
		return eventColor;
	}
	public void setColor(int eventColor) {
		this.eventColor = eventColor;
	}
	public int getStatus() {
		return eventStatus;
	}
	public void setStatus(int eventStatus) {
		this.eventStatus = eventStatus;
	}
	public long getDTStart() {
		return dtstart;
	}
	public void setDTStart(long dtstart) {
		this.dtstart = dtstart;
	}
	public long getDTEnd() {
		return dtend;
	}
	public void setDTEnd(long dtend) {
		this.dtend = dtend;
	}
	public long getLastDate() {
		return lastDate;
	}
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		if (title != null)
			this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		if (description != null)
			this.description = description;
	}
	public String getOrganizer() {
		return organizer;
	}
	public void setOrganizer(String organizer) {
		if (organizer != null)
			this.organizer = organizer;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		if (duration != null)
			this.duration = duration;
	}
	
	public String getSyncAccount() {
		return syncAccount;
	}
	public void setSyncAccount(String syncAccount) {
		if (syncAccount != null)
			this.syncAccount = syncAccount;
	}
	public String getSyncAccountType() {
		return syncAccountType;
	}
	public void setSyncAccountType(String syncAccountType) {
		if (syncAccountType != null)
			this.syncAccountType = syncAccountType;
	}
	public boolean isExisting() {
		return existing;
	}
	public void setExisting(boolean exists) {
		this.existing = exists;
	}
	
	/**
	 * Reminders are kept in insertion order; getReminders hands out this same Vector, so changes
	 * made through it affect the event.
	 */
	public void addReminder(Reminder reminder) {
		this.reminders.add(reminder);
	}
	
	public int reminderCount() {
		return reminders.size();
	}
	
	public Vector<Reminder> getReminders() {
		return reminders;
	}
	public Vector<ContentValues> getReminderValues() {
		// Uses the event's current ID, which is 0 until set.
		return getReminderValues(ID);
	}
	/**
	 * Writes id into each Reminder before reading its values, so the reminders stay bound to that
	 * id afterwards; this lets a caller bind them to an ID other than the one stored here.
	 */
	public Vector<ContentValues> getReminderValues(int id) {
		Vector<ContentValues> values = new Vector<ContentValues>();
		Iterator<Reminder> iterator = reminders.iterator();
		while (iterator.hasNext()) {
			Reminder reminder = iterator.next();
			reminder.setEventID(id);
			values.add(reminder.getContentValues());
		}
		return values;
	}
	public boolean hasReminders() {
		return reminders.size() > 0;
	}
	/**
	 * The empty string, the default, means no duration.
	 */
	public boolean hasDuration() {
		return !getDuration().isEmpty();
	}
	public boolean hasTimezone() {
		return !getTimezone().isEmpty();
	}
	/**
	 * 0 is the unset marker, so a time exactly at the epoch also counts as missing.
	 */
	public boolean hasDTEnd() {
		return getDTEnd() != 0;
	}
	public boolean hasDTStart() {
		return getDTStart() != 0;
	}
	/**
	 * An exrule or exdate alone does not make the event recurring.
	 */
	public boolean isFrequence() {
		return !rrule.isEmpty() || !rdate.isEmpty();
	}
	
	/**
	 * The duration is cleared before parsing, so it is consumed even when parsing throws
	 * DateException, and dtend then stays unchanged. On success dtend becomes the value
	 * Duration.addTo returns for the start.
	 */
	public void durationToEnd() {
		String duration = getDuration();
		if (!duration.isEmpty()) {
			setDuration("");
			long start = getDTStart();
			try {
				Duration dur = new Duration();
				dur.parse(duration);
				long end = dur.addTo(start);
				setDTEnd(end);
			} catch (DateException e) {}
		}
	}
	
	/**
	 * The duration is written in whole seconds: start 0 and end 5400000 give diff 5400 and
	 * "P5400S". An end at or before the start leaves the duration untouched, and dtend itself is
	 * kept.
	 */
	public void endToDuration() {
		long end = getDTEnd();
		if (end != 0) {
			int diff = (int) ((end - getDTStart()) / 1000);
			if (diff > 0)
				setDuration("P" + diff + "S");
		}
	}

	public ContentValues getContentValues() {
		return getContentValues(false);
	}
	
	/**
	 * The recurrence branch runs first and mutates duration or dtend before they are written, so
	 * recurring rows carry DURATION and the rule columns but no DTEND, and other rows carry DTEND
	 * only. With updateOnly the calendar ID and sync IDs are left out. SYNC_ID is written only for
	 * non-recurring events, while SYNC_LOCAL_ID gets the same syncID in both cases.
	 */
	public ContentValues getContentValues(boolean updateOnly) {
		ContentValues cv = new ContentValues();
		
		if (isFrequence()) {
			endToDuration();
			addValue(cv, Events.Fields.DURATION(), duration);
			addValue(cv, Events.Fields.RRULE(), rrule);
			addValue(cv, Events.Fields.EXRULE(), exrule);
			addValue(cv, Events.Fields.RDATE(), rdate);
			addValue(cv, Events.Fields.EXDATE(), exdate);
		} else {
			durationToEnd();
			addValue(cv, Events.Fields.DTEND(), dtend);			
		}
		addValue(cv, Events.Fields.SYNC_VERSION(), syncVersion);
		// The forced int and long columns below are written even when 0, so a false flag, a zero
		// status or a zero start still reaches the row.
		addValue(cv, Events.Fields.SYNC_DIRTY(), syncDirty, true);
		addValue(cv, Events.Fields.EVENT_TIMEZONE(), eventTimezone);
		addValue(cv, Events.Fields.EVENT_END_TIMEZONE(), eventEndTimezone);
		addValue(cv, Events.Fields.LOCATION(), eventLocation);
		addValue(cv, Events.Fields.HAS_ALARM(), hasAlarm, true);
		addValue(cv, Events.Fields.ALL_DAY(), allDay, true);
		// Not forced: deleted is written only when true.
		addValue(cv, Events.Fields.DELETED(), deleted);
		addValue(cv, Events.Fields.SELF_ATTENDEE_STATUS(), selfAttendeeStatus, true);
		addValue(cv, Events.Fields.AVAILABILITY(), availability, true);
		// Color 0 is treated as unset and not written.
		addValue(cv, Events.Fields.COLOR(), eventColor);
		addValue(cv, Events.Fields.STATUS(), eventStatus, true);
		addValue(cv, Events.Fields.DTSTART(), dtstart, true);
		addValue(cv, Events.Fields.TITLE(), title);
		addValue(cv, Events.Fields.DESCRIPTION(), description);
		addValue(cv, Events.Fields.ORGANIZER(), organizer);
		addValue(cv, Events.Fields.LAST_DATE(), lastDate);
		if (!updateOnly) {
			addValue(cv, Events.Fields.CALENDAR_ID(), calendarID);
			if (!isFrequence())
				addValue(cv, Events.Fields.SYNC_ID(), syncID);
			addValue(cv, Events.Fields.SYNC_LOCAL_ID(), syncID);
		}
		return cv;
	}
	
	/**
	 * Skips a null key, so a column whose name is null is left out, and treats an empty string
	 * like null.
	 */
	private void addValue(ContentValues cv, String key, String value) {
		if (cv != null && key != null && value != null && !value.isEmpty())
			cv.put(key, value);
	}
	
	/**
	 * Zero is treated as unset and skipped.
	 */
	private void addValue(ContentValues cv, String key, int value) {
		if (cv != null && key != null && value != 0)
			cv.put(key, value);
	}

	/**
	 * force writes the value even when it is 0.
	 */
	private void addValue(ContentValues cv, String key, int value, boolean force) {
		if (cv != null && key != null && (value != 0 || force))
			cv.put(key, value);
		
	}
	
	private void addValue(ContentValues cv, String key, long value) {
		if (cv != null && key != null && value != 0)
			cv.put(key, value);
	}

	private void addValue(ContentValues cv, String key, long value, boolean force) {
		if (cv != null && key != null && (value != 0 || force))
			cv.put(key, value);
	}
	
	/**
	 * Alarms are built from the reminders first, in their stored order.
	 */
	public VEvent toICS() throws ParseException, URISyntaxException {
		ComponentList<VAlarm> alarms = new ComponentList<VAlarm>(); 
		Iterator<Reminder> iterator = reminders.iterator();
		while (iterator.hasNext()) {
			Reminder reminder = iterator.next();
			alarms.add(reminder.toICS());
		}

		// An empty syncID is replaced, and stored in the field, with "ICS" + calendarID + "-" +
		// ID; for example calendar 3 and event 42 give "ICS3-42".
		PropertyList properties = new PropertyList();
	    if (syncID.isEmpty())
	    	syncID = "ICS" + calendarID + "-" + ID;
		String uid = syncID;
		// The prefix is dropped only for output: "icsync2_abc" exports as UID "abc" while syncID
		// keeps the prefix.
		if (uid.startsWith("icsync2_"))
			uid = uid.substring("icsync2_".length());
		properties.add(new Uid(uid));
	    if (!rrule.isEmpty())
	    	properties.add(new RRule(rrule));
	    if (!rdate.isEmpty()) {
	    	// The rdate and exdate strings are parsed by ical4j as DATE-TIME lists; a malformed
	    	// value throws ParseException out of toICS.
	    	DateList dateList = new DateList(rdate, Value.DATE_TIME);
	    	properties.add(new RDate(dateList));
	    }	
	    if (!exrule.isEmpty()) {
	    	properties.add(new ExRule(new Recur(exrule)));
	    }
	    if (!exdate.isEmpty()) {
	    	DateList dateList = new DateList(exdate, Value.DATE_TIME);
	    	properties.add(new ExDate(dateList));
	    }
	    // All-day events export a date-only DTSTART and others a date-time; the true argument
	    // marks the value as UTC.
	    if (!isAllDay()) 
	    	properties.add(new DtStart(new DateTime(dtstart), true));
	    else
	    	properties.add(new DtStart(new net.fortuna.ical4j.model.Date(dtstart), true));
	    // dtend 0 means unset, so DTEND is left out and the duration, if any, is written instead.
	    if (!isAllDay() && dtend > 0) {
	    	// An all-day event with a positive dtend gets neither DTEND nor DURATION.
	    	properties.add(new DtEnd(new DateTime(dtend), true));
	    } else if (dtend <= 0 && hasDuration())
	    	properties.add(new net.fortuna.ical4j.model.property.Duration(new Dur(duration)));
	    java.util.Date now = new java.util.Date(); 
	    // DTSTAMP is the export moment, so each call yields a different stamp.
	    properties.add(new DtStamp(new DateTime(now)));
	    // SUMMARY is always added, even for an empty title.
	    properties.add(new Summary(title));
	    if (!description.isEmpty())
	    	properties.add(new Description(description));
	    if (!eventLocation.isEmpty())
	    	properties.add(new Location(eventLocation));
	    if (!organizer.isEmpty())
	    	properties.add(new Organizer(organizer));
	    // Only busy exports TRANSP:OPAQUE; any other value exports no TRANSP.
	    if (availability == Events.Defaults.AVAILABILITY_BUSY)
	    	properties.add(new Transp("OPAQUE"));
	    // Mapped from the own attendee status: confirmed and cancelled as such, anything else to
	    // TENTATIVE.
	    String status = "TENTATIVE";
	    switch (selfAttendeeStatus) {
	    case Events.Defaults.STATUS_CONFIRMED:
	    	status = "CONFIRMED";
	    	break;
	    case Events.Defaults.STATUS_CANCELLED:
	    	status = "CANCELLED";
	    	break;
	    }
	    properties.add(new Status(status));
	    
		return new VEvent(properties, alarms);
	}

	/**
	 * Field defaults double as unset markers, "" for strings and 0 for numbers, which addValue and
	 * the has* checks rely on.
	 */
	private int ID = 0;
	private int calendarID = 0;
	private int originalID = 0;
	private String syncID = "";
	private String syncVersion = "";
	private long syncTime = 0;
	private int syncDirty = 0;
	private String syncAccount = "";
	private String syncAccountType = "";
	private boolean existing;
	
	private String eventTimezone = "";
	private String eventEndTimezone = "";
	private String eventLocation = "";
	/**
	 * New events start visible.
	 */
	private int visible = 1;
	private String rrule = "";
	private String exrule = "";
	private String rdate = "";
	private String exdate = ""; 
	private int hasAlarm = 0;
	private int allDay = 0;
	private int deleted = 0;
	private int selfAttendeeStatus = 0;
	private int availability = 0;
	private int accessLevel = 0;
	private int eventColor = 0;
	/**
	 * Status defaults to 1, not 0, and is always written.
	 */
	private int eventStatus = 1;
	private long dtstart = 0;
	private long dtend = 0;
	private String title = "";
	private String description = "";
	private String organizer = "";
	private String duration = "";
	private long lastDate = 0;
	
	/**
	 * Owned by the event and exposed live through getReminders.
	 */
	private Vector<Reminder> reminders = new Vector<Reminder>();
}
