/*
 * Robolectric tests for small helpers. They check that the cache is cleared by file extension,
 * that time-zone differences stay right when the local date rolls over a day, month or year, and
 * that HWFix forces a software layer.
 */
package org.kc.and.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.calendar.DateUtilities;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void cacheIsClearedByExtension() throws Exception {
		File ics = CacheUtil.getCacheFile(RuntimeEnvironment.getApplication(), "ics");
		// A cache file with another extension must survive clearing by "ics".
		File dat = CacheUtil.getCacheFile(RuntimeEnvironment.getApplication(), "cal", ".dat");
		assertTrue(ics.getName().endsWith(".ics") && ics.exists());

		CacheUtil.clearCache(RuntimeEnvironment.getApplication(), "ics");
		assertFalse(ics.exists());
		assertTrue(dat.exists());
	}

	@Test
	public void timeZoneDifferenceCountsAcrossMidnight() {
		// 23:00 UTC is 01:00 of the next day at UTC+2
		Date lateEvening = new Date(Date.UTC(130, 0, 5, 23, 0, 0));
		// "Etc/GMT-2" is UTC+2, since the Etc zone names invert the sign. The result is the first
		// zone's offset minus the second's, in hours.
		assertEquals(2, DateUtilities.getTZDifference("Etc/GMT-2", "UTC", lateEvening));
		assertEquals(-2, DateUtilities.getTZDifference("UTC", "Etc/GMT-2", lateEvening));
		// A wall-clock time read as UTC+2 is 7,200,000 ms (two hours) ahead of UTC, so converting
		// subtracts that amount.
		assertEquals(lateEvening.getTime() - 7200000L, DateUtilities.getUTCTime(lateEvening.getTime(), "Etc/GMT-2"));
		// across a month's and a year's end
		assertEquals(9, DateUtilities.getTZDifference("Asia/Tokyo", "UTC", new Date(Date.UTC(130, 0, 31, 20, 0, 0))));
		assertEquals(-9, DateUtilities.getTZDifference("UTC", "Asia/Tokyo", new Date(Date.UTC(130, 11, 31, 20, 0, 0))));
	}

	@Test
	public void hardwareFixForcesASoftwareLayer() {
		View view = new View(RuntimeEnvironment.getApplication());
		HWFix.fix(view);
		assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
	}
}
