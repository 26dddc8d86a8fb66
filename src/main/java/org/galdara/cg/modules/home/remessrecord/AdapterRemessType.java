/*
 * Feeds a list view the fixed set of report types. The list is fetched once when the adapter is
 * built. getCount, getItem and getView all index that one list, so positions stay in step. Each
 * row is inflated only when no recycled view is offered, then filled with the type's icon, name
 * and content.
 */
package org.galdara.cg.modules.home.remessrecord;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.entity.RemessType;

/**
 * The eight report types of RemessType.getDefaultRemessType(), each with its icon, name and
 * description.
 */
public class AdapterRemessType extends BaseAdapter {

	/**
	 * Taken once per adapter and not reloaded; a new adapter is needed to see a different set.
	 */
	private final List<RemessType> types = RemessType.getDefaultRemessType();
	private final LayoutInflater inflater;

	public AdapterRemessType(Activity activity) {
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public RemessType getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since the items have no other key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. All three views are set again below, so nothing from
		// the row it showed before stays on screen.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.remess_type_item, parent, false);
		}
		// type.id is passed straight to setImageResource, so it must hold a drawable resource id.
		RemessType type = types.get(position);
		((ImageView) convertView.findViewById(R.id.remess_type_item_image)).setImageResource(type.id);
		((TextView) convertView.findViewById(R.id.remess_type_item_name)).setText(type.name);
		((TextView) convertView.findViewById(R.id.remess_type_item_content)).setText(type.content);
		return convertView;
	}
}
