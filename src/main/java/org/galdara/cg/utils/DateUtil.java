package org.galdara.cg.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses date with pattern; null when it does not match.
	 */
	public static Date getDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A time given in milliseconds, or as text such as "2016-01-02 03:04:05", shown as
	 * "yyyy-MM-dd HH:mm". Other text is returned as it is; null gives "".
	 */
	public static String getCommomDate(String time) {
		if (time == null) {
			return "";
		}
		if (StringUtil.isNumber(time)) {
			return getFormatDateTime(new Date(Long.parseLong(time)), "yyyy-MM-dd HH:mm");
		}
		return time.length() > 16 ? time.substring(0, 16) : time;
	}
}
