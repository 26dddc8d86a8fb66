/*
 * Location helpers for checking a locate result code and shortening an address.
 */
package org.galdara.cg.utils;

/**
 * 定位工具
 *
 */
public class LocateUtil {
	
	/**
	 * 判断定位是否成功
	 * @param locCode
	 * @return
	 */
	public static boolean isLocateSuccess(int locCode) {
        return locCode == 161 || locCode == 61
                || locCode == 66 || locCode == 65;
    }
	
	/**
	 * 获取短地址
	 * 去掉省或自治区前缀，截取到市为止
	 */
	public static String getShortAddress(String address) {
		// Example: 甲省乙市丙区 starts after 省 and ends at 市, giving 乙市. 甲自治区乙市 skips the
		// three-character prefix the same way, giving 乙市. With no 市, the full address is returned
		// with its prefix included.
		int start = 0;
		int pPos = address.indexOf("省");
		if (pPos != -1) {
			start = pPos + 1;
		} else {
	        pPos = address.indexOf("自治区");
	        if (pPos != -1) {
				start = pPos + "自治区".length();
			}
		}
        
        int cPos = address.indexOf("市");
        if (cPos != -1) {
            return address.substring(start, cPos + 1);
        }

        return address;
	}
	
}
