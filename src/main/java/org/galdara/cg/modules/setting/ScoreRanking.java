/*
 * Shows a points leaderboard as a pull-to-refresh list and opens a per-user detail screen when a
 * row is tapped. onCreateView wires the list and adapter and fires the first request. onRefresh
 * and onLoadMore move pageIndex and call loadLatestNewspapers, which posts a JSON request whose
 * reply arrives in latestListHandler. That handler parses the rows into ScoreRank objects, hands
 * them to the adapter and decides whether further pages may be pulled. The isRefreshing flag, set
 * by the two list callbacks, tells the handler which list animation to stop and is passed to the
 * adapter with each batch.
 */
package org.galdara.cg.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.ScoreRank;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.remessrecord.PaperStringUtil;
import org.galdara.cg.modules.setting.adapter.ScoreRankingAdapter;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.listview.XListView;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 *@description:积分排行榜,显示用户积分等级列表
 *<ul>
 *<li>详见：{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}</li>
 *</ul>
 */
public class ScoreRanking extends BaseFragment implements
		XListView.IXListViewListener {

	private ScoreRankingAdapter adapter;
	private XListView latestListView;
	private final  String CATEGORY = "latest";
	// 输入旧密码
	@ViewInject(R.id.view_setting_personal_info_password_edit_old)
	private EditText editTextOld;

	private ProgressHUD mProgressHUD = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = init(inflater, R.layout.setting_score_ranking);

		// The overlay is dismissed by latestListHandler on every path it takes: the failure flag,
		// a parse error or success.
		mProgressHUD = ProgressHUD.show(getActivity(), "榜单加载中...", true,
				true, null);
		latestListView = (XListView) layout
				.findViewById(R.id.score_ranking_list_XListView);

		latestListView.setXListViewListener(this);
		latestListView.setHeadViewTextColor(Color.BLACK);
		latestListView.setFootViewTextColor(Color.BLACK);

		adapter = new ScoreRankingAdapter(getActivity());
		latestListView.setAdapter(adapter);
		// isRefreshing is still false here, so the handler treats this first page as a load-more:
		// it stops the footer instead of the header and passes false to the adapter.
		loadLatestNewspapers(0);

		//点击积分排行榜用户，进入该用户积分动态列表
		latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 包含列表头，需减 1
				Intent intent = new Intent(getActivity(),
						ScoreRankingDetail.class);
				// The tapped ScoreRank travels as a Serializable extra under "ScoreRank", the key
				// ScoreRankingDetail reads back in its onCreate.
				intent.putExtra("ScoreRank", (Serializable) adapter.getData()
						.get(position - 1));
				startActivity(intent);
			}
		});

		return layout;
	}

	/**
	 * 打开侧滑菜单.
	 */
	@OnClick(value = { R.id.view_home_back })
	public void onClickToHome(View v) {
		((BaseSlidingFragmentActivity) getActivity()).showMenu();
	}

	/**
	 * 加载积分排行榜数据
	 * 
	 * @param index 起始位置
	 */
	private void loadLatestNewspapers(int index) {
		RequestParameter requestParameter = new RequestParameter();
		JSONObject joClueInfo = new JSONObject();

		try {
			// Offset paging: start is the offset kept in pageIndex, and the fixed 10 matches both
			// the step in onLoadMore and the page-size test in the handler.
			joClueInfo.put("start", index);
			joClueInfo.put("end", 10);
			joClueInfo.put("descOrAes", true);
			requestParameter.setJson(joClueInfo);
			requestParameter.setHandler(latestListHandler);
			requestParameter.setPath(RequestPath.getScoreRank);

			RequestFactory.RequestServerPostThread_(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isRefreshing = false;
	public int pageIndex = 0;

	/**
	 * 处理积分排行榜的返回结果
	 */
	private Handler latestListHandler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult result) {

					// Stops whichever animation started this request before looking at the result,
					// so an error reply still ends the spinner; only a refresh stamps a new
					// refresh time.
					if (isRefreshing) {
						latestListView.stopRefresh();
						setXlistViewRefreshTime(latestListView, true);
					} else {
						latestListView.stopLoadMore();
					}
					if (result == null || result.getMsg() == null
							|| result.getMsg().equals("NO")) {
						Toast.makeText(getActivity(), "获取积分排行出错啦", 0).show();
						mProgressHUD.dismiss();

						return;
					}

					List<ScoreRank> latestPaperList = new ArrayList<ScoreRank>();

					try {
						JSONObject root = result.getJson();
						JSONArray array = root.getJSONArray("msg");
						for (int i = 0; i < array.length(); ++i) {
							ScoreRank scoreRank = new ScoreRank();
							JSONObject newspaperJSON = array.getJSONObject(i);
							//获得用户姓名，用户ID，用户积分
							scoreRank.userName=newspaperJSON.getString("userName");
							scoreRank.userId=newspaperJSON.getString("userId");
							// integral arrives as a string; a non-numeric value throws, and the
							// catch then drops the whole page, not just that row.
							scoreRank.integral=Integer.parseInt(newspaperJSON.getString("integral"));
							latestPaperList.add(scoreRank);
						}

						adapter.setData(latestPaperList, isRefreshing);
						adapter.notifyDataSetChanged();
						// A short page marks the end: 7 rows disables pull-to-load, while exactly
						// 10 keeps it on so the next pull asks for offset pageIndex + 10.
						if (latestPaperList.size() < 10) {
							latestListView.setPullLoadEnable(false);
						} else {
							latestListView.setPullLoadEnable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取积分排行出错啦", 0).show();
					} finally {
						mProgressHUD.dismiss();
					}

				}
			});

	/**
	 * With bRefresh true, shows the current time on the list and saves it under "latest" in the
	 * "paper_refresh_pref" preferences; with false, shows the saved time, or an empty label when
	 * nothing was saved (0). ScoreRankingDetail uses the same file and key, so both screens share
	 * one timestamp.
	 */
	private void setXlistViewRefreshTime(XListView xListView, boolean
			bRefresh) {
		final String SP_NAME = "paper_refresh_pref";
		SharedPreferences pref = getActivity().getSharedPreferences(SP_NAME,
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
			refreshTime = PaperStringUtil.getStyledRefreshTime
					(refreshOverTime);
			xListView.setRefreshTime(refreshTime);

			SharedPreferences.Editor edt = pref.edit();
			edt.putLong(key, refreshOverTime);
			edt.commit();
		}
	}

	@Override
	public void doSomethingOnclick() {

	}

	@Override
	public void doSomethingOnTopItemScroll() {

	}

	@Override
	public void doSomethingOnLastItemScroll() {

	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Resetting the offset to 0 makes the request ask for the first 10 rows again.
		pageIndex = 0;
		loadLatestNewspapers(pageIndex);
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		// Each pull advances the offset by one page of 10: 0, 10, 20 and so on.
		pageIndex += 10;
		loadLatestNewspapers(pageIndex);
	}

}
