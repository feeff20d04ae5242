/*
 * Keeps the settings of one calendar sync account, reading them from and writing them to that
 * account's user data in AccountManager, and can also turn them into "key:value" text and parse
 * that text back. An instance is filled either with defaults (create true) or by reading each
 * stored key with a typed fallback. Callers then change values through the setters and save.
 * savePreferences runs validatePreferences first, and a failure leaves a code for getLastErrorCode
 * and getErrorMessageID. Some setters change other fields: a new calendar type resets the calendar
 * ID, the "extend" type zeroes the color, and URL paths get a lowercased scheme. The
 * AccountManager, Account and Context fields are transient, so after deserialization they must be
 * set again before saving or loading defaults.
 */
package org.kc.and.ical.pref;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Date;
import java.util.Locale;

import org.kc.and.ical.R;

public class Preferences implements Serializable {

    private static final long serialVersionUID = 713502613574188726L;
    private static final String TAG = Preferences.class.getSimpleName();

    /**
     * Codes kept in lastError by validatePreferences and loadPreferences; 0 means no error, and
     * getErrorMessageID maps each code except ERROR_ACCOUNT_NULL to its own string resource.
     */
    public static final int ERROR_MISSING_NAME = 1;
    public static final int ERROR_MISSING_COLOR = 2;
    public static final int ERROR_MISSING_CALENDAR = 3;
    public static final int ERROR_MISSING_FILE = 4;
    public static final int ERROR_MISSING_URL = 5;
    public static final int ERROR_MISSING_USER = 6;
    public static final int ERROR_ACCOUNT_NULL = 7;
    public static final int ERROR_CALDAV_SUSPENDED = 8;

    /**
     * Defaults applied by loadDefaults and used as fallbacks when a stored key is missing or
     * cannot be parsed.
     */
    private static final String DEFAULT_CALTYPE = "new";
    private static final boolean DEFAULT_NOTIFY_PROGRESS = true;
    private static final boolean DEFAULT_NOTIFY_ERRORS = true;
    private static final boolean DEFAULT_IMPORT_ALARMS = true;
    private static final boolean DEFAULT_ADD_REMINDER = true;
    private static final int DEFAULT_REMINDER_MINUTES = 15;
    private static final int DEFAULT_CALID = 0;
    private static final String DEFAULT_SYNC_DIRECTION = "import";
    /**
     * validatePreferences reads this value as "no color chosen", so a "new" calendar with only
     * defaults fails with ERROR_MISSING_COLOR until a color is set.
     */
    private static final int DEFAULT_CALCOLOR = 0xffffffff;
    private static final String DEFAULT_PATH = "";
    private static final String DEFAULT_CALDAV_PRINCIPALS = "";
    private static final String DEFAULT_CALDAV_CALENDARS = "";
    private static final String DEFAULT_URL_TYPE = "http";
    private static final boolean DEFAULT_LOGIN_REQUIRED = false;
    private static final String DEFAULT_USER = "";
    private static final String DEFAULT_PASSWD = "";
    private static final boolean DEFAULT_DISABLE_CERT_CHECK = false;
    private static final String DEFAULT_SOURCE = "url";
    private static final int DEFAULT_SYNC_INTERVAL = 24 * 3600;
    private static final boolean DEFAULT_KEEP_CHANGES = true;
    private static final boolean DEFAULT_WIFI_START = false;
    private static final String DEFAULT_WIFI_SSIDS = "";
    /**
     * Seconds, since isWiFiTriggerPossible multiplies it by 1000 before comparing with millisecond
     * times.
     */
    private static final int DEFAULT_WIFI_DELAY = 3600;
    private static final String DEFAULT_TIMEZONE_IMPORT = TimezoneImport.IMPORT.toString();
    private static final String DEFAULT_DEFAULT_IMPORT_STATUS = "tentative";
    private static final String DEFAULT_DEFAULT_IMPORT_AVAILABILITY = "free";

