/*
 * Converts a parsed ical4j calendar into an ItemCollection of Event objects, one per VEVENT that
 * ends up with a start time. The constructor supplies three things: the preferences that steer
 * timezone, availability, status and reminder defaults; a listener told the parsing state, the
 * event count and a running counter; and an Android context used for localized text.
 * getItemsFromCalendar first resolves a calendar-wide timezone through getCalendarTimezone, then
 * walks the events, letting DateUtilities.getTime refine the zone from each date property. An
 * exception in one event is logged, that event is dropped, and the loop continues.
 */
package org.kc.and.ical.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DateProperty;

import org.kc.and.ical.AndroidInfo;
import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.pref.TimezoneImport;

public class CalendarReader {
	private static final String TAG = "CalendarReader";

	private Preferences preferences;
	private ICalendarStreamListener listener;
	private Context context;
	
	public CalendarReader(Preferences preferences, ICalendarStreamListener listener, Context context) {
		this.preferences = preferences;
		this.listener = listener;
		this.context = context;
	}
	
	/**
	 * Returns null for a null calendar, otherwise a collection holding each event that got a start
	 * time and threw no exception while being read.
	 */
	public ItemCollection getItemsFromCalendar(net.fortuna.ical4j.model.Calendar calendar) {
		// One-based progress value for OnReadBytesChange; it is incremented before any check, so
		// skipped and failing events still advance it.
		int counter = 1;
		String timezone ="";
		ItemCollection itemCollection = new ItemCollection();
		
		if (calendar == null) {
			itemCollection = null;
		} else {
			@SuppressWarnings("unchecked")
			ComponentList<VEvent> events = calendar.getComponents("VEVENT");
			listener.OnStatusChange(Connections.STATE_PARSING_CALENDAR);
			listener.OnAvaliableSet(events.size());
			Log.d(TAG, String.format("reading Calendar. Event count: %s",events.size()));
			
			// A single Calendar instance is handed to every DateUtilities.getTime call in the
			// loop.
			java.util.Calendar cal = java.util.Calendar.getInstance();
			
			String currentTZ = getCalendarTimezone(calendar);
			itemCollection.setCalendarTimezone(currentTZ);
			
			for (VEvent event : events) {
				try {
					listener.OnReadBytesChange(counter++);
					Property prop;
					
					// Each event restarts from the calendar-wide zone, so a zone picked up from
					// the previous event's dates does not carry over.
					timezone = currentTZ;
					long dTStart ;
					Event eventValues = new Event();
					eventValues.setSyncAccount(preferences.getCalendarName());
					eventValues.setSyncAccountType("org.kc.and.ical");
					eventValues.setCalendarID(0);
					if (event.getUid() != null)
						eventValues.setSyncID("icsync2_" + event.getUid().getValue());
					
					// Stays true for an event with a fixed span and becomes false when recurrence
					// data (RDATE, RRULE) is present; later steps use it to choose whether
					// duration or end time is kept.
					boolean isComplet = true;
					prop = event.getProperty(Property.RDATE);
					if (prop != null) {
						String rdate = prop.toString().trim();
						// Drops the property name and the ';' or ':' after it, so the parameters,
						// if any, and the value remain.
						rdate = rdate.substring(Property.RDATE.length() + 1);
						
						eventValues.setRDate(rdate);
						isComplet = false;
					}
					
					// start time
					DateProperty dateprop = event.getStartDate();
					// Without DTSTART, DTSTAMP stands in as the start; the timezone returned here
					// is passed on, so an end time without its own zone inherits it.
					if (dateprop != null) {
						DateUtilities.Result res = DateUtilities.getTime(dateprop, timezone, preferences.getTimezoneImport(), cal);
						
						timezone = res.timezone;
						dTStart = res.ms;
						eventValues.setDTStart(dTStart);
					} else {
						dateprop = event.getDateStamp();
						if (dateprop != null) {
							DateUtilities.Result res = DateUtilities.getTime(dateprop, timezone, preferences.getTimezoneImport(), cal);
							timezone = res.timezone;
							dTStart = res.ms;
							eventValues.setDTStart(dTStart);
						}
					}
					
					// end time
					dateprop = event.getEndDate();
					if (dateprop != null) {
						DateUtilities.Result res = DateUtilities.getTime(dateprop, timezone, preferences.getTimezoneImport(), cal);
						timezone = res.timezone;
						eventValues.setDTEnd(res.ms);
						// A DTEND sets isComplet back to true even after an RDATE, but an RRULE
						// found further down makes it false again.
						isComplet = true;
					}
					
					// Reached with no start only when both DTSTART and DTSTAMP are absent.
					if (!eventValues.hasDTStart()) {
						Log.w(TAG, "Event without DTSTART skipped!");
						continue;
					}
					
					// All-day is switched on just below when the event has neither DURATION nor
					// DTEND, or when its DTSTART value is date-only with no 'T' time separator.
					eventValues.setAllDay(false);
					
					prop = event.getDuration();
					if (prop != null) {
						String duration = prop.getValue();
						eventValues.setDuration(duration);
					} else if (!isComplet) {
						// An event marked incomplete by RDATE with no DURATION of its own gets the
						// default duration.
						eventValues.setDuration(Events.Defaults.DURATION);
					} 
					
					
					// no end time = allday event
					// webdav without all_day
					if ((event.getDuration() == null && event.getEndDate() == null) || 
						(event.getStartDate() != null && !event.getStartDate().getValue().contains("T")))
						eventValues.setAllDay(true);
					
					prop = event.getSummary();
					if (prop != null) 
						eventValues.setTitle(prop.getValue());
						
					prop = event.getDescription();
					if (prop != null) 
						eventValues.setDescription(prop.getValue());
					
					// rec
					prop = event.getProperty(Property.RRULE);
					// For a recurring event, a localized note followed by the start in the
					// device's long date format is appended to the description, after any existing
					// text and a line break.
					if (prop != null) {
						String rrule = prop.getValue();
						eventValues.setRRule(rrule.trim());
						isComplet = false;
						DateFormat longDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
						String message = context.getString(R.string.msg_enter_since);
						Date eventStartDate = new Date(eventValues.getDTStart());
						if (eventValues.getDescription() != null && eventValues.getDescription().length() > 0)
							message = eventValues.getDescription() + "\n" + message;
						eventValues.setDescription(message + " " + longDateFormat.format(eventStartDate));
					}
					
					// date sanity check for lunar,... rec event
					Date testDate = new Date(eventValues.getDTStart());
					// Any start before this cutoff keeps its month, day and time but has its year
					// forced to 1970; the end time below is treated the same way.
					Date earliestDate = new GregorianCalendar(1970,1,1,0,0).getTime();
					if (testDate.before(earliestDate)) {
						GregorianCalendar gregorianCalendar = new GregorianCalendar();
						gregorianCalendar.setTime(testDate);
						gregorianCalendar.set(java.util.Calendar.YEAR, 1970);
						eventValues.setDTStart(gregorianCalendar.getTimeInMillis());
					}
					
					testDate = new Date(eventValues.getDTEnd());
					if (testDate.before(earliestDate)) {
						GregorianCalendar gregorianCalendar = new GregorianCalendar();
						gregorianCalendar.setTime(testDate);
						gregorianCalendar.set(java.util.Calendar.YEAR, 1970);
						eventValues.setDTEnd(gregorianCalendar.getTimeInMillis());
					}
					
					// location
					prop = event.getLocation();
					if (prop != null)
						eventValues.setLocation(prop.getValue());
					
					// organizer
					prop = event.getOrganizer();
					if (prop != null)
						eventValues.setOrganizer(prop.getValue());
					
					
					// handle timezone
					if (preferences.getTimezoneImport().equals(TimezoneImport.IMPORT)) {
						// With IMPORT, a calendar-level TZID overrides the zones found on the
						// event's dates; TimeZone.getTimeZone yields GMT for an unknown ID, so an
						// unrecognised TZID becomes GMT.
						prop = calendar.getProperty("TZID");
						if (prop != null) {
							TimeZone tz = TimeZone.getTimeZone(prop.getValue());
							if (tz != null)
								timezone = tz.getID();
						}
					}
					eventValues.setTimezone(timezone);
					
					// exception date
					prop = event.getProperty(Property.EXDATE);
					if (prop != null)
						eventValues.setEXDate(prop.getValue().trim());
					
					prop = event.getProperty(Property.EXRULE);
					if (prop != null)
						eventValues.setEXRule(prop.getValue().trim());
					
					// availability: 0 = busy, 1 = free
					prop = event.getTransparency();
					// OPAQUE maps to busy and any other TRANSP value to free; without TRANSP, the
					// preference value "busy" selects busy and anything else free.
					if (prop != null)
						eventValues.setAvailability(prop.getValue().equals("OPAQUE")
								? Events.Defaults.AVAILABILITY_BUSY : Events.Defaults.AVAILABILITY_FREE);
					else {
						int availability = Events.Defaults.AVAILABILITY_FREE;
						if (preferences.getDefaultImportAvailability().equals("busy"))
							availability = Events.Defaults.AVAILABILITY_BUSY;
						eventValues.setAvailability(availability);
					}
					// status: 0 = tentative, 1 = confirmed, 2 = cancelled
					prop = event.getStatus();
					if (prop != null) {
						// An unrecognised STATUS value leaves both status and self attendee status
						// unset; a recognised one sets both.
						int status = -1;
						String eventStatus = prop.getValue();
						if (eventStatus.equals("CONFIRMED"))
							status = Events.Defaults.STATUS_CONFIRMED;
						else if (eventStatus.equals("CANCELLED"))
							status = Events.Defaults.STATUS_CANCELLED;
						else if (eventStatus.equals("TENTATIVE"))
							status = Events.Defaults.STATUS_TENTATIVE;
						
						if (status > -1) {
							eventValues.setStatus(status);
							eventValues.setSelfAttendeeStatus(status);
						}
					} else {
						// Without STATUS the configured default import status applies.
						int status = Events.Defaults.STATUS_TENTATIVE;
						if (preferences.getDefaultImportStatus().equals("cancelled"))
							status = Events.Defaults.STATUS_CANCELLED;
						else if (preferences.getDefaultImportStatus().equals("confirmed"))
							status = Events.Defaults.STATUS_CONFIRMED;
						eventValues.setStatus(status);
					}
					
					// With neither duration nor end, the event becomes zero-length: end equals
					// start and duration is cleared.
					if (!eventValues.hasDuration() && !eventValues.hasDTEnd()) {
						eventValues.setDTEnd(eventValues.getDTStart());
						eventValues.setDuration("");
					}
						
					// On is233 devices, a fixed event that has only a duration gets its end
					// computed from it.
					if (isComplet && AndroidInfo.is233() && eventValues.hasDuration() && !eventValues.hasDTEnd())
						eventValues.durationToEnd();
					
					// Keeps just one of the two: recurring events keep the duration and have the
					// end set to 0, fixed events keep the end and drop the duration.
					if (eventValues.hasDuration() && eventValues.hasDTEnd()) {
						if (!isComplet)
							eventValues.setDTEnd(0);
						else
							eventValues.setDuration("");
					}
						
						
					// alarm
					if (preferences.shouldImportAlarms() && event.getAlarms() != null && event.getAlarms().size() > 0) {
						// Declared outside the loop and never reset, so an alarm with neither
						// trigger nor duration reuses the previous alarm's value.
						Dur dur = null;
						for (VAlarm alarm : event.getAlarms()) {
							// A trigger duration takes precedence; the alarm's own DURATION is
							// consulted only when no value is held yet.
							if (alarm.getTrigger() != null)
								dur = alarm.getTrigger().getDuration();
							if (dur == null && alarm.getDuration() != null)
								dur = alarm.getDuration().getDuration();
							/* dur == 0 seems to be call imedtly notify */
							if (dur == null || !(dur.isNegative() || dur.equals(new Dur(0, 0, 0, 0)))) {
								Log.w(TAG, "No alarm duration found or not useable: " + dur);
								continue;
							}
							// Only negative (before start) or zero offsets reach this point; the
							// others are skipped with a warning above.
							Reminder reminder = new Reminder();
							// Sums weeks, days, hours and minutes and ignores seconds; the Dur
							// fields are magnitudes, so an offset of minus one hour thirty gives
							// 1*60 + 30 = 90 minutes.
							long min = dur.getWeeks() * 7 * 24 * 60  
									+ dur.getDays() * 24 * 60 
									+ dur.getHours() * 60 
									+ dur.getMinutes();
							reminder.setMinutes(min);
							reminder.setMethod(Reminders.Defaults.METHOD_ALERT);
							eventValues.addReminder(reminder);
							// The alarm flag is set only on is233 devices.
							if (AndroidInfo.is233() && (preferences.shouldAddReminder() || 
														preferences.shouldImportAlarms()))
								eventValues.setHasAlarm(true);
						}
					}
					
					// atfer all alarm is readen add automatic alarm
					if (preferences.shouldAddReminder() && eventValues.reminderCount() == 0) {
						Reminder reminder = new Reminder();
						reminder.setMethod(Reminders.Defaults.METHOD_ALERT);
						reminder.setMinutes(preferences.getReminderMinutes());
						eventValues.addReminder(reminder);
						if (AndroidInfo.is233() && (preferences.shouldAddReminder() || 
								preferences.shouldImportAlarms()))
							eventValues.setHasAlarm(true);
					}
					
					itemCollection.addEvent(eventValues);
				} catch (Exception e) {
					Log.e(TAG, "Calendar reading exception", e);
				}
			}
		}
	
		return itemCollection;
	}


	/**
	 * Starts from the device's current timezone; with IMPORT, each calendar property whose name
	 * contains TIMEZONE in any case (for example X-WR-TIMEZONE) overrides it, and the last match
	 * wins.
	 */
	@SuppressLint("DefaultLocale")
	private String getCalendarTimezone(net.fortuna.ical4j.model.Calendar calendar) {
		
		String finalTZ = Time.getCurrentTimezone();
		if (preferences.getTimezoneImport().equals(TimezoneImport.IMPORT)) {
			TimeZone tz;
			
			@SuppressWarnings("unchecked")
			PropertyList<Property> properties = calendar.getProperties();
			for (Property property : properties) {
				if (property.getName().toUpperCase(Locale.ENGLISH).contains("TIMEZONE")) {
					tz = TimeZone.getTimeZone(calendar.getProperty(property.getName()).getValue());
					if (tz != null)
						finalTZ = tz.getID();
					Log.d(TAG, "Calendar Timezone: "+ finalTZ);
				}
			}
		}
		
		return finalTZ;
	}
}
