/*
 * Shows the user's phone contacts in a list and asks the server which of them it knows.
 * onCreateView builds the DAOs, and then loadData picks the contact source. loadData sends every
 * contact number with the logged-in account on an AddAddressBookThread and binds the list. The
 * reply reaches addressBookHanlder, which sets each contact's state, rebinds the adapter and
 * writes the state column back. All three share the lists field, so the handler relies on it still
 * holding the contacts that were sent.
 */
package org.galdara.cg.modules.invitefriends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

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
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class InviteFriendsBook extends BaseFragment {

	/**
	 * Used by the back button; when it is null the fragment finishes instead.
	 */
	public BackListener backListener;
	public BackListener backListener_NoAnimation;
	
	public ListView searchList;

	SearchNumberAdapter adapter = null;
	public List<AddressBook> lists;

	private AddressBookDao daoBook = null;
	private UserDao daoUser = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = init(inflater, R.layout.invite_friends_book);
		searchList = (ListView) view.findViewById(R.id.invite_friends_book_listview);

		daoBook = new AddressBookDao(getActivity());
		daoUser=new UserDao(getActivity());
		// Runs before the adapter below is made, because the adapter is built from lists; if
		// findAll throws, lists stays null.
		loadData();// 加载通讯录

		adapter = new SearchNumberAdapter(getActivity(), lists);
		searchList.setAdapter(adapter);
		return view;
	}

	@OnClick({R.id.layTop_back})
	public void onClickToHome(View v)
	{
		// Drops this fragment's entry from the app-wide stack, keyed by the class name as a
		// string.
		App.getInstance().stack.remove("InviteFriendsBook");
		if (backListener == null) {
			finish();
		} else {
			backListener.back(this, getFragmentManager());
		}

	}

	private void loadData() {
		try {
			// Stored contacts decide the source: any stored row means the contacts come from
			// readMBook, otherwise from readMobileBook. An empty result from readMobileBook ends
			// the method with no server call.
			lists = daoBook.findAll(AddressBook.class);
			if (lists != null && lists.size() != 0) {
				lists = daoBook.readMBook();
				setAdapter();
			} else {
				lists = daoBook.readMobileBook();
				if(lists==null||lists.size()==0){
					return;
				}
				
			}

			// Each contact becomes {"account": number}, and the request body is {"account":
			// logged-in account, "userList": [...]}; two contacts give a userList of two objects
			// in list order.
			JSONArray joArray = new JSONArray();
			
			if(lists!=null&&lists.size()>0){
				for (int i = 0; i < lists.size(); i++) {
					JSONObject joNode = new JSONObject();
					try {
						joNode.put("account", lists.get(i).number);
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
					getActivity(), joAddressBook);
			// The handler is a field set up at construction, so it already exists when this runs.
			addAddressBookThread.setHandler(addressBookHanlder);
			addAddressBookThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ThreadHandler addressBookHanlder = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult result) {
					try {
						if (result != null) {
							if (result == null || result.getJson() == null) {
								Toast.makeText(getActivity(), "失败 ",
										Toast.LENGTH_LONG).show();
								return;
							}
							// Only status 200 counts as success; any other value, or a missing one
							// read as 0, shows the failure toast with that number.
							int status = result.getJson().optInt("status");
							if (status == 200) {
								JSONArray jsonArray = result.getJson()
										.optJSONArray("data");

								// Entries in data are matched to contacts by position, so the i-th
								// server entry updates the i-th contact.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray
											.getJSONObject(i);
									
									
									// A contact whose number is already a stored user gets state 2
									// whatever the server says; otherwise its state is the entry's
									// isPeople value.
									if(daoUser.findByMobilePhone(lists.get(i).number)!=null){
										
										lists.get(i).state=2;
										
									}
									else{
										lists.get(i).state = item.getInt("isPeople");
									}
									
									
									
								}
								setAdapter();
								// Only the state column is written back. Contacts read with
								// readMBook are not stored, so for them this throws.
								daoBook.updateAll(lists, "state");

							} else {
								Toast.makeText(getActivity(), "失败 "+status,
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

	/**
	 * Builds a new adapter each call rather than refreshing the old one; when lists is null or
	 * empty it does nothing and leaves the previous binding.
	 */
	private void setAdapter() {
		if (lists != null && lists.size() != 0) {

			adapter = new SearchNumberAdapter(getActivity(), lists);
			searchList.setAdapter(adapter);

		}
	}
}
