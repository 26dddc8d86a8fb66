/*
 * Pairs a menu title with the drawable id MenuAdapter uses as its icon.
 */
package org.galdara.cg;

public class Menu {

	public String title;
	public int view;
	
	public Menu(String title, int view) {
		this.title = title;
		this.view = view;
	}
	
}
