// Stand-in for the Baidu location SDK's BDLocation: a fix read from location.properties beside this class.
package com.baidu.location;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** A network fix (loc type 161) at the position set in location.properties. */
public class BDLocation {
	private static Properties settings;

	private final double latitude, longitude;
	private final float radius;
	private final String addr, province, city, district;

	/** Address fields are filled only when the client's option asked for them. */
	BDLocation(boolean withAddress) {
		Properties p = settings();
		latitude = Double.parseDouble(p.getProperty("latitude"));
		longitude = Double.parseDouble(p.getProperty("longitude"));
		radius = Float.parseFloat(p.getProperty("radius"));
		addr = withAddress ? p.getProperty("address") : null;
		province = withAddress ? p.getProperty("province") : null;
		city = withAddress ? p.getProperty("city") : null;
		district = withAddress ? p.getProperty("district") : null;
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			Properties p = new Properties();
			try (InputStream in = BDLocation.class.getResourceAsStream("location.properties")) {
				p.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			settings = p;
		}
		return settings;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return 0f;
	}

	public int getLocType() {
		return 161;
	}

	public String getAddrStr() {
		return addr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
