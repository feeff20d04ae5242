/*
 * Runs one import of a source calendar into a device calendar on an AsyncTask background thread.
 * It opens a connection through Connections, reads an ItemCollection, deletes earlier imported
 * events (those whose sync local id matches icsync2_%), then walks the imported events still in
 * the calendar: rows changed on the device are passed to markEvent and skipped, the others are
 * updated from the collection and get their reminders replaced. Events from getNewEvents are then
 * bulk-inserted, their row ids looked up to build reminders, and every collected reminder is
 * inserted at the end. Connection callbacks and clearEvents record failures in lastException,
 * lastErrorCode and lastErrorTextId, which pick the error notification; a static lock keeps two
 * imports from running at once, and isDone reports completion to the polling caller.
 */
package org.kc.and.ical.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.kc.and.ical.ICalendarStreamListener;
import org.kc.and.ical.R;
import org.kc.and.ical.calendar.CalendarContract;
import org.kc.and.ical.calendar.CalendarUtility;
import org.kc.and.ical.calendar.Event;
import org.kc.and.ical.calendar.Events;
import org.kc.and.ical.calendar.ItemCollection;
import org.kc.and.ical.calendar.Reminders;
import org.kc.and.ical.io.connection.Connections;
import org.kc.and.ical.io.connection.IConnection;
import org.kc.and.ical.pref.Preferences;
import org.kc.and.ical.ui.notify.ErrorNotificationHandler;
import org.kc.and.ical.ui.notify.ProgressNotificationHandler;
import org.kc.and.utility.Analytics;

/**
 * Imports the ics file into the device calendar.
 */
public class ImportCalendarTask extends AsyncTask<Void, Void, Void>
{
  private static final String TAG = "ImportCalendarTask";
  private Preferences preferences;
  private Context context;
  private HandlerThread uiThread;
  /**
   * Static, so it is shared by every ImportCalendarTask instance; it does not exclude
   * ExportCalendarTask, which has its own lock.
   */
  private static final Object sync_lock = new Object();
  private Account account;
  /**
   * Volatile because the background thread writes it and the polling thread reads it through
   * isDone.
   */
  private volatile boolean importDone = false;
  /**
   * Written by the listener and by clearEvents; when non-null it is the exception shown instead of
   * the one caught.
   */
  private Exception lastException = null;
  /**
   * Zero means no error; the listener sets any other value, which fails the run at the next check.
   */
  private int lastErrorCode = 0;
  /**
   * Set only by clearEvents; when non-zero it overrides the message id derived from lastErrorCode.
   */
  private int lastErrorTextId = 0;

  /**
   * init ImportCalendarTask
   * 
   * @param preferences
   *          Preferences to use
   * @param context
   *          the context
   * @param uiThread
   *          the UI thread ("UIHandler")
   */
  public ImportCalendarTask(Preferences preferences, Context context, HandlerThread uiThread)
  {
    this.preferences = preferences;
    this.context = context;
    this.uiThread = uiThread;
  }

