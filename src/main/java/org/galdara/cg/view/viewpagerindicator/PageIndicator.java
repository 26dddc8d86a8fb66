package org.galdara.cg.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a ViewPager.
 */
public interface PageIndicator {

	void setViewPager(ViewPager view);
}
