/*
 * Runs as a JUnit test but works as a hand-driven walk through the app. Each step uses Host to act
 * as the system or the user, in the order a real setup takes. Results are printed, not asserted,
 * so the run fails only on an exception.
 */
package org.kc.and.ical;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.pref.AccountPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see README): adds an account through the system's account settings, fills its
 * screen with -Dname and -Dsource (a path to an .ics file, or an http, webcal or ftp URL), saves,
 * syncs it as the sync manager would, and prints the events that reached the calendar provider.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String source = System.getProperty("source", "");
		Host.setUp();
		AccountPreferences screen = Robolectric.buildActivity(AccountPreferences.class, Host.addAccountIntent())
				.setup().get();
		Host.idle();
		Host.change(screen, "cal_name", System.getProperty("name", "ICalSync"));
		Host.pickColor(screen, 0);
		// A source containing :// is taken as a URL; anything else is a local file path, sent back
		// as an absolute path in the chooser's answer.
		if (source.contains("://")) {
			String scheme = source.substring(0, source.indexOf("://"));
			// The URL type comes from the scheme: https gives http, ftps gives ftp, and webcal or
			// webcals is passed on as it stands.
			Host.change(screen, "url_type", scheme.startsWith("http") ? "http" : scheme.startsWith("ftp") ? "ftp" : scheme);
			Host.change(screen, "url", source);
		} else {
			Host.change(screen, "source_type", "file");
			Host.click(screen, "source_file");
			// the file chooser answers with the picked path
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().putExtra("RESULT_PATH", new File(source).getAbsolutePath()));
		}
		screen.findViewById(R.id.save_settings).performClick();
		Host.idle();

		Account[] accounts = AccountManager.get(Host.app()).getAccountsByType(Host.TYPE);
		// No account means the save was refused, and the refusal was shown in an alert dialog,
		// whose message is printed.
		if (accounts.length == 0) {
			System.out.println("Not saved: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		System.out.println("Account " + accounts[0].name + " saved; syncing " + source);
		Host.sync(accounts[0]);
		try (Cursor c = Host.query("events", null)) {
			System.out.println(c.getCount() + " events in the calendar:");
			while (c.moveToNext()) {
				// An event stores either an end time or, when dtend is 0, a duration string, and
				// the line prints whichever one is set.
				long end = c.getLong(c.getColumnIndex("dtend"));
				System.out.println("  " + c.getString(c.getColumnIndex("title")) + " | "
						+ Instant.ofEpochMilli(c.getLong(c.getColumnIndex("dtstart"))) + " | "
						+ (end == 0 ? c.getString(c.getColumnIndex("duration")) : Instant.ofEpochMilli(end)) + " | "
						+ c.getString(c.getColumnIndex("eventLocation")));
			}
		}
	}
}
