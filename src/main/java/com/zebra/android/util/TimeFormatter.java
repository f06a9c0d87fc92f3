package com.zebra.android.util;

import java.util.Calendar;

/**
 * Calendar tests on millisecond times, used by DateTextFormatter to decide whether a year is shown.
 */
public class TimeFormatter {

	/**
	 * True when the time falls in the current calendar year of the device's time zone.
	 */
	public static boolean isThisYear(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
	}
}
