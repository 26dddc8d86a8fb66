package org.galdara.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellarex.spw.extend.xmpp.client.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.galdara.cg.db.dao.ClueDao;
import org.galdara.cg.db.entity.Clue;
import org.galdara.cg.utils.MD5;
import org.galdara.cg.utils.SharedPreferencesUtils;
import org.galdara.cg.utils.StringUtil;

/** The foundations the jobs stand on: xutils' database and view injection, MD5, StringUtil, SharedPreferencesUtils. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Users.reset();
	}

	/** A report kept as ClueHanlder keeps it (saveOrUpdate, then findFirst by example), in the account's cg.db. */
	@Test
	public void daoSavesAndFindsItsEntity() throws Exception {
		Constants.Account = "13900001111";
		ClueDao dao = new ClueDao(context);
		Clue clue = new Clue();
		clue.remessExplain = "路灯坏了";
		clue.remessTime = "2024-05-06 07:08";
		clue.setServerId(42L);
		clue.remessRandomCode = "A1B2";
		dao.saveOrUpdate(clue);
		Clue stored = dao.findFirst(clue);
		assertTrue(stored.getId() > 0);
		assertEquals("路灯坏了|A1B2|42", stored.remessExplain + "|" + stored.remessRandomCode + "|" + stored.getServerId());
		stored.remessExplain = "路灯又坏了";
		dao.saveOrUpdate(stored);
		assertEquals(1, dao.count(Clue.class));
		assertEquals("路灯又坏了", ((Clue) dao.findById(Clue.class, stored.getId())).remessExplain);
	}

	/** Regist's @OnClick(R.id.regist), bound by ViewUtils.inject, checks the injected fields in turn. */
	@Test
	public void injectedClickHandlerFires() {
		Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
		regist.findViewById(R.id.regist).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) regist.findViewById(R.id.view_regist_name)).setText("张三");
		regist.findViewById(R.id.regist).performClick();
		assertEquals("请正确填写手机号码", ShadowToast.getTextOfLatestToast());
	}

	/** The XMPP password and the old password of a change go as md5 of the UTF-8 text in lower-case hex, as the server compares. */
	@Test
	public void md5AsTheServerExpects() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5("123456"));
		assertEquals("8b87a9b56e667eb1e3dff2568866e867", MD5.md5("密码Ab1"));
	}

	/** The login's blank checks, and stored times told apart. */
	@Test
	public void stringChecks() {
		assertTrue(StringUtil.isBlank(" \t") && StringUtil.isBlank(null));
		assertTrue(StringUtil.isNotBlank(" 1390 ") && !StringUtil.isNotBlank(""));
		assertTrue(StringUtil.isNumber("1400000000000"));
		assertFalse(StringUtil.isNumber("2024-05-06 07:08") || StringUtil.isNumber("-1"));
	}

	/** UpdateReceiver and GetNewAppVersionThread open "client_preferences" directly; Notifier and HomeFragment count unread notices in "session". */
	@Test
	public void sharedPreferencesUtilsWritesTheAppsFiles() {
		context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit().putBoolean("IS_DOWNLOADING", true).commit();
		SharedPreferencesUtils.WriteSharedPreferences("client_preferences", "IS_DOWNLOADING", false);
		assertFalse(context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getBoolean("IS_DOWNLOADING", true));
		SharedPreferencesUtils.WriteSharedPreferences("session", "unread_count", 3);
		assertEquals(3, context.getSharedPreferences("session", Context.MODE_PRIVATE).getInt("unread_count", 0));
		SharedPreferencesUtils.ClearSharedPreferences("session");
		assertEquals(0, SharedPreferencesUtils.getValueByName("session", "unread_count", 1));
	}
}
