/*
 * Shows a keyword search over reports and lists the matches for one page. Searching,
 * pull-to-refresh and load-more all go through loadLatestNewspapers, which sends an asynchronous
 * GET. Its answer comes back to latestListHandler. The isRefreshing and isLoadingMore flags are
 * shared between the list callbacks and that handler: the callbacks set them before a request, and
 * the handler clears them and stops the matching list animation. Each answer replaces the whole
 * adapter list. Load-more is then switched off, so only one page is ever shown.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.view.listview.XListView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 搜索举报页面
 * 
 * @ClassName: SearchRemessList
 * @Description: 搜索举报页面
 */
public class SearchRemessList extends BaseFragmentActivity implements XListView.IXListViewListener, SearchButton.ActionSearchListener {

	private boolean isRestart = false;//重启
	// 全局记录当前未读报刊和最新报刊的数据使用设置为外部传入的常量
	private final String CATEGORY = "latest";
	/*** 全局xListView刷新标志 */
	private boolean isRefreshing;
	/*** 全局xListView加载标志 */
	private boolean isLoadingMore;
	// 查询的文本
	String text = "";
	private RemessRecordAdapter adapter = null;


	/**
	 * 搜索节点listview
	 */
	@ViewInject(R.id.remess_nearby_XListView)
	private XListView latestListView;

	/**
	 * 搜索 组件
	 */
	@ViewInject(R.id.SearchButton)
	private SearchButton searchBtn;

	@Override
	public void onLogout() {

	}

	/*****************************************************************************************************/
	/**********************************************
	 * Events
	 **********************************************/

