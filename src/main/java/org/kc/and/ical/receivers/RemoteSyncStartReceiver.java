/*
 * Requests calendar sync for this app's accounts when a broadcast arrives, either for all of them
 * or for the one named in the "calendar" extra.
 */
package org.kc.and.ical.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.service.SyncAdapter;
import org.kc.and.utility.Analytics;

/**
 * Receives intent to trigger synchronization of calendar provider's accounts
 * 
 */
public class RemoteSyncStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();

		AccountManager accountManager = AccountManager.get(context);
		Account[] al = accountManager.getAccountsByType("org.kc.and.ical");

		for (Account a : al) {

			Preferences pref = new Preferences(a, accountManager, false, context);

			// With no extras or no "calendar" string every account syncs; with calendar "Work"
			// only the account whose calendar name equals "Work" syncs.
			if ((extras == null) || (extras.getString("calendar") == null)
					|| (extras.getString("calendar").equals(pref.getCalendarName()))) {

				// Sync Calendar
				ContentResolver.requestSync(a, CalendarContract.STANDARD_PROVIDER, new Bundle());

				// Sync online-Calendar
				Bundle bundle = new Bundle();
				bundle.putString(SyncAdapter.EXTRA_CALLER, "remoteIntent");

				ContentResolver.requestSync(a, CalendarContract.STANDARD_PROVIDER, bundle);

				// Logged once per matching account, so a broadcast with no calendar filter records
				// one event per account.
				Analytics.eventIntentStartSync(context);

			}
		}
	}
}
