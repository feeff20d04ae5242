/*
 * Reads and writes a calendar on a CalDAV server through the ical4j connector instead of byte
 * streams. Each getCalendar or setCalendar call first runs getCollection, which rebuilds the path
 * resolver, URL and store from the preferences, logs in and looks up the collection at the URL's
 * path, so the store, url and collection fields hold the state of the latest call. Reading merges
 * the calendars of the collection into one, and writing sends the calendar to the collection as an
 * update. Errors reach the listener as a code plus exception, and a read returns null on failure.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.fortuna.ical4j.connector.CalendarStore;
import net.fortuna.ical4j.connector.ObjectNotFoundException;
import net.fortuna.ical4j.connector.ObjectStoreException;
import net.fortuna.ical4j.connector.dav.CalDavCalendarCollection;
import net.fortuna.ical4j.connector.dav.CalDavCalendarStore;
import net.fortuna.ical4j.connector.dav.PathResolver;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.ConstraintViolationException;
import net.fortuna.ical4j.model.component.CalendarComponent;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.calendar.CalendarReader;
import org.kc.and.ical.calendar.ItemCollection;
import org.kc.and.ical.pref.Preferences;

public class CalDAVConnection implements IConnection {
	
	private Context context;
	protected final ICalendarStreamListener listener;
	protected final Preferences preferences;
	private CalendarStore<CalDavCalendarCollection> store;
	private CalDavCalendarCollection collection;
	private PathResolver pathResolver;
	private URL url;
	
	public CalDAVConnection(Context context, ICalendarStreamListener listener, Preferences preferences) {
		this.context = context;
		this.listener = listener;
		this.preferences = preferences;
	}
	
	@Override
	public ItemCollection getItems() {
		CalendarReader calendarReader = new CalendarReader(preferences, listener, context);
		return calendarReader.getItemsFromCalendar(getCalendar());
	}
	
	@Override
	public boolean testConnection() {
		final ConnectionTestResult test = new ConnectionTestResult();
		// As in the stream connections, any error code seen during the read marks the test failed,
		// as does a null calendar or one whose component list is null.
		Calendar cal = getCalendar(new ICalendarStreamListener(){

			@Override
			public void OnSetErrorCode(int errorCode) {
				test.failed();
				listener.OnSetErrorCode(errorCode);
			}

			@Override
			public void OnStatusChange(int status) {
				listener.OnStatusChange(status);
			}

			@Override
			public void OnReadBytesChange(int readBytes) {
				listener.OnReadBytesChange(readBytes);
			}

			@Override
			public void OnException(Exception e) {
				listener.OnException(e);
			}

			@Override
			public void OnError(Error e) {
				listener.OnError(e);
			}

			@Override
			public void OnAvaliableSet(int avaliableBytes) {
				listener.OnAvaliableSet(avaliableBytes);
			}

			@Override
			public void OnSendBytesChange(int sendBytes) {
				listener.OnSendBytesChange(sendBytes);
			}});
		if (cal == null || cal.getComponents() == null){
			test.failed();
		}
		
		return test.hasPased();
	}

	
	@Override
	public URL getURL() throws MalformedURLException {
		// The configured path is used as is, so its path part is also the collection path that
		// getCollection looks up.
		return new URL(preferences.getPath());
	}

	@Override
	public InputStream getInputStream() {
		// CalDAV traffic goes through the store, so this connection offers neither stream.
		return null;
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}

	public Calendar getCalendar(final ICalendarStreamListener listener) {	
		getCollection();
		Calendar[] calendars = null;
		if (collection != null){
			try {
				calendars = collection.getComponents();
			} catch (ObjectStoreException e) {
				listener.OnSetErrorCode(Connections.ERROR_CALDAV_ERROR);
				listener.OnException(e);
			} catch (Exception e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			}
					
			// Stays null when the fetch threw, and then the method falls through to return null.
			if (calendars != null){
				// Only components are copied, not the properties of the source calendars; for
				// example two calendars holding 3 and 2 events give one calendar of 5 components,
				// and an empty array gives an empty calendar rather than null, which
				// testConnection counts as a pass.
				ComponentList<CalendarComponent> list = new ComponentList<CalendarComponent>();
				for (Calendar cal : calendars) {
					list.addAll(cal.getComponents());
				}
				return new Calendar(list);
			}
		}
		return null;
	}

	private void getCollection() {
		// Cleared first so that a failed setup or lookup leaves it null and the callers skip the
		// server call.
		collection = null;
		try {
			setupCalDAV();
		} catch (MalformedURLException e) {
			listener.OnSetErrorCode(Connections.ERROR_MALFORMED_URL);
			listener.OnException(e);
		} catch (ObjectStoreException e) {
			listener.OnSetErrorCode(Connections.ERROR_CALDAV_LOGON);
			listener.OnException(e);
		} catch (Exception e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		}

		// The lookup runs only on a store that reports being connected, so a refused login reports
		// its logon code without a second error from the lookup.
		if (store != null && store.isConnected()) {
			try {
				collection = store.getCollection(url.getPath());
			} catch (ObjectStoreException e) {
				listener.OnSetErrorCode(Connections.ERROR_CALDAV_ERROR);
				listener.OnException(e);
			} catch (ObjectNotFoundException e) {
				listener.OnSetErrorCode(Connections.ERROR_CALDAV_NOT_FOUND);
				listener.OnException(e);
			} catch (Exception e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			}
		}
	}

	private void setupCalDAV() throws MalformedURLException, ObjectStoreException {

		pathResolver = new CustomPathResolver(preferences.getCalDAVPrincipals(), preferences.getCalDAVCalendars());
		url = getURL();
		store = new CalDavCalendarStore("-//Sample-Devs//ICalSync 2.0//EN", url, pathResolver);
		// The store is connected with the stored user name and password; an ObjectStoreException
		// here is reported by getCollection as a logon error.
		store.connect(preferences.getUserName(), preferences.getPassword().toCharArray());
	}

	@Override
	public Calendar getCalendar() {
		return getCalendar(listener);
	}

	@Override
	public void close() {
		
	}

	
	@Override
	public void closeResources() {
		
	}

	@Override
	public void setCalendar(Calendar cal) {
		getCollection();
		if (collection != null){
			try {
				// A ConstraintViolationException is reported with the generic unknown code, the
				// same as any other unexpected failure.
				collection.updateCalendar(cal);
			} catch (ObjectStoreException e) {
				listener.OnSetErrorCode(Connections.ERROR_CALDAV_ERROR);
				listener.OnException(e);
			} catch (ConstraintViolationException e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			} catch (Exception e) {
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			}
		}
	}
}
