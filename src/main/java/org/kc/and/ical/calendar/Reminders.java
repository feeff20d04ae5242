package org.kc.and.ical.calendar;

import android.net.Uri;

/**
 * Column names and URI for the reminders table. Unlike Events.Fields, none of these names depend
 * on the platform version.
 */
public abstract class Reminders extends CalendarContract {

    public abstract static class Fields {

        /**
         * Returns the column name of the reminder ID field.
         *
         * @return the column name of the ID field
         */
        public static String ID() {
            return "_id";
        }

        /**
         * Returns the column name of the event ID field.
         *
         * @return the column name of the event ID field
         */
        public static String EVENT_ID() {
            return "event_id";
        }

        /**
         * Returns the column name of the time in minutes field.
         *
         * @return the column name of the minutes field
         */
        public static String MINUTES() {
            return "minutes";
        }

        /**
         * Returns the column name of the method field.
         *
         * @return the column name of the method field
         */
        public static String METHOD() {
            return "method";
        }
    }

    public abstract static class Defaults {

        /**
         * Codes stored in the METHOD column. 0 is written as-is by Reminder.getContentValues.
         */
        public static final int METHOD_DEFAULT = 0;
        public static final int METHOD_ALERT = 1;
        public static final int METHOD_EMAIL = 2;
        public static final int METHOD_SMS = 3;

        /**
         * Negative, so it cannot be confused with any real lead time of zero or more minutes.
         */
        public static final int MINUTES_DEFAULT = -1;
    }

    /**
     * URI of the reminders table, built from the path segment "reminders".
     */
    public static Uri getAuthorityUri() {
        return getAuthorityUri("reminders");
    }
}
