/*
 * SearchPeopleThread starts when the view is created, and the handler callback fills the list, so
 * the list stays blank until the answer arrives. Each item of the answer's data array becomes a
 * User and is merged with the stored row of the same account. The own account is then filtered
 * out, and the adapter is built from what remains.
 */
package org.galdara.cg.modules.book;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.SearchPeopleThread;
import org.galdara.cg.modules.book.adapter.UserAdapter;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * Lists the people the server finds for a search key (POST /user/searchPeople), without the own
 * account, each with its add-friend button (UserAdapter). Known users keep their local id and
 * friend flag.
 */
@SuppressLint("ValidFragment")
public class SearchResult extends Fragment {

	private final String query;
	private ListView listView;

	public SearchResult(String query) {
		this.query = query;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		SearchPeopleThread thread = new SearchPeopleThread(getActivity(), query);
		thread.setHandler(handler);
		thread.start();
		return listView;
	}

	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult result) {
			// The answer can arrive after the fragment has left its activity; without this check
			// the DAO, Toast and adapter below would get a null context.
			if (getActivity() == null) {
				return;
			}
			// A null result, a missing body or no data array all leave array null, so the loop is
			// skipped and the "no such person" hint shows.
			JSONArray array = result == null || result.getJson() == null ? null : result.getJson().optJSONArray("data");
			List<User> users = new ArrayList<User>();
			UserDao dao = new UserDao(getActivity());
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				User user = new User();
				user.account = item.optString("account");
				user.name = item.optString("name");
				user.mobilePhone = item.optString("mobile_Phone");
				user.serverId = item.optLong("id");
				try {
					// Copying the local id makes this the same row as the stored user, and it
					// keeps the stored friend flag for UserAdapter.
					User known = dao.findFirst(Selector.from(User.class).where("account", "=", user.account));
					if (known != null) {
						user.id = known.id;
						user.isFriend = known.isFriend;
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The own account is dropped only after the lookup, so a search that finds just
				// the own account ends with an empty list and the hint.
				if (!user.account.equals(Constants.Account)) {
					users.add(user);
				}
			}
			if (users.isEmpty()) {
				Toast.makeText(getActivity(), "查无此人", Toast.LENGTH_SHORT).show();
			}
			// The adapter is set even when the list is empty, which replaces any earlier list.
			listView.setAdapter(new UserAdapter(getActivity(), users, listView));
		}
	});
}