    private String calType;
    private String calName;
    /**
     * Set by setCalendarName when the name differs from the previous one, and cleared at the end
     * of loadDefaults and loadPreferences so that only later edits count.
     */
    private boolean calNameChanged;
    private int calColor;
    /**
     * Same rule as calNameChanged, driven by setCalendarColor.
     */
    private boolean calColorChanged;
    private String source;
    private String path;
    private String caldav_principals;
    private String caldav_calendars;
    private String urlType;
    private boolean loginRequired;
    private String user;
    private String passwd;
    private boolean disableCertCheck;
    private int syncInterval;
    /**
     * Transient, so these are null after deserialization until savePreferences(account, manager),
     * savePreferences(account) or setAccountManager sets them again.
     */
    private transient AccountManager accountManager;
    private transient Account account;
    /**
     * Holds one ERROR_ code or 0; cleared at the start of each save and validation.
     */
    private int lastError;
    private boolean notifyProgress;
    private boolean notifyErrors;
    private boolean importAlarms;
    private boolean addReminder;
    private int reminderMinutes;
    /**
     * 0 means no existing calendar is selected; setCalendarType resets it to 0 whenever the type
     * changes.
     */
    private int calID;
    private String syncDirection;
    private boolean keepChanges;
    private boolean wifiStart;
    private String wifiSsids;
    private int wifiDelay;
    /**
     * Milliseconds since the epoch, stored under the key wifi_last_trigger.
     */
    private long lastSyncTime;
    private transient Context context;
    private TimezoneImport importTimezone;
    private String def_imp_status;
    private String def_imp_availability;

    /**
     * Leaves every field at its Java default (null, 0, false), so a caller such as fromString must
     * call loadDefaults before the object is used.
     */
    public Preferences(Context context) {
        this.context = context;
    }

    /**
     * With create true the defaults are filled in for a new account; otherwise the stored user
     * data is read, and with a null account or manager only lastError is set to
     * ERROR_ACCOUNT_NULL.
     */
    public Preferences(Account account, AccountManager accountManager, boolean create,
            Context context) {
        this.context = context;
        this.account = account;
        this.accountManager = accountManager;
        if (create) {
            loadDefaults();
        } else {
            loadPreferences(this.account, this.accountManager);
        }
    }

    public void loadDefaults() {
        loadDefaults(false);
    }

    /**
     * With onlyURLSprecific true only the location, CalDAV and login fields are reset, as
     * clearURLPreferences does; with false the calendar, sync, notification and Wi-Fi settings are
     * reset too. Needs a non-null context in that case for the default calendar name.
     */
    public void loadDefaults(boolean onlyURLSprecific) {
        setPath(DEFAULT_PATH);
        setCalDAVPrincipals(DEFAULT_CALDAV_PRINCIPALS);
        setCalDAVCalendars(DEFAULT_CALDAV_CALENDARS);
        setURLType(DEFAULT_URL_TYPE);
        setUserName(DEFAULT_USER);
        setPassword(DEFAULT_PASSWD);
        setLoginRequired(DEFAULT_LOGIN_REQUIRED);
        setCertCheckDisabled(DEFAULT_DISABLE_CERT_CHECK);
        if (!onlyURLSprecific) {
            // setCalendarType may reset the ID and zero the color, so the color and ID defaults
            // are applied after it to keep their values.
            setCalendarType(DEFAULT_CALTYPE);
            setCalendarName(context.getString(R.string.default_calendar_name));
            setCalendarColor(DEFAULT_CALCOLOR);
            setCalendarID(DEFAULT_CALID);
            setSyncInterval(DEFAULT_SYNC_INTERVAL);
            setReminderMinutes(DEFAULT_REMINDER_MINUTES);
            setSource(DEFAULT_SOURCE);
            setNotifyProgress(DEFAULT_NOTIFY_PROGRESS);
            setNotifyErrors(DEFAULT_NOTIFY_ERRORS);
            setAddReminder(DEFAULT_ADD_REMINDER);
            setImportAlarms(DEFAULT_IMPORT_ALARMS);
            setTimezoneImport(DEFAULT_TIMEZONE_IMPORT);
            setKeepChanges(DEFAULT_KEEP_CHANGES);
            setSyncDirection(DEFAULT_SYNC_DIRECTION);
            setWiFiDelay(DEFAULT_WIFI_DELAY);
            setWiFiSSIDs(DEFAULT_WIFI_SSIDS);
            setWiFiStart(DEFAULT_WIFI_START);
            setLastSyncTime(0);
            setDefaultImportStatus(DEFAULT_DEFAULT_IMPORT_STATUS);
            setDefaultImportAvailability(DEFAULT_DEFAULT_IMPORT_AVAILABILITY);
            // Cleared last because setCalendarName and setCalendarColor above have just marked
            // name and color as changed.
            calNameChanged = false;
            calColorChanged = false;
        }
    }

