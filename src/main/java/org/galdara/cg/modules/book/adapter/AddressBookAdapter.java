/*
 * Backs a contact list with User rows, using one of two row layouts and showing a letter header
 * above the first row of each run of equal firstLetter values. getView reuses a recycled row only
 * when its holder records the same layout id, and inflates a new one otherwise. getFilter builds
 * one UserFilter over the list held at its first call, and each filter result replaces members, so
 * later binding and section lookups see the filtered rows. getPositionForSection maps a section
 * character to the first row whose upper-cased first letter matches it.
 */
package org.galdara.cg.modules.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.bitmap.callback.CircularBitmapCallBack;

public class AddressBookAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	/**
	 * Created lazily in getFilter and then kept, so it keeps searching the list it was built with
	 * even after setMembers or publishResults replaces members.
	 */
	UserFilter filter;
	private LayoutInflater inflater;

	private List<User> members;
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call before using it.
	 */
	private MemberHandler userHandler;
	CircularBitmapCallBack callBack = new CircularBitmapCallBack();
	private Context context;
	public BitmapUtils bitmapUtils;

	public AddressBookAdapter(Context pContext, List<User> pMembers) {
		context = pContext;
		inflater = LayoutInflater.from(context);
		members = pMembers;
		bitmapUtils = App.getBitmapUtils();
	}

	public void setMembers(List<User> mems) {
		members = mems;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position gives null instead of throwing.
		return members != null && position >= 0 && position < members.size() ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return members != null && position > 0 && position < members.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			User mo = members.get(position);
	
			int key = 0;
			// A row whose account is "recommend_accounts" gets its own layout; key holds the
			// layout id and is stored in the holder so that recycling can compare layouts.
			if ("recommend_accounts".equals(mo.account)) {
				key = R.layout.view_addressbkkm_rec_account_item;
			} else {
				key = R.layout.view_addressbook_item;
			}
	
			if (convertView == null) {
				convertView = inflater.inflate(key, null);
	
				userHandler = new MemberHandler();
				userHandler.person_detail = (LinearLayout) convertView.findViewById(R.id.person_detail);
				userHandler.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
				userHandler.number = (TextView) convertView.findViewById(R.id.org_name);
				userHandler.userName = (TextView) convertView.findViewById(R.id.user_name);
				userHandler.firstLetter = (TextView) convertView.findViewById(R.id.first_letter_view);
				userHandler.key = key;
				convertView.setTag(userHandler);
			} else {
				userHandler = (MemberHandler) convertView.getTag();
				// A recycled view built from the other layout, such as a recommend row offered for
				// a normal user, has the wrong children, so a fresh one is inflated.
				if (userHandler.key != key) {
					convertView = inflater.inflate(key, null);
	
					userHandler = new MemberHandler();
					userHandler.person_detail = (LinearLayout) convertView.findViewById(R.id.person_detail);
					userHandler.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
					userHandler.number = (TextView) convertView.findViewById(R.id.org_name);
					userHandler.userName = (TextView) convertView.findViewById(R.id.user_name);
					userHandler.firstLetter = (TextView) convertView.findViewById(R.id.first_letter_view);
					userHandler.key = key;
					convertView.setTag(userHandler);
				}
			}
	
			ImageView imageView = (ImageView) convertView.findViewById(R.id.head_portrait);
			if (key == R.layout.view_addressbook_item) {
				// The portrait view is tagged with the row's account before the image load for
				// this URL starts.
				imageView.setTag(mo.account);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", mo.serverId);
				// The portrait URL comes from the portrait GET path with userId set to the user's
				// serverId, then passed through the POST path builder.
				String url = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource,
						params));
				bitmapUtils.display(imageView, url, callBack);
																									
				// With non-blank remarks the name shows as remarks(name); for example remarks
				// "Boss" and name "Li" give "Boss(Li)". If account is null the text is not set, so
				// a recycled row keeps its old name.
				if (mo.account != null && userHandler.userName != null) {
					if (mo.remarks != null && !"".equals(mo.remarks.trim())) {
						userHandler.userName.setText(mo.remarks + "(" + mo.name + ")");
					} else {
						userHandler.userName.setText(mo.name);
					}
				}
				userHandler.number.setText(mo.mobilePhone);
	
				// Row 0 shows a header when its letter is non-null; a later row shows one when its
				// letter differs from the previous row's or either letter is null. Letters A, A, B
				// put headers on rows 0 and 2.
				boolean show = false;
				String curLetter = mo.firstLetter;
				if (position == 0) {
					if (curLetter != null) {
						show = true;
					}
				} else {
					String lastLetter = members.get(position - 1).firstLetter;
					if (curLetter != null && lastLetter != null) {
						if (!curLetter.equals(lastLetter)) {
							show = true;
						}
					} else {
						show = true;
					}
				}
	
				if (show) {
					userHandler.firstLetter.setVisibility(View.VISIBLE);
					userHandler.firstLetter.setText(mo.firstLetter);
				} else {
					userHandler.firstLetter.setVisibility(View.GONE);
				}
	
			} else {
				// 推荐账号
				userHandler.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
				userHandler.firstLetter = (TextView) convertView.findViewById(R.id.first_letter_view);
				convertView.setTag(userHandler);
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while binding is only logged, and the view is returned as far as
			// it was built.
			e.printStackTrace();
		}

		return convertView;
	}

	private class MemberHandler {

		public int key;

		public LinearLayout person_detail;
		/** 头像 */
		public ImageView headPortrait;

		/** 名称 */
		public TextView userName;

		/** 号码 */
		public TextView number;

		/** 拼音开头的字符 */
		public TextView firstLetter;
	}

	public class UserFilter extends Filter {
		private List<User> list;

		public UserFilter(List<User> list) {
			this.list = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// 当没有什么输入时，显示全部与查询
			if (constraint == null || constraint.length() == 0) {
				results.values = list;
				results.count = list.size();
				return results;
			}
			List<User> mList = new ArrayList<User>();
			for (User user : list) {
				// 过滤条件 忽略大小写
				if ((StringUtil.isNotBlank(user.name) && user.name.toUpperCase().contains(constraint.toString().toUpperCase()))
						|| (StringUtil.isNotBlank(user.mobilePhone) && user.mobilePhone.toUpperCase().contains(constraint.toString().toUpperCase()))) {
					mList.add(user);
				}
			}
			results.values = mList;
			results.count = mList.size();						
			return results;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults results) {
			// Runs after filtering, so every later getView, getCount and getPositionForSection
			// call uses the filtered list.
			members = (List<User>) results.values;
			notifyDataSetChanged();
		}

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// 找到第一个符合条件，并返回
		for (int i = 0; i < members.size(); i++) {

			String s = members.get(i).firstLetter;
			// A null or empty letter counts as "0", so such rows are found under section '0'.
			if (s == null || s.length() <= 0) {
				s = "0";
			}
			char c = s.toUpperCase().charAt(0);
			// The section is compared as a character code; for example section 'B' (66) matches a
			// row whose firstLetter is "b". If no row matches, the result is -1.
			if (c == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new UserFilter(members);
		}
		return filter;
	}

	/**
	 * Unlike getItem, this does no bounds or null check.
	 */
	public User getUserForIndex(int position) {
		return members.get(position);
	}
}
