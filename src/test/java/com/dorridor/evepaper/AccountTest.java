/*
 * Drives the sign-in, registration, password recovery and third-party login screens against the
 * backend server, checking toasts, stored preferences and the rows that result. Screens reached
 * through a click are built from the intent their parent started and kept in opened, so tearDown
 * can stop them and end their SMS countdowns. Static login records and the test outcomes of the
 * social SDK classes are reset there too. Verification codes are read from the backend's
 * cercificate_codes rows only once the screen has saved its own copy in preferences, which shows
 * the send request has been answered.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import com.dorridor.evepaper.activity.ForgetPasswordActivity;
import com.dorridor.evepaper.activity.ForgetPasswordSetPwdActivity;
import com.dorridor.evepaper.activity.HotActivity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.MainActivity;
import com.dorridor.evepaper.activity.RegisterActivity;
import com.dorridor.evepaper.activity.SendActivity;
import com.dorridor.evepaper.activity.WebActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

public class AccountTest extends AppTest {
	/**
	 * Controllers built by open, in order; a test that removes one early destroys it itself.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy(); // ends the code countdowns
		// recordActivityList is static, so without this its entries would survive into the next
		// test.
		LoginActivity.recordActivityList.clear();
		// Puts the social outcomes back so that a test which changes them does not pass its choice
		// on to the next one.
		UMSocialService.setTestOutcome(null, -1);
		WXAPIFactory.setTestOutcome(false, -2);
	}

	/** The screen that from started last, built and kept to be destroyed after the test. */
	private <A extends Activity> A open(Activity from, Class<A> cls) {
		// Without a parent the screen is built from a fresh intent; otherwise the assert proves
		// the parent really started this class.
		Intent intent = from == null ? new Intent(RuntimeEnvironment.getApplication(), cls)
				: shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast. */
	private static void says(Activity a, int id, String message) {
		click(a, id);
		// waitFor pumps the main looper, so toasts raised from network replies are seen too.
		waitFor(message, () -> message.equals(toast()));
	}

	private static LoginActivity login(String phone, String password) {
		// Clearing the user first makes the later getCurrentUser checks depend on this login
		// alone.
		EvePaperApplication.setUser(null);
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.username, phone);
		type(a, R.id.password, password);
		click(a, R.id.login);
		return a;
	}

	/** The code the SMS would carry: the last one the backend made for the phone, once the screen has it (pref). */
	private static String smsCode(String pref, String phone) {
		// An unset preference reads as empty, so the wait continues until the screen has stored
		// the code.
		waitFor("code for " + phone, () -> !EvePaperApplication.getSp().getString(pref, "").isEmpty());
		// Takes the newest row, so after a resend the latest code is returned.
		return field("cercificate_codes", "phone_number", phone, "cercificate_code");
	}

	/** A field of the last backend row where key = value, or null (the rows' own classes are the backend's). */
	private static String field(String table, String key, String value, String field) {
		List<?> rows = server.store.where(table, key, value);
		// The row's toString is parsed as JSON, so its class need not be known here; null comes
		// back only when no row matches.
		return rows.isEmpty() ? null
				: JsonParser.parseString(rows.get(rows.size() - 1).toString()).getAsJsonObject().get(field).getAsString();
	}

	@Test
	public void phoneLoginStoresTheUserAndTheHomeLoadsTheProfile() {
		LoginActivity a = login("13800000001", "123456");
		waitFor("login", () -> a.isFinishing() && EvePaperApplication.getCurrentUser() != null);
		assertEquals("1", EvePaperApplication.getSp().getString("userId", ""));
		assertTrue(EvePaperApplication.isLoginStatus());
		// Dropping the in-memory user means the profile checked below can only come from
		// MainActivity's own request using the stored userId.
		EvePaperApplication.setUser(null);
		EvePaperApplication.getSp().edit().putBoolean("is_guide", false).commit();
		start(MainActivity.class);
		waitFor("profile", () -> EvePaperApplication.getCurrentUser() != null);
		// Compares against the backend row, so the check does not depend on a fixed nickname.
		assertEquals(field("users", "user_id", "1", "user_nickname"), EvePaperApplication.getCurrentUser().user_nickname);
	}

	@Test
	public void loginFromTheDisclosuresLetsThemPost() {
		EvePaperApplication.setUser(null);
		EvePaperApplication.setEffect(false);
		HotActivity h = start(HotActivity.class);
		// Without a user, send leads to the login screen instead of the post screen.
		click(h, R.id.send);
		LoginActivity a = open(h, LoginActivity.class);
		type(a, R.id.username, "13800000001");
		type(a, R.id.password, "123456");
		click(a, R.id.login);
		waitFor("profile and balance", () -> a.isFinishing() && EvePaperApplication.getCurrentUser() != null);
		// After login the same click starts SendActivity, which the next intent the hot screen
		// started proves.
		click(h, R.id.send);
		assertEquals(SendActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity a = start(LoginActivity.class);
		// Each step fills one more field, so the refusals come in order: empty account, empty
		// password, then the backend's wrong-password reply.
		says(a, R.id.login, "账号不能为空");
		type(a, R.id.username, "13800000001");
		says(a, R.id.login, "密码不能为空");
		type(a, R.id.password, "654321");
		says(a, R.id.login, "密码错误...");
		assertFalse(a.isFinishing());
		assertFalse(EvePaperApplication.isLoginStatus());
	}

	@Test
	public void registerWithCodeGenderAndTerms() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register);
		RegisterActivity r = open(login, RegisterActivity.class);
		type(r, R.id.username, "13800000002");
		// This number already has an account, so send is refused before any code is made.
		says(r, R.id.send, "此号码已被注册");
		type(r, R.id.username, "13900000009");
		click(r, R.id.send);
		TextView send = (TextView) r.findViewById(R.id.send);
		// The button's text turning into a countdown shows the code request was accepted.
		waitFor("countdown", () -> send.getText().toString().endsWith("秒重发"));
		type(r, R.id.code, smsCode("registerValidateNumber", "13900000009"));
		click(r, R.id.gender);
		// The gender choice appears in a popup; the latest popup window is the one this click
		// opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.woman).performClick();
		assertEquals("女", ((TextView) r.findViewById(R.id.genderText)).getText().toString());
		click(r, R.id.rule);
		WebActivity web = open(r, WebActivity.class);
		WebView page = (WebView) web.findViewById(R.id.webview);
		// The terms are loaded into the WebView as data, so the test waits on the last loaded data
		// rather than on a URL.
		waitFor("terms", () -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("服务条款"));
		type(r, R.id.password, "abc123");
		// With phone, code and password filled, finish already shows the save background before
		// the terms box is ticked.
		assertEquals(R.drawable.save, shadowOf(r.findViewById(R.id.finish).getBackground()).getCreatedFromResId());
		click(r, R.id.rulestatue);
		click(r, R.id.finish);
		waitFor("registered", r::isFinishing);
		assertEquals("注册成功...", toast());
		// Choosing woman is stored in the backend as user_sex 2.
		assertEquals("2", field("users", "user_phone", "13900000009", "user_sex"));
		// Logging in with the new account proves the stored password matches the one typed.
		LoginActivity again = login("13900000009", "abc123");
		waitFor("login", () -> again.isFinishing() && EvePaperApplication.getCurrentUser() != null);
	}

	@Test
	public void registerRefusesABadPhoneAWrongCodeNoTermsAndNoGender() {
		RegisterActivity r = open(null, RegisterActivity.class);
		type(r, R.id.username, "1390000");
		says(r, R.id.send, "手机号码不正确");
		type(r, R.id.username, "13900000009");
		click(r, R.id.send);
		String code = smsCode("registerValidateNumber", "13900000009");
		type(r, R.id.password, "abc123");
		// Picks a code that surely differs from the real one: 111111 when the real one is 000000,
		// otherwise 000000.
		type(r, R.id.code, code.equals("000000") ? "111111" : "000000");
		says(r, R.id.finish, "验证码有误");
		type(r, R.id.code, code);
		// The refusals show the order of the checks after the code: terms first, then gender.
		says(r, R.id.finish, "请先同意服务条款");
		click(r, R.id.rulestatue);
		says(r, R.id.finish, "请选择性别");
		assertFalse(r.isFinishing());
		// No user row was written for the number.
		assertTrue(server.store.where("users", "user_phone", "13900000009").isEmpty());
	}

	@Test
	public void registerCountdownResumesOnItsOwnCounter() {
		RegisterActivity r = open(null, RegisterActivity.class);
		type(r, R.id.username, "13900000009");
		click(r, R.id.send);
		smsCode("registerValidateNumber", "13900000009");
		opened.remove(0).pause().stop().destroy(); // left during the countdown
		// Count saved under registerSMS when the first screen was destroyed during its countdown.
		int left = Integer.parseInt(EvePaperApplication.getSp().getString("registerSMS", ""));
		TextView send = (TextView) open(null, RegisterActivity.class).findViewById(R.id.send);
		waitFor("countdown resumed", () -> send.getText().toString().endsWith("秒重发"));
		opened.remove(0).pause().stop().destroy();
		// A smaller saved count proves the second screen continued from the stored value instead
		// of starting over.
		assertTrue(Integer.parseInt(EvePaperApplication.getSp().getString("registerSMS", "")) < left);
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forgetpassword);
		ForgetPasswordActivity phone = open(login, ForgetPasswordActivity.class);
		assertEquals("找回密码", ((TextView) phone.findViewById(R.id.title)).getText().toString());
		type(phone, R.id.edittext, "13800000002"); // pasted at once
		// An 11-digit number turns the next button to its red background.
		assertEquals(R.drawable.bindphonenumbernextred,
				shadowOf(phone.findViewById(R.id.next).getBackground()).getCreatedFromResId());
		click(phone, R.id.next);
		ForgetPasswordSetPwdActivity set = open(phone, ForgetPasswordSetPwdActivity.class);
		type(set, R.id.validatenumber, smsCode("forgetPwdValidateNumber", "13800000002"));
		type(set, R.id.password, "654321");
		type(set, R.id.confirmpassword, "654321");
		says(set, R.id.post, "密码设置成功");
		// A successful reset finishes both the phone screen and the set-password screen.
		assertTrue(phone.isFinishing() && set.isFinishing());
		// The old password is refused afterwards, while the new one logs in as user 2.
		says(login("13800000002", "123456"), R.id.login, "密码错误...");
		LoginActivity a = login("13800000002", "654321");
		waitFor("login", () -> a.isFinishing() && EvePaperApplication.getCurrentUser() != null);
		assertEquals("2", EvePaperApplication.getCurrentUserId());
	}

	@Test
	public void forgottenPasswordRefusesBadInputAndAnotherNumbersCode() {
		ForgetPasswordActivity phone = open(null, ForgetPasswordActivity.class);
		says(phone, R.id.next, "请填写手机号");
		type(phone, R.id.edittext, "1380000");
		says(phone, R.id.next, "请输入正确的手机号");
		type(phone, R.id.edittext, "13800000002");
		click(phone, R.id.next);
		ForgetPasswordSetPwdActivity set = open(phone, ForgetPasswordSetPwdActivity.class);
		String code = smsCode("forgetPwdValidateNumber", "13800000002");
		says(set, R.id.post, "请把信息填写完整");
		type(set, R.id.validatenumber, code);
		type(set, R.id.password, "654321");
		type(set, R.id.confirmpassword, "654322");
		says(set, R.id.post, "2次密码输入不一致");
		type(set, R.id.validatenumber, code.equals("000000") ? "111111" : "000000");
		type(set, R.id.confirmpassword, "654321");
		says(set, R.id.post, "验证码不正确");
		// After the failed attempts the stored hash is still that of the old password.
		assertEquals(BackendServer.md5("123456"), field("users", "user_id", "2", "user_password"));
		opened.remove(opened.size() - 1).pause().stop().destroy(); // left during the countdown, back for another number
		type(phone, R.id.edittext, "13800000001");
		click(phone, R.id.next);
		ForgetPasswordSetPwdActivity other = open(phone, ForgetPasswordSetPwdActivity.class);
		// The preference still holds the first number's code, so the test waits until it equals
		// the newest backend code for the second number.
		waitFor("code for the other number", () -> EvePaperApplication.getSp().getString("forgetPwdValidateNumber", "").equals(
				field("cercificate_codes", "phone_number", "13800000001", "cercificate_code")));
		String otherCode = field("cercificate_codes", "phone_number", "13800000001", "cercificate_code");
		// The first number's code is refused on the second number's screen.
		type(other, R.id.validatenumber, code);
		type(other, R.id.password, "654321");
		type(other, R.id.confirmpassword, "654321");
		says(other, R.id.post, "验证码不正确");
		type(other, R.id.validatenumber, otherCode);
		says(other, R.id.post, "密码设置成功");
	}

	@Test
	public void thirdPartyLoginCreatesOrFindsTheAccount() {
		WXAPIFactory.setTestOutcome(true, -2);
		// Installs a package under that name so the login screen's installed-app check for that
		// button passes.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		EvePaperApplication.setUser(null);
		// Each case gives the button id, the users column prefix and the third-party id. The first
		// three rounds use tp1 in each column, and the last uses user 1's existing weixin_uid, so
		// login must find that account.
		String[][] cases = { { "wechat", "weixin", "tp1" }, { "qq", "qq", "tp1" }, { "weibo", "weibo", "tp1" },
				{ "wechat", "weixin", field("users", "user_id", "1", "weixin_uid") } };
		for (String[] c : cases) {
			Bundle id = new Bundle();
			// The id goes under both openid and uid, and the name and picture under both key
			// styles, so each provider's reader finds them.
			for (String k : new String[] { "openid", "uid" })
				id.putString(k, c[2]);
			for (String k : new String[] { "nickname", "screen_name" })
				id.putString(k, "三方用户");
			for (String k : new String[] { "headimgurl", "profile_image_url" })
				id.putString(k, "images/blue.png");
			UMSocialService.setTestOutcome(id, -1);
			// Resetting the id before each round makes the check at its end see only this round's
			// login.
			EvePaperApplication.setUserId("-1");
			LoginActivity a = start(LoginActivity.class);
			// The button is looked up by its resource name, so the case's first entry must match a
			// view id.
			click(a, a.getResources().getIdentifier(c[0], "id", a.getPackageName()));
			waitFor(c[0] + " login", a::isFinishing);
			// The current user must be the account whose <prefix>_uid holds the case's id, for
			// example weixin_uid tp1 in the first round.
			assertEquals(field("users", c[1] + "_uid", c[2], "user_id"), EvePaperApplication.getCurrentUserId());
		}
		// After the last round user 1 is current, its openid is the id from that round, and its
		// balance has been fetched as 100.00.
		assertEquals("1", EvePaperApplication.getCurrentUserId());
		assertEquals(cases[3][2], EvePaperApplication.getOpenId());
		assertEquals("100.00", EvePaperApplication.getUserBalance().user_balance);
		String nickname = field("users", "user_id", "1", "user_nickname");
		waitFor("profile", () -> EvePaperApplication.getCurrentUser() != null
				&& nickname.equals(EvePaperApplication.getCurrentUser().user_nickname));
	}

	@Test
	public void thirdPartyLoginCancelledOrWeChatMissing() {
		LoginActivity a = start(LoginActivity.class);
		// With no outcomes set by this test and no extra packages installed, the first two buttons
		// refuse and the third reports a cancel.
		says(a, R.id.wechat, "请先安装微信");
		says(a, R.id.qq, "请先安装QQ");
		says(a, R.id.weibo, "用户取消");
		assertFalse(a.isFinishing());
		assertFalse(EvePaperApplication.isLoginStatus());
	}
}
