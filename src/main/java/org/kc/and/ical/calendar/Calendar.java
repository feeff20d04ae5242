/*
 * Holds one row of the device calendar provider's calendars table and turns it into ContentValues.
 * The Preferences constructor fills in defaults for a new calendar: name, owner and sync account
 * from the configured calendar name, owner access, events synced and visible. Flags are kept as
 * 0/1 ints in provider form, and the boolean getters and setters convert them. getContentValues
 * maps the fields to column names from Calendars.Fields, writing either the full set or a smaller
 * update set, and picks VISIBLE or HIDDEN by platform level.
 */
package org.kc.and.ical.calendar;

import android.content.ContentValues;
import android.text.format.Time;
import android.util.Log;

import org.kc.and.ical.AndroidInfo;
import org.kc.and.ical.pref.Preferences;

public class Calendar {

  private static final String TAG = Calendar.class.getSimpleName();
  /**
   * Field names follow the provider columns they are written to in getContentValues.
   */
  private String owner_account;
  private String sync_account;
  private String sync_account_type;
  private String sync_id;
  private String sync_version;
  private long sync_time;
  private int sync_events;
  private int sync_dirty;
  private int selected;
  private String name;
  private String displayName;
  private String location;
  private String timezone;
  private int color;
  private int access_level;
  /**
   * 0 means shown; on newer platforms it is written inverted as the VISIBLE column.
   */
  private int hidden;
  private int deleted;
  /**
   * Stays 0 unless given by the int constructor or setID.
   */
  private int _id;

  public Calendar() {

  }

  public Calendar(int id) {
    this._id = id;
  }

  /**
   * The sync account is copied from the owner, which is the calendar name, so both refer to the
   * configured calendar; the account type is a fixed string.
   */
  public Calendar(Preferences pref) {
    this.owner_account = pref.getCalendarName();
    this.sync_account = owner_account;
    this.sync_account_type = "org.kc.and.ical";
    this.name = pref.getCalendarName();
    this.displayName = name;
    this.color = pref.getCalendarColor();
    this.access_level = Calendars.Defaults.ACCESS_OWNER;
    this.sync_events = 1;
    this.timezone = Time.getCurrentTimezone();
    this.hidden = 0;
    // New calendars start selected, so they are shown in the calendar app as well as synced.
    setSelected(1);
    Log.v(TAG, "Create new Calendar object with: ");
    Log.v(TAG, "owner_account: " + owner_account);
    Log.v(TAG, "setSync_account: " + owner_account);
    Log.v(TAG, "sync_account_type: " + sync_account_type);
    Log.v(TAG, "name: " + name);
    Log.v(TAG, "displayName: " + displayName);
    Log.v(TAG, "color: " + color);
    Log.v(TAG, "access_level: " + access_level);
    Log.v(TAG, "sync_events: " + sync_events);
    Log.v(TAG, "timezone: " + timezone);
    Log.v(TAG, "hidden: " + hidden);
    Log.v(TAG, "selected: " + getSelected());
  }

  public int getID() {
    return _id;
  }

  public void setID(int id) {
    this._id = id;
  }

  public String getOwner() {
    return owner_account;
  }

  public void setOwner(String owner_account) {
    this.owner_account = owner_account;
  }

  public String getSyncAccount() {
    return sync_account;
  }

  public void setSyncAccount(String sync_account) {
    this.sync_account = sync_account;
  }

  public String getSyncAccountType() {
    return sync_account_type;
  }

  public void setSyncAccountType(String sync_account_type) {
    this.sync_account_type = sync_account_type;
  }

  public String getSyncID() {
    return sync_id;
  }

  public void setSyncID(String sync_id) {
    this.sync_id = sync_id;
  }

  public String getSyncVersion() {
    return sync_version;
  }

  public void setSyncVersion(String sync_version) {
    this.sync_version = sync_version;
  }

  public long getSyncTime() {
    return sync_time;
  }

  public void setSyncTime(long sync_time) {
    this.sync_time = sync_time;
  }

  public boolean isSyncEvents() {
    // Only exactly 1 counts as true; any other stored value reads as false.
    return (this.sync_events == 1);
  }

