/*
 * Each DeliveryAddress in the public data list is bound to a delivery_address_adapter row, and
 * recycled rows are reused. Because getCount reads data on every call, a caller can swap the list
 * and notify the adapter.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.DeliveryAddress;

/**
 * Rows of MyDeliveryAddressActivity: name, telephone, area and detailed address. A null list shows
 * no rows.
 */
public class DeliveryAddressAdapter extends BaseAdapter {

	public List<DeliveryAddress> data;
	private final LayoutInflater inflater;

	public DeliveryAddressAdapter(Activity activity, List<DeliveryAddress> data) {
		this.inflater = LayoutInflater.from(activity);
		this.data = data;
	}

	@Override
	public int getCount() {
		// Only this method checks for null. With a count of 0 the list never asks for a row, so
		// getItem and getView can read data directly.
		return data == null ? 0 : data.size();
	}

	@Override
	public DeliveryAddress getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes whenever rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.delivery_address_adapter, parent, false);
		}
		DeliveryAddress address = data.get(position);
		((TextView) convertView.findViewById(R.id.myset_address_item_name)).setText(address.name);
		((TextView) convertView.findViewById(R.id.myset_address_phone)).setText(address.telephone);
		((TextView) convertView.findViewById(R.id.myset_address_item_provinces)).setText(address.area);
		((TextView) convertView.findViewById(R.id.myset_address_item_street)).setText(address.detailAddress);
		return convertView;
	}
}
