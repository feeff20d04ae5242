/*
 * Checked exception carrying only a message; Event.durationToEnd catches it.
 */
package org.kc.and.ical.calendar;

public class DateException extends Exception {
	private static final long serialVersionUID = 7163344153455470753L;

	public DateException(String detailMessage) {
        super(detailMessage);
    }
}
