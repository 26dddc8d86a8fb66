/*
 * Shows one user's points and the reports they have filed, reached from the leaderboard with a
 * ScoreRank extra. onCreate reads that extra, builds a list header with the user's name, avatar
 * and tier, then fires two independent GET requests. getScore is answered in scoreHandler, which
 * fills the score, progress bar and tier label; loadLatestNewspapers is answered in
 * latestListHandler, which fills the report list. Report pages are keyed by the server id of the
 * last report received, kept in remessList. isRefreshing tells the list handler which animation to
 * stop and whether an empty reply should show the blank image.
 */
package org.galdara.cg.modules.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.ImagePagerActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.db.entity.ScoreRank;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.remessrecord.PaperStringUtil;
import org.galdara.cg.modules.setting.adapter.ScoreRankingDetailAdapter;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.utils.glide.GlideLoader;
import org.galdara.cg.view.listview.XListView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 
 * @description:查看个人积分排行榜，用户的积分动态，清单的变化
 * 
 */
public class ScoreRankingDetail extends BaseFragmentActivity implements
		XListView.IXListViewListener {

	private final String CATEGORY = "latest";
	private TextView userIdentity;
	private TextView userScore;
	@ViewInject(R.id.score_ranking_detail_XListView)
	private XListView latestListView;
	private TextView scoreText;// 积分/好友积分
	private ScoreRank scoreRank = null;
	private ScoreRankingDetailAdapter adapter = null;
	private List<Clue> remessList = null;
	private ProgressDialog mDialog = null;
	/**
	 * Starts true, so the first page loaded from onCreate is handled as a refresh: the header
	 * animation stops, the refresh time is stamped and an empty reply shows the blank image.
	 */
	private boolean isRefreshing = true;
	@ViewInject(R.id.blank_img)
	private ImageView blankLayout;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_score_ranking_detail);
		// Injection must come before initHead, which calls addHeaderView on the injected
		// latestListView.
		ViewUtils.inject(this);

		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage("加载中...");
		// Written by the leaderboard's item click; initHead, getScore and loadLatestNewspapers all
		// dereference its userId.
		scoreRank = (ScoreRank) getIntent().getSerializableExtra("ScoreRank");

		// initHead assigns the header fields that scoreHandler later writes into, and adds the
		// header before setAdapter below, an order older ListView versions require.
		initHead();
		getScore();
		adapter = new ScoreRankingDetailAdapter(this);
		latestListView.setXListViewListener(this);
		latestListView.setAdapter(adapter);
		// Only latestListHandler closes this dialog; the score request never touches it.
		mDialog.show();
		loadLatestNewspapers(0);
	}

	/**
	 * 初始化列表头部的用户信息
	 */
	private void initHead() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.my_score_head_layout, null);

		TextView userName = (TextView) ViewHolder.get(headView,
				R.id.view_addressbook_friendinfo_name);// 用户姓名
		userIdentity = (TextView) ViewHolder
				.get(headView, R.id.user_age);// 用户等级
		userScore = (TextView) ViewHolder.get(headView,
				R.id.setting_my_score_text);// 积分
		scoreText = (TextView) ViewHolder.get(headView, R.id.my_score_text);
		scoreText.setText("好友积分");
		ImageView imageViewUser = (ImageView) ViewHolder.get(headView,
				R.id.view_setting_personal_info_image);

		mProgressBar = (ProgressBar) ViewHolder.get(headView, R.id.progress);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", scoreRank.userId);
		// The avatar URL is built from the userId and reused by the click listener below, so the
		// full-screen viewer opens the same image the header shows.
		String path = RequestPathFactory.getRequestPostPath(RequestPathFactory
				.getRequestGetPath(
						RequestPath.getUserPortraitSource, map));
		GlideLoader.getInstance()
				.loadRoundImageViewNoCache(
						path, imageViewUser,
						R.drawable.headportrait);
		userName.setText(scoreRank.userName);
		latestListView.addHeaderView(headView);

		imageViewUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreRankingDetail.this,
						ImagePagerActivity.class);
				String[] urls = new String[1];
				urls[0] = path;
				// ImagePagerActivity receives a one-element URL array and starts at index 0.
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据用户积分，返回用户等级
	 * 
	 * @param score
	 * @return
	 */
	private String identityString(int score) {
		// Tiers are checked from the top down, so each branch only needs its lower bound. 301 and
		// above is the top tier, 300 falls to the second and 120 to the third. Anything at or
		// below 10, negatives included, lands in the last branch.
		if (score >= 301) {
			return "王者";
		} else if (score >= 151 && score <= 300) {
			return "钻石用户";
		} else if (score >= 101 && score <= 150) {

			return "白金用户";

		} else if (score >= 51 && score <= 100) {

			return "黄金用户";

		} else if (score >= 11 && score <= 50) {

			return "白银用户";

		} else {

			return "黄铜用户";

		}
	}

	/**
	 * 获取该用户的积分信息
	 */
	private void getScore() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", scoreRank.userId);
		RequestParameter parameter = new RequestParameter();
		parameter.setMap(map);
		parameter.setHandler(scoreHandler);
		parameter.setPath(RequestPath.getScoreByUserId);
		// A GET carrying only userId; the reply reaches scoreHandler.
		RequestFactory.RequestServerGetThread(parameter);
	}

	@Override
	public void onLogout() {

	}

	// 返回按钮
	@OnClick({ R.id.view_home_clue_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.view_home_clue_back:
			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * 加载该用户的举报记录
	 * 
	 * @param paperId 上一页最后一条记录的ID，0 表示第一页
	 */
	private void loadLatestNewspapers(long paperId) {
		// Without a logged-in user no request is sent and latestListHandler never runs.
		if (App.logonUser != null) {
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setHandler(latestListHandler);
			requestParameter
					.setPath(RequestPath.findRemessesListByUserId);
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			// Cursor paging: lastId is the server id of the last report already received, and 0
			// asks for the first page. currentUserId carries the viewer's id, separately from the
			// profile owner in userId.
			hashmap.put("lastId", paperId);
			hashmap.put("userId", scoreRank.userId);
			hashmap.put("currentUserId", App.logonUser.serverId);
			requestParameter.setMap(hashmap);

			RequestFactory.RequestServerGetThread(requestParameter);
		}
	}

	/**
	 * 获取用户积分信息
	 */
	Handler scoreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// ResponseResult arrives as a Serializable in the message bundle under
			// "responseResult"; a missing result or JSON body gives the failure toast.
			ResponseResult result = (ResponseResult) msg.getData()
					.getSerializable("responseResult");
			JSONObject json = null;
			if (result == null || result.getJson() == null) {
				Toast.makeText(ScoreRankingDetail.this, "获取用户积分信息失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				json = result.getJson();
				int userScoreString = json.getInt("data");
				userScore.setText(new StringBuilder(userScoreString + "")
						.append("积分").toString());
				// The raw score is used as the progress value, so a score above the bar's maximum
				// fills it completely.
				mProgressBar.setProgress(userScoreString);
				userIdentity.setText(identityString(userScoreString));

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ScoreRankingDetail.this, "获取用户积分信息失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * 处理举报记录列表的返回结果
	 */
	private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			// Ends the animation that started this request before any check, so an error reply
			// still stops the spinner.
			if (isRefreshing) {
				latestListView.stopRefresh();
				setXlistViewRefreshTime(latestListView, true);
			} else {
				latestListView.stopLoadMore();
			}

			if (result == null || result.getMsg() == null
					|| result.getMsg().equals("NO")) {
				Toast.makeText(ScoreRankingDetail.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				return;
			}
			if (result == null || result.getJson() == null) {
				return;
			}

			JSONObject rootJSON = result.getJson();

			try {
				// Any status other than "200" leaves the list untouched, while the finally block
				// still dismisses the dialog.
				if (rootJSON.getString("status").equals("200")) {

					JSONArray remessArray = rootJSON.getJSONObject("msg")
							.getJSONArray("data");
					// Fewer than 5 reports means no more pages: 3 disables pull-to-load, 5 keeps
					// it on.
					latestListView.setPullLoadEnable(!(remessArray.length() < 5));

					// An empty first page shows the blank image; returning inside try still runs
					// finally, so the dialog closes. An empty load-more reply reaches the adapter
					// as an empty batch.
					if (remessArray.length() == 0 && isRefreshing) {
						blankLayout.setVisibility(View.VISIBLE);
						return;
					}

					// A fresh list is built for each reply, so remessList holds only the latest
					// batch and onLoadMore takes its last item as the next cursor.
					remessList = new ArrayList<Clue>();
					for (int i = 0; i < remessArray.length(); ++i) {
						JSONObject remessJSON = remessArray.getJSONObject(i);
						Clue remess = new Clue();

						JSONObject manaRemess = remessJSON
								.getJSONObject("manaRemess");
						remess.serverId = Long
								.parseLong(manaRemess.getString("id"));
						// Keeps the first 16 characters of the timestamp; a shorter string throws,
						// and the catch then drops the whole batch.
						remess.remessTime = manaRemess
								.getString("remessTime").substring(0, 16);
						remess.userId = manaRemess.getString("userId");
						remess.remessAddress = manaRemess
								.getString("remessAddress");
						// 举报内容
						remess.remessExplain = manaRemess
								.getString("remessExplain");
						// 积分
						remess.remessScore = manaRemess
								.getString("remessScore");
						remess.remessCount = Integer.parseInt(manaRemess
								.getString("remessCount"));
						remess.remessStatus = manaRemess
								.getString("remessStatus");
						remess.remessResult = manaRemess
								.getString("remessResult");
						remess.legalCode = manaRemess.getString("legalCode");
						remess.remessType = manaRemess.getString("remessType");
						remess.legalName = manaRemess.getString("legalName");
						// 举报随机码
						remess.remessRandomCode = manaRemess
								.getString("remessRandomCode");
						// 经度纬度
						remess.lat = manaRemess.getString("lat");
						remess.lng = manaRemess.getString("lng");
						// 提供者
						remess.userName = manaRemess.getString("userName");
						// 是否点赞
						remess.isPraise = manaRemess.getString("isPraise");
						remess.praiseCount = Integer
								.parseInt(manaRemess.getString("praiseCount"));

						JSONArray remessFileArray = remessJSON
								.getJSONArray("remessFileInfoList");
						remess.attachs.clear();
						// At most 9 attachments are read per report; the rest are ignored.
						for (int j = 0; j < remessFileArray.length()
								&& j < 9; ++j) {
							ClueAttachment clueAttachment = new ClueAttachment();
							JSONObject newspaperJSON = remessFileArray
									.getJSONObject(j);
							// 附件ID
							clueAttachment.serverId = Long
									.parseLong(newspaperJSON.getString("id"));
							clueAttachment.fileSize = Float
									.parseFloat(newspaperJSON
											.getString("fileSize"));
							clueAttachment.fileType = Integer
									.parseInt(newspaperJSON
											.getString("fileType"));
							clueAttachment.fileThumbnailAddress = newspaperJSON
									.getString("fileThumbnailAddress");
							// 文件附件
							clueAttachment.fileName = newspaperJSON
									.getString("fileName");
							clueAttachment.fileAddress = newspaperJSON
									.getString("fileAddress");

							// Videos are inserted at the front, so [image, video, image] becomes
							// [video, image, image]; with two videos, the later one ends up first.
							if (clueAttachment.fileType == ClueAttachment.videoType) {
								remess.attachs.add(0, clueAttachment);
							} else {
								remess.attachs.add(clueAttachment);
							}

						}
						remessList.add(remess);
					}
					adapter.setData(remessList, isRefreshing);
					adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDialog.dismiss();
			}
		}
	});

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		// With no batch loaded yet, or an empty last batch, no request is made.
		if (null != remessList && remessList.size() > 0) {
			Clue remess = remessList.get(remessList.size() - 1);
			loadLatestNewspapers(remess.serverId);
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Id 0 asks the server for the first page again.
		loadLatestNewspapers(0);
	}

	@Override
	public void doSomethingOnclick() {

	}

	@Override
	public void doSomethingOnLastItemScroll() {

	}

	@Override
	public void doSomethingOnTopItemScroll() {

	}

	/**
	 * Writes the same "latest" key in "paper_refresh_pref" as ScoreRanking, so the two screens
	 * share one stored refresh time.
	 */
	private void setXlistViewRefreshTime(XListView xListView,
			boolean bRefresh) {
		final String SP_NAME = "paper_refresh_pref";
		SharedPreferences pref = getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		String refreshTime = "";
		String key = CATEGORY;

		if (!bRefresh) {
			long time = pref.getLong(key, 0);
			if (time == 0) {
				refreshTime = "";
			} else {
				refreshTime = PaperStringUtil.getStyledRefreshTime(time);
			}
			xListView.setRefreshTime(refreshTime);
		} else {
			long refreshOverTime = System.currentTimeMillis();
			refreshTime = PaperStringUtil.getStyledRefreshTime(refreshOverTime);
			xListView.setRefreshTime(refreshTime);

			SharedPreferences.Editor edt = pref.edit();
			edt.putLong(key, refreshOverTime);
			edt.commit();
		}
	}

}
