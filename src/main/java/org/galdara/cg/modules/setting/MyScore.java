/*
 * Shows the logged-in user's name, round portrait and score. onCreate binds the annotated views,
 * builds the portrait URL from the user's server id and loads it with a placeholder image. It then
 * calls getScore, which sends a GET request with the same id and scoreHandler as its handler.
 * scoreHandler reads the response from the message bundle and, when the data is numeric, shows it
 * as text and as the progress value; otherwise it may show a failure toast. App.logonUser is
 * dereferenced at once, so a user must be logged in before this activity opens.
 */
package org.galdara.cg.modules.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 我的积分
 */
public class MyScore extends BaseFragmentActivity {
	@ViewInject(R.id.view_addressbook_friendinfo_name)
	private TextView name;

	@ViewInject(R.id.progress)
	private ProgressBar mProgressBar;

	@ViewInject(R.id.view_setting_personal_info_image)
	private ImageView userImage;

	@ViewInject(R.id.setting_my_score_text)
	private TextView scoreText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_my_score);
		// The @ViewInject fields are first used right after this call, which comes after
		// setContentView so the layout's views exist.
		ViewUtils.inject(this);
		name.setText(App.logonUser.name);
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", App.logonUser.serverId);
		String iconUrl = RequestPathFactory
				.getRequestGetPath(RequestPath.getUserPortraitSource, map);
		// The GET-style portrait path with the userId query is passed through getRequestPostPath
		// to give the URL handed to Glide.
		String path = RequestPathFactory.getRequestPostPath(iconUrl);
		GlideLoader.getInstance().loadRoundImageView(path,
				userImage, R.drawable.headportrait);
		getScore();
	}

	Handler scoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseResult result = (ResponseResult) msg.getData()
					.getSerializable("responseResult");
			// A null result or a result without JSON gives the failure toast, while non-numeric
			// data shows nothing and leaves the views as they were.
			if (result != null && result.getJson() != null) {
				try {
					String userScoreString = result.getJson().getString("data");
					if (StringUtil.isNumeric(userScoreString)) {
						scoreText.setText(userScoreString + "积分");
						// For data "85" the text becomes 85 followed by the score suffix and the
						// progress is set to 85; a value Integer.parseInt cannot read falls into
						// the catch and shows the failure toast.
						mProgressBar.setProgress(Integer.parseInt(userScoreString));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyScore.this, "获取积分信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MyScore.this, "获取积分信息失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void getScore() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", App.logonUser.serverId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(scoreHandler);
		parameter.setPath(RequestPath.getScoreByUserId);
		// The response comes back through scoreHandler, which expects the result under the
		// "responseResult" bundle key.
		RequestFactory.RequestServerGetThread(parameter);

	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	/**
	 * Overrides the base class hook with no action, so logout leaves this screen untouched.
	 */
	@Override
	public void onLogout() {
	}
}
