package org.kc.and.ical.calendar;

import android.content.Context;
import android.net.Uri;

import org.kc.and.ical.AndroidInfo;
import org.kc.and.ical.R;

/**
 * Column names and helpers for the calendar provider's events table. Names are returned by methods
 * rather than held in constants because several depend on AndroidInfo.eqOrGt40(), which is checked
 * at run time.
 */
public abstract class Events extends CalendarContract {


    /**
     * Each method returns the column name for the running platform. A null result means that
     * platform has no such column, so callers must check for null before using the name as a
     * ContentValues key or in a projection.
     */
    public abstract static class Fields {

        /**
         * Returns the column name of the event's ID field.
         *
         * @return the column name of the event's ID field
         */
        public static String ID() {
            return "_id";
        }

        /**
         * Returns the column name for the calendar ID field.
         *
         * @return the column name of the calendar ID field
         */
        public static String CALENDAR_ID() {
            return "calendar_id";
        }

        /**
         * Returns the column name for the event's owner account field.
         *
         * @return the column name of the field
         */
        public static String OWNER_ACCOUNT() {
            return "ownerAccount";
        }

        /**
         * Returns the column name for the synchronize account type field.
         *
         * @return the column name of the field
         */
        public static String SYNC_ACCOUNT_TYPE() {
            // The account type column has a different name on each side of the eqOrGt40() check.
            // Both branches must stay in step with SYNC_ACCOUNT.
            if (AndroidInfo.eqOrGt40()) {
                return "account_type";
            } else {
                return "_sync_account_type";
            }
        }

        /**
         * Returns the column name for the last synchronization time field.
         *
         * @return the column name of the field
         */
        @Deprecated
        public static String SYNC_TIME() {
            // When eqOrGt40() holds, this names a different column rather than a renamed one, so
            // code that reads it should not depend on the old meaning.
            if (AndroidInfo.eqOrGt40()) {
                return "lastSynced";
            } else {
                return "_sync_time";
            }
        }

        /**
         * Returns the column name for the synchronization id field
         *
         * @return the column name of the field
         */
        public static String SYNC_ID() {
            return "_sync_id";
        }

        /**
         * Returns the column name for the synchronization account field.
         *
         * @return the column name of the field
         */
        public static String SYNC_ACCOUNT() {
            if (AndroidInfo.eqOrGt40()) {
                return "account_name";
            } else {
                return "_sync_account";
            }
        }

        /**
         * Returns the column name for the synchronize version field.
         *
         * @return the column name of the field
         */
        public static String SYNC_VERSION() {
            // When eqOrGt40() holds, the version is kept in the generic sync_data1 column. Nothing
            // else may be written to sync_data1, or it will overwrite the version.
            if (AndroidInfo.eqOrGt40()) {
                return "sync_data1";
            } else {
                return "_sync_version";
            }
        }

        /**
         * Returns the column name for the local synchronization id field.
         *
         * @return the column name of the field
         */
        public static String SYNC_LOCAL_ID() {
            // When eqOrGt40() holds, the local id is kept in the generic sync_data2 column. It
            // must not share sync_data2 with any other value.
            if (AndroidInfo.eqOrGt40()) {
                return "sync_data2";
            } else {
                return "_sync_local_id";
            }
        }

        /**
         * Returns the column name for the synchronize dirty field.
         *
         * @return the column name of the field
         */
        public static String SYNC_DIRTY() {
            if (AndroidInfo.eqOrGt40()) {
                return "dirty";
            } else {
                return "_sync_dirty";
            }
        }

        /**
         * Returns the column name for the visibility field.
         *
         * @return the column name of the field
         */
        public static String VISIBILITY() {
            // The column name changes from "visibility" to "visible" across the eqOrGt40() check.
            if (AndroidInfo.eqOrGt40()) {
                return "visible";
            } else {
                return "visibility";
            }
        }

        /**
         * Returns the column name for the RRULE field.
         *
         * @return the column name of the field
         */
        public static String RRULE() {
            return "rrule";
        }

