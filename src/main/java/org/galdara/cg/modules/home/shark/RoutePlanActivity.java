/*
 * Plans a route from the device's current location to a destination passed in the launching
 * intent, and draws it on a Baidu map. Choosing bus, car or walk in the radio group resets the fix
 * timer, shows a progress dialog and starts a location request. The first accepted fix stores the
 * start and end plan nodes and fires the matching RoutePlanSearch query. The search callbacks
 * dismiss that dialog, swap the bottom panels and draw the first returned line, which the shared
 * route field then feeds to the detail screen. Bus results also fill a ViewPager whose page
 * changes redraw the chosen line, and the navigation button hands the stored coordinates to the
 * Baidu navigation engine set up in onCreate.
 */
package org.galdara.cg.modules.home.shark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.shark.adapter.RouteViewPagerAdapter;
import org.galdara.cg.utils.CalculateUtil;
import org.galdara.cg.utils.FileUtil;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.PixelUtil;
import org.galdara.cg.utils.RouteInfoUtil;
import org.galdara.cg.utils.ScreenUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;
import org.galdara.cg.view.LayerPopupWindow;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.RoutePolicyWindow;

/**
 * Acts as the listener for its own map, search, location, radio group, checkbox, pager, popup and
 * click events, so every callback reads and writes the same instance fields.
 */
public class RoutePlanActivity extends Activity implements OnGetRoutePlanResultListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,BDLocationListener,CompoundButton.OnCheckedChangeListener,BaiduMap.OnMapStatusChangeListener,LayerPopupWindow.OnSwitchLayerListener,RoutePolicyWindow.OnSwitchPolicyListener,View.OnClickListener,BaiduMap.OnMarkerClickListener 
{
	MapView mapView;
	BaiduMap mBaidumap = null;
	//导航相关
	RoutePlanSearch mSearch = null;
	/**
	 * Set only by the radio group listener; onReceiveLocation, back and onPageSelected branch on
	 * it to choose which search to run or which line to redraw.
	 */
	RouteMode routeMode;
	/**
	 * Line currently drawn on the map; the detail click reads it and does nothing while it is
	 * null. Driving and walking results null it first, so a failed search leaves no line to
	 * describe.
	 */
	RouteLine route = null;
	/**
	 * Overlay of the last drawn line, replaced on every successful result.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * 目标旅游景点
	 */
	double desLat = 0, desLng = 0;
	int nodeIndex = -1;						// 节点索引,供浏览节点时使用

	/**
	 * Read once in onCreate from the map and compared with the current zoom in controlZoomShow.
	 */
	private float minZoomLevel,maxZoomLevel;
	// 地图相关
	LocationClient mLocClient;
	// 导航相关
	PlanNode stNode,enNode;
	//UI相关
	RadioGroup mRadioGroup;
	TextView startTime,transitPolicy,destiTextView,routeNameText;
	LinearLayout routeSectionLayout,layerLL;
	RelativeLayout bottomMenu,routeDetail; 
	CheckBox mTrafficCB,mLayerCB;//路况图层

	//支持换乘step的viewpager
	ViewPager mViewPager;
	RouteViewPagerAdapter mRouteViewPagerAdapter;
	/**
	 * One inflated detail page per transit line; cleared and refilled on each transit result and
	 * shared with the pager adapter.
	 */
	ArrayList<View> viewList;
	
	// 公交路线列表
	List<TransitRouteLine> transitRoutes;
	
	//城市经纬度及坐标
	double latitude;
	double longitude;
	/**
	 * These hold the values from the last accepted fix; curCity is passed to every transit search,
	 * including the policy switches.
	 */
	String curCity, curAddr,poiName;
	double distance;
	
	//步行/驾车/公交等首尾栏布局
	private LinearLayout transitNavigation;
	private RelativeLayout driverNavigation;
	
	// 弹出对话框
	private ProgressHUD mProgress;
	private LayerPopupWindow layerWindow;									// 图层与路况按钮弹出来的窗口
	
	List<Object> stepList;
	

