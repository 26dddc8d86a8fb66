/*
 * Fills a popup list with saved login accounts. Tapping an account copies it into the username
 * field and closes the popup. Tapping its delete icon removes every stored LogonUser with that
 * account through LogonUserDao and also closes the popup. The in-memory list passed in is never
 * changed here, so a deleted account stays in it until the caller supplies a new list.
 */
package org.galdara.cg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

public class PopupSelectorUsersAdapter extends BaseAdapter {

	private Context context;
	private List<LogonUser> list;
	private PopupWindow popupWindow;
	private EditText et_username;
	
	private LogonUserDao logonDao = null;
	
	private class ViewHolder{
		TextView selectorUser;
		ImageView userDelete;
	}

	private LayoutInflater inflater;
	
	public PopupSelectorUsersAdapter(Context context,List<LogonUser> list,PopupWindow popupWindow,EditText et_username){
		this.context = context;
		this.list = list;
		this.popupWindow = popupWindow;
		this.et_username = et_username;
		inflater = LayoutInflater.from(context);
		logonDao = new LogonUserDao(context);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Reuses the holder from the tag, but its two views are looked up again on every call.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.popup_selector_users_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.selectorUser = (TextView) convertView.findViewById(R.id.selector_users);
		viewHolder.userDelete = (ImageView) convertView.findViewById(R.id.user_delete);
		
		viewHolder.selectorUser.setText(list.get(position).getAccount());
		// Listeners are rebound on every call and capture this call's position, so a recycled row
		// acts on the entry it currently shows.
		viewHolder.selectorUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_username.setText(list.get(position).getAccount());
				popupWindow.dismiss();
			}
		});
		viewHolder.userDelete.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				try {
					// Matches on the account column, so every stored row with that account is
					// removed together; a database error is only printed, and the popup still
					// closes.
					logonDao.delete(LogonUser.class, WhereBuilder.b("account", "=", list.get(position).getAccount()));
				} catch (DbException e) {
					e.printStackTrace();
				}
				popupWindow.dismiss();
			}
		});
		viewHolder.userDelete.setBackgroundResource(R.drawable.login_popup_user_del);
		return convertView;
	}

}
