/*
 * Drives the account screens end to end under Robolectric against a server data set, the way a
 * user moves through them: each test opens activities, types into fields, clicks, lets background
 * work finish with settle(), then checks toasts, views, the UserInfo held in ACache and the
 * server's stored rows. Each next screen is taken from the Intent the previous one started, so the
 * hub, login and profile activities stay alive together. That lets later assertions read the hub
 * after a child screen has closed. The helpers hub() and loggedIn() build the shared starting
 * points.
 */
package com.dralaro.smart_baotuquanhuadenghui.user;

import static com.dralaro.JobTestSupport.back;
import static com.dralaro.JobTestSupport.click;
import static com.dralaro.JobTestSupport.logIn;
import static com.dralaro.JobTestSupport.next;
import static com.dralaro.JobTestSupport.settle;
import static com.dralaro.JobTestSupport.toast;
import static com.dralaro.JobTestSupport.type;
import static com.dralaro.JobTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.dialog.PhotoDialogActivity;
import com.dralaro.smart_baotuquanhuadenghui.AboutActivity;
import com.dralaro.smart_baotuquanhuadenghui.CommentMyActivity;
import com.dralaro.smart_baotuquanhuadenghui.FanKuiActivity;
import com.dralaro.smart_baotuquanhuadenghui.LiXianActivity;
import com.dralaro.smart_baotuquanhuadenghui.LoctionPicActivity;
import com.dralaro.smart_baotuquanhuadenghui.QRCodeActivity;
import com.dralaro.smart_baotuquanhuadenghui.R;
import com.dralaro.smart_baotuquanhuadenghui.ShouCangActivity;
import com.dralaro.stubserver.AccountRoutes;
import com.dralaro.stubserver.StubData;
import com.dralaro.stubserver.StubServer;
import com.dralaro.values.UserInfo;
import com.dralaro.view.MainBmView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 8 as a user meets it on the server stand-in: register, log in with email or a sign-in
 * platform, reset the password, the settings hub and the profile with its edits, new avatar and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** A fresh data set for each test: each one changes accounts. */
	@Rule
	public StubServer.Running server = new StubServer.Running();

	/**
	 * Email of an account that already exists in the server data; the login test shows its
	 * password is demo123 and its nickname is 游客小李.
	 */
	private static final String DEMO = "demo@tourguide.example";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the user the app keeps in the "user" ACache under "userInfo"; the tests treat null as
	 * logged out, as after a failed login or bn_exit.
	 */
	private UserInfo cached() {
		return (UserInfo) ACache.get(app, "user").getAsObject("userInfo");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * getNextStartedActivity removes the Intent it returns, so consecutive calls each see only
	 * their own click's launch; if nothing was started, getComponent throws a NullPointerException
	 * instead of failing the assertion.
	 */
	private static void opens(Activity a, int id, Class<?> screen) {
		click(a, id);
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Home's bottom bar opens the settings hub. */
	private MySettingActivity hub() {
		// A bare Activity is enough to host the bottom bar for the ll_paizhao click, and next()
		// follows the Intent it starts into the hub.
		Activity home = Robolectric.setupActivity(Activity.class);
		new MainBmView(home, null, 0, null, null, null).getView().findViewById(R.id.ll_paizhao).performClick();
		return next(home, MySettingActivity.class);
	}

	/** A guest taps the hub's header and logs in as demo; the hub then shows him. */
	private MySettingActivity loggedIn() throws Exception {
		MySettingActivity hub = hub();
		// The hub instance is returned so callers can check that it refreshed itself after the
		// login screen closed.
		click(hub, R.id.tv_one);
		logIn(next(hub, LoginActivity.class));
		return hub;
	}

	@Test
	public void registerChecksItsFieldsAndCaptchaThenHandsTheEmailToLogin() throws Exception {
		// The first login refuses the unregistered email, which later proves that registration
		// created it.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.ed_email, "lamp@tourguide.example");
		type(login, R.id.ed_password, "lamp12");
		settle();
		click(login, R.id.bn_login);
		assertEquals("此邮箱不存在", toast()); // not registered yet
		click(login, R.id.bn_zhuce);
		ZhuCeActivity zhuce = next(login, ZhuCeActivity.class);
		// DEMO and its nickname are both taken, so after settle() both check labels are visible,
		// and the captcha picture has loaded by then.
		type(zhuce, R.id.ed_email, DEMO);
		type(zhuce, R.id.ed_name, "游客小李");
		type(zhuce, R.id.ed_password, "lamp12");
		settle();
		assertNotNull(((ImageView) zhuce.findViewById(R.id.iv_yanzhenma)).getDrawable());
		assertTrue(shown(zhuce, R.id.tv_check_email) && shown(zhuce, R.id.tv_check_nickName));
		// The repeat password differs and the captcha has five digits, yet the taken email is what
		// gets reported first.
		type(zhuce, R.id.ed_agin_pw, "lamp13");
		type(zhuce, R.id.ed_yanzhengma, "12345");
		click(zhuce, R.id.bn_zhuce);
		assertEquals("此邮箱已存在，请更换邮箱重新申请", toast());

		// With a free email and nickname both labels hide, and the next problem reported is the
		// repeated password.
		type(zhuce, R.id.ed_email, "lamp@tourguide.example");
		type(zhuce, R.id.ed_name, "看灯的人");
		type(zhuce, R.id.ed_password, "lamp12");
		settle();
		assertFalse(shown(zhuce, R.id.tv_check_email) || shown(zhuce, R.id.tv_check_nickName));
		click(zhuce, R.id.bn_zhuce);
		assertEquals("二次密码输入不正确", toast());
		type(zhuce, R.id.ed_agin_pw, "lamp12");
		click(zhuce, R.id.bn_zhuce); // "12345": a captcha has four digits
		settle();
		// A wrong captcha empties its field, so a new code must be typed after the picture is
		// refreshed.
		assertEquals("验证码错误", toast());
		assertEquals("", text(zhuce, R.id.ed_yanzhengma));

		// yzmToken names the current captcha; reading it before and after the refresh proves the
		// click fetched a new one, and AccountRoutes.captchaCode turns the token into the code the
		// picture shows.
		String used = ReflectionHelpers.getField(zhuce, "yzmToken");
		click(zhuce, R.id.iv_yanzhenma); // a new picture
		// The picture stays hidden while it loads and reappears once settle() lets the fetch
		// finish.
		assertFalse(shown(zhuce, R.id.iv_yanzhenma));
		settle();
		assertTrue(shown(zhuce, R.id.iv_yanzhenma));
		String token = ReflectionHelpers.getField(zhuce, "yzmToken");
		assertNotEquals(used, token);
		type(zhuce, R.id.ed_yanzhengma, AccountRoutes.captchaCode(token)); // what the picture shows
		click(zhuce, R.id.bn_zhuce);
		settle();
		assertEquals("注册成功", toast());
		// Going back carries the registered email into the login screen's ed_email.
		back(zhuce, login);
		assertEquals("lamp@tourguide.example", text(login, R.id.ed_email));
		settle();
		click(login, R.id.bn_login); // the password he typed is still there
		settle();
		// A successful login closes the login screen, so isFinishing marks success here.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesAWrongPasswordThenKeepsTheUserAndRefreshesTheHub() throws Exception {
		MySettingActivity hub = hub();
		click(hub, R.id.ll_four); // a guest's "my comments" asks for a login
		LoginActivity login = next(hub, LoginActivity.class);
		type(login, R.id.ed_email, DEMO);
		// demo12 is one character short of the real password demo123.
		type(login, R.id.ed_password, "demo12");
		settle();
		click(login, R.id.bn_login);
		settle();
		assertEquals("登录失败,请重新登录", toast());
		// A failed login clears the password field and caches no user.
		assertEquals("", text(login, R.id.ed_password));
		assertNull(cached());

		type(login, R.id.ed_password, "demo123");
		click(login, R.id.bn_login);
		settle();
		assertTrue(login.isFinishing()); // its own RegistSuccessReceiver closed it
		// Success caches a UserInfo with a token2, and the hub, still open below, now shows the
		// email and nickname instead of the guest prompt.
		assertNotNull(cached().getToken2());
		assertEquals(DEMO, text(hub, R.id.tv_one));
		assertEquals("游客小李", text(hub, R.id.tv_two));
	}

	@Test
	public void platformSignInLogsInUnlessCancelled() throws Exception {
		MySettingActivity hub = hub();
		click(hub, R.id.iv_touxiang);
		LoginActivity login = next(hub, LoginActivity.class);
		click(login, R.id.ll_weibo); // the stand-in's Sina sign-in is cancelled
		settle();
		// The cancelled sign-in leaves the screen open and caches nothing.
		assertEquals("取消了", toast());
		assertFalse(login.isFinishing());
		assertNull(cached());

		// The ll_qq sign-in completes, caching userType 20003 with gender mapped to 1, and the hub
		// shows the nickname from that profile.
		click(login, R.id.ll_qq);
		settle();
		assertTrue(login.isFinishing());
		assertEquals(20003, cached().getUserType());
		assertEquals(1, cached().getGender()); // QQ's "男"
		assertEquals("赏灯人", text(hub, R.id.tv_two));
		// For a platform account the nickname row only toasts, so no editor Activity is started.
		click(hub, R.id.tv_one);
		MeActivity me = next(hub, MeActivity.class);
		click(me, R.id.rl_nickName);
		assertEquals("第三方登录不能修改昵称", toast());
		assertNull(shadowOf(me).getNextStartedActivity());

		// This LoginActivity is not opened from the hub, so only the cache is checked; userType
		// 20001 and its nickname replace the earlier platform user.
		LoginActivity weixin = Robolectric.setupActivity(LoginActivity.class);
		click(weixin, R.id.ll_weixin); // shown where R.bool.weixian is true
		settle();
		assertTrue(weixin.isFinishing());
		assertEquals(20001, cached().getUserType());
		assertEquals("泉城游客", cached().getNickname());
	}

	@Test
	public void resetThePasswordByAnEmailedCodeThenLogInWithIt() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.tv_fPassword);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// An unknown email gets no code.
		type(find, R.id.ed_email, "nobody@tourguide.example");
		click(find, R.id.bn_yanzhengma);
		settle();
		assertEquals("此邮箱并未被注册", toast());
		type(find, R.id.ed_email, DEMO);
		click(find, R.id.bn_yanzhengma);
		settle();
		assertEquals("验证码发送成功", toast());
		// AccountRoutes.resetCode gives the code the server mailed for DEMO.
		type(find, R.id.ed_yanzhengma, AccountRoutes.resetCode(DEMO)); // what the mail says
		type(find, R.id.ed_newPassword, "newpw1");
		type(find, R.id.ed_aginPassword, "newpw1");
		click(find, R.id.bn_wancen);
		settle();
		// After bn_wancen the screen returns to login with the email filled in.
		back(find, login);
		assertEquals(DEMO, text(login, R.id.ed_email));

		type(login, R.id.ed_email, DEMO); // he taps the filled-in email, then the password
		type(login, R.id.ed_password, "newpw1");
		settle();
		// A successful login with newpw1 proves that the reset changed the stored password.
		click(login, R.id.bn_login);
		settle();
		assertTrue(login.isFinishing());
		assertEquals(DEMO, cached().getEmail());
	}

	@Test
	public void hubCountsNewRepliesAndOpensItsEntries() throws Exception {
		// demo's comment, two replies by another user and one by demo himself
		StubData.table("users").add(row("{'id':2,'nickname':'看灯的人','userType':1}"));
		// Comment 1 is demo's (userId 1) on unit 77; comments 2 to 4 are replies to it (type
		// comment, rid 1).
		StubData.table("comments").add(row("{'id':1,'type':'unit','rid':'77','userId':1,'created':'2016-02-22 19:00:00','likers':[]}"));
		// Ids 2 and 3 get userId 2 and id 4 gets userId 1, and each creation time ends in its id.
		for (int id = 2; id <= 4; id++) {
			StubData.table("comments").add(row("{'id':" + id + ",'type':'comment','rid':'1','userId':" + (id < 4 ? 2 : 1)
					+ ",'created':'2016-02-22 20:00:0" + id + "','likers':[]}"));
		}
		MySettingActivity hub = loggedIn();
		settle();
		assertTrue(shown(hub, R.id.tv_commentNum));
		// The badge counts only the two replies from user 2; demo's own reply, id 4, is left out.
		assertEquals("2", text(hub, R.id.tv_commentNum));
		opens(hub, R.id.ll_four, CommentMyActivity.class);
		// Opening the list hides the badge at once.
		assertFalse(shown(hub, R.id.tv_commentNum));
		opens(hub, R.id.ll_one, LiXianActivity.class);
		opens(hub, R.id.ll_two, ShouCangActivity.class);
		opens(hub, R.id.ll_three, QRCodeActivity.class);
		opens(hub, R.id.ll_six, MeActivity.class);

		MySettingActivity later = hub(); // replies are counted since the list was last opened
		settle();
		// A hub built afterwards has no newer replies to count, so the badge stays hidden.
		assertFalse(shown(later, R.id.tv_commentNum));
	}

	private static JsonObject row(String json) {
		// JsonParser.parseString parses leniently, which lets these rows be written with single
		// quotes.
		return JsonParser.parseString(json).getAsJsonObject();
	}

	@Test
	public void profileEditsReachTheServerAndShowBack() throws Exception {
		MySettingActivity hub = loggedIn();
		click(hub, R.id.tv_one);
		MeActivity me = next(hub, MeActivity.class);
		// demo's stored gender shows as 男 before any edit.
		assertEquals("男", text(me, R.id.tv_gender));

		click(me, R.id.rl_nickName);
		UserNickActivity nick = next(me, UserNickActivity.class);
		// A blank nickname is refused; a padded one is saved trimmed and shows in both the profile
		// and the hub.
		type(nick, R.id.ed_nick, "  ");
		click(nick, R.id.bn_save);
		assertEquals("昵称不能为空", toast());
		type(nick, R.id.ed_nick, " 灯会迷 ");
		click(nick, R.id.bn_save);
		settle();
		assertTrue(nick.isFinishing());
		assertEquals("灯会迷", text(me, R.id.tv_nickName));
		assertEquals("灯会迷", text(hub, R.id.tv_two));

		click(me, R.id.rl_gender);
		UserGenderActivity gender = next(me, UserGenderActivity.class);
		click(gender, R.id.rl_nv);
		click(gender, R.id.bn_save);
		settle();
		assertEquals("女", text(me, R.id.tv_gender));
		// The server row confirms both edits: 女 is stored as 2, just as 男 mapped to 1 in the
		// platform test.
		JsonObject row = StubData.find("users", "email", DEMO);
		assertEquals("灯会迷", StubData.text(row, "nickname"));
		assertEquals("2", StubData.text(row, "gender"));

		// Only a change of the stored value is checked, not its content, so this holds for any
		// password hashing.
		String hash = StubData.text(row, "password");
		click(me, R.id.rl_password);
		UserPasswordActivity password = next(me, UserPasswordActivity.class);
		// The old password comes first, then the new one twice.
		type(password, R.id.ed_password, "demo123");
		type(password, R.id.ed_newPassword, "newpw1");
		type(password, R.id.ed_aginPassword, "newpw1");
		click(password, R.id.bn_save);
		settle();
		assertTrue(password.isFinishing());
		assertNotEquals(hash, StubData.text(row, "password"));

		opens(me, R.id.rl_fankui, FanKuiActivity.class);
		opens(me, R.id.rl_about, AboutActivity.class);
	}

	@Test
	public void newAvatarFromALocalPictureThenLogOut() throws Exception {
		// Two image rows in MediaStore give the picker two entries; only the rows are inserted,
		// with no file content.
		for (String name : new String[] { "lantern.jpg", "fountain.jpg" }) { // two photos on the device
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		MySettingActivity hub = loggedIn();
		click(hub, R.id.iv_touxiang);
		MeActivity me = next(hub, MeActivity.class);
		click(me, R.id.rl_icon);
		PhotoDialogActivity dialog = next(me, PhotoDialogActivity.class);
		click(dialog, R.id.iv_photo);
		LoctionPicActivity none = next(dialog, LoctionPicActivity.class);
		// Backing out of the picker returns to the dialog, which stays open.
		click(none, R.id.ib_back); // changed his mind
		back(none, dialog);
		assertFalse(dialog.isFinishing());

		click(dialog, R.id.iv_photo);
		LoctionPicActivity local = next(dialog, LoctionPicActivity.class);
		GridView grid = (GridView) local.findViewById(R.id.gv_pic);
		// Picking the first item returns its path through the dialog to MeActivity, which then
		// starts a crop on that file.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		back(local, dialog);
		back(dialog, me);
		Intent crop = shadowOf(me).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File((String) grid.getAdapter().getItem(0))), crop.getData());
		// The crop result carries a 150 by 150 bitmap in data; after the upload, the cached avatar
		// equals the avatar in the server row.
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		settle();
		assertNotNull(cached().getAvatar());
		assertEquals(StubData.text(StubData.find("users", "email", DEMO), "avatar"), cached().getAvatar());
		// The hub loads the picture asynchronously, so the test waits until its ImageView holds a
		// rounded drawable.
		until("avatar on the hub", () -> ((ImageView) hub.findViewById(R.id.iv_touxiang))
				.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		// Logging out closes the profile, clears the cached user and returns the hub to its guest
		// header, which once more leads to login.
		click(me, R.id.bn_exit);
		settle();
		assertTrue(me.isFinishing());
		assertNull(cached());
		assertEquals("点击登录", text(hub, R.id.tv_one));
		opens(hub, R.id.tv_one, LoginActivity.class);
	}
}
