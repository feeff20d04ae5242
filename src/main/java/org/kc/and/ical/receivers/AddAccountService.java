/*
 * Creates a calendar account from a serialized preferences string sent in an intent and reports
 * the outcome to the sender. onHandleIntent runs handleIntent, which extracts the string and calls
 * addAccount to parse, validate and register the account. The outcome is sent back through a
 * Messenger taken from the same extras.
 */
package org.kc.and.ical.receivers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.calendar.CalendarUtility;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.utility.Analytics;

/**
 * Service intent receiver which allows to create accounts externally using a
 * dedicated intent
 * 
 */
public class AddAccountService extends IntentService {

	/**
	 * The extra keys a caller must use: a serialized preferences string and a Messenger to receive
	 * the reply.
	 */
	private static final String EXTRA_PREFERENCES = "org.kc.and.ical.preferences";
	private static final String EXTRA_MESSENGER = "MESSENGER";

	public AddAccountService(String name) {

		super(name);

	}

	public AddAccountService() {

		super("AddAccountService");

	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		Analytics.eventIntentAddAccount(this);

		// The reply uses -1 for success and 0 for failure in arg1, the same values as
		// Activity.RESULT_OK and RESULT_CANCELED.
		int result = 0;

		if (this.handleIntent(intent)) {

			result = -1;

		}

		Bundle extras = intent.getExtras();
		if (extras != null) {

			Messenger messenger = (Messenger) extras.get(EXTRA_MESSENGER);
			Message msg = Message.obtain();
			msg.arg1 = result;
			// Any failure while replying is swallowed, including a NullPointerException when
			// extras exist but hold no messenger.
			try {
				messenger.send(msg);
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Handles received intent
	 */
	private boolean handleIntent(final Intent intent) {

		boolean result = false;

		// Get extras from intent
		final Bundle extras = intent.getExtras();
		if (extras != null) {

			// Get preferences
			final String data = extras.getString(EXTRA_PREFERENCES);

			// create calendar
			if (data != null && !data.isEmpty() && addAccount(this, data)) {

				result = true;

			}

		}

		return result;
	}

	/**
	 * Adds the new account
	 * 
	 * @param context
	 *            Context
	 * @param data
	 *            Preferences as String
	 * @return true if the account was added
	 */
	private boolean addAccount(final Context context, final String data) {

		boolean result = true;

		final AccountManager accountManager = AccountManager.get(context);
		// A string that cannot be parsed, or preferences that fail validation, make the method
		// return false and create no account.
		final Preferences preferences = Preferences.fromString(context, data);

		if (preferences != null && preferences.validatePreferences()) {

			// The account is named after the calendar, so the calendar name also identifies the
			// account in the account manager.
			final Account account = new Account(preferences.getCalendarName(), "org.kc.and.ical");
			accountManager.addAccountExplicitly(account, "", null);

			ContentResolver.setSyncAutomatically(account, CalendarContract.STANDARD_PROVIDER, true);

			// Periodic sync is added only for a positive interval; zero or less leaves only
			// automatic sync enabled.
			if (preferences.getSyncInterval() > 0) {

				ContentResolver.addPeriodicSync(account, CalendarContract.STANDARD_PROVIDER, new Bundle(),
						preferences.getSyncInterval());

			}

			// Create new calendar?
			if (preferences.getCalendarType().equals("new")) {

				CalendarUtility.createCalendar(preferences, context);

			}

			preferences.savePreferences(account, accountManager);

		} else {

			result = false;

		}

		return result;

	}

}
