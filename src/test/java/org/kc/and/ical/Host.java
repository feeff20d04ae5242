/*
 * Test helper that plays the Android system around the app under Robolectric. It registers the
 * calendar provider, binds the authenticator and sync services and calls their binders, and drives
 * preference screens, dialogs and file choosers as a user's taps would. It also reads back
 * accounts, notifications and provider rows. Each test calls setUp first, so that the provider
 * queries and addAccountIntent have something to reach. Most actions end with idle(), which runs
 * the work queued on the main looper so the next assertion sees its effects.
 */
package org.kc.and.ical;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.android.providers.calendar.CalendarProvider;
import com.lamerman.FileDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.kc.and.ical.authenticator.AuthenticationService;
import org.kc.and.ical.calendar.CalendarUtility;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.service.SyncService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part that Android's system services do for the app: binds its services, calls
 * their binders, and delivers the user's input to its screens.
 */
public class Host {

	/**
	 * Account type for the accounts created here and for the add-account request.
	 */
	public static final String TYPE = "org.kc.and.ical";
	/**
	 * Authority of the registered calendar provider; it also serves as the sync authority and the
	 * first part of every query URI.
	 */
	public static final String AUTHORITY = "com.android.calendar";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's calendar provider, and the account manager's right to call the authenticator. */
	public static void setUp() {
		Robolectric.setupContentProvider(CalendarProvider.class, AUTHORITY);
		shadowOf(app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
	}

	/** Asks the authenticator, through its service's binder, to add an account: returns its intent. */
	public static Intent addAccountIntent() throws Exception {
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
		// The bind intent carries the authenticator action, because AuthenticationService returns
		// null for any other action.
		IBinder binder = Robolectric.buildService(AuthenticationService.class, bind).create().get().onBind(bind);
		// A one-element array lets the anonymous response hand its Bundle out. It is read as soon
		// as addAccount returns, so onResult must have been called by then; an error or a
		// continued request leaves it null.
		final Bundle[] result = new Bundle[1];
		IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle value) {
				result[0] = value;
			}

			public void onRequestContinued() {
			}

			public void onError(int errorCode, String errorMessage) {
			}
		}, TYPE, null, null, new Bundle());
		return result[0].getParcelable(AccountManager.KEY_INTENT);
	}

	/** What the framework does when the user sets a new value in a preference's dialog. */
	public static void change(PreferenceActivity screen, String key, Object value) {
		Preference p = screen.findPreference(key);
		// The value is applied only if the listener accepts it, as the framework does. A
		// preference with no listener makes this throw.
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
			if (p instanceof EditTextPreference)
				((EditTextPreference) p).setText((String) value);
			else if (p instanceof ListPreference)
				((ListPreference) p).setValue((String) value);
			else if (p instanceof CheckBoxPreference)
				((CheckBoxPreference) p).setChecked((Boolean) value);
		}
		idle();
	}

	/** Taps a preference in the screen's list. */
	public static void click(PreferenceActivity screen, String key) {
		Preference p = screen.findPreference(key);
		ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// An identity comparison: the adapter's item must be the very object that
			// findPreference returned.
			if (adapter.getItem(i) == p) {
				// the row is on screen: bound to its view
				adapter.getView(i, null, screen.getListView());
				screen.getListView().performItemClick(null, i, adapter.getItemId(i));
			}
		}
		idle();
	}

	/** Delivers a broadcast to the receivers the manifest declares for it. */
	public static void broadcast(Intent intent) throws Exception {
		// Each receiver is built by reflection with its no-argument constructor and called
		// directly on this thread.
		for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app(), intent);
		idle();
	}

	/** The intent of the account settings entry that the system's settings show (xml/account_preferences). */
	public static Intent settingsEntry(Account account) throws Exception {
		XmlResourceParser xml = app().getResources().getXml(R.xml.account_preferences);
		String ns = "http://schemas.android.com/apk/res/android";
		// Stops at the first event named intent, which is the start tag, so the attributes are
		// read from it.
		while (!"intent".equals(xml.getName()))
			xml.next();
		return new Intent().setClassName(xml.getAttributeValue(ns, "targetPackage"),
				xml.getAttributeValue(ns, "targetClass")).putExtra("account", account);
	}

	/** Opens the file chooser that the activity asked for, picks the named entry, and hands the result back. */
	public static void chooseFile(Activity activity, String name) {
		// Takes the request the activity has just started, so the activity must already have asked
		// for the chooser.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileDialog chooser = Robolectric.buildActivity(FileDialog.class, request).setup().get();
		ListAdapter entries = chooser.getListAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Every entry equal to name is clicked, so name must match the list item exactly.
			if (entries.getItem(i).equals(name))
				chooser.getListView().performItemClick(null, i, i);
		}
		// Hands the chooser's result code and intent back to the asking activity, as it would
		// receive them in onActivityResult.
		shadowOf(activity).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
	}

	/** Taps the colour preference and the index-th colour of the dialog it opens. */
	public static void pickColor(PreferenceActivity screen, int index) {
		click(screen, "cal_color");
		// ColorsDialog sets the swatch row as its content view, so child 0 is that row and index
		// picks a swatch in palette order.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	public static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void idle() {
		// Runs every task already queued on the main looper, so posted clicks, results and
		// handlers take effect before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An account with its calendar and settings, as the settings screen saves it. */
	public static Account account(Preferences p) {
		Account account = new Account(p.getCalendarName(), TYPE);
		AccountManager.get(app()).addAccountExplicitly(account, "", null);
		// A calendar row is created in the provider only when the settings ask for a new calendar.
		if (p.isNewCalendar())
			CalendarUtility.createCalendar(p, app());
		p.savePreferences(account, AccountManager.get(app()));
		return account;
	}

	/** A JKS keystore, password "secret", with a self-signed certificate for 127.0.0.1. */
	public static File keystore(File keystore) throws Exception {
		// Runs the JDK's keytool from java.home and waits for it to finish. Any nonzero exit
		// becomes an exception. The key is valid for two days.
		if (new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore",
				keystore.getPath(), "-storepass", "secret", "-keypass", "secret").start().waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		return keystore;
	}

	/** Settings with the defaults, for a new calendar with a colour. */
	public static Preferences preferences(String name) {
		Preferences p = new Preferences(app());
		p.loadDefaults();
		p.setCalendarName(name);
		// This is the sixth entry of ColorsDialog's palette.
		p.setCalendarColor(0xff3366cc);
		return p;
	}

	/** The sync service's binder, as the sync manager binds it. */
	public static ISyncAdapter syncAdapter() {
		// SyncService ignores the intent, so any bind returns its adapter's binder.
		Intent bind = new Intent("android.content.SyncAdapter");
		return ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind));
	}

	/** A sync that the sync manager started through the adapter's binder. */
	public static class SyncRun extends ISyncContext.Stub {
		/**
		 * Replaced on each start, so await always waits on the latch of the latest attempt.
		 */
		private CountDownLatch done;
		private SyncResult result;
		private final ISyncAdapter adapter;
		private final Account account;

		public SyncRun(ISyncAdapter adapter, Account account) throws Exception {
			this.adapter = adapter;
			this.account = account;
			start();
		}

		private void start() throws Exception {
			done = new CountDownLatch(1);
			// The calls are made as the system uid, the caller the sync manager would be; cancel
			// does the same.
			ShadowBinder.setCallingUid(Process.SYSTEM_UID);
			// The adapter reports back through this object's onFinished, which records the result
			// and counts the latch down.
			adapter.startSync(this, AUTHORITY, account, new Bundle());
		}

		public void sendHeartbeat() {
		}

		public void onFinished(SyncResult syncResult) {
			result = syncResult;
			done.countDown();
		}

		public void cancel() throws Exception {
			ShadowBinder.setCallingUid(Process.SYSTEM_UID);
			adapter.cancelSync(this);
		}

		/** Waits for the end; like the sync manager, starts again while the last one is still ending. */
		public void await() throws Exception {
			// Each wait lasts at most 60 s and does not throw when it times out. If the first
			// attempt never finishes, result stays null and the loop is skipped. start does not
			// clear result, so a retry that times out keeps the old in-progress value, and the
			// loop tries again.
			done.await(60, TimeUnit.SECONDS);
			while (result != null && result.syncAlreadyInProgress) {
				Thread.sleep(100);
				start();
				done.await(60, TimeUnit.SECONDS);
			}
			idle();
		}
	}

	public static void sync(Account account) throws Exception {
		new SyncRun(syncAdapter(), account).await();
	}

	/** Waits up to 10 s for what other threads (notifications, services) bring about. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 100 ms give the 10 s limit. The method returns quietly when time runs out,
		// so callers must check the condition themselves.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** The notifications the app has posted. */
	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The error id that the first error notification hands to ErrorActivity, or 0. */
	public static int errorNotification() throws InterruptedException {
		// Waits for any notification at all, not for an error notification in particular.
		until(() -> !notifications().isEmpty());
		List<Integer> ids = errorIds();
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/** The error ids that the error notifications hand to ErrorActivity. */
	public static List<Integer> errorIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Notification n : notifications()) {
			// Reads the intent saved in each notification's content PendingIntent; notifications
			// without error_id are skipped.
			Intent intent = shadowOf(n.contentIntent).getSavedIntent();
			if (intent.hasExtra("error_id"))
				ids.add(intent.getIntExtra("error_id", 0));
		}
		return ids;
	}

	/** Rows of a calendar provider table, e.g. "events". */
	public static Cursor query(String table, String selection, String... args) {
		// Selection and args go straight to the provider, where a null selection matches every
		// row; sorting by _id keeps the row order fixed.
		return app().getContentResolver().query(android.net.Uri.parse("content://" + AUTHORITY + "/" + table),
				null, selection, args, "_id");
	}

	public static int count(String table, String selection, String... args) {
		try (Cursor c = query(table, selection, args)) {
			return c.getCount();
		}
	}
}
