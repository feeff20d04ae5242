/*
 * Runs one export of the device calendar on an AsyncTask background thread: it builds an ical4j
 * Calendar from device events, opens a connection to the configured source through Connections,
 * and hands the calendar to that connection while updating a progress notification. The connection
 * reports status, byte counts and failures through an anonymous ICalendarStreamListener that
 * writes lastException and lastErrorCode on this task; those fields are checked right after the
 * connection is created and choose the error message shown on failure. The body runs under a
 * static lock, so the work of two ExportCalendarTask instances never overlaps. The caller polls
 * isDone, which becomes true in the finally block on success, failure or early return.
 */
package org.kc.and.ical.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.util.Log;

import net.fortuna.ical4j.model.Calendar;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.calendar.CalendarBuilder;
import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.notify.ErrorNotificationHandler;
import org.kc.and.ical.ui.notify.ProgressNotificationHandler;
import org.kc.and.utility.Analytics;

/**
 * Exports the device calendar to the configured source.
 */
public class ExportCalendarTask extends AsyncTask<Void, Void, Void>
{
  private static final String TAG = "ExportCalendarTask";
  private Preferences preferences;
  private Context context;
  private HandlerThread uiThread;
  /**
   * Static, so it is shared by every ExportCalendarTask; ImportCalendarTask declares its own
   * separate lock object.
   */
  private static final Object sync_lock = new Object();
  private Account account;
  /**
   * Volatile because it is written on the task's background thread and read by the polling thread
   * through isDone.
   */
  private volatile boolean exportDone = false;
  /**
   * Set by the listener; when non-null it is the exception shown in the error notification instead
   * of the one caught.
   */
  private Exception lastException = null;
  /**
   * Zero means no error; any other value set by the listener fails the run and is turned into a
   * message id by Connections.getErrorMessageId.
   */
  private int lastErrorCode = 0;
  private int lastErrorTextId = 0;

  /**
   * init ExportCalendarTask
   * 
   * @param preferences
   *          Preferences to use
   * @param context
   *          the context
   * @param uiThread
   *          the UI thread ("UIHandler")
   */
  public ExportCalendarTask(Preferences preferences, Context context, HandlerThread uiThread)
  {
    this.preferences = preferences;
    this.context = context;
    this.uiThread = uiThread;
  }

  /**
   * init ExportCalendarTask
   * 
   * @param preferences
   *          Preferences to use
   * @param context
   *          the context
   * @param uiThread
   *          the UI thread ("UIHandler")
   * @param account
   *          the account
   */
  public ExportCalendarTask(Preferences preferences, Context context, HandlerThread uiThread,
      Account account)
  {
    // The account is kept only so that a failed run can cancel the sync for it.
    this(preferences, context, uiThread);
    this.account = account;
  }

  /**
   * check if export is done
   * 
   * @return true if done, else false
   */
  public boolean isDone()
  {
    // True once doInBackground has reached its finally block, whatever the outcome.
    return this.exportDone;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    Log.d(TAG, "Start exporting calendar");

    // progress notification handler
    final ProgressNotificationHandler notifyHandler = new ProgressNotificationHandler(uiThread, context);

    // create the progress notification
    if (preferences.shouldNotifyProgress())
      notifyHandler.createNotification(preferences.getCalendarName());

    // lock current instance
    synchronized (sync_lock)
    {
      // update progress
      notifyHandler.updateProgress();
      notifyHandler.updateProgress(context
          .getText(R.string.notification_text_collecting_events));

      try
      {
        // create calendar
        Calendar cal = CalendarBuilder.buildCalendar(context, preferences, notifyHandler, uiThread);
        // No calendar: the events could not be read, and that error is already shown.
        if (cal == null)
          return null;
        // Only VEVENT components are counted for the analytics report.
        Analytics.sendEventsExport(context, cal.getComponents("VEVENT").size());

        Log.d(TAG, "setup connection");

        // create connection
        IConnection conn = Connections.getConnection(context, preferences, new ICalendarStreamListener() {

          @Override
          public void OnStatusChange(int status)
          {
            switch (status)
            {
              // Only reading and parsing change the progress text; other states are ignored.
              case Connections.STATE_READING_CALENDAR:
                notifyHandler.updateProgress(
                    ExportCalendarTask.this.context.getText(R.string.import_preview_message_reading));
                break;
              case Connections.STATE_PARSING_CALENDAR:
                notifyHandler.updateProgress(
                    ExportCalendarTask.this.context.getText(R.string.import_preview_message_parseing));
                break;
              default:
                break;

            }

          }

          @Override
          public void OnAvaliableSet(int available)
          {
            // Forwards the size reported by the connection with zero as the second argument,
            // resetting the progress before byte callbacks arrive.
            notifyHandler.updateProgress(available, 0);

          }

          @Override
          public void OnReadBytesChange(int bytes)
          {
            notifyHandler.updateProgress(bytes);
          }

          @Override
          public void OnError(Error e)
          {
            // Wrapped because the single lastException field holds only Exception, not Error.
            lastException = new Exception(e);

          }

          @Override
          public void OnException(Exception lastExecption)
          {
            lastException = lastExecption;
          }

          @Override
          public void OnSetErrorCode(int lastErrorCode)
          {
            ExportCalendarTask.this.lastErrorCode = lastErrorCode;
          }

          @Override
          public void OnSendBytesChange(int bytes)
          {
            notifyHandler.updateProgress(bytes);
          }
        });

        // connection established?
        if (conn == null || lastErrorCode != 0)
        {
          // A null connection or any error code reported while connecting aborts the export; the
          // catch block then maps lastErrorCode to the message.
          throw new Exception("Can't connect to source");
        }

        if (lastException != null)
        {
          // Rethrows an exception the listener recorded during setup, so it goes through the same
          // catch block.
          throw lastException;
        }

        // write to source
        notifyHandler.updateProgress(context
            .getText(R.string.notification_text_export_calendar));
        // Writes the built calendar to the source and then closes the connection; a throw from
        // either lands in the catch block.
        conn.setCalendar(cal);
        conn.close();

      }
      catch (Exception e)
      {
        notifyHandler.cancelNotification();

        // show error notification
        if (this.preferences.shouldNotifyErrors())
        {
          // Message id is lastErrorCode mapped by Connections; the exception shown is the
          // listener's if one was recorded, else the caught one.
          ErrorNotificationHandler.showErrorNotification(uiThread, context,
              this.lastErrorTextId != 0 ? this.lastErrorTextId : Connections.getErrorMessageId(this.lastErrorCode),
              this.lastException != null ? this.lastException : e);
        }
        // cancel automatic sync
        if (account != null)
        {
          // Tasks created without an account skip this step.
          ContentResolver.cancelSync(account, CalendarContract.STANDARD_PROVIDER);
        }

      }
      finally
      {
        // Also runs after the catch and after the early return for a null calendar, so the
        // progress notification is always removed.
        notifyHandler.cancelNotification();
        this.exportDone = true;
      }
    }
    return null;
  }
}
