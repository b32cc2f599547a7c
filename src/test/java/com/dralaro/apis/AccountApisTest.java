/*
 * Exercises the account, comment, like and upload API classes against the stub server, which is
 * started once for the class and stopped after it. Each request is given a callback that stores
 * its arguments in got. await runs the main looper until got is set, then clears it, so every
 * request finishes before the next one starts. The helpers regist, login and token chain these
 * steps: fetch a captcha, register or log in, then reuse the returned token. Several tests depend
 * on state earlier requests leave on the server, such as a registered address, a posted comment or
 * a recorded like.
 */
package com.dralaro.apis;

import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dralaro.stubserver.AccountRoutes;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.CommentBean;
import com.dralaro.values.UserInfo;

/**
 * Accounts, comments, likes and uploads against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApisTest {

	/**
	 * One-slot mailbox for the latest callback's arguments; null means nothing has arrived yet. A
	 * second callback before await would overwrite the first.
	 */
	private Object[] got;

	@BeforeClass
	public static void up() {
		StubServer.start();
	}

	@AfterClass
	public static void down() {
		StubServer.stop();
	}

	/** Runs the main looper until a callback has stored its arguments in got. */
	private Object[] await() throws Exception {
		until("callback", () -> got != null);
		Object[] result = got;
		// Clearing the slot is what lets the next await wait for a new callback instead of
		// returning this one again.
		got = null;
		return result;
	}

	/**
	 * Registers with the fixed password secret1. With rightCaptcha false, "9" is appended to the
	 * real code so it cannot match, which lets the test reach the captcha check in isolation.
	 */
	private UserInfo regist(String email, String nickname, boolean rightCaptcha) throws Exception {
		new CaptchaAPI((token, bitmap) -> got = new Object[] { token, bitmap }).execute();
		Object[] captcha = await();
		assertNotNull(captcha[1]);
		// The expected code comes from the stub's own record for this captcha token, not from
		// reading the bitmap.
		String code = AccountRoutes.captchaCode((String) captcha[0]);
		new UserRegistAPI(RuntimeEnvironment.getApplication(), email, "secret1", nickname,
				rightCaptcha ? code : code + "9", (String) captcha[0], result -> got = new Object[] { result }).execute();
		return (UserInfo) await()[0];
	}

	private Object[] login(String email, String password) throws Exception {
		new UserLoginAPI(RuntimeEnvironment.getApplication(), email, password,
				(code, user) -> got = new Object[] { code, user }).execute();
		return await();
	}

	/**
	 * Logs in as the stub's demo account and returns its token for the comment, like and upload
	 * tests.
	 */
	private String token() throws Exception {
		return ((UserInfo) login("demo@tourguide.example", "demo123")[1]).getToken();
	}

	@Test
	public void registrationAndLogin() throws Exception {
		new CheckUserNameAPI("demo@tourguide.example", code -> got = new Object[] { code }).execute();
		// The demo address already exists and yields 1; the new nickname is free and yields 0.
		assertEquals(1, await()[0]);
		new CheckNickNameAPI("新用户", code -> got = new Object[] { code }).execute();
		assertEquals(0, await()[0]);

		// The four calls run in order. A wrong captcha gives 3; an existing address gives 1; a
		// nickname already in use gives 2; and only the fully valid request gives 0 and creates
		// the account.
		assertEquals(3, regist("new@tourguide.example", "新用户", false).getCode());
		assertEquals(1, regist("demo@tourguide.example", "新用户", true).getCode());
		assertEquals(2, regist("new@tourguide.example", "游客小李", true).getCode());
		assertEquals(0, regist("new@tourguide.example", "新用户", true).getCode());

		// Logging in to the account just created: a wrong password gives 2 and no user, the right
		// one gives 0.
		Object[] wrong = login("new@tourguide.example", "secret2");
		assertEquals(2, wrong[0]);
		assertNull(wrong[1]);
		Object[] right = login("new@tourguide.example", "secret1");
		assertEquals(0, right[0]);
		// TokenAPI is started with request rather than execute, but it still answers through the
		// callback, so await is used the same way; the test expects code 11 and a second token.
		new TokenAPI((UserInfo) right[1], (code, user) -> got = new Object[] { code, user }).request();
		Object[] done = await();
		assertEquals(11, done[0]);
		assertNotNull(((UserInfo) done[1]).getToken2());
	}

	@Test
	public void passwordResetByMailedCode() throws Exception {
		assertEquals(0, regist("reset@tourguide.example", "忘记密码", true).getCode());
		new ResetPasswordAPI("reset@tourguide.example", code -> got = new Object[] { code }).execute();
		assertEquals(0, await()[0]);
		// The stub's outgoing mail is read as a file in a stub-mail folder beside the trust store
		// named by the javax.net.ssl.trustStore property.
		String mail = new String(Files.readAllBytes(Paths.get(System.getProperty("javax.net.ssl.trustStore"))
				.resolveSibling("stub-mail/reset@tourguide.example.txt")), StandardCharsets.UTF_8);
		String code = AccountRoutes.resetCode("reset@tourguide.example");
		assertTrue(mail.contains(code));

		// Prefixing "x" guarantees a wrong code, for which the test expects 5; the exact code then
		// gives 0.
		new UserTokenAPI("reset@tourguide.example", "x" + code, c -> got = new Object[] { c }).execute();
		assertEquals(5, await()[0]);
		new UserTokenAPI("reset@tourguide.example", code, c -> got = new Object[] { c }).execute();
		assertEquals(0, await()[0]);
		new UserResetAPI("reset@tourguide.example", code, "newpass1", c -> got = new Object[] { c }).execute();
		assertEquals(0, await()[0]);
		// After the reset, the old password is refused with 2 and only the new one logs in.
		assertEquals(2, login("reset@tourguide.example", "secret1")[0]);
		assertEquals(0, login("reset@tourguide.example", "newpass1")[0]);
	}

	@Test
	public void commentPostedListedLikedAndUnliked() throws Exception {
		String token = token();
		// A token the server never issued is refused with 4 before anything is stored.
		new CommentPostAPI("stale", "unit", "77", "好看", code -> got = new Object[] { code }).execute();
		assertEquals(4, await()[0]);
		new CommentPostAPI(token, "unit", "77", "灯会很好看", code -> got = new Object[] { code }).execute();
		assertEquals(0, await()[0]);

		// Listing without a token still works; the total of 1 relies on this being the only
		// comment posted on unit 77 during the run.
		new CommentListAPI(null, "unit", "77", 1, 10, (data, total) -> got = new Object[] { data, total }).execute();
		Object[] listed = await();
		assertEquals(1, listed[1]);
		// The author is the demo account's nickname, which is why registering with that nickname
		// earlier gave code 2.
		CommentBean c = ((List<CommentBean>) listed[0]).get(0);
		assertEquals("灯会很好看", c.getContent());
		assertEquals("游客小李", c.getAuthor());

		new CommentSaygoodAPI(token, c.getId(), code -> got = new Object[] { code }).execute();
		assertEquals(0, await()[0]);
		// Liking the same comment twice gives 1 the second time, and the count below stays at 1.
		new CommentSaygoodAPI(token, c.getId(), code -> got = new Object[] { code }).execute();
		assertEquals(1, await()[0]);
		// Listing with the token fills getMyfavor for the caller, so it shows 1 here but would not
		// reflect the caller without one.
		new CommentListAPI(token, "unit", "77", 1, 10, (data, total) -> got = new Object[] { data, total }).execute();
		c = ((List<CommentBean>) await()[0]).get(0);
		assertEquals(1, c.getSaygood());
		assertEquals(1, c.getMyfavor());

		// Unliking resets both the total count and the caller's own mark to 0.
		new CommentDelSaygoodAPI(token, c.getId(), code -> got = new Object[] { code }).execute();
		assertEquals(0, await()[0]);
		new CommentListAPI(token, "unit", "77", 1, 10, (data, total) -> got = new Object[] { data, total }).execute();
		c = ((List<CommentBean>) await()[0]).get(0);
		assertEquals(0, c.getSaygood());
		assertEquals(0, c.getMyfavor());
	}

	@Test
	public void uploadListedBackAndLikedOnce() throws Exception {
		String token = token();
		// A small temporary .jpg file is written so the upload has a real path and name to send.
		File pic = File.createTempFile("deng", ".jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		}
		new PicUploadAPI(RuntimeEnvironment.getApplication(), "2", "909", pic.getName(), pic.getPath(),
				"最美花灯", "小李", token, ok -> got = new Object[] { ok }).execute();
		assertTrue((Boolean) await()[0]);

		// Lists pictures back for the same two ids given to the upload; the total of 1 means only
		// this upload is present.
		new PicDownloadAPI("909", "2", 30, 1, (total, infos) -> got = new Object[] { total, infos }).execute();
		Object[] listed = await();
		assertEquals(1, listed[0]);
		AssetsPicInfo info = ((List<AssetsPicInfo>) listed[1]).get(0);
		assertEquals("最美花灯", info.getTitle());

		// Liking the uploaded picture returns the new count as the string "1"; the repeat returns
		// false.
		new DianZanAPI(info.getId(), null, "3", token, (ok, msg, num) -> got = new Object[] { ok, num }).execute();
		Object[] liked = await();
		assertTrue((Boolean) liked[0]);
		assertEquals("1", liked[1]);
		new DianZanAPI(info.getId(), null, "3", token, (ok, msg, num) -> got = new Object[] { ok, num }).execute();
		assertFalse((Boolean) await()[0]);
	}
}
