package org.galdara.cg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * Shows one of four states: its content (the child given in the layout), loading, empty or
 * error. The last three come from msv_loadingView, msv_emptyView and msv_errorView, by default
 * loading_view, empty_view and error_view (whose R.id.retry button callers wire up).
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, LOADING, EMPTY, ERROR
	}

	private View content, loading, empty, error;
	private ViewState state = ViewState.CONTENT;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
		loading = addState(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.loading_view));
		empty = addState(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.empty_view));
		error = addState(a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.error_view));
		a.recycle();
	}

	private View addState(int layout) {
		View v = LayoutInflater.from(getContext()).inflate(layout, this, false);
		v.setVisibility(View.GONE);
		addView(v);
		return v;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The state views are all added once error is set; the first view after them is the content.
		if (content == null && error != null) {
			content = child;
			child.setVisibility(state == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		}
		super.addView(child, index, params);
	}

	public void setViewState(ViewState state) {
		this.state = state;
		if (content != null) {
			content.setVisibility(state == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		}
		loading.setVisibility(state == ViewState.LOADING ? View.VISIBLE : View.GONE);
		empty.setVisibility(state == ViewState.EMPTY ? View.VISIBLE : View.GONE);
		error.setVisibility(state == ViewState.ERROR ? View.VISIBLE : View.GONE);
	}

	/** The view shown for state. */
	public View getView(ViewState state) {
		switch (state) {
		case LOADING:
			return loading;
		case EMPTY:
			return empty;
		case ERROR:
			return error;
		default:
			return content;
		}
	}

	/** The text of the empty view (its R.id.no_data_text). */
	public void setEmptyTip(String tip) {
		View text = empty.findViewById(R.id.no_data_text);
		if (text instanceof TextView) {
			((TextView) text).setText(tip);
		}
	}
}
