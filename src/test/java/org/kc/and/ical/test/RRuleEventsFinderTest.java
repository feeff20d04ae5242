/*
 * Queries the events provider for rows carrying one fixed sync ID, projecting the recurrence rule,
 * title, start and sync ID, and prints them through CursorUtil.
 */
package org.kc.and.ical.test;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.test.AndroidTestCase;

import org.kc.and.ical.calendar.Events;

public class RRuleEventsFinderTest extends AndroidTestCase {
	public void testRrule() {
		final ContentResolver cr = getContext().getContentResolver();
		final Uri uri = Events.getAuthorityUri();
		final Cursor c = cr.query(uri, 
				new String[] {
				Events.Fields.RRULE(),
				Events.Fields.TITLE(),
				Events.Fields.DTSTART(),
				Events.Fields.SYNC_ID()
				}, 
				Events.Fields.SYNC_ID() + "=?", 
				new String[] {
						"icsync2_8813d25bb932a9989c17aa5df6d14218334"
				}, 
				null);
		
		// outputCursor asserts at least one row, so the test fails if no event has this sync ID;
		// the finally block still closes the cursor.
		try {
			System.out.println("Cursor: Events: " + c.getCount());
			CursorUtil.outputCursor(c, true);
		} finally {
			c.close();
		}
		
		
	}
	
	
}
