/*
 * Shows phone-contact AddressBook rows with a button whose label follows the row's state: 0
 * invites, 1 adds, and 2 is already added. Clicking a state-0 row opens the SMS composer with
 * share text when a SIM is present. Clicking a state-1 row starts a search for its number on a
 * background thread. handler turns the results into User records, using stored ones where they
 * exist, and passes the first to add. handlerAdd then saves that user as a friend, sets the row's
 * state to 2 in the database and refreshes. pendingBook lets only one search-and-add chain run at
 * a time.
 */
package org.galdara.cg.modules.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.AddressBookDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.AddressBook;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.AddComradesThread;
import org.galdara.cg.http.thread.SearchPeopleThread;
import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class SearchNumberAdapter extends BaseAdapter implements Filterable {

	private final String TAG = "AdapterAddressBookMobilePhone";

	UserFilter filter;
	private Context context = null;
	protected List<AddressBook> lists = null;
	/**
	 * The user most recently passed to add. handlerAdd saves this one, which matches the response
	 * because pendingBook blocks overlapping chains.
	 */
	private User addMember = null;
	/**
	 * Row whose search/add request is pending, or null when none.
	 */
	private AddressBook pendingBook = null;

	private UserDao dao = null;
	private AddressBookDao addressBookDao = null;

	/**
	 * Handles the search response. Each entry in "data" updates the stored User with the same
	 * account, or a new one. The first user found is then sent on to add, which marks the pending
	 * row added.
	 */
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			// pendingBook is cleared first so that every early exit below frees the slot for a new
			// click; it is set again only just before add is called.
			AddressBook book = pendingBook;
			pendingBook = null;
			if (result != null) {
				if (result.getJson() != null) {
					int status = result.getJson().optInt("status");
					if (status == 200) {
						Log.d(TAG, result.getJson().toString());
						JSONArray jsonArray = result.getJson().optJSONArray("data");
						ArrayList<User> users = new ArrayList<User>();
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// A stored user with the same account is looked up first so the
								// fields below update that record instead of starting a new one.
								User user = dao.findFirst(Selector.from(User.class).where("account", "=", jsonObject.getString("account")));
								if (user == null) {
									user = new User();
								}
								user.account = jsonObject.getString("account");
								// birthday and serverId are copied only when the server string is
								// numeric; otherwise any stored value is kept.
								if (StringUtil.isNumber(jsonObject.getString("birthday"))) {
									user.birthday = jsonObject.getLong("birthday");
								}
								user.duty = jsonObject.getString("duty");
								user.firstLetter = jsonObject.getString("first_letter");
								user.imagePath = jsonObject.optString("portrait_thumbnail");
								user.mobilePhone = jsonObject.getString("mobile_Phone");
								user.name = jsonObject.getString("name");
								// This overwrites the server's first_letter with one derived from
								// the name by cn2py.
								user.firstLetter = HanYuPinYin.cn2py(user.name);
							
								if (StringUtil.isNumber(jsonObject.getString("id"))) {
									user.serverId = jsonObject.getLong("id");
								}
								Log.v("tag","User.serverId --->" + user.serverId);
								// isFriend is set to 1 here already, before the add request is
								// even sent.
								user.isFriend = 1;
								users.add(user);

								// An exception skips only that entry, and the loop goes on.

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// Only the first parsed user is added. If nothing parsed, the chain ends
						// quietly with pendingBook left null and no toast.
						if (!users.isEmpty()) {
							pendingBook = book;
							add(users.get(0));
						}
					} else {
						// The toast for a failed search includes the server status code.
						Toast.makeText(context, "添加好友失败 " + status, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(context, "添加好友失败 ", Toast.LENGTH_LONG).show();
			}
		}
	});

	/**
	 * Add-friend response. On status 200 it saves addMember as a friend, marks the pending row
	 * added and refreshes the list.
	 */
	private ThreadHandler handlerAdd = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			// The slot is freed before the result is checked, so the next click is accepted
			// whatever the outcome.
			AddressBook book = pendingBook;
			pendingBook = null;
			if (result != null && result.getJson() != null) {
				if (result.getJson().optInt("status") == 200) {
					// 如果添加成功

					try {
						addMember.isFriend = 1;
						// A database failure here is only logged; the row is still marked and the
						// success toast still shows.
						dao.saveOrUpdate(addMember);

					} catch (DbException e) {
						e.printStackTrace();					
					}
					// book is null when no row click started this request.
					if (book != null) {
						// State 2 means added, as the legend in getView gives; only the state
						// column is written back.
						book.state = 2;
						try {
							addressBookDao.update(book, "state");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The refresh makes the row's button show the added label.
					notifyDataSetChanged();

					Toast.makeText(context, "添加好友成功 ", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "添加好友失败 ", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "添加好友失败", Toast.LENGTH_LONG).show();
			}
		}
	});

	private BitmapUtils bmpUtil;

	public SearchNumberAdapter(Context pContext, List<AddressBook> pResaultLists) {
		context = pContext;
		lists = pResaultLists;
		bmpUtil = App.getBitmapUtils();
		dao = new UserDao(pContext);
		addressBookDao = new AddressBookDao(pContext);
	}

	public void setList(List<AddressBook> l) {
		lists = l;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		final ViewHolder vh;
		if (view == null) {
			view = App.getInflater().inflate(R.layout.view_addressbook_mobilephone_item, null);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.view_addressbook_mobilephone_item_name);
			vh.number = (TextView) view.findViewById(R.id.view_addressbook_mobilephone_item_number);
			vh.invite = (Button) view.findViewById(R.id.view_addressbook_mobilephone_item_button);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		final AddressBook addressBook = (AddressBook) getItem(position);
		vh.name.setText(addressBook.getName());
		vh.number.setText("" + addressBook.getNumber());
		// 0:未注册，1：注册未添加，2：注册以添加
		if (addressBook.state == 0) {
			vh.invite.setText("邀请");
			vh.invite.setBackgroundResource(R.drawable.view_book_recomment_list_invite_button_bg);
		} else if (addressBook.state == 1) {
			vh.invite.setText("添加");
			vh.invite.setBackgroundResource(R.drawable.view_book_recomment_list_add_button_bg);
		} else {
			vh.invite.setText("已添加");
			vh.invite.setBackgroundResource(R.drawable.view_book_recomment_list_invite_button_bg);
		}
		// A new listener is set on every bind and captures this row's AddressBook, so a recycled
		// button acts on the row it now shows.
		vh.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(addressBook.state == 0){
					TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int sim_state = manager.getSimState();
					// With no SIM the user only gets a toast, and no SMS screen opens.
					if(TelephonyManager.SIM_STATE_ABSENT==sim_state){
						Toast.makeText(context, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
					}else{
						//sms_body
						Intent intent=new Intent();
				        intent.setAction("android.intent.action.SENDTO");
				        intent.setData(Uri.parse("smsto:"+addressBook.number));
				        RequestPathFactory.getRequestPostPath("/system/download110.do").replace("/services", "");
				        // The SMS goes to the contact's number through a smsto: URI, and its body
				        // is msg_share formatted with the app name and download URL resources.
				        intent.putExtra("sms_body", context.getResources().getString(R.string.msg_share, context.getResources().getString(R.string.app_name),context.getResources().getString(R.string.down_url)));
				        context.startActivity(intent);
					}
				}else if(addressBook.state == 1){
					Log.v("tag","account-->" + addressBook.number +",serverId--->" + addressBook.serverId);
					// A click while another request is pending is ignored.
					if (pendingBook != null) {
						return;
					}
					// The row claims the pending slot before the search starts; states other than
					// 0 and 1 do nothing on click.
					pendingBook = addressBook;
					search(addressBook.number);
				}

			}
		});

		return view;
	}

	static class ViewHolder {
		TextView name;
		TextView number;
		Button invite;
	}

	/**
	 * 添加好友
	 * 
	 * @param user
	 */
	private void add(User user) {
		// Builds {"id": logged-on user's serverId, "friends": [{"id": user.serverId}]}. JSON
		// errors are only logged and the request is still sent, and the reply goes to handlerAdd.
		JSONArray array = new JSONArray();
		addMember = user;
		JSONObject friend = new JSONObject();
		try {
			friend.put("id", user.serverId);
			array.put(friend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject joAddComrades = new JSONObject();
		try {
			joAddComrades.put("id", App.logonUser.serverId);
			joAddComrades.put("friends", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AddComradesThread addComradesThread = new AddComradesThread(context, joAddComrades);
		addComradesThread.setHandler(handlerAdd);
		addComradesThread.start();
	}

	private void search(String key) {
		Log.d(TAG, key);
		// Searches by the contact's number; the reply goes to handler.
		SearchPeopleThread searchPeopleThread = new SearchPeopleThread(context, key);
		searchPeopleThread.setHandler(handler);
		searchPeopleThread.start();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Built once over the list held at the first call, so later setList calls do not
			// change what it searches.
			filter = new UserFilter(lists);
		}
		return filter;
	}

	private class UserFilter extends Filter {
		private List<AddressBook> books;

		public UserFilter(List<AddressBook> list) {
			this.books = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// 当没有什么输入时，显示全部与查询
			if (constraint == null || constraint.length() == 0) {
				results.values = books;
				results.count = books.size();
				return results;
			}
			List<AddressBook> mList = new ArrayList<AddressBook>();
			for (AddressBook p : books) {
				// 过滤条件 忽略大小写
				if (p.name.toUpperCase().contains(constraint.toString().toUpperCase()) || p.number.toUpperCase().contains(constraint.toString().toUpperCase())) {
					mList.add(p);
				}
			}
			results.values = mList;
			results.count = mList.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces lists with the result so that getCount and getView show only matching rows.
			lists = (List<AddressBook>) results.values;
			notifyDataSetChanged();
		}

	}

}
