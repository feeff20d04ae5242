/*
 * Holds a fixed iCalendar PRODID value as a shared constant.
 */
package org.kc.and.ical.caldav;

public abstract class CalDavConstants {

  public static final String PRODID = "-//Sample-Makers//ICalSync 2.0//EN";

}
