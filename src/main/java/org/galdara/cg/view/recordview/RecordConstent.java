/*
 * Holds two public static strings that stay null until assigned.
 */
package org.galdara.cg.view.recordview;

public class RecordConstent {

	// === 公共变量 ======================================
	public static String tag;
	public static String SharedPreferencesName;
}