        /**
         * Returns the column name for the EXRULE field.
         *
         * @return the column name of the field
         */
        public static String EXRULE() {
            return "exrule";
        }

        /**
         * Returns the column name for the RDATE field.
         *
         * @return the column name of the field
         */
        public static String RDATE() {
            return "rdate";
        }

        /**
         * Returns the column name for the EXDATE field.
         *
         * @return the column name of the field
         */
        public static String EXDATE() {
            return "exdate";
        }

        /**
         * Returns the column name for the LAST_DATE field.
         *
         * @return the column name of the field
         */
        public static String LAST_DATE() {
            return "lastDate";
        }

        /**
         * Returns the column name for the HAS_ALARM field.
         *
         * @return the column name of the field
         */
        public static String HAS_ALARM() {
            return "hasAlarm";
        }

        /**
         * Returns the column name for the GUESTS_CAN_MODIFY field.
         *
         * @return the column name of the field
         */
        public static String GUESTS_CAN_MODIFY() {
            return "guestsCanModify";
        }

        /**
         * Returns the column name for the GUESTS_CAN_SEE_GUESTS field.
         *
         * @return the column name of the field
         */
        public static String GUESTS_CAN_SEE_GUESTS() {
            return "guestsCanSeeGuests";
        }

        /**
         * Returns the column name for the GUESTS_CAN_INVITE_OTHERS field.
         *
         * @return the column name of the field
         */
        public static String GUESTS_CAN_INVITE_OTHERS() {
            return "guestsCanInviteOthers";
        }

        /**
         * Returns the column name for the TRANSPARENCY field.
         *
         * @return the column name of the field
         */
        public static String TRANSPARENCY() {
            // Returns null when eqOrGt40() holds, because that platform has no transparency
            // column. Callers must skip the value.
            if (AndroidInfo.eqOrGt40()) {
                return null;
            } else {
                return "transparency";
            }
        }

        /**
         * Returns the column name for the TIMEZONE field.
         *
         * @return the column name of the field
         */
        @Deprecated
        public static String TIMEZONE() {
            // When eqOrGt40() holds, this names the calendar's time zone column, not the event's.
            // Use EVENT_TIMEZONE for the event's own zone.
            if (AndroidInfo.eqOrGt40()) {
                return "calendar_timezone";
            } else {
                return "timezone";
            }
        }

        /**
         * Returns the column name for the EVENT_TIMEZONE field.
         *
         * @return the column name of the field
         */
        public static String EVENT_TIMEZONE() {
            return "eventTimezone";
        }

