/*
 * Shows the logged-in user's reports as a paged list from the server and lets the user delete
 * them. loadLatestNewspapers sends a request keyed by a last id: 0 for the first page, otherwise
 * the serverId of the last row shown. latestListHandler turns the reply into Clue objects, hands
 * them to the adapter and ends the list's refresh or load-more spinner; isLoadingMore, set in
 * onLoadMore and cleared afterwards, chooses between those two paths. In edit mode rows are
 * checked for deletion, and each delete the server confirms removes the local cache and reloads
 * the first page. A broadcast on the InfoReceiver action also reloads the first page.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.Attachment;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.sqlite.ClueDBManager;
import org.galdara.cg.ui.base.BaseFragmentActivity;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.SharedPreferencesUtils;
import org.galdara.cg.view.MultiStateView;
import org.galdara.cg.view.listview.XListView;
import org.galdara.cg.xutils.ViewUtils;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class RemessRecordMainActivity extends BaseFragmentActivity 
		implements XListView.IXListViewListener, RemessRecordAdapter.OnSelectListener {

	public static final String PAPER_REFRESH_PREF = "paper_refresh_pref";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts reach this screen only
	 * while it exists.
	 */
	private InfoReceiver infoReceiver;

	@ViewInject(R.id.multistate_view)
	private MultiStateView mMultiStateView;

	@ViewInject(R.id.remess_record_list_XListView)
	private XListView latestListView;

	@ViewInject(R.id.view_setting_personal_info)
	private TextView editTv;

	@ViewInject(R.id.SearchButton)
	private EditText searchBtn;

	private ClueDBManager mDbManager;
	/** 服务器返回的最近线索List */
	private List<Clue> latestPaperList;

    @ViewInject(R.id.delete_layout)  
    private Button deleteLl;
	
	/** 每次加载的条数 */
	private final int oneTimeLoadCount = 10;

	private RemessRecordAdapter adapter = null;
	/** 服务器请求完成后获取的最后刷新时间 */
	private long lastRefreshTime;
	/**
	 * True while a load-more request is pending. It is set in onLoadMore and cleared by onRefresh,
	 * onResume and the list handler, and it decides whether a reply is treated as a first page or
	 * an appended one.
	 */
	private boolean isLoadingMore;

	private SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd HH:mm:ss");

	/**
	 * Whether the adapter is in delete mode; toggled by the edit text view and reset after a
	 * successful delete.
	 */
	private boolean isEdit;
	
	/**
	 * 获取 首页的最新线索 的Handler
	 */
	private Handler latestListHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			// A null result or a result without JSON goes to the else branch below, which shows
			// the error state.
			if (result != null && result.getJson() != null) {
				latestPaperList = new ArrayList<Clue>();
				JSONObject json = result.getJson();
				try {
					JSONArray newspaperArray = json.getJSONArray("data");
					if (newspaperArray.length() > 0) {
						// A full page of 10 or more rows leaves load-more enabled, since more may
						// follow; for example, a reply with 7 rows disables it.
						latestListView.setPullLoadEnable(newspaperArray.length() >= oneTimeLoadCount);
						
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						editTv.setEnabled(true);
						// Updated only when rows arrive, so an empty reply leaves the previous
						// time shown on the list.
						lastRefreshTime = System.currentTimeMillis();
						
						for (int i = 0; i < newspaperArray.length(); i++) {
							Clue clue = new Clue();
							JSONObject remessJson = newspaperArray.getJSONObject(i);
							// A missing key or an unparsable number throws here and drops the
							// whole page into the catch; the finally block still stops the
							// spinner.
							clue.serverId = Long.parseLong(remessJson.getString("id"));
							// Keeps the first 16 characters of the time; a shorter string throws
							// and also lands in the catch.
							clue.remessTime = remessJson.getString("remessTime").substring(0, 16);
							clue.userId = remessJson.getString("userId");
							clue.remessAddress = remessJson.getString("remessAddress");
							clue.remessExplain = remessJson.getString("remessExplain");
							clue.manaFileId = remessJson.getString("manaFileId");
							clue.remessScore = remessJson.getString("remessScore");
							clue.remessCount = Integer.parseInt(remessJson.getString("remessCount"));
							clue.remessStatus = remessJson.getString("remessStatus");
							clue.remessResult = remessJson.getString("remessResult");
							clue.legalCode = remessJson.getString("legalCode");
							clue.remessType = remessJson.getString("remessType");
							clue.legalName = remessJson.getString("legalName");
							clue.remessRandomCode = remessJson.getString("remessRandomCode");	
							clue.fileType = remessJson.getString("fileType");	
							latestPaperList.add(clue);
						}
						// The flag is true for a first-page load and false for load-more, so the
						// adapter can tell a fresh page from an appended one.
						adapter.addData(latestPaperList, !isLoadingMore);
						
					}
					else {
						// An empty first page shows the empty state and disables editing, while an
						// empty load-more page only turns off further load-more.
						if(!isLoadingMore){
							mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							editTv.setEnabled(false);
						}else{
							latestListView.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (isLoadingMore) {
						latestListView.stopLoadMore();
						// The next load (a reload after a delete or a push) starts from the top again.
						isLoadingMore = false;
					} else {
						latestListView.stopRefresh();
						// Shows the time of the last load that returned rows, in the yy.MM.dd
						// HH:mm:ss format set above.
						latestListView.setRefreshTime(sdf.format(new Date(lastRefreshTime)));
					}
				}
				
			}
			else {
				// The error state replaces the list even when the failed request was a load-more.
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
				if (isLoadingMore) {
					latestListView.stopLoadMore();
					isLoadingMore = false;
				} else {
					latestListView.stopRefresh();
				}
			}
		}
	});
	
	/**
	 * 删除报料结果的Handler
	 */
	private Handler changeRemessHandler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			// Status is compared as the string "200". deleteMyRemesses sends one request per id,
			// so this runs once per deleted item, and each success removes that report's cache
			// (its id comes back as the result's object), reloads the first page and leaves edit
			// mode.
			try {
				if (result != null
						&& result.getJson().getString("status")
								.equalsIgnoreCase("200")) {
					deleteRemessCache(String.valueOf(result.getObj()));
					Toast.makeText(RemessRecordMainActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					loadLatestNewspapers(0);
					editTv.setText("编辑");
					isEdit = false;
					adapter.setDeleteMode(isEdit);
					adapter.clear();
					deleteLl.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remess_record_activity_main);		
		ViewUtils.inject(this);
		SharedPreferencesUtils.ClearSharedPreferences("session");		
		mDbManager = new ClueDBManager(this);
		// Set before the first load so the list's refresh and load-more gestures reach onRefresh
		// and onLoadMore.
		latestListView.setXListViewListener(this);
		
	    infoReceiver = new InfoReceiver();
		IntentFilter infoFilter = new IntentFilter("android.intent.action.InfoReceiver");  
		registerReceiver(infoReceiver, infoFilter);
	
		latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks do nothing while the adapter has no rows; in delete mode a click toggles
				// the row's checkbox instead of opening the details screen.
				if (adapter != null	&& !adapter.getList().isEmpty()) {
					if(adapter.isDeleteMode){
		                CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_item_checkbox);
		                checkBox.setChecked(!checkBox.isChecked());     
					}else{
						
						// 跳转到线索详情
						Intent intent = new Intent(RemessRecordMainActivity.this , RemessRecordDetailActivity.class);
						intent.putExtra("clue", (Serializable)adapter.getList().get(position - 1));
						startActivity(intent);
					}	
				}
			}
		});
		
		latestListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press acts like tapping the edit text view, which toggles delete mode;
				// returning false reports the long press as not consumed.
				editTv.performClick();
                return false;
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//点击跳转到搜索页面
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RemessRecordMainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent(RemessRecordMainActivity.this ,
						SearchRemessList.class);
				startActivity(intent);
				
			}
		});
		mMultiStateView.getView(MultiStateView.ViewState.ERROR)
				.findViewById(R.id.retry)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry shows the loading state and then requests the first page again.
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
						loadLatestNewspapers(0);
					}
				});
	
		adapter = new RemessRecordAdapter();
		adapter.setOnSelectListener(this);
		latestListView.setAdapter(adapter);
		// The first page is requested only after the adapter exists, because latestListHandler
		// writes into it.
		loadLatestNewspapers(0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any load-more flag left from before the screen was paused, so the next reply is
		// treated as a first page.
		isLoadingMore = false;
	}
	
	@Override
	public void onLogout() {
	}
	
	/**
	 * Shows a hint when nothing is selected; otherwise sends one delete request per selected id.
	 */
	public void deleteRemess(View v){
		if(adapter.getSeletedRemessIds().size()==0){
			Toast.makeText(this, "请选择要删除的报料", Toast.LENGTH_SHORT).show();
		}else{
			deleteMyRemesses(adapter.getSeletedRemessIds());
		}
	}

	@OnClick({R.id.view_setting_personal_info_duty_back, R.id.view_setting_personal_info})
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.view_setting_personal_info_duty_back:
			finish();
			break;
		case R.id.view_setting_personal_info:
			// Edit mode can be entered or left only while the adapter holds rows. Leaving it calls
			// adapter.clear() and hides the delete button.
			if(adapter.getList().size()>0){
				if( ! isEdit){
					editTv.setText("取消");
					isEdit = true;
					adapter.setDeleteMode(isEdit);
				}else{
					editTv.setText("编辑");
					isEdit = false;
					adapter.setDeleteMode(isEdit);
					adapter.clear();
					deleteLl.setVisibility(View.GONE);
				}
			}			
            break;
		default:
			break;
		}
	}
	
	/**
	 * 加载最新报料
	 * 
	 */
	private void loadLatestNewspapers(long id) {
		// Sends the request on a background thread, and latestListHandler receives the reply. The
		// user is restored first when none is logged in, because its serverId goes with every
		// request.
		if (App.logonUser == null)
			App.getInstance().restoreUser();
		final RequestParameter requestParameter = new RequestParameter();
		requestParameter.setHandler(latestListHandler);
		requestParameter.setPath(RequestPath.findRemessesByLastId);
		final HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// 0 asks for the first page; any other value asks for the rows after that serverId.
		hashmap.put("lastId", id);
		hashmap.put("userId", App.logonUser.serverId);
		requestParameter.setMap(hashmap);
		RequestFactory.RequestServerGetThread(requestParameter);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads from the top, ending any load-more state.
		isLoadingMore = false;
		loadLatestNewspapers(0);

	}

	class InfoReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Any broadcast with this action reloads the first page.
	        if(intent.getAction().equals("android.intent.action.InfoReceiver")){   
	        	loadLatestNewspapers(0);
	        }
	    }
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
		// Load-more needs a network connection; without one the spinner stops at once and a hint
		// is shown.
		if (NetStatusUtil.getStatus(this)) {
			isLoadingMore = true;
			List<Clue> paperList = adapter.getList();
			if (paperList == null || paperList.size() == 0)
			{}
			else{
				// With rows ending at serverId 57, for example, lastId 57 asks the server for the
				// page after it. With no rows, no request is sent.
				loadLatestNewspapers(paperList.get(paperList.size() - 1).serverId);			
			}
		}
		else{
			latestListView.stopLoadMore();
			Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}			
	}

	/**
	 * Each request carries its id as the request object, which changeRemessHandler reads back to
	 * find the cache to remove.
	 */
	private void deleteMyRemesses(List<Long> remessIds) {
		// Local cache is removed only after the server confirms each delete.
		for (Long id : remessIds) {
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setHandler(changeRemessHandler);
			requestParameter.setObject(id);
			requestParameter.setPath(RequestPath.deleteRemess);
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			hashmap.put("remessId", id);
			requestParameter.setMap(hashmap);
			RequestFactory.RequestServerGetThread(requestParameter);
		}			
		adapter.notifyDataSetChanged();                        
	}

	/**
	 * Deletes each cached attachment file recorded for the report, then clears the report from the
	 * local database. The files go first because their paths come from those records.
	 */
	private void deleteRemessCache(String localId){
		List<Attachment> cachesUrl = mDbManager.queryRemessIdCache(localId);
		for (org.galdara.cg.db.entity.Attachment attach : cachesUrl) {
			File file = new File(attach.filePath);
			file.delete();
		}		
		mDbManager.clearRemess(localId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registration made in onCreate.
		unregisterReceiver(infoReceiver);
	}

	@Override
	public void OnSelect() {
    	// The delete button is visible only while at least one row is selected.
    	List<Long> selectes = adapter.getSeletedRemessIds();
        deleteLl.setVisibility(selectes.size() == 0 ? View.GONE :View.VISIBLE);
	}

}
