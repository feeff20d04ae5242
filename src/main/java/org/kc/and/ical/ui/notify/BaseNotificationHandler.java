/*
 * Runs notification work on the given HandlerThread's looper: the public methods only post CREATE
 * or CLEAR messages, and subclasses build the notification in handleMessage after calling super,
 * which handles CLEAR here. A subclass may start an UpdateNotificationTask, a background thread
 * that posts UPDATE each second until CLEAR stops it. The number a subclass posts its notification
 * under is kept in mNotificationNumber, so CLEAR cancels exactly that notification under
 * NOTIFY_TAG.
 */
package org.kc.and.ical.ui.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

public abstract class BaseNotificationHandler extends Handler {

	protected static final String NOTIFY_TAG = "ICalSync";
	
	protected static final int NOTIFY_CREATE = 1;
	protected static final int NOTIFY_UPDATE = 2;
	protected static final int NOTIFY_CLEAR = 3;
	
	protected final Context mContext;
	protected int mNotificationNumber = 0;
	/**
	 * Static, so each new handler's constructor replaces it and all handlers share it; this lets
	 * cancleAllNotifications work without an instance.
	 */
	protected static NotificationManager mNotificationManager;
	
	/**
	 * Raised by subclass setters and lowered when UPDATE is handled, so unchanged state is not
	 * re-posted.
	 */
	protected boolean mUpdateNotification = false;
	protected UpdateNotificationTask mNotifticationTask;
	protected Notification mNotification;
	protected RemoteViews mNotifyView;

	public BaseNotificationHandler(HandlerThread uiThread, Context context) {
		super(uiThread.getLooper());
		mContext = context;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void cancleAllNotifications() {
		if(mNotificationManager != null)
			mNotificationManager.cancelAll();
	}
	
	public void createNotification(String calendarName) {
		Message msg = obtainMessage(NOTIFY_CREATE);
		msg.obj = calendarName;
		sendMessage(msg);
	}
	
	public void cancelNotification() {
		sendMessage(obtainMessage(NOTIFY_CLEAR));
	}

	
	@Override
	public void handleMessage(Message msg) {

		try {
			switch (msg.what) {
			case NOTIFY_CLEAR:
				if(mNotifticationTask != null)
					mNotifticationTask.stop();
				// Zero means nothing is posted or it is already cancelled; resetting to 0 makes a
				// repeated CLEAR do nothing.
				if(mNotificationManager != null && mNotificationNumber > 0) {
					mNotificationManager.cancel(NOTIFY_TAG, mNotificationNumber);
					mNotificationNumber = 0;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("AbstractNotificationHandler","Error while updating notification", e);
		}
	}

	
	/**
	 * creates and starts a new update notification task
	 */
	protected void createUpdateNotificationTask() {
		mNotifticationTask = new UpdateNotificationTask();
		Thread t = new Thread(mNotifticationTask);
		t.start();
	}
	
	/**
	 * sends an update message to the handler once per second until stopped
	 */
	private class UpdateNotificationTask implements Runnable {
		
		// Set before the thread starts, so a stop() that comes first is kept. Volatile, so the
		// loop sees a stop() from the handler's thread.
		private volatile boolean running = true;
		
		public void stop() {
			running = false;
		}
		
		@Override
		public void run() {
			while (running) {
				BaseNotificationHandler.this.sendMessage(BaseNotificationHandler.this.obtainMessage(NOTIFY_UPDATE));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
