/*
 * Fetches a calendar from a webcal address through the app's connection factory, with a stream
 * listener that prints the read and available byte counts. It then takes the parsed calendar and
 * prints how many VEVENT components it holds. Only two of the listener callbacks do anything; the
 * rest are left empty.
 */
package org.kc.and.ical.test;

import android.test.AndroidTestCase;

import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.component.VEvent;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;

public class WebCalTest extends AndroidTestCase {
	public void testWebCal()
	{
		Preferences preferences = new Preferences(getContext());
		preferences.setSource("url");
		
		// webcal path
		preferences.setPath("webcal://calendar.example/?plugin=all-in-one-event-calendar&controller=ai1ec_exporter_controller&action=export_events&cb=1221240930");
		preferences.setURLType("http");
		preferences.setCertCheckDisabled(true);
		IConnection conn = Connections.getConnection(getContext(), 
				preferences, new ICalendarStreamListener() {
			
			@Override
			public void OnStatusChange(int status) {
				
			}
			
			@Override
			public void OnSetErrorCode(int errorcode) {
				
			}
			
			@Override
			public void OnSendBytesChange(int size) {
				
			}
			
			@Override
			public void OnReadBytesChange(int size) {
				System.out.println("Read: " + size );
			}
			
			@Override
			public void OnException(Exception e) {
				
			}
			
			@Override
			public void OnError(Error e) {
				
			}
			
			@Override
			public void OnAvaliableSet(int avail) {
				System.out.println("Avail: " + avail);
				
			}
		});
		// getComponents filters by component name, so other component types in the feed are not
		// counted.
		ComponentList<VEvent> list = conn.getCalendar().getComponents("VEVENT");
		int size = list.size();
		
		System.out.println("Size: " + size);
	}
}
