/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone.
 */
package com.hr.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateUtil {

	/**
	 * 从from到to经过的整数个field单位，现只用到Calendar.SECOND。
	 */
	public static long dateDiff(Date from, Date to, int field) {
		if (field != Calendar.SECOND) {
			throw new IllegalArgumentException("不支持的时间单位:" + field);
		}
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
		return (to.getTime() - from.getTime()) / 1000L;
	}

	/**
	 * 由年、月（1-12）、日、时、分、秒组成时间。
	 */
	public static Date parseDateTimeToD(Integer year, Integer month, Integer day, Integer hour,
			Integer minute, Integer second) {
		Calendar cal = Calendar.getInstance();
		// Clearing drops the current milliseconds, so equal arguments give equal Dates that
		// assertEquals can compare.
		cal.clear();
		// Calendar months start at 0, so March (3) becomes 2.
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTime();
	}

	public static String formatDateTime(Date date) {
		return formatDateToS(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDateToS(Date date, String pattern) {
		// SimpleDateFormat keeps mutable state, so a new one is made on each call instead of
		// sharing one.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 同一天的00:00:00。
	 */
	public static Date convDateTimeToDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
