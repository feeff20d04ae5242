/*
 * Deletes, through the calendar content provider, every event row whose calendar ID is 1, using a
 * URI that CalendarUtility marks as coming from a sync adapter. The test asserts nothing and
 * ignores the number of rows deleted.
 */
package org.kc.and.ical.test;

import android.content.ContentResolver;
import android.net.Uri;
import android.test.AndroidTestCase;

import org.kc.and.ical.calendar.CalendarUtility;
import org.kc.and.ical.calendar.Events;

public class DeleteEventsTest extends AndroidTestCase {
	public void testDeleteEvents() {
		final ContentResolver cr = getContext().getContentResolver();
		
				
		Uri uri = CalendarUtility.asCalSyncAdapter(Events.getAuthorityUri(), 
				"ICalSync", "org.kc.and.ical");
		
		cr.delete(uri, 
	    		 Events.Fields.CALENDAR_ID() + "=?",
	    		 new String[] { "1" });
		
		
	}
	
	
}
