/*
 * Shows and edits the settings of one sync account of type "org.kc.and.ical". It holds every edit
 * in a Preferences object until the save button writes it to the account. onCreate either restores
 * the saved Preferences, account and new-account flag, or runs init. For an existing account on
 * eqOrGt41, init first asks which account to edit. loadAccount then builds the Preferences object,
 * and setupControls seeds each preference widget from it and installs listeners that write changes
 * back. The options menu runs a connection test, whose result reaches dialogs through a static
 * Handler, and also offers a preview, settings export and settings import; file choices come back
 * through onActivityResult.
 */
package org.kc.and.ical.pref;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.lamerman.FileDialog;

import java.io.Serializable;

import org.kc.and.ical.AndroidInfo;
import org.kc.and.ical.R;
import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.calendar.CalendarList;
import org.kc.and.ical.calendar.CalendarUtility;
import org.kc.and.ical.io.ConnectivityTest;
import org.kc.and.ical.io.FileManager;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.ui.DialogManager;
import org.kc.and.ical.ui.activity.ErrorActivity;
import org.kc.and.ical.ui.activity.ImportPreviewActivity;
import org.kc.and.utility.Analytics;
import org.kc.and.utility.pref.ColorPreference;
import org.kc.and.utility.pref.InformationPreference;
import org.kc.and.utility.pref.IntervallPreference;
import org.kc.and.utility.pref.WiFiChooserPreference;

/**
 * The activity's working state is held in accountManager, preferences, account and isNewAccount.
 * The last three are written to the instance-state bundle so a recreated activity keeps unsaved
 * edits.
 */
