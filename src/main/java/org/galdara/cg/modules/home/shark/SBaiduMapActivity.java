/*
 * Activity holding a map key constant, a MapView reference, a key-check flag that starts true and
 * a location client; onCreate only calls the superclass, and nothing here sets a layout or starts
 * location.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;

public class SBaiduMapActivity extends Activity{
	public final static String strKey = "YOUR_BAIDU_MAP_KEY";
	public MapView mMapView = null;
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过
	LocationClient mLocClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initMapByPoint( int contentViewId, int bmapViewId,double pointX,double pointY ){}
	
}
