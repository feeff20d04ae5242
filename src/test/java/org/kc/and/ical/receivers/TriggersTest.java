/*
 * Checks the sync triggers, counting requests per account from Robolectric's sync status, so zero
 * means that account was skipped. A START_SYNC broadcast requests sync for every account, or only
 * for the one named in its extra. A network-state broadcast starts only Wi-Fi-enabled accounts
 * that match the current SSID and whose delay has passed. AddAccountService creates an account
 * with its calendar and answers through a Messenger.
 */
package org.kc.and.ical.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.Host;
import org.kc.and.ical.pref.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TriggersTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Each account points at a local http path; lastSync goes through setLastSyncTime, and Recent
	 * (now) and Monthly (one day ago) rely on it to be skipped.
	 */
	private static Account account(String name, boolean wifiStart, String ssids, long lastSync) {
		Preferences p = Host.preferences(name);
		p.setPath("http://127.0.0.1/" + name + ".ics");
		p.setWiFiStart(wifiStart);
		p.setWiFiSSIDs(ssids);
		p.setLastSyncTime(lastSync);
		return Host.account(p);
	}

	private static int requests(Account account) {
		// syncRequests counts the sync requests Robolectric recorded for this account and
		// authority.
		return ShadowContentResolver.getStatus(account, Host.AUTHORITY, true).syncRequests;
	}

	@Test
	public void remoteStartRequestsSyncOfAllOrOfTheNamedCalendar() throws Exception {
		Account work = account("Work", false, "", 0);
		Account home = account("Home", false, "", 0);

		// The "calendar" extra names Home's calendar, so Work gets no request.
		Host.broadcast(new Intent("org.kc.and.ical.START_SYNC").putExtra("calendar", "Home"));
		assertEquals(0, requests(work));
		assertTrue(requests(home) > 0);

		Host.broadcast(new Intent("org.kc.and.ical.START_SYNC"));
		assertTrue(requests(work) > 0);
	}

	@Test
	public void wifiStartsOnlyAccountsForThisNetworkWhoseDelayHasPassed() throws Exception {
		// Listed names home among its "~"-separated SSIDs, Any has an empty list and is still
		// started, and Other lists only office.
		Account listed = account("Listed", true, "home~office", 0);
		Account any = account("Any", true, "", 0);
		Account off = account("Off", false, "", 0);
		Account other = account("Other", true, "office", 0);
		Account recent = account("Recent", true, "", System.currentTimeMillis());
		// a delay of 30 days, the last trigger one day ago
		Account monthly = account("Monthly", true, "", System.currentTimeMillis() - 86400000L);
		// The delay is in seconds: 2592000 is 30 × 86400, far more than the one day since
		// Monthly's last trigger.
		AccountManager.get(Host.app()).setUserData(monthly, "wifi_delay", "2592000");
		WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);

		long before = System.currentTimeMillis();
		Host.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		assertEquals(1, requests(listed));
		assertEquals(1, requests(any));
		assertEquals(0, requests(off) + requests(other) + requests(recent) + requests(monthly));
		// The started account's last-trigger time is rewritten to a time no earlier than the
		// broadcast.
		assertTrue(Long.parseLong(AccountManager.get(Host.app()).getUserData(listed, "wifi_last_trigger")) >= before);
	}

	@Test
	public void addAccountServiceCreatesAccountAndCalendarOrAnswersFailure() throws Exception {
		Preferences p = Host.preferences("Trip");
		p.setPath("http://127.0.0.1/trip.ics");
		// The preferences travel in their toString form; the answer -1 comes with a created
		// account that has a calendar named Trip.
		assertEquals(-1, addAccount(p.toString()));
		assertEquals("Trip", AccountManager.get(Host.app()).getAccountsByType(Host.TYPE)[0].name);
		assertEquals(1, Host.count("calendars", "name=?", "Trip"));

		p.setCalendarName("Empty");
		p.setPath("");
		// With an empty path the service answers 0 and adds no second account.
		assertEquals(0, addAccount(p.toString()));
		assertEquals(1, AccountManager.get(Host.app()).getAccountsByType(Host.TYPE).length);
	}

	private static int addAccount(String preferences) throws Exception {
		// An array lets the handler write the answer; its start value 1 is what the test treats as
		// no answer yet.
		final int[] answer = { 1 };
		// The handler runs on the main looper, which Host.until must let run for the answer to
		// arrive.
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.arg1;
			}
		});
		Intent intent = new Intent("org.kc.and.ical.ADD_ACCOUNT").putExtra("org.kc.and.ical.preferences", preferences)
				.putExtra("MESSENGER", messenger);
		// startCommand delivers the intent as a start request, and the reply comes later through
		// the Messenger.
		Robolectric.buildService(AddAccountService.class, intent).create().startCommand(0, 1);
		Host.until(() -> answer[0] != 1);
		return answer[0];
	}
}
