/*
 * Starts a sync of this app's accounts when a broadcast arrives while Wi-Fi is enabled. It reads
 * the current network's SSID and loads the preferences of each account. It then asks the
 * preferences whether that account allows a Wi-Fi start, accepts this SSID and is due for a
 * trigger.
 */
package org.kc.and.ical.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.service.SyncAdapter;
import org.kc.and.utility.Analytics;

/**
 * Requests synchronization of configured accounts when wifi is enabled
 * 
 */
public class WifiConnectivityReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiConnectivityReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// When Wi-Fi is off the broadcast is ignored and no account is examined.
		if (wifi.isWifiEnabled()) {

			// get ssid from network
			WifiInfo winfo = wifi.getConnectionInfo();
			// Since Android 4.2 the SSID comes in quotes; the list holds SSIDs of scan results,
			// which come without.
			String ssid = winfo.getSSID().replaceAll("^\"(.*)\"$", "$1");

			// Get all accounts for this provider in order to get preferences
			AccountManager accountManager = AccountManager.get(context);
			Account[] al = accountManager.getAccountsByType("org.kc.and.ical");

			for (Account a : al) {

				Preferences pref = new Preferences(a, accountManager, false, context);

				// enqueue new sync if necessary
				if (pref.shouldWiFiStart() && pref.checkWiFiSSID(ssid) && pref.isWiFiTriggerPossible()) {

					Log.d(TAG, String.format("Starting sync of account: %s", pref.getCalendarName()));

					// Update pref.
					pref.setLastSyncTimeNow();
					pref.savePreferences();

					// Enqueue account
					Bundle bundle = new Bundle();
					// The "wifi" caller tag tells the sync adapter how this sync was started.
					bundle.putString(SyncAdapter.EXTRA_CALLER, "wifi");

					ContentResolver.requestSync(a, CalendarContract.STANDARD_PROVIDER, bundle);

					Analytics.eventWifiStartSync(context);

				}
			}
		}
	}
}
