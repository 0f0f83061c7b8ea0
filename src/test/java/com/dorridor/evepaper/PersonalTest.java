/*
 * Robolectric tests of the personal centre and the screens it opens, checking both what each
 * screen shows and what lands in the test server's store. The screens covered are the profile,
 * phone and social binding, logout, settings, feedback, messages and favourites. Every test starts
 * logged out through noUser. The helpers chain a login: centre sets the user id, starts the centre
 * and waits for profile and balance, and opened clicks a row and returns the screen it started.
 * Most steps finish asynchronously, so each action is followed by a waitFor on the visible result.
 * Popup contents are reached only through the application's most recent popup window.
 */
package com.dorridor.evepaper;

import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorridor.evepaper.base.EvePaperApplication.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import com.dorridor.evepaper.activity.*;
import com.dorridor.evepaper.model.Message;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMSocialService;

public class PersonalTest extends AppTest {

	/**
	 * Clears the in-memory user, balance and effect flag so each test begins logged out; it is
	 * also called mid-test so the next opening must reload the user from storage.
	 */
	@Before
	public void noUser() {
		setUser(null);
		setUserBalance(null);
		setEffect(false);
	}

	/**
	 * Puts both sign-in outcomes back to their cancelling values so a test that set a success
	 * doesn't leak it into the next one.
	 */
	@After
	public void signInCancels() {
		UMSocialService.setTestOutcome(null, -1);
		WXAPIFactory.setTestOutcome(false, -2);
	}

	/** The user logged in, the centre open with the profile and balance loaded. */
	private static PersonalCenterActivity centre(String userId) {
		// The id must be set before the start so the activity loads that user; profile and balance
		// arrive separately, so the wait needs both the effect flag and a non-null balance.
		setUserId(userId);
		PersonalCenterActivity c = start(PersonalCenterActivity.class);
		waitFor("profile", () -> isEffect() && getUserBalance().user_balance != null);
		return c;
	}

	private static PersonalDataActivity data(String userId) {
		return opened(centre(userId), R.id.personaldata, PersonalDataActivity.class);
	}

