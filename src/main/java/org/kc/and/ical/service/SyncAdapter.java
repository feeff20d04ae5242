/*
 * Runs on the sync framework's thread for each sync of an account: it builds Preferences for the
 * account, disables syncing for it when they fail validation, and otherwise runs an
 * ImportCalendarTask and then an ExportCalendarTask as the preferences direct. Each task is
 * started with execute and polled every 600 ms until its isDone flag is set or a cancel arrives,
 * so the two never run at the same time. onSyncCanceled sets a volatile flag read by both polling
 * loops; on seeing it they cancel the running task and the export step is skipped. A HandlerThread
 * started in the constructor is passed to every task and error notification.
 */
package org.kc.and.ical.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import org.kc.and.ical.R;
import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.notify.BaseNotificationHandler;
import org.kc.and.ical.ui.notify.ErrorNotificationHandler;
import org.kc.and.utility.Analytics;

/**
 * Synchronization adapter which initiates the calendar synchronization.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Extra key; when extras are null or lack it, the sync is counted as started by the scheduler.
     */
    public static final String EXTRA_CALLER = "org.kc.and.ical.caller";

    private static final String TAG = SyncAdapter.class.getSimpleName();

    private final HandlerThread uiThread;

    private final Context context;

    /**
     * Set to true by onSyncCanceled, reset at the start of each sync, and read by the polling
     * loops in onPerformSync.
     */
    private volatile boolean mSyncCancled = false;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        mSyncCancled = false;

        this.context = context;
        this.uiThread = new HandlerThread("UIHandler");
        this.uiThread.start();

    }

    @Override
    public void onSyncCanceled() {
        Log.d(TAG, "Canceled Sync");
        Analytics.eventSyncCanceled(this.context);

        // delete all notifications
        BaseNotificationHandler.cancleAllNotifications();
        // Set after the notifications are cleared; a polling loop may still show a late
        // notification from a task before it stops.
        mSyncCancled = true;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {

        // A cancel ends only the sync it was sent for.
        mSyncCancled = false;

        // Only a missing caller extra counts as a scheduler start; every run is counted by
        // eventSyncStart below.
        if (extras == null || extras.getString(EXTRA_CALLER) == null) {
            Analytics.eventSchedulerStartSync(this.context);
        }

        Analytics.eventSyncStart(this.context);

        if (account != null && account.name != null) {

            Log.d(TAG, "starting sync of account: " + account.name);

            // create the Preferences
            Preferences preferences = new Preferences(account,
                    AccountManager.get(this.context), false, this.context);

            // validate preferences :: cancel sync until preferences are
            // complete
            if (!preferences.validatePreferences()) {
                if (preferences.shouldNotifyErrors()) {
                    ErrorNotificationHandler.showErrorNotification(this.uiThread, this.context,
                            R.string.notification_error_preference_validation_failed,
                            new Exception("Validation of preferences vailed"));
                }
                // Marks the account not syncable for the standard provider, so syncs stop until it
                // is made syncable again.
                ContentResolver.setIsSyncable(account, CalendarContract.STANDARD_PROVIDER, 0);
                Analytics.sendErrorCode(2);
                Analytics.eventSyncDisabled(this.context);
                return;
            }

            try {

                // Gives this sync thread a Looper; Looper.prepare throws if the thread already has
                // one, and the catch below reports that.
                Looper.prepare();
                // save last sync time
                preferences.setLastSyncTimeNow();

                // do import if needed
                if (preferences.isSyncBidirectional() || preferences.isSyncImport()) {
                    // import new events
                    ImportCalendarTask importTask = new ImportCalendarTask(preferences, this.context,
                            this.uiThread, account);
                    // doInBackground runs on another thread; the loop below blocks this sync
                    // thread until it finishes.
                    importTask.execute();

                    // Polls every 600 ms; an interrupted sleep is ignored and the loop simply
                    // checks again.
                    while (importTask.isDone() == false && !mSyncCancled) {
                        try {
                            Thread.sleep(600);
                        } catch (Exception e) {

                        }

                        if (mSyncCancled) {
                            // cancel(true) interrupts the task's thread; the loop then ends on the
                            // cancel flag without waiting for isDone.
                            importTask.cancel(true);
                            Analytics.eventSyncAborted(this.context);
                        }
                    }
                }

                // After a cancel the export, the end-of-sync log and the analytics event are all
                // skipped.
                if (!mSyncCancled) {
                    // do export if needed
                    if (preferences.isSyncBidirectional() || preferences.isSyncExport()) {
                        // export data
                        ExportCalendarTask exportTask = new ExportCalendarTask(preferences,
                                this.context, this.uiThread, account);
                        exportTask.execute();

                        while (exportTask.isDone() == false && !mSyncCancled) {
                            try {
                                Thread.sleep(600);
                            } catch (Exception e) {

                            }

                            if (mSyncCancled) {
                                exportTask.cancel(true);
                                Analytics.eventSyncAborted(this.context);
                            }
                        }

                    }

                    Log.d(TAG, "sync of account ended: " + account.name);
                    Analytics.eventSyncEnded(this.context);
                }

            } catch (Exception e) {
                // Catches failures of setup and polling here; errors inside the tasks are handled
                // by the tasks themselves.
                if (preferences == null || preferences.shouldNotifyErrors()) {
                    ErrorNotificationHandler.showErrorNotification(this.uiThread, this.context,
                            R.string.notification_error, e);
                }
            }

        } else {
            // Shown without a preference check, as Preferences need an account to be built.
            ErrorNotificationHandler.showErrorNotification(this.uiThread, this.context,
                    R.string.notification_error_account_is_null, new Exception("Account is null"));
            ContentResolver.setIsSyncable(account, CalendarContract.STANDARD_PROVIDER, 0);
            Analytics.sendErrorCode(1);
            Analytics.eventSyncDisabled(this.context);
        }
    }

}
