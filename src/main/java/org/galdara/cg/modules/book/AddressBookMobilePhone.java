/*
 * Lists phone contacts that can be recommended or added as friends. On every resume it shows a
 * progress dialog and loads contacts through AddressBookDao. It then posts their numbers, with the
 * logged-in account, to the server through AddAddressBookThread. The reply reaches the handler,
 * which sets each contact's state by position, keeps only state 1 through getNotAdd, then sorts
 * and shows them. Typing in the SearchButton then filters that adapter.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.AddressBookDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.AddressBook;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.AddAddressBookThread;
import org.galdara.cg.modules.book.adapter.SearchNumberAdapter;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

@SuppressLint("NewApi")
public class AddressBookMobilePhone extends BackFragmentActivity implements SearchButton.AutoSearchListener{

	private final String TAG = "AddressBookMobilePhone";
	@ViewInject(R.id.view_addressbook_mobilephone_listview)
	private ListView listView;
	@ViewInject(R.id.view_addressbook_mobilephone_title)
	private TextView title;
	@ViewInject(R.id.SearchButton)
	private SearchButton searchBtn;
	private ProgressDialog progressDialog;

	private SearchNumberAdapter adapter;
	private List<AddressBook> lists = null;
	private AddressBookDao daoBook = null;
	private UserDao daoUser = null;

	/**
	 * Comes from the launching intent's "flag" extra: 0 selects the recommend-friend title, 3 the
	 * add-friend title, and any other value leaves the layout's own title.
	 */
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_addressbook_mobilephone);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		daoBook = new AddressBookDao(this);
		daoUser = new UserDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(flag==0){
			title.setText(getResources().getString(R.string.book_recommend_friend_title));
		}else if(flag==3){
			title.setText(getResources().getString(R.string.book_add_friend_title));
		}


		// The dialog is built once and reused, because onResume runs again each time the screen
		// comes back to the front.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在查找，请稍后...");
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}

		// Runs on every resume, so each return to this screen re-reads the contacts and sends a
		// new request.
		loadData();
		searchBtn.setSearchListener(this);
	}

	private void setAdapter() {
		// With no contacts, no adapter is set, so the list keeps whatever adapter it already had.
		if (lists == null || lists.size() == 0) {
		} else {
			// Sorts in place by AddressBook's natural ordering before the adapter wraps the list.
			Collections.sort(lists);
			adapter = new SearchNumberAdapter(this, lists);
			listView.setAdapter(adapter);
		}
	}

	private void loadData() {
		try {
			// If the stored table has rows, the list comes from readMBook. If it is empty,
			// readMobileBook is tried, and when that is also empty the dialog closes and no
			// request is sent.
			lists = daoBook.findAll(AddressBook.class);
			if (lists == null || lists.size() == 0) {
				lists = daoBook.readMobileBook();
				if (lists == null || lists.size() == 0) {
					Toast.makeText(this, "无相关好友推荐", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
					return;
				}
			} else {
				lists = daoBook.readMBook();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			// Request body example: two contacts give {"account": <logged-in account>, "userList":
			// [{"account": n1}, {"account": n2}]}.
			JSONArray joArray = new JSONArray();

			if (lists != null && lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					JSONObject joNode = new JSONObject();
					try {
						joNode.put("account", (lists.get(i)).number);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					joArray.put(joNode);
				}
			}

			JSONObject joAddressBook = new JSONObject();
			joAddressBook.put("account", App.logonUser.account);
			joAddressBook.put("userList", joArray);

			AddAddressBookThread addAddressBookThread = new AddAddressBookThread(
					this, joAddressBook);
			// The reply is delivered to the handler below and is matched to lists by index, so
			// lists must not be reordered before it arrives.
			addAddressBookThread.setHandler(handler);
			addAddressBookThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
				} else {
					if (result == null || result.getJson() == null) {
						Toast.makeText(AddressBookMobilePhone.this, "失败 ", 1).show();
					} else {
						Log.d(TAG, result.getJson().toString());
						// optInt returns 0 when "status" is missing, which leads to the failure
						// toast.
						int status = result.getJson().optInt("status");
						if (status == 200) {
							JSONArray jsonArray = result.getJson().optJSONArray(
									"data");

							// Reply entries are paired with contacts by position. The loop stops
							// at the shorter of the two, so contacts past the end of the data keep
							// their previous state.
							for (int i = 0; i < jsonArray.length() && i < lists.size(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								// A number that already belongs to a stored user gets state 2
								// whatever isPeople says, so getNotAdd drops it.
								if (daoUser.findByMobilePhone((lists.get(i)).number) != null) {
									(lists.get(i)).state = 2;
								} else {
									(lists.get(i)).state = item.getInt("isPeople");
								}
							}
							lists = getNotAdd();
							setAdapter();
						} else {
							Toast.makeText(AddressBookMobilePhone.this, "失败 " + status, 1).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	});

	/**
	 * Copies the state-1 contacts into a new list, then clears and nulls the field, so the caller
	 * must assign the result back to lists, as the handler does.
	 */
	public List<AddressBook> getNotAdd() {
		List<AddressBook> list = new ArrayList<AddressBook>();
		for (AddressBook item : lists) {
			if (item.state == 1) {
				list.add(item);
			}
		}

		lists.clear();
		lists = null;

		return list;
	}

	@OnClick(R.id.view_addressbook_mobilephone_back)
	public void back(View v){
		finish();
	}

	@Override
	public void autoSearch(CharSequence input) {
		if(adapter!=null){
			Filter filter = adapter.getFilter();
			if(filter!=null){
				String s = null;
				if(searchBtn!=null){
					EditText edit = searchBtn.search_content;
					if(edit!=null){
						Editable text = edit.getText();
						if(text!=null){
							s = text.toString();
						}
					}
				}
				filter.filter(s);
			}
		}

	}



}
