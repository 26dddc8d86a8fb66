package org.galdara.cg.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letters for names.
 */
public class HanYuPinYin {

	/**
	 * The upper-case initial of the name's first character, from its pinyin for a Chinese
	 * character: "张三" gives "Z", "anna" gives "A". Anything else, or a blank name, gives "#".
	 */
	public static String cn2py(String name) {
		if (StringUtil.isBlank(name)) {
			return "#";
		}
		char c = name.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
