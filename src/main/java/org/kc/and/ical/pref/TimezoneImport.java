/*
 * Maps the timezone-import setting to and from its lowercase stored string, falling back to IMPORT
 * for anything unknown.
 */
package org.kc.and.ical.pref;

import java.io.Serializable;

/**
 * Enum to indicate whether the timezone should be imported, replaced by the
 * android local timezone or be ignored
 * 
 */
public enum TimezoneImport implements Serializable {

	IMPORT("import"), LOCAL("local"), IGNORE("ignore");

	private String state = "";

	TimezoneImport(String tzimp) {

		this.state = tzimp;

	}

	public String toString() {

		return this.state;

	}

	public static TimezoneImport fromString(String tzimp) {

		// The match is case-sensitive, so null, "foo" and "Local" all give IMPORT, while "local"
		// gives LOCAL.
		return (tzimp == null ? TimezoneImport.IMPORT : (tzimp.equals("import") ? TimezoneImport.IMPORT : (tzimp.equals("local") ? TimezoneImport.LOCAL
				: (tzimp.equals("ignore") ? TimezoneImport.IGNORE : TimezoneImport.IMPORT))));

	}
}
