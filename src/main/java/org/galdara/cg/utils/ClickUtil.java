/*
 * Throttles repeated clicks: each overload compares the current time with its own last-call
 * timestamp, and returns true only when enough time has passed.
 */
package org.galdara.cg.utils;

/**
 * 点击事件 util
 *
 */
public class ClickUtil {
	private static long lastClickTime ;
	private static long lastClickTime1 ;

	//表示已经通过点击间隔时间判断,判断两次点击事件距离不能小于0.5秒
	public static boolean iscommonDoubleClick() {    
		long time = System.currentTimeMillis();    
		long timeD = time - lastClickTime;
		boolean isDoubleClick = false;
		// A repeat within 500 ms returns false, not true; the first call measures from 0, so it
		// passes.
		if ( 0 < timeD && timeD < 500)   {
			isDoubleClick = false;
		}else{
			isDoubleClick = true;
		}
		lastClickTime = time;
		return isDoubleClick;
	}
	
	//表示已经通过点击间隔时间判断,判断两次点击事件距离不能小于delay毫秒
	public static boolean iscommonDoubleClick(int delay) {    
		long time = System.currentTimeMillis();    
		long timeD = time - lastClickTime1;
		Logger.i("timeD:" + timeD, "SlipRecord");
		boolean isClick = false;
		if ( 0 < timeD && timeD < delay)   {
			isClick = false;
		}else{
			isClick = true;
		}
		lastClickTime1 = System.currentTimeMillis();
		return isClick;
	}
}
