/*
 * Plain in-memory record of a location with number, address, detail, distance text and
 * coordinates; the constructor takes them in that order, which differs from the field order.
 */
package org.galdara.cg.db.entity;

import com.baidu.mapapi.model.LatLng;

public class LocationInfo {
	public String locationDetail;
	public LatLng latlng;
	public String diatance;
	public String locationNo;
	public String locationAddr;
	
	public LocationInfo(String locationNo,String locationAddr,String locationDetail,String diatance,LatLng latlng) {
		super();
		this.locationNo = locationNo;
		this.locationAddr = locationAddr;
		this.locationDetail = locationDetail;
		this.diatance = diatance;
		this.latlng = latlng;
	}
}
