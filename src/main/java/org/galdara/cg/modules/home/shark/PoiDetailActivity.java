/*
 * Shows the details of one place from intent extras: name, address, distance, and a picture chosen
 * by type. If the screen was opened from a shake, the place is saved to the shake history once per
 * name. The stored coordinates are passed on to the panorama and route screens, but only when both
 * are non-zero.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.ui.widget.AlwaysMarqueeTextView;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.ShakeHistoryDao;
import org.galdara.cg.db.entity.ShakeHistory;
import org.galdara.cg.xutils.exception.DbException;

public class PoiDetailActivity extends Activity{
	
	private TextView poiName,poiDistance;
	private AlwaysMarqueeTextView poiAddr;
	private ImageView mImg;
	
	/**
	 * Coordinates from the extras. 0 means missing, and the navigation buttons then do nothing.
	 */
	private double lat = 0.0;
	private double lng = 0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_detail_layout);
		poiName =  (TextView) findViewById(R.id.poi_name);
		mImg = (ImageView) findViewById(R.id.img_poi_datail);
		poiAddr = (AlwaysMarqueeTextView) findViewById(R.id.poi_addr_name);
		poiDistance = (TextView) findViewById(R.id.poi_distance);
		getBundle();
	}
	
	private void getBundle(){
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 1);
		// type defaults to 1 when absent. 1 shows the first picture, any other value the second.
		mImg.setImageResource(type == 1?R.drawable.factory_panoramic_default:R.drawable.landfill_panoramic_default);
		lat = intent.getDoubleExtra("addr_latitude", 0);
		lng = intent.getDoubleExtra("addr_longitude", 0);
		
		this.poiName.setText(intent.getStringExtra("addr_name"));
		poiAddr.setText(intent.getStringExtra("addr_detail"));
		poiDistance.setText("距您" + intent.getStringExtra("addr_distance"));

		// History is written only for places opened from a shake. A place name already in the
		// history is not saved again.
		boolean isFromShake = intent.getBooleanExtra("isShake", false);
		if(isFromShake){
			String poiName = intent.getStringExtra("addr_name");
			ShakeHistoryDao historyDao = new ShakeHistoryDao(this);
			// 拿到点击后的对象，保存进DB
			ShakeHistory history = new ShakeHistory(1, intent.getStringExtra("addr_distance"), String.valueOf(lng), String.valueOf(lat), poiName, intent.getStringExtra("addr_detail"));
			try {
				if(!historyDao.isPoiExist(poiName)){
					historyDao.save(history);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void back(View v){
		finish();
	}
	
	public void gotoPanorama(View v){
		// Both coordinates must be non-zero. A place whose extras had no coordinates never opens
		// the panorama.
		if(lat != 0 && lng != 0){
			Intent intent = new Intent(this,PanoramaActivity.class);
			intent.putExtra("panorama_name", poiName.getText());
			intent.putExtra("panorama_latitude", lat);
			intent.putExtra("panorama_longitude", lng);
			startActivity(intent);
		}
	}
	/**
	 * @Description: 去路径规划
	 * @param v
	 */
	public void gotoRoute(View v){
		// Same rule as gotoPanorama. The name is passed as a String, so the route screen gets
		// plain text.
		if(lat != 0 && lng != 0){
			Intent intent = new Intent(this,RoutePlanActivity.class);
			intent.putExtra("route_latitude", lat);
			intent.putExtra("route_longitude", lng);
			intent.putExtra("poi_name", poiName.getText().toString());
			startActivity(intent);
		}
	}
}