  public void setSyncEvents(boolean e) {
    this.sync_events = e ? 1 : 0;
  }

  public boolean isSyncDirty() {
    return (this.sync_dirty == 1);
  }

  public void setSyncDirty(boolean d) {
    this.sync_dirty = d ? 1 : 0;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String name) {
    this.displayName = name;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public int getColor() {
    return this.color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public int getAccessLevel() {
    return access_level;
  }

  public void setAccessLevel(int level) {
    this.access_level = level;
  }

  public boolean isVisible() {
    // Any non-zero hidden value reads as not visible.
    return this.hidden == 0;
  }

  public void setVisible(boolean visible) {
    this.hidden = visible ? 0 : 1;
  }

  public boolean isDeleted() {
    return this.deleted == 1;
  }

  public void setDeleted(boolean delted) {
    this.deleted = delted ? 1 : 0;
  }

  public ContentValues getContentValues() {
    return getContentValues(false);
  }

  /**
   * With updateOnly true, the account type, selected flag and sync bookkeeping columns are left
   * out, so an update changes only the listed columns and keeps the provider's values for the
   * rest.
   */
  public ContentValues getContentValues(boolean updateOnly) {
    ContentValues cv = new ContentValues();
    // A null column name from Calendars.Fields makes addValue skip that value, so only columns
    // with a name are written.
    addValue(cv, Calendars.Fields.OWNER_ACCOUNT(), owner_account);
    addValue(cv, Calendars.Fields.SYNC_ACCOUNT(), sync_account);
    addValue(cv, Calendars.Fields.NAME(), name);
    addValue(cv, Calendars.Fields.DISPLAYNAME(), displayName);
    addValue(cv, Calendars.Fields.COLOR(), color);
    if (!updateOnly) {
      addValue(cv, Calendars.Fields.SYNC_ACCOUNT_TYPE(), sync_account_type);
      addValue(cv, Calendars.Fields.SELECTED(), getSelected());
      addValue(cv, Calendars.Fields.SYNC_ID(), sync_id);
      addValue(cv, Calendars.Fields.SYNC_VERSION(), sync_version);
      addValue(cv, Calendars.Fields.SYNC_TIME(), sync_time);
      addValue(cv, Calendars.Fields.SYNC_EVENTS(), sync_events);
      addValue(cv, Calendars.Fields.SYNC_DIRTY(), sync_dirty);
    }
    addValue(cv, Calendars.Fields.ACCESS_LEVEL(), access_level);
    addValue(cv, Calendars.Fields.LOCATION(), location);
    addValue(cv, Calendars.Fields.TIMEZONE(), timezone);
    addValue(cv, Calendars.Fields.DELETED(), deleted);

    // The provider column changed meaning between levels; for example hidden 1 becomes VISIBLE 0
    // on newer levels, and stays HIDDEN 1 on older ones.
    if (AndroidInfo.eqOrGt40()) {
      addValue(cv, Calendars.Fields.VISIBLE(), 1 - hidden);
    } else {
      addValue(cv, Calendars.Fields.HIDDEN(), hidden);
    }

    return cv;
  }

  /**
   * Null or empty strings are not put at all, so such a column is simply absent from the insert or
   * update.
   */
  private void addValue(ContentValues cv, String colName, String value) {
    if (cv != null && colName != null && value != null && !value.isEmpty()) {
      cv.put(colName, value);
    }
  }

  /**
   * Int values are always written, including 0, as long as the column name is present.
   */
  private void addValue(ContentValues cv, String colName, int value) {
    if (cv != null && colName != null) {
      cv.put(colName, value);
    }
  }

  /**
   * A long of 0 counts as unset; a sync_time of 0 is therefore never written.
   */
  private void addValue(ContentValues cv, String colName, long value) {
    if (cv != null && colName != null && value != 0) {
      cv.put(colName, value);
    }
  }

  /**
   * Returned as the raw int, unlike the other flags, which are exposed as booleans.
   */
  public int getSelected() {
    return selected;
  }

  public void setSelected(int selected) {
    this.selected = selected;
  }

}
