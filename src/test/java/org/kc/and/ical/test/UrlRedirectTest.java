/*
 * Downloads a public calendar feed over HTTPS through the app's preference-driven connection
 * factory and prints the raw text. The preferences are filled in before getConnection receives
 * them, and null is passed where WebCalTest passes a stream listener.
 */
package org.kc.and.ical.test;

import android.test.AndroidTestCase;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;

public class UrlRedirectTest extends AndroidTestCase {
	public void testUrlRedirect() {
		Preferences preferences = new Preferences(getContext());
		preferences.setSource("url");
		preferences.setURLType("http");
		preferences.setPath("https://www.google.com/calendar/ical/ousro9a8ubef5rld6h6irk2534%40group.calendar.google.com/public/basic.ics");
		preferences.setCertCheckDisabled(true);
		IConnection conn = Connections.getConnection(getContext(), preferences, null);
		StringWriter writer = new StringWriter();
		try {
			IOUtils.copy(conn.getInputStream(), writer);
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException while copying fails the test with the exception text; the finally
			// block closes the connection either way.
			fail(e.toString());
		} finally {
			conn.close();
		}
		System.out.println(writer.toString());
	}
}
