/*
 * Full-screen fragment that downloads the friend's full-size portrait to a file and shows it. A
 * progress bar shows during the download, and the default head-portrait image is shown if the
 * download fails. The User comes in through the constructor, and setRetainInstance keeps this
 * instance, and with it that field, across configuration changes.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.DownloadImageFile;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 大头像
 */
@SuppressLint("ValidFragment")
public class FriendInfoImage extends BaseFragment {

	@ViewInject(R.id.view_addressbook_friendinfo_image)
	private ImageView imageView;
	private ProgressBar loading;
	private final User user;

	public FriendInfoImage(User user) {
		this.user = user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_addressbook_friendinfo_image);

		loading = (ProgressBar) view.findViewById(R.id.loading);
		// The portrait address is built from the friend's server id and passed through
		// getRequestPostPath. The file is saved under SDPATH + logged-in account + "/portrait/" +
		// friend account + "_src", so copies are kept apart per logged-in account.
		String url = "/user/getUsersFileById/" + user.serverId + "/1/over";
		url = RequestPathFactory.getRequestPostPath(url);
		DownloadImageFile downLoad = new DownloadImageFile(loading);
		downLoad.setOnDownLoadListener(new DownloadImageFile.IDownListener() {
			@Override
			public void onDownLoadFailed() {
				imageView.setImageResource(R.drawable.headportrait);
			}
		});
		String savePath = Contents.SDPATH + App.logonUser.account
        		+ "/portrait/"+user.account+"_src";
		
		downLoad.startDownLoad(url, savePath, imageView);
		return view;
	}

	@OnClick(R.id.friendinfoimage_activity_back)
	public void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
