/*
 * Factory and code tables for calendar connections. getConnection picks the implementation from
 * the preferences: a file source gives FileConnection, while a URL source is first passed through
 * fixProtocoll and then dispatched on its URL type to FTP, HTTP or CalDAV. Before any non-file
 * connection is chosen, a process-wide URL stream handler factory is installed once. The STATE and
 * ERROR constants are the codes exchanged with ICalendarStreamListener, and getErrorMessageId
 * turns an error code into a string resource for display.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;

import java.net.URL;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.pref.Preferences;

public abstract class Connections {

	/**
	 * Guards the one-time install, since URL.setURLStreamHandlerFactory throws an Error when a
	 * factory is already set.
	 */
	private static boolean factorySet = false;
	
	/**
	 * Status codes; their values overlap those of the error codes below, so a number means
	 * something only together with the callback it arrives in.
	 */
	public static final int STATE_NONE = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_READING_CALENDAR = 3;
	public static final int STATE_PARSING_CALENDAR = 4;
	public static final int STATE_DONE = 5;
	
	/**
	 * Error codes; ERROR_UNKNOWN_ERROR has no case of its own in getErrorMessageId and gets the
	 * default unknown message.
	 */
	public static final int ERROR_PREFERENCE_VALIDATION = 1;
	public static final int ERROR_NO_PATH = 2;
	public static final int ERROR_FILE_NOT_FOUND = 3;
	public static final int ERROR_CANT_OPEN_FILE = 4;
	public static final int ERROR_CANT_PARSE_ICS = 5;
	public static final int ERROR_OUT_OF_MEMORY = 6;
	public static final int ERROR_UNSUPPORTED_OP = 7;
	public static final int ERROR_UNKNOWN_ERROR = 8;
	public static final int ERROR_CANT_OPEN_STREAM = 9;
	public static final int ERROR_MALFORMED_URL = 10;
	public static final int ERROR_UNTRUSTED_CERT = 11;
	public static final int ERROR_NO_SSL_POLICY = 12;
	public static final int ERROR_TIMEOUT = 13;
	public static final int ERROR_CALDAV_LOGON = 14;
	public static final int ERROR_CALDAV_ERROR = 15;
	public static final int ERROR_CALDAV_NOT_FOUND = 16;
	public static final int ERROR_CANT_CREATE_FILE = 17;
	public static final int ERROR_CANT_EXPORT = 18;
	public static final int ERROR_AUTHENTIFICATION = 19;
	public static final int ERROR_BAD_REQUEST = 20;

	
	public static IConnection getConnection(Context context, Preferences preferences, ICalendarStreamListener listener){
		IConnection connection = null;
		if (preferences.isSourceFile()){
			connection = new FileConnection(context, listener, preferences);
		}else{
			if (!factorySet){
				factorySet = true;
				// Installed even when the URL type then matches no connection, because it happens
				// before the type is checked.
				URL.setURLStreamHandlerFactory(new KCURLStreamHandlerFanctory()); 
			}
			if (preferences.isSourceURL()){
				preferences.fixProtocoll(); 
				
				// Types are compared exactly, so "http" and "webcal" both give HttpConnection,
				// while any other type, or a source that is neither file nor URL, leaves the
				// result null.
				if (preferences.getURLType().equals("ftp")){
					connection = new FTPConnection(context, listener, preferences);
				}else if (preferences.getURLType().equals("http") || preferences.getURLType().equals("webcal")){
					connection = new HttpConnection(context, listener, preferences);
				}else if (preferences.getURLType().equals("caldav")){
					connection = new CalDAVConnection(context, listener, preferences);
				}
			}
		}
		return connection;
	}
	
	public static int getErrorMessageId(int errorId) {
		int id = R.string.connection_error_unknown;
		// Codes without a case, including ERROR_UNKNOWN_ERROR and any value outside 1 to 20, keep
		// the default; for example 15 gives the CalDAV error message, and 8 or 42 give the unknown
		// one.
		switch (errorId) {
			case Connections.ERROR_CALDAV_ERROR:
				id = R.string.connection_error_caldav_error;
				break;
			case Connections.ERROR_CALDAV_LOGON:
				id = R.string.connection_error_caldav_logon;
				break;
			case Connections.ERROR_CALDAV_NOT_FOUND:
				id = R.string.connection_error_caldav_not_found;
				break;
			case Connections.ERROR_CANT_CREATE_FILE:
				id = R.string.connection_error_cant_create_file;
				break;
			case Connections.ERROR_CANT_EXPORT:
				id = R.string.connection_error_cant_export;
				break;
			case Connections.ERROR_CANT_OPEN_FILE:
				id = R.string.connection_error_cant_open_file;
				break;
			case Connections.ERROR_CANT_OPEN_STREAM:
				id = R.string.connection_error_cant_open_stream;
				break;
			case Connections.ERROR_CANT_PARSE_ICS:
				id = R.string.connection_error_ics_parser;
				break;
			case Connections.ERROR_FILE_NOT_FOUND:
				id = R.string.connection_error_file_not_found;
				break;
			case Connections.ERROR_MALFORMED_URL:
				id = R.string.connection_error_malformed_url;
				break;
			case Connections.ERROR_NO_PATH:
				id = R.string.connection_error_no_path;
				break;
			case Connections.ERROR_NO_SSL_POLICY:
				id = R.string.connection_error_no_ssl_policy;
				break;
			case Connections.ERROR_OUT_OF_MEMORY:
				id = R.string.connection_error_out_of_memory;
				break;
			case Connections.ERROR_PREFERENCE_VALIDATION:
				id = R.string.connection_error_preference_validation;
				break;
			case Connections.ERROR_TIMEOUT:
				id = R.string.connection_error_timeout;
				break;
			case Connections.ERROR_UNSUPPORTED_OP:
				id = R.string.connection_error_unsupported_op;
				break;
			case Connections.ERROR_UNTRUSTED_CERT:
				id = R.string.connection_error_untrusted_cert;
				break;
			case Connections.ERROR_AUTHENTIFICATION:
				id = R.string.connection_error_authentification;
				break;
			case Connections.ERROR_BAD_REQUEST:
				id = R.string.connection_error_bad_Request;
				break;
		}
		return id;
	}
}
