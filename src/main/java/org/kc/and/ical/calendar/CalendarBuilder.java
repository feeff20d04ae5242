/*
 * Exports the calendar chosen in Preferences as an ical4j Calendar. collectEvents queries the
 * provider for all events of that calendar ID, copies each row into an Event and runs a second
 * query for each event's reminders. buildCalendar turns each Event into a VEVENT via toICS and
 * adds fixed header properties plus the calendar name. Both methods report through the same
 * ProgressNotificationHandler: first a total with a count of 0, then one step per item. When
 * events cannot be read, the notification is cancelled, an error may be shown on the given
 * HandlerThread, and null is passed back up.
 */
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
    Vector<Event> events = collectEvents(context, p, nh, ht);
    // collectEvents has already cancelled the progress notification and, if enabled, shown the
    // error, so only null is passed on.
    if (events == null)
      return null;
    int counter = 0;
    // Sets the total before the loop; for example, 3 events give (3, 0) and then steps 1, 2 and 3.
    nh.updateProgress(events.size(), counter);
    for (Event event : events) {
      counter += 1;
      nh.updateProgress(counter);
      try {
        // The counter has already moved on, so a failed event still advances the progress bar
        // before it is skipped.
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
    // Switches the notification text to the export-creation stage once all events are converted.
    nh.updateProgress(context.getText(R.string.notification_text_creating_export));
    // Add header properties
    PropertyList properties = new PropertyList();
    // Every export gets the same header: this PRODID, iCalendar version 2.0, METHOD PUBLISH and
    // the Gregorian scale.
    properties.add(new ProdId("-//sample-makers.example//ICalSync 2"));
    properties.add(Version.VERSION_2_0);
    properties.add(Method.PUBLISH);
    properties.add(CalScale.GREGORIAN);

    // X-WR-CALNAME is the widely used extension property that gives calendar clients a display
    // name; here it is the configured calendar name.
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
    // Both the events query and each reminders query go through this resolver.
    ContentResolver cr = c.getContentResolver();
    Cursor cursor = null;
    try {
      // A null projection returns all columns. The placeholder binds the configured calendar ID,
      // and sorting by the ID column fixes the export order.
      cursor = cr.query(Events.getAuthorityUri(), null, Events.Fields
          .CALENDAR_ID()
          + "=?",
          new String[] { Integer.toString(p.getCalendarID()) }, Events.Fields
              .ID()); // Take only events of the correct
      // calendar
      if (cursor == null) {
        // A null cursor is routed into the same cancel-and-notify path as a query exception,
        // which returns null so that nothing is exported.
        throw new Exception("Cursor is null");
      }
    } catch (Exception ex) {
      // Cancelled first so that no progress notification is left showing after the failure.
      progressNotificationHandler.cancelNotification();
      // The error notification depends on the user's preference; null is returned either way.
      if (p.shouldNotifyErrors()) {
        ErrorNotificationHandler.showErrorNotification(ht, c,
            R.string.notification_error_event_collection_failed, ex);
      }
      return null;
    }
    // The cursor is known to be non-null here, since the null case returned above.
    Log.d(TAG, String.format("Found %s events for export", cursor.getCount()));

    // Collect column indices
    int col_id, col_calendar_id, col_original_id, col_sync_local_id, col_sync_version, col_sync_time,
        col_sync_dirty, col_eventTimezone, col_eventEndTimezone, col_eventLocation, col_rrule,
        col_exrule, col_rdate, col_exdate, col_hasAlarm, col_allDay, col_deleted,
        col_selfAttendeeStatus, col_availability, col_eventStatus, col_dtstart, col_dtend, col_title,
        col_description, col_organizer, col_duration, col_lastDate;
    // getColumnIndex gives -1 both for a null or empty field name and for a column the cursor
    // lacks, and the copy loop then skips that setter and leaves the Event default.
    col_id = getColumnIndex(cursor, Events.Fields.ID());
    col_calendar_id = getColumnIndex(cursor, Events.Fields.CALENDAR_ID());
    col_original_id = getColumnIndex(cursor, Events.Fields.ORIGINAL_EVENT_ID());
    col_sync_local_id = getColumnIndex(cursor, Events.Fields.SYNC_LOCAL_ID());
    col_sync_version = getColumnIndex(cursor, Events.Fields.SYNC_VERSION());
    col_sync_time = getColumnIndex(cursor, Events.Fields.SYNC_TIME());
    col_sync_dirty = getColumnIndex(cursor, Events.Fields.SYNC_DIRTY());
    col_eventTimezone = getColumnIndex(cursor, Events.Fields.EVENT_TIMEZONE());
    col_eventEndTimezone = getColumnIndex(cursor, Events.Fields.EVENT_END_TIMEZONE());
    col_eventLocation = getColumnIndex(cursor, Events.Fields.LOCATION());
    col_rrule = getColumnIndex(cursor, Events.Fields.RRULE());
    col_exrule = getColumnIndex(cursor, Events.Fields.EXRULE());
    col_rdate = getColumnIndex(cursor, Events.Fields.RDATE());
    col_exdate = getColumnIndex(cursor, Events.Fields.EXDATE());
    col_hasAlarm = getColumnIndex(cursor, Events.Fields.HAS_ALARM());
    col_allDay = getColumnIndex(cursor, Events.Fields.ALL_DAY());
    col_deleted = getColumnIndex(cursor, Events.Fields.DELETED());
    col_selfAttendeeStatus = getColumnIndex(cursor, Events.Fields.SELF_ATTENDEE_STATUS
        ());
    col_availability = getColumnIndex(cursor, Events.Fields.AVAILABILITY());
    col_eventStatus = getColumnIndex(cursor, Events.Fields.STATUS());
    col_dtstart = getColumnIndex(cursor, Events.Fields.DTSTART());
    col_dtend = getColumnIndex(cursor, Events.Fields.DTEND());
    col_title = getColumnIndex(cursor, Events.Fields.TITLE());
    col_description = getColumnIndex(cursor, Events.Fields.DESCRIPTION());
    col_organizer = getColumnIndex(cursor, Events.Fields.ORGANIZER());
    col_duration = getColumnIndex(cursor, Events.Fields.DURATION());
    col_lastDate = getColumnIndex(cursor, Events.Fields.LAST_DATE());

    Vector<Event> events = new Vector<Event>();
    int counter = 0;
    // The total is the row count; the counter goes up by one per row, before the row is copied.
    progressNotificationHandler.updateProgress(cursor.getCount(), counter);
    while (cursor.moveToNext()) {
      counter += 1;
      progressNotificationHandler.updateProgress(counter);
      Event event = new Event();

      // Copy all values
      if (col_id != -1) {
        event.setID(cursor.getInt(col_id));
      }
      if (col_calendar_id != -1) {
        event.setCalendarID(cursor.getInt(col_calendar_id));
      }
      if (col_original_id != -1) {
        event.setOriginalID(cursor.getInt(col_original_id));
      }
      if (col_sync_local_id != -1) {
        event.setSyncID(cursor.getString(col_sync_local_id));
      }
      if (col_sync_version != -1) {
        event.setSyncVersion(cursor.getString(col_sync_version));
      }
      if (col_sync_time != -1) {
        event.setSyncTime(cursor.getLong(col_sync_time));
      }
      if (col_sync_dirty != -1) {
        event.setSyncDirty(cursor.getInt(col_sync_dirty));
      }
      if (col_eventTimezone != -1) {
        event.setTimezone(cursor.getString(col_eventTimezone));
      }
      if (col_eventEndTimezone != -1) {
        event.setEndTimezone(cursor.getString(col_eventEndTimezone));
      }
      if (col_eventLocation != -1) {
        event.setLocation(cursor.getString(col_eventLocation));
      }
      if (col_rrule != -1) {
        event.setRRule(cursor.getString(col_rrule));
      }
      if (col_exrule != -1) {
        event.setEXRule(cursor.getString(col_exrule));
      }
      if (col_rdate != -1) {
        event.setRDate(cursor.getString(col_rdate));
      }
      if (col_exdate != -1) {
        event.setEXDate(cursor.getString(col_exdate));
      }
      if (col_hasAlarm != -1) {
        // Integer flags become booleans, and only exactly 1 counts as true.
        event.setHasAlarm(cursor.getInt(col_hasAlarm) == 1);
      }
      if (col_allDay != -1) {
        event.setAllDay(cursor.getInt(col_allDay) == 1);
      }
      if (col_deleted != -1) {
        event.setDeleted(cursor.getInt(col_deleted) == 1);
      }
      if (col_selfAttendeeStatus != -1) {
        event.setSelfAttendeeStatus(cursor.getInt(col_selfAttendeeStatus));
      }
      if (col_availability != -1) {
        event.setAvailability(cursor.getInt(col_availability));
      }
      if (col_eventStatus != -1) {
        event.setStatus(cursor.getInt(col_eventStatus));
      }
      if (col_dtstart != -1) {
        event.setDTStart(cursor.getLong(col_dtstart));
      }
      if (col_dtend != -1) {
        event.setDTEnd(cursor.getLong(col_dtend));
      }
      if (col_title != -1) {
        event.setTitle(cursor.getString(col_title));
      }
      if (col_description != -1) {
        event.setDescription(cursor.getString(col_description));
      }
      if (col_organizer != -1) {
        event.setOrganizer(cursor.getString(col_organizer));
      }
      if (col_duration != -1) {
        event.setDuration(cursor.getString(col_duration));
      }
      if (col_lastDate != -1) {
        event.setLastDate(cursor.getLong(col_lastDate));
      }

      // Query reminders
      Cursor crem = null;
      try {

        // One extra query per event; reminders are matched on the event's ID as read from this
        // row.
        crem = cr.query(Reminders.getAuthorityUri(), null,
            Reminders.Fields.EVENT_ID() + "=?", new String[] { Integer.toString
                (event.getID()) }, null);
        if (crem != null) {
          int col_minutes = crem.getColumnIndex(Reminders.Fields.MINUTES());
          while (crem.moveToNext()) {
            Reminder reminder = new Reminder();
            reminder.setEventID(event.getID());
            // Every reminder read here gets the default method.
            reminder.setMinutes(crem.getLong(col_minutes));
            reminder.setMethod(Reminders.Defaults.METHOD_DEFAULT);

            event.addReminder(reminder);
          }
        }
      } catch (Exception ex) {
        // Keep the event with the reminders read so far
      } finally {
        if (crem != null) {
          // Closed in finally, so the reminder cursor is released even when reading it fails.
          crem.close();
        }
      }

      // The event is kept whether or not its reminders could be read.
      events.add(event);
    }
    if (cursor != null) {
      // The events cursor is closed once every row has been copied.
      cursor.close();
    }
    return events;
  }

  /**
   * Returns -1 without asking the cursor when Events.Fields gives no usable name, so callers treat
   * an unnamed field like an absent column.
   */
  private static int getColumnIndex(Cursor c, String string) {
    if (string == null || string.isEmpty()) {
      return -1;
    } else {
      return c.getColumnIndex(string);
    }
  }

}
