/*
 * Holds one reminder row (ID, minutes, method and owning event ID) and turns it into ContentValues
 * for the reminders table or into an iCalendar VALARM. The private addValue overloads decide which
 * columns are written: method and minutes are forced in, even at zero, while the event ID is
 * written only when nonzero.
 */
package org.kc.and.ical.calendar;

import android.content.ContentValues;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Trigger;

public class Reminder {

    private int _id;
    private long minutes;
    private int method;

    private int event_id;

    public Reminder() {
        super();
    }

    public Reminder(int id) {
        super();

        this._id = id;
    }

    public int getID() {
        return _id;
    }

    public void setID(int id) {
        this._id = id;
    }

    public long getMinutes() {
        return minutes;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public int getMethod() {
        return this.method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getEventID() {
        return this.event_id;
    }

    public void setEventID(int event_id) {
        this.event_id = event_id;
    }

    public ContentValues getContentValues() {
        return getContentValues(false);
    }

    /**
     * Passing true leaves out the event ID column. Because the event ID goes through the
     * non-forcing overload, a value of 0 is also left out when update_only is false.
     */
    public ContentValues getContentValues(boolean update_only) {

        final ContentValues cv = new ContentValues();

        addValue(cv, Reminders.Fields.METHOD(), method, true);
        addValue(cv, Reminders.Fields.MINUTES(), minutes, true);

        if (!update_only) {
            addValue(cv, Reminders.Fields.EVENT_ID(), event_id);
        }

        return cv;

    }

    /**
     * Skips zero values as well as a null map or key, so an unset ID of 0 never reaches the row.
     */
    private void addValue(ContentValues cv, String key, int value) {
        if (cv != null && key != null && value != 0) {
            cv.put(key, value);
        }
    }

    private void addValue(ContentValues cv, String key, int value, boolean force) {
        if (cv != null && key != null && (value != 0 || force)) {
            cv.put(key, value);
        }
    }

    private void addValue(ContentValues cv, String key, long value, boolean force) {
        if (cv != null && key != null && (value != 0 || force)) {
            cv.put(key, value);
        }
    }

    /**
     * Builds a DISPLAY alarm that fires the stored number of minutes before the start. For
     * example, minutes = 15 gives the duration string "-PT15M".
     */
    public VAlarm toICS() {

        PropertyList properties = new PropertyList();
        properties.add(Action.DISPLAY);

        String duration = String.format("-PT%sM", minutes);

        properties.add(new Trigger(new Dur(duration)));

        return new VAlarm(properties);
    }

}
