/*
 * A screen for finding people, with two modes: filtering the phone's address book and searching
 * the server by phone number. The int flag holds the active mode and is read by the click handler,
 * the auto-search callback and both network result handlers, each of which ignores results meant
 * for the other mode. In address-book mode, loadData reads contacts from the database or the phone
 * and sends their numbers, with the logged-on account, through AddAddressBookThread.
 * addressBookHanlder then stores a state for each contact and rebuilds the list. In number mode,
 * excuteSearch starts SearchPeopleThread, and searchByPhoneNumHandler turns the returned JSON into
 * sorted User objects for the list.
 */
package org.galdara.cg.modules.book;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.pellarex.spw.extend.xmpp.client.Constants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.AddressBookDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.AddressBook;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.AddAddressBookThread;
import org.galdara.cg.http.thread.SearchPeopleThread;
import org.galdara.cg.modules.book.adapter.SearchNumberAdapter;
import org.galdara.cg.modules.book.adapter.UserAdapter;
import org.galdara.cg.utils.HanYuPinYin;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.SearchButton;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 搜索
 */
public class SearchUserActivity extends Activity implements View.OnClickListener,
SearchButton.AutoSearchListener
{

	public ImageView backBtn;

	public TextView addPhoneFriend;

	public TextView searchByPhoneNum;

	public SearchButton searchBtn;

	public ListView searchList;

	/**
	 * Address-book entries shown in address-book mode. addressBookHanlder matches the server's
	 * data array to this list by position, so its order must stay the order in which loadData sent
	 * the numbers.
	 */
	public List<AddressBook> lists;

	public SearchNumberAdapter adapter;

	/**
	 * Latest server search results, rebuilt after each search that returns at least one item. It
	 * stays null until then, and while it is null setUserAdapter leaves the list untouched.
	 */
	public List<User> users;

	public UserAdapter userAdapter;

	private AddressBookDao daoBook = null;

	private UserDao daoUser = null;

	public final int ADD_PHONE_FRIEND = 1;

	public final int SEARCH_BY_PHONENUM = 2;

	/**
	 * Active mode, either ADD_PHONE_FRIEND or SEARCH_BY_PHONENUM. Only setOneChecked and
	 * setTwoChecked change it, and each restyles the two tabs at the same time.
	 */
	public int flag = ADD_PHONE_FRIEND;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_act);
		daoBook = new AddressBookDao(this);
		daoUser = new UserDao(this);
		// Views must be looked up before the listeners and the tab styling use them.
		findViews();
		setClickListener();
		setOneChecked();
		searchBtn.setSearchListener(this);
		loadData();
	}

	/**
	 * 根据名字首单词母排列好友
	 */
	Comparator<User> comparator = new Comparator<User>()
	{
		// Orders users by the first letter from HanYuPinYin.cn2py and, as a side effect, writes
		// that letter into each user's firstLetter. A "#" letter and a blank name both sort after
		// real letters: "B" against "#" gives -1, and "A" against "C" gives a negative compareTo.
		// Equal letters return 0, so the stable Collections.sort keeps the server's order within
		// each letter group.
		@Override
		public int compare(User lhs, User rhs)
		{
			int result = 0;
			if (StringUtil.isNotBlank(rhs.name)
					&& StringUtil.isNotBlank(lhs.name))
			{
				lhs.firstLetter = HanYuPinYin.cn2py(lhs.name);
				rhs.firstLetter = HanYuPinYin.cn2py(rhs.name);
				if (!lhs.firstLetter.equals(rhs.firstLetter))
				{
					if (lhs.firstLetter.equals("#"))
					{
						result = 1;
					} else
					{
						if (rhs.firstLetter.equals("#"))
						{
							result = -1;
						} else
						{
							result = lhs.firstLetter.compareTo(rhs.firstLetter);
						}
					}
				}
			} else if (StringUtil.isBlank(lhs.name)
					&& StringUtil.isBlank(rhs.name))
			{
				// When both names are blank, both get "#" and -1 is returned, whichever user comes
				// first.
				lhs.firstLetter = "#";
				rhs.firstLetter = "#";
				result = -1;
			} else if (StringUtil.isBlank(lhs.name))
			{
				lhs.firstLetter = "#";
				result = 1;
			} else if (StringUtil.isBlank(rhs.name))
			{
				rhs.firstLetter = "#";
				result = -1;
			}
			return result;
		};
	};

	/**
	 * OnCreate的时候用布局文件的控件初始化，并非用this
	 */
	public void findViews()
	{
		backBtn = (ImageView) findViewById(R.id.view_home_shark_add_back);
		addPhoneFriend = (TextView) findViewById(R.id.add_by_phonenum);
		searchByPhoneNum = (TextView) findViewById(R.id.search_by_phonenum);
		searchBtn = (SearchButton) findViewById(R.id.SearchButton);
		searchList = (ListView) findViewById(R.id.search_result_list);
	}

	public void setClickListener()
	{
		backBtn.setOnClickListener(this);
		addPhoneFriend.setOnClickListener(this);
		searchByPhoneNum.setOnClickListener(this);
		// The listener goes on the view returned by getBtn, not on the SearchButton itself.
		searchBtn.getBtn().setOnClickListener(this);
	}

	/**
	 * 从通讯录添加好友被按下时
	 */
	public void setOneChecked()
	{
		// Switches to address-book mode: the flag changes and the two tabs swap their selected and
		// unselected icons and colors. setTwoChecked does the same in reverse.
		flag = ADD_PHONE_FRIEND;
		Drawable drawable = getResources().getDrawable(
				R.drawable.address_book_add_from_book_selected);
		addPhoneFriend.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
				null, null);
		addPhoneFriend.setTextColor(getResources().getColor(
				R.color.btn_selected));
		drawable = getResources().getDrawable(
				R.drawable.address_book_add_from_number);
		searchByPhoneNum.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
		searchByPhoneNum.setTextColor(getResources().getColor(
				R.color.btn_unselected));
	}

	public void setTwoChecked()
	{
		flag = SEARCH_BY_PHONENUM;
		Drawable drawable = getResources().getDrawable(
				R.drawable.address_book_add_from_number_selected);
		searchByPhoneNum.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
		searchByPhoneNum.setTextColor(getResources().getColor(
				R.color.btn_selected));
		drawable = getResources().getDrawable(
				R.drawable.address_book_add_from_book);
		addPhoneFriend.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
				null, null);
		addPhoneFriend.setTextColor(getResources().getColor(
				R.color.btn_unselected));
	}

	public void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the window token of whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.view_home_shark_add_back:
				finish();
				break;
			// This acts only when leaving number mode; a click on the tab that is already active
			// just breaks. If no contacts are held, they are reloaded and uploaded again;
			// otherwise the existing list is rebound.
			case R.id.add_by_phonenum:
				// 从通讯录中添加好友被按下时
				if (flag == SEARCH_BY_PHONENUM)
					setOneChecked();// 按钮变化
				else
					break;
				// 按钮样式改变及flag值
				if (lists == null || lists.isEmpty())
					loadData();// 重新读取通讯录并更新适配器
				else
				{
					setAdapter();
				}
				;
				break;
			case R.id.search_by_phonenum:
				// 通过手机号搜索按钮被按下
				if (flag == ADD_PHONE_FRIEND)
				{
					// Entering number mode shows the previous search results, if any, and does not
					// search again. A non-empty search box goes through autoSearch, which in this
					// mode also just rebinds userAdapter.
					setTwoChecked();// 按钮变化
					String searchKey = searchBtn.search_content.getText()
							.toString();
					if (searchKey == null || "".equals(searchKey))// 判断搜索框内容是否为空
					{
						searchList.setAdapter(userAdapter);
						break;
					} else
					{
						autoSearch(null);
					}

				}
				break;
			// In address-book mode, filtering already happens through autoSearch, so the button
			// only hides the keyboard. In number mode it calls excuteSearch.run directly on the UI
			// thread, which starts the network thread.
			case R.id.search_btn:
				if (flag == ADD_PHONE_FRIEND)
				{
					hideSoftInput();
				} else
				{
					excuteSearch.run();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void autoSearch(CharSequence input)
	{
		// Callback from SearchButton. The input argument is ignored and the text is read from the
		// search box instead. Only address-book mode filters, through the adapter's Filter; number
		// mode just rebinds the last results, because only the search button starts a server
		// search.
		String searchKey = searchBtn.search_content.getText().toString();
		switch (flag)
		{
			case SEARCH_BY_PHONENUM:
				searchList.setAdapter(userAdapter);
				break;
			case ADD_PHONE_FRIEND:
				if (adapter != null)
					adapter.getFilter().filter(searchKey); // 通讯录过滤搜索
				break;
			default:
				break;
		}
	}

	/**
	 * 从通讯录中加载数据
	 */
	private void loadData()
	{
		// lists为通讯录人列表的数据源
		try
		{
			// Saved contacts come first. If the database holds any, readMBook supplies the list
			// and it is shown at once. Otherwise the phone's contacts come from readMobileBook and
			// are shown only after addressBookHanlder receives the upload result. With no contacts
			// at all, a toast is shown and nothing is uploaded.
			lists = daoBook.findAll(AddressBook.class);
			if (lists == null || lists.size() == 0)
			{
				lists = daoBook.readMobileBook();
				if (lists == null || lists.size() == 0)
				{
					Toast.makeText(this, "无相关好友推荐", Toast.LENGTH_LONG).show();
					return;
				}
			} else
			{
				lists = daoBook.readMBook();
				setAdapter();
			}
			// Each contact becomes {"account": number}, in list order, which addressBookHanlder
			// relies on.
			JSONArray joArray = new JSONArray();
			if (lists != null && lists.size() > 0)
			{
				for (int i = 0; i < lists.size(); i++)
				{
					JSONObject joNode = new JSONObject();
					try
					{
						joNode.put("account", lists.get(i).number);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					joArray.put(joNode);
				}
			}
			// The request body pairs the logged-on user's account with the contact array, and the
			// thread reports back through addressBookHanlder.
			JSONObject joAddressBook = new JSONObject();
			joAddressBook.put("account", App.logonUser.account);
			joAddressBook.put("userList", joArray);
			AddAddressBookThread addAddressBookThread = new AddAddressBookThread(
					this, joAddressBook);
			addAddressBookThread.setHandler(addressBookHanlder);
			addAddressBookThread.start();
		} catch (Exception e)
		{
			// Any failure, including DAO or JSON errors, is only printed.
			e.printStackTrace();
		}
	}

	private void setAdapter()
	{
		if (lists == null || lists.size() == 0)
		{
			// 设置空白页面adapter（adapter为空时，adapter没有记录数，操作heads会出错，要加判断
		} else
		{// 设置数据源adapter
			// A new SearchNumberAdapter is built on every call and replaces the one that
			// autoSearch filters.
			adapter = new SearchNumberAdapter(this, lists);
			searchList.setAdapter(adapter);
		}

	};

	private void setUserAdapter()
	{
		if (users != null)
		{
			// The new adapter is also kept in userAdapter, so switching back to number mode can
			// rebind it without searching again.
			userAdapter = new UserAdapter(this, users, searchList);
			searchList.setAdapter(userAdapter);
		}

	}

	// 开始查找数据
	public Runnable excuteSearch = new Runnable()
	{
		@Override
		public void run()
		{
			// 显示进度条
			String searchKey = searchBtn.search_content.getText().toString();
			// The HUD can be cancelled. cancelLinstener only dismisses it; nothing here stops the
			// search thread, so its result still reaches searchByPhoneNumHandler.
			mProgressHUD = ProgressHUD.show(SearchUserActivity.this,
					"搜索中...", true, true, cancelLinstener);
			// 搜索的Thread
			SearchPeopleThread searchPeopleThread = new SearchPeopleThread(
					SearchUserActivity.this, searchKey);
			searchPeopleThread.setHandler(searchByPhoneNumHandler);
			// start获取结果
			searchPeopleThread.start();
		}
	};

	/**
	 * Set by excuteSearch; dismissed by cancelLinstener or by searchByPhoneNumHandler.
	 */
	public ProgressHUD mProgressHUD;

	/**
	 * 进度条消失的接口
	 */
	public DialogInterface.OnCancelListener cancelLinstener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// 取消等待消失
			mProgressHUD.dismiss();
		}
	};

	/***
	 * thead 的handler接收线程返回的结果 handleMessage 相当于UiThread
	 * 
	 * 获取通讯录联系人的联系，分为好友和非好友
	 */
	public ThreadHandler addressBookHanlder = new ThreadHandler(new ThreadHandler.ThreadResult()
	{
		@Override
        public void handleResult(ResponseResult result)
        {
			// A result that arrives after the switch to number mode is dropped, so the contact
			// states are not saved in that case.
			if (flag == ADD_PHONE_FRIEND && result != null)
			{
				try
				{
					if (result != null && result.getJson() != null)
					{
						int status = result.getJson().optInt("status");
						if (status == 200)
						{
							JSONArray jsonArray = result.getJson().optJSONArray(
							        "data");
							// Item i is paired with lists.get(i) by position. A contact whose
							// mobile phone matches a stored user gets state 2; otherwise the
							// server's isPeople is used. For example, item 0 with isPeople 1 and
							// no local match sets lists.get(0).state to 1.
							for (int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject item = jsonArray.getJSONObject(i);
								if (daoUser
								        .findByMobilePhone(lists.get(i).number) != null
								        )
								{
									lists.get(i).state = 2;
								} else
								{
									lists.get(i).state = item.getInt("isPeople");
								}
							}
							// Only the state column is written back, and the list is then rebound
							// so the new states appear.
							daoBook.updateAll(lists, "state");
							setAdapter();
						} else
						{
							Toast.makeText(SearchUserActivity.this,
							        "失败 " + status, Toast.LENGTH_LONG).show();
						}
					} else
					{
						Toast.makeText(SearchUserActivity.this, "失败 ",
						        Toast.LENGTH_LONG).show();
					}
				} catch (DbException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
        }
	});

	/***
	 * thead 的handler接收线程返回的结果 handleMessage 相当于UiThread
	 * 
	 * 通过手机号查找
	 */
	private ThreadHandler searchByPhoneNumHandler = new ThreadHandler(
			new ThreadHandler.ThreadResult()
			{
				@Override
	            public void handleResult(ResponseResult result)
	            {
					// Only number-mode results are handled, and this branch dismisses the HUD at
					// its end.
					if (flag == SEARCH_BY_PHONENUM)
					{

						try
						{
							if (result != null)
							{
								JSONObject json = result.getJson();
								if (json != null)
								{
									int status = json.optInt("status");
									if (status == 200)
									{

										JSONArray jsonArray = json
										        .optJSONArray("data");
										if (jsonArray != null
										        && jsonArray.length() > 0)
										{
											// The previous results are replaced only when the
											// server returns at least one item.
											users = new ArrayList<User>();
											for (int i = 0; i < jsonArray
											        .length(); i++)
											{
												try
												{
													JSONObject item = jsonArray
													        .getJSONObject(i);
													User user = new User();
													user.account = item
													        .getString("account");
													String birthday = item
													        .getString("birthday");
													// birthday is parsed only when it is numeric;
													// otherwise the User keeps its default value.
													if (StringUtil
													        .isNumber(birthday))
													{
														user.birthday = Long
														        .parseLong(birthday);
													}
													user.duty = item
													        .getString("duty");
													user.firstLetter = item
													        .getString("first_letter");
													user.imagePath = item
													        .optString("portrait_thumbnail");
													user.mobilePhone = item
													        .getString("mobile_Phone");
													user.name = item
													        .getString("name");
													// The server's first_letter is overwritten by the
													// letter computed from the name, the same value
													// comparator computes.
													user.firstLetter = HanYuPinYin.cn2py(user.name);
													user.serverId = item
													        .getLong("id");

													// A user already stored locally under the same
													// account keeps its local id and isFriend flag.
													User temp = daoUser
													        .findFirst(Selector
													                .from(User.class)
													                .where("account",
													                        "=",
													                        user.account));
													if (temp != null)
													{
														user.id = temp.id;
														user.isFriend = temp.isFriend;
													}
													// The account held in Constants.Account is left out
													// of the results.
													if (!Constants.Account
													        .equals(user.account))
														users.add(user);
												} catch (JSONException e)
												{
													// A malformed item is skipped, and the remaining
													// items are still read.
													e.printStackTrace();
												}

											}
											// Sorting through comparator also fills firstLetter
											// before the adapter is built.
											Collections.sort(users, comparator);
											setUserAdapter();
										} else
										{
											// With no matches the list is cleared and the HUD is
											// dismissed here, because the early return skips the
											// dismiss at the end.
											if (SearchUserActivity.this != null)
												Toast.makeText(
												        SearchUserActivity.this,
												        "查无此人 ",
												        Toast.LENGTH_LONG).show();
											searchList.setAdapter(null);
											mProgressHUD.dismiss();
											return;
										}
									} else
									{
										// A non-200 status puts the whole result in the toast; the
										// HUD is still dismissed below.
										Toast.makeText(SearchUserActivity.this,
										        "失败 " + result.toString(),
										        Toast.LENGTH_LONG).show();
									}
								}
							} else
							{
								Toast.makeText(SearchUserActivity.this, "网络异常",
								        Toast.LENGTH_LONG).show();
							}
						} catch (NumberFormatException e1)
						{
							e1.printStackTrace();
						} catch (DbException e2)
						{
							e2.printStackTrace();
						}
						mProgressHUD.dismiss();
					}
	            }
			});

}
