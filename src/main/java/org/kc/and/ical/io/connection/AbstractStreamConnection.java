/*
 * Shared base for connections that move a calendar through byte streams: subclasses supply
 * getInputStream and getOutputStream, and this class builds the calendar read, the write and the
 * connection test on top of them. A read hands this connection to the io CalendarReader, and
 * getItems passes that result to the calendar CalendarReader to extract items. A write serializes
 * through CalendarOutputter. Failures are reported to the listener as an error code followed by
 * the exception rather than thrown, and the streams a subclass opens sit in the protected fields
 * so close can release them.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.validate.ValidationException;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.calendar.ItemCollection;
import org.kc.and.ical.io.CalendarReader;
import org.kc.and.ical.pref.Preferences;

public abstract class AbstractStreamConnection implements IConnection {
	
	protected final ICalendarStreamListener listener;
	protected final Preferences preferences;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	/**
	 * Thirty seconds; FTP uses it as the connect timeout.
	 */
	public static final int REQUEST_TIMEOUT_MS = 30000;
	protected Context context;

	public AbstractStreamConnection(Context context, ICalendarStreamListener listener, Preferences preferences) {
		this.listener = listener;
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public void setCalendar(Calendar cal) {
		
		try {
			CalendarOutputter outputer = new CalendarOutputter();
			// The stream is not closed here; the caller must call close afterwards, which closes
			// the outputStream field a subclass stored.
			outputer.output(cal, getOutputStream());
		} catch (IOException e) {
			listener.OnSetErrorCode(Connections.ERROR_CANT_EXPORT);
			listener.OnException(e);
		} catch (ValidationException e) {
			listener.OnSetErrorCode(Connections.ERROR_CANT_EXPORT);
			listener.OnException(e);
		} catch (Exception e) {
			listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
			listener.OnException(e);
		}
	}
	
	@Override
	public Calendar getCalendar() {
		return getCalendar(listener);
	}

	private Calendar getCalendar(final ICalendarStreamListener listener) {
		return new CalendarReader(listener, context).readCalendar(this);
	}

	@Override
	public ItemCollection getItems() {
		org.kc.and.ical.calendar.CalendarReader calendarReader = new org.kc.and.ical.calendar.CalendarReader(preferences,
				listener, context);
		return calendarReader.getItemsFromCalendar(getCalendar());
	}
	
	@Override
	public boolean testConnection() {
		final ConnectionTestResult test = new ConnectionTestResult();
		// The wrapper forwards every event to the real listener and also marks the test failed on
		// any error code, so a read that reports an error yet still returns a calendar counts as a
		// failure.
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
		if (cal == null){
			test.failed();
		}
		
		return test.hasPased();
	}

	
	@Override
	public URL getURL() throws MalformedURLException {
		return null;
	}

	@Override
	public void close() {
		// Close failures are ignored so that the output stream is still closed when closing the
		// input stream throws.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
		}
	}
	
	protected SSLContext getSSLContext(){
		SSLContext sc = null;
		try {
			
			// Use the platform's default trust managers
			sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make init use the platform defaults; on any failure null
			// is returned and the caller builds its client without this context.
			sc.init(null, null, new SecureRandom());
			
		} catch (Exception e) {
			e.printStackTrace();
			sc = null;
		}
		return sc;
	}
}
