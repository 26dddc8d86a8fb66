/*
 * Shows a Baidu map centred on the device's position and runs keyword searches for points of
 * interest around it. onCreate wires up the map, the POI search instance, the text field and the
 * location client. Each successful location callback stores lat and lng, recentres the map and
 * moves the location marker. A search from the keyboard's search key uses those stored
 * coordinates, and onGetPoiResult draws the results as an overlay. The lifecycle methods forward
 * to the MapView, and onDestroy stops location updates before releasing the map.
 */
package org.galdara.cg.modules.home.query;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import org.galdara.cg.R;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.view.shadowview.ShadowProperty;
import org.galdara.cg.view.shadowview.ShadowViewHelper;

/**
 * The activity is its own location listener and POI search listener, so both SDK callbacks arrive
 * on this instance.
 */
public class QueryActivity extends Activity implements BDLocationListener,OnGetPoiSearchResultListener {//继承BDLocationListener做定位用


	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;//BaiduMap 是地图逻辑控制类，该类管理地图的状态以及地图上的覆盖物等
	private MapStatus.Builder mBuilder;//构建地图状态
	private LocationClient mLocClient; // 声明LocationClient类 实现定位SDK接口

	private EditText myEditText;
	/**
	 * 清空搜索内容按钮
	 */
	private ImageButton search_clear;

	private PoiSearch mSearch;

	/**
	 * Last accepted fix. Both values stay 0.0 until onReceiveLocation accepts one, and the search
	 * handler treats a zero in either as still locating.
	 */
	private double lat = 0.0;
	private double lng = 0.0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_layout);

		mMapView = (MapView) findViewById(R.id.my_search_bmapView);
		myEditText = (EditText) findViewById(R.id.search_content);
		search_clear = (ImageButton) findViewById(R.id.search_clear);

		mBaiduMap = mMapView.getMap();
		mBuilder = new MapStatus.Builder();

		//去除百度地图默认的缩放控件
		mMapView.showZoomControls(false);

		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode with the direction arrow enabled, and null so the default marker icon is
		// used.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// Poi检索实例
		mSearch = PoiSearch.newInstance();
		//设置poi检索监听者
		mSearch.setOnGetPoiSearchResultListener(this);

		myEditText.setHint("请输入查询内容");

		int shadowRadius = ScreenUtil.dip2px(this, 5f);
		ShadowViewHelper.bindShadowHelper(
				new ShadowProperty()
						.setShadowColor(Color.parseColor("#40555555"))
						.setShadowDy(ScreenUtil.dip2px(this, 1.5f))
						.setShadowRadius(ScreenUtil.dip2px(this, 2f)), myEditText, shadowRadius, shadowRadius);

		// Location starts once per creation and is stopped only in onDestroy, so updates keep
		// coming while the activity is paused.
		requestLocation();

		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myEditText.setText("");
			}
		});

		myEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			//软键盘搜索键监听器
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// No search is sent before the first fix has arrived; until then the user is
					// told location is in progress.
					if (lat != 0 && lng != 0) {
						String editString = myEditText.getText().toString();
						if (StringUtil.isBlank(editString)) {// 如果编辑框为空显示提示信息
							Toast.makeText(QueryActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
						} else {
							// Asks for the first page, pageNum 0, of up to 15 matches within
							// radius 20000 of the stored fix, nearest first. Results arrive later
							// in onGetPoiResult.
							mSearch.searchNearby((new PoiNearbySearchOption())
									.keyword(editString)
									.location(new LatLng(lat, lng)).radius(20000)
									.pageCapacity(15).sortType(PoiSortType.distance_from_near_to_far)//设置排序类别。distance_from_near_to_far：离中心点由近及远排序
									.pageNum(0));

						}
					} else {
						Toast.makeText(QueryActivity.this, "正在定位中,请稍后...", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the event unconsumed, so the editor's default handling of
				// the action still runs.
				return false;
			}
		});

		myEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	/**
	 * 请求定位
	 */
	private void requestLocation() {

		// The client is created and the listener registered only once; later calls reuse it but
		// still reapply the options and call start.
		if (mLocClient == null) {
			// 定位初始化
			mLocClient = new LocationClient(QueryActivity.this);
			// 注册定位监听
			mLocClient.registerLocationListener(this);
		}

		LocationClientOption option = new LocationClientOption();

		// 设置定位间隔，单位为毫秒
		option.setScanSpan(10 * 60 * 1000);
		// 设置需要地址信息及返回坐标类型
		option.setIsNeedAddress(true);
		// bd09ll is the coordinate type the Baidu map uses, so the fix goes straight into LatLng.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);

		mLocClient.start();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {

		// Acts only on a started client. Setting the field to null means a later requestLocation
		// builds and registers a new client.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
			mLocClient = null;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	/**
	 * 接收定位结果消息，并设置在地图上的相应位置
	 * @param location
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Null or failed fixes are ignored, which leaves the previous coordinates and map view in
		// place.
		if (location != null && LocateUtil.isLocateSuccess(location.getLocType())) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			// mBuilder is reused across callbacks, so each fix overwrites its target and resets
			// the zoom to 15.
			MapStatus nowMapStatus = mBuilder.target(new LatLng(lat, lng)).zoom(15.0f).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(nowMapStatus);//定位到新的位置上
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(location.getDirection()).latitude(lat).longitude(lng).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

		}
	}

	/**
	 * 工厂按钮的查询按钮
	 * 
	 * @param v
	 */
	public void factoryQuery(View v) {
		// Opens MapQueryActivity with query_type 工厂; gabageQuery does the same with 垃圾场.
		Intent intent = new Intent(this, MapQueryActivity.class);
		intent.putExtra("query_type", "工厂");
		startActivity(intent);
	}

	/**
	 * 垃圾场的查询按钮
	 * 
	 * @param v
	 */
	public void gabageQuery(View v) {
		Intent intent = new Intent(this, MapQueryActivity.class);
		intent.putExtra("query_type", "垃圾场");
		startActivity(intent);
	}

	/**
	 * 敬请期待
	 * 
	 * @param v
	 */
	public void licenseQuery(View v) {
		Toast.makeText(QueryActivity.this, "该功能尚未开放，敬请期待", Toast.LENGTH_SHORT)
				.show();
	}

	public void onBack(View v) {
		finish();
		// Called after finish so the slide-right animation replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Only errors are reported; a successful detail result is not displayed.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(QueryActivity.this, "抱歉，未查询到结果",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND shows a toast. Any other error code except NO_ERROR
		// falls through and changes nothing.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(QueryActivity.this, "未查询到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {//当搜索没有错误的时候

			// Clearing first removes the previous search's markers. The overlay is then registered
			// as the marker click listener, filled, and added, and zoomToSpan fits the camera
			// around all its markers.
			mBaiduMap.clear();//清理地图
			PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
			mBaiduMap.setOnMarkerClickListener(overlay);//给poi设置监听
			overlay.setData(result);//结果集
			overlay.addToMap();//加载到地图上
			overlay.zoomToSpan();
			return;
		}
	}

	private class MyPoiOverlay extends PoiOverlay {//继承overlay方便在地图上显示

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override//设置点击监听
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location is stopped and the listener unregistered before the map is cleared and
		// destroyed, so fixes stop reaching this activity.
		stopLocation();
		mBaiduMap.clear();
		mMapView.onDestroy();// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView = null;
	}

}
