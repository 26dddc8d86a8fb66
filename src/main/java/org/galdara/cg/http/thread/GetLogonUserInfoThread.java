/*
 * Loads the logged-in user's profile from the server and stores it in the local database. run()
 * posts the account with login type "2", and the reply reaches threadHandler. The handler turns
 * the first "data" object into a User, parses the birthday separately and passes the User to
 * updateUser. updateUser inserts or updates the row, refreshes App.logonUser and calls
 * doAfterSuccess. Exceptions in the handler report through showToast on the listener set with
 * setL.
 */
package org.galdara.cg.http.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import org.pellarex.spw.extend.xmpp.client.ServiceManager;
import org.pellarex.spw.extend.xmpp.client.XmppManager;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.JSONUtil;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class GetLogonUserInfoThread extends Thread {

	private Context context;
	ServiceManager serviceManager;
	String account;
	private UserDao userDao;

	public GetLogonUserInfoThread( Context context,String account ) {
		this.account = account;
		this.context = context;
	}

	/**
	 * Set this before start() so the handler can report success or failure; every callback is
	 * skipped while it is null.
	 */
	public void setL( LogonListener l ) {
		this.l = l;
	}

	LogonListener l;

	@Override
	public void run() {
		JSONObject p = new JSONObject();
		try {
			p.put("account", account);
			p.put("loginType","2");
			RequestParameter requestParameter = new RequestParameter();
			requestParameter.setJson(p);
			requestParameter.setHandler(threadHandler);
			requestParameter.setPath(RequestPath.verifyPost);
			RequestFactory.RequestServerPostThread(requestParameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A no-argument Handler, so it runs on the looper of the thread that constructs this object.
	 */
	private Handler threadHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			try {
				ResponseResult result = (ResponseResult) msg.getData()
						.getSerializable("responseResult");
				if (result != null) {
					JSONObject jo = result.getJson();
					Log.v("tag", "xx->" + jo);
					// Only the first element of "data" is used. An empty array throws, and the
					// exception is printed and showToast() is called.
					jo = jo.getJSONArray("data").getJSONObject(0);

					// The birthday is taken out before the JSON becomes a User and is set later
					// from this string as epoch milliseconds. For example, "1990-05-01 08:00:00"
					// becomes that instant's millisecond count. A blank value leaves the User's
					// converted default.
					String date = jo.getString("birthday");
					jo.remove("birthday");
					// Empty strings become JSON null, for example "name":"" becomes "name":null.
					// Only the "id" key is renamed to "serverId".
					String m = jo.toString().replaceAll("\"\"", "null")
							.replace("\"id\":", "\"serverId\":");
					User tmp = JSONUtil.fromJson(m, User.class);
					try{
						// The phone number comes from the "telphone" key and is copied by hand. If
						// the key is missing, the exception is printed and telephone keeps its
						// converted value.
						String telephone = jo.getString("telphone");
						tmp.telephone =telephone;
					}catch(Exception e){
						e.printStackTrace();	
					}
					if (tmp != null) {
						if (StringUtil.isNotBlank(date)) {
							Date _date = DateUtil.getDate(date,
									"yyyy-MM-dd HH:mm:ss");
							tmp.birthday = _date.getTime();
						}
						updateUser(tmp);
					} else {
						if (serviceManager != null) {
							XmppManager xmppManager = serviceManager
									.getExistenceXmppManager();
							if (xmppManager != null) {
								xmppManager.disconnect();
							}
							if (l != null) {
								l.showToast();
							}
						}
					}
				} else {
					// With no result, XMPP is disconnected and the toast shown only when
					// serviceManager is set.
					if (serviceManager != null) {
						XmppManager xmppManager = serviceManager
								.getExistenceXmppManager();
						if (xmppManager != null) {
							xmppManager.disconnect();
						}
						if (l != null) {
							l.showToast();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (l != null) {
					l.showToast();
				}
			}
		}
	};

	public interface LogonListener {
		void showToast();

		void doAfterSuccess();
	}

	/**
	 * Matches on account. A new account is saved whole; an existing row gets only birthday,
	 * mobilePhone, serverId, name and address copied, and its other columns stay unchanged.
	 * App.logonUser is reloaded from the database either way. A DbException is printed without
	 * calling either listener method.
	 */
	protected void updateUser( User _user ) {
		if (userDao == null) {
			userDao = new UserDao(context);
		}
		try {
			User temp = (User) userDao.findFirst(Selector.from(User.class)
					.expr("account", "=", _user.account));
			if (temp == null) {
				userDao.save(_user);
				App.logonUser = (User) userDao.findFirst(_user);
			} else {
				temp.birthday = _user.birthday;
				temp.mobilePhone = _user.mobilePhone;
				temp.serverId = _user.serverId;
				temp.name = _user.name;
				temp.address = _user.address;
				userDao.update(temp);
				App.logonUser = (User) userDao.findFirst(temp);
			}
			if (l != null) {
				l.doAfterSuccess();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
