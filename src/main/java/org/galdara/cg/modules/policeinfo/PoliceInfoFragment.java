/*
 * Shows stored police intelligence items in a list, swapping to a blank image when there are none.
 * onCreateView loads the items and the unread count through PoliceInfoDao, then registers
 * InfoReceiver, which puts items pushed by broadcast at the top. onDestroyView unregisters that
 * receiver. Tapping an item marks it read, saves it, tells MainActivity to refresh its unread
 * marker and opens a PoliceInfoDetail fragment, pushing that name onto App's stack. The adapter,
 * the click listener and the receiver all share the lists field, so it is loaded before the
 * receiver is registered.
 */
package org.galdara.cg.modules.policeinfo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.pellarex.spw.extend.xmpp.client.MessageUtil;
import org.galdara.cg.App;
import org.galdara.cg.MainActivity;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.PoliceInfoDao;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.ui.base.BaseSlidingFragmentActivity;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 警情信息主界面 列表显示
 */
@SuppressLint("ValidFragment")
public class PoliceInfoFragment extends BaseFragment {
	private static final int MAX_CACHE = 20;
	@ViewInject(R.id.title)
	private TextView textViewTitle;
	@ViewInject(R.id.above_toHome)
	private ImageView toHome;
	@ViewInject(R.id.blank_layout)
	private ImageView blankTips;
	@ViewInject(R.id.view_policeinfo_listview)
	private ListView listView;
	private AdapterPoliceInfo adapter;
	/**
	 * Click positions index straight into this list, so it must stay in the order the adapter
	 * shows; the receiver inserts new items at index 0.
	 */
	private ArrayList<PoliceIntelligenceInfo> lists;
	private InfoReceiver infoReceiver;
	private ProgressHUD mProgressHUD;
	String text = null;
	private PoliceInfoDao dao = null;
	/**
	 * Set from the DAO's unread query when the view is created, lowered by one when an unread item
	 * is opened and raised by one per accepted broadcast.
	 */
	private int policeInfoUreadCount = 0;
	/**
	 * When true, the next tap only clears this flag instead of opening a detail.
	 */
	private boolean isOpenDeleteStats = false;
	public boolean isLoadData = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes so the fields survive, though
		// onCreateView still runs again and reloads the list from the database.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = init(inflater, R.layout.view_policeinfo);
		// 初始化数据
		adapter = new AdapterPoliceInfo(getActivity(), lists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		dao = new PoliceInfoDao(getActivity());
		// Replaces lists with the database result; the adapter gets it through setList only in the
		// non-empty branch below.
		lists = (ArrayList<PoliceIntelligenceInfo>) dao.getAllPoliceInfosOrderByTime();
		if (lists == null || lists.size() == 0) {
			blankTips.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			adapter.setList(lists);
			adapter.notifyDataSetChanged();
			
			// Unread items are only counted when the list is non-empty, so with an empty table the
			// count keeps its previous value, zero on first creation.
			List<PoliceIntelligenceInfo> policeUreadInfos = dao.findAllUreadPoliceInfos();
			if (null != policeUreadInfos && policeUreadInfos.size()> 0) {
				policeInfoUreadCount = policeUreadInfos.size();
			}
		}
		
		textViewTitle.setText(getActivity().getString(R.string.police_intelligence_info_title));
	
		// Registered last, after lists is loaded, because onReceive inserts into lists.
		initBroadcastReceive();
		return view;
	}

	private void initBroadcastReceive() {
		infoReceiver = new InfoReceiver();
		IntentFilter info_filter = new IntentFilter("android.intent.action.InfoReceiver");
		getActivity().registerReceiver(infoReceiver, info_filter);
	}

	@Override
	public void onDestroy() {
		Log.e("Krislq", "onDestroy:" + text);
		super.onDestroy();
		if (null != infoReceiver) {
			getActivity().unregisterReceiver(infoReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		// Nulling the field after unregistering lets onDestroy skip its own unregister, since
		// unregistering the same receiver twice throws IllegalArgumentException.
		if (null != infoReceiver) {
			getActivity().unregisterReceiver(infoReceiver);
			infoReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.e("Krislq", "onDetach:" + text);
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.e("Krislq", "onPause:" + text);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.e("Krislq", "onResume:" + text);
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.e("Krislq", "onStart:" + text);
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e("Krislq", "onStop:" + text);
		super.onStop();
	}

	@OnClick(R.id.above_toHome)
	public void onClickToHome(View v) {
		((BaseSlidingFragmentActivity) getActivity()).showMenu();
	}
	

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isOpenDeleteStats) {
				isOpenDeleteStats = false;
			} else {
				PoliceIntelligenceInfo info = lists.get(position);
				// State 0 means unread; it becomes 1 and is saved before the detail opens, and if
				// the save throws, the count and MainActivity's marker stay unchanged while the
				// in-memory state is already 1.
				if (info.state == 0) {
					info.state = 1;
					try {
						dao.update(info);
						policeInfoUreadCount--;
						((MainActivity)getActivity()).setUreadPoliceInfo();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				// The tag passed here matches the name pushed onto App's stack two lines below.
				startFragment(new PoliceInfoDetail(info,0),"PoliceInfoDetail");
				adapter.setList(lists);
				App.getInstance().stack.push("PoliceInfoDetail");
				try {
					// Redraws the rows so the item now read shows as read; any exception from the
					// refresh is discarded.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Gets every broadcast with the InfoReceiver action but acts only when MESSAGE_TYPE, after
	 * trimming, equals Constants.JQ.
	 */
	class InfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String messageType = intent.getStringExtra("MESSAGE_TYPE");
			if (null != messageType && Constants.JQ.equals(messageType.trim())) {
				// The item arrives as a Serializable inside a nested "data" bundle; if the bean is
				// missing the list is not touched, but the message is still deleted and the count
				// still rises.
				PoliceIntelligenceInfo policeNews = (PoliceIntelligenceInfo) intent.getExtras().getBundle("data")
						.getSerializable("broadcast.police.news.bean");
				if (null != policeNews) {
					// Index 0 puts the new item at the top; the blank image is hidden and the list
					// shown in case the list was empty before.
					lists.add(0, policeNews);
					adapter.setList(lists);
					adapter.notifyDataSetChanged();
					blankTips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				MessageUtil.deleteMessage(context, intent.getStringExtra("PACKET_ID"));
				policeInfoUreadCount++;
			}
		}
	}
	

}
