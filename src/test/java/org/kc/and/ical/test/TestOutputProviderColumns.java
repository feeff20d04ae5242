/*
 * Dumps the schema of the reminders, calendars and events providers by querying each authority URI
 * with no projection or filter, so every column comes back, and printing each cursor through
 * CursorUtil. Each cursor is closed before the variable is reused for the next query.
 */
package org.kc.and.ical.test;

import android.content.ContentResolver;
import android.database.Cursor;
import android.test.AndroidTestCase;

import org.kc.and.ical.calendar.Calendars;
import org.kc.and.ical.calendar.Events;
import org.kc.and.ical.calendar.Reminders;

public class TestOutputProviderColumns extends AndroidTestCase {

	public void testOutputProviderColumns() {
		final ContentResolver cr = getContext().getContentResolver();
		
		// Reminders
		assertNotNull("Reminder authority is null", Reminders.getAuthorityUri());
		Cursor c = cr.query(Reminders.getAuthorityUri(), null, null, null, null);
	
		System.out.println("Cursor: Reminders: " + c.getCount());
		// Rows are not requested here, so an empty reminders table does not fail the test, unlike
		// the calendars and events queries below, which assert at least one row.
		CursorUtil.outputCursor(c, false);
		c.close();
		
		// Calendar
		assertNotNull("Calendar authority is null", Calendars.getAuthorityUri());

		c = cr.query(Calendars.getAuthorityUri(), null, null, null, null);
	
		System.out.println("Cursor: Calendars: " + c.getCount());
		CursorUtil.outputCursor(c, true);
		c.close();
		
		// Events
		assertNotNull("Event authority is null", Events.getAuthorityUri());
		c = cr.query(Events.getAuthorityUri(), null, null, null, null);
	
		System.out.println("Cursor: Events: " + c.getCount());
		CursorUtil.outputCursor(c, true);
		c.close();
		
	}
	
}
