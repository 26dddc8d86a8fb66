/*
 * Shows clues reported near the user's current position as a paged pull-to-refresh list. Each load
 * posts the user id, the GPS coordinates and a lastId to the nearby-list path: 0 asks for the
 * first page, and a later page passes the serverId of the last loaded clue. The reply arrives on
 * latestListHandler, which parses the clues, feeds the adapter and switches the multi-state view
 * between loading, empty, error and content. The isRefreshing flag, set before each request, tells
 * the handler whether it is handling a first-page load or a further page. A detail screen reports
 * status changes back by list index.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import pelrelio.demo.GPSService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.view.MultiStateView;
import org.galdara.cg.view.listview.XListView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 附近报料列表
 */
public class RemessNearbyList extends BaseFragmentActivity implements XListView.IXListViewListener {

	/**
	 * Page size threshold: a reply with at least 5 clues keeps pull-to-load-more enabled, and a
	 * shorter one is treated as the last page and disables it.
	 */
	private final int oneTimeLoadCount = 5;
	/**
	 * Key under which the last refresh time is stored in the paper_refresh_pref preferences.
	 */
	private final String CATEGORY = "latest";

	@ViewInject(R.id.remess_nearby_text)
	private TextView title;
	@ViewInject(R.id.remess_nearby_XListView)
	private XListView latestListView;
	@ViewInject(R.id.multistate_view)
	private MultiStateView mMultiStateView;
	private AdapterRemessNearby adapter = null;

	/**
	 * True while the pending request is a first-page load. The handler reads it to choose between
	 * the empty state and paging, to tell the adapter whether the page continues the list, and to
	 * decide whether the refresh time is saved or only shown.
	 */
	private boolean isRefreshing = true;

