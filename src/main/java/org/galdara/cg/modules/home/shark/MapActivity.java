/*
 * Opens a map on a point taken from the starting intent, drops a marker there and centres the view
 * on it at zoom 16. The activity's resume, pause and destroy are passed on to the map view so that
 * it follows the screen's lifecycle.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.galdara.cg.R;

/**
 * Shows the point of the double extras "lat" and "lng" with a marker on the map.
 */
public class MapActivity extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		((TextView) findViewById(R.id.title)).setText("位置");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.mapView);
		// Missing extras default to 0. An intent without them therefore shows a point at latitude
		// 0, longitude 0 instead of failing.
		LatLng point = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
		BaiduMap map = mapView.getMap();
		map.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark)));
		// The status is set at once, without animation, so the screen opens already centred on the
		// marker.
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mapView is assigned in onCreate, which runs before onResume, so it is set here.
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
		// Releases the map view after the activity's own teardown.
		mapView.onDestroy();
	}
}