public class AccountPreferences extends PreferenceActivity {
	/**
	 * Request codes for the two FileDialog launches, used by onActivityResult to tell a
	 * source-file pick from a settings-file import.
	 */
	private static final int DIALOG_SELECT_FILE = 1;
	private static final int DIALOG_IMPORT_FILE = 2;
	private AccountManager accountManager;
	/**
	 * Working copy of all settings. It is null until loadAccount, a restore or an import fills it.
	 * Listeners change it directly, and nothing reaches the account until saveAccountPreferences
	 * runs.
	 */
	private Preferences preferences = null;
	/**
	 * For a new account this stays null until addAccount runs. For an existing one it is set from
	 * the picker dialog or the intent, and it is replaced inside the removal callback of
	 * updateAccount.
	 */
	private Account account;
	/**
	 * Chooses between addAccount and updateAccount on save, and suppresses the "existing calendar
	 * will change" warnings, which only matter for an account that already exists.
	 */
	private boolean isNewAccount;
	private static final String TAG = AccountPreferences.class.getSimpleName();
	/**
	 * Receives connectivity test outcomes posted by testPreferences. arg1 is 1 for pass and 0 for
	 * fail, arg2 is the error code, and obj is a Pair of the activity and the exception. Because
	 * the handler is static, the Pair supplies the activity on which the dialog is shown.
	 */
	static final Handler testResultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked") // justification: the object send in sendMessage(int,int,int,obj) is a pair<activity,exception> so we have to cast the object back
			final Pair<Activity, Exception> p = (Pair<Activity, Exception>) msg.obj;
			int errorTextId;
			// Set to 1 or 0 by testPreferences, so any positive value means the test passed.
			boolean pased = (msg.arg1 > 0);
			if (pased) {

				DialogManager.showAlertDialog(p.first, R.string.connection_test_title, R.string.connection_test_success, android.R.drawable.ic_dialog_info);
			} else {
				// Maps the numeric error code to a string resource. The same id is shown in the
				// dialog and is handed to ErrorActivity as "error_id" if the user asks to see the
				// exception.
				errorTextId = Connections.getErrorMessageId(msg.arg2);
				DialogManager.showAlertDialog(p.first, R.string.connection_test_title, errorTextId, android.R.drawable.ic_dialog_alert, R.string.connection_test_show_exception, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(p.first, ErrorActivity.class);
						intent.putExtra("error_id", errorTextId);
						// Every Exception is Serializable through Throwable, so this cast cannot
						// fail, and a null exception is passed as a null extra.
						intent.putExtra("exception", (Serializable) p.second);
						p.first.startActivity(intent);

					}
				});

			}


		}
	};
	/**
	 * Bundle keys for onSaveInstanceState and restoreSavedInstanceState; changing them loses state
	 * only across a recreation, not stored account data.
	 */
	private static final String KEY_ACCOUNT = "kc.icalsync2.account";
	private static final String KEY_PREFERENCES = "kc.icalsync2.preferences";
	private static final String KEY_ISNEWACCOUNT = "kc.icalsync2.isnewaccount";


	public AccountPreferences() {
		Log.v(TAG, "ctor AccountPreferences");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Preferences goes in as a Serializable, so unsaved edits made in the widgets survive
		// rotation or process recreation.
		savedInstanceState.putSerializable(KEY_PREFERENCES, preferences);
		savedInstanceState.putParcelable(KEY_ACCOUNT, account);
		savedInstanceState.putBoolean(KEY_ISNEWACCOUNT, isNewAccount);
	}

	/**
	 * Android calls this after onStart, with the same bundle onCreate already passed to
	 * restoreSavedInstanceState, so the fields are set from it a second time.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreSavedInstanceState(savedInstanceState);
	}

	/**
	 * Tries to restore the state of the activity.
	 * @param savedInstanceState
	 * @return true if save instance is not null and parameters were successfully retrieved
	 */
	private boolean restoreSavedInstanceState(Bundle savedInstanceState) {
		// A null bundle means a fresh launch, and the false result makes onCreate run init
		// instead.
		if (savedInstanceState == null)
			return false;

		if (savedInstanceState.getSerializable(KEY_PREFERENCES) != null)
			preferences = (Preferences) savedInstanceState.getSerializable(KEY_PREFERENCES);
		if (savedInstanceState.getParcelable(KEY_ACCOUNT) != null)
			account = savedInstanceState.getParcelable(KEY_ACCOUNT);
		// The new-account flag is only read back when a Preferences object was saved, the same
		// condition that decides the return value below.
		if (savedInstanceState.getSerializable(KEY_PREFERENCES) != null)
			isNewAccount = savedInstanceState.getBoolean(KEY_ISNEWACCOUNT);

		// onCreate dereferences preferences when this is true, so the result is tied to that key
		// alone rather than to the account key.
		return savedInstanceState.getSerializable(KEY_PREFERENCES) != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.preferences_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(TAG, "create AccountPreferences");

		// State from a previous instance wins over the intent. The restored Preferences object
		// keeps unsaved edits, and loadAccount then does not build a new one. Both get the account
		// manager that init would have set.
		if (restoreSavedInstanceState(savedInstanceState)) {
			this.accountManager = AccountManager.get(this);
			preferences.setAccountManager(accountManager);
			loadAccount();
		} else {
			init();
		}
		// Reported on every creation, including recreation after a restore.
		Analytics.viewPreferences(this);
	}

	/**
	 * Reads the launch intent and decides which account to edit. A missing extras bundle or a
	 * missing flag both mean an existing account.
	 */
	private void init() {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		this.accountManager = AccountManager.get(this);
		isNewAccount = false;

		if (extras != null) {
			isNewAccount = extras.getBoolean("org.kc.and.ical.newAccount", false);
		}

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, String.format("is new account: %1$s.", isNewAccount));
		}

		// pick account to edit
		if (!isNewAccount && AndroidInfo.eqOrGt41()) {
			// The names array is filled in the same order as accounts, so the index the user taps
			// maps straight back to accounts[which]. With no matching accounts the dialog has no
			// items.
			final Account[] accounts = accountManager.getAccountsByType("org.kc.and.ical");
			String[] names = new String[accounts.length];
			for (int i = 0; i < accounts.length;i++) {
				names[i] = accounts[i].name;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.account_settings_choose_account)
			.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					account = accounts[which];
					loadAccount();
				}
			});

			Dialog dialog = builder.create();
			dialog.show();

			// Loading is deferred to the dialog's click listener. If the dialog is dismissed
			// without a choice, account stays null and no settings UI is built.
			return;
		} else {
			// Used for a new account on any version, and for an existing one below eqOrGt41. For a
			// new account the extra may be absent, which loadAccount accepts.
			account = intent.getParcelableExtra("account");
			loadAccount();
		}
	}

	/**
	 * An existing account must be known, or an error dialog is shown and the UI is never built. A
	 * Preferences object left by a restore or an import is reused rather than rebuilt. A nonzero
	 * last error code after construction also stops before setupUI.
	 */
	private void loadAccount() {
		if (!isNewAccount && (account == null)) {
			DialogManager.showAlertDialog(this, R.string.error_message_title, R.string.error_message_account_load_fail);
			return;
		}

		if (preferences == null)
			preferences = new Preferences(account, accountManager, isNewAccount, this);

		if (preferences.getLastErrorCode() != 0) {
			DialogManager.showAlertDialog(this, R.string.error_message_title, R.string.error_message_account_load_fail);
			return;
		}
		// setup UI
		setupUI();

	}

	/**
	 * The preference XML must be added and the content view set before setupControls, because it
	 * finds the save button with findViewById and each widget with findPreference.
	 */
	private void setupUI() {
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferences);
		setupControls();
	}

	/**
	 * Each widget is found by its key in R.xml.preferences and cast to the type that key is
	 * declared as. It is seeded from preferences and given a listener that writes back into the
	 * current preferences field. onActivityResult calls this again after an import, which re-seeds
	 * every widget and replaces every listener.
	 */
	private void setupControls() {
		//buttons
		Button btnSaveSettings = (Button)this.findViewById(R.id.save_settings);

		//preferences

		//calendar category

		//hint preference
		final InformationPreference hint_and233 = (InformationPreference) findPreference("hint_and233");

		//calendar name preference
		final EditTextPreference calendarNamePref = (EditTextPreference)findPreference("cal_name");

		//calendar color preference
		final ColorPreference calendarColorPref = (ColorPreference)findPreference("cal_color");

		//calendar type preference
		final ListPreference calendarTypePref = (ListPreference)findPreference("cal_type");

		//calendar chooser preference
		final ListPreference calendarChooserPref = (ListPreference)findPreference("cal_chooser");

		//source category

		//sourcetype preference
		final ListPreference sourceTypePref = (ListPreference)findPreference("source_type");

		//source file preference
		final Preference sourceFilePref = findPreference("source_file");

		//source url preference
		final Preference sourceURLPref = findPreference("source_url");

		//urltype preference
		final ListPreference urlTypePref = (ListPreference)findPreference("url_type");

		//url preference
		final EditTextPreference urlPref = (EditTextPreference)findPreference("url");

		//url auth required preference
		final CheckBoxPreference authRequiredPref = (CheckBoxPreference)findPreference("url_auth_required");

		//username auth preference
		final EditTextPreference usernamePref = (EditTextPreference)findPreference("url_auth_user");

		//password auth preference
		final EditTextPreference passwdPref = (EditTextPreference)findPreference("url_auth_password");

		//sync direction preference
		final ListPreference syncDirectionPref = (ListPreference)findPreference("sync_direction");

		//keep changes preference
		final CheckBoxPreference keepChangesPref = (CheckBoxPreference)findPreference("keep_changes");

		//extended category

		//sync interval preference
		final IntervallPreference syncIntervalPref = (IntervallPreference)findPreference("sync_interval");

		//wifi start preference
		final CheckBoxPreference wifiStartPref = (CheckBoxPreference)findPreference("sync_wifi_start");

		//wifi ssid preference
		final WiFiChooserPreference wifiSSIDsPref = (WiFiChooserPreference)findPreference("sync_wifi_ssdis");

		//wifi delay preference
		final IntervallPreference wifiDelayPref = (IntervallPreference)findPreference("sync_wifi_delay");

		//alarms preference
		final CheckBoxPreference alarmsPref = (CheckBoxPreference)findPreference("valarms_active");

		//reminders preferences
		final CheckBoxPreference remindesPref = (CheckBoxPreference)findPreference("reminders_active");

		//reminder time preference
		final ListPreference minutesPref = (ListPreference)findPreference("reminder_minutes");

		//import timezone preference
		final ListPreference timezonePref = (ListPreference)findPreference("timezone");

		//default import status preference
		final ListPreference defImpStatus	= (ListPreference)findPreference("defaults_import_status");

		//default import availability preference
		final ListPreference defImpAvailibility = (ListPreference)findPreference("defaults_import_availability");

		//notifications

		//notify preferences
		final CheckBoxPreference notifyPref = (CheckBoxPreference)findPreference("notify");

		//errors preferences
		final CheckBoxPreference errorsPref = (CheckBoxPreference)findPreference("errors");


		//other
		btnSaveSettings.setOnClickListener(new View.OnClickListener() {
			// The save button is the only path that writes edits to the account and calendar.
			@Override
			public void onClick(View v) {
				saveAccountPreferences();
			}
		});
		// On eqOrGt30 the hint text is replaced with the version-specific resource string.
		if (AndroidInfo.eqOrGt30()) {
			hint_and233.setText(this.getText(R.string.account_settings_calendar_hint_and30).toString());
		}

		// The hint only concerns an account that already exists, so it is hidden while creating
		// one.
		if (isNewAccount)
			hint_and233.hide();

		//calendar name
		calendarNamePref.setDefaultValue(preferences.getCalendarName());
		calendarNamePref.setText(preferences.getCalendarName());
		calendarNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(final Preference preference, final Object newValue) {
				// The warning is shown only for an existing account whose name really differs and
				// whose calendar type is not "extend". The listener returns true at once, so the
				// widget already shows the new text while the dialog waits. Choosing No puts the
				// stored name back into the widget, and Yes commits it.
				if (!isNewAccount && !preferences.getCalendarName().equals(newValue.toString()) && !preferences.getCalendarType().equals("extend")) {

					new AlertDialog.Builder(AccountPreferences.this)

					.setTitle(R.string.account_settings_calendar_name_title)

					.setMessage(R.string.account_settings_change_alert)

					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							preferences.setCalendarName(newValue.toString());
							updateTextPrefSummary("cal_name", preferences.getCalendarName(), R.string.account_settings_calendar_name_summary);
						}

					})

					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							calendarNamePref.setDefaultValue(preferences.getCalendarName());
							calendarNamePref.setText(preferences.getCalendarName());
						}
					})
					.show();

				} else {
					preferences.setCalendarName(newValue.toString());
					updateTextPrefSummary("cal_name", preferences.getCalendarName(), R.string.account_settings_calendar_name_summary);
				}
				return true;
			}

		});
		// An empty stored name makes updateTextPrefSummary fall back to the default summary
		// resource.
		updateTextPrefSummary("cal_name", preferences.getCalendarName(), R.string.account_settings_calendar_name_summary);

		//calendar color
		calendarColorPref.setColor(preferences.getCalendarColor());
		calendarColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				// Compared as strings, e.g. stored colour -16776961 against newValue "-16776961",
				// so an unchanged pick raises no warning. Below eqOrGt30 an existing non-extend
				// calendar gets the confirmation dialog; otherwise the colour is set at once.
				if (!isNewAccount && !AndroidInfo.eqOrGt30() && !Integer.toString(preferences.getCalendarColor()).equals(newValue.toString()) && !preferences.getCalendarType().equals("extend")) {

					new AlertDialog.Builder(AccountPreferences.this)

					.setTitle(R.string.account_settings_calendar_color_title)

					.setMessage(R.string.account_settings_change_alert)

					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// A value that does not parse as an int leaves the stored colour
								// unchanged.
								preferences.setCalendarColor(Integer.parseInt(newValue.toString()));
							} catch (Exception e) {
							}
						}

					})

					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							calendarColorPref.setColor(preferences.getCalendarColor());
						}
					})
					.show();	        	
				} else {
					try {
						preferences.setCalendarColor(Integer.parseInt(newValue.toString()));
					} catch (Exception e) {
					}
				}

				return true;
			}
		});

		//calendar type
		calendarTypePref.setDefaultValue(preferences.getCalendarType());
		calendarTypePref.setValue(preferences.getCalendarType());
		calendarTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Index 0 of the list stands for "new"; every other index is handled as "extend",
				// which disables colour and enables the calendar chooser.
				if (calendarTypePref.findIndexOfValue(newValue.toString()) == 0) {
					calendarColorPref.setEnabled(true);
					calendarChooserPref.setEnabled(false);
					preferences.setCalendarType("new");
					updateListPrefSummary("cal_type", R.array.calendarTypes, 0);
				} else {
					// If this account already created its own calendar (isNewCalendar with a
					// nonzero id), switching to "extend" first asks whether to delete it. No keeps
					// "new" in preferences and resets the summary to index 0.
					if (preferences.isNewCalendar() && preferences.getCalendarID() != 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(AccountPreferences.this);
								builder.setTitle(R.string.account_settings_change_calendar_type_title)
								.setCancelable(true)
								.setMessage(R.string.account_settings_change_calendar_type_message)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										updateListPrefSummary("cal_type", R.array.calendarTypes, 0);
									}
								})
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Yes deletes the created calendar, clears the colour and
										// stores type "extend" with id 0.
										CalendarUtility.removeCalendar(preferences, AccountPreferences.this);
										calendarColorPref.setColor(0);
										calendarColorPref.setEnabled(false);
										calendarChooserPref.setEnabled(true);
										preferences.setCalendarType("extend");									
										preferences.setCalendarID(0);
										// The id is saved right away rather than on the save
										// button, because the calendar it pointed to is already
										// gone.
										preferences.saveCalendarID();
										updateListPrefSummary("cal_type", R.array.calendarTypes, 1);

									}
								});
								builder.create().show();
							}
						});
					} else {
						// No calendar of this account exists yet, so the type switches without a
						// prompt.
						calendarColorPref.setColor(0);
						calendarColorPref.setEnabled(false);
						calendarChooserPref.setEnabled(true);
						preferences.setCalendarType("extend");									
						updateListPrefSummary("cal_type", R.array.calendarTypes, 1);						
					}
				}
				return true;
			}
		});
		// Initial state: only the exact value "new" enables the colour picker; any other stored
		// type is shown as extend.
		if (preferences.getCalendarType().equals("new")) {
			calendarColorPref.setEnabled(true);
			calendarChooserPref.setEnabled(false);
			updateListPrefSummary("cal_type", R.array.calendarTypes, 0);
		} else {
			calendarColorPref.setEnabled(false);
			calendarChooserPref.setEnabled(true);
			updateListPrefSummary("cal_type", R.array.calendarTypes, 1);
		}
		//calendar chooser
		final CalendarList calList = CalendarUtility.gatterCalendars(this);
		calendarChooserPref.setEntries(calList.names.toArray(new String[]{}));
		calendarChooserPref.setEntryValues(calList.getIdsAsStrings());
		calendarChooserPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					// A value that does not parse leaves the previous id, and the summary then
					// shows that id's name.
					preferences.setCalendarID(Integer.parseInt(newValue.toString()));
				} catch (Exception e) { }
				String name = calList.getNameById(preferences.getCalendarID());
				updateTextPrefSummary("cal_chooser", name, R.string.account_settings_calendar_chooser_summary);
				return true;
			}
		});
		// Only a positive id is preselected; 0 means no calendar has been chosen.
		if (preferences.getCalendarID() > 0) {
			calendarChooserPref.setDefaultValue(Long.toString(preferences.getCalendarID()));
			calendarChooserPref.setValue(Long.toString(preferences.getCalendarID()));
			updateTextPrefSummary("cal_chooser", calList.getNameById(preferences.getCalendarID()), R.string.account_settings_calendar_chooser_summary);
		}

		//sourcetype
		sourceTypePref.setDefaultValue(preferences.getSource());
		sourceTypePref.setValue(preferences.getSource());
		sourceFilePref.setEnabled(false);
		sourceTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Index 0 is "url" and clears the path; any other index is "file" and clears the
				// URL settings. Both branches re-run checkSyncDirection, because a plain http URL
				// source forces import-only.
				if (sourceTypePref.findIndexOfValue(newValue.toString()) == 0) {
					sourceFilePref.setEnabled(false);
					sourceURLPref.setEnabled(true);
					preferences.setSource("url");
					preferences.setPath("");
					updateTextPrefSummary("source_file", preferences.getPath(), R.string.account_settings_source_file_summary);
				} else {
					sourceFilePref.setEnabled(true);
					sourceURLPref.setEnabled(false);
					preferences.setSource("file");
					preferences.clearURLPreferences();
					updateTextPrefSummary("source_url", preferences.getPath(), R.string.account_settings_source_url_summary);
				}
				checkSyncDirection(syncDirectionPref);
				return true;
			}

		});

		//sourcefile
		sourceFilePref.setEnabled(preferences.isSourceFile());
		sourceURLPref.setEnabled(preferences.isSourceURL());
		sourceFilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Analytics.viewFileChooser(AccountPreferences.this);
				// Opens the file chooser at the external storage root with selection mode 0. The
				// chosen path comes back in onActivityResult under DIALOG_SELECT_FILE.
				Intent intent = new Intent(AccountPreferences.this, FileDialog.class);
				intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
				intent.putExtra("SELECTION_MODE", 0);
				startActivityForResult(intent, DIALOG_SELECT_FILE);
				return true;
			}
		});
		updateTextPrefSummary("source_file", preferences.getPath("file"), R.string.account_settings_source_file_summary);

		//sourceURL
		sourceURLPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Analytics.viewUrlChooser(AccountPreferences.this);
				// Returning false lets the preference's default click handling still run after the
				// analytics call.
				return false;
			}
		});

		updateTextPrefSummary("source_url", preferences.getPath("url"), R.string.account_settings_source_url_summary);

		//urltype
		urlTypePref.setDefaultValue(preferences.getURLType());
		urlTypePref.setValue(preferences.getURLType());
		urlTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String type = newValue.toString();
				// The type is stored before checkSyncDirection runs, since that check reads it
				// back from preferences; "http" locks the direction to import.
				preferences.setURLType(type);
				updateListPrefSummary("url_type", R.array.urlTypes, urlTypePref.findIndexOfValue(type));
				checkSyncDirection(syncDirectionPref);
				return true;
			}

		});
		updateListPrefSummary("url_type", R.array.urlTypes, urlTypePref.findIndexOfValue(preferences.getURLType()));

		//url
		urlPref.setDefaultValue(preferences.getPath());
		urlPref.setText(preferences.getPath());
		urlPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// One URL value feeds both the url field summary and the source_url summary.
				preferences.setPath(newValue.toString());
				updateTextPrefSummary("url", preferences.getPath(), R.string.account_settings_url_summary);	
				updateTextPrefSummary("source_url", preferences.getPath(), R.string.account_settings_source_url_summary);
				return true;
			}
		});
		updateTextPrefSummary("url", preferences.getPath("url"), R.string.account_settings_url_summary);

		//url required? checkbox
		authRequiredPref.setDefaultValue(preferences.isLoginRequired());
		authRequiredPref.setChecked(preferences.isLoginRequired());
		authRequiredPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The Boolean check guards the cast; any other value type is ignored but the
				// change is still accepted.
				if (Boolean.class.isInstance(newValue))
					preferences.setLoginRequired((Boolean)newValue);
				return true;
			}
		});

		//username
		usernamePref.setDefaultValue(preferences.getUserName());
		usernamePref.setText(preferences.getUserName());
		usernamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				preferences.setUserName(newValue.toString());
				updateTextPrefSummary("url_auth_user", preferences.getUserName(), R.string.account_settings_url_auth_user_summary);
				return true;
			}

		});
		updateTextPrefSummary("url_auth_user", preferences.getUserName(), R.string.account_settings_url_auth_user_summary);

		//password
		passwdPref.setDefaultValue(preferences.getPassword());
		passwdPref.setText(preferences.getPassword());
		passwdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The summary is not updated here, so the password text never appears as a
				// summary.
				preferences.setPassword(newValue.toString());
				return true;
			}

		});

		//sync direction
		syncDirectionPref.setDefaultValue(preferences.getSyncDirection());
		syncDirectionPref.setValue(preferences.getSyncDirection());
		syncDirectionPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String direction = newValue.toString();
				// The direction is stored first because checkKeepChanges reads it from
				// preferences, enabling keep-changes only for "import".
				preferences.setSyncDirection(direction);
				checkKeepChanges(keepChangesPref);
				updateListPrefSummary("sync_direction", R.array.syncDirections, syncDirectionPref.findIndexOfValue(direction));

				return true;
			}
		});
		updateListPrefSummary("sync_direction", R.array.syncDirections, syncDirectionPref.findIndexOfValue(preferences.getSyncDirection()));
		// Runs after the seeding above, so an http URL source overrides any stored direction with
		// "import" and disables the list.
		checkSyncDirection(syncDirectionPref);

		//keep changes
		keepChangesPref.setDefaultValue(preferences.shouldKeepChanges());
		keepChangesPref.setChecked(preferences.shouldKeepChanges());
		keepChangesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (Boolean.class.isInstance(newValue))
					preferences.setKeepChanges((Boolean)newValue);
				return true;
			}
		});
		checkKeepChanges(keepChangesPref);

		//sync interval
		syncIntervalPref.setIntervall(preferences.getSyncInterval());
		syncIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				try {
					// A value that does not parse leaves the stored interval unchanged; the widget
					// still accepts the change.
					preferences.setSyncInterval(Integer.parseInt(newValue.toString()));
				} catch (Exception e) { }
				return true;				
			}
		});

		//wifi start
		wifiStartPref.setDefaultValue(preferences.shouldWiFiStart());
		wifiStartPref.setChecked(preferences.shouldWiFiStart());
		wifiStartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (Boolean.class.isInstance(newValue))
					preferences.setWiFiStart((Boolean)newValue);
				// The SSID list and start delay only matter when a WiFi connection starts the
				// sync, so both follow this checkbox.
				wifiSSIDsPref.setEnabled(preferences.shouldWiFiStart());
				wifiDelayPref.setEnabled(preferences.shouldWiFiStart());
				return true;
			}
		});

		//wifi ssid
		wifiSSIDsPref.setWifiSSIDs(preferences.getWiFiSSIDs());
		wifiSSIDsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The SSIDs are read from the widget rather than from newValue. Returning false
				// stops the framework from persisting newValue itself.
				preferences.setWiFiSSIDs(wifiSSIDsPref.getWiFiSSIDs());
				return false;
			}
		});
		wifiSSIDsPref.setEnabled(preferences.shouldWiFiStart());

		//wifi delay
		wifiDelayPref.setIntervall(preferences.getWiFiDelay());		
		wifiDelayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				try {
					preferences.setWiFiDelay(Integer.parseInt(newValue.toString()));
				} catch (Exception e) { }
				return true;
			}
		});
		wifiDelayPref.setEnabled(preferences.shouldWiFiStart());

		//alarms
		alarmsPref.setDefaultValue(preferences.shouldImportAlarms());
		alarmsPref.setChecked(preferences.shouldImportAlarms());
		alarmsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (Boolean.class.isInstance(newValue))
					preferences.setImportAlarms((Boolean)newValue);
				return true;
			}
		});

		//reminders
		remindesPref.setDefaultValue(preferences.shouldAddReminder());
		remindesPref.setChecked(preferences.shouldAddReminder());
		remindesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (Boolean.class.isInstance(newValue))
					preferences.setAddReminder((Boolean)newValue);
				// The minutes list is enabled only while reminders are on.
				minutesPref.setEnabled(preferences.shouldAddReminder());
				return true;
			}
		});

		//reminder time
		minutesPref.setDefaultValue(Integer.toString(preferences.getReminderMinutes()));
		minutesPref.setValue(Integer.toString(preferences.getReminderMinutes()));
		minutesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				try {
					// For example, "15" is stored as 15 and the summary becomes the default text,
					// ": " and the label matched to "15". A non-numeric value is logged and the
					// old minutes stay.
					int minutes = Integer.parseInt(newValue.toString());
					preferences.setReminderMinutes(minutes);
					updateReminderSpanPrefSummary("reminder_minutes", preferences.getReminderMinutes(), R.string.account_settings_reminder_minutes_summary);
				} catch (Exception e) {
					Log.w(TAG, "Can't parse reminder time span value to int.", e);
				}
				return true;
			}
		});
		minutesPref.setEnabled(preferences.shouldAddReminder());
		updateReminderSpanPrefSummary("reminder_minutes", preferences.getReminderMinutes(), R.string.account_settings_reminder_minutes_summary);

		//default import status
		defImpStatus.setDefaultValue(preferences.getDefaultImportStatus());
		defImpStatus.setValue(preferences.getDefaultImportStatus());
		defImpStatus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The index of the chosen value in the widget selects from R.array.statusValues,
				// so that array must match the widget's entry values in order. For example, the
				// second entry stores stati[1].
				String[] stati = getResources().getStringArray(R.array.statusValues);
				preferences.setDefaultImportStatus(stati[defImpStatus.findIndexOfValue(newValue.toString())]);
				updateListPrefSummary("defaults_import_status", R.array.status, defImpStatus.findIndexOfValue(preferences.getDefaultImportStatus()), R.string.account_settings_defaults_status_summary);
				return true;
			}

		});
		updateListPrefSummary("defaults_import_status", R.array.status, defImpStatus.findIndexOfValue(preferences.getDefaultImportStatus()), R.string.account_settings_defaults_status_summary);

		//default import availibility
		defImpAvailibility.setDefaultValue(preferences.getDefaultImportAvailability());
		defImpAvailibility.setValue(preferences.getDefaultImportAvailability());
		defImpAvailibility.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Same index mapping as for status, here into R.array.availabilityValues, which
				// must run in the widget's entry-value order.
				String[] availabilities = getResources().getStringArray(R.array.availabilityValues);
				preferences.setDefaultImportAvailability(availabilities[defImpAvailibility.findIndexOfValue(newValue.toString())]);
				updateListPrefSummary("defaults_import_availability", R.array.availability, defImpAvailibility.findIndexOfValue(preferences.getDefaultImportAvailability()), R.string.account_settings_defaults_availability_summary);
				return true;
			}

		});
		updateListPrefSummary("defaults_import_availability", R.array.availability, defImpAvailibility.findIndexOfValue(preferences.getDefaultImportAvailability()), R.string.account_settings_defaults_availability_summary);

		//timezone
		timezonePref.setDefaultValue(preferences.getTimezoneImport().toString());
		timezonePref.setValue(preferences.getTimezoneImport().toString());
		timezonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Same index mapping into R.array.timezonesValues. The summary looks the stored
				// value up again through its toString form.
				String[] timezones = getResources().getStringArray(R.array.timezonesValues);
				preferences.setTimezoneImport(timezones[timezonePref.findIndexOfValue(newValue.toString())]);
				updateListPrefSummary("timezone", R.array.timezones, timezonePref.findIndexOfValue(preferences.getTimezoneImport().toString()), R.string.account_settings_timezone_summary);

				return true;
			}

		});
		updateListPrefSummary("timezone", R.array.timezones, timezonePref.findIndexOfValue(preferences.getTimezoneImport().toString()), R.string.account_settings_timezone_summary);

		// notifications
		// notify progress
		notifyPref.setDefaultValue(preferences.shouldNotifyProgress());
		notifyPref.setChecked(preferences.shouldNotifyProgress());
		notifyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Only Boolean values are stored; the change is accepted either way.
				if (Boolean.class.isInstance(newValue))
					preferences.setNotifyProgress((Boolean)newValue);
				return true;
			}
		});
		// notify errors and success
		errorsPref.setDefaultValue(preferences.shouldNotifyErrors());
		errorsPref.setChecked(preferences.shouldNotifyErrors());
		errorsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (Boolean.class.isInstance(newValue))
					preferences.setNotifyErrors((Boolean)newValue);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the four menu ids are handled here; anything else goes to the superclass and
		// returns its result.
		boolean handled = true;
		switch (item.getItemId()){
		case R.id.test_connection:
			testPreferences();
			break;
		case R.id.preview:
			previewImport();
			break;
		case R.id.export_preferences:
			exportSettings();
			break;
		case R.id.import_preferences:
			importSettings();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	protected void previewImport() {
		// The current Preferences object, including unsaved edits, goes to the preview as a
		// Serializable extra.
		Intent intent = new Intent(this, ImportPreviewActivity.class);
		intent.putExtra("preferences", preferences);
		startActivity(intent);

	}

	protected void testPreferences() {
		// The test runs against the unsaved preferences. Its listener does not show dialogs itself
		// but posts the outcome to testResultHandler, with the activity packed in a Pair.
		Analytics.viewConnectionTest(this);
		ConnectivityTest test = new ConnectivityTest(this, preferences, new ConnectivityTest.ITestListener() {

			@Override
			public void OnTestEnded(boolean pased, int lastErrorCode, Exception lastException) {
				testResultHandler.sendMessage(testResultHandler
						.obtainMessage(0, pased ? 1 : 0, lastErrorCode,
								new Pair<Activity, Exception>(AccountPreferences.this, lastException))
						);
			}
		});
		test.startTest();
	}

	/**
	 * Creates the account under the calendar name with an empty password and turns on automatic
	 * sync. A periodic sync is added only when the interval is above 0; ContentResolver reads that
	 * value as seconds. A calendar is created only for type "new", and the settings are then saved
	 * against the new account.
	 */
	private Account addAccount(Context context) {
		Account account = new Account(preferences.getCalendarName(), "org.kc.and.ical");

		accountManager.addAccountExplicitly(account, "", null); 

		ContentResolver.setSyncAutomatically(account, CalendarContract.STANDARD_PROVIDER, true);

		if (preferences.getSyncInterval() > 0)
			ContentResolver.addPeriodicSync(
					account,
					CalendarContract.STANDARD_PROVIDER,
					new Bundle(),
					preferences.getSyncInterval()
					);

		if (preferences.getCalendarType().equals("new"))
			CalendarUtility.createCalendar(preferences, context);
		preferences.savePreferences(account);
		return account;
	}

	private void updateAccount(final Context contextObject) {
		// The account is updated in place unless the calendar name changed, or the colour changed
		// on is233. Those cases go to the remove-and-recreate branch below.
		if (!preferences.hasCalendarNameChanged() && (!AndroidInfo.is233() || !preferences.hasCalendarColorChanged())) {

			// An extended calendar is the user's and stays as it is.
			if (!preferences.getCalendarType().equals("extend"))
				CalendarUtility.updateCalendar(preferences, contextObject);

			// The periodic sync is removed and re-added with the same empty extras Bundle, so the
			// stored interval replaces any earlier one. An interval of 0 leaves no periodic sync.
			ContentResolver.setIsSyncable(account, CalendarContract.STANDARD_PROVIDER, 1);
			ContentResolver.removePeriodicSync(account, CalendarContract.STANDARD_PROVIDER, new Bundle());
			if (preferences.getSyncInterval() > 0)
				ContentResolver.addPeriodicSync(account, CalendarContract.STANDARD_PROVIDER, new Bundle(), preferences.getSyncInterval());

			preferences.savePreferences(account);
		} else  {
			/* calendar name or color changed: remove the account and create it again */

			if (!preferences.getCalendarType().equals("extend"))
				CalendarUtility.removeCalendar(preferences, contextObject);
			Log.v(TAG, "Remove first the account");
			// Removal is asynchronous. This method returns with account still holding the removed
			// account, and the callback later replaces it with the recreated one. With a null
			// handler, AccountManager runs the callback on the main thread.
			accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {

				@Override
				public void run(AccountManagerFuture<Boolean> future) {
					Log.v(TAG, "remove account... run(....");
					Log.v(TAG, "create account...");
					account = addAccount(contextObject);
					preferences.savePreferences(account);
				}
			}, null);


		}
	}

	/**
	 * messageId stays 0 on success. Validation decides whether the account is added or updated,
	 * and a nonzero last error code from preferences overrides the message. On success the account
	 * name and type go back in the result intent and the activity finishes. The analytics calls
	 * run in both cases.
	 */
	protected void saveAccountPreferences() {
		int messageId = 0;

		if (preferences.validatePreferences()) {
			if (isNewAccount) {
				account = addAccount(this);
			} else {
				updateAccount(this);
			}
			if (account == null)
				messageId = R.string.error_message_account_failure;
		}
		if (preferences.getLastErrorCode() != 0)
			messageId = preferences.getErrorMessageID();

		if (messageId != 0) {
			DialogManager.showAlertDialog(this, R.string.error_message_title, messageId);
			Analytics.sendErrorCode(preferences.getLastErrorCode());
		} else {
			final Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, preferences.getCalendarName());
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.kc.and.ical");
			setResult(RESULT_OK, intent);
			finish();
		}

		final Account[] accounts = accountManager.getAccountsByType("org.kc.and.ical");
		Analytics.sendSyncAccounts(this, accounts.length);
		Analytics.sendSyncInterval(this, preferences.getSyncInterval());
		Analytics.eventSavePreferences(this);
	}

	/**
	 * Export the preferences to a file.
	 */
	private void exportSettings() {
		Analytics.eventExportPreferences(this);
		int msg = R.string.export_done;
		// exportPreferences reports success as a boolean, which only chooses the toast text.
		if (!FileManager.exportPreferences(preferences))
			msg = R.string.export_failed;
		
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Let the user choose a settings file, which will be imported.
	 */
	private void importSettings() {
		// Opens the file chooser at the external storage root with selection mode 1. The chosen
		// file comes back in onActivityResult under DIALOG_IMPORT_FILE.
		Analytics.eventImportPreferences(this);
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
		intent.putExtra("SELECTION_MODE", 1);
		startActivityForResult(intent, DIALOG_IMPORT_FILE);
	}

	@Override
	synchronized public void onActivityResult(final int requestCode,
			final int resultCode,
			final Intent data) {
		// Both request codes are handled only for RESULT_OK; a cancel is just logged and any other
		// result code is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == DIALOG_SELECT_FILE) {
				// The chosen file path becomes the source path, and its summary is refreshed to
				// show it.
				preferences.setPath(data.getStringExtra("RESULT_PATH"));
				updateTextPrefSummary("source_file", preferences.getPath(), R.string.account_settings_source_file_summary);
			} else if (requestCode == DIALOG_IMPORT_FILE) {
				final String filepath = data.getStringExtra("RESULT_PATH");
				// The whole file is read and parsed. A null result means the import failed, and
				// the current settings stay untouched.
				final Preferences imported = Preferences.fromString(this, FileManager.readFile(filepath));
				int msg = R.string.import_failed;
				if (imported != null) {
					this.preferences = imported;
					// An imported object gets the activity's account manager, as a restored one
					// does in onCreate. setupControls then re-seeds every widget from the imported
					// values.
					this.preferences.setAccountManager(accountManager);
					this.setupControls();
					msg = R.string.import_done;
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "file selection canceled");
		}

	}

	private void checkKeepChanges(CheckBoxPreference keepChangesPref) {
		// Keep-changes is enabled only when the direction is exactly "import".
		boolean keepOn = (preferences.getSyncDirection().equals("import"));
		keepChangesPref.setEnabled(keepOn);
	}

	private void checkSyncDirection(ListPreference syncDirectionPref) {
		// A URL source with type exactly "http" forces direction "import", locks the list and
		// shows the disabled summary. A file source, or any other URL type, keeps the list enabled
		// with its normal summary.
		boolean importOnly = (preferences.isSourceURL() && preferences.getURLType().equals("http"));

		if (importOnly) {
			syncDirectionPref.setSummary(R.string.account_settings_sync_direction_summary_disabled);
			preferences.setSyncDirection("import");
			syncDirectionPref.setDefaultValue(preferences.getSyncDirection());
			syncDirectionPref.setValue(preferences.getSyncDirection());
		} else {
			updateListPrefSummary("sync_direction", R.array.syncDirections, syncDirectionPref.findIndexOfValue(preferences.getSyncDirection()));
		}
		syncDirectionPref.setEnabled(!importOnly);

	}

	/**
	 * summary must not be null. An empty string shows the defaultsummary resource instead, and a
	 * missing key is skipped.
	 */
	private void updateTextPrefSummary(String id, String summary, int defaultsummary) {
		final Preference pref = findPreference(id);
		if (pref != null) {
			if (summary.isEmpty())
				pref.setSummary(defaultsummary);
			else
				pref.setSummary(summary);
		}
	}

	/**
	 * R.array.reminderTimesValues and R.array.reminderTimes run in the same order. Span 15 is
	 * matched as "15", and its label is shown as "<summary>: <label>". A span not in the list
	 * leaves the label empty.
	 */
	private void updateReminderSpanPrefSummary(String id, int span, int defaultsummary) {
		final Preference pref = findPreference(id);
		if (pref != null) {
			String defSum = getText(defaultsummary).toString();
			String label = "";
			String sspan = Integer.toString(span);
			String[] timeValues = getResources().getStringArray(R.array.reminderTimesValues);
			String[] timeLables = getResources().getStringArray(R.array.reminderTimes);
			for (int i = 0; i < timeValues.length; i++) {
				if (timeValues[i].equals(sspan)) {
					label = timeLables[i];
					break;
				}
			}

			pref.setSummary(defSum + ": " + label);
		}
	}

	/**
	 * index must be a valid position in the array. findIndexOfValue gives -1 for an unknown value,
	 * which throws here. The result reads "<summary>: <entry>".
	 */
	private void updateListPrefSummary(String id, int arrayid, int index, int defaultsummary) {
		final Preference pref = findPreference(id);
		if (pref != null) {
			String defSum = getText(defaultsummary).toString();
			String[] values = getResources().getStringArray(arrayid);
			pref.setSummary(defSum + ": " + values[index]);
		}
	}

	/**
	 * Shows the array entry at index with no prefix. index must be within the array, so a -1 from
	 * findIndexOfValue throws here as well.
	 */
	private void updateListPrefSummary(String id, int arrayid, int index) {
		final Preference pref = findPreference(id);
		if (pref != null) {
			String[] values = getResources().getStringArray(arrayid);
			pref.setSummary(values[index]);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics tracker is started here and stopped in onStop, so each visible period of
		// the activity is reported.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
