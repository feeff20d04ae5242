/*
 * Hands out increasing notification numbers starting at 100, one per call.
 */
package org.kc.and.ical.ui.notify;

public abstract class NotificationNumbers {
	
	private static int nextNotificationNumber = 100;
	
	public static int getNotificationNumber() {
		return nextNotificationNumber++;
	}

}
