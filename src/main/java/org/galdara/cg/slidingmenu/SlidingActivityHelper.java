package org.galdara.cg.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;

/**
 * Builds the SlidingMenu of a BaseSlidingFragmentActivity: its behind (menu) and above (content)
 * views, and tells the activity (toggleFinish) after each change between menu and content.
 */
public class SlidingActivityHelper {
    private final SlidingMenu mSlidingMenu;

    public SlidingActivityHelper(final BaseSlidingFragmentActivity activity) {
        mSlidingMenu = new SlidingMenu(activity);
        mSlidingMenu.onToggled = new Runnable() {
            @Override
            public void run() {
                activity.toggleFinish();
            }
        };
    }

    /** Puts the view in the content and returns the SlidingMenu that the window shows. */
    public SlidingMenu setContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        return mSlidingMenu;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setMenu(view, params);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }
}
