/*
 * Lists public transit route options, one row per route, showing the chain of bus lines, estimated
 * duration, station count and walking distance. setData replaces the adapter's own list and
 * triggers a redraw. getView then builds each row from the route's steps on every call, so no
 * per-row summary is cached between calls.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.utils.RouteInfoUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.utils.ViewHolder;

public class RouteLineAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Owned by the adapter; setData copies entries into it rather than keeping the caller's list.
	 */
	List<TransitRouteLine> routeList;

	public RouteLineAdapter(Context context) {
		mContext = context;
		routeList = new ArrayList<TransitRouteLine>();
	}

	/**
	 * Clears first, so the list ends up holding exactly the new routes; an empty list yields zero
	 * rows.
	 */
	public void setData(List<TransitRouteLine> data) {
		routeList.clear();
		routeList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return routeList.size();
	}

	@Override
	public TransitRouteLine getItem(int arg0) {
		return routeList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.route_line_item, parent, false);
		}
		// A fresh RouteInfoUtil per row keeps bus names and counts from one route from leaking
		// into the next.
		RouteInfoUtil info = new RouteInfoUtil();
		TextView busName = ViewHolder.get(convertView, R.id.bus_name);
		TextView busTime = ViewHolder.get(convertView, R.id.bus_time);
		TextView stationCount = ViewHolder.get(convertView, R.id.station_count);
		TextView walkDistance = ViewHolder.get(convertView, R.id.walk_distance);
		TransitRouteLine routeLine = getItem(position);

		// Every step's instruction text is passed to both exp_1 and exp_2, and the busNames,
		// stepCount and walkStep fields read below come only from these calls.
		for (TransitRouteLine.TransitStep step : routeLine.getAllStep()) {
			info.exp_1(step.getInstructions());
			info.exp_2(step.getInstructions());
		}
		StringBuffer s = new StringBuffer();
		// Joins names with an arrow, e.g. two buses "A" and "B" become "A → B"; no names gives
		// empty text.
		for (int i = 0; i < info.busNames.size(); i++) {
			if (i == 0)
				s.append(info.busNames.get(i));
			else
				s.append(" → " + info.busNames.get(i));
		}
		busName.setText(s);

		busTime.setText("约" + StringUtil.secToTime(routeLine.getDuration()));
		stationCount.setText(info.stepCount + "站");
		walkDistance.setText("步行" + info.walkStep + "米");
		return convertView;
	}
}