	/**
	 * Binds the views, configures the map and search, then checks the first radio button. The
	 * group's listener is already registered, so a change of checked state there runs
	 * onCheckedChanged, which starts the first location request and search.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_layout);
		mRadioGroup=(RadioGroup)findViewById(R.id.route_radiogroup);
		routeNameText=(TextView)findViewById(R.id.route_name);
		layerLL=(LinearLayout)findViewById(R.id.layer_check_layout);
		transitNavigation=(LinearLayout)findViewById(R.id.transit_navigation_view);
		driverNavigation=(RelativeLayout)findViewById(R.id.carorwalk_navigation_view);
		bottomMenu=(RelativeLayout)findViewById(R.id.route_detail_layout);
		routeSectionLayout=(LinearLayout)findViewById(R.id.route_brower_layout);
		mTrafficCB=(CheckBox)findViewById(R.id.check_road_condition);
		mLayerCB=(CheckBox)findViewById(R.id.check_layer);
		inBtn=(Button)findViewById(R.id.zoom_in);
		outBtn=(Button)findViewById(R.id.zoom_out);
		mapView=(MapView)findViewById(R.id.route_map);
		mViewPager=(ViewPager)findViewById(R.id.route_detail_viewpager);
		mViewPager.setHorizontalFadingEdgeEnabled(false);//去除viewpager滑动漂浮框
		startTime=(TextView)findViewById(R.id.start_time);
		transitPolicy=(TextView)findViewById(R.id.transit_policy);
		destiTextView=(TextView)findViewById(R.id.desti_loaction);
		
		mBaidumap=mapView.getMap();
		layerWindow=new LayerPopupWindow(this);
		mapView.showZoomControls(false);//隐藏ZoomControls
		mBaidumap.setMyLocationEnabled(true);//设置定位图层
		// NORMAL mode with direction enabled and no custom icon: the location dot is drawn, but
		// the camera is not made to follow it.
		mBaidumap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		//设置地图状态变化监听器
		mBaidumap.setOnMapStatusChangeListener(this);
		mBaidumap.setOnMarkerClickListener(this);
		// 状态改变监听事件
		mRadioGroup.setOnCheckedChangeListener(this);
		mTrafficCB.setOnCheckedChangeListener(this);
		mLayerCB.setOnCheckedChangeListener(this);
		
		//初始化导航相关
		mSearch = RoutePlanSearch.newInstance();
		// Every drivingSearch, transitSearch and walkingSearch below reports back to the three
		// onGet...Result methods of this activity.
		mSearch.setOnGetRoutePlanResultListener(this);
		//初始化路线类型
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		//获取目标名称和经纬度
		poiName=getIntent().getExtras().getString("poi_name","");
		// The launching intent must carry extras; a missing coordinate key reads as 0.0.
		desLat=getIntent().getExtras().getDouble("route_latitude");
		desLng=getIntent().getExtras().getDouble("route_longitude");
		//得到地图的最大及最小缩放级别
		minZoomLevel=mBaidumap.getMinZoomLevel();
		maxZoomLevel=mBaidumap.getMaxZoomLevel();
		destiTextView.setText(poiName);
		
		// The two listener fields declared at the end of the class are assigned during
		// construction, before onCreate runs, so they are non-null here.
		initNaviEngine();
		viewList=new ArrayList<View>();
		
		// 切换公交导航策略
		transitPolicy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				RoutePolicyWindow window=new RoutePolicyWindow(RoutePlanActivity .this);
				window.setOnSwitchPolicyListener(RoutePlanActivity.this);
				window.showAsDropDown(v);
			}
		});
		
		
		/**
		 * 地图设置OnTouchListener后，地图点相应可穿透其他控件，点击该控件（层）下面的点击事件
		 * 目前让该控件Touch，返回true，只需要地图响应即可。
		 */
		bottomMenu.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mapView.onResume();
		//获得出发时间
		SimpleDateFormat df=new SimpleDateFormat("MM月dd日  HH:mm");
		startTime.setText(" "+df.format(System.currentTimeMillis())+" 出发");
	}
	
	protected void onPause() 
	{
		super.onPause();
		mapView.onPause();
		// onResume does not restart location; a new fix is requested only when a mode is selected.
		stopLocation();
	}
	
	private void requestLocation() 
	{
		// The client is created and registered once; later calls only replace the options and
		// restart it.
		if(mLocClient==null) 
		{
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
		}
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		// bd09ll asks for Baidu latitude and longitude, the form the LatLng values given to the
		// map and to the route search take here.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	private void stopLocation()
	{
		if(mLocClient!=null)
		{
			mLocClient.stop();
		}
	}

	//返回按钮
	public void back(View v) 
	{
		back();
	}
	
	@Override
	public void onBackPressed() 
	{
		back();
	}
	
	private void back()
	{
		//mRadioGroup.getVisibility()等于GONE说明当前页面是路线展示页面
		if(mRadioGroup.getVisibility()==View.GONE)
		{
			//隐藏节点浏览按钮,恢复节点索引
			nodeIndex=-1;
			//隐藏路线名popupwindow
			routeNameText.setVisibility(View.GONE);
			routeSectionLayout.setVisibility(View.GONE);
			//设置visibility,并恢复路线
			mRadioGroup.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			
			// Redraws the route by searching again from the stored nodes: CAR repeats the driving
			// search, and any other mode repeats the walking search.
			if (routeMode == RouteMode.CAR) 
			{
				mSearch.drivingSearch((new DrivingRoutePlanOption())
						.from(stNode).to(enNode));
			}
			else
			{
				mSearch.walkingSearch((new WalkingRoutePlanOption())
						.from(stNode).to(enNode));
			}
		}
		else
		{
			finish();
		}
	}
	
	
	/**
	 * 放大地图
	 * 
	 */
	public void zoomIn(View v) 
	{
		mBaidumap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
	}

	/**
	 * 缩小地图
	 * 
	 */
	public void zoomOut(View v) 
	{
		mBaidumap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}
	
	/**
	 * 控制缩放控件的状态，使其在合适的情况下才可点
	 */
	private void controlZoomShow()
	{
		// Example: with maxZoomLevel 19 and minZoomLevel 3, zoom 19 disables zoom-in, zoom 3
		// disables zoom-out, and zoom 12 enables both.
		float zoom = mBaidumap.getMapStatus().zoom;
		if(zoom >= maxZoomLevel)
		{
			inBtn.setEnabled(false);
		}
		else
		{
			inBtn.setEnabled(true);
		}
		
		if(zoom <= minZoomLevel)
		{
			outBtn.setEnabled(false);
		}
		else
		{
			outBtn.setEnabled(true);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) 
	{
			// Dismisses the dialog that the latest mode change or policy switch stored in
			// mProgress.
			mProgress.dismiss();
			route = null;
			//开车时隐藏viewpager
			mViewPager.setVisibility(View.INVISIBLE);
			//隐藏公交的导航栏,显示驾车/步行的导航栏
			bottomMenu.setVisibility(View.VISIBLE);
			transitNavigation.setVisibility(View.INVISIBLE);
			driverNavigation.setVisibility(View.VISIBLE);
			
			TextView routeTitle=(TextView)bottomMenu.findViewById(R.id.route_title);
			TextView routeTitle1=(TextView)bottomMenu.findViewById(R.id.route_title_1);
			Button naviBtn=(Button)bottomMenu.findViewById(R.id.btn_route_navi);
			TextView detailText=(TextView)bottomMenu.findViewById(R.id.img_route_detail);
			
			naviBtn.setText("导航");
			Drawable drawable= getResources().getDrawable(R.drawable.route_map_icon_nav);
			drawable.setBounds(0, 0,PixelUtil.dp2px(22, this), PixelUtil.dp2px(22, this));
			naviBtn.setCompoundDrawables(drawable,null,null,null);
			
			//详情监听事件
			detailText.setOnClickListener(this);
			
			// Ambiguous and not-found errors share one message. An error matched by none of the
			// three checks falls through all of them and leaves the map as it was.
			if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD 
					|| result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR 
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
					|| result.error == SearchResult.ERRORNO.NOT_SUPPORT_BUS) 
			{
				Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) 
			{
				Toast.makeText(this, "起始点距离太近", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (result.error == SearchResult.ERRORNO.NO_ERROR) 
			{
				//给当前路线,刷新地图
				if(mRouteViewPagerAdapter!=null)
				{
					// The adapter exists only after a transit result has built it; the driving
					// lines are handed to it while the pager stays invisible.
					mRouteViewPagerAdapter.setDrivingRouteList(result.getRouteLines());
				}
				// Clearing first removes the previous line and any bubble markers before the first
				// driving line is drawn.
				mBaidumap.clear();
				route = result.getRouteLines().get(0);
				routeTitle.setText(StringUtil.secToTime(route.getDuration())+"  "+StringUtil.distanceFormat(route.getDistance()));
				// The fare comes from CalculateUtil using the route distance; the walking handler
				// shows it the same way.
				routeTitle1.setText("打车"+CalculateUtil.getTaxiFee(route.getDistance())+"元");
				//创建DrivingRouteOverlay实例
				DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				// Registers the overlay as the map's marker click listener, in place of the
				// activity set in onCreate.
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				// zoomToSpan fits the camera to the drawn line, replacing the centre set from the
				// location fix.
				overlay.zoomToSpan();
			}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result)
	{
		// Unlike driving and walking, this handler leaves route and the marker click listener as
		// they were, and hides the whole bottomMenu.
		mProgress.dismiss();
		//公交时显示viewpager
		mViewPager.setVisibility(View.VISIBLE);
		//显示公交的导航栏,隐藏驾车/步行的导航栏
		bottomMenu.setVisibility(View.GONE);
		transitNavigation.setVisibility(View.VISIBLE);
		driverNavigation.setVisibility(View.INVISIBLE);
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR 
				|| result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
				|| result.error == SearchResult.ERRORNO.NOT_SUPPORT_BUS) 
		{
			Toast.makeText(this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) 
		{
			Toast.makeText(this, "起始点距离太近",Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (result.error == SearchResult.ERRORNO.NO_ERROR) 
		{
			// Pages and transitRoutes are built from the same list in the same order, so page
			// position N matches transitRoutes.get(N) in onPageSelected.
			initViewPager(result.getRouteLines());
			route =result.getRouteLines().get(0);
			transitRoutes = new ArrayList<TransitRouteLine>();// 清空
			transitRoutes.addAll(result.getRouteLines());

			displayTransitRoute((TransitRouteLine) route);	
			//设置初始浏览的路线
			mViewPager.setCurrentItem(0);
		}
	}
	
	
	/**
	 * 显示一条公交换乘结果
	 * 
	 * @param route
	 */
	public void displayTransitRoute(TransitRouteLine route) 
	{
		// Storing the line here makes the detail button describe whichever line the pager last
		// selected. The bubbles and overlay drawn next stay until the next clear().
		this.route = route;
		mBaidumap.clear();
		// 进站，出站，下车点
		nodeMarkerToMap(route);
		TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
		routeOverlay = overlay;
		overlay.setData(route);
		overlay.addToMap();
		overlay.zoomToSpan();
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(List<TransitRouteLine> list) 
	{
		viewList.clear();
		//循环添加布局文件切换路线
		for(TransitRouteLine line:list)
		{
			// One page per line; only the detail view's click is wired here, and the line data
			// goes to the adapter below.
			View contentView= LayoutInflater.from(this).inflate(R.layout.route_detail_layout, null);
			TextView detail=(TextView)contentView.findViewById(R.id.img_route_detail);
			//详情监听事件
			detail.setOnClickListener(this);
			viewList.add(contentView);
		}
		
		//设置adapter给viewpager
		mRouteViewPagerAdapter=new RouteViewPagerAdapter(viewList);
		mViewPager.setAdapter(mRouteViewPagerAdapter);
		//把数据设置给adapter
		mRouteViewPagerAdapter.setTransitRouteList(list);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) 
	{
		mProgress.dismiss();
		route = null;
		//步行时隐藏viewpager
		mViewPager.setVisibility(View.INVISIBLE);
		//隐藏公交的导航栏,显示驾车/步行的导航栏
		bottomMenu.setVisibility(View.VISIBLE);
		transitNavigation.setVisibility(View.INVISIBLE);
		driverNavigation.setVisibility(View.VISIBLE);
		
		TextView routeTitle=(TextView)ViewHolder.get(bottomMenu, R.id.route_title);
		TextView routeTitle1=(TextView)ViewHolder.get(bottomMenu,R.id.route_title_1);
		Button naviBtn=(Button)ViewHolder.get(bottomMenu,R.id.btn_route_navi);
		TextView detailText=(TextView)ViewHolder.get(bottomMenu,R.id.img_route_detail);
		
		// Driving and walking both relabel this shared button, so each handler sets its own text
		// and icon.
		naviBtn.setText("跟我走");
		Drawable drawable= getResources().getDrawable(R.drawable.icon_details_walk);
		drawable.setBounds(0, 0,PixelUtil.dp2px(22, this), PixelUtil.dp2px(22, this));
		naviBtn.setCompoundDrawables(drawable,null,null,null);
		
		//详情监听事件
		detailText.setOnClickListener(this);
		
		// Unlike driving and transit, this handler does not include NOT_SUPPORT_BUS among the
		// errors it rejects.
		if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
				|| result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) 
		{
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) 
		{
			Toast.makeText(this, "起始点距离太近", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (result.error == SearchResult.ERRORNO.NO_ERROR) 
		{
			mBaidumap.clear();
			route = result.getRouteLines().get(0);
			routeTitle.setText(StringUtil.secToTime(route.getDuration())+"  "+StringUtil.distanceFormat(route.getDistance()));
			routeTitle1.setText("打车"+CalculateUtil.getTaxiFee(route.getDistance())+"元");
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}
	
	
	/**
	 * 在地图添加进站 出站 下车等点
	 * 
	 * @param route
	 */
	private void nodeMarkerToMap(RouteLine route)
	{
		// 不是公交的，去掉这个nodemarker
		if (!(route.getAllStep().get(0) instanceof TransitRouteLine.TransitStep)) 
		{
			return;
		}
		
		//获取进出站点位置以及坐标
		RouteInfoUtil info=new RouteInfoUtil();
		// Assumes the line has at least one step, since get(0) is read above. Each node's text
		// must contain a newline, with the station name before it and the bus name after it.
		List<RouteInfoUtil.nodeInfo> list=info.getEntranceExitInfo(route);
		int i=0;
	    for(RouteInfoUtil.nodeInfo node:list)
		{
			View bubbleView=LayoutInflater.from(this).inflate(R.layout.busline_bubble_layout, null);
			TextView stationNameTextView=(TextView)bubbleView.findViewById(R.id.bubble_station_name);
			TextView busNameTextView=(TextView)bubbleView.findViewById(R.id.bubble_bus_name);
			//首尾站点与中间站点使用不同的背景
			if(i==0 || i==list.size()-1)
			{
				bubbleView.setBackgroundResource(R.drawable.default_busline_bg_bubble_1);
			}
			else
			{
				bubbleView.setBackgroundResource(R.drawable.default_busline_bg_bubble_2);
			}
			// Only parts 0 and 1 of the split are used; a text without a newline has no part 1.
			String[] bubbleInfos=node.text.split("\n");
			stationNameTextView.setText(bubbleInfos[0]);
			busNameTextView.setText(bubbleInfos[1]);
			
			BitmapDescriptor bd=BitmapDescriptorFactory.fromView(bubbleView);
			//设置Option
			OverlayOptions op = null;
			// Anchor (0,0) pins the icon's top-left corner to the node, so end bubbles extend down
			// and right; (1,1) pins the bottom-right corner, so middle bubbles extend up and left.
			// Example: with 4 nodes, indices 0 and 3 get the end style, and 1 and 2 the middle
			// style.
			if(i==0 || i==list.size()-1)
			{
				op=new MarkerOptions().position(node.latLng).icon(bd).perspective(true).anchor(0.f, 0.f);
			}
			else
			{
				op=new MarkerOptions().position(node.latLng).icon(bd).perspective(true).anchor(1.f, 1.f);
			}
			Marker marker=(Marker)mBaidumap.addOverlay(op);
		    // Z-index 0 marks these bubbles for onMarkerClick, which toggles only markers with
		    // that index.
		    marker.setZIndex(0);
		    i++;
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) 
	{
		// Returns true for every marker this listener receives, consuming the click whether or not
		// it toggled anything.
		if (marker.getZIndex() == 0) 
		{
			marker.setVisible(!marker.isVisible());
		}
		return true;
	}
	
	/**
	 * Holds 0 until a fix is accepted; onCheckedChanged resets it so that each mode selection can
	 * accept one new fix.
	 */
	long lastTime = 0;// 上一次获取地图定位的时间
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if(location!=null && LocateUtil.isLocateSuccess(location.getLocType()))
		{
			// A fix is accepted when lastTime is 0 or within 10 ms of the last accepted fix.
			// Example: with lastTime 0, the fix is accepted and now is stored; a fix 2000 ms later
			// has offset 2000 > 10 and is ignored.
			long offset=System.currentTimeMillis()-lastTime;
			if(lastTime==0 || offset <= 10)
			{
				lastTime=System.currentTimeMillis();
				//停止定位
				stopLocation();
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				
				//更新位置
				MapStatus nowmapStatus= new MapStatus.Builder().target(new LatLng(latitude, longitude)).build();
				MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(nowmapStatus);
				// setMapStatus moves without animation; a successful route result later zooms the
				// camera to fit the line.
				mBaidumap.setMapStatus(mMapStatusUpdate);
				
				//设置开始搜索所需要的数据
				LatLng startLatLng= new LatLng(latitude, longitude);
				LatLng endLatLng= new LatLng(desLat, desLng);
				stNode= PlanNode.withLocation(startLatLng);
				enNode=PlanNode.withLocation(endLatLng);
				//设置市和城市地址
				curCity=location.getCity();
				curAddr=location.getAddrStr();
				//计算两点距离
				distance=DistanceUtil.getDistance(startLatLng, endLatLng);
				// The first search for a mode is issued here. Transit starts with the time-first
				// policy and needs the city taken from this fix.
				switch (routeMode)
				{
				case BUS:
					mSearch.transitSearch((new TransitRoutePlanOption())
							.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST)
							.from(stNode).city(curCity).to(enNode));
					break;
				case CAR:
					mSearch.drivingSearch((new DrivingRoutePlanOption())
							.from(stNode).to(enNode));
					break;
				case WALK:
					mSearch.walkingSearch((new WalkingRoutePlanOption())
							.from(stNode).to(enNode));
					break;
				default:
					break;
				}
			}
		}
	}
	

	/**
	 * 公交,驾车,步行的监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		switch (checkedId) 
		{
			case R.id.bus_route:
				routeMode = RouteMode.BUS;
				break;
			case R.id.car_route:
				routeMode = RouteMode.CAR;
				break;
			case R.id.walk_route:
				routeMode = RouteMode.WALK;
				break;
			default:
				break;
		}
		// 不加此句查询失败
		lastTime = 0;
		//弹出progressdialog
		mProgress=ProgressHUD.show(this, "正在加载...", true, true, null);
		// Resetting lastTime above matters because it still holds the earlier fix's time, and
		// onReceiveLocation would reject every later fix. The dialog shown above is dismissed by
		// the result handler of the search that this fix triggers.
		requestLocation();
	}
	

	/**
	 * 路况和图层
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// check_layer opens the layer popup on every state change, checked or unchecked, sized
		// from the screen width; isChecked is not read for it.
		switch (buttonView.getId())
		{
		case R.id.check_road_condition:
			mBaidumap.setTrafficEnabled(isChecked);
			break;
		case R.id.check_layer:
			// 获取屏幕宽度
			int screenWidth = ScreenUtil.getWidthPixels(this);
			layerWindow.setOnSwitchLayerListener(this);
			// 显示图层窗口
			layerWindow.show(buttonView, screenWidth);
			break;
		default:
			break;
		}
	}

	// 地图操作的一些监听
	@Override
	public void onMapStatusChange(MapStatus arg0) 
	{
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) 
	{
		// Re-checks the zoom buttons after every pan or zoom, including the animations started by
		// zoomIn and zoomOut.
		controlZoomShow();
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) 
	{
	}
	
	// 图层选择配置监听
	@Override
	public void setModeSatellite() 
	{
		mBaidumap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
	}

	@Override
	public void setModePlain() 
	{
		mBaidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Overlook 0 levels the camera, so choosing the plain map also undoes the tilt set by
		// setMode3D.
		MapStatus ms = new MapStatus.Builder(mBaidumap.getMapStatus()).overlook(0).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaidumap.animateMapStatus(u);
	}

	@Override
	public void setMode3D() 
	{
		// -45 tilts the camera for a 3D view; the map type is left unchanged.
		MapStatus ms = new MapStatus.Builder(mBaidumap.getMapStatus()).overlook(-45).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaidumap.animateMapStatus(u);
	}
	
	// 公交策略的配置
	@Override
	public void setTimeFirst() 
	{
		// Each policy switch reruns the transit search with the nodes and city from the last
		// accepted fix, so a fix must have arrived first. The dialog is shown after the call, and
		// onGetTransitRouteResult dismisses it.
		mSearch.transitSearch((new TransitRoutePlanOption())
				.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST)
				.from(stNode).city(curCity).to(enNode));
		//弹出progressdialog
		mProgress=ProgressHUD.show(this, "正在加载...", true, true, null);
	}

	@Override
	public void setTransferFirst() 
	{
		// Same flow as setTimeFirst, with the transfer-first policy.
		mSearch.transitSearch((new TransitRoutePlanOption())
				.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST)
				.from(stNode).city(curCity).to(enNode));
		//弹出progressdialog
		mProgress=ProgressHUD.show(this, "正在加载...", true, true, null);
	}

	@Override
	public void setWalkFirst() 
	{
		mSearch.transitSearch((new TransitRoutePlanOption())
				.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST)
				.from(stNode).city(curCity).to(enNode));
		//弹出progressdialog
		mProgress=ProgressHUD.show(this, "正在加载...", true, true, null);
	}

	@Override
	public void setNoSubWay() 
	{
		mSearch.transitSearch((new TransitRoutePlanOption())
				.policy(TransitRoutePlanOption.TransitPolicy.EBUS_NO_SUBWAY)
				.from(stNode).city(curCity).to(enNode));
		//弹出progressdialog
		mProgress=ProgressHUD.show(this, "正在加载...", true, true, null);
	}
	
	@Override
	public void setPolicyText(String name)
	{
		transitPolicy.setText(name);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * viewpager滑动监听事件
	 */
	@Override
	public void onPageSelected(final int position) 
	{
		//延时显示选中的路线
		Handler handler=new Handler();
		// The Handler is bound to the calling thread's looper and delays the redraw by 900 ms.
		// Only BUS redraws, because the pager is hidden in the other modes; quick swipes queue one
		// redraw per selected page, which run in order.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				switch (routeMode)
				{
				case BUS:
					// 显示选中的公交路线
					TransitRouteLine line=transitRoutes.get(position);
					displayTransitRoute(line);
					break;
				case CAR:
					break;
				case WALK:
					break;
				default:
					break;
				}
			}
		}, 900l);
	}

	
	/**
	 * 路线详情的监听
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.img_route_detail:
			{
				RouteInfoUtil util=new RouteInfoUtil();
				String transitRouteName = null;
				String time = null;
				int stationCount = 0;
				String walkDIstance = null;
				float fee = 0;
				ArrayList<String> list;
				Bundle bundle=new Bundle();
				// Nothing opens until a search has drawn a line.
				if(route==null)
				{
					break;
				}
				
				// Transit lines send the name, duration, station count and walking distance from
				// RouteInfoUtil, plus isBus. Driving and walking lines put duration and distance
				// in the name slot and send a taxi fee and one instruction per step, leaving time
				// and walkDIstance null and stationCount 0.
				if(route instanceof TransitRouteLine)
				{
					TransitRouteLine transitRoute=(TransitRouteLine)route;
					RouteInfo info=util.getTransitInfo(transitRoute);
					transitRouteName=info.transitRouteNmae;
					time=StringUtil.secToTime(info.duration);
					stationCount=info.stationCount;
					walkDIstance=info.distance;
					list=util.getTransitDetail(route);
					//传输bus标识
					bundle.putBoolean("isBus", true);
				}
				else if(route instanceof DrivingRouteLine)
				{
					list= new ArrayList<String>();
					//传输打车费用,time,distance
					transitRouteName=StringUtil.secToTime(route.getDuration())+ "  "+ StringUtil.distanceFormat(route.getDistance());
					fee=CalculateUtil.getTaxiFee(route.getDistance());
					// The cast assumes every step of a DrivingRouteLine is a DrivingStep.
					for(Object node:route.getAllStep())
					{
						DrivingRouteLine.DrivingStep step=(DrivingRouteLine.DrivingStep)node;
						list.add(step.getInstructions());
					}
				}
				else
				{
					// Any line that is neither transit nor driving is read as walking, and its
					// steps are cast to WalkingStep.
					list=new ArrayList<String>();
					//传输list,time,distance
					transitRouteName=StringUtil.secToTime(route.getDuration())+ "  "+ StringUtil.distanceFormat(route.getDistance());
					fee=CalculateUtil.getTaxiFee(route.getDistance());
					for(Object node:route.getAllStep())
					{
						WalkingRouteLine.WalkingStep step=(WalkingRouteLine.WalkingStep)node;
						list.add(step.getInstructions());
					}
				}
				
				// RouteDetailActivity receives every key on each path, with the defaults above
				// wherever a branch set nothing.
				Intent intent=new Intent(this,RouteDetailActivity.class);
				bundle.putString("transitRouteName", transitRouteName);
				bundle.putString("time", time);
				bundle.putInt("stationCount", stationCount);
				bundle.putString("walkDIstance", walkDIstance);
				bundle.putString("desti_name", poiName);
				bundle.putFloat("fee", fee);
				//传输list
				bundle.putStringArrayList("step_list", list);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * 百度导航，进入导航
	 */
	public void startBaiduNavi(View v)
	{
		// Uses the coordinates from the last accepted fix; before any fix, the start is 0,0.
		startCalcRoute(1);
	}
	/**
	 * 开始导航
	 * 
	 * @param isReal
	 *            真实GPS导航/模拟导航
	 */
	private void startNavi(boolean isReal)
	{
		// 获取导航数据
		mRoutePlanModel = (RoutePlanModel)NaviDataEngine.getInstance().getModel("RoutePlanModel");
		// Returns without navigating if the navigation SDK has no route plan model or lacks either
		// end node.
		if (null == mRoutePlanModel)
		{
			return;
		}
		RoutePlanNode startNode = mRoutePlanModel.getStartNode();
		RoutePlanNode endNode = mRoutePlanModel.getEndNode();
		if (null == startNode || null == endNode)
		{
			return;
		}

		int mCalcMode = BNRoutePlaner.getInstance().getCalcMode();
		Bundle bundle = new Bundle();
		bundle.putInt("routeguide_view_mode", 0);
		bundle.putInt("calroute_done", 0);
		// x carries the longitude and y the latitude, both as E6 integers taken from the plan
		// nodes.
		bundle.putInt("start_x", startNode.getLongitudeE6());
		bundle.putInt("start_y", startNode.getLatitudeE6());
		bundle.putInt("end_x", endNode.getLongitudeE6());
		bundle.putInt("end_y", endNode.getLatitudeE6());
		bundle.putString("start_name",mRoutePlanModel.getStartName(this, false));
		bundle.putString("end_name",mRoutePlanModel.getEndName(this, false));
		bundle.putInt("calcroute_mode", mCalcMode);

		// locate_mode 1 is real GPS and 2 is simulated; the only caller in this class,
		// onJumpToNavigator, passes true.
		if (!isReal)
		{
			bundle.putInt("locate_mode",2);
		} else
		{
			bundle.putInt("locate_mode",1);
		}

		Intent intent = new Intent(this, BNavigatorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 开始算路
	 */
	private void startCalcRoute(int netmode)
	{
		// BNaviPoint takes longitude before latitude. The start is the last accepted fix and the
		// end is the destination from the intent.
		BNaviPoint startPoint = new BNaviPoint(longitude, latitude, "",BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint endPoint = new BNaviPoint(desLng, desLat, "",BNaviPoint.CoordinateType.BD09_MC);
		// The SDK reports back through mStartNavigationListener, whose onJumpToNavigator calls
		// startNavi(true).
		BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint, 2,
				true, 1 ,mStartNavigationListener);
	}
	
	/**
	 * 初始化导航引擎
	 */
	private void initNaviEngine()
	{
		// Engine progress arrives through mNaviEngineInitListener. The key check result is only
		// printed, with status 0 meaning success.
		BaiduNaviManager.getInstance().initEngine(this,FileUtil.getSdcardDir(), mNaviEngineInitListener,new LBSAuthManagerListener()
					{
						@Override
						public void onAuthResult(int status, String msg)
						{
							String result;
							if (0 == status)
							{
								result = "key校验成功!";
							}
							else
							{
								result = "key校验失败, " + msg;
							}
							System.out.println(result);
						}
					});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the search and the map view; the layer popup is dismissed only if it is still
		// showing.
		mSearch.destroy();
		mapView.onDestroy();
		mapView = null;
		if(layerWindow.isShowing())
		{
			layerWindow.dismiss();
			layerWindow=null;
		}
	}

	// 各种路线的处理,图标等
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay
	{
		public MyDrivingRouteOverlay(BaiduMap baiduMap)
		{
			super(baiduMap);
		}

		/**
		 * Supplies the start and end icons in place of the overlay utility's defaults; the transit
		 * and walking overlays below do the same.
		 */
		@Override
		public BitmapDescriptor getStartMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay
	{
		public MyTransitRouteOverlay(BaiduMap mBaidumap)
		{
			super(mBaidumap);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay
	{
		public MyWalkingRouteOverlay(BaiduMap baiduMap)
		{
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker()
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	/**
	 * One value per radio button, assigned in onCheckedChanged.
	 */
	enum RouteMode 
	{
		BUS, CAR, WALK;
	}

	/**
	 * Set true by mNaviEngineInitListener when the engine reports success.
	 */
	private boolean mIsEngineInitSuccess = false;
	/**
	 * Filled by startNavi from the navigation SDK's data engine before the launch bundle is built.
	 */
	private RoutePlanModel mRoutePlanModel = null;
	/**
	 * Only onJumpToNavigator acts; the downloader jump does nothing.
	 */
	private BaiduNaviManager.OnStartNavigationListener mStartNavigationListener = new BaiduNaviManager.OnStartNavigationListener()
	{
		@Override
		public void onJumpToNavigator(Bundle configParams)
		{
			startNavi(true);
		}

		@Override
		public void onJumpToDownloader(){}
	};
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener()
	{
		@Override
		public void engineInitSuccess()
		{
			//初始化成功之后才允许使用导航功能
			mIsEngineInitSuccess = true;
		}
		
		@Override
		public void engineInitStart()
		{
		}
		
		@Override
		public void engineInitFail()
		{
		}
	};
	/**
	 * Zoom buttons bound in onCreate and enabled or disabled by controlZoomShow.
	 */
	private Button inBtn, outBtn;
}
