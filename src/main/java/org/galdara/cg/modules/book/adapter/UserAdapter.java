/*
 * Lists User search results, each with a portrait, name, account and an add button, and the
 * adapter itself is the buttons' click listener. Clicking the button of a user who is not yet a
 * friend sends an add-friend request with that User attached to the thread. On status 200,
 * handlerAdd marks the user as a friend and not an SOS helper, saves it, and refreshes the list
 * with transcript mode briefly turned off. There is no pending guard, so each click starts its own
 * request.
 */
package org.galdara.cg.modules.book.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.RequestPathFactory;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.AddComradesThread;
import org.galdara.cg.xutils.BitmapUtils;
import org.galdara.cg.xutils.bitmap.callback.CircularBitmapCallBack;
import org.galdara.cg.xutils.exception.DbException;

public class UserAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

	private Context context = null;
	protected List<User> lists = null;
	private User addMember = null;
	private int position = -1;

	private UserDao dao = null;
	private ListView listView;

	CircularBitmapCallBack callBack = new CircularBitmapCallBack();

	/**
	 * Reads the user from result.getObj(); addFriend attaches the clicked User to the thread with
	 * setObject for this. A null result, missing JSON or non-200 status does nothing and shows no
	 * message.
	 */
	private ThreadHandler handlerAdd = new ThreadHandler(new ThreadHandler.ThreadResult() {

		@Override
		public void handleResult(ResponseResult result) {
			if (result != null && result.getJson() != null) {
				int status = result.getJson().optInt("status");
				User user = (User)result.getObj();
				if (200 == status) {
					Log.v("tag","json -- " + result.getJson());
					try {
						user.isFriend = 1;
						user.isSOSHelp = 0;
						dao.saveOrUpdate(user);
				
						// Transcript mode is turned off around the refresh so the list does not
						// jump to the bottom, then set back to normal.
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						notifyDataSetChanged();
				
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

					} catch (DbException e) {
						e.printStackTrace();					
					}

				} 
			} 
		}
	});


	private BitmapUtils bmpUtil;
	
	private LayoutInflater inflater;

	public UserAdapter(Context pContext, List<User> pResaultLists,ListView listView) {
		context = pContext;
		lists = pResaultLists;
		bmpUtil = App.getBitmapUtils();
		dao = new UserDao(pContext);	
		this.listView = listView;
		inflater= LayoutInflater.from(context);
	}

	public void setList(List<User> l) {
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
			view = inflater.inflate(R.layout.user_add_item, null);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.user_name);
			vh.number = (TextView) view.findViewById(R.id.org_name);
			vh.invite = (Button) view.findViewById(R.id.select_state);
			vh.head = (ImageView)view.findViewById(R.id.head_portrait);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		final User user = (User) getItem(position);
		vh.name.setText(user.name);
		vh.number.setText(user.account);
		// Only isFriend 0 offers adding; any other value shows the added label.
		if (user.isFriend == 0) {
			vh.invite.setText("添加");
			vh.invite.setBackgroundResource(R.drawable.view_book_recomment_list_add_button_bg);
		} else {
			vh.invite.setText("已添加");
			vh.invite.setBackgroundResource(R.drawable.view_book_recomment_list_invite_button_bg);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", user.serverId);
		// The portrait URL uses the same userId-based portrait path as the address book list.
		String url = RequestPathFactory.getRequestPostPath(RequestPathFactory.getRequestGetPath(RequestPath.getUserPortraitSource, params));
		bmpUtil.display(vh.head, url,  callBack);
		// The button carries its row's User as its tag because one shared listener serves every
		// row.
		vh.invite.setTag(user);
		vh.invite.setOnClickListener(this);
		return view;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView number;
		Button invite;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so every click is treated as a row's add button.
		switch (v.getId()) {
		default:
			 User u = (User)v.getTag();
			 // Clicks on users who are already friends are ignored.
			 if(u.isFriend == 0)
				 addFriend(u);
			break;
		}
	}
	
	public void addFriend(User user){
		// Sends {"id": logged-on user's serverId, "friends": [{"id": user.serverId}]}; JSON errors
		// are only logged and the request still goes out.
		JSONArray array = new JSONArray();
		JSONObject friend = new JSONObject();
		try {
			friend.put("id", user.serverId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		array.put(friend);
		JSONObject joAddComrades = new JSONObject();
		try {
			joAddComrades.put("id", App.logonUser.serverId);
			joAddComrades.put("friends", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AddComradesThread addComradesThread = new AddComradesThread(context, joAddComrades);
		addComradesThread.setObject(user);
		addComradesThread.setHandler(handlerAdd);
		addComradesThread.start();
	}
}
