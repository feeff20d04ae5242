/*
 * Lets a progress dialog be changed from any thread. Each public method posts a message to this
 * Handler, and handleMessage applies the messages to the dialog, in posting order, on the thread
 * whose Looper was current when the handler was created. The handler must therefore be created on
 * the thread that owns the dialog, and that thread needs a Looper.
 */
package org.kc.and.ical.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Handler that updates a progress dialog, so that it
 * can be driven from a background thread.
 */
public class ProgressDialogHandler extends Handler {
	private static final int MSG_MAX = 1;
	private static final int MSG_PROGRESS = 2;
	private static final int MSG_CLOSE = 3;
	private static final int MSG_STYLE = 4;
	private static final int MSG_MESSAGE = 5;
	
	private ProgressDialog progressDialog;

	public ProgressDialogHandler(ProgressDialog dialog)
	{
		progressDialog = dialog;
	}

	public void DismissDialog()
	{
		sendMessage(this.obtainMessage(MSG_CLOSE));
	}

	public void SetMax(int max)
	{
		sendMessage(this.obtainMessage(MSG_MAX, max, 0));
	}
	public void SetProgress(int progress)
	{
		sendMessage(this.obtainMessage(MSG_PROGRESS, progress, 0));
	}
	
	/**
	 * arg1 carries the style: 1 selects the indeterminate spinner, and any other value selects the
	 * horizontal bar.
	 */
	public void SetStyleRing()
	{
		sendMessage(this.obtainMessage(MSG_STYLE, 1, 0));
	}

	public void SetStyleHorizontal()
	{
		sendMessage(this.obtainMessage(MSG_STYLE, 2, 0));
	}

	public void SetMessage(CharSequence message)
	{
		sendMessage(this.obtainMessage(MSG_MESSAGE, message));
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case MSG_MAX:
				progressDialog.setMax(msg.arg1);
				break;
			
			case MSG_PROGRESS:
				progressDialog.setProgress(msg.arg1);
				break;

			case MSG_CLOSE:
				// dismiss can throw IllegalArgumentException when the dialog's window is already
				// gone. It is ignored, so a late close does not crash.
				try
				{
					progressDialog.dismiss();
				}
				catch (IllegalArgumentException ignored)
				{
				}
				break;
				
			case MSG_STYLE:
				if (msg.arg1 == 1)
				{
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				else
				{
					progressDialog.hide();
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.show();
				}
				break;
				
			case MSG_MESSAGE:
				// A null message is skipped, leaving the current text in place.
				CharSequence message = (CharSequence) msg.obj;
				if (message != null)
				progressDialog.setMessage(message);
				break;
		}
	}
}
