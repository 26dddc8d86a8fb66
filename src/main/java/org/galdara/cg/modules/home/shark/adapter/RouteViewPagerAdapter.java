/*
 * Feeds a fixed set of caller-supplied page views to a ViewPager, filling each transit page with
 * the route at the same index. A setter stores the first route of a list in the field route, and
 * its runtime type decides whether instantiateItem fills the text views. Returning POSITION_NONE
 * makes every notifyDataSetChanged rebuild all pages from the current lists.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.modules.home.shark.RouteInfo;
import org.galdara.cg.utils.RouteInfoUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;

public class RouteViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> viewList;
	private List<TransitRouteLine> transitList;
	private List<DrivingRouteLine> drivingList;
	/**
	 * Holds the first route of whichever list was set last; only its type is checked.
	 */
	RouteLine route;

	public RouteViewPagerAdapter(ArrayList<View> views) {
		viewList = views;
	}

	/**
	 * The list must not be empty, or get(0) throws. The first list passed is kept by reference,
	 * and later calls clear and refill that same object.
	 */
	public void setTransitRouteList(List<TransitRouteLine> list) {
		route = list.get(0);
		if (transitList != null) {
			transitList.clear();
			transitList.addAll(list);
		} else {
			transitList = list;
		}
		notifyDataSetChanged();
	}

	public void setDrivingRouteList(List<DrivingRouteLine> list) {
		route = list.get(0);
		if (drivingList != null) {
			drivingList.clear();
			drivingList.addAll(list);
		} else {
			drivingList = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Page count follows the views, so transitList needs at least as many routes as there are
		// views.
		return viewList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			container.removeView(viewList.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View v = viewList.get(position);
		TextView routeTitle = ViewHolder.get(v, R.id.route_title);
		TextView routeTime = ViewHolder.get(v, R.id.bus_time);
		TextView count = ViewHolder.get(v, R.id.station_count);
		TextView distance = ViewHolder.get(v, R.id.walk_distance);

		// Driving routes leave the page's text views unchanged.
		if (route instanceof TransitRouteLine) {
			// Shadows the field, so each page shows its own route rather than the first.
			TransitRouteLine route = transitList.get(position);
			RouteInfoUtil util = new RouteInfoUtil();
			RouteInfo info = util.getTransitInfo(route);
			routeTitle.setText(info.transitRouteNmae);
			routeTime.setText("约" + StringUtil.secToTime(info.duration));
			count.setText(info.stationCount + "站");
			distance.setText("步行" + info.distance + "米");
		}
		container.addView(v, 0);
		return v;
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces the pager to destroy and re-create every page after a data change, so new routes
		// appear.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
