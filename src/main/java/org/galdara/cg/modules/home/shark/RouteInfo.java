/*
 * Serializable value holder for one route result: route name, POI address, station count,
 * duration, distance text and a POI index. All fields are public, so the getters and setters are
 * optional access paths; poiAddr and poiIndex have neither.
 */
package org.galdara.cg.modules.home.shark;

import java.io.Serializable;

/**
 * 公交、驾车检索返回的Info类
 */
public class RouteInfo implements Serializable {
	private static final long serialVersionUID = 6890590165658008749L;
	public String transitRouteNmae;
    public String poiAddr;
    public int stationCount;
    public int duration;
    public String distance;
    public int poiIndex;

    public RouteInfo(){}

    /**
     * Leaves stationCount and duration at 0, to be set through the setters when known.
     */
    public RouteInfo(String transitRouteNmae, String poiAddr, String distance, int poiIndex) {
        this.transitRouteNmae = transitRouteNmae;
        this.poiAddr = poiAddr;
        this.distance = distance;
        this.poiIndex = poiIndex;
    }

    public String getTransitRouteNmae() {
		return transitRouteNmae;
	}


	public void setTransitRouteNmae(String transitRouteNmae) {
		this.transitRouteNmae = transitRouteNmae;
	}


	public int getDuration() {
		return duration;
	}


	public void setDuration(int duration) {
		this.duration = duration;
	}


	public int getStationCount() {
		return stationCount;
	}


	public void setStationCount(int stationCount) {
		this.stationCount = stationCount;
	}


	public String getDistance() {
		return distance;
	}


	public void setDistance(String distance) {
		this.distance = distance;
	}


	
}
