/*
 * Two parallel lists, calendar ids and names, kept in matching order; lookups by id rely on that
 * pairing.
 */
package org.kc.and.ical.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids and names of the device's calendars, in matching order.
 */
public class CalendarList {

	public final List<Integer> ids;
	public final ArrayList<String> names;

	public CalendarList(List<Integer> ids, ArrayList<String> names) {
		this.ids = ids;
		this.names = names;
	}

	public String[] getIdsAsStrings() {
		String[] out = new String[ids.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = Integer.toString(ids.get(i));
		}
		return out;
	}

	/** @return the name of the calendar, or "" for an unknown id */
	public String getNameById(int id) {
		// indexOf returns the first match, so with a duplicate id the earlier name wins; names
		// must be at least as long as ids, or get throws.
		int index = ids.indexOf(id);
		return index < 0 ? "" : names.get(index);
	}
}