    /**
     * Returns true once every key has been read; a missing or unparsable key falls back to its
     * default instead of failing the load.
     */
    public boolean loadPreferences(Account account, AccountManager accountManager) {
        boolean result = false;
        if (account != null && accountManager != null) {
            // The account name, when present, takes precedence over the stored calname key.
            if (account.name != null) {
                setCalendarName(account.name);
            } else {
                setCalendarName(readString(accountManager, account, "calname",
                        context.getString(R.string.default_calendar_name)));
            }
            // Type is read before color and ID because setCalendarType may overwrite both of them.
            setCalendarType(readString(accountManager, account, "cal_type", DEFAULT_CALTYPE));
            setCalendarColor(readInteger(accountManager, account, "color", DEFAULT_CALCOLOR));
            setCalendarID(readInteger(accountManager, account, "calid", DEFAULT_CALID));
            setSyncInterval(readInteger(accountManager, account, "syncinterval",
                    DEFAULT_SYNC_INTERVAL));
            setReminderMinutes(readInteger(accountManager, account, "minutes",
                    DEFAULT_REMINDER_MINUTES));
            // Source must be set before fixPath, which picks its key from isSourceURL, and before
            // setPath, which lowercases the scheme only for URL sources.
            setSource(readString(accountManager, account, "source", DEFAULT_SOURCE));
            // Moves any value under icalurl or icalfile into the path key, so the path read on the
            // next line already sees it.
            fixPath(accountManager, account);
            setPath(readString(accountManager, account, "path", DEFAULT_PATH));
            setCalDAVPrincipals(readString(accountManager, account, "caldav_principals",
                    DEFAULT_CALDAV_PRINCIPALS));
            setCalDAVCalendars(readString(accountManager, account, "caldav_calendars",
                    DEFAULT_CALDAV_CALENDARS));
            setURLType(readString(accountManager, account, "urltype", DEFAULT_URL_TYPE));
            setUserName(readString(accountManager, account, "username", DEFAULT_USER));
            setPassword(readString(accountManager, account, "password", DEFAULT_PASSWD));
            setLoginRequired(readBoolean(accountManager, account, "loginrequired",
                    DEFAULT_LOGIN_REQUIRED));
            // Read and written under the key certdiable in both methods; the two spellings must
            // stay identical or the setting is lost.
            setCertCheckDisabled(readBoolean(accountManager, account, "certdiable",
                    DEFAULT_DISABLE_CERT_CHECK));
            setNotifyProgress(readBoolean(accountManager, account, "notify",
                    DEFAULT_NOTIFY_PROGRESS));
            setNotifyErrors(readBoolean(accountManager, account, "errors", DEFAULT_NOTIFY_ERRORS));
            setAddReminder(readBoolean(accountManager, account, "reminders", DEFAULT_ADD_REMINDER));
            setImportAlarms(readBoolean(accountManager, account, "valarms", DEFAULT_IMPORT_ALARMS));
            setKeepChanges(readBoolean(accountManager, account, "keep_changes", DEFAULT_KEEP_CHANGES));
            setSyncDirection(readString(accountManager, account, "syncdirection",
                    DEFAULT_SYNC_DIRECTION));
            setTimezoneImport(readString(accountManager, account, "import_timezone",
                    DEFAULT_TIMEZONE_IMPORT));
            setWiFiStart(readBoolean(accountManager, account, "wifi_start", DEFAULT_WIFI_START));
            setWiFiSSIDs(readString(accountManager, account, "wifi_ssids", DEFAULT_WIFI_SSIDS));
            setWiFiDelay(readInteger(accountManager, account, "wifi_delay", DEFAULT_WIFI_DELAY));
            setLastSyncTime(readLong(accountManager, account, "wifi_last_trigger", 0));
            setDefaultImportStatus(readString(accountManager, account, "def_imp_status",
                    DEFAULT_DEFAULT_IMPORT_STATUS));
            setDefaultImportAvailability(readString(accountManager, account, "def_imp_availability",
                    DEFAULT_DEFAULT_IMPORT_AVAILABILITY));
            calNameChanged = false;
            calColorChanged = false;
            result = true;
        } else {
            // No field is changed here; callers learn about it from the false return and the error
            // code.
            lastError = ERROR_ACCOUNT_NULL;
        }
        return result;
    }

    /**
     * Each overload stores its arguments in the fields and falls through to savePreferences(), so
     * the given account and manager are also the ones used by later saveCalendarID calls.
     */
    public boolean savePreferences(Account account, AccountManager accountManager) {
        this.accountManager = accountManager;
        return savePreferences(account);
    }

