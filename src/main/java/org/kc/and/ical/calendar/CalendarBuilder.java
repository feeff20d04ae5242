package org.kc.and.ical.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.util.Log;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Vector;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;

import org.kc.and.ical.R;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.notify.ErrorNotificationHandler;
import org.kc.and.ical.ui.notify.ProgressNotificationHandler;

/**
 * Builds an ical4j calendar from the events of the calendar chosen in the preferences.
 */
public abstract class CalendarBuilder {

  public static final String TAG = "CalendarBuilder";

  /**
   * Events that fail conversion are logged and dropped. The result can therefore hold fewer
   * VEVENTs than the events collected. It is null when the events cannot be read.
   */
  public static net.fortuna.ical4j.model.Calendar buildCalendar(Context context, Preferences p,
      ProgressNotificationHandler nh, HandlerThread ht) {
    // Add Components
    ComponentList<CalendarComponent> components = new ComponentList<CalendarComponent>();

    // append event components
    Vector<Event> e = collectEvents(context, p, nh, ht);
    if (e == null)
      return null;
    int counter = 0;
    // Sets the progress range to the event count, starting at 0. The counter is raised before each
    // update, so the last event reports the full count.
    nh.updateProgress(e.size(), counter);
    for (Event event : e) {
      counter += 1;
      nh.updateProgress(counter);
      // A ParseException or URISyntaxException skips only this event. The export goes on without
      // it.
      try {
        components.add(event.toICS());
      } catch (ParseException pe) {
        // Just ignore
        Log.e(TAG, "Can't convert event to VEVENT", pe);
      } catch (URISyntaxException se) {
        Log.e(TAG, "Can't convert event to VEVENT", se);
      }
    }

    // change progress
    nh.updateProgress();
    nh.updateProgress(context.getText(R.string.notification_text_creating_export));
    // Add header properties
    PropertyList properties = new PropertyList();
    // iCalendar requires PRODID and VERSION. METHOD:PUBLISH marks the file as a published
    // calendar, not a scheduling request.
    properties.add(new ProdId("-//sample-makers.example//ICalSync 2"));
    properties.add(Version.VERSION_2_0);
    properties.add(Method.PUBLISH);
    properties.add(CalScale.GREGORIAN);

    // Non-standard property that gives clients the calendar's name.
    properties.add(new XProperty("X-WR-CALNAME", p.getCalendarName()));

    // Create calendar
    net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar(properties,
        components);
    return calendar;
  }

