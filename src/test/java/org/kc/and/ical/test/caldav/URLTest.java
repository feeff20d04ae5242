/*
 * Checks that java.net.URL accepts a scheme written in mixed case and prints the path part it
 * extracts.
 */
package org.kc.and.ical.test.caldav;

import android.test.AndroidTestCase;

import java.net.MalformedURLException;
import java.net.URL;

public class URLTest extends AndroidTestCase {
	public void testUrl() {
		URL url = null;
		
		try {
			url = new URL("httP://192.168.1.25/owncloud/bla/blubb/calendar");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			assertNull(e);
		}
		
		assertNotNull(url);
		// For this input the printed path is everything after the host, starting at the first
		// slash.
		System.out.println(url.getPath());
	}
}
