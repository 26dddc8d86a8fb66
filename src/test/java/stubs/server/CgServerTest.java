package stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.galdara.cg.Phone;
import org.galdara.cg.Screens;
import org.galdara.cg.Users;
import org.galdara.cg.db.dao.UploadDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.db.entity.ClueAttachment;
import org.galdara.cg.http.RequestFactory;
import org.galdara.cg.http.RequestParameter;
import org.galdara.cg.http.RequestPath;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.modules.home.clue.UploadClueAttachment;
import org.galdara.cg.utils.MultiThreadUpload;

/** The back-end stand-in's rules that the jobs rest on, through the app's own request code. */
@RunWith(RobolectricTestRunner.class)
public class CgServerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Users.reset();
		Phone.startServers();
	}

	@After
	public void tearDown() {
		Phone.stopServers();
		Users.reset();
	}

	/** Registration's code check (MessageCodeFragment): a wrong code is refused with the text the screen shows; the sent one passes. */
	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		assertEquals("200", get(RequestPath.getMessageCode, "mobile", "13900003333").getString("status"));
		String code = CgServer.smsCode("13900003333");
		JSONObject r = get(RequestPath.matchMessageCode, "mobile", "13900003333", "code", code.equals("000000") ? "111111" : "000000");
		assertEquals("406 验证码错误", r.getString("status") + " " + r.getString("msg"));
		assertEquals("200", get(RequestPath.matchMessageCode, "mobile", "13900003333", "code", code).getString("status"));
	}

	/** A report's video: UploadClueAttachment registers it and MultiThreadUpload sends it in 100 KB chunks; getManaFile gives it back whole. */
	@Test
	public void chunkedUploadComesBackWhole() throws Exception {
		long user = Users.register("13900004444", "secret1", "王五");
		Constants.Account = "13900004444";
		Clue clue = new Clue();
		clue.serverId = Users.report(user, "偷倒垃圾", 0);
		byte[] video = new byte[250 * 1024];
		new Random(7).nextBytes(video);
		ClueAttachment a = new ClueAttachment();
		a.fileType = ClueAttachment.videoType;
		a.filePath = write("v.mp4", video);
		a.thumbnailPath = write("v.jpg", new byte[] { 1, 2, 3 });
		final int[] progress = new int[2];
		UploadClueAttachment upload = new UploadClueAttachment(a, clue, null, null, 1f);
		upload.setData(new MultiThreadUpload.IUploadListener() {
			public void success(ClueAttachment attach) {
				progress[1] = 100;
			}

			public void failed(ClueAttachment attach) {
			}

			public void updateProgress(float p) {
				progress[0]++;
			}

			public void updateTotalProgress() {
			}
		}, new UploadDao(context));
		upload.run();
		assertEquals("3 chunks, done", progress[0] + " chunks, " + (progress[1] == 100 ? "done" : "not done"));
		RequestParameter p = new RequestParameter();
		p.setPath(RequestPath.getManaFile);
		p.setMap(map("manaFileId", a.serverId));
		p.setFilePath(context.getCacheDir() + "/download");
		p.setFileName("v.mp4");
		assertArrayEquals(video, Files.readAllBytes(RequestFactory.RequestServerGet(p).getFile().toPath()));
	}

	/** RemessNearbyDetail's like: a second call of the same user takes it back; the detail shows the viewer's state. */
	@Test
	public void likeToggles() throws Exception {
		long owner = Users.register("13900005555", "secret1", "赵六");
		long fan = Users.register("13900006666", "secret1", "钱七");
		long remess = Users.report(owner, "井盖丢了", 0);
		JSONObject r = get(RequestPath.addOrDelPraise, "remessId", remess, "userId", fan);
		assertEquals("200 1 1", r.getString("status") + " " + r.getString("data") + " " + r.getInt("praiseCount"));
		JSONObject shown = get(RequestPath.getRemessById, "remessId", remess, "currentUserId", fan).getJSONObject("msg")
				.getJSONObject("data").getJSONObject("manaRemess");
		assertEquals("1 1", shown.getString("isPraise") + " " + shown.getInt("praiseCount"));
		r = get(RequestPath.addOrDelPraise, "remessId", remess, "userId", fan);
		assertEquals("200 0 0", r.getString("status") + " " + r.getString("data") + " " + r.getInt("praiseCount"));
	}

	private String write(String name, byte[] b) throws Exception {
		File f = new File(context.getCacheDir(), name);
		Files.write(f.toPath(), b);
		return f.getPath();
	}

	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A GET as the screens send it (RequestFactory.RequestServerGetThread), its answer handed to the main looper. */
	private static JSONObject get(String path, Object... kv) {
		final ResponseResult[] answer = new ResponseResult[1];
		RequestParameter p = new RequestParameter();
		p.setPath(path);
		p.setMap(map(kv));
		p.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answer[0] = (ResponseResult) msg.getData().getSerializable("responseResult");
			}
		});
		RequestFactory.RequestServerGetThread(p);
		assertTrue(Screens.waitFor(5000, () -> answer[0] != null));
		return answer[0].getJson();
	}
}
