package org.galdara.cg.modules.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;

/**
 * Cities of SelectCityActivity, each group under its letter (the first hotCityNum entries are the
 * hot cities). The filter keeps the cities whose name contains the typed text; it skips the hot
 * cities, which appear again under their letter.
 */
public class CityAdapter extends BaseAdapter implements Filterable {

	public List<SelectCityActivity.City> data;
	public int hotCityNum;
	/** Result of the last filter, or null when showing all of data. */
	private List<SelectCityActivity.City> filtered;
	private final LayoutInflater inflater;

	public CityAdapter(List<SelectCityActivity.City> data, Context context, int hotCityNum) {
		this.data = data;
		this.hotCityNum = hotCityNum;
		this.inflater = LayoutInflater.from(context);
	}

	private List<SelectCityActivity.City> shown() {
		return filtered != null ? filtered : data;
	}

	@Override
	public int getCount() {
		return shown() == null ? 0 : shown().size();
	}

	@Override
	public SelectCityActivity.City getItem(int position) {
		return shown().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_adapter, parent, false);
		}
		SelectCityActivity.City city = getItem(position);
		TextView letter = (TextView) convertView.findViewById(R.id.first_letter_view);
		boolean first = position == 0 || !TextUtils.equals(city.letter, getItem(position - 1).letter);
		letter.setVisibility(first ? View.VISIBLE : View.GONE);
		letter.setText(city.letter);
		((TextView) convertView.findViewById(R.id.city_name)).setText(city.name);
		return convertView;
	}

	/** Position of the first city whose letter starts with section, or -1. */
	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			String letter = getItem(i).letter;
			if (!TextUtils.isEmpty(letter) && Character.toUpperCase(letter.charAt(0)) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				String text = constraint == null ? "" : constraint.toString().trim();
				if (text.length() > 0 && data != null) {
					List<SelectCityActivity.City> found = new ArrayList<SelectCityActivity.City>();
					for (int i = hotCityNum; i < data.size(); i++) {
						if (data.get(i).name.contains(text)) {
							found.add(data.get(i));
						}
					}
					results.values = found;
					results.count = found.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filtered = (List<SelectCityActivity.City>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
