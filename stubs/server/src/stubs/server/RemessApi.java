/* Stand-in back-end (see CgServer): reports ("remess") with attachments, likes, nearby and search lists, scores and ranking. */
package stubs.server;

import static stubs.server.CgServer.r;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.CgServer.Req;
import stubs.server.Store.ManaFile;
import stubs.server.Store.Remess;
import stubs.server.Store.User;

final class RemessApi {
	/** Reports within this many metres count as nearby. */
	static final int NEAR = 10000;

	private RemessApi() {
	}

	/** Answers the groups manaremess, manaFileService, manapraise and intergral; null for others. */
	static Object handle(Req q) throws IOException {
		String g = q.s(0), a = q.s(1);
		if (g.equals("manaremess"))
			return remess(q, a);
		if (g.equals("manaFileService"))
			return file(q, a);
		if (g.equals("manapraise") && a.equals("addOrDelPraise")) {
			Remess m = Store.remess.get(q.l(2));
			if (m == null || Store.users.get(q.l(3)) == null)
				return r("404", "报料或用户不存在");
			if (!m.praise.remove(q.l(3)))
				m.praise.add(q.l(3));
			return r("200", "ok", "data", m.praise.contains(q.l(3)) ? "1" : "0", "praiseCount", m.praise.size());
		}
		if (g.equals("intergral") && a.equals("acc"))
			return Store.users.get(q.l(2)) == null ? r("404", "用户不存在") : r("200", "ok", "data", Store.score(q.l(2)));
		if (g.equals("intergral") && a.equals("rank"))
			return rank((int) Math.max(0, q.pl("start")), (int) Math.max(0, q.pl("end")), !q.p("descOrAes").equals("false"));
		return null;
	}

	private static Object remess(Req q, String a) throws IOException {
		if (a.equals("uploadRemess")) {
			if (Store.users.get(q.pl("userId")) == null)
				return r("404", "用户不存在");
			Remess m = new Remess();
			m.userId = q.pl("userId");
			m.lat = q.p("lat");
			m.lng = q.p("lng");
			m.remessType = q.p("remessType");
			m.remessAddress = q.p("remessAddress");
			m.remessExplain = q.p("remessExplain");
			String t = q.p("remessTime");
			m.remessTime = t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d") ? t + ":00"
					: t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? t : CgServer.now();
			m.remessCount = (int) Math.max(0, q.pl("remessCount"));
			Store.remess.put(m.id, m);
			return r("200", "上传成功", "data", String.valueOf(m.id), "result", m.remessRandomCode);
		}
		if (a.equals("uploadManaFile")) {
			Remess m = Store.remess.get(q.pl("serverRemessId"));
			if (m == null)
				return r("404", "报料不存在");
			ManaFile f = new ManaFile();
			f.remessId = m.id;
			f.fileName = q.p("fileName");
			f.type = q.pl("type") == 1 ? 1 : 0;
			if (!q.p("base64String").isEmpty())
				Files.write(f.thumb().toPath(), Base64.getMimeDecoder().decode(q.p("base64String")));
			Store.files.put(f.id, f);
			m.fileIds.add(f.id);
			return r("200", "ok", "data", String.valueOf(f.id));
		}
		if (a.equals("uploadManaFileBreakPoint")) {
			int count = (int) q.l(2), i = (int) q.l(3);
			ManaFile f = Store.files.get(q.l(4));
			if (f == null)
				return r("404", "附件不存在");
			if (count < 1 || i < 0 || i >= count || q.l(5) != q.body.length)
				return r("412", "分块参数错误");
			f.put(count, i, q.body);
			return r("200", "ok");
		}
		long viewer = q.pl("userId");
		double lat = q.pd("lat"), lng = q.pd("lng");
		List<Remess> all = new ArrayList<Remess>(Store.remess.descendingMap().values());
		List<Remess> l = new ArrayList<Remess>();
		if (a.equals("getNearRemess") || a.equals("getRecommendRemessList") || a.equals("getNearRecommendList")) {
			for (Remess m : all)
				if (m.distanceTo(lat, lng) <= NEAR && (a.equals("getNearRecommendList") || m.userId != viewer))
					l.add(m);
			if (a.equals("getNearRecommendList"))
				return r("200", "ok", "data", page(l, q.pl("lastId"), 5, viewer, lat, lng));
			byDistance(l, lat, lng);
			if (a.equals("getNearRemess"))
				return l.isEmpty() ? r("404", "NO") : r("200", "ok", "data", l.get(0).json(viewer, lat, lng));
			List<Remess> same = new ArrayList<Remess>();
			for (Remess m : all)
				if (m.userId != viewer && (q.p("remessType").isEmpty() || q.p("remessType").equals(m.remessType)))
					same.add(m);
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("nearRemessList", page(l, 0, 5, viewer, lat, lng));
			d.put("sameTypeRemessList", page(same, 0, 5, viewer, lat, lng));
			return r("200", "ok", "data", d);
		}
		if (a.equals("findRemessesByLastId") || a.equals("findRemessesListByUserId")) {
			boolean own = a.equals("findRemessesByLastId");
			long user = q.l(own ? 3 : 2);
			for (Remess m : all)
				if (m.userId == user)
					l.add(m);
			if (own)
				return r("200", "ok", "data", page(l, q.l(2), 10, user, lat, lng));
			List<Object> d = new ArrayList<Object>();
			for (Remess m : slice(l, q.l(3), 5))
				d.add(m.detail(q.l(4), false));
			return r("200", Collections.singletonMap("data", d));
		}
		if (a.equals("searchRemessesByLastId")) {
			String k = q.s(2);
			for (Remess m : all)
				if (m.userId == q.l(4) && (k.equals("0") || k.isEmpty() || m.remessExplain.contains(k)
						|| m.remessAddress.contains(k) || Store.typeName(m.remessType).contains(k)))
					l.add(m);
			return r("200", "ok", "data", page(l, q.l(3), 10, q.l(4), lat, lng));
		}
		Remess m = Store.remess.get(a.equals("updateRemessExplain") ? q.pl("remessId") : q.l(2));
		if (m == null)
			return r("404", "报料不存在");
		if (a.equals("getRemessById"))
			return r("200", Collections.singletonMap("data", m.detail(q.l(3), true)));
		if (a.equals("changeRemessStatus"))
			m.remessCount = (int) Math.max(0, q.l(3));
		else if (a.equals("updateRemessExplain"))
			m.remessExplain = q.p("newRemessExplain");
		else if (a.equals("deleteRemess"))
			Store.remess.remove(m.id).delete();
		else
			return null;
		return r("200", "ok");
	}

