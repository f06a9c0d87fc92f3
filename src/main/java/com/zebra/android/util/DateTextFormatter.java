/*
 * Turns timestamps into display strings: relative labels such as minutes ago, yesterday or a
 * weekday name worked out against the current clock, start–end range text built from Android
 * string resources, and expiry checks that add an offset to a time and compare the result with
 * now. The fixed-pattern formatters are static fields shared by every method. Localized variants
 * use a dashed pattern when Language.fromContext reports EN and a pattern with Chinese year, month
 * and day characters otherwise. All methods are static.
 */
package com.zebra.android.util;

import android.content.Context;

import com.zebra.android.R;
import com.zebra.android.bo.ActivityObject;
import com.zebra.android.bo.DiscountMovement;
import app.account.Language;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTextFormatter {

	private final static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm");

	/**
	 * The Cn patterns write month, day and year with Chinese characters and are the non-EN choice
	 * in the localized methods.
	 */
	private final static SimpleDateFormat monthDayTimeCn = new SimpleDateFormat(
			"MM月dd日 HH:mm");
	private final static SimpleDateFormat monthDayTime = new SimpleDateFormat(
			"MM-dd HH:mm");
	private final static SimpleDateFormat slashMonthDayTime = new SimpleDateFormat(
			"MM/dd HH:mm");
	private final static SimpleDateFormat fullDateTimeCn = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm");
	private final static SimpleDateFormat fullDateTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private final static SimpleDateFormat fullDateTimeSlash = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
	private final static SimpleDateFormat dottedDate = new SimpleDateFormat(
			"yyyy.MM.dd");
	private final static SimpleDateFormat isoDate = new SimpleDateFormat(
			"yyyy-MM-dd");
	private final static SimpleDateFormat slashDate = new SimpleDateFormat(
			"yyyy/MM/dd");
	private final static SimpleDateFormat fullDateCn = new SimpleDateFormat(
			"yyyy年MM月dd日");
	private final static SimpleDateFormat monthDayCn = new SimpleDateFormat(
			"MM月dd日");
	private final static SimpleDateFormat slashMonthDay = new SimpleDateFormat(
			"MM/dd");
	private final static SimpleDateFormat monthDay = new SimpleDateFormat(
			"MM-dd");
	
	private final static SimpleDateFormat yearMonth = new SimpleDateFormat(
			"yyyy-MM");
	
	/**
	 * String resource ids for "this" and "next" weekday labels, indexed by Calendar.DAY_OF_WEEK
	 * minus one, so slot 0 (Sunday) holds the ids ending in 7 and slots 1 to 6 hold those ending
	 * in 1 to 6.
	 */
	private static final int[] thisWeekDayNames = new int[7];
	private static final int[] nextWeekDayNames = new int[7];

	static {
		thisWeekDayNames[0] = R.string.this_date_7;
		thisWeekDayNames[1] = R.string.this_date_1;
		thisWeekDayNames[2] = R.string.this_date_2;
		thisWeekDayNames[3] = R.string.this_date_3;
		thisWeekDayNames[4] = R.string.this_date_4;
		thisWeekDayNames[5] = R.string.this_date_5;
		thisWeekDayNames[6] = R.string.this_date_6;

		nextWeekDayNames[0] = R.string.next_date_7;
		nextWeekDayNames[1] = R.string.next_date_1;
		nextWeekDayNames[2] = R.string.next_date_2;
		nextWeekDayNames[3] = R.string.next_date_3;
		nextWeekDayNames[4] = R.string.next_date_4;
		nextWeekDayNames[5] = R.string.next_date_5;
		nextWeekDayNames[6] = R.string.next_date_6;
	}


	/**
	 * Parses both strings with the Date(String) constructor and returns only the minutes part of
	 * their absolute difference, not the total: a gap of 90 minutes gives 30 and a gap of exactly
	 * two hours gives 0. Returns -1 when either string cannot be parsed, because the exception
	 * leaves the initial value in place.
	 */
	private static long minutesBetweenStrings(String d1, String d2) {
		long minutes = -1;

		try {
			Date nd1 = new Date(d1);
			Date nd2 = new Date(d2);

			long gap;
			long t1 = nd1.getTime();
			long t2 = nd2.getTime();

			if (t1 < t2) {
				gap = t2 - t1;
			} else {
				gap = t1 - t2;
			}

			// Removing whole days and then whole hours leaves minutes in the range 0 to 59.
			long days = (gap / (24 * 60 * 60 * 1000));
			long hours = (gap / (60 * 60 * 1000) - 24 * days);
			minutes = (gap / (60 * 1000) - 24 * 60 * days - 60 * hours);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return minutes;
	}

	/**
	 * Same minutes-within-the-hour arithmetic as minutesBetweenStrings, measured against the
	 * current time, so the result lies in 0 to 59 whether the date is past or future.
	 */
	private static long minutesFromNow(Date d2) {
		Date nd1 = new Date();
		long minutes = 0;

		try {
			long gap;
			long t1 = nd1.getTime();
			long t2 = d2.getTime();

			if (t1 < t2) {
				gap = t2 - t1;
			} else {
				gap = t1 - t2;
			}

			long days = (gap / (24 * 60 * 60 * 1000));
			long hours = (gap / (60 * 60 * 1000) - 24 * days);
			minutes = (gap / (60 * 1000) - 24 * 60 * days - 60 * hours);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Math.abs(minutes);
	}

	/**
	 * Returns the hours part (0 to 23) of the absolute distance from now; whole days are removed
	 * first, so a date 25 hours away yields 1.
	 */
	private static long hoursFromNow(Date d2) {
		Date nd1 = new Date();
		long hours = 0;

		try {
			long gap;
			long t1 = nd1.getTime();
			long t2 = d2.getTime();

			if (t1 < t2) {
				gap = t2 - t1;
			} else {
				gap = t1 - t2;
			}

			long days = (gap / (24 * 60 * 60 * 1000));
			hours = (gap / (60 * 60 * 1000))- 24 * days;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return Math.abs(hours);
	}

	public static String formatSmartDateTime(Context context, long date) {
		// Wraps epoch milliseconds in a Date and uses the same labels.
		return formatSmartDateTime(context, new Date(date));
	}
	
	/**
	 * Builds a chat-style label that includes the time of day. A date in the previous calendar
	 * year gets the full Chinese date and time. A date in the current year gets a relative label
	 * inside the week window, or month, day and time outside it. Any other year, or an exception,
	 * falls through to the dotted date plus time. Returns null only for a null date.
	 */
	public static String formatSmartDateTime(Context context, Date date) {
		String tmp = null;
		if (date != null) {
			try {
				// Index 0 is Sunday because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
				// (Saturday).
				String[] names = new String[7]; 
				names[0] = context.getString(R.string.date_7);
				names[1] = context.getString(R.string.date_1);
				names[2] = context.getString(R.string.date_2);
				names[3] = context.getString(R.string.date_3);
				names[4] = context.getString(R.string.date_4);
				names[5] = context.getString(R.string.date_5);
				names[6] = context.getString(R.string.date_6);
				
				Calendar now = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				end.setTime(date);
				int yearNow = now.get(Calendar.YEAR);
				int dayNow = now.get(Calendar.DAY_OF_WEEK);
				// getYear counts from 1900, so adding 1900 gives the calendar year that is
				// compared with yearNow.
				int yearEnd = 1900 + date.getYear();
				if (yearNow - yearEnd == 1) {
					tmp = fullDateTimeCn.format(date);
				} else if (yearNow - yearEnd == 0) {
					
					// calculate the end day of this week.
					now.add(
							Calendar.DAY_OF_YEAR, 
							Calendar.SATURDAY - dayNow
					);
					
					//is this week date value
					int dayUntil7 = now.get(Calendar.DAY_OF_YEAR) - end.get(Calendar.DAY_OF_YEAR)
							+ (now.get(Calendar.YEAR) - yearNow) * end.getActualMaximum(Calendar.DAY_OF_YEAR);
					// now has been moved forward to this week's Saturday, and dayUntil7 counts the
					// days from the date to that Saturday; the extra term adds the year's length
					// when that Saturday falls in the next year. d then places the date relative
					// to today. On a Wednesday (dayNow 4) Saturday is 3 days ahead, so today gives
					// dayUntil7 3 and d 0, yesterday gives 4 and d -1, and days back to the
					// previous Saturday (dayUntil7 7) get a weekday name.
					if (dayUntil7 <= 7) {
						int d = Calendar.SATURDAY - dayUntil7 - dayNow;
						if( d == 0 )
						{
							// For today, a gap of at least one whole hour shows the clock time;
							// otherwise a minutes count is shown, or the right-now text when under
							// a minute.
							long h = hoursFromNow(date);
							if (((int) h) >0)
							{
								tmp = timeFormat.format(date);
							}
							else
							{
								int minutes = ((int) minutesFromNow(date));
								if( minutes > 0 )
								{
									tmp = context.getString(R.string.minute_before, minutes); //minute_before
								}
								else
								{
									tmp = context.getString(R.string.right_now); //right now
								}
							}
						}
						else if(d == -1 )
						{
							tmp = context.getString(R.string.date_yes) + " " + timeFormat.format(date);
						}
						else
						{
							tmp = names[end.get(Calendar.DAY_OF_WEEK) - 1] + " " + timeFormat.format(date);
						}
					} 
					else
					{
						// MM月dd日 HH:mm
						tmp = monthDayCn.format(date) + "  " + timeFormat.format(date);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// fallback.
		if (tmp == null && date != null) {
			// Reached for years other than the current and previous one, and whenever the relative
			// computation threw.
			try {
				tmp = dottedDate.format(date) + " " + timeFormat.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tmp;
	}

	
	/**
	 * Date-only sibling of formatSmartDateTime. The previous year gives the dotted date. Today
	 * gives hours or minutes ago, yesterday gives a fixed word, and other days in the window give
	 * a weekday name. Older dates in the current year show month and day, and any other year falls
	 * back to the dotted date.
	 */
	public static String formatRelativeDateTime(Context context, Date date) {
		String tmp = null;
		if (date != null) {
			try {
				
				String[] names = new String[7]; 
				names[0] = context.getString(R.string.date_7);
				names[1] = context.getString(R.string.date_1);
				names[2] = context.getString(R.string.date_2);
				names[3] = context.getString(R.string.date_3);
				names[4] = context.getString(R.string.date_4);
				names[5] = context.getString(R.string.date_5);
				names[6] = context.getString(R.string.date_6);
				
				Calendar now = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				end.setTime(date);
				int yearNow = now.get(Calendar.YEAR);
				int dayNow = now.get(Calendar.DAY_OF_WEEK);
				int yearEnd = 1900 + date.getYear();
				if (yearNow - yearEnd == 1) {
					tmp = dottedDate.format(date);
				} else if (yearNow - yearEnd == 0) {
					
					// calculate the end day of this week.
					now.add(
							Calendar.DAY_OF_YEAR, 
							Calendar.SATURDAY - dayNow
					);
					
					//is this week date value
					int dayUntil7 = now.get(Calendar.DAY_OF_YEAR) - end.get(Calendar.DAY_OF_YEAR);
					// dayUntil7 here is the plain day-of-year difference to this week's Saturday,
					// without the next-year correction used in formatSmartDateTime.
					if (dayUntil7 <= 7) {
						
						int d = Calendar.SATURDAY - dayUntil7 - dayNow;
						if( d == 0 )
						{
							long h = hoursFromNow(date);
							if (((int) h) >0)
							{
								// hoursFromNow returns 0 to 23, which covers any gap within the
								// same day.
								tmp = context.getString(R.string.hour_before, (int) h); //hour_before
							}
							else
							{
								int minutes = ((int) minutesFromNow(date));
								if( minutes > 0 )
								{
									tmp = context.getString(R.string.minute_before, minutes); //minute_before
								}
								else
								{
									tmp = context.getString(R.string.right_now); //right now
								}
							}
						}
						else if(d == -1 )
						{
							tmp = context.getString(R.string.date_yes);
						}
						else
						{
							tmp = names[end.get(Calendar.DAY_OF_WEEK) - 1];
						}
					} 
					else
					{
						// MM月dd日
						tmp = monthDayCn.format(date);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// fallback.
		if (tmp == null && date != null) {
			try {
				tmp = dottedDate.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return tmp;
	}

	/**
	 * 判断是否过期
	 */
	public static boolean isTimeoutBetween(String currentMessageTime,
			String cartTime, String calculTime) {
		// A null time leaves -1, which meets neither threshold.
		long cartTimeTime = -1;
		long calculTimeTime = -1;
		if (cartTime != null) {
			cartTimeTime = minutesBetweenStrings(currentMessageTime, cartTime);
		}
		if (calculTime != null) {
			calculTimeTime = minutesBetweenStrings(currentMessageTime,
					calculTime);
		}

		// Only minute parts are compared. A cart gap whose minute part is 1 or more, or a
		// calculation gap whose minute part is 5 or more, reports a timeout; a gap of exactly 60
		// minutes gives 0 and does not.
		return (cartTimeTime >= 1 || calculTimeTime >= 5);
	}

	/**
	 * A null time counts as expired. Otherwise the time is expired once it plus the given minutes
	 * is at or before now, so 0 minutes marks any present or past time as expired.
	 */
	public static boolean isExpiredByMinutes(Date lastMessageTime, int minutes) {
		boolean delete = true;
		if (lastMessageTime != null) {

			Calendar lastTime = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			lastTime.setTime(lastMessageTime);

			lastTime.add(Calendar.MINUTE, minutes);
			delete = (lastTime.compareTo(now) <= 0);
		}
		return delete;
	}

	/**
	 * Same rule as isExpiredByMinutes, with the offset in days.
	 */
	public static boolean isExpiredByDays(Date when, int days) {
		boolean delete = true;
		if (when != null) {

			Calendar t = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			t.setTime(when);

			t.add(Calendar.DAY_OF_YEAR, days);
			delete = (t.compareTo(now) <= 0);
		}
		return delete;
	}

	/**
	 * Same rule again, with the offset in seconds.
	 */
	public static boolean isExpiredBySeconds(Date when, int seconds) {
		boolean delete = true;
		if (when != null) {

			Calendar t = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			t.setTime(when);

			t.add(Calendar.SECOND, seconds);
			delete = (t.compareTo(now) <= 0);
		}
		return delete;
	}

	public static String formatActivityPeriod(Context context,
			ActivityObject activity) {
		return formatPeriod(context, activity.getStartTime(), activity.getEndTime());
	}

	public static String formatMovementDate(Context context,
			ActivityObject activity) {
		return formatPeriodLocalized(context, activity.getStartTime(),
				activity.getEndTime());
	}

	/**
	 * Discount ranges use the same localized range text as formatMovementDate.
	 */
	public static String formatMovementPeriod(Context context,
			DiscountMovement discount) {
		String origin = formatPeriodLocalized(context,discount.getStartTime(),discount.getEndTime()); 
		return origin;
	}

	/**
	 * Both ends must be positive, or "" is returned. If either end is outside the current year,
	 * both are shown as yyyy/MM/dd HH:mm. Otherwise ends on the same month and day share one date
	 * with two times through i_one_day_format, and ends on different days show MM/dd HH:mm each.
	 */
	public static String formatPeriod(Context context, long bt, long et) {
		String ret = "";
		if (bt > 0 && et > 0) {
			Date dt1 = new Date(bt);
			Date dt2 = new Date(et);
			
			Date now = new Date();
			boolean notInOneYear = (dt1.getYear() != now.getYear())
					|| (dt2.getYear() != now.getYear());

			if (notInOneYear) {
				ret = context.getString(R.string.i_none_one_day_format, fullDateTimeSlash.format(bt),
						fullDateTimeSlash.format(et));
			} else {
				String f1 = slashMonthDayTime
						.format(bt);
				String f2 = slashMonthDayTime
						.format(et);

				// Splitting "MM/dd HH:mm" on its single space gives the date and the time.
				String[] rst1 = f1.split(" ");
				String[] rst2 = f2.split(" ");

				if (rst1[0].equals(rst2[0])) { // date is same.
					ret = context.getString(R.string.i_one_day_format, rst1[0],
							rst1[1], rst2[1]);
				} else {
					ret = context.getString(R.string.i_none_one_day_format,
							slashMonthDayTime
									.format(bt),
							slashMonthDayTime
									.format(et)); // MM/dd HH:mm
				}
			}
		}
		return ret;
	}

	/**
	 * Same decision as formatPeriod, with dashed patterns for EN and Chinese-character patterns
	 * otherwise. Both patterns contain one space, so the split below separates date from time in
	 * either language.
	 */
	public static String formatPeriodLocalized(Context context, long bt, long et) {
		String ret = "";
		if (bt > 0 && et > 0) {
			Date dt1 = new Date(bt);
			Date dt2 = new Date(et);

			// check time.
			Date now = new Date();
			boolean noneYear = (dt1.getYear() != now.getYear())
					|| (dt2.getYear() != now.getYear());

			if (noneYear) {
				ret = context.getString(R.string.i_none_one_day_format, 
						 (Language.fromContext(context) == Language.EN ?
								fullDateTime.format(bt)
									: fullDateTimeCn.format(bt)),
						(Language.fromContext(context) == Language.EN ?
								fullDateTime.format(et)
									: fullDateTimeCn.format(et))
				);
			} else {
				String f1 = Language.fromContext(context) == Language.EN ?
						monthDayTime.format(bt)
							: monthDayTimeCn.format(bt);
				String f2 = Language.fromContext(context) == Language.EN ?
						monthDayTime.format(et)
							: monthDayTimeCn.format(et);

				String[] rst1 = Language.fromContext(context) == Language.EN ? f1.split(" ")
						: f1.split(" ");
				String[] rst2 = Language.fromContext(context) == Language.EN ? f2.split(" ")
						: f2.split(" ");

				if (rst1[0].equals(rst2[0])) { // date is same.
					ret = context.getString(R.string.i_one_day_format, rst1[0],
							rst1[1], rst2[1]);
				} else {
					ret = context.getString(R.string.i_none_one_day_format, f1,
							f2);
				}
			}
		}
		return ret;
	}

	/**
	 * Like formatPeriod, but a range that touches another year shows dates only, without times.
	 */
	public static String formatPeriodSlash(Context context, long bt, long et) {
		String ret = "";
		if (bt > 0 && et > 0) {
			Date dt1 = new Date(bt);
			Date dt2 = new Date(et);

			// check time.
			Date now = new Date();
			boolean notInOneYear = (dt1.getYear() != now.getYear())
					|| (dt2.getYear() != now.getYear());

			if (notInOneYear) {
				ret = context.getString(R.string.i_none_one_day_format, slashDate.format(bt),
						slashDate.format(et));
			} else {
				String f1 = slashMonthDayTime
						.format(bt);
				String f2 = slashMonthDayTime
						.format(et);

				String[] rst1 = f1.split(" ");
				String[] rst2 = f2.split(" ");

				if (rst1[0].equals(rst2[0])) { // date is same.
					ret = context.getString(R.string.i_one_day_format, rst1[0],
							rst1[1], rst2[1]);
				} else {
					ret = context.getString(R.string.i_none_one_day_format,
							slashMonthDayTime
									.format(bt),
							slashMonthDayTime
									.format(et)); // MM/dd HH:mm
				}
			}
		}
		return ret;
	}

	/**
	 * No current-year check is made: the caller's flag alone decides whether the year is shown.
	 */
	public static String formatPeriodWithYear(Context context, long bt, long et,
			boolean include_year) {
		if (bt > 0 && et > 0) {
			if (include_year) {
				return context.getString(R.string.i_none_one_day_format, fullDateTimeCn.format(bt),
						fullDateTimeCn.format(et));
			} else {
				return context.getString(R.string.i_none_one_day_format, monthDayTimeCn.format(bt),
						monthDayTimeCn.format(et));
			}
		}
		return "";
	}

	public static String formatActivityTimeRange(ActivityObject activity) {
		return formatTimeRange(activity.getStartTime(), activity.getEndTime(), activity.getCloseTime());
	}

	public static String formatMovementEndDate(Context context, ActivityObject activity) {
		return formatTimeRangeLocalized(context, activity.getStartTime(), activity.getEndTime(), activity.getCloseTime());
	}

	/**
	 * Formats only the close time. Start and end only decide whether the year can be dropped,
	 * which happens when TimeFormatter.isThisYear accepts all three. A close time of zero or less
	 * gives null.
	 */
	public static String formatTimeRange(long bt, long et, long close) {
		String ret = null;

		if (close > 0) {
			if (TimeFormatter.isThisYear(bt)
					&& TimeFormatter.isThisYear(et)
					&& TimeFormatter.isThisYear(close)) { 
				ret = slashMonthDayTime.format(close);
			} else {
				ret = fullDateTimeSlash.format(close);
			}
		}

		return ret;
	}

	/**
	 * Localized form of formatTimeRange, with the same null rule.
	 */
	public static String formatTimeRangeLocalized(Context context, long bt, long et, long close) {
		String ret = null;

		if (close > 0) {
			if (TimeFormatter.isThisYear(bt)
					&& TimeFormatter.isThisYear(et)
					&& TimeFormatter.isThisYear(close)) {
				ret = Language.fromContext(context) == Language.EN ? monthDayTime.format(close) :
					monthDayTimeCn.format(close);
			} else {
				ret = Language.fromContext(context) == Language.EN ? fullDateTime.format(close) :
					fullDateTimeCn.format(close);
			}
		}

		return ret;
	}

	public static String formatFullDateTimeCn(long bt) {
		String ret = null;
		if (bt > 0) {
			ret = fullDateTimeCn.format(bt);
		}
		return ret;
	}

	public static String formatDottedDate(long bt) {
		String ret = null;
		if (bt > 0) {
			ret = dottedDate.format(bt);
		}
		return ret;
	}

	public static String formatMonthDayLocalized(Context context, Date date) {
		String ret = null;
		if (Language.fromContext(context) == Language.EN) {
			ret = monthDay.format(date);
		} else {
			ret = monthDayCn.format(date);
		}
		return ret;
	}

	public static String formatMonthDayLocalizedMillis(Context context, long date) {
		String ret = null;
		if (Language.fromContext(context) == Language.EN) {
			ret = monthDay.format(date);
		} else {
			ret = monthDayCn.format(date);
		}
		return ret;
	}

	public static String formatDateLocalized(Context context, Date date) {
		String ret = null;
		if (Language.fromContext(context) == Language.EN) {
			ret = isoDate.format(date);
		} else {
			ret = fullDateCn.format(date);
		}
		return ret;
	}

	public static String formatDateLocalizedMillis(Context context, long date) {
		String ret = null;
		if (Language.fromContext(context) == Language.EN) {
			ret = isoDate.format(date);
		} else {
			ret = fullDateCn.format(date);
		}
		return ret;
	}

	public static String formatFullDateSlash(long bt) {
		return fullDateTimeSlash.format(bt);
	}

	public static String formatMillis(long bt) {
		return fullDateTimeCn.format(bt);
	}

	public static String formatDate(Date bt) {
		return fullDateTimeCn.format(bt);
	}

	public static String formatYearMonth(Date ym) {
		return yearMonth.format(ym);
	}

	public static String formatDottedDateMillis(long date) {
		return dottedDate.format(date);
	}

	/**
	 * A non-positive time gives "". A date in another year keeps its year, and a date in the
	 * current year shows month and day only.
	 */
	public static String formatDateOrMonthDay(Context context, long date) {
		String m = "";
		if (date <= 0) {
			return m;
		}

		Date dt = new Date(date);
		Date nd = new Date();
		if (dt.getYear() != nd.getYear()) { // not in one year ?
			if (Language.fromContext(context) == Language.EN) {
				m = isoDate.format(date);
			} else {
				m = fullDateCn.format(date);
			}
		} else {
			if (Language.fromContext(context) == Language.EN) {
				m = monthDay.format(date);
			} else {
				m = monthDayCn.format(date);
			}
		}
		return m;
	}

	/**
	 * Compares the full yyyy年MM月dd日 HH:mm strings, so the result is true only when both times fall
	 * in the same calendar minute.
	 */
	public static boolean isSameDay(long time1, long time2) {
		String date1 = fullDateTimeCn.format(time1);
		String date2 = fullDateTimeCn.format(time2);
		return date1.equals(date2);
	}

	/**
	 * Upcoming starts are shown with slashed dates.
	 */
	public static String formatPeriodAuto(Context context, long start, long end) {
		return formatMovementDateStatus(context, start, end, false);
	}

	/**
	 * Returns the ended text once now reaches endDate, the in-progress text once now reaches
	 * startDate, and an upcoming-start label otherwise. existYear only chooses dashed over slashed
	 * patterns; the year appears whenever the start is outside the current year.
	 */
	public static String formatMovementDateStatus(Context context, long startDate,
			long endDate,boolean existYear) {
		String startStatus;
		long currentTime = System.currentTimeMillis();
		
		if (currentTime >= endDate) {
			startStatus = context.getString(R.string.movement_date_end);
		} else if (currentTime >= startDate) {
			startStatus = context.getString(R.string.movement_date_progress);
		} else {
			Calendar now = Calendar.getInstance();
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(startDate);
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(endDate);
			int sDay = start.get(Calendar.DAY_OF_MONTH);
			int eDay = end.get(Calendar.DAY_OF_MONTH);
			int nowDay = now.get(Calendar.DAY_OF_MONTH);
			
			// EN gets a leading space because the suffix is appended directly after a weekday name
			// or a date.
			String start_desc = Language.fromContext(context) == Language.EN ? " " + context.getString(R.string.movement_date_start) : context.getString(R.string.movement_date_start);
			if (!TimeFormatter.isThisYear(startDate)) {
				if(existYear){
					startStatus = isoDate.format(startDate) + start_desc;
				}else{
					startStatus = slashDate.format(startDate) + start_desc;
				}
			} else {
				Calendar start_in_week = Calendar.getInstance();
				start_in_week.setTimeInMillis(startDate);
				int nowWeek = now.get(Calendar.WEEK_OF_YEAR);
				int sWeek = start_in_week.get(Calendar.WEEK_OF_YEAR);
				int nowDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
				int startWeek = start_in_week.get(Calendar.DAY_OF_WEEK);
				
				// Sundays are moved back one week number, so with Sunday-first week numbering each
				// group runs from Monday to Sunday.
				if (nowDayOfWeek == 1){
					nowWeek -- ;
				}
				if (startWeek == 1) {
					sWeek -- ;
				}

				if (nowWeek == sWeek) {
					// Within one such week, an equal day of month means the same date.
					if(nowDay == sDay){
						startStatus = context.getString(R.string.movement_date_start_today);
					}else{
						startStatus = context.getString(thisWeekDayNames[start_in_week.get(Calendar.DAY_OF_WEEK) - 1])
								+ start_desc;
					}
				} else if (sWeek - nowWeek == 1) {
					// A start one week number ahead selects the next-weekday label for the start's
					// day.
					startStatus = context.getString(nextWeekDayNames[start_in_week.get(Calendar.DAY_OF_WEEK) - 1])
							+ start_desc;
				} else {
					if(existYear){
						startStatus = monthDay.format(startDate) + start_desc;
					}else{
						startStatus = slashMonthDay.format(startDate) + start_desc;
					}
				}
			}
		}
		
		return startStatus;

	}
	
	/**
	 * Weekday name from the same date_1 to date_7 resources, with Sunday at index 0.
	 */
	public static String formatWeekdayName(Context c, Date date) {
		String[] names = new String[7]; 
		names[0] = c.getString(R.string.date_7);
		names[1] = c.getString(R.string.date_1);
		names[2] = c.getString(R.string.date_2);
		names[3] = c.getString(R.string.date_3);
		names[4] = c.getString(R.string.date_4);
		names[5] = c.getString(R.string.date_5);
		names[6] = c.getString(R.string.date_6);
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		return names[ca.get(Calendar.DAY_OF_WEEK) - 1];
	}
	
}
