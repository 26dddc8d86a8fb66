/*
 * Recommends friends from the local address book. Each stored number is sent to the server with
 * the current user's account, and the reply marks which numbers belong to registered people.
 * Matching entries get state 1, or state 2 when a local user already has that mobile number, and
 * are listed through SearchNumberAdapter. A progress dialog shown in onCreate stays up until
 * loadData finds no entries or handler receives a reply. onResume repeats the whole request each
 * time it runs.
 */
package org.galdara.cg.modules.book;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.AddAddressBookThread;
import org.galdara.cg.modules.book.adapter.SearchNumberAdapter;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class RecommendResult extends BackFragmentActivity implements
		SearchButton.AutoSearchListener {

	@ViewInject(R.id.view_addressbook_mobilephone_listview)
	private ListView listView;
	@ViewInject(R.id.imageview_above_query)
	private TextView textViewTitle;
	@ViewInject(R.id.SearchButton)
	private SearchButton searchBtn;

	private ProgressDialog progressDialog;

	private final String TAG = "RecommendResult";
	private AddressBookDao daoBook = null;
	private UserDao daoUser = null;
	/**
	 * Filled by loadData; handler takes reply entry i to describe lists.get(i), so positions in
	 * the reply must match this list's order.
	 */
	private List<AddressBook> lists = null; // 本地通讯录
	/**
	 * Only the registered entries; rebuilt from scratch for each status 200 reply.
	 */
	private List<AddressBook> listsRequest = null;// 未过滤掉已存在的用户
	private SearchNumberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_addressbook_mobilephone);
		daoBook = new AddressBookDao(this);
		daoUser = new UserDao(this);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据处理中，请稍后...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		textViewTitle.setText("好友推荐");
		loadData();
		searchBtn.setSearchListener(this);
	}

	/**
	 * Called only after a status 200 reply has rebuilt listsRequest. An empty result shows a toast
	 * and leaves any earlier adapter in place.
	 */
	private void setAdapter() {
		if (listsRequest.size() > 0) {
			adapter = new SearchNumberAdapter(this, listsRequest);
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(this, "无相关好友推荐", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Typed search input has no effect on this screen.
	 */
	@Override
	public void autoSearch(CharSequence input) {

	}

	private void loadData() {
		lists = daoBook.getAllAddressBook();
		// A missing or empty address book closes the dialog here, and no request is sent.
		if (lists == null || lists.size() == 0) {

			Toast.makeText(this, "无相关好友推荐", Toast.LENGTH_LONG).show();

			progressDialog.dismiss();
			return;
		} else {
			JSONArray joArray = new JSONArray();
			for (int i = 0; i < lists.size(); i++) {
				JSONObject joNode = new JSONObject();
				try {
					// Each number becomes {"account": number}, so a book of two numbers gives
					// userList [{"account":n0},{"account":n1}], in list order.
					joNode.put("account", "" + lists.get(i).number);
					Log.d("RecommendResult", lists.get(i).number);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				joArray.put(joNode);
			}
			JSONObject joAddressBook = new JSONObject();
			try {
				// The body's account comes from App.currentUser; the logonUser account is only
				// logged.
				joAddressBook.put("account", App.currentUser.account);

				Log.d("RecommendResult", "App.currentUser.account "
						+ App.currentUser.account);
				Log.d("RecommendResult", "App.logonUser.account "
						+ App.logonUser.account);
				joAddressBook.put("userList", joArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("RecommendResult", joAddressBook.toString());
			AddAddressBookThread addAddressBookThread = new AddAddressBookThread(this, joAddressBook);
			addAddressBookThread.setHandler(handler);
			addAddressBookThread.start();
		}
	}

	private ThreadHandler handler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult result) {
					// The dialog is dismissed before any check, so every reply closes it,
					// including a null or failed one.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (result != null) {
						JSONArray joPerson;
						if (result.getJson() != null) {

							Log.d(TAG, result.getJson().toString());

							// A non-200 status shows the result in a toast; a reply without JSON
							// shows nothing.
							if (result.getJson().optInt("status") == 200) {

								listsRequest = new ArrayList<AddressBook>();
								joPerson = result.getJson().optJSONArray("data");
								// Example: lists [A, B, C] with data
								// [{isPeople:1},{isPeople:0},{isPeople:1}] gives listsRequest [A,
								// C], and A gets state 2 if a stored user has A's number. An entry
								// without isPeople makes getInt throw, and that entry is skipped.
								for (int i = 0; i < joPerson.length(); i++) {
									// 添加可用好友，剔除不可用号码
									try {
										if (joPerson.getJSONObject(i).getInt(
												"isPeople") == 1) {
											lists.get(i).state = 1;
											// 标记已经属于好友的用户
											if (daoUser
													.findByMobilePhone(lists
															.get(i).number) != null) {
												lists.get(i).state = 2;
											}
											listsRequest.add(lists.get(i));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								setAdapter();
							} else {
								Toast.makeText(RecommendResult.this,
										"失败 " + result.toString(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});

	@OnClick(R.id.btn_above_query)
	public void back(View v) {
		finish();
	}

}
