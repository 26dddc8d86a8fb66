package org.galdara.cg.ui.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.App;
import org.galdara.cg.modules.receiver.LogoutReceiver;
import org.galdara.cg.slidingmenu.SlidingActivityBase;
import org.galdara.cg.slidingmenu.SlidingActivityHelper;
import org.galdara.cg.slidingmenu.SlidingController;
import org.galdara.cg.slidingmenu.SlidingMenu;

/**
 * Base of the main screen: no title bar, a sliding menu behind the content (reachable app-wide
 * through App.mSlidingController), and the logout receiver, whose forced log-out ends in the
 * screen's onLogout.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
    private SlidingActivityHelper mHelper;
    private LogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHelper = new SlidingActivityHelper(this);
        App.getInstance().mSlidingController = new SlidingController(mHelper);
        // Not registered with ScreenManager: a log-out closes the other screens and keeps this one.
        logoutReceiver = new LogoutReceiver();
        registerReceiver(logoutReceiver, new IntentFilter(Constants.ACTION_NOTIFICATION_LOGOUT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logoutReceiver);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(mHelper.setContentView(view, params));
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mHelper.setBehindContentView(view, layoutParams);
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    @Override
    public void showMenu() {
        mHelper.showMenu();
    }

    /** There is one menu, on the left. */
    @Override
    public void showSecondaryMenu() {
        mHelper.showMenu();
    }

    /** The window has no title bar (onCreate), so there is no action bar to slide. */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }

    /** Called after each change between menu and content. */
    public void toggleFinish() {
    }

    /** Called when the user is logged out (MainActivity: the "退出" of its forced log-out dialog). */
    public void onLogout() {
    }
}
