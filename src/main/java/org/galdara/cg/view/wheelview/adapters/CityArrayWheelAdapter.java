package org.galdara.cg.view.wheelview.adapters;

import android.content.Context;

import java.util.List;

import org.galdara.cg.modules.setting.EditPersonalInfo;
import org.galdara.cg.view.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter over a list of provinces (shown by name) or city names.
 */
public class CityArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final List<T> items;

	public CityArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = getCaseByIndex(index);
		if (item instanceof EditPersonalInfo.Province) {
			return ((EditPersonalInfo.Province) item).name;
		}
		return item == null ? null : item.toString();
	}

	/** The item at index, or null when out of range. */
	public T getCaseByIndex(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}