  /**
   * init ImportCalendarTask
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
  public ImportCalendarTask(Preferences preferences, Context context, HandlerThread uiThread,
      Account account)
  {
    // The account is kept only so that a failed run can cancel the sync for it.
    this(preferences, context, uiThread);
    this.account = account;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    Log.d(TAG, "Start importing calendar");

    // get resolver
    ContentResolver resolver = context.getContentResolver();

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
          .getText(R.string.notification_text_reading_calendar));

      try
      {
        // create the calendar id if needed
        if (preferences.isNewCalendar() && preferences.getCalendarID() == 0)
        {
          // Only for a new calendar whose stored id is still 0: the id from CalendarUtility is
          // stored in the preferences and saved, and all later queries use it.
          preferences.setCalendarID(CalendarUtility.getCalendarID(preferences, context));
          preferences.saveCalendarID();
        }

        Log.d(TAG, "setup connection");

        // create connection
        IConnection conn = Connections.getConnection(context, preferences, new ICalendarStreamListener() {

          @Override
          public void OnStatusChange(int status)
          {
            switch (status)
            {
              case Connections.STATE_READING_CALENDAR:
                notifyHandler.updateProgress(
                    ImportCalendarTask.this.context.getText(R.string.import_preview_message_reading));
                break;
              case Connections.STATE_PARSING_CALENDAR:
                notifyHandler.updateProgress(
                    ImportCalendarTask.this.context.getText(R.string.import_preview_message_parseing));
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
            ImportCalendarTask.this.lastErrorCode = lastErrorCode;
          }

          @Override
          public void OnSendBytesChange(int bytes)
          {
            notifyHandler.updateProgress(bytes);
          }
        });

        // connection established?
        if (conn == null || this.lastErrorCode != 0)
        {
          // The text carries the numeric message id; the catch block resolves the shown message
          // from lastErrorCode itself.
          throw new Exception("Can't connect to source. Error: " + Connections.getErrorMessageId(lastErrorCode));
        }

        if (lastException != null)
        {
          throw lastException;
        }

        // load calendar
        Log.d(TAG, "loading calendar");
        // Reads and parses the source; listener callbacks during this call may set lastErrorCode
        // or lastException, which is why both are checked again below.
        ItemCollection items = conn.getItems();

        if (items == null)
        {
          // A null collection fails first, before the error code and exception checks.
          throw new Exception("No events found. Error: " + Connections.getErrorMessageId(lastErrorCode));
        }

        if (lastErrorCode != 0)
        {
          throw new Exception("Can't load calendar from resource. Error: items==null");
        }

        if (lastException != null)
        {
          throw lastException;
        }

        Log.d(TAG, String.format("got %s events", items.eventCount()));
        // eventCount is logged and reported before any change to the device calendar.
        Analytics.sendEventsImport(context, items.eventCount());

        if (preferences.isNewCalendar())
        {
          // Colour and timezone are applied only for calendars this app creates; the timezone is
          // the one parsed from the source.
          CalendarUtility.setCalendarColor(preferences, context);
          CalendarUtility.setCalendarTimezone(preferences, context, items.getCalendarTimezone());
        }

        // clear the calendar entries
        clearEvents(preferences, resolver);

        // contentValues for all reminders
        Vector<ContentValues> reminderValues = new Vector<ContentValues>();

        // get all current events
        Cursor c = getCurrentEvents(preferences, resolver);

        // numDirty counts rows skipped because they were changed on the device; num is the 1-based
        // position used as progress.
        int numDirty = 0, num;

        // is there something to do?
        if (c != null)
        {
          // update progress
          notifyHandler.updateProgress(context.getText(R.string.notification_text_update_events));
          boolean updateErrorShown = false;
          // Progress total is the number of rows the cursor returned.
          notifyHandler.updateProgress(c.getCount(), 0);

          // column indexes of event cursor
          int col_id = c.getColumnIndex(Events.Fields.ID());
          int col_sync_local_id = c.getColumnIndex(Events.Fields.SYNC_LOCAL_ID());
          int col_sync_dirty = c.getColumnIndex(Events.Fields.SYNC_DIRTY());

          num = 0;
          numDirty = 0;

          while (c.moveToNext())
          {
            num++;

            notifyHandler.updateProgress(num);

            int id = c.getInt(col_id);
            String sync_local_id = c.getString(col_sync_local_id);
            boolean sync_dirty;
            // Only the value 1 counts as dirty; 0 or any other value takes the update path.
            if (c.getInt(col_sync_dirty) == 1)
              sync_dirty = true;
            else
              sync_dirty = false;

            if (sync_dirty)
            {
              // mark the locally changed event in the item collection
              numDirty++;
              // The dirty row is left as it is in the calendar; its sync id is handed to markEvent
              // and the loop moves to the next row.
              items.markEvent(sync_local_id);

              continue;
            }

            // Finds the source event with the same sync local id as this calendar row.
            Event event = items.getExistingEvent(sync_local_id);

            // update sync-time
            event.setSyncTime();

            // create ContentValues for update
            ContentValues cv = event.getContentValues(true);

            // update event
            try
            {
              // Updates the row by its _id; the new reminders are collected before the old ones
              // are deleted but inserted only after all loops, so the new set replaces the old
              // one.
              resolver.update(Events.getAuthorityUri(), cv,
                  Events.Fields.ID() + "=?",
                  new String[] { Integer.toString(id) });

              // collect reminders of the updated event
              reminderValues.addAll(event.getReminderValues(id));

              // delete old reminders in the calendar
              resolver.delete(Reminders.getAuthorityUri(),
                  Reminders.Fields.EVENT_ID() + "=?",
                  new String[] { Integer.toString(id) });
            }
            catch (Exception e)
            {
              // show error notification only once
              Log.e("ImportCalendarTask", "Can't update existing event", e);
              // A failing update does not stop the loop; only the first failure raises a
              // notification, later ones are only logged.
              if (!updateErrorShown)
              {
                updateErrorShown = true;
                // show error notification
                if (this.preferences.shouldNotifyErrors())
                {
                  ErrorNotificationHandler.showErrorNotification(uiThread, context,
                      R.string.notification_error_event_update_failed, e);
                }
              }
            }
          }

          // log dirty count
          if (numDirty > 0)
            Log.d(TAG, String.format("%s events were dirty and thou not updated", numDirty));

          // Closed only on this path, after the loop has consumed every row.
          c.close();
        }

        // insert events
        notifyHandler.updateProgress(context
            .getText(R.string.notification_text_insert_events));
        notifyHandler.updateProgress();

        // This overload takes the calendar id and returns ready-made ContentValues for insertion.
        ArrayList<ContentValues> values = items.getNewEvents(preferences.getCalendarID());
        if (values.size() > 0)
        {
          Log.d(TAG, String.format("insert %s new events", values.size()));

          try
          {
            // Inserted as sync adapter; a result of 0 means nothing was inserted, so each row is
            // retried alone and failures are logged. Example: 5 values, bulkInsert returns 0, then
            // 5 single inserts follow.
            if (resolver
                .bulkInsert(CalendarUtility.asCalSyncAdapter(Events.getAuthorityUri(), preferences),
                    values.toArray(new ContentValues[1])) == 0)
            {
              // bulk failed, try one by one
              for (ContentValues cv : values)
              {
                Uri value = resolver.insert(
                    CalendarUtility.asCalSyncAdapter(Events.getAuthorityUri(), preferences), cv);
                if (value == null)
                {
                  Log.e(TAG, "Can't add event: " + cv);
                }
              }
            }

          }
          catch (Exception e)
          {
            Log.e(TAG, "Can't insert new event", e);
            // This notification is shown without checking shouldNotifyErrors, and the run goes on
            // to the reminders.
            ErrorNotificationHandler.showErrorNotification(uiThread, context,
                R.string.notification_error_event_insert_failed, e);
          }

          // update reminders
          Log.d(TAG, "adding reminders");

          notifyHandler.updateProgress(context
              .getText(R.string.notification_text_adding_reminders));

          // Progress total for the reminder phase is the number of inserted values.
          notifyHandler.updateProgress(values.size(), 0);

          num = 0;
          // The no-argument overload yields Event objects; since bulkInsert returns only a count,
          // each event with reminders has its new row id queried by sync id.
          for (Event event : items.getNewEvents())
          {
            num++;
            notifyHandler.updateProgress(num);
            // get event_id
            Cursor cur = null;
            try
            {
              if (event.hasReminders())
              {
                cur = resolver.query(Events.getAuthorityUri(),
                    new String[] { Events.Fields.ID() },
                    Events.Fields.SYNC_LOCAL_ID() + "=?",
                    new String[] { event.getSyncID() }, null);
                // A missing row is logged in the catch below and skips only this event's
                // reminders.
                if (cur == null || !cur.moveToNext())
                {
                  throw (new Exception("cursor is null or empty"));
                }
                int event_id = cur.getInt(0);
                reminderValues.addAll(event.getReminderValues(event_id));
              }

            }
            catch (Exception e)
            {
              Log.e(TAG, "Can't find event", e);
            }
            finally
            {
              // Closed in finally so a cursor is released even when the lookup throws.
              if (cur != null)
                cur.close();
            }
          }

        }

        // Holds the reminders of updated rows and of new events together, inserted in one batch.
        if (reminderValues.size() > 0)
        {
          notifyHandler.updateProgress();
          try
          {
            // On a result of 0 each reminder is inserted alone; failures here are only logged and
            // never fail the import.
            if (resolver.bulkInsert(Reminders.getAuthorityUri(),
                reminderValues.toArray(new ContentValues[1])) == 0)
            {
              // bulk failed, try one by one
              for (ContentValues cv : reminderValues)
              {
                if (resolver.insert(Reminders.getAuthorityUri(), cv) == null)
                {
                  Log.e(TAG, "Can't add Reminder: " + cv);
                }
              }
            }

          }
          catch (Exception e)
          {
            Log.e(TAG, "Can't add reminders", e);
          }

        }

      }
      catch (Exception e)
      {
        // Reached by any exception above, including the one clearEvents throws; this notification
        // does not check shouldNotifyErrors.
        notifyHandler.cancelNotification();

        // show error notification
        ErrorNotificationHandler.showErrorNotification(uiThread, context,
            this.lastErrorTextId != 0 ? this.lastErrorTextId : Connections.getErrorMessageId(this.lastErrorCode),
            this.lastException != null ? this.lastException : e);
        // cancel automatic sync
        if (account != null)
        {
          // Tasks created without an account skip this step.
          ContentResolver.cancelSync(account, CalendarContract.STANDARD_PROVIDER);
        }
      }
      finally
      {
        // Also runs after the catch, so the progress notification is removed whether the import
        // succeeds or fails.
        notifyHandler.cancelNotification();
        this.importDone = true;
      }
    }
    return null;
  }

  /**
   * get current events of calendar
   * 
   * @param preferences
   *          preferences to use
   * @param resolver
   *          the contentresolver
   * @return the cursor on all current events in calendar
   */
  private Cursor getCurrentEvents(Preferences preferences, ContentResolver resolver)
  {
    // Builds the selection and its argument list in step, so each ? matches its argument by
    // position.
    String where = "";
    List<String> whereArgs = new ArrayList<String>();

    // select calendar id
    where += Events.Fields.CALENDAR_ID() + "=?";
    whereArgs.add(Integer.toString(preferences.getCalendarID()));

    // select synchronized records only
    where += " and " + Events.Fields.SYNC_LOCAL_ID() + " LIKE ?";
    // In SQL LIKE the underscore also matches any single character, and % matches any remaining
    // text.
    whereArgs.add("icsync2_%");

    // query the data
    return resolver.query(Events.getAuthorityUri(),
        new String[] { Events.Fields.ID(), Events.Fields.SYNC_LOCAL_ID(), Events.Fields.SYNC_DIRTY() },
        where, whereArgs.toArray(new String[0]), null);
  }

