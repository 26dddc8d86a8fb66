/*
 * Stores an incoming alert and shows it in DialogActivity once its sender is known. process parses
 * the "info" object into an SOSInfo, saves it, reads the stored row back into the sosInfo field,
 * and then calls initSosUser, which depends on that field being set. If a User with the alert's
 * sender serverId is already stored, the dialog opens at once. Otherwise a getUserInfosById
 * request is sent, and the handler from createSosUserHandler saves the returned user, links it to
 * the alert, and opens the dialog. Both DAOs are built from the application context in the
 * constructor.
 */
package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.dao.SOSInfoDao;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.db.entity.SOSInfo;
import org.galdara.cg.db.entity.User;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.modules.home.shark.DialogActivity;
import org.galdara.cg.utils.DateUtil;
import org.galdara.cg.utils.StringUtil;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

public class SosProcess implements DataProcessingInterface
{
	/**
	 * Shared between process and initSosUser, and replaced by each new alert. Pending server
	 * lookups keep their own reference, passed to createSosUserHandler.
	 */
	SOSInfo sosInfo;
	private final String TAG = "SosInfoProcess";
	private SOSInfoDao dao;
	private UserDao userDao;

	public SosProcess()
	{
		dao = new SOSInfoDao(App.getContext());
		userDao = new UserDao(App.getContext());
	}

	/**
	 * The handler captures info rather than reading the field. A reply that arrives after a newer
	 * alert has replaced sosInfo therefore still updates the alert it was requested for.
	 */
	private ThreadHandler createSosUserHandler(final SOSInfo info)
	{
		// Runs when the sender lookup answers; it works on the alert that was passed in when the
		// request was sent.
		return new ThreadHandler(new ThreadHandler.ThreadResult() // 初始化处理Handler
		{

			@Override
			public void handleResult(ResponseResult result)
			{
				try
				{
					// With a null result or no JSON, no user is stored, but the finally block
					// still opens the dialog with the alert's user left unset.
					if (result != null && result.getJson() != null)
					{
						Log.d(TAG, result.getJson().toString());
						JSONObject jsonObject = result.getJson();
						User user = new User();
						user.account = jsonObject.optString("account");
						String temp = jsonObject.optString("birthday");
						if (StringUtil.isNumber(temp))
						{
							user.birthday = Long.parseLong(temp);
						}
						user.duty = jsonObject.optString("duty");
						user.firstLetter = jsonObject.optString("first_letter");
						user.mobilePhone = jsonObject.optString("telphone");
						user.name = jsonObject.optString("name");
						user.serverId = jsonObject.optLong("user_serverId");
						user.imagePath = jsonObject.optString("portrait");
						// Looks the user up by account and reuses the local id, so saveOrUpdate
						// updates the existing row instead of adding a second row for the same
						// account.
						User _user = userDao.findFirst(Selector.from(User.class).where("account", "=", user.account));
						if (_user != null)
						{
							user.id = _user.id;
						}
						userDao.saveOrUpdate(user); // 保存发警人信息
						User user1 = userDao.findFirst(user); // 取出来更新警情信息中的人
						info.user = user1;
						dao.saveOrUpdate(info); // 更新警情信息
					}
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs even after a DbException, so the alert is always shown once the reply
					// arrives.
					Intent intent = new Intent();
					intent.putExtra("broadcast.sos.receive.bean", info);
					intent.setClass(App.getContext(), DialogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getContext().startActivity(intent);
				}

			}
		});
	}

	@Override
	public Bundle process(MessageAnalysis.MessageType messageType, String data, Context context)
	{
		Log.d(TAG, data);

		Bundle bundle = new Bundle();
		try
		{

			JSONObject joRegisterPeople = new JSONObject(data);
			sosInfo = new SOSInfo();
			sosInfo.title = joRegisterPeople.optJSONObject("info").optString("title");
			sosInfo.address = joRegisterPeople.optJSONObject("info").optString("address");
			// Names the recording file after the current time in milliseconds plus ".mp3".
			sosInfo.fileName = System.currentTimeMillis() + ".mp3";
			String temp = joRegisterPeople.optJSONObject("info").optString("log");
			if (StringUtil.isDouble(temp))
			{
				sosInfo.log = Double.parseDouble(temp);
			}
			temp = joRegisterPeople.optJSONObject("info").optString("lat");
			if (StringUtil.isDouble(temp))
			{
				sosInfo.lat = Double.parseDouble(temp);
			}
			temp = joRegisterPeople.optJSONObject("info").optString("serverId");
			if (StringUtil.isNumber(temp))
			{
				sosInfo.serverId = Long.parseLong(temp);
			}
			temp = joRegisterPeople.optJSONObject("info").optString("user_serverId");
			if (StringUtil.isNumber(temp))
			{
				sosInfo.userServerId = Long.parseLong(temp);
			}
			temp = joRegisterPeople.optJSONObject("info").optString("recordTime");
			if (StringUtil.isNumber(temp))
			{
				sosInfo.recordTime = Integer.parseInt(temp);
			}
			temp = joRegisterPeople.optJSONObject("info").optString("time");
			// Pads short timestamps to milliseconds. For example, the 10-digit seconds value
			// "1234567890" becomes "1234567890000" before parsing.
			if (temp.length() < 13)
			{
				temp += "000"; // 长度补齐
			}
			if (StringUtil.isNumber(temp))
			{
				long time = Long.parseLong(temp);
				// Stored as formatted text, not as a number.
				sosInfo.time = DateUtil.getFormatDateTime(new Date(time), "yyyy-MM-dd HH:mm:ss");
			}
			bundle.putSerializable("broadcast.sos.receive.bean", sosInfo);
			dao.save(sosInfo);

			// Reloads the saved alert, so the field refers to the stored row that the later
			// saveOrUpdate calls write back.
			sosInfo = dao.findFirst(sosInfo);

			// Must run after sosInfo has been assigned above, because initSosUser reads the
			// sender's server id from it.
			initSosUser();

			Log.d(TAG, "Intent");

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 加载发警人的信息
	 * 
	 * @throws DbException
	 */
	public void initSosUser() throws DbException
	{

		// 发警人的数据
		try
		{
			// Sender found locally: the dialog opens now. Otherwise it waits for the server reply
			// handled by the handler made for that request.
			User _user = userDao.findFirst(Selector.from(User.class).where("serverId", "=", sosInfo.userServerId));
			if (_user != null)
			{
				sosInfo.user = _user;

				/**
				 * 跳到警情对话框页面
				 */

				Intent intent = new Intent();
				intent.putExtra("broadcast.sos.receive.bean", sosInfo);
				intent.setClass(App.getContext(), DialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(intent);
				
				// Writes the alert again so that its link to the sender is stored.
				dao.saveOrUpdate(sosInfo);

			}
			else
			// 缺人信息，向服务器请求
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Asks the server for the sender by the server id parsed from "user_serverId".
				map.put("id", sosInfo.userServerId);
				RequestParameter requestParameter = new RequestParameter();
				requestParameter.setMap(map);
				requestParameter.setHandler(createSosUserHandler(sosInfo));
				requestParameter.setPath(RequestPath.getUserInfosById);
				// Sends the request on another thread. The dialog opens later, from the handler,
				// when the reply arrives.
				RequestFactory.RequestServerGetThread(requestParameter);
			}

		}
		catch (Exception e)
		{

		}

	}

}
