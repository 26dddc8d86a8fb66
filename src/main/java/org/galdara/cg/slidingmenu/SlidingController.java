/*
 * Keeps the SlidingActivityHelper passed at construction and returns it unchanged from
 * getMenuHelper.
 */
package org.galdara.cg.slidingmenu;

public class SlidingController {
    private SlidingActivityHelper mHelper;

    public SlidingController(SlidingActivityHelper mHelper) {
        this.mHelper = mHelper;
    }

    public SlidingActivityHelper getMenuHelper() {
        return mHelper;
    }

    
}
