/*
 * Serialises the calendar built by CalendarTestFactory to iCalendar text with a validating
 * CalendarOutputter and prints it to standard output.
 */
package org.kc.and.ical.test;

import android.os.Environment;
import android.test.AndroidTestCase;

import java.io.IOException;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.validate.ValidationException;

import org.apache.commons.io.output.StringBuilderWriter;

public class WriteICSFileTest extends AndroidTestCase {
	public void testWriteFile() {
		String path = Environment.getExternalStorageDirectory() + "testfile.ics"; 
		System.out.println("Save to path");
		Calendar c = CalendarTestFactory.createCalendar();
		
		// Passing true turns validation on, so output throws ValidationException if the factory's
		// calendar breaks the iCalendar rules.
		CalendarOutputter cal = new CalendarOutputter(true);
		
		try {
			StringBuilderWriter strWriter = new StringBuilderWriter();
			cal.output(c, strWriter);
			System.out.println(strWriter.getBuilder().toString());
		} catch (IOException e) {
			e.printStackTrace();
			// assertNull on a caught, non-null exception always fails, which turns either
			// exception into a test failure.
			assertNull(e);
		} catch (ValidationException e) {
			e.printStackTrace();
			assertNull(e);
		}
		
		
		
	}
}
