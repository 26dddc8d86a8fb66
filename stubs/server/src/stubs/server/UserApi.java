/* Stand-in back-end (see CgServer): bootstrap, accounts, SMS codes, profiles, portraits, friends, delivery addresses, feedback, version. */
package stubs.server;

import static stubs.server.CgServer.r;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubs.server.CgServer.Req;
import stubs.server.Store.Address;
import stubs.server.Store.User;

final class UserApi {
	private static final Random RND = new Random();

	private UserApi() {
	}

	/** Answers the groups gsm, user, sms, sign, delivery, problemFeedback and appVersion; null for others. */
	static Object handle(Req q) throws IOException {
		String g = q.s(0), a = q.s(1);
		// Every client is pointed at the loopback address, with this process's own HTTP port and
		// XMPP port, whatever the request asks.
		if (g.equals("gsm") && a.equals("getAvableServer"))
			return r("200", "ok", "IP", "127.0.0.1", "serverIps", "127.0.0.1", "nodePort", CgServer.port,
					"nameSpace", "cg", "xmppport", String.valueOf(CgServer.xmppPort));
		if (g.equals("sms") && (a.equals("getCode") || a.equals("getModifyPwdCode")))
			return sms(q, a.equals("getCode"));
		if (g.equals("sign") && a.equals("uploadUserImage"))
			return portrait(Store.users.get(q.l(2)), q.body);
		if (g.equals("user"))
			return user(q, a);
		if (g.equals("addressBook") && a.equals("addAddressBook"))
			return addressBook(q);
		if (g.equals("delivery"))
			return delivery(q, a);
		if (g.equals("problemFeedback") && a.equals("addOrUpdateProblemFeedback")) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "account", "type", "flag", "versionNum", "content" })
				f.put(k, q.p(k));
			f.put("time", CgServer.now());
			Store.feedback.add(f);
			CgServer.log("feedback " + CgServer.GSON.toJson(f));
			return r("200", "提交成功");
		}
		if (g.equals("appVersion"))
			return version(q, a);
		return null;
	}

	/** H13: for each number in the list's order, 0 no user, 1 a user, 2 already a friend of account. */
	private static Object addressBook(Req q) {
		User me = Store.user(q.p("account"));
		List<Object> data = new ArrayList<Object>();
		for (JsonElement e : JsonParser.parseString(q.p("userList")).getAsJsonArray()) {
			User u = Store.user(e.getAsJsonObject().get("account").getAsString());
			int state = u == null || u.password == null ? 0 : me != null && me.friends.contains(u.id) ? 2 : 1;
			data.add(Collections.singletonMap("isPeople", state));
		}
		return r("200", "ok", "data", data);
	}

	/** H14: the registered users whose account or name holds key. */
	private static Object searchPeople(String key) {
		List<Object> data = new ArrayList<Object>();
		for (User u : Store.users.values())
			if (u.password != null && !key.isEmpty() && (u.account.contains(key) || u.name.contains(key))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", String.valueOf(u.id));
				m.put("account", u.account);
				m.put("name", u.name);
				m.put("first_letter", "");
				m.put("duty", u.duty);
				m.put("mobile_Phone", u.account);
				m.put("birthday", String.valueOf(u.birthday));
				data.add(m);
			}
		return r("200", "ok", "data", data);
	}

	/** H4 (registration, mobile must be unregistered) and H10 (password reset, account must exist). */
	private static Object sms(Req q, boolean register) {
		String mobile = q.s(2);
		User u = Store.user(mobile);
		if (!mobile.matches("1\\d{10}"))
			return r("404", "手机号码格式不正确");
		if (register && u != null && u.password != null)
			return r("412", "该手机号已注册");
		if (!register && (u == null || u.password == null))
			return r("404", "该账号未注册");
		String code = String.format("%06d", RND.nextInt(1000000));
		Store.codes.put(mobile, code);
		Store.resetVerified.remove(mobile);
		// No SMS is sent here: the six-digit code (zero-padded, so 42 becomes 000042) only reaches
		// the server log, where a tester reads it.
		CgServer.log("SMS to " + mobile + ": code " + code);
		return r("200", "验证码已发送");
	}

	private static Object user(Req q, String a) throws IOException {
		if (a.equals("verifyCode") || a.equals("verifyModifyPwdCode")) {
			String mobile = q.s(2), code = Store.codes.get(mobile);
			User u = Store.user(mobile);
			boolean register = a.equals("verifyCode");
			if (register && u != null && u.password != null)
				return r("412", "该手机号已注册");
			if (!register && (u == null || u.password == null))
				return r("404", "该账号未注册");
			if (code == null)
				return r("404", "请先获取验证码");
			if (!code.equals(q.s(3)))
				return r("406", "验证码错误");
			Store.codes.remove(mobile);
			if (register && u == null) {
				u = new User(mobile);
				Store.users.put(u.id, u);
			}
			if (!register)
				Store.resetVerified.add(mobile);
			return r("200", String.valueOf(u.id));
		}
		if (a.equals("getUsersFileById")) {
			User u = Store.users.get(q.l(2));
			if (u == null)
				return null;
			return q.s(3).equals("4") ? Store.thumbnail(u.portrait(), u.portraitThumb(), 160)
					: u.portrait().exists() ? new Store.Blob(u.portrait(), "image/jpeg", null) : null;
		}
		if (a.equals("updatePortrait"))
			return portrait(Store.user(q.s(2)), q.body);
		if (a.equals("searchPeople"))
			return searchPeople(q.p("searchKey"));
		if (a.equals("addComrades")) {
			User me = Store.users.get(q.pl("id"));
			if (me == null)
				return r("404", "该账号未注册");
			for (JsonElement f : JsonParser.parseString(q.p("friends")).getAsJsonArray())
				me.friends.add(f.getAsJsonObject().get("id").getAsLong());
			return r("200", "添加成功");
		}
		User u = Store.user(a.equals("modifyPassword") || a.equals("judgeXmppAccountState") ? q.s(2) : q.p("account"));
		if (u == null || (u.password == null && !a.equals("registerPeople")))
			return r("404", "该账号未注册");
		if (a.equals("getUserInfo")) {
			List<Object> data = new ArrayList<Object>();
			data.add(u.json());
			return r("200", "ok", "data", data);
		}
		if (a.equals("judgeXmppAccountState")) {
			XmppServer x = XmppServer.get();
			return u.deviceId != null ? r("200", "YES", "deviceId", u.deviceId)
					: x != null && x.online(u.account) ? r("200", "YES") : r("200", "账号不在线");
		}
		if (a.equals("registerPeople")) {
			if (u.password != null)
				return r("412", "该手机号已注册");
			if (q.p("password").length() < 6)
				return r("406", "密码至少6位");
			u.name = q.p("name");
			return setPassword(u, q.p("password"), "1");
		}
		if (a.equals("updateRegisterPeople")) {
			if (!q.p("name").isEmpty()) u.name = q.p("name");
			if (!q.p("sex").isEmpty()) u.sex = q.p("sex");
			if (!q.p("job").isEmpty()) u.job = q.p("job");
			if (!q.p("duty").isEmpty()) u.duty = q.p("duty");
			if (!q.p("address").isEmpty()) u.address = q.p("address");
			if (!q.p("telephone").isEmpty()) u.telephone = q.p("telephone");
			if (!q.p("birthday").isEmpty()) u.birthday = q.pl("birthday");
			return r("200", "修改成功");
		}
		if (a.equals("changePassword")) {
			if (!CgServer.md5(u.password).equalsIgnoreCase(q.p("password")))
				return r("406", "旧密码不正确");
			return setPassword(u, q.p("newPassword"), "修改成功");
		}
		if (a.equals("modifyPassword")) {
			if (!Store.resetVerified.remove(u.account))
				return r("412", "请先验证验证码");
			return setPassword(u, q.s(3), "修改成功");
		}
		return null;
	}

	private static Object setPassword(User u, String password, String msg) {
		if (password.isEmpty())
			return r("406", "密码不能为空");
		u.password = password;
		CgServer.accounts.account(u.account, CgServer.md5(password));
		return r("200", msg);
	}

	/** H6/H21: the raw body is the new portrait. */
	private static Object portrait(User u, byte[] body) throws IOException {
		if (u == null)
			return r("404", "用户不存在");
		if (body.length == 0)
			return r("406", "没有图片");
		Files.write(u.portrait().toPath(), body);
		u.portraitThumb().delete();
		return r("200", "上传成功");
	}

	private static Object delivery(Req q, String a) {
		if (a.equals("saveOrUpdateDeliveryAddress")) {
			Address d = Store.addresses.get(q.pl("id"));
			if (d == null) {
				if (Store.users.get(q.pl("userId")) == null)
					return r("404", "用户不存在");
				d = new Address();
				d.id = Store.next();
				d.userId = q.pl("userId");
				Store.addresses.put(d.id, d);
			}
			d.name = q.p("name");
			d.telephone = q.p("telephone");
			d.area = q.p("area");
			d.detailAddress = q.p("detailAddress");
			d.postCode = q.p("postCode");
			return r("200", "保存成功", "id", d.id);
		}
		if (a.equals("deleteDeliveryAddress"))
			return Store.addresses.remove(q.l(2)) != null ? r("200", "删除成功") : r("404", "地址不存在");
		if (a.equals("findDeliveryAddressByUserId")) {
			List<Address> l = new ArrayList<Address>();
			for (Address d : Store.addresses.values())
				if (d.userId == q.l(2))
					l.add(d);
			return r("200", "ok", "results", l.size(), "data", l);
		}
		return null;
	}

	/** H50: the version set by -Dcg.version (none: the caller's own), apk from -Dcg.apk (default dataDir/cg.apk). */
	private static Object version(Req q, String a) {
		String p = System.getProperty("cg.apk");
		File apk = p != null ? new File(p) : new File(Store.dir, "cg.apk");
		if (a.equals("apk"))
			return apk.isFile() ? new Store.Blob(apk, Store.contentType(".apk"), apk.getName()) : null;
		if (!a.equals("getNewApp"))
			return null;
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		// Without -Dcg.version, the version from the caller's own request path is echoed back, so
		// the reported version matches what the client already sent.
		v.put("version", System.getProperty("cg.version", q.s(4)));
		v.put("url", "http://" + q.ex.getRequestHeaders().getFirst("Host") + "/cg/services/appVersion/apk/over");
		v.put("content", System.getProperty("cg.versionContent", ""));
		return r("200", v);
	}
}