  /**
   * delete all events of previous imports into the calendar
   * 
   * @param resolver
   *          the android content resolver
   * @throws Exception
   *           if the events can't be deleted
   */
  private void clearEvents(Preferences preferences, ContentResolver resolver) throws Exception
  {
    // Deletes with the sync adapter URI; failures become lastException and lastErrorTextId before
    // being rethrown, so the caller's catch shows that cause.
    Log.d(TAG, "clear events");

    String where = "";
    List<String> whereArgs = new ArrayList<String>();

    // select calendar id
    where += Events.Fields.CALENDAR_ID() + "=?";
    // Dirty rows are protected unless the sync is an import and changes need not be kept; example:
    // isSyncImport true with shouldKeepChanges false deletes every icsync2_ row of the calendar,
    // dirty or not.
    whereArgs.add(Integer.toString(preferences.getCalendarID()));

    // exclude dirty records
    if (!preferences.isSyncImport() || preferences.shouldKeepChanges())
    {
      where += " and " + Events.Fields.SYNC_DIRTY() + "=?";
      whereArgs.add("0");
    }

    // select synchronized records only
    where += " and " + Events.Fields.SYNC_LOCAL_ID() + " LIKE ?";
    whereArgs.add("icsync2_%");

    try
    {
      // delete the selected records
      int num_del = resolver.delete(CalendarUtility.asCalSyncAdapter(Events.getAuthorityUri(), preferences),
          where, whereArgs.toArray(new String[0]));

      Log.d(TAG, "cleared Events: " + num_del);
    }
    catch (Exception e)
    {
      this.lastException = e;
      this.lastErrorTextId = R.string.notification_error_preparation_failed;
      // The caller shows the preparation message and the recorded exception, not this generic one.
      throw (new Exception("Can't clear events"));
    }

  }

  /**
   * check if import is done
   * 
   * @return true if done, else false
   */
  public boolean isDone()
  {
    // True once doInBackground has reached its finally block, whatever the outcome.
    return this.importDone;
  }

}
