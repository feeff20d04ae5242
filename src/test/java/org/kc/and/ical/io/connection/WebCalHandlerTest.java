/*
 * Asserts that plain java.net.URL can open a webcal URL and read it over http once
 * Connections.getConnection has been called with webcal settings; a throwaway local server
 * provides the content.
 */
package org.kc.and.ical.io.connection;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.pref.Preferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCalHandlerTest {

	@Test
	public void webcalUrlOpensOverHttpOnceAUrlConnectionIsMade() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cal.ics", exchange -> {
			byte[] body = "BEGIN:VCALENDAR".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
			preferences.setSource("url");
			preferences.setURLType("webcal");
			preferences.setPath("webcal://127.0.0.1:" + server.getAddress().getPort() + "/cal.ics");
			// The returned connection is not used; the assertion depends only on what this call
			// sets up.
			Connections.getConnection(RuntimeEnvironment.getApplication(), preferences, null);

			try (Scanner in = new Scanner(new URL(preferences.getPath()).openStream())) {
				assertEquals("BEGIN:VCALENDAR", in.nextLine());
			}
		} finally {
			server.stop(0);
		}
	}
}
