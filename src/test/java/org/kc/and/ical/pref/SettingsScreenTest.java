/*
 * Drives the account settings screen under Robolectric and checks where its results end up: the
 * account's stored user data, its periodic sync and the calendar provider. The single file-sourced
 * account reads a cal.ics that holds FileSyncTest.ICS. setUp builds that account fresh for each
 * test, and every test first calls openFromSettings, which sets screen and controller. The helpers
 * stored, save and resultDialog then act on that screen and on the account field. Host.idle
 * follows each UI step so that posted work has run before the next assertion.
 */
package org.kc.and.ical.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.R;
import org.kc.and.ical.service.FileSyncTest;
import org.kc.and.ical.ui.activity.ErrorActivity;
import org.kc.and.ical.ui.activity.ImportPreviewActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * External storage directory, created in setUp; the calendar file, the exported settings and
	 * the chooser's files all live here.
	 */
	private File storage;
	private File ics;
	private Account account;
	private AccountPreferences screen;
	private ActivityController<AccountPreferences> controller;

	@Before
	public void setUp() throws Exception {
		// Host.setUp runs before any account is made, so each test starts from the state it sets
		// up.
		Host.setUp();
		storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ics = new File(storage, "cal.ics");
		Files.write(ics.toPath(), FileSyncTest.ICS.getBytes());
		// The "Work" account reads the cal.ics written above as a local file; the file-not-found
		// errors expected later come from deleting this file.
		Preferences p = Host.preferences("Work");
		p.setSource("file");
		p.setPath(ics.getPath());
		account = Host.account(p);
	}

	/** Opens the screen from the system's account settings entry and picks the account. */
	private void openFromSettings() throws Exception {
		// settingsEntry gives the intent that the system's account settings would send, and the
		// screen then asks which account to edit.
		controller = Robolectric.buildActivity(AccountPreferences.class, Host.settingsEntry(account)).setup();
		screen = controller.get();
		// The account choice dialog exists only once posted work has run, so the looper is idled
		// before it is looked up.
		Host.idle();
		// The dialog lists accounts in AccountManager order, so the item index is the account's
		// position in getAccountsByType; after a second account is added this still picks the one
		// in the account field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.clickOnItem(Arrays.asList(AccountManager.get(Host.app()).getAccountsByType(Host.TYPE)).indexOf(account));
		Host.idle();
	}

	private String stored(String key) {
		// Reads the value last written for key on the current account, so it sees only what save
		// persisted, not what the screen shows.
		return AccountManager.get(Host.app()).getUserData(account, key);
	}

	private void save() {
		// Nothing is written to the account until this button is clicked; the idle lets the save
		// finish before the assertions run.
		screen.findViewById(R.id.save_settings).performClick();
		Host.idle();
	}

	/** The dialog that follows the progress dialog of a background job. */
	private AlertDialog resultDialog() throws Exception {
		// Waits past the progress dialog that a background job shows first; without it the test
		// would read the progress dialog instead of the outcome.
		Host.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void editSavesColourIntervalAndDirectionToSettingsPeriodicSyncAndCalendar() throws Exception {
		openFromSettings();
		Host.pickColor(screen, 2);
		// The interval is entered as days, hours and minutes: 0 d, 2 h and 30 min give 2×3600 +
		// 30×60 = 9000 seconds, the value checked below.
		Host.click(screen, "sync_interval");
		AlertDialog duration = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) duration.findViewById(R.id.day)).setText("0");
		((EditText) duration.findViewById(R.id.hour)).setText("2");
		((EditText) duration.findViewById(R.id.minute)).setText("30");
		Host.press(duration, DialogInterface.BUTTON_POSITIVE);
		Host.change(screen, "sync_direction", "bidirectional");
		save();

		// The picked colour is stored as the signed decimal string of the ARGB int, and the same
		// int lands in the calendar's calendar_color column.
		assertEquals(Integer.toString(0xffffcc00), stored("color"));
		assertEquals("9000", stored("syncinterval"));
		assertEquals("bidirectional", stored("syncdirection"));
		// The account's periodic sync also runs every 9000 seconds, so saving reschedules sync and
		// does not only store the value.
		assertEquals(9000, ContentResolver.getPeriodicSyncs(account, Host.AUTHORITY).get(0).period);
		try (Cursor c = Host.query("calendars", "name=?", "Work")) {
			c.moveToFirst();
			assertEquals(0xffffcc00, c.getInt(c.getColumnIndex("calendar_color")));
		}

		// an account that extends the user's calendar leaves it in place when edited or renamed
		ContentValues shared = new ContentValues();
		shared.put("name", "Choir Shared");
		shared.put("calendar_displayName", "Choir Shared");
		// The id of the inserted calendar is the last path segment of the returned URI; the
		// account below points at it through setCalendarID.
		String choir = Host.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), shared)
				.getLastPathSegment();
		Preferences p = Host.preferences("Choir Sync");
		p.setSource("file");
		p.setPath(ics.getPath());
		// With the type "extend" the account reuses this existing calendar instead of creating its
		// own.
		p.setCalendarType("extend");
		p.setCalendarID(Integer.parseInt(choir));
		account = Host.account(p);
		openFromSettings();
		Host.change(screen, "sync_direction", "export");
		save();
		assertEquals("export", stored("syncdirection"));
		// Exactly one calendar row with that id remains and calid still names it, so editing
		// neither deletes nor replaces an extended calendar.
		assertEquals(1, Host.count("calendars", "_id=?", choir));
		assertEquals(choir, stored("calid"));

		openFromSettings();
		Host.change(screen, "cal_name", "Choir Sync Two");
		// A changed calendar name asks for confirmation first; the new name is taken only after
		// the positive button.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		save();
		// The rename gives the account the new name, so the field is pointed at it for stored to
		// read its data.
		account = new Account("Choir Sync Two", Host.TYPE);
		assertEquals(1, Host.count("calendars", "_id=?", choir));
		assertEquals(choir, stored("calid"));
	}

	@Test
	public void renamingTheCalendarRecreatesTheAccount() throws Exception {
		openFromSettings();
		// the screen is rebuilt from its saved state, as on a rotation
		screen = controller.recreate().get();
		// The screen was rebuilt from saved state just before this, so the rename also checks that
		// the chosen account survives recreation.
		Host.change(screen, "cal_name", "Office");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		save();

		// The rename replaces the account instead of adding one: a single account of the type
		// remains, and the calendar row "Work" becomes "Office".
		Account[] accounts = AccountManager.get(Host.app()).getAccountsByType(Host.TYPE);
		assertEquals(1, accounts.length);
		assertEquals("Office", accounts[0].name);
		assertEquals(1, Host.count("calendars", "name=?", "Office"));
		assertEquals(0, Host.count("calendars", "name=?", "Work"));
	}

	@Test
	public void connectionTestShowsSuccessOrTheErrorWithItsException() throws Exception {
		openFromSettings();
		// The connection test runs in the background behind a progress dialog, and resultDialog
		// waits for the dialog that follows it.
		shadowOf(screen).clickMenuItem(R.id.test_connection);
		assertEquals(screen.getString(R.string.connection_test_success),
				shadowOf(resultDialog()).getMessage().toString());

		// With the source file removed, the next test fails with the file-not-found message.
		ics.delete();
		shadowOf(screen).clickMenuItem(R.id.test_connection);
		AlertDialog failed = resultDialog();
		assertEquals(screen.getString(R.string.connection_error_file_not_found), shadowOf(failed).getMessage().toString());
		// The neutral button opens ErrorActivity and passes the error's string resource id as the
		// extra error_id.
		Host.press(failed, DialogInterface.BUTTON_NEUTRAL);
		Intent error = shadowOf(screen).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals(R.string.connection_error_file_not_found, error.getIntExtra("error_id", 0));
	}

	@Test
	public void previewListsTheSourcesEventsOrShowsTheError() throws Exception {
		// without settings to preview, the screen closes at once and loads nothing
		assertTrue(Robolectric.buildActivity(ImportPreviewActivity.class).setup().get().isFinishing());
		// No dialog has been shown yet, so the bare preview started no background read.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		openFromSettings();
		// The menu item only records an intent for ImportPreviewActivity; the test builds the
		// activity from that intent itself.
		shadowOf(screen).clickMenuItem(R.id.preview);
		ImportPreviewActivity preview = Robolectric
				.buildActivity(ImportPreviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView list = preview.findViewById(R.id.preview_list);
		// The adapter is set only once the background read of the source has finished.
		Host.until(() -> list.getAdapter() != null);

		// Rows are keyed by title, so three map entries mean each of the three events in
		// FileSyncTest.ICS gave one row.
		Map<String, View> rows = new HashMap<String, View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, R.id.title), row);
		}
		assertEquals(3, rows.size());
		View meeting = rows.get("Meeting");
		assertEquals("Room 4", text(meeting, R.id.location));
		// The VALARM trigger -PT30M shows as 30 minutes, and an event without a recurrence hides
		// its rrule row.
		assertEquals("30", text(meeting, R.id.reminders));
		assertTrue(text(meeting, R.id.dtstart).contains("2030") && text(meeting, R.id.dtend).contains("2030"));
		assertEquals(View.GONE, meeting.findViewById(R.id.preview_rrule_row).getVisibility());
		View standup = rows.get("Stand-up");
		assertEquals("FREQ=WEEKLY;COUNT=4", text(standup, R.id.rrule));
		// Stand-up has DURATION:PT30M and no DTEND, so its row shows the duration as "30min".
		assertEquals("30min", text(standup, R.id.duration));

		ics.delete();
		shadowOf(screen).clickMenuItem(R.id.preview);
		Robolectric.buildActivity(ImportPreviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
		assertEquals(screen.getString(R.string.connection_error_file_not_found),
				shadowOf(resultDialog()).getMessage().toString());

		// closed while the source is still being read: the read's later error is not shown
		assertEquals(0, new ProcessBuilder("mkfifo", ics.getPath()).start().waitFor());
		CountDownLatch closing = new CountDownLatch(1);
		// Opening a FileOutputStream on a pipe blocks until a reader opens the other end, so once
		// the thread reaches the latch the preview has begun reading.
		Thread source = new Thread(() -> {
			// opens once the preview has opened the pipe to read
			try (OutputStream out = new FileOutputStream(ics)) {
				closing.await();
				out.write("not a calendar".getBytes());
			} catch (Exception e) {
			}
		});
		// A daemon thread that is still blocked on the pipe cannot keep the test JVM alive.
		source.setDaemon(true);
		source.start();
		shadowOf(screen).clickMenuItem(R.id.preview);
		ImportPreviewActivity closed = Robolectric
				.buildActivity(ImportPreviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// WAITING is the latch await, which is reached only after the pipe opened, so the close
		// below happens while the read is in progress.
		Host.until(() -> source.getState() == Thread.State.WAITING);
		closed.findViewById(R.id.close_preview).performClick();
		// Only after the close does the writer send text that is not a calendar, so any resulting
		// error arrives after the screen has gone.
		closing.countDown();
		source.join(5000);
		// Gives the read time to fail on the bad data before the looper is drained.
		Thread.sleep(1500);
		Host.idle();
		// The latest dialog is still the preview's progress dialog, so no error dialog was shown
		// for the closed screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void exportedSettingsImportBackThroughTheFileChooser() throws Exception {
		openFromSettings();
		shadowOf(screen).clickMenuItem(R.id.export_preferences);
		// Export writes the account's settings to ICalSync2_Work.dat in external storage as
		// key:value lines, which the replace below relies on.
		assertEquals(screen.getString(R.string.export_done), ShadowToast.getTextOfLatestToast());
		String exported = new String(Files.readAllBytes(new File(storage, "ICalSync2_Work.dat").toPath()));
		// a name with accented letters, and a last line that was added by hand without a line end
		Files.write(new File(storage, "holidays.dat").toPath(),
				(exported.replace("calname:Work", "calname:Jours fériés") + "minutes:20").getBytes());

		// The edited copy goes back in through the file chooser; its accented name must survive,
		// and the unterminated last line must not make the import fail.
		shadowOf(screen).clickMenuItem(R.id.import_preferences);
		Host.chooseFile(screen, "holidays.dat");
		assertEquals(screen.getString(R.string.import_done), ShadowToast.getTextOfLatestToast());
		assertEquals("Jours fériés", screen.findPreference("cal_name").getSummary());

		// "red" is not accepted as a colour, so the whole file is refused and the earlier calendar
		// name stays on screen.
		Files.write(new File(storage, "bad.dat").toPath(), "calname:Bad\ncolor:red\n".getBytes());
		shadowOf(screen).clickMenuItem(R.id.import_preferences);
		Host.chooseFile(screen, "bad.dat");
		assertEquals(screen.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("Jours fériés", screen.findPreference("cal_name").getSummary());
	}

	@Test
	public void sourceFileIsPickedThroughTheFileChooser() throws Exception {
		File other = new File(storage, "other.ics");
		Files.write(other.toPath(), FileSyncTest.ICS.getBytes());
		openFromSettings();
		Host.click(screen, "source_file");
		Host.chooseFile(screen, "other.ics");
		// The chosen path shows on the screen at once but reaches the stored data only after save.
		assertEquals(other.getPath(), screen.findPreference("source_file").getSummary());
		save();
		assertEquals(other.getPath(), stored("path"));
	}

	@Test
	public void wifiPreferenceOffersWifiThenTicksScannedNetworksAndHintShows() throws Exception {
		openFromSettings();
		// The hint preference's summary comes from the string resource
		// account_settings_calendar_hint_and30.
		assertEquals(screen.getString(R.string.account_settings_calendar_hint_and30),
				screen.findPreference("hint_and233").getSummary());
		WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off, opening the network list first asks to turn Wi-Fi on, and the positive
		// button does so.
		Host.change(screen, "sync_wifi_start", true);
		Host.click(screen, "sync_wifi_ssdis");
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());

		// The list dialog is filled when the scan-results broadcast arrives, so the broadcast is
		// sent and the looper idled before the dialog is read.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "", "", 0, 0),
				ShadowScanResult.newInstance("office", "", "", 0, 0)));
		Host.click(screen, "sync_wifi_ssdis");
		Host.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Host.idle();
		AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the second entry, "office", before confirming.
		shadowOf(networks).clickOnItem(1);
		Host.press(networks, DialogInterface.BUTTON_POSITIVE);
		save();

		assertEquals("true", stored("wifi_start"));
		// Stored networks are joined by "~"; the saved value splits into an empty entry followed
		// by "office".
		assertEquals(Arrays.asList("", "office"), Arrays.asList(stored("wifi_ssids").split("~")));
	}
}
