package org.kc.and.ical.io.connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.fortuna.ical4j.model.Calendar;

import org.kc.and.ical.calendar.ItemCollection;

/**
 * General Connection Specification
 * 
 */
public interface IConnection {

	/**
	 * Returns the URI which is specified by the connection
	 * 
	 * @return URL
	 * @throws MalformedURLException
	 */
	public URL getURL() throws MalformedURLException;

	/**
	 * Method to get current stored Calendar
	 * 
	 * @return Calendar Object
	 */
	public Calendar getCalendar();

	/**
	 * Method to set or override stored calendar
	 * 
	 * @param calendar
	 */
	public void setCalendar(final Calendar calendar);

	/**
	 * Method to test the connection
	 * 
	 * @return true if successful
	 */
	public boolean testConnection();

	/**
	 * Method to get an ItemCollection with all objects of the Calendar
	 * 
	 * @return ItemCollection
	 */
	public ItemCollection getItems();

	/**
	 * Gets an InputStream of the Connection if available
	 * 
	 * @return InputStream
	 */
	public InputStream getInputStream();

	/**
	 * Gets an OutputStream of the Connection if available
	 * 
	 * @return OutputStream
	 */
	public OutputStream getOutputStream();

	/**
	 * Closes the Connection and performs Tasks which finalizes transactions
	 */
	public void close();

	/**
	 * Just closes the connection and can be called inside a loop safely
	 */
	public void closeResources();

}
