/*
 * Loads calendar items from a connection configured by serialized Preferences in the intent and
 * shows them in a list. onCreate finishes immediately if the preferences are missing, otherwise it
 * shows a progress dialog and starts LoadListTask. On the worker thread, loadList installs a
 * listener that updates the dialog and records failures in lastErrorCode or lastException, then
 * fetches the items and attaches the adapter on the UI thread. When loading ends, listLoadEnded
 * dismisses the dialog and posts displayLastError, whose alert can open ErrorActivity. The task,
 * progressHandler and error fields are shared between the worker thread and UI callbacks.
 */
package org.kc.and.ical.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.calendar.ItemCollection;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.DialogManager;
import org.kc.and.ical.ui.PreviewAdapter;
import org.kc.and.ical.ui.ProgressDialogHandler;
import org.kc.and.utility.Analytics;

public class ImportPreviewActivity extends Activity {
    private final static String TAG = "ImportPreviewActivity";
    /**
     * Key for the Serializable Preferences extra; without a valid value the activity finishes
     * before showing any layout.
     */
    public final static String EXTRA_PREFERENCES = "preferences";

    private ListView listPreview;
    private PreviewAdapter adapterPreview;
    private Button btnClose;

    private Preferences preferences;
    /**
     * 0 means no error code; displayLastError only treats values above 0 as errors.
     */
    private int lastErrorCode;
    private Exception lastException;