    public boolean savePreferences(Account account) {
        clearErrorCode();
        this.account = account;
        return savePreferences();
    }

    /**
     * Writes nothing unless validation passes and both account and manager are set. A validation
     * failure leaves its code in lastError, but a missing account or manager returns false with
     * lastError still 0.
     */
    public boolean savePreferences() {
        boolean result = false;
        clearErrorCode();
        // Validation comes first in the condition, so it runs and sets lastError even when the
        // manager or account is missing.
        if (validatePreferences() && accountManager != null && account != null) {
            accountManager.setUserData(account, "calname", getCalendarName());
            accountManager.setUserData(account, "cal_type", getCalendarType());
            // Numbers and booleans are stored as decimal or "true"/"false" text, which
            // readInteger, readLong and readBoolean parse back.
            accountManager.setUserData(account, "color", Integer.toString(getCalendarColor()));
            accountManager.setUserData(account, "calid", Integer.toString(getCalendarID()));
            accountManager.setUserData(account, "syncinterval",
                    Integer.toString(getSyncInterval()));
            accountManager.setUserData(account, "minutes",
                    Integer.toString(getReminderMinutes()));
            accountManager.setUserData(account, "source", getSource());
            accountManager.setUserData(account, "path", getPath());
            accountManager.setUserData(account, "caldav_principals", getCalDAVPrincipals());
            accountManager.setUserData(account, "caldav_calendars", getCalDAVCalendars());
            accountManager.setUserData(account, "urltype", getURLType());
            accountManager.setUserData(account, "username", getUserName());
            accountManager.setUserData(account, "password", getPassword());
            accountManager.setUserData(account, "loginrequired", Boolean.toString(isLoginRequired()));
            accountManager.setUserData(account, "certdiable", Boolean.toString(isCertCheckDisabled()));
            accountManager.setUserData(account, "notify", Boolean.toString(shouldNotifyProgress()));
            accountManager.setUserData(account, "errors", Boolean.toString(shouldNotifyErrors()));
            accountManager.setUserData(account, "reminders", Boolean.toString(shouldAddReminder()));
            accountManager.setUserData(account, "valarms", Boolean.toString(shouldImportAlarms()));
            accountManager.setUserData(account, "keep_changes", Boolean.toString(shouldKeepChanges()));
            accountManager.setUserData(account, "syncdirection", getSyncDirection());
            accountManager.setUserData(account, "import_timezone", getTimezoneImport().toString());
            accountManager.setUserData(account, "wifi_start", Boolean.toString(shouldWiFiStart()));
            accountManager.setUserData(account, "wifi_ssids", getWiFiSSIDs());
            accountManager.setUserData(account, "wifi_delay", Integer.toString(getWiFiDelay()));
            accountManager.setUserData(account, "wifi_last_trigger", Long.toString(getLastSyncTime()));
            accountManager.setUserData(account, "def_imp_status", getDefaultImportStatus());
            accountManager.setUserData(account, "def_imp_availability", getDefaultImportAvailability());
            result = true;
        }
        return result;
    }

    /**
     * Unlike savePreferences, this skips validation and writes only calid and cal_type; it returns
     * false when account or manager is null.
     */
    public boolean saveCalendarID() {
        clearErrorCode();
        boolean result = false;
        if (accountManager != null && account != null) {
            accountManager.setUserData(account, "calid", Integer.toString(getCalendarID()));
            accountManager.setUserData(account, "cal_type", getCalendarType());
            result = true;
        }
        return result;
    }

    /**
     * Resets only the location, CalDAV and login fields; calendar and sync settings are kept.
     */
    public void clearURLPreferences() {
        loadDefaults(true);
    }

    public void clearErrorCode() {
        lastError = 0;
    }

    public int getLastErrorCode() {
        return lastError;
    }

    public void fixProtocoll() {
        if (isSourceURL() && getURLType().equals(DEFAULT_URL_TYPE)) {
            String path = getPath();
            if (!path.contains("://")) {
                if (isLoginRequired()) {
                    path = "https://" + path;
                } else {
                    path = "http://" + path;
                }
            }
            // Goes through setPath even when nothing was prepended, so a path that already has a
            // scheme still gets it lowercased.
            setPath(path);
        }

    }

