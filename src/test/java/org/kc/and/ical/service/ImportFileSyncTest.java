package org.kc.and.ical.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.pref.Preferences;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportFileSyncTest {

	public static final String ICS = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//test//EN\n"
			+ "BEGIN:VEVENT\nUID:meeting-1\nDTSTART:20300105T100000Z\nDTEND:20300105T110000Z\nSUMMARY:Meeting\n"
			+ "BEGIN:VALARM\nACTION:DISPLAY\nDESCRIPTION:Meeting\nTRIGGER:-PT30M\nEND:VALARM\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:lunch-2\nDTSTART:20300106T120000Z\nDTEND:20300106T130000Z\nSUMMARY:Lunch\nEND:VEVENT\n"
			+ "END:VCALENDAR\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void importsEventsAndRemindersFromALocalFile() throws Exception {
		File ics = folder.newFile("cal.ics");
		Files.write(ics.toPath(), ICS.getBytes());
		Preferences p = Host.preferences("Home");
		p.setSource("file");
		p.setPath(ics.getPath());

		Host.sync(Host.account(p));

		try (Cursor c = Host.query("events", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			String title = c.getString(c.getColumnIndex("title"));
			long start = c.getLong(c.getColumnIndex("dtstart"));
			assertEquals(title.equals("Meeting") ? "2030-01-05T10:00:00Z" : "2030-01-06T12:00:00Z",
					Instant.ofEpochMilli(start).toString());
		}
		assertEquals(30, reminderOf("Meeting"));
		assertEquals(15, reminderOf("Lunch"));
	}

	static int reminderOf(String title) {
		try (Cursor e = Host.query("events", "title=?", title)) {
			e.moveToFirst();
			try (Cursor r = Host.query("reminders", "event_id=?", e.getString(e.getColumnIndex("_id")))) {
				r.moveToFirst();
				return r.getInt(r.getColumnIndex("minutes"));
			}
		}
	}
}
