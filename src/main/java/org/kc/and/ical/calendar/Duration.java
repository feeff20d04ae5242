/*
 * Parses an iCalendar duration into a sign and separate unit counts, then turns them into
 * milliseconds, either to add to a start time or to build a short label. Until parse has run,
 * addTo adds nothing and toString gives "0s". Each parse clears the previous state first, so one
 * instance can be reused.
 */
package org.kc.and.ical.calendar;

/**
 * An iCalendar duration such as P3600S, PT1H30M, -PT15M, P1W or P2DT3H.
 */
public class Duration {

	private int sign = 1;
	private long weeks;
	private long days;
	private long hours;
	private long minutes;
	private long seconds;

	/**
	 * Reads the duration, resetting what an earlier parse read.
	 * 
	 * @throws DateException
	 *             when the text is not a duration
	 */
	public void parse(String text) throws DateException {
		sign = 1;
		weeks = days = hours = minutes = seconds = 0;
		String s = text == null ? "" : text.trim().toUpperCase(java.util.Locale.ENGLISH);
		int i = 0;
		if (s.startsWith("-") || s.startsWith("+")) {
			sign = s.charAt(0) == '-' ? -1 : 1;
			i++;
		}
		// Rejects text with no P after the optional sign, and a bare P with nothing after it.
		if (i >= s.length() || s.charAt(i) != 'P' || i + 1 == s.length()) {
			throw new DateException("Not a duration: " + text);
		}
		// n is -1 while no digits are pending. Digits build it up, and a unit letter stores it and
		// resets it, so P15 ends with digits pending and fails, and P-1D fails at the minus.
		long n = -1;
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				n = (n < 0 ? 0 : n * 10) + (c - '0');
			} else if (c == 'T' && n < 0) {
				continue;
			} else if (n < 0) {
				throw new DateException("Not a duration: " + text);
			} else {
				switch (c) {
				case 'W': weeks = n; break;
				case 'D': days = n; break;
				case 'H': hours = n; break;
				case 'M': minutes = n; break;
				case 'S': seconds = n; break;
				default: throw new DateException("Not a duration: " + text);
				}
				n = -1;
			}
		}
		if (n >= 0) {
			throw new DateException("Not a duration: " + text);
		}
	}

	/** @return the duration in milliseconds, negative for a negative duration */
	private long getMillis() {
		// For PT1H30M: ((0*24+1)*60+30)*60 = 5400 s, which gives 5400000 ms.
		return sign * 1000L * ((((weeks * 7 + days) * 24 + hours) * 60 + minutes) * 60 + seconds);
	}

	/** @return the end, in ms, of a span that starts at start (ms) */
	public long addTo(long start) {
		return start + getMillis();
	}

	/** e.g. "1d 2h 30min" or "-15min" */
	@Override
	public String toString() {
		long total = Math.abs(getMillis()) / 1000;
		StringBuilder b = new StringBuilder();
		// Weeks are folded into days here, so P1W shows as "7d".
		append(b, total / 86400, "d");
		append(b, total / 3600 % 24, "h");
		append(b, total / 60 % 60, "min");
		append(b, total % 60, "s");
		String text = b.length() == 0 ? "0s" : b.toString();
		return sign < 0 ? "-" + text : text;
	}

	private static void append(StringBuilder b, long value, String unit) {
		if (value != 0) {
			if (b.length() > 0)
				b.append(' ');
			b.append(value).append(unit);
		}
	}
}
