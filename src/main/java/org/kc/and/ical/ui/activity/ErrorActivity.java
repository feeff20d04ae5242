/*
 * Shows an error screen built from two optional intent extras: a string resource id for the
 * message and a serialized exception. When an exception is present, its localized message is shown
 * and sent to analytics. A report button rethrows that exception wrapped in a RuntimeException.
 * The button is hidden when there is no exception or when the exception counts as not reportable,
 * and hiding it widens the close button. Analytics tracking is started and stopped alongside the
 * activity's onStart and onStop.
 */
package org.kc.and.ical.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.fortuna.ical4j.data.ParserException;

import org.kc.and.ical.R;
import org.kc.and.utility.Analytics;

/**
 * Error activity to report an (uncatched) exception.
 */
public class ErrorActivity extends Activity {
    /**
     * Key for an int string resource id; an id of 0 is skipped, so the layout's default message
     * text stays.
     */
    public static final String EXTRA_ERRORID = "error_id";
    /**
     * Key for a Serializable Exception; if the key is present with a null value, the "unknown"
     * text is shown and the report button is hidden.
     */
    public static final String EXTRA_EXCEPTION = "exception";

    private TextView errorMessage;
    private TextView exceptionText;
    private Button btnReportError;
    private Button btnClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);
        errorMessage = (TextView) findViewById(R.id.txtErrorMessage);
        exceptionText = (TextView) findViewById(R.id.txtExceptionText);
        btnReportError = (Button) findViewById(R.id.btnReport);
        btnClose = (Button) findViewById(R.id.btnClose);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras.containsKey(EXTRA_ERRORID)) {
            int errorId = extras.getInt(EXTRA_ERRORID);
            if (errorId != 0) {
                errorMessage.setText(errorId);
            }
        }
        if (extras.containsKey(EXTRA_EXCEPTION)) {
            // Declared final so the click listener below can capture it.
            final Exception e = (Exception) extras.getSerializable(EXTRA_EXCEPTION);
            if (e != null) {
                exceptionText.setText(e.getLocalizedMessage());
                Analytics.sendException(this, e, true);
            } else {
                exceptionText.setText(R.string.error_unknown);
                hideReportBtn();
            }

            // The listener is attached even when e is null, but in that case the button is already
            // hidden and a click would do nothing.
            btnReportError.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Rethrows the exception so that it gets reported
                    if (e != null) {
                        throw new RuntimeException(e);
                    }
                }
            });

            // Only show "report exception" if exception is != "unknown
            // host" or "socket timed out" or ...
            if (!isExceptionReportable(e)) {
                hideReportBtn();
            }
        } else {
            hideReportBtn();
        }
        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        Analytics.viewError(this);
    }

    /**
     * GONE removes the report button from layout entirely; the close button then gets weight 2 so
     * it fills the freed space. The new params are LinearLayout ones, so btnClose's parent must be
     * a LinearLayout.
     */
    private void hideReportBtn() {
        btnReportError.setVisibility(View.GONE);
        btnReportError.invalidate();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 2f;
        btnClose.setLayoutParams(params);
        btnClose.invalidate();
    }

    /**
     * Example: a SocketTimeoutException gives false, so the button is hidden. A ParserException is
     * reportable unless its message starts with "Expected [BEGIN]" or contains ", read [10]".
     */
    private boolean isExceptionReportable(Exception e) {
        return !(e instanceof UnknownHostException) && !(e instanceof SocketTimeoutException)
                && !(e instanceof FileNotFoundException)
                && !(e instanceof ParserException &&
                        e.getMessage().startsWith("Expected [BEGIN]"))
                && !(e instanceof ParserException && e.getMessage().contains(", read [10]"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with activityStop in onStop so analytics sees each visible session of this
        // screen.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);
    }
}
