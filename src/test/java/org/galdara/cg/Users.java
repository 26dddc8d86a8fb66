package org.galdara.cg;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.galdara.cg.db.dao.LogonUserDao;
import org.galdara.cg.db.entity.LogonUser;
import org.galdara.cg.http.thread.GetLogonUserInfoThread;
import org.galdara.cg.utils.MD5;

import stubs.server.CgServer;

/**
 * Accounts registered on the back-end stand-in through its own API, reports and scores given
 * there, and a logged-in user stored as LoginFragment stores one after a successful login.
 */
public final class Users {

	private Users() {
	}

	/** One call to the stand-in under http://127.0.0.1:18080/cg/ with an optional body; its JSON answer. */
	public static JSONObject call(String method, String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/cg/" + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int n; (n = in.read()) != -1;)
				b.write(n);
		}
		return new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
	}

	public static JSONObject post(String path, JSONObject json) throws Exception {
		return call("POST", path, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Registers mobile with the SMS code, as MessageRegist does; returns the new user's id. */
	public static long register(String mobile, String password, String name) throws Exception {
		call("GET", "services/sms/getCode/" + mobile + "/over", null);
		String id = call("GET", "services/user/verifyCode/" + mobile + "/" + CgServer.smsCode(mobile) + "/over", null)
				.getString("msg");
		post("services/user/registerPeople", new JSONObject().put("account", mobile).put("password", password).put("name", name));
		return Long.parseLong(id);
	}

	/** A report of userId at the location stand-in's position; with score > 0 the police side handles it with that score. */
	public static long report(long userId, String explain, int score) throws Exception {
		long id = post("services/manaremess/uploadRemess", new JSONObject().put("userId", userId).put("lat", 22.789)
				.put("lng", 114.462).put("remessType", "SRHJ").put("remessAddress", "开城大道" + userId)
				.put("remessExplain", explain).put("remessTime", "2024-05-06 07:08")).getLong("data");
		if (score > 0)
			post("admin/status", new JSONObject().put("remessId", id).put("status", "4").put("score", score));
		return id;
	}

	/** Adds a picture attachment (bytes uploaded in one chunk) to report remessId. */
	public static void picture(long remessId, String fileName, byte[] jpeg) throws Exception {
		long f = post("services/manaremess/uploadManaFile", new JSONObject().put("serverRemessId", remessId)
				.put("fileName", fileName).put("type", 0)).getLong("data");
		call("PUT", "services/manaremess/uploadManaFileBreakPoint/1/0/" + f + "/" + jpeg.length + "/over", jpeg);
	}

	/**
	 * Stores account as the logged-in user the way LoginFragment does after a successful login: the
	 * default LogonUser with its password, the XMPP credentials, then GetLogonUserInfoThread fetches
	 * the user's record into UserDao and App.logonUser.
	 */
	public static void login(Context context, String account, String password) {
		Constants.Account = account;
		App.currentUser = new LogonUser();
		App.currentUser.account = account;
		App.currentUser.password = password;
		App.currentUser.isDefaultUser = true;
		try {
			new LogonUserDao(context).save(App.currentUser);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		context.getSharedPreferences("client_preferences", 0).edit().putString("XMPP_USERNAME", account)
				.putString("XMPP_PASSWORD", MD5.md5(password)).commit();
		final boolean[] done = new boolean[1];
		GetLogonUserInfoThread t = new GetLogonUserInfoThread(context, account);
		t.setL(new GetLogonUserInfoThread.LogonListener() {
			public void showToast() {
			}

			public void doAfterSuccess() {
				done[0] = true;
			}
		});
		t.start();
		if (!Screens.waitFor(5000, () -> done[0]))
			throw new IllegalStateException("user info of " + account + " not fetched");
		context.getSharedPreferences("logon", Context.MODE_APPEND).edit().putBoolean(account, true)
				.putString("current_logon_account", account).commit();
	}

	/**
	 * Forgets the logged-in user that an earlier test in this JVM left in the app's static state and
	 * in its shared cg.db (which lives on under the first test's SDPATH), as a logout does.
	 */
	public static void reset() {
		App.logonUser = null;
		App.currentUser = null;
		Constants.Account = null;
		while (new LogonUserDao(App.getInstance()).getDefaultUser() != null)
			App.getInstance().cancleLogoned();
	}
}
