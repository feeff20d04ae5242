/*
 * Holds a sync interval in seconds and edits it through a DurationDialog. The summary shows the
 * interval as days, hours and minutes, and a zero interval is shown as inactive. The dialog
 * callback stores the new value, refreshes the summary and notifies listeners. A static
 * DurationDialog flag that hides the seconds field is set before each dialog is built.
 */
package org.kc.and.utility.pref;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.kc.and.ical.R;
import org.kc.and.ical.ui.dialogs.DurationDialog;

public class IntervallPreference extends Preference {
    /**
     * Seconds; 0 means the interval is inactive.
     */
    private int intervall = 0;

    public IntervallPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIntervall() {
        return intervall;
    }

    public void setIntervall(int intervall) {
        // Does not refresh the summary; the new value appears at the next bind.
        this.intervall = intervall;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Defaults to 0 when the XML attribute is absent.
        return ta.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        intervall = 0;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateIntervallSummary();
    }

    @Override
    public void onClick() {
        // The flag is static and shared with every DurationDialog, so it is set again on each
        // click, right before the dialog is created.
        DurationDialog.ShowSeconds = false;
        // The current interval is preselected in the dialog.
        Dialog dialog = DurationDialog.createDurationDialog(getContext(),
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE), intervall,
                new DurationDialog.OnChangeListener() {
                    @Override
                    public void OnChange(long seconds) {
                        // The dialog reports a long; it is stored as int seconds.
                        intervall = (int) seconds;
                        updateIntervallSummary();
                        callChangeListener(intervall);
                        notifyChanged();
                    }
                });

        dialog.show();
    }

    private void updateIntervallSummary() {
        if (intervall == 0) {
            // Zero gets its own text instead of "0d 0h 0min".
            setSummary(R.string.account_settings_intervall_inaktive);
        } else {
            long span = intervall;

            String defSum = getContext().getText(R.string.account_settings_sync_interval_summary).toString();

            // The seconds are split into whole units from largest to smallest. Example: 93784
            // gives 1 day, leaving 7384, then 2 hours, leaving 184, then 3 minutes.
            long days = TimeUnit.SECONDS.toDays(span);
            span -= TimeUnit.DAYS.toSeconds(days);
            long hours = TimeUnit.SECONDS.toHours(span);
            span -= TimeUnit.HOURS.toSeconds(hours);
            long min = TimeUnit.SECONDS.toMinutes(span);
            span -= TimeUnit.MINUTES.toSeconds(min);

            // Seconds left in span are not shown, so 93784 becomes "…: 1d 2h 3min".
            setSummary(String.format("%s: %dd %dh %dmin", defSum, days, hours, min));
        }
    }
}
