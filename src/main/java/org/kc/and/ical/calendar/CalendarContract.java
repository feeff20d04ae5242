/*
 * Builds content URIs for the calendar provider. The authority comes from setProvider, with
 * STANDARD_PROVIDER used whenever none is set or it is empty.
 */
package org.kc.and.ical.calendar;

import android.net.Uri;

public abstract class CalendarContract {

  public static String STANDARD_PROVIDER = "com.android.calendar";
  private static String sProvider;
  private static String AUTHORITY_URI_FORMAT = "content://%1$s/%2$s";
  public static String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

  public static String getProvider() {
    if (sProvider == null || sProvider.isEmpty()) {
      return STANDARD_PROVIDER;
    }
    return sProvider;
  }

  public static void setProvider(String provider) {
    sProvider = provider;
  }

  public static Uri getAuthorityUri(String authority) {
    return Uri.parse(String.format(AUTHORITY_URI_FORMAT, getProvider(), authority));
  }

}
