/*
 * Runs a background service that gets a location fix through the Baidu LocationClient and shares
 * it with the app. onCreate builds the client, applies the options and registers the inner
 * listener. Each onStartCommand starts the client if it is idle, and the listener stops it after
 * the first callback, so each start request yields one fix. A successful fix is cached for
 * getLocationData, copied onto the logged-on user and checked against the alarm city. The city is
 * then broadcast in the package and saved to preferences.
 */
package pelrelio.demo;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.text.SimpleDateFormat;

import org.galdara.cg.App;
import org.galdara.cg.utils.Contents;
import org.galdara.cg.utils.LocateUtil;
import org.galdara.cg.utils.SharedPreferencesUtils;

public class GPSService extends Service {
	private static String TAG = "GPSSER";

	private LocationMode mLocationMode = null;
	private boolean mIsNeedDirection = false;

	private int mScanSpan;
	private String mCoordType;
	static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	public static TextView mLocationResult;
	public Vibrator mVibrator;

	/**
	 * Last successful fix. This class replaces it only with a successful result, and it stays null
	 * until one arrives.
	 */
	static BDLocation mlocation = null;

	/**
	 * Static so stopLocationClient can reach it without an instance; it is null until onCreate
	 * runs, which that method's null check allows for.
	 */
	public static LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;

	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();

		mLocationClient = new LocationClient(GPSService.this);
		mMyLocationListener = new MyLocationListener();
		
		// The parameters must be set first, because setLocationOption reads them into the client
		// option.
		setLocationParams();
		setLocationOption();

		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(GPSService.this);

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);
		BluetoothAdapter.getDefaultAdapter();

	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "GPSService  Start ----"
				+ (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
						.format(System.currentTimeMillis()));

		if (!mLocationClient.isStarted()) {
			Log.d(TAG, "开始定位");
			mLocationClient.start();
		}
		// Tries to reload the saved user when either static user is missing, since the listener
		// only writes coordinates onto a non-null logonUser.
		if (App.currentUser == null || App.logonUser == null) {
			App.getInstance().restoreUser();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Shows text only if some UI has set the static TextView; errors from setText are printed and
	 * ignored.
	 */
	public void logMsg(String str) {
		try {
			if (mLocationResult != null)
				mLocationResult.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static BDLocation getLocationData() {
		return mlocation;
	}

	public static void stopLocationClient() {
		Log.d(TAG, "停止定位");
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private void setLocationParams() {
		mLocationMode = LocationMode.Hight_Accuracy;
		mScanSpan = 10000;
		mCoordType = "bd09ll";
		mIsNeedDirection = false;
	}

	/**
	 * Exceptions while building or applying the option are printed and swallowed.
	 */
	private void setLocationOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(mLocationMode);
			option.setCoorType(mCoordType); 
			option.setNeedDeviceDirect(mIsNeedDirection);//是否需要设备方向结果
			option.setIsNeedAddress(true);//地址信息
			mLocationClient.setLocOption(option);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.v("tag", "------location-----");
			if (App.logonUser != null && location != null && LocateUtil.isLocateSuccess(location.getLocType())) {
				App.logonUser.lat = location.getLatitude();
				App.logonUser.lng = location.getLongitude();
			}
			// A null or failed result keeps the previous fix.
			if (location != null && LocateUtil.isLocateSuccess(location.getLocType()))
				mlocation = location;
			// Stopping here ends the request after one callback; a new fix needs another
			// onStartCommand.
			stopLocationClient();//导致只定位一次
			// A null result still stops the client but builds no log text.
			if (location == null)
				return;
			StringBuffer sb = new StringBuffer(256);
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());

			// 61: GPS location result
			if (location.getLocType() == 61) {
				// Matches the address against the alarm city picked by Contents.currentAlarmCity;
				// a missing address turns the alarm flag off.
				String addr = location.getAddrStr();
				if (addr != null && addr.contains(Contents.alarmCitys[Contents.currentAlarmCity])) {
					Contents.isCurrentCityOpenAlarm = true;
				} else {
					Contents.isCurrentCityOpenAlarm = false;
				}
				// setPackage limits the broadcast to receivers inside this app.
				Intent i = new Intent();
				i.putExtra("current_city_by_baidu", location.getCity());
				i.setAction("baidu_map_broadcast_action");
				i.setPackage(getPackageName());
				sendBroadcast(i);
				SharedPreferencesUtils.WriteSharedPreferences("city_pref",
						"city", location.getCity());
			} else if (location.getLocType() == 161) {
				// 161: network location result
				String addr = location.getAddrStr();
				// Only the network branch adds the address to the log text.
				sb.append("\naddr : ");
				sb.append(addr);
				if (addr != null && addr.contains(Contents.alarmCitys[Contents.currentAlarmCity])) {
					Contents.isCurrentCityOpenAlarm = true;
				} else {
					Contents.isCurrentCityOpenAlarm = false;
				}
				Intent i = new Intent();
				i.putExtra("current_city_by_baidu", location.getCity());
				i.setAction("baidu_map_broadcast_action");
				i.setPackage(getPackageName());
				sendBroadcast(i);
				SharedPreferencesUtils.WriteSharedPreferences("city_pref",
						"city", location.getCity());
			}
			// Any other location type only logs the code and coordinates, leaving the alarm flag
			// and the stored city unchanged.
			logMsg(sb.toString());
			Log.i(TAG, sb.toString());

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "service onDestroy");
		stopLocationClient();
		// Pairs with the registration in onCreate.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
	}
}
