/*
 * Callback contract for leaving a fragment through a FragmentManager, either with animation or
 * without it.
 */
package org.galdara.cg.modules.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 返回接口
 * 
 */
public interface BackListener {

	void backNoAnimation(Fragment oldFragment, FragmentManager fragmentManager);

	void back(Fragment oldFragment, FragmentManager fragmentManager);

}
