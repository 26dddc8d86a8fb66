/*
 * Lists the given policy names in order, one row each. The radio button is re-read on each bind
 * from the parent ListView's checked items, so the adapter keeps no selection of its own.
 */
package org.galdara.cg.modules.home.shark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * Rows of RoutePolicyWindow: a transit policy name with a radio button (child 1 of the row) that
 * follows the list's checked item.
 */
public class PolicyAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Kept as passed in; its length is the row count.
	 */
	private final String[] policies;

	public PolicyAdapter(Context context, String[] policies) {
		this.inflater = LayoutInflater.from(context);
		this.policies = policies;
	}

	@Override
	public int getCount() {
		return policies.length;
	}

	@Override
	public String getItem(int position) {
		return policies[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast below needs parent to be a ListView. Without a choice mode on that list,
		// isItemChecked reports false, and every radio button stays unchecked.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.route_policy_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.policy_name)).setText(policies[position]);
		((RadioButton) convertView.findViewById(R.id.transit_policy)).setChecked(((ListView) parent).isItemChecked(position));
		return convertView;
	}
}
