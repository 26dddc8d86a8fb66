/*
 * Adds a header whose height grows as the user pulls down at the top, and a footer that arms a
 * load when the user pulls up at the end. onTouchEvent tracks the pull and shows ready hints. On
 * release it calls the listener's onRefresh or onLoadMore and sets refreshing or loading, which
 * block further pulls until stopRefresh or stopLoadMore clears them. The footer is added on the
 * first setAdapter, and its content stays hidden until setPullLoadEnable(true).
 */
package org.galdara.cg.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * ListView with pull-down refresh and pull-up (or tap on the footer) load more. The header counts
 * as position 0 of the list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		/** The footer was tapped (before the load starts). */
		void doSomethingOnclick();

		/** Scrolling stopped with the first row shown. */
		void doSomethingOnTopItemScroll();

		/** Scrolling stopped with the last row shown. */
		void doSomethingOnLastItemScroll();
	}

	private IXListViewListener listener;
	private final View headerContent, footer, footerContent, headerProgress, footerProgress;
	private final TextView headerHint, headerTime, footerHint;
	/** Header height at which a release refreshes; pull-up distance at which a release loads. */
	private final int refreshHeight, loadDistance;
	/**
	 * footerAdded keeps the footer from being added twice over repeated setAdapter calls.
	 */
	private boolean pullRefresh = true, pullLoad, refreshing, loading, footerAdded;
	/**
	 * lastY is the previous raw Y, or -1 after a gesture ends; pulledUp is the upward pull so far,
	 * in pixels.
	 */
	private float lastY = -1, pulledUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		// 60 and 50 dp; at density 2 they are 120 and 100 pixels.
		refreshHeight = (int) (60 * d);
		loadDistance = (int) (50 * d);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doSomethingOnclick();
				}
				startLoadMore();
			}
		});
		// The view listens to its own scroll state to report the top and last rows.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		if (!enable) {
			loading = false;
		}
		// Runs after loading is cleared, so disabling also hides a running footer progress.
		setFooterState(false);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		// Collapses the header fully, so the next pull starts from zero.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState(false);
	}

	/** Shows the time of the last refresh under the header hint. */
	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setHeadViewTextColor(int color) {
		headerHint.setTextColor(color);
		headerTime.setTextColor(color);
	}

	public void setFootViewTextColor(int color) {
		footerHint.setTextColor(color);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights, as from an upward drag, are clamped to 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void setFooterState(boolean ready) {
		// The progress replaces the hint while loading; ready picks the release hint.
		footerProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load runs, so a tap during a load starts no second
		// one.
		if (!pullLoad || loading) {
			return;
		}
		loading = true;
		setFooterState(false);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a gesture ends, the next event starts from its own position, so a move with no
		// down gives dy 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only with the header row showing, and the header already open or the finger going
			// down; upward moves can shrink an open header back to 0.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// The header grows by the drag divided by 1.8, e.g. a 90-pixel drag adds 50.
				setHeaderHeight((int) (headerHeight() + dy / 1.8f));
				headerHint.setText(headerHeight() > refreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
				// The pull is no tap or long press on the row under the finger.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Consumed here so the list does not scroll while the header is pulled.
				return true;
			}
			// Only with the footer, the list's last position, showing.
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && (pulledUp > 0 || dy < 0)) {
				// dy is negative upward, so a 120-pixel drag up makes pulledUp 120, which passes a
				// 100-pixel load distance.
				pulledUp = Math.max(0, pulledUp - dy);
				setFooterState(pulledUp > loadDistance);
			}
			break;
		default:
			// Up, cancel and every other action end the pull.
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (pullRefresh && headerHeight() > refreshHeight) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					headerProgress.setVisibility(View.VISIBLE);
					// The header stays open at the refresh height until stopRefresh.
					setHeaderHeight(refreshHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (pulledUp > loadDistance) {
				startLoadMore();
			}
			pulledUp = 0;
			if (!loading) {
				setFooterState(false);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reports only when scrolling settles; a short list may report both top and last.
		if (scrollState != SCROLL_STATE_IDLE || listener == null) {
			return;
		}
		if (getFirstVisiblePosition() == 0) {
			listener.doSomethingOnTopItemScroll();
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			listener.doSomethingOnLastItemScroll();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
