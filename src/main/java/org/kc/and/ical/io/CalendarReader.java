/*
 * Downloads an iCalendar stream into a cache file, then parses the cached copy with ical4j into a
 * Calendar, reporting status, progress and failures to one ICalendarStreamListener. The public
 * readCalendar(IConnection) runs two phases in order. First, cacheCalendar copies the connection
 * stream on a worker thread. Then the cached file is parsed on a second worker thread. During both
 * phases the calling thread polls available() to report progress. Both inner task classes share
 * the reader's listener, and most failures reach the caller only as a null result plus listener
 * callbacks.
 */
package org.kc.and.ical.io;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.utility.CacheUtil;
import org.kc.and.utility.StreamCopy;

/**
 * A class which caches and parses an ics file. It contains
 * some handy progress listener.
 */
public class CalendarReader {
	
	/**
	 * Copies a source stream into the cache file, then opens that file for reading; the caller
	 * picks the opened stream up through getInputStream after the thread has finished.
	 */
	private class CalendarCacheTask implements Runnable {

		/**
		 * Stream on the cache file, set at the end of run; it is null if the file could not be
		 * opened.
		 */
		private InputStream newIn;
		private InputStream in;
		private File cacheFile;

		public CalendarCacheTask(InputStream in, File cacheFile) {
			this.in = in;
			this.cacheFile = cacheFile;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				
				if(!cacheFile.exists())
					cacheFile.createNewFile();				
				OutputStream out = new FileOutputStream(cacheFile);
				
				StreamCopy.copyStream(in, out);
				
				out.close();
				
			} catch (FileNotFoundException e) {
				listener.OnException(e);
			} catch (IOException e) {
				listener.OnException(e);
			}
			
			// The file is opened even when the copy above failed, so a partly written cache can
			// still be parsed; getInputStream returns null only when opening throws.
			this.newIn = null;
			try {
				this.newIn = new FileInputStream(cacheFile);
			} catch (FileNotFoundException e) {
				listener.OnException(e);
			}
		}
		
