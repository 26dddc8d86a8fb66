/*
 * Help screen that shows the bundled help.html asset in a WebView with a transparent background
 * and no vertical scrollbar. Going back drops its tag from the app stack, then either finishes or
 * hands control to backListener.
 */
package org.galdara.cg.modules.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class UserHelp extends BaseFragment {
	private final String TAG = "UserHelp";
	public BackListener backListener;
	public BackListener backListener_NoAnimation;

	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_setting_help);
		// Style 0 is View.SCROLLBARS_INSIDE_OVERLAY and colour 0 is fully transparent.
		webview.setScrollBarStyle(0);
		webview.setBackgroundColor(0);
		// 为webview滚动条阴影取消
		webview.setVerticalScrollBarEnabled(false);
		webview.loadUrl("file:///android_asset/help.html");
		return view;
	}

	@OnClick(2131493600)
	public void back(View view) {
		App.getInstance().stack.remove("UserHelp");
		// Without a listener the fragment finishes itself; otherwise the listener decides which
		// fragment replaces it.
		if (backListener == null) {
			finish();
		} else {
			backListener.back(this, getFragmentManager());
		}
	}
}