    /**
     * Codes without a case, namely 0 and ERROR_ACCOUNT_NULL, keep the generic input validation
     * message.
     */
    public int getErrorMessageID() {
        int id = R.string.error_message_input_validation;
        switch (getLastErrorCode()) {
            case ERROR_MISSING_USER:
                id = R.string.error_message_need_user;
                break;
            case ERROR_MISSING_URL:
                id = R.string.error_message_need_url;
                break;
            case ERROR_MISSING_FILE:
                id = R.string.error_message_need_file_path;
                break;
            case ERROR_MISSING_CALENDAR:
                id = R.string.error_message_need_calendar;
                break;
            case ERROR_MISSING_COLOR:
                id = R.string.error_message_need_calendar_color;
                break;
            case ERROR_MISSING_NAME:
                id = R.string.error_message_need_calendar_name;
                break;
            case ERROR_CALDAV_SUSPENDED:
                id = R.string.account_settings_caldav_suspended;
                break;
        }
        return id;
    }

    public String getCalendarType() {
        return calType;
    }

    /**
     * calType must not be null. A different type resets the calendar ID to 0. Switching to
     * "extend" sets the color to 0, which also marks the color changed unless it already was 0.
     */
    public void setCalendarType(String calType) {
        if (!calType.equals(this.calType)) {
            setCalendarID(DEFAULT_CALID);
        }
        this.calType = calType;
        if (isExtendedCalendar()) {
            setCalendarColor(0);
        }
    }

    public boolean isNewCalendar() {
        return calType != null && calType.equals("new");
    }

    public boolean isExtendedCalendar() {
        return calType != null && calType.equals("extend");
    }

    public String getCalendarName() {
        return calName;
    }

    /**
     * The first assignment from null counts as a change; setting the same name again leaves the
     * flag as it was.
     */
    public void setCalendarName(String calName) {
        if (this.calName == null || !this.calName.equals(calName)) {
            calNameChanged = true;
        }
        this.calName = calName;
    }

    public boolean hasCalendarNameChanged() {
        return calNameChanged;
    }

    public int getCalendarColor() {
        return calColor;
    }

    /**
     * Compared with the current int, so on a fresh object setting any color other than 0 marks it
     * changed.
     */
    public void setCalendarColor(int calColor) {
        if (this.calColor != calColor) {
            calColorChanged = true;
        }
        this.calColor = calColor;
    }

    public boolean hasCalendarColorChanged() {
        return calColorChanged;
    }

    public int getCalendarID() {
        return calID;
    }

