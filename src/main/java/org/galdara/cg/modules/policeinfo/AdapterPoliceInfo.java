/*
 * Backs a list of police-info rows with a list that setList can swap. setList does not notify the
 * view, so the caller must call notifyDataSetChanged afterwards. Each bind sets the title's weight
 * from its read state, so recycled rows carry no stale bold.
 */
package org.galdara.cg.modules.policeinfo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.PoliceIntelligenceInfo;

/**
 * Police-info rows: title (bold while unread, state 0), type and time. A null list shows no rows.
 */
public class AdapterPoliceInfo extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Held by reference: changes the caller makes to this list show on the next redraw.
	 */
	private ArrayList<PoliceIntelligenceInfo> list;

	public AdapterPoliceInfo(Activity activity, ArrayList<PoliceIntelligenceInfo> list) {
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	public void setList(ArrayList<PoliceIntelligenceInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public PoliceIntelligenceInfo getItem(int position) {
		// No null check, unlike getCount; positions come only from under getCount, which is 0
		// while list is null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_policeinfo_item, parent, false);
		}
		PoliceIntelligenceInfo info = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.view_policeinfo_item_title);
		title.setText(info.title);
		// Set on every bind in both directions: state 0 gives bold, any other value normal. A null
		// typeface keeps the default family.
		title.setTypeface(null, info.state == 0 ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(R.id.policeinfo_type)).setText(info.caseTypeName);
		((TextView) convertView.findViewById(R.id.view_policeinfo_item_time)).setText(info.createTimeString);
		return convertView;
	}
}
