package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import org.galdara.cg.R;

/**
 * The navigation screen the navi engine opens: the driving route from start to end of the bundle
 * (start_x/start_y, end_x/end_y in degrees x 1e6, start_name, end_name) drawn on the map, with
 * its length and time.
 */
public class BNavigatorActivity extends Activity implements OnGetRoutePlanResultListener {

	private MapView mapView;
	private TextView title;
	private RoutePlanSearch search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.mapView);
		title = (TextView) findViewById(R.id.title);
		Bundle b = getIntent().getExtras();
		title.setText(b.getString("start_name") + " → " + b.getString("end_name"));
		LatLng start = new LatLng(b.getInt("start_y") / 1e6, b.getInt("start_x") / 1e6);
		LatLng end = new LatLng(b.getInt("end_y") / 1e6, b.getInt("end_x") / 1e6);
		search = RoutePlanSearch.newInstance();
		search.setOnGetRoutePlanResultListener(this);
		search.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(start)).to(PlanNode.withLocation(end)));
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			boolean tooNear = result != null && result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR;
			Toast.makeText(this, tooNear ? "起始点距离太近" : "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		DrivingRouteLine line = result.getRouteLines().get(0);
		DrivingRouteOverlay overlay = new DrivingRouteOverlay(mapView.getMap());
		overlay.setData(line);
		overlay.addToMap();
		overlay.zoomToSpan();
		title.append(String.format("\n全程%.1f公里，约%d分钟", line.getDistance() / 1000.0, line.getDuration() / 60));
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		search.destroy();
		mapView.onDestroy();
	}
}
