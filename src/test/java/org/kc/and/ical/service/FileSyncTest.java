/*
 * Syncs a file-sourced account named "Home" through Host.sync and checks what lands in the
 * calendar provider or in the file, for import, export and both directions. ICS holds three events
 * (one with a 30-minute alarm, one plain, one weekly recurrence with a duration) and is shared
 * with the settings and FTP tests. ZONED covers time zones, statuses, a date-only event and an
 * RDATE. setUp writes ICS to a fresh temporary file for each test, and account builds the account
 * around it with the given direction. column and reminderOf read an event back by its title, so
 * titles are kept unique.
 */
package org.kc.and.ical.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import com.android.providers.calendar.CalendarProvider;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.R;
import org.kc.and.ical.pref.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSyncTest {

	public static final String ICS = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//test//EN\n"
			+ "BEGIN:VEVENT\nUID:meeting-1\nDTSTART:20300105T100000Z\nDTEND:20300105T110000Z\nSUMMARY:Meeting\nLOCATION:Room 4\n"
			+ "BEGIN:VALARM\nACTION:DISPLAY\nDESCRIPTION:Meeting\nTRIGGER:-PT30M\nEND:VALARM\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:lunch-2\nDTSTART:20300106T120000Z\nDTEND:20300106T130000Z\nSUMMARY:Lunch\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:standup-3\nDTSTART:20300107T090000Z\nDURATION:PT30M\nRRULE:FREQ=WEEKLY;COUNT=4\n"
			+ "SUMMARY:Stand-up\nEND:VEVENT\nEND:VCALENDAR\n";

	/**
	 * Each event covers one conversion case, and X-WR-TIMEZONE gives the calendar-wide zone in
	 * which floating times are read.
	 */
	static final String ZONED = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//test//EN\nX-WR-TIMEZONE:Europe/Berlin\n"
			+ "BEGIN:VEVENT\nUID:z1\nDTSTART;TZID=America/Chicago:20270112T090000\nDTEND;TZID=America/Chicago:20270112T100000\n"
			+ "STATUS:TENTATIVE\nSUMMARY:Chicago\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:z2\nDTSTART:20270113T150000Z\nDTEND:20270113T160000Z\nSUMMARY:Utc\n"
			+ "BEGIN:VALARM\nACTION:DISPLAY\nDESCRIPTION:Utc\nTRIGGER:PT10M\nEND:VALARM\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:z3\nDTSTART:20270114T090000\nDTEND:20270114T100000\nSUMMARY:Floating\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:z4\nDTSTART;VALUE=DATE:20310314\nSUMMARY:Holiday\nEND:VEVENT\n"
			+ "BEGIN:VEVENT\nUID:z5\nDTSTART:20270115T090000Z\nDTEND:20270115T100000Z\nRDATE:20270116T090000Z\n"
			+ "SUMMARY:Twice\nEND:VEVENT\nEND:VCALENDAR\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File ics;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// TemporaryFolder gives each test its own file and removes it afterwards.
		ics = folder.newFile("cal.ics");
		Files.write(ics.toPath(), ICS.getBytes());
	}

	private Account account(String direction) {
		Preferences p = Host.preferences("Home");
		p.setSource("file");
		p.setPath(ics.getPath());
		p.setSyncDirection(direction);
		return Host.account(p);
	}

	@Test
	public void importsEventsRemindersAndRecurrence() throws Exception {
		Account account = account("import");
		// stored before the alarm setting existed: its default applies
		AccountManager.get(Host.app()).setUserData(account, "valarms", null);
		Host.sync(account);

		assertEquals(3, Host.count("events", null));
		// The UTC start 20300105T100000Z is stored as the epoch milliseconds of that instant.
		assertEquals("2030-01-05T10:00:00Z", Instant.ofEpochMilli(column("Meeting", "dtstart", 0L)).toString());
		assertEquals(30, reminderOf("Meeting"));
		// Meeting's -PT30M gives 30, while Lunch has no VALARM yet still gets a 15-minute
		// reminder.
		assertEquals(15, reminderOf("Lunch"));
		assertEquals("FREQ=WEEKLY;COUNT=4", column("Stand-up", "rrule", ""));
		assertEquals("PT30M", column("Stand-up", "duration", ""));

		// a device in New York reads a Berlin calendar, with "cancelled" as the default status
		Files.write(ics.toPath(), ZONED.getBytes());
		AccountManager.get(Host.app()).setUserData(account, "def_imp_status", "cancelled");
		TimeZone device = TimeZone.getDefault();
		// Changing the default zone shows that times do not depend on the device's zone; the
		// finally block restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Host.sync(account);
		} finally {
			TimeZone.setDefault(device);
		}
		// 09:00 in Chicago in January is UTC−6, so the start is 15:00Z.
		assertEquals("2027-01-12T15:00:00Z", Instant.ofEpochMilli(column("Chicago", "dtstart", 0L)).toString());
		assertEquals("2027-01-13T15:00:00Z", Instant.ofEpochMilli(column("Utc", "dtstart", 0L)).toString());
		// The floating 09:00 is read in the calendar's Berlin zone (UTC+1 in January), giving
		// 08:00Z; the New York device zone would have given 14:00Z.
		assertEquals("2027-01-14T08:00:00Z", Instant.ofEpochMilli(column("Floating", "dtstart", 0L)).toString());
		// The date-only event starts at midnight UTC of its day.
		assertEquals("2031-03-14T00:00:00Z", Instant.ofEpochMilli(column("Holiday", "dtstart", 0L)).toString());
		// the trigger after the start is skipped, so the default reminder applies
		assertEquals(15, reminderOf("Utc"));
		// TENTATIVE maps to Android's status 0; Utc has no STATUS, so the configured default
		// "cancelled" gives Android's 2.
		assertEquals(0L, (long) column("Chicago", "eventStatus", 0L));
		assertEquals(2L, (long) column("Utc", "eventStatus", 0L));
		assertEquals("20270116T090000Z", column("Twice", "rdate", ""));
		// Twice has a DTEND and an RDATE, and as a recurring event it is stored with a duration of
		// 10:00 − 09:00 = 3600 seconds instead of an end.
		assertEquals("P3600S", column("Twice", "duration", ""));
	}

	@Test
	public void keepsAnEventChangedOnTheDevice() throws Exception {
		Account account = account("import");
		Host.sync(account);
		ContentValues edit = new ContentValues();
		edit.put("title", "Meeting moved");
		// dirty 1 marks the row as changed on the device, and the next import keeps it instead of
		// overwriting it from the file.
		edit.put("dirty", 1);
		Host.app().getContentResolver().update(Uri.parse("content://com.android.calendar/events"), edit, "title=?",
				new String[] { "Meeting" });

		Host.sync(account);

		assertEquals(1, Host.count("events", "title=?", "Meeting moved"));
		assertEquals(0, Host.count("events", "title=?", "Meeting"));
		// Still three events, so re-importing Meeting does not duplicate the edited row.
		assertEquals(3, Host.count("events", null));
	}

	@Test
	public void exportsEventsAndReminders() throws Exception {
		Account account = account("export");
		// calid is the id of the calendar created with the account, and the local events are
		// inserted there.
		int calendar = Integer.parseInt(AccountManager.get(Host.app()).getUserData(account, "calid"));
		long reminded = localEvent(calendar, "Dentist", "2030-02-01T08:00:00Z");
		localEvent(calendar, "Gym", "2030-02-02T18:00:00Z");
		// a recurring event as Android keeps one: a duration and no end
		ContentValues choir = new ContentValues();
		choir.put("calendar_id", calendar);
		choir.put("title", "Choir");
		choir.put("dtstart", Instant.parse("2030-02-03T19:00:00Z").toEpochMilli());
		choir.put("duration", "PT45M");
		choir.put("rrule", "FREQ=DAILY;COUNT=5");
		Host.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), choir);
		ContentValues reminder = new ContentValues();
		reminder.put("event_id", reminded);
		reminder.put("minutes", 45);
		// The 45-minute reminder must appear in the file as the trigger -PT45M, 45 minutes before
		// the start.
		Host.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminder);

		Host.sync(account);

		Calendar exported = new CalendarBuilder().build(new FileInputStream(ics));
		List<String> found = new ArrayList<String>();
		for (Object o : exported.getComponents("VEVENT")) {
			VEvent e = (VEvent) o;
			// Each event is flattened to summary, start instant, first alarm trigger and duration,
			// then sorted, so the check does not depend on the order of writing.
			found.add(e.getSummary().getValue() + " " + e.getStartDate().getDate().toInstant() + " "
					+ (e.getAlarms().isEmpty() ? "" : e.getAlarms().get(0).getTrigger().getValue())
					+ (e.getDuration() == null ? "" : e.getDuration().getValue()));
		}
		java.util.Collections.sort(found);
		assertEquals("[Choir 2030-02-03T19:00:00Z PT45M, Dentist 2030-02-01T08:00:00Z -PT45M, Gym 2030-02-02T18:00:00Z ]",
				found.toString());

		// a provider that fails to read the events: nothing is exported, and only that error shows
		Robolectric.setupContentProvider(FailingProvider.class, Host.AUTHORITY);
		// Emptying the file first lets the zero length below show that nothing was written.
		Files.write(ics.toPath(), new byte[0]);
		Host.sync(account);
		assertEquals(R.string.notification_error_event_collection_failed, Host.errorNotification());
		// Waits so that a second, late error notification would be counted before the check.
		Thread.sleep(500);
		assertEquals(1, Host.errorIds().size());
		assertEquals(0, ics.length());
	}

	@Test
	public void bidirectionalImportsThenExportsTheDeviceEvents() throws Exception {
		Account account = account("bidirectional");
		localEvent(Integer.parseInt(AccountManager.get(Host.app()).getUserData(account, "calid")), "Dentist",
				"2030-02-01T08:00:00Z");

		Host.sync(account);

		assertEquals(4, Host.count("events", null));
		String written = new String(Files.readAllBytes(ics.toPath()));
		assertTrue(written, written.contains("SUMMARY:Dentist") && written.contains("SUMMARY:Meeting"));
	}

	@Test
	public void invalidSettingsTurnTheAccountsSyncOff() throws Exception {
		Account account = account("import");
		// An empty path fails validation, which turns sync off (isSyncable 0), posts an error
		// notification and imports no events.
		AccountManager.get(Host.app()).setUserData(account, "path", "");

		Host.sync(account);

		assertEquals(0, ContentResolver.getIsSyncable(account, Host.AUTHORITY));
		assertEquals(R.string.notification_error_preference_validation_failed, Host.errorNotification());
		assertEquals(0, Host.count("events", null));

		// a second error has its own notification, which opens that error
		AccountManager.get(Host.app()).setUserData(account, "path", ics.getPath() + ".gone");
		Host.sync(account);
		Host.until(() -> Host.errorIds().contains(R.string.connection_error_file_not_found));
		assertTrue(Host.errorIds().toString(), Host.errorIds().contains(R.string.connection_error_file_not_found));
	}

	/**
	 * Every query throws, standing for a calendar provider that cannot be read.
	 */
	public static class FailingProvider extends CalendarProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			throw new IllegalStateException("The calendar provider is not available");
		}
	}

	static long localEvent(int calendar, String title, String start) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", calendar);
		v.put("title", title);
		v.put("dtstart", Instant.parse(start).toEpochMilli());
		// Each local event lasts one hour: its end is 3600000 ms after its start.
		v.put("dtend", Instant.parse(start).toEpochMilli() + 3600000L);
		// The new row's id is the last segment of the returned URI; exportsEventsAndReminders
		// attaches a reminder to it.
		return Long.parseLong(Host.app().getContentResolver()
				.insert(Uri.parse("content://com.android.calendar/events"), v).getLastPathSegment());
	}

	@SuppressWarnings("unchecked")
	static <T> T column(String title, String column, T type) {
		try (Cursor c = Host.query("events", "title=?", title)) {
			c.moveToFirst();
			// The third argument's type only picks the getter: a Long reads the column with
			// getLong, anything else with getString; only the first row with that title is read.
			return (T) (type instanceof Long ? (Object) c.getLong(c.getColumnIndex(column)) : c.getString(c.getColumnIndex(column)));
		}
	}

	static int reminderOf(String title) {
		// Finds the event's _id by title, then reads minutes from its first reminder row.
		try (Cursor r = Host.query("reminders", "event_id=?", String.valueOf(column(title, "_id", 0L)))) {
			r.moveToFirst();
			return r.getInt(r.getColumnIndex("minutes"));
		}
	}
}
