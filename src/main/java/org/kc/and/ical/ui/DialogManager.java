/*
 * Builds and shows alert dialogs and progress dialogs for a given context. The alert overloads
 * turn resource ids into text and pass it to the CharSequence version. That version always adds an
 * OK button and adds a second button only when its label is non-empty. Progress dialogs are
 * configured and shown at once, and showProgressDialog wraps one in a ProgressDialogHandler so
 * that its bar, style and message can be changed later through posted messages.
 */
package org.kc.and.ical.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Dialog manager
 */
public abstract class DialogManager
{
	/**
	 * @param context context
	 * @param titleId resource id of title
	 * @param messageId resource id of message
	 */
	public static void showAlertDialog(Context context, int titleId, int messageId)
	{
		// Icon id 0 means no icon, because the full overload only calls setIcon for a non-zero id.
		showAlertDialog(context, titleId, messageId, 0);
	}

	public static void showAlertDialog(Context context, int titleId, int messageId, int iconId)
	{
		// The empty label means no extra button is added, so the null listener is never attached.
		showAlertDialog(context, titleId, context.getText(messageId), iconId, "", null);
	}

	public static void showAlertDialog(Context context, int titleId, int messageId, int iconId, int btnTextId, DialogInterface.OnClickListener clickListener)
	{
		showAlertDialog(context, titleId, context.getText(messageId), iconId, context.getText(btnTextId), clickListener);
	}
	
	public static void showAlertDialog(Context context, int titleId, CharSequence message, int iconId, CharSequence btnText, DialogInterface.OnClickListener clickListener)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		
		builder.setTitle(titleId)
			.setCancelable(true)
			.setMessage(message)
			.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
		if (iconId != 0)
			builder.setIcon(iconId);
		
		// Only a non-empty label adds the neutral button wired to clickListener; the OK button set
		// above only dismisses the dialog.
		if (btnText.length() > 0)
			builder.setNeutralButton(btnText, clickListener);

		try{
			// If the context's window can no longer host a dialog, show throws BadTokenException,
			// and the message is shown as a long Toast instead, without title or buttons.
			builder.create().show();
		} catch (WindowManager.BadTokenException ex) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @return progress dialog
	 */
	public static ProgressDialogHandler showProgressDialog(Context context, int messageId, boolean ring, DialogInterface.OnCancelListener cancelListener)
	{
		// The handler gets the already-shown dialog, so later SetMax, SetProgress or DismissDialog
		// calls act on it through queued messages.
		return new ProgressDialogHandler(createProgressDialog(context, context.getText(messageId).toString(), ring, cancelListener));
	}
	
	/**
	 * @param context context
	 * @param message message
	 * @param ring progress style spinner or bar
	 * @param cancelListener on cancel listener
	 * @return the created dialog
	 */
	public static ProgressDialog createProgressDialog(Context context, String message, boolean ring, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// With ring true the default spinner style is kept and the dialog is indeterminate;
		// otherwise a horizontal bar starts at 0 of 1 until a caller sets a real maximum.
		progressDialog.setIndeterminate(ring);
		
		if (ring == false)
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(1);
			progressDialog.setProgress(0);
		}
		
		// A null listener makes the dialog non-cancelable, so the user cannot close it and the
		// caller must dismiss it.
		if (cancelListener == null)
		{
			progressDialog.setCancelable(false);
		}
		else
		{
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(cancelListener);
		}

		progressDialog.show();
		return progressDialog;
	}
}
