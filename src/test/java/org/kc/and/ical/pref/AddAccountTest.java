/*
 * Tests the add-account flow through the settings screen. A complete save creates the account, its
 * stored settings, a daily periodic sync and a calendar row. Incomplete input shows a message for
 * each missing item and saves nothing. Each test starts from a fresh screen built from the
 * authenticator's intent.
 */
package org.kc.and.ical.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

	private AccountPreferences screen;

	@Before
	public void openNewAccountScreen() throws Exception {
		Host.setUp();
		screen = Robolectric.buildActivity(AccountPreferences.class, Host.addAccountIntent()).setup().get();
		Host.idle();
	}

	@Test
	public void saveCreatesAccountPeriodicSyncCalendarAndSettings() {
		Host.change(screen, "cal_name", "Work");
		Host.pickColor(screen, 1);
		Host.change(screen, "url_type", "webcal");
		Host.change(screen, "url", "webcal://127.0.0.1/work.ics");
		screen.findViewById(R.id.save_settings).performClick();

		Account[] accounts = AccountManager.get(Host.app()).getAccountsByType(Host.TYPE);
		assertEquals(1, accounts.length);
		assertEquals("Work", accounts[0].name);
		assertEquals("webcal://127.0.0.1/work.ics", AccountManager.get(Host.app()).getUserData(accounts[0], "path"));
		// pickColor with index 1 taps the second swatch, whose value the account stores as a
		// decimal string.
		assertEquals(Integer.toString(0xffff8800), AccountManager.get(Host.app()).getUserData(accounts[0], "color"));
		// 86400 s is one day, the period of the periodic sync that saving sets up.
		assertEquals(86400, ContentResolver.getPeriodicSyncs(accounts[0], Host.AUTHORITY).get(0).period);
		try (Cursor c = Host.query("calendars", "name=?", "Work")) {
			assertEquals(1, c.getCount());
		}
		// A successful save also ends the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Clicks save and checks that the latest alert dialog shows exactly the given message.
	 */
	private void saveShows(int message) {
		screen.findViewById(R.id.save_settings).performClick();
		assertEquals(screen.getString(message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void eachMissingInputShowsItsOwnMessageInsteadOfSaving() {
		// Each step fixes the problem the previous message named, so every message appears only
		// once the earlier ones are resolved. A blank name counts as missing.
		Host.change(screen, "cal_name", " ");
		saveShows(R.string.error_message_need_calendar_name);
		Host.change(screen, "cal_name", "Work");
		saveShows(R.string.error_message_need_calendar_color);
		Host.pickColor(screen, 0);
		saveShows(R.string.error_message_need_url);
		Host.change(screen, "url", "http://127.0.0.1/work.ics");
		Host.change(screen, "url_auth_required", true);
		saveShows(R.string.error_message_need_user);
		// Switching to caldav is refused with its own message, even with a URL and credentials in
		// place.
		Host.change(screen, "url_type", "caldav");
		saveShows(R.string.account_settings_caldav_suspended);
		Host.change(screen, "source_type", "file");
		saveShows(R.string.error_message_need_file_path);
		// With cal_type set to extend, the message names the calendar as the missing item.
		Host.change(screen, "cal_type", "extend");
		saveShows(R.string.error_message_need_calendar);

		// None of the refused saves left an account behind.
		assertEquals(0, AccountManager.get(Host.app()).getAccountsByType(Host.TYPE).length);
	}
}
