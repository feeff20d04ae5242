/*
 * Static checks that compare Build.VERSION.SDK_INT with fixed API levels, so callers can choose a
 * code path at run time.
 */
package org.kc.and.ical;

import android.os.Build;

/**
 * Platform version checks on the running SDK level.
 */
public abstract class AndroidInfo {

	/** Android 3.0 (API 11) or later */
	public static boolean eqOrGt30() {
		return Build.VERSION.SDK_INT >= 11;
	}

	/** Android 4.0 (API 14) or later */
	public static boolean eqOrGt40() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/** Android 4.1 (API 16) or later */
	public static boolean eqOrGt41() {
		return Build.VERSION.SDK_INT >= 16;
	}

	/** Android 2.3.3 (API 10) */
	public static boolean is233() {
		// An exact match, unlike the other checks, so it is true on API 10 and nowhere else.
		return Build.VERSION.SDK_INT == 10;
	}
}
