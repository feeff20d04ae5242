/*
 * Collects parsed events keyed by their sync ID, together with each event's reminder list and one
 * calendar time zone string. Callers add events, then flag those already present in the calendar
 * through markEvent or getExistingEvent, which set the event's existing flag. The two getNewEvents
 * methods then return only the events still unflagged. Adding an event whose sync ID is already
 * stored replaces the earlier one and its reminder entry.
 */
package org.kc.and.ical.calendar;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ItemCollection {

    private String calendar_timzone = "";

    private HashMap<String, Event> events = new HashMap<String, Event>();

    private HashMap<String, Vector<Reminder>> reminders = new HashMap<String, Vector<Reminder>>();

    public void setCalendarTimezone(String calendar_timezone) {
        this.calendar_timzone = calendar_timezone;
    }

    public String getCalendarTimezone() {
        return this.calendar_timzone;
    }

    public void addEvent(final Event event) {
        events.put(event.getSyncID(), event);

        // Reminders are stored only when there is at least one. For an event without reminders,
        // getRemindersForEvent returns null, also when it replaces one that had some.
        if (event.reminderCount() > 0) {
            reminders.put(event.getSyncID(), event.getReminders());
        } else {
            reminders.remove(event.getSyncID());
        }
    }

    public int eventCount() {
        return this.events.size();
    }

    public int reminderCount() {
        return this.reminders.size();
    }

    public Vector<Reminder> getRemindersForEvent(final String event_id) {
        return (reminders.containsKey(event_id) ? reminders.get(event_id) : null);
    }

    public Event getEvent(int index) {
        // Builds a fresh array on every call, so the index follows HashMap iteration order, not
        // insertion order. An index outside 0 to eventCount()-1 yields null.
        return (index >= 0 && index < eventCount() ? getEventArray()[index] : null);
    }

    public Event[] getEventArray() {
        // With no events, the result has length 1 and holds null, because toArray fills the given
        // array and sets the slot after the last element to null.
        return this.events.values().toArray(new Event[1]);
    }

    public void markEvent(String sync_local_id) {
        if (this.events.containsKey(sync_local_id)) {
            events.get(sync_local_id).setExisting(true);
        }
    }

    /**
     * Does the same marking as markEvent, but also returns the event, or null when no event has
     * that sync ID.
     */
    public Event getExistingEvent(String sync_local_id) {

        Event event = null;

        if (this.events.containsKey(sync_local_id)) {

            event = this.events.get(sync_local_id);

            event.setExisting(true);
        }

        return event;
    }

    /**
     * Stamps every unflagged stored event with the calendar ID and the sync time before converting
     * it, so these changes stay on the stored Event objects.
     */
    public ArrayList<ContentValues> getNewEvents(int calid) {

        ArrayList<ContentValues> out = new ArrayList<ContentValues>();

        for (Event event : events.values()) {

            if (event.isExisting()) {
                continue;
            }

            event.setCalendarID(calid);

            event.setSyncTime();

            out.add(event.getContentValues());
        }

        return out;
    }

    /**
     * Applies the same filter as the other overload but changes nothing on the events.
     */
    public ArrayList<Event> getNewEvents() {

        ArrayList<Event> out = new ArrayList<Event>();

        for (Event event : events.values()) {

            if (event.isExisting()) {
                continue;
            }

            out.add(event);
        }

        return out;
    }
}
