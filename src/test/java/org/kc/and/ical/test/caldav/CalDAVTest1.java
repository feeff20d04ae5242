/*
 * Connects to a CalDAV server and checks what it holds. setup configures a generic path resolver
 * with the principal and user paths, builds a CalDavCalendarStore for the server URL and logs in.
 * The test then lists the collections, opens one collection by path and reads its calendars,
 * expecting exactly two collections and exactly two calendars. setup must run first, because it
 * fills the store field the test relies on.
 */
package org.kc.and.ical.test.caldav;

import android.test.AndroidTestCase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.fortuna.ical4j.connector.CalendarStore;
import net.fortuna.ical4j.connector.ObjectNotFoundException;
import net.fortuna.ical4j.connector.ObjectStoreException;
import net.fortuna.ical4j.connector.dav.CalDavCalendarCollection;
import net.fortuna.ical4j.connector.dav.CalDavCalendarStore;
import net.fortuna.ical4j.connector.dav.PathResolver;
import net.fortuna.ical4j.model.Calendar;

public class CalDAVTest1 extends AndroidTestCase {
	private URL url;
	private PathResolver pathResolver;
	private CalendarStore<CalDavCalendarCollection> store;
	private CalDavCalendarCollection collection;
	
	public void testCalDav() {

		setup();
		assertTrue(store.isConnected());
		
		try 
		{
			List<CalDavCalendarCollection> col = store.getCollections();
			assertNotNull(col);
			// The exact count ties the test to the server's current data, so adding or removing a
			// collection makes it fail.
			assertEquals(2, col.size());
			
			for(CalDavCalendarCollection c : col)
				System.out.println(c.getId());
			
		} catch (ObjectStoreException e) {
			e.printStackTrace();
			// Any store error fails the test here, since assertNull on a caught exception always
			// fails.
			assertNull(e);
		} catch (ObjectNotFoundException e) {
			e.printStackTrace();
			assertNull(e);
		}

		
		try {
			collection = store.getCollection("/owncloud/remote.php/caldav/calendars/admin/defaultcalendar");
		} catch (ObjectStoreException e) {
			e.printStackTrace();
			assertNull(e);
		} catch (ObjectNotFoundException e) {
			e.printStackTrace();
			assertNull(e);
		} catch (Exception e) {
			e.printStackTrace();
			assertNull(e);
		}
		
		assertNotNull(collection);
		
		Calendar[] cals = collection.getCalendars();
		assertNotNull(cals);
		assertEquals(2, cals.length);
		for(Calendar c : cals)
			System.out.println(c.toString());
	}
	
	private void setup() {
		// Casts the shared GENERIC resolver and sets paths on it, so these paths also apply to
		// every other user of PathResolver.GENERIC in the same process.
		PathResolver.GenericPathResolver gpathResolver = (PathResolver.GenericPathResolver)PathResolver.GENERIC;
		gpathResolver.setPrincipalPath("/owncloud/remote.php/caldav/principals");
		gpathResolver.setUserPath("/owncloud/remote.php/caldav/calendars");
		pathResolver = gpathResolver;
		try {
			url = new URL("http://192.168.1.25");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			assertNull(e);
		}
		store = new CalDavCalendarStore("-//Example Makers//ICalSync 2.0//EN", url, pathResolver);
		
		try {
			// A failed login fails the test here rather than later at the isConnected check.
			store.connect("admin", "PASSWORD_PLACEHOLDER".toCharArray());
		} catch (ObjectStoreException e) {
			e.printStackTrace();
			assertNull(e);
		}
	}
}