        /**
         * Returns the column name for the END TIMEZONE field.
         *
         * @return the column name of the field
         */
        public static String EVENT_END_TIMEZONE() {
            // Returns null on older platforms. There an end time zone cannot be stored, and the
            // value must be dropped.
            if (AndroidInfo.eqOrGt40()) {
                return "eventEndTimezone";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the SELECTED field.
         *
         * @return the column name of the field
         */
        public static String SELECTED() {
            // Returns null when eqOrGt40() holds. There is no per-event selected flag on that
            // platform.
            if (AndroidInfo.eqOrGt40()) {
                return null;
            } else {
                return "selected";
            }
        }

        /**
         * Returns the column name for the DTSTART field.
         *
         * @return the column name of the field
         */
        public static String DTSTART() {
            return "dtstart";
        }

        /**
         * Returns the column name for the DTEND field.
         *
         * @return the column name of the field
         */
        public static String DTEND() {
            return "dtend";
        }

        /**
         * Returns the column name for the TITLE field.
         *
         * @return the column name of the field
         */
        public static String TITLE() {
            return "title";
        }

        /**
         * Returns the column name for the HAS_ATTENDEE_DATA field.
         *
         * @return the column name of the field
         */
        public static String HAS_ATTENDEE_DATA() {
            return "hasAttendeeData";
        }

        /**
         * Returns the column name for the HAS_EXTENDED_PROPERTIES field.
         *
         * @return the column name of the field
         */
        public static String HAS_EXTENDED_PROPERTIES() {
            return "hasExtendedProperties";
        }

        /**
         * Returns the column name for the DESCRIPTION field.
         *
         * @return the column name of the field
         */
        public static String DESCRIPTION() {
            return "description";
        }

        /**
         * Returns the column name for the LOCATION field.
         *
         * @return the column name of the field
         */
        public static String LOCATION() {
            return "eventLocation";
        }

        /**
         * Returns the column name for the ACCESS_LEVEL field.
         *
         * @return the column name of the field
         */
        public static String ACCESS_LEVEL() {
            if (AndroidInfo.eqOrGt40()) {
                return "accessLevel";
            } else {
                return "access_level";
            }
        }

        /**
         * Returns the column name for the ALL_DAY field.
         *
         * @return the column name of the field
         */
        public static String ALL_DAY() {
            return "allDay";
        }

        /**
         * Returns the column name for the ORGANIZER field.
         *
         * @return the column name of the field
         */
        public static String ORGANIZER() {
            return "organizer";
        }

        /**
         * Returns the column name for the ORIGINAL_EVENT field.
         *
         * @return the column name of the field
         */
        public static String ORIGINAL_EVENT_ID() {
            // Links an exception instance to its recurring parent. The column name differs across
            // the eqOrGt40() check.
            if (AndroidInfo.eqOrGt40()) {
                return "original_id";
            } else {
                return "originalEvent";
            }
        }

        /**
         * Returns the column name for the IS_ORGANIZER field.
         *
         * @return the column name of the field
         */
        public static String IS_ORGANIZER() {
            // This and the following fields up to MAX_REMINDERS return null on older platforms,
            // where the columns do not exist.
            if (AndroidInfo.eqOrGt40()) {
                return "isOrganizer";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the ORIGINAL_ALL_DAY field.
         *
         * @return the column name of the field
         */
        public static String ORIGINAL_ALL_DAY() {
            return "originalAllDay";
        }

        /**
         * Returns the column name for the ORIGINAL_INSTANCE_TIME field.
         *
         * @return the column name of the field
         */
        public static String ORIGINAL_INSTANCE_TIME() {
            return "originalInstanceTime";
        }

        /**
         * Returns the column name for the ORIGINAL_SYNC_ID field.
         *
         * @return the column name of the field
         */
        public static String ORIGINAL_SYNC_ID() {
            if (AndroidInfo.eqOrGt40()) {
                return "original_sync_id";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the DELETED field.
         *
         * @return the column name of the field
         */
        public static String DELETED() {
            return "deleted";
        }

        /**
         * Returns the column name for the DURATION field.
         *
         * @return the column name of the field
         */
        public static String DURATION() {
            return "duration";
        }

        /**
         * Returns the column name for the COLOR field.
         *
         * @return the column name of the field
         */
        public static String COLOR() {
            if (AndroidInfo.eqOrGt40()) {
                return "eventColor";
            } else {
                return "color";
            }
        }

        /**
         * Returns the column name for the COLOR_INDEX field.
         *
         * @return the column name of the field
         */
        public static String COLOR_INDEX() {
            // Only present when eqOrGt40() holds. On older platforms COLOR is the only colour
            // column.
            if (AndroidInfo.eqOrGt40()) {
                return "eventColor_index";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the SELF_ATTENDEE_STATUS field.
         *
         * @return the column name of the field
         */
        public static String SELF_ATTENDEE_STATUS() {
            return "selfAttendeeStatus";
        }

        /**
         * Returns the column name for the STATUS field.
         *
         * @return the column name of the field
         */
        public static String STATUS() {
            return "eventStatus";
        }

        /**
         * Returns the column name for the AVAILABILITY field.
         *
         * @return the column name of the field
         */
        public static String AVAILABILITY() {
            if (AndroidInfo.eqOrGt40()) {
                return "availability";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the CAN_ORGANIZER_RESPOND field.
         *
         * @return the column name of the field
         */
        public static String CAN_ORGANIZER_RESPOND() {
            if (AndroidInfo.eqOrGt40()) {
                return "canOrganizerRespond";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the CAN_MODIFY_TIMEZONE field.
         *
         * @return the column name of the field
         */
        public static String CAN_MODIFY_TIMEZONE() {
            if (AndroidInfo.eqOrGt40()) {
                return "canModifyTimeZone";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the ALLOWED_AVAILABILITY field.
         *
         * @return the column name of the field
         */
        public static String ALLOWED_AVAILABILITY() {
            if (AndroidInfo.eqOrGt40()) {
                return "allowedAvailability";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the ALLOWED_ATTENDEE_TYPES field.
         *
         * @return the column name of the field
         */
        public static String ALLOWED_ATTENDEE_TYPES() {
            if (AndroidInfo.eqOrGt40()) {
                return "allowedAttendeeTypes";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the ALLOWED_REMINDERS field.
         *
         * @return the column name of the field
         */
        public static String ALLOWED_REMINDERS() {
            if (AndroidInfo.eqOrGt40()) {
                return "allowedReminders";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the MAX_REMINDERS field.
         *
         * @return the column name of the field
         */
        public static String MAX_REMINDERS() {
            if (AndroidInfo.eqOrGt40()) {
                return "maxReminders";
            } else {
                return null;
            }
        }

        /**
         * Returns the column name for the DISPLAY_COLOR field.
         *
         * @return the column name of the field
         */
        public static String DISPLAY_COLOR() {
            // This is the one field gated by eqOrGt41() instead of eqOrGt40(). It is null on
            // platforms that pass only the eqOrGt40() check.
            if (AndroidInfo.eqOrGt41()) {
                return "displayColor";
            } else {
                return null;
            }
        }
    }

    /**
     * Integer codes stored in the STATUS and AVAILABILITY columns. getStatusText and
     * getAvailabilityText depend on these exact values.
     */
    public abstract static class Defaults {
        public static final int STATUS_TENTATIVE = 0;
        public static final int STATUS_CONFIRMED = 1;
        public static final int STATUS_CANCELLED = 2;

        public static final int AVAILABILITY_BUSY = 0;
        public static final int AVAILABILITY_FREE = 1;

        /**
         * A duration of 3600 seconds, which is one hour.
         */
        public static final String DURATION = "P3600S";
    }

    /**
     * URI of the events table, built by CalendarContract from the path segment "events".
     */
    public static Uri getAuthorityUri () {
        return getAuthorityUri("events");
    }

    /**
     * Maps an availability code to localized text. Any value other than busy or free gives the
     * "unknown" text. getText returns styled text, and toString drops the styling.
     */
    public static String getAvailabilityText(Context context, final int availability) {

        final String availability_text;

        switch (availability) {
            case Defaults.AVAILABILITY_BUSY:
                availability_text = context.getText(R.string.event_availability_busy).toString();
                break;
            case Defaults.AVAILABILITY_FREE:
                availability_text = context.getText(R.string.event_availability_free).toString();
                break;
            default:
                availability_text = context.getText(R.string.event_availability_unknown).toString();
                break;
        }

        return availability_text;
    }

    /**
     * Maps a status code to localized text. Any value outside 0 to 2 gives the "unknown" text.
     */
    public static String getStatusText(Context context, final int status) {

        final String status_text;

        switch (status) {
            case Defaults.STATUS_TENTATIVE:
                status_text = context.getText(R.string.event_status_trantative).toString();
                break;
            case Defaults.STATUS_CONFIRMED:
                status_text = context.getText(R.string.event_status_confirmed).toString();
                break;
            case Defaults.STATUS_CANCELLED:
                status_text = context.getText(R.string.event_status_canceled).toString();
                break;
            default:
                status_text = context.getText(R.string.event_status_unknown).toString();
                break;
        }

        return status_text;
    }

}