	/**
	 * Waiting until a start is recorded keeps next from running before a click handler that works
	 * asynchronously has launched anything.
	 */
	private static <A extends Activity> A opened(Activity from, int id, Class<A> cls) {
		click(from, id);
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/**
	 * Joins the texts of the views in order with "|", e.g. views showing "a" and "b" give "a|b";
	 * with no ids the result is empty.
	 */
	private static String text(Activity a, int... ids) {
		String s = "";
		for (int id : ids)
			s += (s.isEmpty() ? "" : "|") + ((TextView) a.findViewById(id)).getText();
		return s;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the most recent popup is searched, so call this after the click that shows the popup
	 * you want.
	 */
	private static View pop(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Turns the popup's wheel to the item, as a drag that stops there. */
	private static void wheel(String item) {
		// Child 0 of items serves only as the row height and is skipped when matching, so the item
		// found at child i+1 needs a scroll of i rows. For example, an item at child 3 gives i = 2
		// and a scroll of two row heights. A name not in the wheel runs past the last child and
		// fails on a null view.
		ViewGroup w = (ViewGroup) pop(R.id.wheelview), items = (ViewGroup) w.getChildAt(0);
		int i = 0;
		while (!item.equals(((TextView) items.getChildAt(i + 1)).getText().toString()))
			i++;
		w.scrollTo(0, i * items.getChildAt(0).getMeasuredHeight());
		// The ACTION_UP ends the drag so the wheel settles on the row; the 500 ms idle lets that
		// settling finish before the popup's OK is pressed.
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The stored user (the store's rows come from another class loader). */
	private static JSONObject user(String id) throws Exception {
		List<?> rows = server.store.where("users", "user_id", id);
		// The row is read through its JSON text rather than cast; an unknown id throws because the
		// list is empty.
		return new JSONObject(rows.get(0).toString());
	}

	private static int icon(Activity a, int id) {
		// Gives the resource the drawable was made from, so the on/off switch images can be
		// compared by id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void centreShowsTheUserAndOpensEachRow() {
		// Logged out, the nickname shows the login prompt and a row that needs a user leads to the
		// login screen with a toast.
		PersonalCenterActivity out = start(PersonalCenterActivity.class);
		assertEquals("登录/注册", text(out, R.id.nickname));
		opened(out, R.id.message, LoginActivity.class);
		assertEquals("请先登录", toast());
		PersonalCenterActivity c = centre("1");
		assertEquals("晚报读者", text(c, R.id.nickname));
		ImageView head = (ImageView) c.findViewById(R.id.headimage);
		// The loaded head is told from any placeholder by the 16-pixel width of the bitmap served
		// for user 1.
		waitFor("head image", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);
		opened(c, R.id.login, PersonalDataActivity.class);
		opened(c, R.id.personaldata, PersonalDataActivity.class);
		opened(c, R.id.setting, SettingActivity.class);
		opened(c, R.id.message, MessageActivity.class);
		opened(c, R.id.collection, CollectionActivity.class);
		opened(c, R.id.money, MoneyListActivity.class);
		opened(c, R.id.integral, IntegralListActivity.class);
		WebActivity paper = opened(c, R.id.dzb, WebActivity.class);
		assertEquals("电子报", text(paper, R.id.title));
		assertEquals("http://epaper.example/index.php", shadowOf((WebView) paper.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("好医网", text(opened(c, R.id.hyw, WebActivity.class), R.id.title));
	}

	@Test
	public void personalDataChangesShowAtOnceAndAfterAReload() throws Exception {
		PersonalCenterActivity c = centre("1");
		PersonalDataActivity d = opened(c, R.id.personaldata, PersonalDataActivity.class);
		click(d, R.id.username);
		((TextView) pop(R.id.edittext)).setText("新昵称");
		pop(R.id.ok).performClick();
		click(d, R.id.gender);
		pop(R.id.woman).performClick();
		// Nickname and gender are each set through their own popup; the wait needs both to show,
		// joined as "nickname|gender".
		waitFor("nickname, gender", () -> "新昵称|女".equals(text(d, R.id.usernametextview, R.id.gendertextview)));
		// the in-memory user has them too: the nickname popup and the next opening show them
		click(d, R.id.username);
		assertEquals("新昵称", ((TextView) pop(R.id.edittext)).getText().toString());
		pop(R.id.cancel).performClick();
		assertEquals("新昵称|女", text(opened(c, R.id.personaldata, PersonalDataActivity.class), R.id.usernametextview, R.id.gendertextview));
		// Pressing OK on the address popup without turning the wheel keeps the current area; the
		// toast count marks when that save has answered.
		int toasts = ShadowToast.shownToastCount();
		click(d, R.id.address);
		pop(R.id.ok).performClick();
		waitFor("area kept", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改成功|武昌区", toast() + "|" + text(d, R.id.addresstextview));
		click(d, R.id.address);
		wheel("江汉区");
		pop(R.id.ok).performClick();
		click(d, R.id.age);
		wheel("1990");
		pop(R.id.ok).performClick();
		// The age shown is the current year minus the picked birth year 1990, so the expected text
		// moves with the clock.
		String shown = "新昵称|" + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + "|女|江汉区";
		int[] ids = { R.id.usernametextview, R.id.agetextview, R.id.gendertextview, R.id.addresstextview };
		waitFor("changes", () -> shown.equals(text(d, ids)));
		click(d, R.id.headiamge);
		pop(R.id.selectfromphoto).performClick();
		// Choosing a photo starts a pick; its result starts a crop. The crop's output file is
		// written as a 150×150 JPEG before the crop result is delivered, and the shown bitmap must
		// then be 150 high.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(d).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temp_photo.jpg")) {
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(d).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor("head upload", () -> "头像上传成功".equals(toast()));
		assertEquals(150, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageview)).getDrawable()).getBitmap().getHeight());
		String head = user("1").getString("user_headpic_url");
		// The new head URL saved for the user must resolve to a non-empty stored image.
		assertTrue(head, server.store.image(head).length > 0);
		click(d, R.id.back);
		assertTrue(d.isFinishing() && !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Dropping the in-memory user and opening the profile again proves the changes came back
		// from the server, not from memory.
		noUser();
		assertEquals(shown, text(data("1"), ids));
		assertEquals(head, getCurrentUser().user_headpic_url);
	}

	private static void noPhone() throws Exception {
		List<?> rows = server.store.where("users", "user_id", "2");
		// Rows are not cast, so the property is set by reflection; it leaves user 2 with an empty
		// phone, which the bind tests need.
		rows.get(0).getClass().getMethod("addProperty", String.class, String.class).invoke(rows.get(0), "user_phone", "");
	}

	private static void post(Activity p, String code, String pwd, String confirm) {
		String sent = "bindPhoneNumberValidateNumber";
		// The sent code is kept in shared preferences, so the wait holds until a code was
		// requested. A null code types that stored code, which is the right one; any other value
		// tests a refusal.
		waitFor("code", () -> !getSp().getString(sent, "").isEmpty());
		type(p, R.id.validatenumber, code == null ? getSp().getString(sent, "") : code);
		type(p, R.id.password, pwd);
		type(p, R.id.confirmpassword, confirm);
		click(p, R.id.post);
	}

	@Test
	public void bindPhoneInTwoStepsThenLogInWithIt() throws Exception {
		noPhone();
		PersonalDataActivity d = data("2");
		// With the phone cleared, the row offers binding instead of showing a bound phone.
		waitFor("not bound", () -> "绑定手机号".equals(text(d, R.id.phonenumbertextview)));
		BindPhoneNumberActivity b = opened(d, R.id.phonenumber, BindPhoneNumberActivity.class);
		type(b, R.id.edittext, "13800000001");
		click(b, R.id.next);
		// The first number is refused as already bound; the screen stays, so a second number can
		// be typed in the same field.
		waitFor("refused", () -> "此号码已被绑定".equals(toast()));
		type(b, R.id.edittext, "13900000009");
		BindPhoneNumberSetPwdActivity p = opened(b, R.id.next, BindPhoneNumberSetPwdActivity.class);
		post(p, null, "654321", "654321");
		waitFor("password set", () -> "密码设置成功".equals(toast()));
		// A successful password set finishes the profile and both bind screens together.
		assertTrue(d.isFinishing() && b.isFinishing() && p.isFinishing());
		PersonalDataActivity again = data("2");
		waitFor("bound", () -> "已绑定手机".equals(text(again, R.id.phonenumbertextview)));
		// Logging out by hand (no id, no user) lets the login screen prove the new phone and
		// password belong to user 2.
		setUserId("-1");
		setUser(null);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13900000009");
		type(login, R.id.password, "654321");
		click(login, R.id.login);
		waitFor("logged in", () -> "2".equals(getCurrentUserId()) && login.isFinishing() && getCurrentUser() != null);
	}

	@Test
	public void bindPhoneRefusesAShortNumberWrongCodeOrPasswordTakenNumber() throws Exception {
		noPhone();
		centre("2");
		BindPhoneNumberActivity b = start(BindPhoneNumberActivity.class);
		type(b, R.id.edittext, "1390000");
		click(b, R.id.next);
		// A short number is refused before anything is sent.
		assertEquals("请输入正确的手机号", toast());
		clearNum(); // as after a register: the code's countdown still starts
		Activity p = start(BindPhoneNumberSetPwdActivity.class,
				new Intent(b, BindPhoneNumberSetPwdActivity.class).putExtra("phoneNumber", "13800000001"));
		waitFor("countdown", () -> text(p, R.id.resend).matches("[1-9][0-9]*秒重发"));
		// Codes are checked first, then the two passwords; only when both pass does the server
		// refuse the number as taken.
		post(p, "x", "654321", "654321");
		assertEquals("验证码不正确", toast());
		post(p, null, "654321", "123456");
		assertEquals("2次密码输入不一致", toast());
		post(p, null, "654321", "654321");
		waitFor("taken", () -> "该手机号已经被绑定".equals(toast()));
		// None of the refused posts changed the stored phone.
		assertEquals("", user("2").getString("user_phone"));
	}

	private static void identity(String uid) {
		// Uid and openid both carry the same value, so either sign-in can read the identity.
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("openid", uid);
		UMSocialService.setTestOutcome(b, -1);
	}

	@Test
	public void bindWeiboThroughTheSignInTurnsTheSwitchOn() throws Exception {
		identity("wb-77");
		PersonalDataActivity d = data("1");
		// The switch starts off and turns on only after the server accepts the binding, which is
		// also saved as the string "true".
		assertEquals(R.drawable.personaldataswitchclose, icon(d, R.id.weibobindswitch));
		click(d, R.id.bindxinlang);
		waitFor("bound", () -> "绑定成功".equals(toast()));
		assertEquals(R.drawable.personaldataswitchopen, icon(d, R.id.weibobindswitch));
		assertEquals("true", user("1").getString("is_bind_weibo"));
	}

	@Test
	public void bindingFailsWhenCancelledOrTaken() throws Exception {
		PersonalDataActivity d = data("2");
		// With no identity set the sign-in reports a cancel, shown as a toast.
		click(d, R.id.bindxinlang);
		assertEquals("用户取消", toast());
		identity("wx-uid-0001");
		// The identity set here is already bound to another user, so the server refuses, the
		// switch stays off and the stored flag stays "false".
		WXAPIFactory.setTestOutcome(true, -2);
		click(d, R.id.bindweixin);
		waitFor("taken", () -> "绑定失败，此号码已被绑定".equals(toast()));
		assertEquals(R.drawable.personaldataswitchclose, icon(d, R.id.weixinbindswitch));
		assertEquals("false", user("2").getString("is_bind_weixin"));
	}

	private static int cached(String table) {
		// The one-cell array lets the lambda hand back the count; it is read as soon as queryList
		// returns.
		int[] n = new int[1];
		getDbOpenHelper().queryList(table, null, list -> n[0] = list.size());
		return n[0];
	}

	private static void exit(Activity d, int button) {
		click(d, R.id.exitlogin);
		// Presses the given button on the confirm dialog, then idles so the chosen action
		// completes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void logoutAfterTheConfirmForgetsTheUser() {
		PersonalDataActivity d = data("1");
		assertEquals(1, cached("user_info_table"));
		exit(d, AlertDialog.BUTTON_NEGATIVE);
		// The negative button leaves the user logged in and the screen open.
		assertTrue(isLoginStatus() && !d.isFinishing());
		exit(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(!isLoginStatus() && d.isFinishing());
		// The confirmed logout also empties both cached user tables.
		assertEquals(0, cached("user_info_table") + cached("user_balance_table"));
		// Destroying the screen must drop exactly one receiver for this action.
		int listening = listening("com.dorridor.evepaper.weixinlogin");
		getInstrumentation().callActivityOnDestroy(d);
		assertEquals(listening - 1, listening("com.dorridor.evepaper.weixinlogin"));
		assertEquals("登录/注册", text(start(PersonalCenterActivity.class), R.id.nickname));
	}

	@Test
	public void settingsFontSizePushAboutVersionAndFeedback() {
		SettingActivity s = opened(centre("1"), R.id.setting, SettingActivity.class);
		assertEquals("中|当前版本\t:\t1.0", text(s, R.id.fontsize, R.id.versionnumber));
		click(s, R.id.setfontsize);
		// Choosing the big size changes the label and also the size used when a news page is
		// drawn, seen as 19px in the loaded HTML.
		pop(R.id.big).performClick();
		assertEquals("大", text(s, R.id.fontsize));
		WebView web = (WebView) start(NewDetailActivity.class, new Intent(s, NewDetailActivity.class).putExtra("new_id", "1"))
				.findViewById(R.id.webview);
		waitFor("news text", () -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("font-size:19px"));
		// Each tap toggles push; after two taps it runs again and the switch shows on.
		click(s, R.id.pushlayout);
		assertTrue(JPushInterface.isPushStopped(s));
		click(s, R.id.pushlayout);
		assertTrue(!JPushInterface.isPushStopped(s) && icon(s, R.id.pushswitch) == R.drawable.personaldataswitchopen);
		opened(s, R.id.about, AboutUsActivity.class);
		FeedBackActivity f = opened(s, R.id.feedback, FeedBackActivity.class);
		type(f, R.id.feedbackcontent, "  字太小了  ");
		click(f, R.id.post);
		waitFor("sent", () -> f.isFinishing());
		// The feedback is stored with its surrounding spaces trimmed.
		assertTrue(server.store.all("feedback").toString().contains("\"feedback_text\":\"字太小了\""));
	}

	@Test
	public void feedbackNeedsALoginAndSomeText() {
		SettingActivity s = start(SettingActivity.class);
		// Feedback needs a user: logged out it leads to login with a toast.
		opened(s, R.id.feedback, LoginActivity.class);
		assertEquals("请先登录", toast());
		centre("1");
		FeedBackActivity f = opened(s, R.id.feedback, FeedBackActivity.class);
		// Text of only spaces is refused and nothing is stored.
		type(f, R.id.feedbackcontent, "   ");
		click(f, R.id.post);
		assertEquals("请输入正确的反馈内容...", toast());
		assertTrue(!f.isFinishing() && server.store.all("feedback").isEmpty());
	}

	@Test
	public void messagesListAndOpenTheScreenOfTheirType() {
		MessageActivity m = opened(centre("1"), R.id.message, MessageActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.listview);
		waitFor("messages", () -> lv.getAdapter().getCount() == 6);
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("江城小记者回复了你的评论"));
		// Each entry maps a message type to the short class name of the screen it opens and the
		// extra that carries the key. Type 8 opens nothing, and type 10 carries the message text
		// instead of original_id. Splitting on " 5=" and then on "/" or a space gives
		// ["HotMessageActicity", "broke_news_id"]; the leading space keeps " 6=" matchable.
		String screens = " 6=QuestionMessageActicity/question_id 5=HotMessageActicity/broke_news_id 8=null/"
				+ " 3=AboutDetailActivity/appointment_id 4=NewDetailActivity/new_id 10=UserMessageDetailActivity/messgae";
		for (int i = 0; i < 6; i++) {
			Message msg = (Message) lv.getAdapter().getItem(i);
			lv.performItemClick(null, i, i);
			Intent opened = shadowOf(m).getNextStartedActivity();
			String[] screen = screens.split(" " + msg.message_type + "=")[1].split("[/ ]");
			// substring(10) drops the ".activity." package prefix of the short class name.
			assertEquals(screen[0], opened == null ? "null" : opened.getComponent().getShortClassName().substring(10));
			if (opened != null)
				assertEquals(screen[1].equals("messgae") ? msg.message_text : msg.original_id, opened.getStringExtra(screen[1]));
		}
	}

	/** Waits for the rows of a favourites tab (its list has a header) and taps the first. */
	private static void favourites(CollectionActivity c, int page, int rows) {
		// The list has a header, so the wrapped adapter gives the row count and position 1 is the
		// first row.
		ListView lv = (ListView) c.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listview);
		waitFor("favourites", () -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == rows);
		lv.performItemClick(null, 1, 1);
	}

	@Test
	public void favouritesListMyQuestionsAndDisclosuresAndOpenThem() {
		CollectionActivity c = opened(centre("1"), R.id.collection, CollectionActivity.class);
		favourites(c, 0, 2);
		// The first favourite may be question 1 or 5, so the id only has to be one of those
		// digits.
		assertTrue("15".contains(next(c, QuestionMessageActicity.class).getIntent().getStringExtra("question_id")));
		click(c, R.id.hotmessage);
		favourites(c, 1, 1);
		assertEquals("3", next(c, HotMessageActicity.class).getIntent().getStringExtra("broke_news_id"));
	}
}
