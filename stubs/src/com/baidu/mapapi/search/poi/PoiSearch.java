// Stand-in for the Baidu POI search service: searches pois.csv beside this class.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the POIs of pois.csv (name,category,address,latitude,longitude; # starts a comment) whose name
 * or category contains the keyword within the radius, and hands one page of them, sorted as asked, to
 * the listener on the main looper.
 */
public class PoiSearch {
	private static List<String[]> rows;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;
	private boolean destroyed;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike Baidu's online search service, this stub filters the rows of a bundled pois.csv by
	 * substring of name or category and by haversine distance from the centre.
	 */
	public void searchNearby(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] r : rows()) {
			PoiInfo p = new PoiInfo();
			p.name = r[0];
			p.address = r[2];
			p.location = new LatLng(Double.parseDouble(r[3]), Double.parseDouble(r[4]));
			if ((r[0].contains(option.keyword) || r[1].contains(option.keyword))
					&& DistanceUtil.getDistance(centre, p.location) <= option.radius) {
				found.add(p);
			}
		}
		if (option.sortType == PoiSortType.distance_from_near_to_far) {
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(DistanceUtil.getDistance(centre, a.location),
							DistanceUtil.getDistance(centre, b.location));
				}
			});
		}
		int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
		int to = Math.min(found.size(), from + option.pageCapacity);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to)), found.size());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
	}

	private static synchronized List<String[]> rows() {
		if (rows == null) {
			List<String[]> list = new ArrayList<String[]>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					PoiSearch.class.getResourceAsStream("pois.csv"), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.startsWith("#") && line.trim().length() > 0) {
						list.add(line.split(","));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			rows = list;
		}
		return rows;
	}
}