		public InputStream getInputStream(){
			return this.newIn;
		}
	}
	
	/**
	 * Parses the given stream on its own thread and keeps the result for getCalendar; cal stays
	 * null when readCalendar(InputStream) reports a failure and returns null.
	 */
	private class CalendarReadTask implements Runnable {

		private Calendar cal;
		private InputStream in;

		public CalendarReadTask(InputStream in) {
			this.in = in;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// readCalendar(InputStream) already handles ParserException, IOException,
			// UnsupportedOperationException and OutOfMemoryError. Only other throwables reach
			// these handlers, and they report ERROR_UNKNOWN_ERROR.
			try {
				this.cal = readCalendar(in);
			} catch (Exception e) {
				Log.e(TAG, "Can't parse ical file. Unknown error!", e);
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnException(e);
			} catch (Error e) {
				Log.e(TAG, "Can't parse ical file. Unknown error!", e);
				listener.OnSetErrorCode(Connections.ERROR_UNKNOWN_ERROR);
				listener.OnError(e);
			}
		}
		
		public Calendar getCalendar() {
			return this.cal;
		}
		
	}

	private static final String TAG = "CalendarReader";
	
	/**
	 * Receives every status, progress and error callback from both phases;
	 * readCalendar(IConnection) returns null at once without it.
	 */
	private ICalendarStreamListener listener = null;

	private Context context;
	
	
	
	public CalendarReader(ICalendarStreamListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}
	
	/**
	 * Copy the calendar stream to the cache and
	 * read the calendar from there.
	 * 
	 * The calendar object can be null if there
	 * was an error.
	 * 
	 * @param connection
	 * @return the calendar or null
	 */
	public Calendar readCalendar(IConnection connection){
		Calendar cal = null;
		
		if(listener == null || connection == null)
			return cal;
		
		// Progress relies on InputStream.available(): if the first call throws, polling is turned
		// off and the loop only waits, checking once a second instead of every 100 ms.
		boolean hasAvailableBytes = true;
		int sleepTime = 100;
		int actAvailable = 0;
		int oldAvailable = 0;

		InputStream cacheIn = null;

		try {
			// cacheCalendar throws a RuntimeException when no cache file can be made; it is caught
			// here and handed to the listener like any other exception.
			cacheIn = cacheCalendar(connection);
		} catch (Exception e) {
			listener.OnException(e);
		}
		
		// Null means connecting, creating the cache file or reopening it failed, and the listener
		// has already been told.
		if(cacheIn == null)
			return cal;

		try {
			listener.OnStatusChange(Connections.STATE_PARSING_CALENDAR);
			try{
				actAvailable = cacheIn.available();
				oldAvailable = actAvailable;
				listener.OnAvaliableSet(oldAvailable);
			} catch (IOException e) {
				hasAvailableBytes = false;
				sleepTime = 1000;
				Log.w(TAG, "InputStream doesn't support 'available bytes' request.");
			}

			CalendarReadTask task = new CalendarReadTask(cacheIn);
			Thread taskThread = new Thread(task);
			taskThread.start();
			
			// Waits until the parser thread ends; once isAlive() returns false, the Java memory
			// model makes that thread's writes, including the parsed calendar, visible here.
			// Interrupts are swallowed, so this wait cannot be cut short.
			while(taskThread.isAlive()){
				try {
					Thread.yield();
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// ignore
				}

				if(hasAvailableBytes){
					try {
						actAvailable = cacheIn.available();
						// Progress is measured against the largest available() value seen.
						// Example: 5000 bytes at first and 3000 later reports progress 2000; if
						// available later grows to 6000, the maximum becomes 6000 and progress
						// drops to 0.
						if(actAvailable > oldAvailable){
							oldAvailable = actAvailable;
							listener.OnAvaliableSet(oldAvailable);
						}
						listener.OnReadBytesChange(oldAvailable - actAvailable);
					} catch (IOException e) {
						// ignore
					}
				}
			}

			/*
			 * Thread ended, so the calendar is read
			 */
			cal = task.getCalendar();	
			listener.OnStatusChange(Connections.STATE_PARSING_CALENDAR);
			
		} finally {
			// readCalendar(InputStream) has already closed this stream, and a second close of a
			// FileInputStream has no effect.
			if(cacheIn != null){
				try {
					cacheIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cal;
	}

	/**
	 * Copies the calendar stream to a local cache file.
	 * 
	 * @param connection
	 * @return the input stream of the cache file or null
	 */
	private InputStream cacheCalendar(IConnection connection) {
		InputStream in = null;
		InputStream cacheIn = null;
		
		CacheUtil.clearCache(context, "ics");
		
		File cacheFile = null;
		try {
			cacheFile = CacheUtil.getCacheFile(context, "ics");
		} catch (IOException e) {
			listener.OnException(e);
		}
		
		if(cacheFile == null)
			throw new RuntimeException("Can't create cache file!");
		
		boolean hasAvailableBytes = true;
		int sleepTime = 100;
		int actAvailable = 0;
		int oldAvailable = 0;
		
		try{
			
			try {
				listener.OnStatusChange(Connections.STATE_CONNECTING);
				in = connection.getInputStream();
			} catch (Exception e) {
				listener.OnException(e);
			}
			
			// Connection failures leave in null; returning here still runs the finally block,
			// which releases the connection.
			if(in == null)
				return null;
			
			listener.OnStatusChange(Connections.STATE_READING_CALENDAR);
			
			try{
				actAvailable = in.available();
				oldAvailable = actAvailable;
				listener.OnAvaliableSet(oldAvailable);
			} catch (IOException e) {
				hasAvailableBytes = false;
				sleepTime = 1000;
				Log.w(TAG, "InputStream doesn't support 'available bytes' request.");
			}
		
			CalendarCacheTask task = new CalendarCacheTask(in, cacheFile);
			Thread taskThread = new Thread(task);
			taskThread.start();
			
			// Same polling as the parse phase, but available() is asked of the connection stream
			// that the copy thread is reading from.
			while(taskThread.isAlive()){
				try {
					Thread.yield();
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// ignore
				}
				
				if(hasAvailableBytes){
					try {
						actAvailable = in.available();
						if(actAvailable > oldAvailable){
							oldAvailable = actAvailable;
							listener.OnAvaliableSet(oldAvailable);
						}
						listener.OnReadBytesChange(oldAvailable - actAvailable);
					} catch (IOException e) {
						// ignore
					}
				}
			}
			
			/*
			 * Thread ended, so the inputstream is created
			 */
			cacheIn = task.getInputStream();
			
		} finally {
			
			// close the connection
			connection.closeResources();
			
			// The worker has finished with this stream, so after this only the reopened cache
			// stream leaves the method.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return cacheIn;
	}

	/**
	 * read a calendar from the input stream
	 * and close the stream afterwards
	 * 
	 * @param in
	 * @return the read calendar
	 * @throws Exception
	 * @throws Error
	 */
	private Calendar readCalendar(InputStream in) throws Exception, Error {
	        
	        // The builder consumes the whole stream; on each caught failure the listener gets an
	        // error code and the throwable, then the stream is closed and null is returned.
	        try {
	            CalendarBuilder builder = new CalendarBuilder();
	            Calendar calendar = builder.build(in);
	            return calendar;
	        } catch (ParserException e) {
	        	Log.e(TAG, "Can't parse ical file. ParserException!", e);
	        	
	        	listener.OnSetErrorCode(Connections.ERROR_CANT_PARSE_ICS);
	        	listener.OnException(e);
	        	
	        } catch (IOException e) {
	        	Log.e(TAG, "Can't parse ical file. IOException!", e);
	        	
	        	listener.OnSetErrorCode(Connections.ERROR_CANT_PARSE_ICS);
	        	listener.OnException(e);
	        	
	        } catch (java.lang.UnsupportedOperationException e) {
	        	Log.e(TAG, "Can't parse ical file. UnsupportedOperationException!", e);
	        	
	        	listener.OnSetErrorCode(Connections.ERROR_UNSUPPORTED_OP);
	        	listener.OnException(e);
	        	
	        }catch (OutOfMemoryError e) {
				Log.e(TAG, "Can't parse ical file. OutOfMemory!", e);
	        	
	        	listener.OnSetErrorCode(Connections.ERROR_OUT_OF_MEMORY);
	        	listener.OnError(e);
	        	
	        } finally {
	        	if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						//ignore
					}
				}
	        }
	        return null;
	    }

}
