/*
 * Callback for a timeout that passes any number of untyped values.
 */
package org.galdara.cg.utils;

public interface IOverTime {
	 public void isOverTime(Object ...params);
}