	/**
	 * Request code for the detail screen; onActivityResult only accepts results that carry this
	 * same value.
	 */
	private int requestCode = 1;
	/**
	 * Status strings returned by the detail screen, keyed by the clue's list index. It is cleared
	 * on pull-to-refresh because those indices refer to the list as it was before reloading.
	 */
	SparseArray<String> statusList = new SparseArray<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remess_nearby_activity_main);
		ViewUtils.inject(this);
		String titleName = getIntent().getStringExtra("title");
		if (titleName != null)
			title.setText(titleName);
		mMultiStateView.setEmptyTip("您附近还木有报料");
		mMultiStateView.getView(MultiStateView.ViewState.ERROR)
				.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retrying from the error view shows the spinner and restarts from the
						// first page with lastId 0.
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
						loadLatestNewspapers(0);
					}
				});
		latestListView.setXListViewListener(this);
		latestListView.setPullLoadEnable(true);
		latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (adapter != null && !adapter.getList().isEmpty()) {
					Intent intent = new Intent(RemessNearbyList.this, RemessNearbyDetail.class);
					// The clicked position is reduced by one to index the adapter list. Tapping
					// row 3 opens clue 2 and sends 2 as the index, which onActivityResult later
					// uses as the statusList key.
					intent.putExtra("index", position - 1);
					intent.putExtra("clue", (Serializable) adapter.getList().get(position - 1));
					startActivityForResult(intent, requestCode);
				}
			}
		});

		adapter = new AdapterRemessNearby();
		latestListView.setAdapter(adapter);
		loadLatestNewspapers(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data Intent, as when the detail screen closes without setting a result, is
		// ignored. If the extra is absent, the index defaults to 0.
		if (requestCode == this.requestCode && data != null) {
			int index = data.getIntExtra("index", 0);
			statusList.put(index, data.getStringExtra("status"));
			Log.v("tag", "statusList " + statusList.toString());
			// The whole accumulated map is handed to the adapter each time, so statuses returned
			// earlier stay applied.
			adapter.setStatusMap(statusList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRefreshing = true;
	}

	@Override
	public void onLogout() {
	}

	@OnClick(R.id.view_setting_personal_info_duty_back)
	public void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.view_setting_personal_info_duty_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void loadLatestNewspapers(long serverId) {
		// Without a location fix no request is sent. The spinners are stopped, and the error view
		// is shown only when no clue is loaded yet, so an existing list stays visible.
		if (GPSService.getLocationData() != null) {
			JSONObject joClueInfo = new JSONObject();
			try {
				joClueInfo.put("userId", App.logonUser.serverId);
				joClueInfo.put("lat", GPSService.getLocationData().getLatitude());
				joClueInfo.put("lng", GPSService.getLocationData().getLongitude());
				// lastId is the paging cursor: 0 for the first page, otherwise the serverId of the
				// last clue already shown.
				joClueInfo.put("lastId", serverId);
				RequestParameter requestParameter = new RequestParameter();
				requestParameter.setJson(joClueInfo);
				requestParameter.setHandler(latestListHandler);
				requestParameter.setPath(RequestPath.getNearRecommendList);
				RequestFactory.RequestServerPostThread(requestParameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(RemessNearbyList.this, "暂未获取到您的地理位置", Toast.LENGTH_LONG).show();
			latestListView.stopLoadMore();
			latestListView.stopRefresh();
			if (adapter == null || adapter.getList() == null || adapter.getList().isEmpty()) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh clears the stored statuses before reloading page one. When offline, the
		// refresh spinner is stopped at once instead.
		if (NetStatusUtil.getStatus(this)) {
			isRefreshing = true;
			statusList.clear();
			loadLatestNewspapers(0);
		} else {
			latestListView.stopRefresh();
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetStatusUtil.getStatus(this)) {
			isRefreshing = false;
			// Load-more continues after the last clue in the adapter. With an empty list, no
			// request is sent.
			List<Clue> paperList = adapter.getList();
			if (paperList != null && paperList.size() != 0) {
				Clue currentPaper = paperList.get(paperList.size() - 1);
				loadLatestNewspapers(currentPaper.serverId);
			}
		} else {
			latestListView.stopLoadMore();
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void doSomethingOnLastItemScroll() {
	}

	@Override
	public void doSomethingOnTopItemScroll() {
	}

	@Override
	public void doSomethingOnclick() {
	}

	private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {

			// A reply message of "NO" marks a failed query and shows the error view without
			// parsing the data.
			if (result.getMsg() != null && result.getMsg().equals("NO")) {
				Toast.makeText(RemessNearbyList.this, "获取附近报料失败", Toast.LENGTH_SHORT).show();
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			} else {

				List<Clue> latestPaperList = new ArrayList<Clue>();
				/********** 此处开始解析网络数据 **********/
				JSONObject json = result.getJson();
				try {
					JSONArray nearRemessList = json.getJSONArray("data");
					// An empty data array shows the empty tip only for a first-page load. An empty
					// further page goes through the loop with no items and stays in the content
					// state.
					if (nearRemessList.length() == 0 && isRefreshing) {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					} else {
						for (int i = 0; i < nearRemessList.length(); i++) {
							Clue clue = new Clue();
							JSONObject remessJson = nearRemessList.getJSONObject(i);
							// The id and both counts arrive as strings and are parsed here. A
							// non-numeric value throws, and the catch below drops the whole page.
							clue.serverId = Long.parseLong(remessJson.getString("id"));
							clue.userName = remessJson.getString("userName");
							clue.userId = remessJson.getString("userId");
							clue.lat = remessJson.getString("lat");
							clue.lng = remessJson.getString("lng");
							clue.remessStatus = remessJson.getString("remessStatus");
							clue.remessTime = remessJson.getString("remessTime");
							clue.remessAddress = remessJson.getString("remessAddress");
							clue.remessExplain = remessJson.getString("remessExplain");
							clue.remessScore = remessJson.getString("remessScore");
							clue.manaFileId = remessJson.getString("manaFileId");
							clue.distance = remessJson.getString("remessCount");
							clue.praiseCount = Integer.parseInt(remessJson.getString("praiseCount"));
							clue.isPraise = remessJson.getString("isPraise");
							clue.remessCount = Integer.parseInt(remessJson.getString("remessCount"));
							clue.remessRandomCode = remessJson.getString("remessRandomCode");
							clue.fileType = remessJson.getString("fileType");
							latestPaperList.add(clue);
							// This is re-evaluated after every added clue, so only the final size
							// counts: 4 clues disable further paging, and 5 or more keep it on.
							latestListView.setPullLoadEnable(latestPaperList.size() >= oneTimeLoadCount);
						}
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// The second argument is true only for a load-more page.
						adapter.setData(latestPaperList, !isRefreshing);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In this branch it runs after both a parsed page and a parse failure, so the
					// indicators stop and the refresh-time label is updated either way.
					latestListView.stopLoadMore();
					latestListView.stopRefresh();
					setXlistViewRefreshTime(latestListView, isRefreshing);
				}
			}
		}
	});

	private void setXlistViewRefreshTime(XListView xListView, boolean isRefresh) {

		SharedPreferences sharedPreferences = getSharedPreferences(
				"paper_refresh_pref", 0);
		// A load-more only displays the stored time, shown as an empty string if none was ever
		// saved (stored value 0). A refresh displays the current time and saves it for later.
		if (!isRefresh) {
			long time = sharedPreferences.getLong(CATEGORY, 0);
			String date = time == 0 ? "" : PaperStringUtil.getStyledRefreshTime(time);
			xListView.setRefreshTime(date);
		} else {
			long time = System.currentTimeMillis();
			String date = PaperStringUtil.getStyledRefreshTime(time);
			xListView.setRefreshTime(date);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(CATEGORY, time);
			editor.commit();
		}
	}
}
