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
import org.kc.and.ical.ui.activity.ErrorActivity;

public class ErrorNotificationHandler extends BaseNotificationHandler {
	
	public ErrorNotificationHandler(HandlerThread uiThread, Context context) {
		super(uiThread, context);
	}
	
	/**
	 * The notification appears only once the handler thread processes the message. The returned
	 * handler is what can cancel it later.
	 */
	public static ErrorNotificationHandler showErrorNotification(HandlerThread uiThread, Context context, int errorID, Exception e) {
		ErrorNotificationHandler handler = new ErrorNotificationHandler(uiThread, context);
		handler.createNotification(errorID, e);
		return handler;
	}

	public void createNotification(int errorID) {
		Message msg = obtainMessage(NOTIFY_CREATE);
		msg.arg1 = errorID;
		sendMessage(msg);
	}
	
	public void createNotification(int errorID, Exception e) {
		Message msg = obtainMessage(NOTIFY_CREATE);
		msg.obj = e;
		msg.arg1 = errorID;
		sendMessage(msg);
	}

	
	@Override
	public void handleMessage(Message msg) {
		// The base class handles NOTIFY_CLEAR; this class adds NOTIFY_CREATE.
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			case NOTIFY_CREATE:
				Exception ex = null;
				if(msg.obj != null)
					ex = (Exception)msg.obj;
				
                //create notification
                mNotification = new Notification(
                        android.R.drawable.ic_dialog_alert,
                        mContext.getText(R.string.notification_error),
                        System.currentTimeMillis());
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL; //delete after click 
                
                //set notification text
                RemoteViews errorView = new RemoteViews(mContext.getPackageName(), R.layout.notify_error);
                errorView.setTextViewText(R.id.title, mContext.getText(R.string.notification_error));
                // arg1 is used as a string resource id, so errorID must name a string resource. A
                // bad id throws and is logged below.
                errorView.setTextViewText(R.id.text, mContext.getText(msg.arg1));
                
                // The PendingIntent to launch our activity if the user selects this notification
                Intent errorIntent = new Intent(mContext, ErrorActivity.class);
                errorIntent.putExtra("error_id", msg.arg1);
                if(ex != null)
                	errorIntent.putExtra("exception", ex);
                // The notification number is kept to cancel it later. It is also the request code,
                // so each error notification has its own PendingIntent with its own extras.
                mNotificationNumber = NotificationNumbers.getNotificationNumber();
                mNotification.contentIntent = PendingIntent.getActivity(mContext, mNotificationNumber, errorIntent, 0);
                mNotification.contentView = errorView;
				
                // Send the notification.
                // Uses the static manager set in the base constructor.
                mNotificationManager.notify(NOTIFY_TAG, mNotificationNumber, mNotification);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.e("ErrorNotificationHandler","Error while updating notification", e);
		}
	}
}
