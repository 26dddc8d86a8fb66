package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.modules.home.shark.adapter.SelectUserAdapter;
import org.galdara.cg.xutils.exception.DbException;

/**
 * Adds SOS helpers: lists the friends, the user ticks those who are not helpers yet, and
 * "确定" marks them isSOSHelp = 1 and returns RESULT_OK.
 */
public class SharkAddHelp extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private UserDao dao;
	private List<User> friends;
	private SelectUserAdapter adapter;
	/** Ticked accounts, each in single quotes, as SelectUserAdapter reads them. */
	private String selected = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_selected);
		dao = new UserDao(this);
		friends = dao.getFriends();
		// getFriends puts a "recommend_accounts" placeholder first; it is nobody to pick.
		friends.remove(0);
		adapter = new SelectUserAdapter(this, friends, selected, App.logonUser, 1);
		ListView list = (ListView) findViewById(R.id.friend_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = friends.get(position);
		if (user.isSOSHelp == 1) {
			return;
		}
		String key = "'" + user.account + "'";
		selected = selected.contains(key) ? selected.replace(key, "") : selected + key;
		adapter.setIsSelected(selected);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_btn) {
			for (User user : friends) {
				if (selected.contains("'" + user.account + "'")) {
					user.isSOSHelp = 1;
					try {
						dao.update(user, "isSOSHelp");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			setResult(RESULT_OK);
		}
		finish();
	}
}
