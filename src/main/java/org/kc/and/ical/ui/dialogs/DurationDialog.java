/*
 * Builds an alert dialog that splits a number of seconds into day, hour, minute and second fields.
 * On OK it adds the fields back up into seconds for the listener. Cancel calls nothing.
 */
package org.kc.and.ical.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.kc.and.ical.R;

/**
 * Lets the user set a duration in days, hours, minutes and, when ShowSeconds is on, seconds.
 */
public abstract class DurationDialog {

	/** Static, so it applies to every dialog created after it is set. */
	public static boolean ShowSeconds = true;

	public interface OnChangeListener {
		void OnChange(long seconds);
	}

	public static Dialog createDurationDialog(Context context, LayoutInflater inflater, long seconds,
			final OnChangeListener listener) {
		View view = inflater.inflate(R.layout.duration_picker, null);
		final EditText day = (EditText) view.findViewById(R.id.day);
		final EditText hour = (EditText) view.findViewById(R.id.hour);
		final EditText minute = (EditText) view.findViewById(R.id.minute);
		final EditText second = (EditText) view.findViewById(R.id.second);
		// For 93784 s the fields read 1, 2, 3 and 4: 93784/86400 = 1, 93784/3600%24 = 2,
		// 93784/60%60 = 3 and 93784%60 = 4.
		day.setText(Long.toString(seconds / 86400));
		hour.setText(Long.toString(seconds / 3600 % 24));
		minute.setText(Long.toString(seconds / 60 % 60));
		second.setText(Long.toString(seconds % 60));
		// Copied now, so the OK handler follows the setting this dialog was built with even if
		// ShowSeconds changes later.
		final boolean showSeconds = ShowSeconds;
		if (!showSeconds) {
			second.setVisibility(View.GONE);
			view.findViewById(R.id.second_label).setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The fields are not range-checked, so 90 in the minute field counts as
						// 5400 s. When seconds are hidden, the value left in that hidden field is
						// ignored.
						listener.OnChange(read(day) * 86400 + read(hour) * 3600 + read(minute) * 60
								+ (showSeconds ? read(second) : 0));
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** An empty or unreadable field counts as 0. */
	private static long read(EditText field) {
		try {
			return Long.parseLong(field.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
