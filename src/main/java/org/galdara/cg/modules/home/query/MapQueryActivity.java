/*
 * Shows a map of nearby places of one kind, taken from the "query_type" extra, around the device's
 * position, and lets the user browse them and start navigation. A location fix centres the map and
 * starts a nearby search for that kind; a typed keyword starts another search. Each result with a
 * location gets a numbered marker and a page in a bottom ViewPager. The lists poiInfo, poiInfoList
 * and viewList share positions, and marker z-index holds the same position. Clicking a marker or
 * swiping a page moves the map to that place and records it as curPoi. curPoi then feeds the
 * detail screen and the Baidu navigation launch.
 */
package org.galdara.cg.modules.home.query;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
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
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.shark.BNavigatorActivity;
import org.galdara.cg.modules.home.shark.PoiDetailActivity;
import org.galdara.cg.modules.home.shark.RouteInfo;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.view.SearchButton;

public class MapQueryActivity extends Activity implements BDLocationListener, OnGetPoiSearchResultListener,
		BaiduMap.OnMarkerClickListener, ViewPager.OnPageChangeListener, BaiduMap.OnMapStatusChangeListener {

	// 纬度
	double lat = 0.0;
	// 经度
	double lng = 0.0;
	/**
	 * Place kind read from the "query_type" extra; used in hints and titles, as the keyword of the
	 * automatic search, and in goDetail to pick the type code.
	 */
	String name;
	// 标题栏
	TextView locationName, mTitle, queryText, descriTitle, descriContent;
	LinearLayout poiDetail;
	// 查询编辑框
	SearchButton mEditText;

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	private MapStatus nowMapStatus;
	private MapStatusUpdate mMapStatusUpdate;
	private MapStatus.Builder mBuilder;
	private InfoWindow.OnInfoWindowClickListener infoWindowListener;

	PoiSearch mSearch;
	/**
	 * Results that have a location, in display order; marker z-index and pager position both index
	 * into this list.
	 */
	List<PoiInfo> poiInfo;
	List<RouteInfo> poiInfoList;
	BitmapDescriptor mDescriptor;
	OverlayOptions oop;

	ViewPager mViewPager;
	ArrayList<View> viewList;
	ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Place last focused by animateMapStatus; stays null until the first result is focused, so
	 * goDetail must not run before then.
	 */
	PoiInfo curPoi;
	private Button inBtn, outBtn;
	private float minZoomLevel, maxZoomLevel;
	RoutePlanModel mRoutePlanModel = null;

	/**
	 * Time of the last accepted location fix; 0 means none has been accepted yet.
	 */
	long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search_layout);
		poiDetail = (LinearLayout) findViewById(R.id.poi_detail_layout);
		mTitle = (TextView) findViewById(R.id.search_title);
		locationName = (TextView) findViewById(R.id.location_text);
		queryText = (TextView) findViewById(R.id.query_location_text);
		mEditText = (SearchButton) findViewById(R.id.edit_search);
		descriTitle = (TextView) findViewById(R.id.poi_descri_title);
		descriContent = (TextView) findViewById(R.id.poi_descri_content);
		mMapView = (MapView) findViewById(R.id.search_bmapView);
		mViewPager = (ViewPager) findViewById(R.id.poi_detail_viewpager);

		inBtn = (Button) findViewById(R.id.zoom_in);
		outBtn = (Button) findViewById(R.id.zoom_out);

		mBaiduMap = mMapView.getMap();
		mBuilder = new MapStatus.Builder();
		mMapView.showZoomControls(true);
		mSearch = PoiSearch.newInstance();
		mSearch.setOnGetPoiSearchResultListener(this);

		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(this);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMapStatusChangeListener(this);

		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction enabled and no custom icon: the map draws the default
		// my-location marker without following it.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// Zoom bounds are captured once here so that controlZoomShow can compare against them
		// after every map move.
		minZoomLevel = mBaiduMap.getMinZoomLevel();
		maxZoomLevel = mBaiduMap.getMaxZoomLevel();

		// If the extra is missing, name is null; the hint and titles then show "null", and
		// goDetail's equals call would throw.
		name = getIntent().getStringExtra("query_type");
		mEditText.setHint("请输入" + name + "名字");
		queryText.setText(name + "位置");
		descriTitle.setText(name + "简介：");
		mTitle.setText(name);
		viewList = new ArrayList<View>();
		requestLocation();
		// The map's built-in zoom controls end up hidden; the inBtn and outBtn buttons are used
		// instead.
		mMapView.showZoomControls(false);
		mViewPagerAdapter = new ViewPagerAdapter();

		// 初始化导航引擎
		initNaviEngine();

		mEditText.setActionSearchListener(new SearchButton.ActionSearchListener() {

			@Override
			public void actionSearch(String content) {
				// Searching needs a centre, so a typed query is refused with a "locating" toast
				// until onReceiveLocation has set lat and lng.
				if (lat != 0.0 && lng != 0.0) {
					String key = content.toString().trim();
					if (key.trim().length() == 0) {
						Toast.makeText(MapQueryActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the automatic search on a fix, this one is sorted nearest first;
						// both use a radius of 20000 and ask only for page 0.
						mSearch.searchNearby((new PoiNearbySearchOption())
								.keyword(key).location(new LatLng(lat, lng))
								.radius(20000).sortType(PoiSortType.distance_from_near_to_far)
								.pageNum(0));
					}

				} else {
					Toast.makeText(MapQueryActivity.this, "正在定位中,请稍后...", Toast.LENGTH_SHORT).show();
				}

			}

		});
		// Passed to every focus info window; clicks on the window do nothing.
		infoWindowListener = new InfoWindow.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick() {

			}
		};

	}

	/**
	 * Takes a View so it fits a click-handler signature; the zoom buttons' enabled state is
	 * refreshed afterwards by onMapStatusChangeFinish.
	 */
	public void zoomIn(View v) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
	}

	public void zoomOut(View v) {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Disables zoom-in at the maximum level and zoom-out at the minimum, so each button is usable
	 * only when the map can still move that way.
	 */
	private void controlZoomShow() {
		float mapZoomlevel = mBaiduMap.getMapStatus().zoom;
		if (mapZoomlevel >= maxZoomLevel) {
			inBtn.setEnabled(false);
		} else {
			inBtn.setEnabled(true);
		}

		if (mapZoomlevel <= minZoomLevel) {
			outBtn.setEnabled(false);
		} else {
			outBtn.setEnabled(true);
		}
	}

	/**
	 * Reuses the client if one exists; stopLocation nulls it, so a request after a stop builds and
	 * registers a new client.
	 */
	private void requestLocation() {

		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void stopLocation() {
		// Only a started client is stopped and released; otherwise nothing happens.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
			mLocClient = null;
		}

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Each successful fix stops the client. A fix without an address restarts it straight
		// away, so locating goes on until an address comes back.
		if (location != null && LocateUtil.isLocateSuccess(location.getLocType())) {
			stopLocation();
			if (location.getAddrStr() == null) {
				requestLocation();
			} else {
				// The first address-bearing fix always passes, because lastTime is 0. A later one
				// passes only if it arrives within 10 ms of the previously accepted one.
				if(lastTime == 0 || (System.currentTimeMillis() - lastTime) <= 10){
					lastTime = System.currentTimeMillis();
					locationName.setText("当前位置：" + location.getAddrStr());
					lat = location.getLatitude();
					lng = location.getLongitude();
					// mBuilder is shared, so only the target changes; zoom and other settings kept
					// by the builder carry over.
					nowMapStatus = mBuilder.target(new LatLng(lat, lng)).build();
					mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(nowMapStatus);

					mBaiduMap.animateMapStatus(mMapStatusUpdate);
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
							.direction(location.getDirection()).latitude(lat).longitude(lng).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
					// Automatic search uses the place kind as keyword, with no sort order, around
					// the new position.
					mSearch.searchNearby((new PoiNearbySearchOption())
							.keyword(name).location(new LatLng(lat, lng)).radius(20000)
							.pageNum(0));
				}
			}

		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {

		// Null and "not found" show a toast. Any other error besides NO_ERROR is dropped silently
		// and leaves the old markers and pages in place.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(MapQueryActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			// The overlay is added only so zoomToSpan can fit the camera to all results, then
			// removed; the numbered markers drawn below replace its own markers.
			PoiOverlay overlay = new PoiOverlay(mBaiduMap);
			overlay.setData(result);
			overlay.addToMap();
			overlay.zoomToSpan();
			overlay.removeFromMap();
			// Both page lists are rebuilt from scratch on each result, so entries from an earlier
			// search never mix with new ones.
			poiInfoList = new ArrayList<RouteInfo>();
			viewList.clear();
			// Results without a location are left out, so markers, pages and this list share
			// positions.
			poiInfo = new ArrayList<PoiInfo>();
			for (PoiInfo poi : result.getAllPoi()) {
				if (poi.location != null) {
					poiInfo.add(poi);
				}
			}

			try {
				for (int i = 0; i < poiInfo.size(); i++) {
					PoiInfo poiItem = poiInfo.get(i);
					if (poiItem.location != null) {
						// The label is 1-based. For example, the third place (i = 2) shows "3" and
						// gets z-index 2, which onMarkerClick reads back as index 2.
						showLocationMarker(poiItem.location, i + 1);
						View contentView = LayoutInflater.from(MapQueryActivity.this).inflate(
								R.layout.baidu_map_bottom_menu_layout, null);

						viewList.add(contentView);
						double distance = DistanceUtil.getDistance(new LatLng(lat, lng), poiItem.location);
						poiInfoList.add(new RouteInfo(poiItem.name, poiItem.address,
								StringUtil.distanceDoubleFormat_(distance), i + 1));
					}
				}

				if (poiInfoList.size() != 0) {
					mViewPager.setAdapter(mViewPagerAdapter);
					// With at least one page, the adapter is (re)attached and the first place is
					// focused, which also sets curPoi.
					animateMapStatus(poiInfo.get(0), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves the pre-inflated views in viewList rather than creating them, adding and removing the
	 * same objects as the pager asks.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView(viewList.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so resetting the adapter after a new search
			// discards all previously built pages.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = null;

			// A position past poiInfoList yields null and adds nothing.
			if (position <= poiInfoList.size() - 1) {
				view = viewList.get(position);

				TextView poiName = (TextView) ViewHolder.get(view, R.id.route_title);
				TextView poiAddr = (TextView) ViewHolder.get(view, R.id.route_title_1);
				TextView poiDistance = (TextView) ViewHolder.get(view, R.id.poi_distance);

				ViewHolder.get(view, R.id.poi_detail_divider).setVisibility(View.VISIBLE);
				poiDistance.setVisibility(View.VISIBLE);

				RouteInfo poiItem = poiInfoList.get(position);
				// Title shows the 1-based number that matches the marker label, followed by the
				// place name.
				poiName.setText(poiItem.poiIndex + ". " + poiItem.transitRouteNmae);
				poiAddr.setText(poiItem.poiAddr);
				poiDistance.setText(poiItem.distance);
				container.addView(view);
			}
			return view;
		}
	}

	public void goDetail(View v) {
		// Distance is measured again from the current fix rather than taken from the page text.
		double distance = DistanceUtil.getDistance(new LatLng(lat, lng), curPoi.location);
		// The type code is 1 when the place kind is "工厂" and 2 for any other kind.
		int type = name.equals("工厂") ? 1 : 2;
		Intent intent = new Intent(this, PoiDetailActivity.class);
		intent.putExtra("addr_name", curPoi.name);
		intent.putExtra("addr_detail", curPoi.address);
		intent.putExtra("addr_distance", StringUtil.distanceDoubleFormat_(distance));
		intent.putExtra("addr_latitude", curPoi.location.latitude);
		intent.putExtra("addr_longitude", curPoi.location.longitude);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * Renders the number over the marker background into a bitmap. The z-index i - 1 equals the
	 * place's 0-based position, which later lets a marker click be mapped to its list entry.
	 */
	private void showLocationMarker(LatLng latLng, int i) {

		TextView mTextView = new TextView(MapQueryActivity.this);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setPadding(0, ScreenUtil.dip2px(MapQueryActivity.this, 1), 0, 0);
		mTextView.setBackgroundResource(R.drawable.icon_openmap_mark);
		mTextView.setText(i + "");
		mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mDescriptor = BitmapDescriptorFactory.fromView(mTextView);
		oop = new MarkerOptions().position(latLng).icon(mDescriptor).zIndex(i - 1);
		mBaiduMap.addOverlay(oop);
	}

	/**
	 * position is 0-based, so the label adds 1 to match the numbered marker. The highlight is
	 * drawn as an info window at the place, offset by -5 dp.
	 */
	private void showFocusMarker(LatLng latLng, int i, InfoWindow.OnInfoWindowClickListener listener) {
		TextView mTextView = new TextView(MapQueryActivity.this);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setPadding(0, ScreenUtil.dip2px(MapQueryActivity.this, 4), 0, 0);
		mTextView.setBackgroundResource(R.drawable.icon_openmap_focuse_mark);
		mTextView.setText(i + 1 + "");
		mTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		BitmapDescriptor mDescriptor = BitmapDescriptorFactory.fromView(mTextView);
		// 生成一个infowindow
		InfoWindow mInfoWindow = new InfoWindow(mDescriptor, latLng, ScreenUtil.dip2px(MapQueryActivity.this, -5),
				listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	private void startCalcRoute(double endPointLatitude, double endPointLongitude) {
		// BNaviPoint takes longitude before latitude, so the fields are passed in swapped order
		// relative to the method parameters.
		BNaviPoint startPoint = new BNaviPoint(lng, lat, "", BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(endPointLongitude, endPointLatitude, "", BNaviPoint.CoordinateType.BD09_MC);
		// On success the listener's onJumpToNavigator opens the guidance screen through
		// startNavi(true).
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint,
				2, true, 1, mStartNavigationListener);
	}

	private void initNaviEngine() {

		// Engine data lives in the SD-card directory from FileUtil. The init and authorisation
		// callbacks ignore their results, so failures are not reported here.
		BaiduNaviManager.getInstance().initEngine(this, FileUtil.getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {

			@Override
			public void onAuthResult(int status, String msg) {
			}
		});
	}

	private BaiduNaviManager.OnStartNavigationListener mStartNavigationListener = new BaiduNaviManager.OnStartNavigationListener() {

		@Override
		public void onJumpToNavigator(Bundle configParams) {
			startNavi(true);
		}

		@Override
		public void onJumpToDownloader() {
		}
	};

	/**
	 * Builds the guidance screen's extras from the route plan left by the navigator engine. It
	 * returns without opening anything if the model or either end node is absent.
	 */
	private void startNavi(boolean isReal) {
		mRoutePlanModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		if (mRoutePlanModel == null) {
			return;
		}
		RoutePlanNode startnodeInfo = mRoutePlanModel.getStartNode();
		RoutePlanNode endnodeInfo = mRoutePlanModel.getEndNode();
		if (startnodeInfo == null || endnodeInfo == null) {
			return;
		}
		int nFocusIndex = BNRoutePlaner.getInstance().getCalcMode();
		Bundle bundle = new Bundle();
		bundle.putInt("routeguide_view_mode", 0);
		bundle.putInt("calroute_done", 0);
		// x carries longitude and y carries latitude, both in the engine's E6 integer form.
		bundle.putInt("start_x", startnodeInfo.getLongitudeE6());
		bundle.putInt("start_y", startnodeInfo.getLatitudeE6());
		bundle.putInt("end_x", endnodeInfo.getLongitudeE6());
		bundle.putInt("end_y", endnodeInfo.getLatitudeE6());
		bundle.putString("start_name", mRoutePlanModel.getStartName(this, false));
		bundle.putString("end_name", mRoutePlanModel.getEndName(this, false));
		bundle.putInt("calcroute_mode", nFocusIndex);
		
		
		// locate_mode is 1 for real positioning and 2 otherwise.
		if (!isReal) {
			bundle.putInt("locate_mode", 2);
		} else {
			bundle.putInt("locate_mode", 1);
		}
		Intent intent = new Intent(this, BNavigatorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {

		}

		public void engineInitStart() {

		}

		public void engineInitFail() {

		}
	};

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The z-index set in showLocationMarker is the 0-based list position. Focusing the map and
		// switching the page keep marker and pager in step, since onPageSelected then focuses the
		// same place again.
		animateMapStatus(poiInfo.get(marker.getZIndex()), marker.getZIndex());
		mViewPager.setCurrentItem(marker.getZIndex());
		// Returning true marks the click as handled by this listener.
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Guards against a page position beyond the current result list.
		if (position < poiInfo.size()) {
			animateMapStatus(poiInfo.get(position), position);
		}

	}

	/**
	 * Sets curPoi, pans to the place without changing zoom, and shows the highlighted number for
	 * it.
	 */
	private void animateMapStatus(PoiInfo poiInfo, int position) {
		curPoi = poiInfo;
		MapStatus nowmapStatus = new MapStatus.Builder().target(poiInfo.location).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(nowmapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
		showFocusMarker(poiInfo.location, position, infoWindowListener);
	}

	public void startBaiduNavi(View v) {
		// Nothing happens until a place has been focused.
		if (curPoi != null) {
			startCalcRoute(curPoi.location.latitude, curPoi.location.longitude);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location is stopped and search released before the map view is destroyed. mMapView is
		// nulled afterwards, so no map call may follow.
		stopLocation();
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Runs after every pan or zoom, including the animated ones started above, to keep the
		// zoom buttons' enabled state current.
		controlZoomShow();
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

}
