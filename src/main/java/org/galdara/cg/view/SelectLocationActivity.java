/*
 * Lets the user pick a nearby address on a Baidu map and returns it to the caller as an activity
 * result. onCreate builds the map, the POI search and the location client. The first successful
 * location fix centres the map and runs a 1000 m nearby search, and each later finished map status
 * change runs a 10000 m search around the new centre. Results fill a list and restart a
 * locator-icon animation. Tapping a row returns the located area and that row's address with
 * RESULT_OK. The map view follows the activity lifecycle, and the location client and POI search
 * are released in onDestroy.
 */
package org.galdara.cg.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.HashMap;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.utils.LocateUtil;

public class SelectLocationActivity extends Activity implements OnGetPoiSearchResultListener, BaiduMap.OnMapStatusChangeListener {
	public MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private PoiSearch mPoiSearch = null;
	/**
	 * Stays true until the first successful location fix. Until then, the search runs from the
	 * location callback and map-move searches are blocked.
	 */
	boolean isFistSearch = true;
	/**
	 * Holds the latest centre, updated by both location fixes and map movement, and used as the
	 * centre of the next nearby search.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	private ImageView back;
	private List<PoiInfo> infos = null;
	
	public String area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap(R.layout.sel_loc_act, R.id.mapView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is unregistered and the client stopped before the map is destroyed, so a
		// late location callback cannot move a destroyed map.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(mLocListener);
			mLocClient.stop();
		}
		mPoiSearch.destroy();
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		mMapView.onDestroy();
		mMapView=null;
	}
	
	public void initMap(int contentViewId,int bmapViewId){
		// This form supplies a fresh MyLocationListenner; the three-argument form lets a caller
		// pass its own.
		initMap(contentViewId,bmapViewId,new MyLocationListenner());
	}
	
	public void initMap(int contentViewId,int bmapViewId,MyLocationListenner myListener){
		// setContentView must come first, because every findViewById below reads from this layout.
		setContentView(contentViewId);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(bmapViewId);
		mBaiduMap = mMapView.getMap();
		image = (ImageView) findViewById(R.id.geo_icon);
		listView =(ListView) findViewById(R.id.geo_item);
		back = (ImageView) findViewById(R.id.back_button);
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mBaiduMap.setOnMapStatusChangeListener(this);
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mMapView.setLongClickable(false);
		mMapView.showZoomControls(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocListener = myListener;
		LocationClientOption option = new LocationClientOption();
		// Address details are requested because onReceiveLocation builds area from province, city
		// and district. The coordinate type bd09ll asks for Baidu latitude and longitude, which
		// match the LatLng values the map is centred on.
		option.setIsNeedAddress(true);
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        mLocClient.start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter.points holds the rows shown, so position indexes the tapped POI. The
				// result is sent only after a search has delivered a non-empty infos list.
				PoiInfo info = adapter.points.get(position);
				if(infos!=null&&!infos.isEmpty()){
					Intent data = new Intent();
					data.putExtra("area", area);
					data.putExtra("detailAddress", info.address);
					setResult(RESULT_OK,data);
					finish();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && LocateUtil.isLocateSuccess(location.getLocType())) {
				// Joins province, city and district with single spaces. This is the area returned
				// with every selection, so it reflects the most recent fix, not the tapped POI.
				area = location.getProvince()+" "+location.getCity()+" "+location.getDistrict();
				lat = location.getLatitude();
		    	lng = location.getLongitude();
		    	LatLng ll = new LatLng(lat,lng);
		    	// Each successful fix recentres the map on the fix at zoom level 15.
		    	MapStatus nowmapStatus = new MapStatus.Builder().target(ll).zoom(15).build();  
		    	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(nowmapStatus);  
		    	mBaiduMap.setMapStatus(mMapStatusUpdate);
		    	// Only the first successful fix starts a search. After it, isFistSearch is false
		    	// and searching moves to onMapStatusChangeFinish.
		    	if(isFistSearch){
		    		mPoiSearch.searchNearby(new PoiNearbySearchOption()
		    			.keyword("建筑")
		    			.location(new LatLng(lat,lng))
		    			.radius(1000)
		    			.pageCapacity(20)
		    			.pageNum(0));
		    	}
		    	isFistSearch = false;
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	LocationClient mLocClient;
	private MyLocationListenner mLocListener;

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			System.out.println("SearchResult.succeed");
		}
	}
	ListView listView;
	ImageView image;
	SelectLocationAdapter adapter;
	Animation anim;
	static Handler  handler = new Handler();
	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null or zero-result response only shows a toast, and the list keeps its previous rows.
		if (result == null || result.getTotalPoiNum() == 0) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}else{
			startAnimation();
			infos = result.getAllPoi();
			if(adapter == null){
				adapter = new SelectLocationAdapter(infos,this);
				listView.setAdapter(adapter);
			}else{
				// Merge example: the list shows A and B, and the new results are B and C. The map
				// keyed by name plus address holds B and C, B is removed because the list already
				// has it, and only C is appended, giving A, B, C. When flag is false, the new
				// results replace the list instead.
				if(flag){
					// 合并新结果，按名称+地址去掉已有的条目
					HashMap<String,PoiInfo> map = new HashMap<String,PoiInfo>();
					for(PoiInfo p:infos)
					map.put(p.name + p.address , p);
					for(PoiInfo p:adapter.points){
						PoiInfo tmp = map.get(p.name+p.address);
						if(tmp!=null){
							map.remove(p.name + p.address);
						}
					}
					adapter.points.addAll(map.values());
					}else{
						adapter.points = infos;
					}
					adapter.notifyDataSetChanged();
			}
			// After 4000 ms, endAnimatin tells the animation to keep its final frame and sets its
			// repeat count to 1.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					endAnimatin();
				}
			},4000);
		}
	}
	public void startAnimation(){
		// The animation is loaded once and reset on later calls, so each new result restarts it
		// from the beginning.
		if(anim == null){
			anim = AnimationUtils.loadAnimation(this, R.anim.loc_anim);
		}else{
			anim.reset();
		}
		image.startAnimation(anim);
	}
	public void endAnimatin(){
		anim.setFillAfter(true);
		anim.setRepeatCount(1);
	}
	boolean flag;
	@Override
	public void onMapStatusChange(MapStatus arg0) {
		// This is called repeatedly during a move. It only records the centre; the search waits
		// until the move finishes.
		lat = arg0.target.latitude;
		lng = arg0.target.longitude;
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Clearing flag before each map-move search means the results replace the list rather than
		// merge, unless flag is set again before they arrive.
		flag = false;
		System.out.println("onMapStatusChangeFinish latitude" + lat + " longitude" + lng);
		// Skipped until the first location fix, so the map's own early status changes do not
		// search around the default 0,0 centre.
		if(!isFistSearch){
    		mPoiSearch.searchNearby(new PoiNearbySearchOption()
    			.keyword("建筑")
    			.location(new LatLng(lat,lng))
    			.radius(10000)
    			.pageCapacity(20)
    			.pageNum(0));
    	}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
		System.out.println("onMapStatusChangeStart");
	}
}