	/** At most n entries after lastId (0 = from the start) of a newest-first list. */
	private static List<Remess> slice(List<Remess> l, long lastId, int n) {
		int from = 0;
		if (lastId > 0)
			while (from < l.size() && l.get(from++).id != lastId)
				;
		return l.subList(from, Math.min(l.size(), from + n));
	}

	/** slice(...) as the lists show it to viewer. */
	private static List<Object> page(List<Remess> l, long lastId, int n, long viewer, double lat, double lng) {
		List<Object> out = new ArrayList<Object>();
		for (Remess m : slice(l, lastId, n))
			out.add(m.json(viewer, lat, lng));
		return out;
	}

	private static void byDistance(List<Remess> l, final double lat, final double lng) {
		Collections.sort(l, new Comparator<Remess>() {
			public int compare(Remess x, Remess y) {
				return Integer.compare(x.distanceTo(lat, lng), y.distanceTo(lat, lng));
			}
		});
	}

	private static Object rank(int start, int n, final boolean desc) {
		List<User> l = new ArrayList<User>();
		for (User u : Store.users.values())
			if (u.password != null)
				l.add(u);
		Collections.sort(l, new Comparator<User>() {
			public int compare(User x, User y) {
				int c = Integer.compare(Store.score(x.id), Store.score(y.id));
				return c != 0 ? (desc ? -c : c) : Long.compare(x.id, y.id);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (int i = start; i < l.size() && i < start + n; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userName", l.get(i).displayName());
			m.put("userId", l.get(i).id);
			m.put("integral", Store.score(l.get(i).id));
			out.add(m);
		}
		return r("200", out);
	}

	private static Object file(Req q, String a) throws IOException {
		ManaFile f = Store.files.get(q.l(2));
		if (f == null)
			return a.equals("deleteManaFile") ? r("404", "附件不存在") : null;
		if (a.equals("deleteManaFile")) {
			Store.files.remove(f.id).delete();
			Remess m = Store.remess.get(f.remessId);
			if (m != null)
				m.fileIds.remove(Long.valueOf(f.id));
			return r("200", "删除成功");
		}
		if (a.equals("getManaFile"))
			return f.done ? new Store.Blob(f.data(), Store.contentType(f.fileName), f.fileName.replaceAll("[^A-Za-z0-9._-]", "_")) : null;
		if (a.equals("getManaFileImage") || a.equals("getVideoById"))
			return f.type == 1 ? (f.thumb().exists() ? new Store.Blob(f.thumb(), "image/jpeg", null) : null)
					: f.done ? Store.thumbnail(f.data(), f.thumb(), 320) : null;
		return null;
	}
}
