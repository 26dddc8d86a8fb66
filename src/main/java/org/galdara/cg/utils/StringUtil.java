package org.galdara.cg.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galdara.cg.modules.home.remessrecord.PaperStringUtil;

/**
 * String checks and display formats.
 */
public class StringUtil {

	/**
	 * True unless o is null or its text is empty or only whitespace.
	 */
	public static boolean isNotBlank(Object o) {
		return o != null && o.toString().trim().length() > 0;
	}

	public static boolean isBlank(String s) {
		return !isNotBlank(s);
	}

	/**
	 * True for a non-empty run of digits, e.g. "1400000000000"; false for null, "-1" or "1.5".
	 */
	public static boolean isNumber(String s) {
		return s != null && s.matches("\\d+");
	}

	public static boolean isNumeric(String s) {
		return isNumber(s);
	}

	/**
	 * True for a decimal number with optional sign and fraction, e.g. "-22.5" or "114".
	 */
	public static boolean isDouble(String s) {
		return s != null && s.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * Counts the matches of the regular expression regex in s.
	 */
	public static int countNumber2(String regex, String s) {
		int count = 0;
		Matcher m = Pattern.compile(regex).matcher(s);
		while (m.find()) {
			count++;
		}
		return count;
	}

	/**
	 * Seconds as "1小时5分钟", "25分钟" or, under a minute, "40秒".
	 */
	public static String secToTime(int seconds) {
		int minutes = seconds / 60;
		if (minutes >= 60) {
			return minutes / 60 + "小时" + minutes % 60 + "分钟";
		}
		return minutes > 0 ? minutes + "分钟" : seconds + "秒";
	}

	/**
	 * Metres as "850米" or "1.2千米".
	 */
	public static String distanceFormat(int meters) {
		return PaperStringUtil.getStyledDistance(meters);
	}

	public static String distanceDoubleFormat_(double meters) {
		return PaperStringUtil.getStyledDistance((float) meters);
	}

	/**
	 * A stored time (milliseconds or text) as shown in lists: "yyyy-MM-dd HH:mm".
	 */
	public static String fomatTime(String time) {
		return DateUtil.getCommomDate(time);
	}

	/**
	 * Hides most of a name for public lists: "13812345678" becomes "138****5678", "张三丰"
	 * becomes "张**".
	 */
	public static String getAnonymityName(String name) {
		if (isBlank(name)) {
			return "";
		}
		if (name.length() == 11 && isNumber(name)) {
			return name.substring(0, 3) + "****" + name.substring(7);
		}
		StringBuilder sb = new StringBuilder(name.substring(0, 1));
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}