  /**
   * Reads every event of the configured calendar, ordered by id, into Event objects with their
   * reminders. Progress is reported once per row. Returns null when they cannot be read.
   */
  public static Vector<Event> collectEvents(Context c, Preferences p,
      ProgressNotificationHandler progressNotificationHandler, HandlerThread ht) {
    ContentResolver cr = c.getContentResolver();
    Cursor e = null;
    try {
      // The calendar id is passed as a selection argument, not concatenated into the SQL text.
      e = cr.query(Events.getAuthorityUri(), null, Events.Fields
          .CALENDAR_ID()
          + "=?",
          new String[] { Integer.toString(p.getCalendarID()) }, Events.Fields
              .ID()); // Take only events of the correct
      // calendar
      if (e == null) {
        // A null cursor is routed into the same cancel-and-notify path as a query exception,
        // which returns null so that nothing is exported.
        throw new Exception("Cursor is null");
      }
    } catch (Exception ex) {
      progressNotificationHandler.cancelNotification();
      if (p.shouldNotifyErrors()) {
        ErrorNotificationHandler.showErrorNotification(ht, c,
            R.string.notification_error_event_collection_failed, ex);
      }
      return null;
    }
    Log.d(TAG, String.format("Found %s events for export", e.getCount()));

    // Collect column indices
    int col_id, col_calendar_id, col_original_id, col_sync_local_id, col_sync_version, col_sync_time,
        col_sync_dirty, col_eventTimezone, col_eventEndTimezone, col_eventLocation, col_rrule,
        col_exrule, col_rdate, col_exdate, col_hasAlarm, col_allDay, col_deleted,
        col_selfAttendeeStatus, col_availability, col_eventStatus, col_dtstart, col_dtend, col_title,
        col_description, col_organizer, col_duration, col_lastDate;
    // Indexes are looked up once, before the loop. -1 means the column is absent or has no name,
    // and the matching Event field keeps its default.
    col_id = getColumnIndex(e, Events.Fields.ID());
    col_calendar_id = getColumnIndex(e, Events.Fields.CALENDAR_ID());
    col_original_id = getColumnIndex(e, Events.Fields.ORIGINAL_EVENT_ID());
    col_sync_local_id = getColumnIndex(e, Events.Fields.SYNC_LOCAL_ID());
    col_sync_version = getColumnIndex(e, Events.Fields.SYNC_VERSION());
    col_sync_time = getColumnIndex(e, Events.Fields.SYNC_TIME());
    col_sync_dirty = getColumnIndex(e, Events.Fields.SYNC_DIRTY());
    col_eventTimezone = getColumnIndex(e, Events.Fields.EVENT_TIMEZONE());
    col_eventEndTimezone = getColumnIndex(e, Events.Fields.EVENT_END_TIMEZONE());
    col_eventLocation = getColumnIndex(e, Events.Fields.LOCATION());
    col_rrule = getColumnIndex(e, Events.Fields.RRULE());
    col_exrule = getColumnIndex(e, Events.Fields.EXRULE());
    col_rdate = getColumnIndex(e, Events.Fields.RDATE());
    col_exdate = getColumnIndex(e, Events.Fields.EXDATE());
    col_hasAlarm = getColumnIndex(e, Events.Fields.HAS_ALARM());
    col_allDay = getColumnIndex(e, Events.Fields.ALL_DAY());
    col_deleted = getColumnIndex(e, Events.Fields.DELETED());
    col_selfAttendeeStatus = getColumnIndex(e, Events.Fields.SELF_ATTENDEE_STATUS
        ());
    col_availability = getColumnIndex(e, Events.Fields.AVAILABILITY());
    col_eventStatus = getColumnIndex(e, Events.Fields.STATUS());
    col_dtstart = getColumnIndex(e, Events.Fields.DTSTART());
    col_dtend = getColumnIndex(e, Events.Fields.DTEND());
    col_title = getColumnIndex(e, Events.Fields.TITLE());
    col_description = getColumnIndex(e, Events.Fields.DESCRIPTION());
    col_organizer = getColumnIndex(e, Events.Fields.ORGANIZER());
    col_duration = getColumnIndex(e, Events.Fields.DURATION());
    col_lastDate = getColumnIndex(e, Events.Fields.LAST_DATE());

    Vector<Event> events = new Vector<Event>();
    int counter = 0;
    progressNotificationHandler.updateProgress(e.getCount(), counter);
    // A new cursor sits before the first row, so the first moveToNext() yields row one.
    while (e.moveToNext()) {
      counter += 1;
      progressNotificationHandler.updateProgress(counter);
      Event v = new Event();

      // Copy all values
      if (col_id != -1) {
        v.setID(e.getInt(col_id));
      }
      if (col_calendar_id != -1) {
        v.setCalendarID(e.getInt(col_calendar_id));
      }
      if (col_original_id != -1) {
        v.setOriginalID(e.getInt(col_original_id));
      }
      if (col_sync_local_id != -1) {
        v.setSyncID(e.getString(col_sync_local_id));
      }
      if (col_sync_version != -1) {
        v.setSyncVersion(e.getString(col_sync_version));
      }
      if (col_sync_time != -1) {
        v.setSyncTime(e.getLong(col_sync_time));
      }
      if (col_sync_dirty != -1) {
        v.setSyncDirty(e.getInt(col_sync_dirty));
      }
      if (col_eventTimezone != -1) {
        v.setTimezone(e.getString(col_eventTimezone));
      }
      if (col_eventEndTimezone != -1) {
        v.setEndTimezone(e.getString(col_eventEndTimezone));
      }
      if (col_eventLocation != -1) {
        v.setLocation(e.getString(col_eventLocation));
      }
      if (col_rrule != -1) {
        v.setRRule(e.getString(col_rrule));
      }
      if (col_exrule != -1) {
        v.setEXRule(e.getString(col_exrule));
      }
      if (col_rdate != -1) {
        v.setRDate(e.getString(col_rdate));
      }
      if (col_exdate != -1) {
        v.setEXDate(e.getString(col_exdate));
      }
      if (col_hasAlarm != -1) {
        // Flags read as true only when stored as 1.
        v.setHasAlarm(e.getInt(col_hasAlarm) == 1);
      }
      if (col_allDay != -1) {
        v.setAllDay(e.getInt(col_allDay) == 1);
      }
      if (col_deleted != -1) {
        v.setDeleted(e.getInt(col_deleted) == 1);
      }
      if (col_selfAttendeeStatus != -1) {
        v.setSelfAttendeeStatus(e.getInt(col_selfAttendeeStatus));
      }
      if (col_availability != -1) {
        v.setAvailability(e.getInt(col_availability));
      }
      if (col_eventStatus != -1) {
        v.setStatus(e.getInt(col_eventStatus));
      }
      if (col_dtstart != -1) {
        v.setDTStart(e.getLong(col_dtstart));
      }
      if (col_dtend != -1) {
        v.setDTEnd(e.getLong(col_dtend));
      }
      if (col_title != -1) {
        v.setTitle(e.getString(col_title));
      }
      if (col_description != -1) {
        v.setDescription(e.getString(col_description));
      }
      if (col_organizer != -1) {
        v.setOrganizer(e.getString(col_organizer));
      }
      if (col_duration != -1) {
        v.setDuration(e.getString(col_duration));
      }
      if (col_lastDate != -1) {
        v.setLastDate(e.getLong(col_lastDate));
      }

      // Query reminders
      Cursor crem = null;
      try {

        // One reminder query per event, selected by that event's id.
        crem = cr.query(Reminders.getAuthorityUri(), null,
            Reminders.Fields.EVENT_ID() + "=?", new String[] { Integer.toString
                (v.getID()) }, null);
        if (crem != null) {
          int col_minutes = crem.getColumnIndex(Reminders.Fields.MINUTES());
          while (crem.moveToNext()) {
            Reminder r = new Reminder();
            r.setEventID(v.getID());
            // Every reminder read here gets the default method.
            r.setMinutes(crem.getLong(col_minutes));
            r.setMethod(Reminders.Defaults.METHOD_DEFAULT);

            v.addReminder(r);
          }
        }
      } catch (Exception ex) {
        // Keep the event with the reminders read so far
      } finally {
        // The reminder cursor is closed even when reading stopped part-way.
        if (crem != null) {
          crem.close();
        }
      }

      events.add(v);
    }
    if (e != null) {
      e.close();
    }
    return events;
  }

  /**
   * A null or empty column name is treated like an absent column, and the cursor is not asked.
   */
  private static int getColumnIndex(Cursor c, String string) {
    if (string == null || string.isEmpty()) {
      return -1;
    } else {
      return c.getColumnIndex(string);
    }
  }

}
