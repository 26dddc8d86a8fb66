/*
 * Persists one shake result in the ShakeHistory table, with a type code, distance, coordinates
 * held as strings, picture and video data, and a place name and address. The two constructors fill
 * separate groups of fields: one fills a place with poiName and poiAddr, the other a record with
 * server id, user, media paths and upload ids. Fields a constructor skips keep their defaults.
 * poiName carries @Unique, so the table rejects a second row with the same place name. compareTo
 * ranks every pair as equal.
 */
package org.galdara.cg.db.entity;

import java.io.Serializable;

import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;
import org.galdara.cg.xutils.db.annotation.Unique;

@Table(name = "ShakeHistory")
public class ShakeHistory extends EntityBase implements Serializable,
		Comparable<ShakeHistory> {

	private static final long serialVersionUID = -4805062607512580064L;

	@Column(column = "type")
	public int type;
	/**
	 * The field is serverId but the column is clueId, so queries against the table must use
	 * clueId.
	 */
	@Column(column = "clueId")
	public long serverId;
	@Column(column = "userName")
	public String userName;
	@Column(column = "distance")
	public String distance;
	@Column(column = "picPath")
	public String picPath;// 图片路径
	@Column(column = "shootPlace")
	public String shootPlace;// 拍摄地点
	@Column(column = "remessExplain")
	public String remessExplain;
	@Column(column = "remessCount")
	public int remessCount;
	@Column(column = "lng")
	public String lng;
	@Column(column = "lat")
	public String lat;
	@Column(column = "pic_upload_ids")
	public String pic_upload_ids;
	@Column(column = "video_upload_ids")
	public String video_upload_ids;

	@Column(column = "poiName")
	@Unique
	public String poiName;
	@Column(column = "poiAddr")
	public String poiAddr;

	public ShakeHistory() {
	}

	/**
	 * Fills only the place fields; serverId stays 0, remessCount stays 0 and the user, media and
	 * upload fields stay null.
	 */
	public ShakeHistory(int type, String distance, String lng, String lat,
			String poiName, String poiAddr) {
		this.type = type;
		this.distance = distance;
		this.lng = lng;
		this.lat = lat;
		this.poiName = poiName;
		this.poiAddr = poiAddr;
	}

	/**
	 * Fills the record fields; poiName and poiAddr stay null here.
	 */
	public ShakeHistory(int type, long serverId, String userName,
			String distance, String picPath, String shootPlace,
			String remessExplain, int remessCount, String lng, String lat,
			String pic_upload_ids, String video_upload_ids) {
		this.type = type;
		this.serverId = serverId;
		this.userName = userName;
		this.distance = distance;
		this.picPath = picPath;
		this.shootPlace = shootPlace;
		this.remessExplain = remessExplain;
		this.remessCount = remessCount;
		this.lng = lng;
		this.lat = lat;
		this.pic_upload_ids = pic_upload_ids;
		this.video_upload_ids = video_upload_ids;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Overrides the EntityBase accessor, so callers that hold the base type get the value stored
	 * in the clueId column.
	 */
	@Override
	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getShootPlace() {
		return shootPlace;
	}

	public void setShootPlace(String shootPlace) {
		this.shootPlace = shootPlace;
	}

	public String getRemessExplain() {
		return remessExplain;
	}

	public void setRemessExplain(String remessExplain) {
		this.remessExplain = remessExplain;
	}

	public int getRemessCount() {
		return remessCount;
	}

	public void setRemessCount(int remessCount) {
		this.remessCount = remessCount;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPic_upload_ids() {
		return pic_upload_ids;
	}

	public void setPic_upload_ids(String pic_upload_ids) {
		this.pic_upload_ids = pic_upload_ids;
	}

	public String getVideo_upload_ids() {
		return video_upload_ids;
	}

	public void setVideo_upload_ids(String video_upload_ids) {
		this.video_upload_ids = video_upload_ids;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddr() {
		return poiAddr;
	}

	public void setPoiAddr(String poiAddr) {
		this.poiAddr = poiAddr;
	}

	/**
	 * Returns 0 for every pair, so a stable sort such as Collections.sort leaves the list in its
	 * existing order.
	 */
	@Override
	public int compareTo(ShakeHistory another) {
		return 0;
	}

}
