/*
 * List adapter over Baidu map PoiInfo results, showing each in Android's two-line list item with
 * the name on the first line and the address on the second.
 */
package org.galdara.cg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * The places found around the map centre: each row shows a place's name and address.
 */
public class SelectLocationAdapter extends BaseAdapter {

	/**
	 * Public and read on each call; null counts as zero rows in getCount.
	 */
	public List<PoiInfo> points;
	private final LayoutInflater inflater;

	public SelectLocationAdapter(List<PoiInfo> points, Context context) {
		this.points = points;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return points == null ? 0 : points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a layout is inflated only when the list passes no view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		PoiInfo info = points.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.address);
		return convertView;
	}
}
