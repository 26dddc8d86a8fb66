/* Stand-in back-end (see CgServer): the server's in-memory state; received files live under dir. */
package stubs.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class Store {
	static final Object LOCK = new Object();
	/** Names of the report status codes "0".."5" the app shows. */
	static final String[] STATUS_NAMES = { "待受理", "已受理", "受理中", "受理中", "已处理", "不受理" };
	private static final String[] TYPES = { "NTCL", "泥头车辆", "SZGY", "市政公用", "SRHJ", "市容环境", "YLLH", "园林绿化",
			"FWJZ", "房屋建筑", "GHJS", "规划建设", "DLJT", "道路交通", "QTSS", "其他设施" };

	static File dir;
	private static long seq;
	static final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** mobile -> last SMS code sent; removed once it has been matched. */
	static final Map<String, String> codes = new HashMap<String, String>();
	/** accounts whose password-reset code has been matched. */
	static final Set<String> resetVerified = new HashSet<String>();
	static final TreeMap<Long, Remess> remess = new TreeMap<Long, Remess>();
	static final Map<Long, ManaFile> files = new HashMap<Long, ManaFile>();
	static final Map<Long, Address> addresses = new LinkedHashMap<Long, Address>();
	static final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	static final Map<Long, Map<String, Object>> policeInfo = new LinkedHashMap<Long, Map<String, Object>>();

	private Store() {
	}

	static void reset(File d) {
		synchronized (LOCK) {
			dir = d;
			d.mkdirs();
			seq = 0;
			users.clear();
			codes.clear();
			resetVerified.clear();
			remess.clear();
			files.clear();
			addresses.clear();
			feedback.clear();
			policeInfo.clear();
		}
	}

	static long next() {
		return ++seq;
	}

	static User user(String account) {
		for (User u : users.values())
			if (u.account.equals(account))
				return u;
		return null;
	}

	static String typeName(String code) {
		for (int i = 0; i < TYPES.length; i += 2)
			if (TYPES[i].equals(code))
				return TYPES[i + 1];
		return "其他";
	}

	/** A user's score: the sum of the scores the police gave to the user's reports. */
	static int score(long userId) {
		int s = 0;
		for (Remess m : remess.values())
			if (m.userId == userId)
				s += Integer.parseInt(m.remessScore);
		return s;
	}

	/** Distance in metres between two WGS84 points (haversine). */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** A file to send back: content type and, for downloads, the attachment name. */
	static final class Blob {
		final File file;
		final String type;
		final String name;

		Blob(File file, String type, String name) {
			this.file = file;
			this.type = type;
			this.name = name;
		}
	}

	/** JPEG of src scaled to fit max x max, cached in cache; null when src is missing. */
	static Blob thumbnail(File src, File cache, int max) throws IOException {
		if (!cache.exists()) {
			if (!src.exists())
				return null;
			BufferedImage img = ImageIO.read(src);
			if (img == null) {
				Files.copy(src.toPath(), cache.toPath());
			} else {
				double k = Math.min(1.0, (double) max / Math.max(img.getWidth(), img.getHeight()));
				int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
				BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = out.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(img, 0, 0, w, h, null);
				g.dispose();
				ImageIO.write(out, "jpg", cache);
			}
		}
		return new Blob(cache, "image/jpeg", null);
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".3gp") ? "video/3gpp"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	static final class User {
		final long id;
		final String account;
		String password;
		String name = "", sex = "", job = "", duty = "", address = "", telephone = "", remarks = "";
		long birthday;
		/** The phone the account is logged in on elsewhere (admin call), or null. */
		String deviceId;
		/** The ids of the users added as friends (addComrades). */
		final Set<Long> friends = new HashSet<Long>();

		User(String account) {
			this.id = next();
			this.account = account;
		}

		File portrait() {
			return new File(dir, "portrait_" + id);
		}

		File portraitThumb() {
			return new File(dir, "portrait_" + id + "_s.jpg");
		}

		String displayName() {
			return name.isEmpty() ? account : name;
		}

		Map<String, Object> json() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", id);
			m.put("account", account);
			m.put("name", name);
			m.put("sex", sex);
			m.put("job", job);
			m.put("duty", duty);
			m.put("address", address);
			m.put("remarks", remarks);
			m.put("telphone", telephone);
			m.put("mobilePhone", account);
			m.put("birthday", birthday > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(birthday)) : "");
			return m;
		}
	}

	static final class Address {
		long id, userId;
		String name, telephone, area, detailAddress, postCode;
	}

	/** A report attachment; its data arrives in numbered chunks and is assembled once all are in. */
	static final class ManaFile {
		final long id = next();
		long remessId;
		String fileName;
		int type;
		boolean done;

		File data() {
			return new File(dir, "file_" + id);
		}

		File thumb() {
			return new File(dir, "file_" + id + "_s.jpg");
		}

		File part(int i) {
			return new File(dir, "file_" + id + ".part" + i);
		}

		/** Stores chunk i of count; joins the chunks in order once all count are present. */
		void put(int count, int i, byte[] b) throws IOException {
			Files.write(part(i).toPath(), b);
			for (int j = 0; j < count; j++)
				if (!part(j).exists())
					return;
			OutputStream out = new FileOutputStream(data());
			try {
				for (int j = 0; j < count; j++) {
					InputStream in = new FileInputStream(part(j));
					try {
						CgServer.copy(in, out);
					} finally {
						in.close();
					}
					part(j).delete();
				}
			} finally {
				out.close();
			}
			if (type == 0)
				thumb().delete();
			done = true;
		}

		void delete() {
			data().delete();
			thumb().delete();
		}

		Map<String, Object> json() {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", id);
			m.put("fileSize", data().length());
			m.put("fileType", type);
			m.put("fileThumbnailAddress", "/manaFileService/getManaFileImage/" + id + "/over");
			m.put("fileName", fileName);
			m.put("code", "old");
			m.put("fileAddress", "/manaFileService/getManaFile/" + id + "/over");
			return m;
		}
	}

	static final class Remess {
		final long id = next();
		long userId;
		String lat, lng, remessType, remessAddress, remessExplain, remessTime;
		String remessRandomCode = String.format("%08d", new java.util.Random().nextInt(100000000));
		String remessStatus = "0", remessScore = "0", remessResult = "", legalName = "", legalCode = "";
		int remessCount;
		final List<Long> fileIds = new ArrayList<Long>();
		final Set<Long> praise = new HashSet<Long>();
		final List<Map<String, Object>> statusList = new ArrayList<Map<String, Object>>();

		/** Distance in metres from (lat, lng), MAX_VALUE when either position is unknown. */
		int distanceTo(double lat2, double lng2) {
			try {
				return Double.isNaN(lat2) || Double.isNaN(lng2) ? Integer.MAX_VALUE
						: distance(Double.parseDouble(lat), Double.parseDouble(lng), lat2, lng2);
			} catch (NumberFormatException e) {
				return Integer.MAX_VALUE;
			}
		}

		List<ManaFile> doneFiles() {
			List<ManaFile> l = new ArrayList<ManaFile>();
			for (Long f : fileIds)
				if (files.get(f).done)
					l.add(files.get(f));
			return l;
		}

		/** The report as the lists show it to viewer; with a distance when lat/lng are given. */
		Map<String, Object> json(long viewer, double lat2, double lng2) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			User u = users.get(userId);
			List<ManaFile> done = doneFiles();
			m.put("id", id);
			m.put("userId", userId);
			m.put("userName", u == null ? "" : u.displayName());
			m.put("lat", lat);
			m.put("lng", lng);
			m.put("remessType", remessType);
			m.put("remessTypeName", typeName(remessType));
			m.put("remessTime", remessTime);
			m.put("remessAddress", remessAddress);
			m.put("remessExplain", remessExplain);
			m.put("remessStatus", remessStatus);
			m.put("remessScore", remessScore);
			m.put("remessResult", remessResult);
			m.put("legalName", legalName);
			m.put("legalCode", legalCode);
			m.put("remessRandomCode", remessRandomCode);
			m.put("remessCount", remessCount);
			m.put("praiseCount", praise.size());
			m.put("isPraise", praise.contains(viewer) ? "1" : "0");
			m.put("manaFileId", done.isEmpty() ? "0" : String.valueOf(done.get(0).id));
			m.put("fileType", done.isEmpty() ? "0" : String.valueOf(done.get(0).type));
			int d = distanceTo(lat2, lng2);
			if (d != Integer.MAX_VALUE)
				m.put("distance", d);
			return m;
		}

		/** The report with its finished attachments (and status history when asked). */
		Map<String, Object> detail(long viewer, boolean history) {
			List<Map<String, Object>> f = new ArrayList<Map<String, Object>>();
			for (ManaFile x : doneFiles())
				f.add(x.json());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("manaRemess", json(viewer, Double.NaN, Double.NaN));
			m.put("remessFileInfoList", f);
			if (history)
				m.put("remessToStatusInfoList", statusList);
			return m;
		}

		void delete() {
			for (Long f : fileIds)
				files.remove(f).delete();
		}
	}
}
