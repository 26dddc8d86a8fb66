/*
 * Turns a list of Menu entries into list rows, each showing its title with its icon on the left.
 * Only the row at position 1 gets an unread badge, and only while the stored police-info count is
 * above zero. The count setters just store values; rows pick them up the next time getView runs.
 */
package org.galdara.cg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.galdara.cg.view.BadgeView;

import java.util.List;

import org.galdara.cg.utils.ScreenUtil;

public class MenuAdapter extends BaseAdapter {

	List<Menu> menus;
	private LayoutInflater inflater;
	private Context context;
	
	private int policeInfoUreadCount = 0;
	
	private class MenuHandler {
		public TextView menu_title;
		public TextView count;
		public BadgeView badge;
	}

	/**
	 * Holds the holder of whichever row getView handled last; each call overwrites it.
	 */
	MenuHandler menuHandler;
	public MenuAdapter(Context context, List<Menu> menus) {
		this.menus = menus;

		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setPoliceInfoUreadCount(int policeInfoUreadCount) {
		this.policeInfoUreadCount = policeInfoUreadCount;
	}

	private int noReadNum = 0;
	public void setNoReadNum(int noReadNum) {
		this.noReadNum = noReadNum;
	}
	
	@Override
	public int getCount() {
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus == null || position <= 0 || position >= menus.size() ? null : menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, with 0 for a missing list or an out-of-range position.
		return menus == null || position < 0 || position >= menus.size() ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Menu menu = menus.get(position);

		// Rows are recycled: a new row builds its holder and BadgeView once and stores them as the
		// tag, while a reused row reads them back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_menu, null);
			menuHandler = new MenuHandler();
			menuHandler.menu_title = (TextView) convertView
					.findViewById(R.id.menu_title);
			menuHandler.count = (TextView) convertView
					.findViewById(R.id.unread_count);
			menuHandler.badge = new BadgeView(context);
			convertView.setTag(menuHandler);
		} else {
			menuHandler = (MenuHandler) convertView.getTag();
		}
		// Every other case hides the badge, so a recycled row that once showed it does not keep a
		// stale count; for example, a count of 3 shows "3" on row 1 only.
		if(position == 1 && policeInfoUreadCount > 0){
			menuHandler.badge.setVisibility(View.VISIBLE);
	     	menuHandler.badge.setTargetView(menuHandler.count);
	     	menuHandler.badge.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	     	menuHandler.badge.setBadgeCount(policeInfoUreadCount);
		}else{
			menuHandler.badge.setVisibility(View.INVISIBLE);
		}
		menuHandler.menu_title.setText(menu.title);
		// Puts 14dp between icon and title, converted to pixels for this screen.
		menuHandler.menu_title.setCompoundDrawablePadding(ScreenUtil.dip2px(context, 14));
		menuHandler.menu_title.setCompoundDrawablesWithIntrinsicBounds(context
				.getResources().getDrawable(menu.view), null, null, null);
		return convertView;
	}

}
