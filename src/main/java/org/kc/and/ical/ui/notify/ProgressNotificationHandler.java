/*
 * Shows an ongoing sync notification with a progress bar for one calendar and refreshes it on the
 * handler's thread. Callers post createNotification, then call updateProgress from any thread; the
 * setters only store text, max, progress or the looping (indeterminate) mode and raise
 * mUpdateNotification. The update task started on CREATE posts UPDATE each second, and UPDATE
 * redraws the kept RemoteViews and re-posts the notification only when that flag is raised, so
 * there is at most one redraw per second however often progress changes. cancelNotification stops
 * the task and removes the notification.
 */
package org.kc.and.ical.ui.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import org.kc.and.ical.R;

public class ProgressNotificationHandler extends BaseNotificationHandler {

	private CharSequence mNotifyText = "";
	private int mNotifyMax = 1;
	private int mNotifyProcess = 0;
	private boolean mNotifyLoop = true;

	public ProgressNotificationHandler(HandlerThread uiThread, Context context) {
		super(uiThread, context);
	}

	public void updateProgress(String text) {
		mNotifyText = text;
		mUpdateNotification = true;
	}
	
	public void updateProgress(CharSequence text) {
		mNotifyText = text;
		mUpdateNotification = true;
	}
	
	/**
	 * Switches back to a looping bar; the stored max and progress stay for a later determinate
	 * update.
	 */
	public void updateProgress() {
		mNotifyLoop = true;
		mUpdateNotification = true;
	}

	public void updateProgress(int max, int progress) {
		mNotifyMax = max;
		mNotifyProcess = progress;
		mNotifyLoop = false;
		mUpdateNotification = true;
	}

	/**
	 * Keeps the max from an earlier call, which is 1 if no max was ever given.
	 */
	public void updateProgress(int progress) {
		mNotifyProcess = progress;
		mNotifyLoop = false;
		mUpdateNotification = true;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		try {
			switch (msg.what) {
			case NOTIFY_CREATE:
				String calendarName = (String) msg.obj;
				// create new notification
				mNotification = new Notification(
						android.R.drawable.ic_popup_sync,
						String.format(mContext.getText(
								R.string.notification_bar_title).toString(),
								calendarName), System.currentTimeMillis());
				mNotification.flags |= Notification.FLAG_NO_CLEAR; // don't
																	// clear on
																	// clear all
				mNotification.flags |= Notification.FLAG_ONGOING_EVENT; // set
																		// as
																		// ongoing
																		// task

				// set notification text
				mNotifyView = new RemoteViews(mContext.getPackageName(),
						R.layout.notify_progress);
				mNotifyView.setImageViewResource(R.id.image, R.drawable.icon);
				mNotifyView.setTextViewText(
						R.id.text,
						String.format(mContext.getText(
								R.string.notification_bar_title).toString(),
								calendarName));
				// Begins as an indeterminate bar until a setter with a progress value arrives.
				mNotifyView.setProgressBar(R.id.progress, 1, 0, true);

				// don't show any activity on selected
				mNotification.contentIntent = PendingIntent.getActivity(
						mContext, 0, new Intent(), 0);
				mNotification.contentView = mNotifyView;

				// Send the notification.
				// The notification number is kept to cancel it later.
				mNotificationNumber = NotificationNumbers.getNotificationNumber();
				mNotificationManager.notify(NOTIFY_TAG, mNotificationNumber,
						mNotification);

				// create a thread for updating the progress bar
				createUpdateNotificationTask();
				break;

			case NOTIFY_UPDATE:
				if (mUpdateNotification) {
					mUpdateNotification = false;
					// Progress is capped at the max, e.g. max 10 and progress 12 is drawn as a
					// full bar of 10.
					if (mNotifyProcess > mNotifyMax)
						mNotifyProcess = mNotifyMax;
					mNotifyView.setProgressBar(R.id.progress, mNotifyMax,
							mNotifyProcess, mNotifyLoop);
					mNotifyView.setTextViewText(R.id.text, mNotifyText);
					mNotificationManager.notify(NOTIFY_TAG,
							mNotificationNumber, mNotification);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e("ProgressNotificationHandler",
					"Error while updating notification", e);
		}
	}
}
