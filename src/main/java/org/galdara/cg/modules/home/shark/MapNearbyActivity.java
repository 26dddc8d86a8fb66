/*
 * Finds nearby points of interest around the user's position and shows them on a Baidu map and in
 * a list. onCreate sets up the views and search (init) and starts location. The first successful
 * fix centres the map and starts one nearby keyword search. onGetPoiResult then draws numbered
 * markers and fills the adapter with names, addresses and distances. The isLoad flag and the
 * stop/restart of location in onPause/onResume make sure only one search is started.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.LocationInfo;
import org.galdara.cg.modules.home.shark.adapter.NearbyLocationAdapter;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.view.ProgressHUD;

public class MapNearbyActivity extends Activity implements BDLocationListener, OnGetPoiSearchResultListener {

	private NearbyLocationAdapter adapter;
	private LocationInfo locationInfo;
	private BaiduMap mBaiduMap;
	BitmapDescriptor mDescriptor;
	OverlayOptions oop;
	/**
	 * Becomes true once the search has been issued, and is never reset.
	 */
	private boolean isLoad;
	private ImageView back;
	private String keyWord;
	private TextView mTitle;
	private ListView poiList;
	private ProgressHUD mProgressHUD;
	private MapView mMapView = null;
	private LocationClient mLocClient;
	private PoiSearch mPoiSearch = null;

	/**
	 * The user's position. It is set on the first fix and used to compute each result's distance.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	private List<LocationInfo> infos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_layout);
		back = (ImageView) findViewById(R.id.nearby_back_button);
		mTitle = (TextView) findViewById(R.id.nearby_title);
		poiList = (ListView) findViewById(R.id.map_poi_list);
		mMapView = (MapView) findViewById(R.id.nearby_map_bmapView);
		mBaiduMap = mMapView.getMap();
		init();
		requestLocation();
	}

	/**
	 * @Description: 请求位置
	 * @see BDLocationListener
	 */
	private void requestLocation() {
		// The client is created once and reused until stopLocation sets it to null. Calling this
		// again only updates the options and starts it.
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		// bd09ll coordinates match what the map and the POI search use.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void stopLocation() {
		if (mLocClient != null) {
			// The client is only released when it is running. A client that was created but not
			// started is kept for requestLocation to reuse.
			if (mLocClient.isStarted()) {
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(this);
				mLocClient = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Location is only restarted before the first search, which avoids searching again after
		// the screen comes back.
		if (!isLoad && (mLocClient == null || !mLocClient.isStarted())) {
			requestLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Location is stopped on pause and restarted on resume until a search has started, so only
		// the first fix starts a search.
		stopLocation();
	}

	private void init() {

		Intent intent = getIntent();
		// The type extra chooses the search keyword and the list style: 1 picks the first keyword,
		// any other value the second. The same value is passed to the adapter.
		int type = intent.getExtras().getInt("type");
		keyWord = (type == 1) ? "工厂" : "垃圾场";
		mTitle.setText("附近的" + keyWord);

		mMapView.showZoomControls(false);// 隐藏缩放按钮
		mBaiduMap.setMyLocationEnabled(true); // 定位标记
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mPoiSearch = PoiSearch.newInstance();// 初始化请求搜索的单元
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		adapter = new NearbyLocationAdapter(this);
		adapter.setType(type);
		// The progress dialog stays open until onGetPoiResult runs.
		mProgressHUD = ProgressHUD.show(this, "正在搜索，请稍后...", true, true, null);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		mProgressHUD.dismiss();
		// An empty or missing result only shows a message. A result with an error code other than
		// NO_ERROR is ignored silently, but the dialog is still closed.
		if (result == null || result.getTotalPoiNum() == 0) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			int i = 1;
			// With the pattern ".##", a distance of 1234.567 becomes "1234.57" and 0.5 becomes
			// ".5".
			DecimalFormat df = new DecimalFormat(".##");
			List<PoiInfo> poiInfo = result.getAllPoi();
			// The standard overlay is only used to zoom the camera so all results fit. It is then
			// removed, and numbered markers are drawn instead.
			PoiOverlay overlay = new PoiOverlay(mBaiduMap);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			overlay.removeFromMap();
			infos = new ArrayList<LocationInfo>();
			for (PoiInfo info : poiInfo) {
				String diatance = df.format(DistanceUtil.getDistance(info.location, new LatLng(lat,lng)));
				showLocationMarker(info.location, i);
				// Numbering starts at 1, so the third result gets marker "3" and the list label
				// "3、".
				locationInfo = new LocationInfo(String.valueOf(i) + "、", info.name, info.address, diatance, info.location);
				infos.add(locationInfo);
				i++;
			}
			adapter.setData(infos);
			// The adapter is attached only once results arrive, so the list stays empty before
			// that.
			poiList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在马克上显示数字
	 * 
	 * @param lat
	 * @param index
	 */
	private void showLocationMarker(LatLng lat, int index) {

		TextView location = new TextView(this);
		location.setTextColor(Color.WHITE);
		location.setPadding(0, ScreenUtil.dip2px(this, 2), 0, 0);
		location.setBackgroundResource(R.drawable.icon_openmap_mark);
		location.setText(String.valueOf(index));
		location.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mDescriptor = BitmapDescriptorFactory.fromView(location);
		oop = new MarkerOptions().position(lat).icon(mDescriptor).zIndex(index);
		mBaiduMap.addOverlay(oop);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The first successful fix stops location updates. isLoad keeps the search to a single run.
		if (location != null && LocateUtil.isLocateSuccess(location.getLocType())) {
			stopLocation();
			lat = location.getLatitude();
			lng = location.getLongitude();
			Log.e("location", lat + "---" + lng);
			if (!isLoad) {
				isLoad = true;
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng latlng = new LatLng(lat, lng);
				// 定义地图状态
				MapStatus nowmapStatus = new MapStatus.Builder().target(latlng).zoom(14).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(nowmapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyWord).location(latlng).radius(5000));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search object and the map view. The map view is set to null so it is not
		// used after destruction.
		mPoiSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
	}
}
