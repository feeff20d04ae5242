/*
 * Tests how Duration parses text and adds it to a start time, and that an Event's content values
 * hold a duration for a recurring event but an end time for a single one.
 */
package org.kc.and.ical.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationEventTest {

	private static long parse(String text) throws DateException {
		Duration d = new Duration();
		d.parse(text);
		// Adding to a fixed start and subtracting it again gives the duration in ms, since
		// getMillis is private.
		return d.addTo(1000000L) - 1000000L;
	}

	@Test
	public void parsesDurationsAndAddsThemToAStart() throws Exception {
		assertEquals(3600000L, parse("P3600S"));
		assertEquals(5400000L, parse("PT1H30M"));
		assertEquals(-900000L, parse("-PT15M"));
		assertEquals(7 * 86400000L, parse("P1W"));
		assertEquals(2 * 86400000L + 3 * 3600000L, parse("P2DT3H"));
		Duration d = new Duration();
		d.parse("P1DT2H30M");
		assertEquals("1d 2h 30min", d.toString());
		// Each bad input fails in a different way: empty text, no P, a letter with no number,
		// digits with no unit, and a sign after the P.
		for (String bad : new String[] { "", "3600", "PXS", "P15", "P-1D" }) {
			try {
				parse(bad);
				fail(bad);
			} catch (DateException expected) {
			}
		}
	}

	@Test
	public void recurringEventGetsDurationSingleEventGetsEnd() {
		Event recurring = new Event();
		recurring.setDTStart(1000000L);
		recurring.setDTEnd(4600000L);
		recurring.setRRule("FREQ=WEEKLY");
		ContentValues cv = recurring.getContentValues();
		// 4600000 - 1000000 ms is 3600 s, so the recurring event stores P3600S in place of an end
		// time.
		assertEquals("P3600S", cv.getAsString(Events.Fields.DURATION()));
		assertFalse(cv.containsKey(Events.Fields.DTEND()));

		Event single = new Event();
		single.setDTStart(1000000L);
		single.setDuration("PT1H");
		cv = single.getContentValues();
		assertEquals(Long.valueOf(4600000L), cv.getAsLong(Events.Fields.DTEND()));
		assertFalse(cv.containsKey(Events.Fields.DURATION()));
	}
}