    public void setCalendarID(int calID) {
        this.calID = calID;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSourceFile() {
        return source != null && source.equals("file");
    }

    public boolean isSourceURL() {
        return source != null && source.equals("url");
    }

    public String getPath() {
        return path;
    }

    /**
     * type must not be null. Returns the path only if it belongs to the given source, so
     * getPath("file") while source is "url" gives an empty string.
     */
    public String getPath(String type) {
        if (type.equals(getSource())) {
            return path;
        } else {
            return "";
        }
    }

    public void setPath(String path) {
        if (isSourceURL() && path.contains("://")) {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale.
            path = path.substring(0, path.indexOf("://")).toLowerCase(Locale.ENGLISH)
                    + path.substring(path.indexOf("://"));
        }
        this.path = path;
    }

    public String getCalDAVPrincipals() {
        return caldav_principals;
    }

    public void setCalDAVPrincipals(String caldav_principals) {
        this.caldav_principals = caldav_principals;
    }

    public String getCalDAVCalendars() {
        return caldav_calendars;
    }

    public void setCalDAVCalendars(String caldav_calendars) {
        this.caldav_calendars = caldav_calendars;
    }

    public String getURLType() {
        return urlType;
    }

    public void setURLType(String urlType) {
        this.urlType = urlType;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public String getUserName() {
        return user;
    }

    public void setUserName(String user) {
        this.user = user;
    }

    public String getPassword() {
        return passwd;
    }

    public void setPassword(String passwd) {
        this.passwd = passwd;
    }

    public boolean isCertCheckDisabled() {
        return disableCertCheck;
    }

    public void setCertCheckDisabled(boolean disableCertCheck) {
        this.disableCertCheck = disableCertCheck;
    }

    public String getSyncDirection() {
        return syncDirection;
    }

    public void setSyncDirection(String syncDirection) {
        this.syncDirection = syncDirection;
    }

    /**
     * Like the two checks below, returns false for null or any other text, so an unknown direction
     * matches none of the three.
     */
    public boolean isSyncImport() {
        return syncDirection != null && syncDirection.equals("import");
    }

    public boolean isSyncExport() {
        return syncDirection != null && syncDirection.equals("export");
    }

    public boolean isSyncBidirectional() {
        return syncDirection != null && syncDirection.equals("bidirectional");
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public void setSyncInterval(int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public boolean shouldKeepChanges() {
        return keepChanges;
    }

    public void setKeepChanges(boolean keepChanges) {
        this.keepChanges = keepChanges;
    }

    public boolean shouldNotifyProgress() {
        return notifyProgress;
    }

    public void setNotifyProgress(boolean notifyProgress) {
        this.notifyProgress = notifyProgress;
    }

    public boolean shouldNotifyErrors() {
        return notifyErrors;
    }

    public void setNotifyErrors(boolean notifyErrors) {
        this.notifyErrors = notifyErrors;
    }

    public boolean shouldImportAlarms() {
        return importAlarms;
    }

    public void setImportAlarms(boolean importAlarms) {
        this.importAlarms = importAlarms;
    }

    public boolean shouldAddReminder() {
        return addReminder;
    }

    public void setAddReminder(boolean addReminder) {
        this.addReminder = addReminder;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public void setReminderMinutes(int reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    public TimezoneImport getTimezoneImport() {
        return importTimezone;
    }

    public void setTimezoneImport(TimezoneImport tzi) {
        importTimezone = tzi;
    }

    public void setTimezoneImport(String tzi) {
        importTimezone = TimezoneImport.fromString(tzi);
    }

    public boolean shouldWiFiStart() {
        return wifiStart;
    }

    public void setWiFiStart(boolean wifiStart) {
        this.wifiStart = wifiStart;
    }

    public String getWiFiSSIDs() {
        return wifiSsids;
    }

    public void setWiFiSSIDs(String wifiSsids) {
        this.wifiSsids = wifiSsids;
    }

    /**
     * An empty list matches any network; wifiSsids must not be null, and it is "" after
     * loadDefaults. Otherwise entries are separated by '~', and both sides are wrapped in '~' so
     * only whole entries match. With list "home~work", "work" matches because "~home~work~"
     * contains "~work~", while "wor" does not.
     */
    public boolean checkWiFiSSID(String current) {
        if (wifiSsids.isEmpty()) {
            return true;
        } else {
            return ("~" + wifiSsids + "~").contains("~" + current + "~");
        }
    }

    public int getWiFiDelay() {
        return wifiDelay;
    }

    public void setWiFiDelay(int wifiDelay) {
        this.wifiDelay = wifiDelay;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long time) {
        lastSyncTime = time;
    }

    /**
     * Wall-clock milliseconds, the unit isWiFiTriggerPossible compares against.
     */
    public void setLastSyncTimeNow() {
        lastSyncTime = new Date().getTime();
    }

    /**
     * The delay is in seconds and lastSyncTime is in milliseconds. With wifiDelay 3600 the trigger
     * is allowed once 3,610,000 ms have passed since the last sync.
     */
    public boolean isWiFiTriggerPossible() {
        return lastSyncTime + (wifiDelay + 10) * 1000L < new Date().getTime();
    }

    public String getDefaultImportStatus() {
        return def_imp_status;
    }

    public void setDefaultImportStatus(String status) {
        def_imp_status = status;
    }

    public String getDefaultImportAvailability() {
        return def_imp_availability;
    }

    public void setDefaultImportAvailability(String availability) {
        def_imp_availability = availability;
    }

    /**
     * input must not be null; empty and whitespace-only strings are rejected.
     */
    private boolean checkString(String input) {
        input = input.trim();
        if (input.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A missing key makes getUserData yield null, and Integer.parseInt(null) throws, so missing
     * and non-numeric values both return the default.
     */
    private int readInteger(AccountManager accountManager, Account account, String param,
            int defaultRet) {
        int ret = defaultRet;
        try {
            ret = Integer.parseInt(accountManager.getUserData(account, param));
        } catch (Exception e) {
            ret = defaultRet;
        }
        return ret;
    }

    /**
     * Same fallback rule as readInteger, for long values such as the last sync time.
     */
    private long readLong(AccountManager accountManager, Account account, String param,
            long defaultRet) {
        long ret = defaultRet;
        try {
            ret = Long.parseLong(accountManager.getUserData(account, param));
        } catch (Exception e) {
            ret = defaultRet;
        }
        return ret;
    }

    /**
     * Both an exception and a null result give the default; a stored empty string is returned as
     * it is.
     */
    private String readString(AccountManager accountManager, Account account, String param,
            String defaultRet) {
        String ret = defaultRet;
        try {
            ret = accountManager.getUserData(account, param);
        } catch (Exception e) {
            ret = defaultRet;
        }
        if (ret == null) {
            ret = defaultRet;
        }
        return ret;
    }

    /**
     * A missing key yields the default via readString; stored text other than "true" in any letter
     * case parses as false.
     */
    private boolean readBoolean(AccountManager accountManager, Account account, String param,
            boolean defaultRet) {
        boolean ret = defaultRet;
        try {
            ret = Boolean.parseBoolean(readString(accountManager, account, param, Boolean.toString(defaultRet)));
        } catch (Exception e) {
            ret = defaultRet;
        }
        return ret;
    }

    /**
     * Must run after source is set, because the key it checks is chosen by isSourceURL. A found
     * entry is set to null, so a later load finds nothing and leaves path alone. Only a non-empty
     * entry overwrites the path key.
     */
    private void fixPath(AccountManager accountManager, Account account) {
        String set = "icalfile";
        if (isSourceURL()) {
            set = "icalurl";
        }
        try {
            String entry = accountManager.getUserData(account, set);
            if (entry != null) {
                accountManager.setUserData(account, set, null);
                if (!entry.isEmpty()) {
                    accountManager.setUserData(account, "path", entry);
                }
            }
        } catch (Exception e) {
            // no icalurl or icalfile
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so lastError holds only one code.
     * The order is CalDAV, name, color, calendar, file, URL, user. For example, a "new" calendar
     * with the default color and an empty URL reports ERROR_MISSING_COLOR, not ERROR_MISSING_URL.
     */
    public boolean validatePreferences() {
        boolean valid = false;
        clearErrorCode();
        // A URL source of type "caldav" is refused before any other check runs.
        if (isSourceURL() && getURLType().equals("caldav")) {
            lastError = ERROR_CALDAV_SUSPENDED;
        } else if (!checkString(calName)) {
            lastError = ERROR_MISSING_NAME;
        } else if ((getCalendarType().equals("new"))
                && (getCalendarColor() == DEFAULT_CALCOLOR)) {
            lastError = ERROR_MISSING_COLOR;
        } else if ((getCalendarType().equals("extend"))
                && (getCalendarID() == 0)) {
            lastError = ERROR_MISSING_CALENDAR;
        } else if (isSourceFile() && !checkString(getPath())) {
            lastError = ERROR_MISSING_FILE;
        } else if (isSourceURL() && !checkString(getPath())) {
            lastError = ERROR_MISSING_URL;
        } else if (isSourceURL() && isLoginRequired() && !checkString(getUserName())) {
            lastError = ERROR_MISSING_USER;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Writes one "key:value" line per field, using the key names that parseToken recognizes;
     * string concatenation turns null fields into the text "null".
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        appendBuffer(b, "cal_type", calType);
        appendBuffer(b, "calname", calName);
        appendBuffer(b, "color", calColor);
        appendBuffer(b, "source", source);
        appendBuffer(b, "path", path);
        appendBuffer(b, "urltype", urlType);
        appendBuffer(b, "caldav_principals", caldav_principals);
        appendBuffer(b, "loginrequired", loginRequired);
        appendBuffer(b, "username", user);
        appendBuffer(b, "password", passwd);
        appendBuffer(b, "syncinterval", syncInterval);
        appendBuffer(b, "keep_changes", keepChanges);
        appendBuffer(b, "syncdirection", syncDirection);
        appendBuffer(b, "wifi_start", wifiStart);
        appendBuffer(b, "wifi_ssids", wifiSsids);
        appendBuffer(b, "wifi_delay", wifiDelay);
        appendBuffer(b, "notify", notifyProgress);
        appendBuffer(b, "valarms", importAlarms);
        appendBuffer(b, "reminders", addReminder);
        appendBuffer(b, "minutes", reminderMinutes);
        appendBuffer(b, "import_timezone", importTimezone);
        appendBuffer(b, "def_imp_status", def_imp_status);
        appendBuffer(b, "def_imp_availability", def_imp_availability);
        return b.toString();
    }

    private void appendBuffer(StringBuffer b, String paramname, Object param) {
        b.append(paramname + ":" + param + "\n");
    }

    /**
     * Starts from defaults, which needs a non-null Context, and overrides only the keys found in
     * the text. Any parse error logs the line number and returns null rather than a partly filled
     * object.
     */
    public static Preferences fromString(Context c, String s) {
        // Carriage returns would otherwise be word characters and end up at the end of values, so
        // CRLF text is reduced to '\n' line ends first.
        s = s.replaceAll("\r", "");
        StreamTokenizer t = new StreamTokenizer(new StringReader(s));
        try {
            Preferences p = new Preferences(c);
            p.loadDefaults();
            // Every character becomes a word character, then ':' and '\n' are made
            // single-character tokens, so each line splits into a key word, ':', and the value's
            // tokens; spaces stay inside words.
            t.resetSyntax();
            t.wordChars(0, 255);
            t.ordinaryChar(':');
            t.ordinaryChar('\n');
            t.eolIsSignificant(true);
            while (true) {
                int token = t.nextToken();
                if (token == StreamTokenizer.TT_EOF) {
                    return p;
                }
                // Only word tokens start an entry; a stray ':' or newline between entries is
                // skipped.
                if (token == StreamTokenizer.TT_WORD) {
                    parseToken(p, t);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't parse data to preference. Error at line: " + t.lineno(), e);
        }
        return null;
    }

    /**
     * Assigns fields directly and bypasses the setters, so no changed flags, ID resets or scheme
     * lowercasing happen. Keys not listed here, such as calid, keep the value from loadDefaults.
     */
    private static void parseToken(Preferences p, StreamTokenizer t) throws Exception {
        if (t.sval.equals("cal_type")) {
            p.calType = readString(t);
        } else if (t.sval.equals("calname")) {
            p.calName = readString(t);
        } else if (t.sval.equals("source")) {
            p.source = readString(t);
        } else if (t.sval.equals("path")) {
            p.path = readString(t);
        } else if (t.sval.equals("urltype")) {
            p.urlType = readString(t);
        } else if (t.sval.equals("caldav_principals")) {
            p.caldav_principals = readString(t);
        } else if (t.sval.equals("username")) {
            p.user = readString(t);
        } else if (t.sval.equals("password")) {
            p.passwd = readString(t);
        } else if (t.sval.equals("syncdirection")) {
            p.syncDirection = readString(t);
        } else if (t.sval.equals("wifi_ssids")) {
            p.wifiSsids = readString(t);
        } else if (t.sval.equals("def_imp_status")) {
            p.def_imp_status = readString(t);
        } else if (t.sval.equals("def_imp_availability")) {
            p.def_imp_availability = readString(t);
        } else if (t.sval.equals("import_timezone")) {
            p.importTimezone = TimezoneImport.fromString(readString(t));
        } else if (t.sval.equals("color")) {
            p.calColor = readInt(t);
        } else if (t.sval.equals("syncinterval")) {
            p.syncInterval = readInt(t);
        } else if (t.sval.equals("wifi_delay")) {
            p.wifiDelay = readInt(t);
        } else if (t.sval.equals("minutes")) {
            p.reminderMinutes = readInt(t);
        } else if (t.sval.equals("loginrequired")) {
            p.loginRequired = readBool(t);
        } else if (t.sval.equals("keep_changes")) {
            p.keepChanges = readBool(t);
        } else if (t.sval.equals("wifi_start")) {
            p.wifiStart = readBool(t);
        } else if (t.sval.equals("notify")) {
            p.notifyProgress = readBool(t);
        } else if (t.sval.equals("valarms")) {
            p.importAlarms = readBool(t);
        } else if (t.sval.equals("reminders")) {
            p.addReminder = readBool(t);
        }
    }

    private static String readString(StreamTokenizer t) throws Exception {
        if (t.nextToken() != ':') {
            throw new Exception("Expected: ':' Read: " + t.sval);
        }
        String val = "";
        while (true) {
            int token = t.nextToken();
            if (token == '\n' || token == StreamTokenizer.TT_EOF) {
                break;
            }
            if (token == StreamTokenizer.TT_WORD) {
                val += t.sval;
            } else {
                val += (char) token;
            }
        }
        return val;
    }

    /**
     * Non-numeric text throws NumberFormatException, which fromString catches and turns into a
     * null result.
     */
    private static int readInt(StreamTokenizer t) throws Exception {
        return Integer.parseInt(readString(t));
    }

    /**
     * Any text other than "true" in any letter case gives false, with no error.
     */
    private static boolean readBool(StreamTokenizer t) throws Exception {
        return Boolean.parseBoolean(readString(t));
    }

    /**
     * Restores the transient manager, for example after deserialization; savePreferences() and
     * saveCalendarID return false while it is null.
     */
    public void setAccountManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

}