    /**
     * Set to null once the dialog is dismissed or cancelled; every use checks for null first.
     */
    private ProgressDialogHandler progressHandler;
    /**
     * Cleared on cancel and at the end of background work, so listLoadEnded does not cancel a task
     * that has already finished.
     */
    private LoadListTask task;
    /**
     * Created inside loadList; doInBackground uses it to record exceptions that loadList throws.
     */
    private ICalendarStreamListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!setupPreferences()) {
            finish();
            return;
        }

        setContentView(R.layout.import_preview);

        listPreview = (ListView) findViewById(R.id.preview_list);
        adapterPreview = null;

        btnClose = (Button) findViewById(R.id.close_preview);
        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // listLoadEnded also posts displayLastError, but finish() runs first, so
                // isFinishing() suppresses the alert.
                listLoadEnded();
                finish();
            }
        });

        // Cancelling the dialog interrupts the task and nulls both fields, so later progress
        // callbacks skip the dialog.
        progressHandler = DialogManager.showProgressDialog(this, R.string.import_preview_message_connecting, false,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (task != null) {
                            task.cancel(true);
                        }
                        task = null;
                        if (progressHandler != null) {
                            progressHandler.DismissDialog();
                        }
                        progressHandler = null;
                    }
                });

        // Assigned before execute so that doInBackground and onCancelled can clear it.
        task = new LoadListTask();
        task.execute();
        Analytics.viewPreview(this);
    }


    /**
     * Returns true only if the extra exists and casts to a non-null Preferences; a failed cast is
     * caught and yields false.
     */
    private boolean setupPreferences() {
        boolean ok = false;
        Intent intent = getIntent();

        if (intent != null && intent.getSerializableExtra(EXTRA_PREFERENCES) != null) {
            try {
                preferences = (Preferences) intent.getSerializableExtra(EXTRA_PREFERENCES);
            } catch (Exception e) {
                return false;
            }
            ok = (preferences != null);
        }
        return ok;
    }
    
    public class LoadListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadList();
            } catch (Exception e) {
                if (listener != null) {
                    listener.OnException(e);
                }
                Log.e("ConnectTask", "Unexpected Exception!", e);
            }
            task = null;
            listLoadEnded();
            return null;
        }

        @Override
        protected void onCancelled() {
            if (progressHandler != null) {
                progressHandler.DismissDialog();
            }
            progressHandler = null;

            if (task != null) {
                task = null;
            }
            super.onCancelled();
        }
    }

    /**
     * Runs on the worker thread. Failures are recorded in lastErrorCode or lastException instead
     * of being thrown, and invalid preferences set ERROR_PREFERENCE_VALIDATION.
     */
    protected void loadList() {
        Log.d(TAG,"loading preview list");
        
        // Invalid or missing preferences record ERROR_PREFERENCE_VALIDATION, which
        // displayLastError later reports.
        if (preferences != null && preferences.validatePreferences()) {
            Log.d(TAG,"setup connection");
            // Only the reading and parsing states change the dialog text. Read and send byte
            // counts both drive the same progress value, bounded by the max from OnAvaliableSet.
            // An Error is wrapped in an Exception so displayLastError handles both alike.
            listener = new ICalendarStreamListener() {

                @Override
                public void OnStatusChange(int newStatus) {
                    if (progressHandler != null) {
                        if (newStatus == Connections.STATE_READING_CALENDAR) {
                            progressHandler.SetMessage(getText(R.string.import_preview_message_reading));
                        } else if (newStatus == Connections.STATE_PARSING_CALENDAR) {
                            progressHandler.SetMessage(getText(R.string.import_preview_message_parseing));
                        }
                    }
                }

                @Override
                public void OnAvaliableSet(int avail) {
                    if (progressHandler != null) {
                        progressHandler.SetMax(avail);
                    }
                }

                @Override
                public void OnReadBytesChange(int read) {
                    if (progressHandler != null) {
                        progressHandler.SetProgress(read);
                    }
                }

                @Override
                public void OnError(Error err) {
                    lastException = new Exception(err);
                }

                @Override
                public void OnException(Exception e) {
                    lastException = e;
                }

                @Override
                public void OnSetErrorCode(int errId) {
                    lastErrorCode = errId;
                }

                @Override
                public void OnSendBytesChange(int send) {
                    if (progressHandler != null) {
                        progressHandler.SetProgress(send);
                    }
                }
            };

            // A null connection loads nothing, and no error is recorded here; only the listener
            // could have set one.
            IConnection conn = Connections.getConnection(this, preferences, listener);

            if (conn != null) {
                Log.d(TAG,"loading calendar");
                ItemCollection data = conn.getItems();
                
                if (data != null) {
                    Log.d(TAG,String.format("got %s events", data.eventCount()));
                    
                    // The adapter is built on the worker thread, but it is attached inside
                    // runOnUiThread because the ListView may only be touched from the UI thread.
                    adapterPreview = new PreviewAdapter(this, data);                
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (adapterPreview != null) {
                                Log.v(TAG,"setting adapter");
                                
                                listPreview.setAdapter(adapterPreview);
                                listPreview.invalidate();
                                
                            } else {
                                Log.v(TAG,"no adapter");
                            }
                        }
                    });                    
                }
            }
        } else {
            lastErrorCode = Connections.ERROR_PREFERENCE_VALIDATION;
        }
    }

    /**
     * Called from the worker thread when loading finishes and from the close button on the UI
     * thread.
     */
    protected void listLoadEnded() {
        if (task != null) {
            task.cancel(true);
        }
        if (progressHandler != null) {
            progressHandler.DismissDialog();
        }
        // Posted to the UI thread because this method can run on the worker thread, and the alert
        // needs the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A load that ends after the screen was closed shows nothing.
                if (!isFinishing()) {
                    displayLastError();
                }
            }
        });
    }

    /**
     * The message id always comes from lastErrorCode, even when only an exception was recorded.
     * For example, code 0 plus an exception still passes getErrorMessageId(0).
     */
    private void displayLastError() {
        if (lastErrorCode > 0 || lastException != null) {
            final int errorTextId = Connections.getErrorMessageId(lastErrorCode);

            DialogManager.showAlertDialog(this, R.string.connection_test_title, errorTextId,
                    android.R.drawable.ic_dialog_alert, R.string.connection_test_show_exception,
                    new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Feedback option clicked
                    Intent intent = new Intent(ImportPreviewActivity.this, ErrorActivity.class);
                    intent.putExtra(ErrorActivity.EXTRA_ERRORID, errorTextId);
                    // lastException is read when the button is clicked; if it is null,
                    // ErrorActivity shows its unknown-error text and hides reporting.
                    intent.putExtra(ErrorActivity.EXTRA_EXCEPTION, lastException);
                    startActivity(intent);
                }
            });
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Paired with activityStop in onStop for analytics session tracking.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        EasyTracker.getInstance().activityStop(this);
    }
}
