package org.kc.and.ical.io;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.DialogManager;
import org.kc.and.ical.ui.ProgressDialogHandler;

/**
 * Test a connection and show a status dialog (with cancel option)
 */
public class ConnectivityTest {

	private class ConnectTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			try{
				
				testConnection();
				
			}catch(Exception e){
				Log.e("ConnectTask","Unexpected Exception!",e);
			}
			
			// Cleared before endTest so endTest does not cancel the task that is calling it.
			task = null;
			// This runs on the background thread, so the dialog is dismissed and the test listener
			// is called from that thread, not the UI thread.
			endTest();
			
			// The result is delivered through ITestListener, so the AsyncTask result is not used.
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			if(progressHandler != null)
				progressHandler.DismissDialog();
			progressHandler = null;
			if(task != null)
				task = null;
			super.onCancelled();
		}
	}

	public static final String TAG = "ConnectivityTest";

	private Context context;

	private Preferences preferences;

	private ProgressDialogHandler progressHandler;

	private ConnectTask task;

	private boolean testPased;
	private int lastErrorCode = 0;

	private Exception lastException = null;


	private ITestListener testListener;
	
	public ConnectivityTest(Activity context, Preferences preferences, ITestListener testListener){
		this.context = context;
		this.preferences = preferences;
		this.testListener = testListener;
	}
	
	/**
	 * @return the lastErrorCode
	 */
	public int getLastErrorCode() {
		return lastErrorCode;
	}
	
	/**
	 * Reset the last error code
	 */
	public void clearErrorCode(){
		this.lastErrorCode = 0;
	}
	
	/**
	 * Check if the last test was successful
	 * 
	 * @return true if the test was successful, false if not
	 */
	public boolean testPassed(){
		return this.lastErrorCode == 0;
	}
	
	/**
	 * Start the test asynchron, if there are preferences set
	 */
	public void startTest(){
		// Without valid preferences no task starts and the listener is never called. Only
		// ERROR_PREFERENCE_VALIDATION shows the outcome.
		clearErrorCode();
		lastException = null;
		
		if (preferences != null && preferences.validatePreferences()) {
			
			progressHandler = 
				DialogManager.showProgressDialog(context, 
					R.string.connection_test_message_connecting, false,
					new DialogInterface.OnCancelListener() {
						/* (non-Javadoc)
						 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
						 */
						@Override
						public void onCancel(DialogInterface arg0) {
							if(task != null)
								task.cancel(true);
							task = null;
							if(progressHandler != null)
								progressHandler.DismissDialog();
							progressHandler = null;
						}
					});
			
			// Stays false if no connection is created or the test is cancelled.
			testPased = false;
			
			task = new ConnectTask();
			task.execute();
		} else {
			this.lastErrorCode = Connections.ERROR_PREFERENCE_VALIDATION;
		}
	}
	
	/**
	 * End the test and give back the result
	 */
	public void endTest(){
		if(task != null)
			task.cancel(true);
		
		if(progressHandler != null)
			progressHandler.DismissDialog();
		
		if(testListener != null)
			testListener.OnTestEnded(this.testPased, this.getLastErrorCode(), this.lastException);
	}

	protected void testConnection() {
		IConnection conn = Connections.getConnection(context, preferences, new ICalendarStreamListener(){

			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnStatusChange(int)
			 */
			@Override
			public void OnStatusChange(int status) {
				if(status == Connections.STATE_READING_CALENDAR){
					progressHandler.SetMessage(context.getText(R.string.connection_test_message_reading));
				}
			}
			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnAvaliableSet(int)
			 */
			@Override
			public void OnAvaliableSet(int size) {
				progressHandler.SetMax(size);
			}
			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnReadBytesChange(int)
			 */
			@Override
			public void OnReadBytesChange(int bytesLeft) {
				progressHandler.SetProgress(bytesLeft);
			}
			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnError(java.lang.Error)
			 */
			@Override
			public void OnError(Error e) {
				// Wrapped so a single Exception field can hold both kinds of failure for
				// OnTestEnded.
				lastException  = new Exception(e);
			}
			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnException(java.lang.Exception)
			 */
			@Override
			public void OnException(Exception e) {
				lastException  = e;
			}
			/* (non-Javadoc)
			 * @see org.kc.and.ical.ICalendarStreamListener#OnSetErrorCode(int)
			 */
			@Override
			public void OnSetErrorCode(int errorcode) {
				lastErrorCode = errorcode;
			}
			/**
			 * shows the sent bytes as progress
			 */
			@Override
			public void OnSendBytesChange(int bytesSend) {
				progressHandler.SetProgress(bytesSend);
			}
			
		});
		// A null connection leaves testPased false.
		if(conn != null){
			testPased = conn.testConnection();
		}
	}
	
	public interface ITestListener {
		/**
		 * The test has ended
		 * @param testPassed did the test end without error?
		 * @param errorCode 
		 */
		void OnTestEnded(boolean testPassed, int errorCode, Exception e);
	}

}
