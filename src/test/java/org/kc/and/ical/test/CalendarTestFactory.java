/*
 * Builds an in-memory iCalendar object for tests: one event starting now and ending ten minutes
 * later, carrying one display alarm, wrapped in a calendar with the top-level properties a
 * published calendar carries. The alarm's properties are collected first into a VAlarm list, then
 * the event's properties, and the event is built from both before the calendar-level properties
 * are added. Each call takes a fresh timestamp, so start, stamp and end differ between calls while
 * the UID stays fixed.
 */
package org.kc.and.ical.test;

import java.util.Date;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Trigger;

public abstract class CalendarTestFactory {
	public static Calendar createCalendar()
	{
		ComponentList<CalendarComponent> components = new ComponentList<CalendarComponent>();
		
				
		// add events
		long t = (new Date()).getTime();
		DateTime dt = new DateTime(t);

		// Create an Alarm
		ComponentList<VAlarm> valarms = new ComponentList<VAlarm>();
		PropertyList mprops = new PropertyList();
		mprops.add(Action.DISPLAY);
		// RFC 5545 duration of minus 500 minutes, so the trigger fires 500 minutes before the
		// event start.
		Dur dur = new Dur("-PT500M");
		Trigger trigger = new Trigger(dur);
		mprops.add(trigger);
		// A display alarm needs a description to be valid.
		mprops.add(new Description("Test event"));
		VAlarm s = new VAlarm(mprops);
		valarms.add(s);
		
		// Add an event to a calendar
		PropertyList eprops = new PropertyList();
		eprops.add(new net.fortuna.ical4j.model.property.DtStart(new DateTime(t)));
		eprops.add(new net.fortuna.ical4j.model.property.DtStamp(dt));
		// 10*1000*60 is 600000 milliseconds, so the event lasts ten minutes from the same instant
		// t used for the start.
		eprops.add(new net.fortuna.ical4j.model.property.DtEnd(new DateTime(t+10*1000*60)));
	
		// it has a summary
		eprops.add(new net.fortuna.ical4j.model.property.Summary("Test event"));
		// The UID is constant, so every calendar from this factory describes the same event
		// identity.
		eprops.add(new net.fortuna.ical4j.model.property.Uid("test event"));
		
		// add the event with the alarm to the calendar
		components.add(new net.fortuna.ical4j.model.component.VEvent(eprops,valarms));
		
		PropertyList props = new PropertyList();
		props.add(new net.fortuna.ical4j.model.property.ProdId("-//makers.example//ICalSync 2"));
		props.add(net.fortuna.ical4j.model.property.Version.VERSION_2_0);
		props.add(net.fortuna.ical4j.model.property.Method.PUBLISH);
		props.add(CalScale.GREGORIAN);
		
		// also we add the calendarname
		props.add(new net.fortuna.ical4j.model.property.XProperty("X-WR-CALNAME",
																  "TestCalendar"));
		// Records the device's default time zone ID as a non-standard property; the calendar
		// itself carries no VTIMEZONE component.
		props.add(new net.fortuna.ical4j.model.property.XProperty("X-WR-TIMEZONE",
																  java.util.TimeZone.getDefault().getID()));
		
		// and afterwards create a calendar with it
		Calendar c = new Calendar(props, components);
		return c;
	}
}