	@OnClick({ R.id.view_setting_personal_info_duty_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.view_setting_personal_info_duty_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/*****************************************************************************************************/
	/*****************************************
	 * Intializations
	 *****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remess_search_activity_main);
		ViewUtils.inject(this);
		// 设置上拉加载监听
		latestListView.setPullLoadEnable(true);
		// 设置刷新和加载类
		latestListView.setXListViewListener(this);

		// Tapping a row opens the detail screen and passes that row's Clue as a Serializable
		// extra.
		latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignore taps while there is no data, for example on an empty list.
				if (adapter == null || adapter.getList().isEmpty())
					return;

				Intent intent = new Intent(SearchRemessList.this, RemessRecordDetailActivity.class);
				// The list position is one higher than the adapter index, so the first row
				// (position 1) maps to element 0.
				intent.putExtra("clue", (Serializable) adapter.getList().get(position - 1));
				startActivity(intent);
			}
		});

		// The adapter is created after the click listener is set, but it exists before any tap can
		// arrive.
		adapter = new RemessRecordAdapter();
		latestListView.setAdapter(adapter);
		searchBtn.setActionSearchListener(this);

		// 字体稍微一闪烁就出来
		Timer timer = new Timer();
		// Focuses the search field and opens the soft keyboard 200 ms after creation. The task
		// runs on the timer's own thread and hands the views to the main thread.
		timer.schedule(new TimerTask() {

		    public void run() {
		        runOnUiThread(new Runnable() {
		            public void run() {
		                EditText inputSearch = searchBtn.getEdit();
		                inputSearch.setFocusableInTouchMode(true);
		                inputSearch.requestFocus();
		                InputMethodManager inputManager = (InputMethodManager)
		                		getSystemService(Context.INPUT_METHOD_SERVICE);
		                inputManager.showSoftInput(inputSearch, 0);
		            }
		        });
		    }

		},200);
	}

	/**
	 * @Description: 加载新的搜索节点
	 * @param keyWord
	 * @param lastId
	 */
	private void loadLatestNewspapers(String keyWord, long lastId) {

		RequestParameter requestParameter = new RequestParameter();
		// 注册笔数的处理handler
		requestParameter.setHandler(latestListHandler);
		//链接
		requestParameter.setPath(RequestPath.searchRemessesByLastId);

		// 参数
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("lastId", lastId);
		// An empty keyword is sent as "0".
		keyWord = ((keyWord.equals("")||keyWord==null)?"0":keyWord);
		hashmap.put("keyWord", keyWord);
		// Needs a logged-in user, because App.logonUser is read directly.
		hashmap.put("userId",App.logonUser.serverId);
		requestParameter.setMap(hashmap);

		// 执行请求
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	/**
	 * @ClassName: LatestListHandler
	 * @Description:最新的报刊的handler
	 * 
	 */
	private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult rs) {

			// Any non-null response is treated as success unless its message is exactly "NO". A
			// null message counts as success.
			if (rs != null && (rs.getMsg() == null || !rs.getMsg().equals("NO"))) {
				List<Clue> latestPaperList = new ArrayList<Clue>();

				// JSON解析Json对象
				JSONObject json = rs.getJson();
				// If parsing fails on an entry, the exception is only printed. The clues parsed
				// before it are still shown: with 5 entries and a bad third one, 2 rows appear.
				try {
					JSONArray newspaperArray = json.getJSONArray("data");
					for (int i = 0; i < newspaperArray.length(); i++) {
						Clue clue = new Clue();
						JSONObject remessJson = newspaperArray.getJSONObject(i);
						// Numeric fields arrive as strings and are parsed here. A non-numeric
						// value throws and ends the loop.
						clue.serverId = Long.parseLong(remessJson.getString("id"));
						clue.userId=remessJson.getString("userId");
						clue.lat=remessJson.getString("lat");
						clue.lng=remessJson.getString("lng");
						clue.remessStatus=remessJson.getString("remessStatus");
						clue.remessTime=remessJson.getString("remessTime");
						clue.remessAddress=remessJson.getString("remessAddress");
						clue.remessExplain=remessJson.getString("remessExplain");
						clue.remessScore=remessJson.getString("remessScore");
						clue.manaFileId=remessJson.getString("manaFileId");
						clue.distance = remessJson.getString("remessCount");
						clue.praiseCount=Integer.parseInt(remessJson.getString("praiseCount"));
						clue.isPraise=remessJson.getString("isPraise");
						clue.remessCount=Integer.parseInt(remessJson.getString("remessCount"));
						clue.remessRandomCode=remessJson.getString("remessRandomCode");
						clue.fileType=remessJson.getString("fileType");

						latestPaperList.add(clue);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// 刷新
				if (isRefreshing) {
					isRefreshing = false;
					latestListView.stopRefresh();
					setXlistViewRefreshTime(latestListView, true);
					adapter.getList().clear(); // 清空原有的列表
				}
				// 加载
				if (isLoadingMore) {
					isLoadingMore = false;
					latestListView.stopLoadMore();
				}

				// Whatever the request type, the new page replaces the current rows, and load-more
				// is switched off.
				latestListView.setVisibility(View.VISIBLE);
				latestListView.setPullLoadEnable(false);// 设置只加载/刷新一页
				adapter.getList().clear();
				adapter.getList().addAll(latestPaperList);
				adapter.notifyDataSetChanged();
			} else {

				// On failure, the running animations are stopped and the list is emptied, so old
				// results are not left on screen.
				if (isRefreshing) {
					isRefreshing = false;
					latestListView.stopRefresh();
					setXlistViewRefreshTime(latestListView, true);
				}
				if (isLoadingMore) {
					isLoadingMore = false;
					latestListView.stopLoadMore();
				}

			Toast.makeText(SearchRemessList.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
			}
		}
	});

	@Override
	public void onRefresh() {
		// The flag is set before the request so the handler knows to stop the refresh header.
		// onLoadMore also checks it to refuse loading while a refresh runs.
		isRefreshing = true;
		loadLatestNewspapers(text, 0);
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

	@Override
	public void onLoadMore() {
		// 排除多次加载
		if (!isLoadingMore) {
			if (isRefreshing) {
				latestListView.stopLoadMore();
				Toast.makeText(SearchRemessList.this, "请等待刷新完成后再试！", Toast.LENGTH_SHORT).show();
			} else {
				// With no network, the footer animation is stopped and nothing is sent.
				if (NetStatusUtil.getStatus(SearchRemessList.this)) {
					isLoadingMore = true;
					List<Clue> paperList = adapter.getList();
					if (paperList != null && paperList.size() != 0) {
						// Sends the serverId of the last row as lastId, so the server returns the
						// results that come after it.
						loadLatestNewspapers(text, paperList.get(paperList.size() - 1).serverId);
					}
				} else {
					latestListView.stopLoadMore();
				}
			}
		}
	}

	/*****************************************************************************************************/
	/*****************************************
	 * Methods
	 *****************************************/
	/**
	 * 给xListView设置显示（刷新以及刷新状态）时间
	 * 
	 * @param xListView
	 * @param isRefresh
	 */
	private void setXlistViewRefreshTime(XListView xListView, boolean isRefresh) {

		SharedPreferences sharedPreferences = getSharedPreferences("paper_refresh_pref", Context.MODE_PRIVATE);

		if (!isRefresh) {
			long time = sharedPreferences.getLong(CATEGORY, 0);
			String refreshTime;
			if (time == 0) {
				refreshTime = "";
			} else {
				refreshTime = PaperStringUtil.getStyledRefreshTime(time);

			}
			xListView.setRefreshTime(refreshTime);
		} else {
			long time = System.currentTimeMillis();
			String refreshTime = PaperStringUtil.getStyledRefreshTime(time);
			xListView.setRefreshTime(refreshTime);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(CATEGORY, time);
			// commit writes synchronously, so the time is saved before the handler continues.
			editor.commit();
		}
	}

	@Override
	public void actionSearch(String text) {
		// A blank query shows a hint and sends nothing. Otherwise the query is stored for later
		// refresh and load-more calls, and a first-page search with lastId 0 is sent.
		if(StringUtil.isBlank(text)){
			Toast.makeText(SearchRemessList.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
		}else{
			this.text =text;
			// 点击搜索，就刷新
			loadLatestNewspapers(text, 0);
		}
	}
}
