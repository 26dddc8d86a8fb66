package org.galdara.cg.utils;

public class CommonUtil {

	/**
	 * True when s holds text, i.e. passes the null check (SelectUserAdapter shows a letter header
	 * only for such values).
	 */
	public static boolean checkNull(String s) {
		return StringUtil.isNotBlank(s);
	}
}
