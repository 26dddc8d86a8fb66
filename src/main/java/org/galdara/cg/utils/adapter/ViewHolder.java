package org.galdara.cg.utils.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.galdara.cg.utils.glide.GlideLoader;

/**
 * One row of a LIBBaseAdapter: its inflated view and the child views looked up in it.
 */
public class ViewHolder {

	private final View convertView;
	private final int layoutId;
	private final SparseArray<View> views = new SparseArray<View>();

	private ViewHolder(ViewGroup parent, int layoutId) {
		this.layoutId = layoutId;
		convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * The holder of convertView when it shows layoutId, else a holder of a newly inflated row.
	 */
	static ViewHolder get(View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(parent, layoutId);
	}

	View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (V) view;
	}

	public void setText(int id, String text) {
		((TextView) getView(id)).setText(text);
	}

	/**
	 * Sets the text in the colour resource colorRes.
	 */
	public void setText(int id, String text, int colorRes) {
		TextView view = getView(id);
		view.setText(text);
		view.setTextColor(convertView.getResources().getColor(colorRes));
	}

	public void setVisibility(int id, int visibility) {
		getView(id).setVisibility(visibility);
	}

	/**
	 * Loads the image at url into the ImageView, showing placeholderRes until it arrives.
	 */
	public void loadImage(int id, String url, int placeholderRes) {
		GlideLoader.getInstance().loadImage(url, (ImageView) getView(id), placeholderRes);
	}

	public void setChecked(int id, Boolean checked) {
		((CompoundButton) getView(id)).setChecked(checked);
	}

	public void setCheckChageListener(int id, CompoundButton.OnCheckedChangeListener listener) {
		((CompoundButton) getView(id)).setOnCheckedChangeListener(listener);
	}

	public void setTag(int id, int tag) {
		getView(id).setTag(tag);
	}
}
