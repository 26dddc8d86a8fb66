package org.galdara.cg.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: subclasses name each row's layout and fill it through a
 * ViewHolder.
 */
public abstract class LIBBaseAdapter<T> extends BaseAdapter {

	private final List<T> list = new ArrayList<T>();

	/**
	 * The layout resource of the row that shows item.
	 */
	public abstract int getLayoutId(T item, int itemViewType, int position);

	/**
	 * Fills the row's views from item.
	 */
	public abstract void convert(ViewHolder holder, T item, int itemViewType, int position);

	/**
	 * The adapter's own list; changes to it show after notifyDataSetChanged().
	 */
	public List<T> getList() {
		return list;
	}

	public List<T> getData() {
		return getList();
	}

	/**
	 * Replaces the items with data when clear is true, else appends data; then redraws.
	 */
	public void addData(List<T> data, boolean clear) {
		if (clear) {
			list.clear();
		}
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends data when append is true, else replaces the items with it; then redraws.
	 */
	public void setData(List<T> data, boolean append) {
		addData(data, !append);
	}

	public void remove(int position) {
		list.remove(position);
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder = ViewHolder.get(convertView, parent, getLayoutId(item, type, position));
		convert(holder, item, type, position);
		return holder.getConvertView();
	}
}
