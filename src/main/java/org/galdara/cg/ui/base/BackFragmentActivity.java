/*
 * Base activity that hides the title bar, registers itself with ScreenManager and listens for the
 * logout broadcast while it lives. onCreate and onDestroy pair each register call with its undo.
 * onTouchEvent hides the soft keyboard on a touch-down that no child view consumed.
 */
package org.galdara.cg.ui.base;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import org.galdara.cg.modules.receiver.LogoutReceiver;
import org.galdara.cg.utils.ScreenManager;
import org.galdara.cg.xutils.ViewUtils;

public class BackFragmentActivity extends FragmentActivity {
    private LogoutReceiver logoutReceiver;
    private ScreenManager screenManager = ScreenManager.getScreenManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stored in the manager field for onTouchEvent, which relies on onCreate having run first.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //全局注册退出机制
        screenManager.pushActivity(this);
        //注册退出广播
        logoutReceiver = new LogoutReceiver();
        IntentFilter logonFilter = new IntentFilter(
                "android.intent.action.LogoutReceiver");
        registerReceiver(logoutReceiver, logonFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Injection runs again on every resume, not just once in onCreate.
        ViewUtils.inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(logoutReceiver);
        screenManager.removeActivity(this);
    }
    InputMethodManager manager = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
