/*
 * Holds the results list, given by setData, and the search kind, given by setType. getView fills
 * each row and binds a click that sends the place's fields as extras to the detail screen. Neither
 * setter notifies the list, so the caller must call notifyDataSetChanged. The click reads type
 * when it fires, so a later setType changes what rows already on screen will send.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.LocationInfo;
import org.galdara.cg.modules.home.shark.PoiDetailActivity;

/**
 * The places MapNearbyActivity found after a shake: number, name, address and distance. Tapping
 * one opens its PoiDetailActivity as a shake find of the searched kind (setType: 1 factory, 2
 * rubbish dump).
 */
public class NearbyLocationAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Null until setData is called; getCount then reports 0, so the list draws no rows.
	 */
	private List<LocationInfo> data;
	private int type;

	public NearbyLocationAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<LocationInfo> data) {
		this.data = data;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public LocationInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.nearby_list_item, parent, false);
		}
		final LocationInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.number)).setText(info.locationNo);
		((TextView) convertView.findViewById(R.id.name)).setText(info.locationAddr);
		((TextView) convertView.findViewById(R.id.address)).setText(info.locationDetail);
		((TextView) convertView.findViewById(R.id.shake_distance)).setText(info.diatance + "米");
		// A new listener is set on each bind. A recycled row must open the place it now shows,
		// which is captured in the final info.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PoiDetailActivity.class);
				intent.putExtra("addr_name", info.locationAddr);
				intent.putExtra("addr_detail", info.locationDetail);
				// The distance is sent as display text with the 米 unit, not as a number.
				intent.putExtra("addr_distance", info.diatance + "米");
				// Reads info.latlng on click, so every place in the data needs it set.
				intent.putExtra("addr_latitude", info.latlng.latitude);
				intent.putExtra("addr_longitude", info.latlng.longitude);
				intent.putExtra("type", type);
				intent.putExtra("isShake", true);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
