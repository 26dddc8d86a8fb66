/*
 * An "about" menu screen whose click handlers either swap in a sub-page fragment, start an
 * activity, or start a background version check. Sub-pages (help, AboutShouji110) are shown by
 * replacing this fragment and pushing their tag onto the app-wide stack. Each sub-page receives
 * this fragment's backListener, which restores this same AboutUs instance under the tag "AboutUs"
 * when the user returns.
 */
package org.galdara.cg.modules.aboutus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.http.thread.GetNewAppVersionThread;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.modules.setting.AboutShouji110;
import org.galdara.cg.modules.setting.FeedBackActivity;
import org.galdara.cg.modules.setting.UserHelp;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class AboutUs extends BaseFragment {
	private String version;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater, R.layout.about_us);
		return view;
	}

	@OnClick(R.id.goto_home)
	public void onClickToHome(View v) {
		((BaseSlidingFragmentActivity) getActivity()).showMenu();
	}

	@OnClick(R.id.show_help)
	public void onClickShowHelp(View v) {
		// The same listener is given for both animated and non-animated returns, so either path
		// puts this fragment back.
		UserHelp userHelp = new UserHelp();
		userHelp.backListener = backListener;
		userHelp.backListener_NoAnimation = backListener;
		this.replaceFragment(AboutUs.this, userHelp, "UserHelp");
		// The pushed name matches the fragment tag used above, so the stack and the fragment
		// manager name the same page.
		App.getInstance().stack.push("UserHelp");
	}
	
	@OnClick(R.id.update)
	public void onClickUpdate(View v) {
		  PackageManager pm = getActivity().getPackageManager();
		  
		  try {
		   // Only the installed version name is recorded here; if the lookup throws, version keeps
		   // its previous value, null on first use.
		   PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
		   version = pi.versionName;
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  //检查更新版本
		  GetNewAppVersionThread getNewAppVersionThread = new GetNewAppVersionThread(getActivity(), true);
		  getNewAppVersionThread.start();
	}
	
	@OnClick(R.id.feedback)
	public void onClickFeedback(View v) {
		 Intent intent = new Intent(getActivity(), FeedBackActivity.class);
		 startActivity(intent);
	}
	
	@OnClick(R.id.about_shouji110)
	public void onClickAboutShouji110(View v) {
		AboutShouji110 aboutShouji110 = new AboutShouji110();
		aboutShouji110.backListener = backListener;
		aboutShouji110.backListener_NoAnimation = backListener;
		this.replaceFragment(AboutUs.this, aboutShouji110, "AboutShouji110");
		App.getInstance().stack.push("AboutShouji110");
	}

	@OnClick(R.id.contact_us)
	public void onClickContactUs(View v) {
		// ACTION_CALL places the call straight away instead of opening the dialer, which Android
		// allows only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	
	/**
	 * Sub-pages call back with themselves as old and their FragmentManager, and this swaps them
	 * out for this instance, with or without animation.
	 */
	public BackListener backListener = new BackListener() {
		@Override
		public void back(Fragment old, FragmentManager fm) {
			replaceFragment(old, AboutUs.this, "AboutUs", fm);
		}

		@Override
		public void backNoAnimation(Fragment old, FragmentManager fm) {
			replaceFragmentNoAnimation(old, AboutUs.this , "AboutUs", fm);
		}
	};
}
