/*
 * Shows a friend's profile from the User passed in the launching intent's "user.friend" extra and
 * loads their portrait. It offers three actions: opening a full-size portrait fragment, removing
 * the friend, and editing the friend's remark name. Removal runs a DeleteComradesThread whose
 * reply goes to handler; on status 200 it clears the friend and SOS-help flags in the local user
 * table and closes the screen. A remark edit starts GetResultForActivity for a result;
 * onActivityResult stores the remark on user, shows a progress HUD and calls updateMark, and
 * info_handler saves and shows the remark. The user field is filled in onResume and read by all
 * these paths.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.DeleteComradesThread;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.view.GetResultForActivity;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.bitmap.callback.CircularBitmapCallBack;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 已经是好友的用户
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class FriendInfo extends BackFragmentActivity {


	private final String TAG = "FriendInfo";

	// The friend being shown; reassigned from the intent extra each time onResume runs.
	private User user = null;
	// Created only by the delete handler after a status 200 reply.
	private UserDao dao = null;
	private PopupWindow popuwindow;
	// Created in onCreate; info_handler uses it to save the remark column.
	public UserDao userDao;

	@ViewInject(R.id.parent_layout)
	private RelativeLayout parent_layout;

	@ViewInject(R.id.view_addressbook_friendinfo_name)
	private TextView name;
	@ViewInject(R.id.personal_job)
	private TextView userJob;
	@ViewInject(R.id.user_sex)
	private TextView userSex;
	@ViewInject(R.id.view_addressbook_friendinfo_mobilephone)
	private TextView mobilephone;

	@ViewInject(R.id.name)
	private TextView titleName;

	@ViewInject(R.id.view_addressbook_friendinfo_birthday)
	private TextView birthday;

	@ViewInject(R.id.view_addressbook_friendinfo_image)
	private ImageView imageView;
	public BitmapUtils bitmapUtils;
	// Shown by onActivityResult while the remark request runs; dismissed by info_handler, or at
	// once if building the request throws JSONException.
	private ProgressHUD mProgressHUD;
	String url;
	// Display callback passed with every portrait load in onResume.
	CircularBitmapCallBack callBack = new CircularBitmapCallBack();

	@ViewInject(R.id.view_addressbook_friendinfo_delete)
	private Button delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);
		userDao = new UserDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bitmapUtils = App.getBitmapUtils();
		user = (User) getIntent().getSerializableExtra("user.friend");
		// A non-blank remark makes the heading read remark(name): remarks "Bob" and name "Robert"
		// give "Bob(Robert)". An empty or whitespace-only remark falls back to the plain name.
		if (user.remarks != null && !"".equals(user.remarks.trim())) {
			name.setText(user.remarks + "(" + user.name + ")");
		} else {
			name.setText(user.name);
		}
		titleName.setText(user.name);
		userJob.setText(user.job);
		// A null sex leaves the layout's default text in place.
		if (user.sex != null) {
			userSex.setText(user.sex);
		}
		mobilephone.setText(user.mobilePhone);
		// The friend's server id goes in as the userId parameter of the portrait path, and the
		// result is passed through getRequestPostPath before display.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.serverId);
		url = RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource,
				map);
		url = RequestPathFactory.getRequestPostPath(url);
		bitmapUtils.display(imageView, url, callBack);
	}

	@OnClick(R.id.friendinfo_activity_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.view_addressbook_friendinfo_image)
	public void image(View v) {
		// Adds the full-size portrait fragment over the whole content area and puts it on the back
		// stack, so Back removes it and returns to this profile. commitAllowingStateLoss lets the
		// commit go through even after the activity state has been saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(android.R.id.content, new FriendInfoImage(this.user));
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	// 删除按钮
	@OnClick(R.id.view_addressbook_friendinfo_delete)
	public void delete(View v) {
		// A new full-width popup with cancel and delete buttons is built on each tap and shown at
		// the bottom of parent_layout. The background drawable, outside touch and focus let a tap
		// outside the popup or Back dismiss it.
		LayoutInflater inflater = App.getInflater();
		View contentview = inflater.inflate(R.layout.delete_friend_popu, null);
		popuwindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popuwindow.setContentView(contentview);
		popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		popuwindow.setOutsideTouchable(true);
		popuwindow.setFocusable(true);
		popuwindow.setAnimationStyle(R.style.AnimBottom);
		popuwindow.showAtLocation(parent_layout, Gravity.BOTTOM, 0, 0);

		Button buttonCancel = (Button) contentview
				.findViewById(R.id.view_addressbook_del_popup_cancel);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popuwindow.dismiss();
			}
		});

		Button del_button = (Button) contentview
				.findViewById(R.id.view_addressbook_del_popup_del);
		del_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the popup, then builds a body with the logged-in user's server id as "id"
				// and the friend's as "friend". An exception from put is swallowed, so the thread
				// still starts with whatever keys were added.
				popuwindow.dismiss();
				JSONObject joDeleteComrades = new JSONObject();
				try {
					joDeleteComrades
							.put("id", App.logonUser.serverId);
					joDeleteComrades.put("friend", user.serverId);
				} catch (Exception e) {

				}
				DeleteComradesThread deleteComradesThread = new DeleteComradesThread(FriendInfo.this,
						joDeleteComrades);
				deleteComradesThread.setHandler(handler);
				deleteComradesThread.start();
			}
		});
	}

	// Only a JSON status of 200 removes the friend: both flags go to 0, each update names the one
	// column to write, and the screen closes even if the database write throws. A JSON reply with
	// another status does nothing, a reply without JSON shows a failure toast, and a null result
	// is ignored.
	private ThreadHandler handler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult result) {
					if (result != null) {
						if (result.getJson() != null) {
							if (result.getJson().optInt("status") == 200) {
								dao = new UserDao(FriendInfo.this);
								try {
									user.isFriend = 0;
									user.isSOSHelp = 0;
									dao.update(user, "isSOSHelp");
									dao.update(user, "isFriend");
								} catch (DbException e) {
									e.printStackTrace();
								}
								finish();
							}
						} else {
							Toast.makeText(FriendInfo.this, "删除好友失败 ",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});

	// onActivityResult reads the "result" extra of any RESULT_OK reply without checking this
	// request code 1.
	@OnClick(R.id.view_addressbook_friendinfo_RemarkName)
	public void onClickMarkName(View v) {
		Intent intent = new Intent(this, GetResultForActivity.class);
		intent.putExtra("title", "修改备注");
		intent.putExtra("hint", "备注");
		startActivityForResult(intent, 1);
	}
	
	/*修改好友备注的handler*/
	private ThreadHandler info_handler = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			JSONObject obj;
			try {
				if (result != null) {
					obj = result.getJson();
					if (obj != null) {
						// getString throws JSONException when status or msg is missing; that skips
						// the toast but still reaches the HUD dismissal below. The status is
						// compared as the text "200".
						String code = obj.getString("status");
						String msg = obj.getString("msg");
						if ("200".equals(code)) {
							// user.remarks was already set in onActivityResult, so only the
							// remarks column is written and the heading is rebuilt as
							// remark(name).
							userDao.update(user, "remarks");
							name.setText(user.remarks + "(" + user.name + ")");
						}
						// The server's msg is shown whether or not the status was 200.
						Toast.makeText(FriendInfo.this, msg, 0).show();
					}else {
						Toast.makeText(FriendInfo.this, "修改备注失败", 0).show();
					}
				}else {
					Toast.makeText(FriendInfo.this, "修改备注失败", 0).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Runs after the JSON and database exceptions as well, so the HUD closes once any
			// reply arrives.
			if (mProgressHUD != null && mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The remark is set on user before the request, so the in-memory object holds it even if
		// the server rejects it. Only a status 200 reply writes it to the database.
		if (resultCode == RESULT_OK) {
			String mark = data.getStringExtra("result");
			user.remarks = mark;
			try {
				//弹出加载提示
				mProgressHUD = ProgressHUD.show(this, "修改中...", true, true, null);
				updateMark(mark);
			} catch (JSONException e) {
				if (mProgressHUD != null && mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
				e.printStackTrace();
			}

		}
	}
	
	// Posts userId, friendId and remarks to modifyFriendRemarks on a request thread, with the
	// reply going to info_handler. JSONException can come only from building the body, before
	// anything is sent.
	public void updateMark(String mark) throws JSONException{
		RequestParameter requestParameter = new RequestParameter();
		JSONObject json = new JSONObject();
		json.put("userId", App.logonUser.serverId);
		json.put("friendId", user.serverId);
		json.put("remarks", mark);
		requestParameter.setJson(json);
		requestParameter.setHandler(info_handler);
		requestParameter.setPath(RequestPath.modifyFriendRemarks);
		RequestFactory.RequestServerPostThread(requestParameter);
	}
}
