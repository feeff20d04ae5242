/*
 * Reads and writes the calendar as a local file at the configured path. Both directions report an
 * empty path as ERROR_NO_PATH; reading also needs the file to exist, while writing creates it
 * first. Each opened stream is stored in the base class field so close releases it.
 */
package org.kc.and.ical.io.connection;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.pref.Preferences;

public class FileConnection extends AbstractStreamConnection {

	public static final String TAG = "FileConnection";
	
	public FileConnection(Context context, ICalendarStreamListener listener, Preferences preferences) {
		super(context, listener, preferences);
	}

	@Override
	public InputStream getInputStream() {
		String path = preferences.getPath();
		if (path.isEmpty()) {
			listener.OnSetErrorCode(Connections.ERROR_NO_PATH);
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			listener.OnSetErrorCode(Connections.ERROR_FILE_NOT_FOUND);
			return null;
		}

		// Cleared first so that a failed open does not leave an earlier stream in the field.
		inputStream = null;

		InputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			listener.OnSetErrorCode(Connections.ERROR_FILE_NOT_FOUND);
			listener.OnException(e);
			return null;
		} catch (Exception e) {
			// Other failures are only logged; in stays null and is reported below as
			// ERROR_CANT_OPEN_FILE.
			Log.e(TAG, "Unexpected Exception", e);
		}
		if (in == null) {
			listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_FILE);
		} else {
			inputStream = in;
		}

		return in;
	}
	
	@Override
	public OutputStream getOutputStream() {
		String path = preferences.getPath();
		outputStream = null;
		if (path.isEmpty()) {
			listener.OnSetErrorCode(Connections.ERROR_NO_PATH);
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			try {
				// A failed create is reported, but the open below is still attempted.
				file.createNewFile();
			} catch (IOException e) {
				listener.OnSetErrorCode(Connections.ERROR_CANT_CREATE_FILE);
				listener.OnException(e);
			}
		}
		
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so the export replaces its old
			// contents.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			listener.OnSetErrorCode(Connections.ERROR_FILE_NOT_FOUND);
			listener.OnException(e);
			return null;
		} catch (Exception e) {
			Log.e(TAG, "Unexpected Exception", e);
		}
		if (out == null) {
			listener.OnSetErrorCode(Connections.ERROR_CANT_OPEN_FILE);
		} else {
			outputStream = out;
		}

		return out;
	}
	
	@Override
	public void closeResources() {
		
	}
}
