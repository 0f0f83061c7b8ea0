/*
 * Robolectric tests of the wallet reached from the personal centre: the money list and its
 * details, recharge through WeChat pay, withdrawal and its checks, the points list, and the login
 * gate. Each test drives the screens through the inherited start, next, click and waitFor helpers.
 * It then compares what is shown with user 1's rows in the test backend's server.store, read and
 * changed through user1 and setUser1. The pay result comes from the static outcome in
 * WXAPIFactory: a test sets it and resetPay restores it afterwards. The expected texts, such as
 * the record times and the withdrawal arithmetic, depend on the data the backend is seeded with.
 */
package com.dorridor.evepaper;

import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dorridor.evepaper.activity.IntegralDetailActivity;
import com.dorridor.evepaper.activity.IntegralListActivity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.MoneyDetailActivity;
import com.dorridor.evepaper.activity.MoneyListActivity;
import com.dorridor.evepaper.activity.PersonalCenterActivity;
import com.dorridor.evepaper.activity.RechargeActivity;
import com.dorridor.evepaper.activity.WebActivity;
import com.dorridor.evepaper.activity.WithdrawActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WalletTest extends AppTest {

	@After
	public void resetPay() {
		// The outcome is static and would otherwise carry over into later tests. false and -2 are
		// the factory's initial values, meaning not installed and cancelled.
		WXAPIFactory.setTestOutcome(false, -2);
	}

	/** User 1 logged in by phone (WeChat bound), the centre open with the profile and balance loaded. */
	private static PersonalCenterActivity centre() {
		EvePaperApplication.setUserId("1");
		EvePaperApplication.setOpenId("wx-openid-0001");
		// Clearing the cached user and balance makes the wait below see only values this start
		// fetched, not ones left by an earlier test.
		EvePaperApplication.setUser(null);
		EvePaperApplication.setUserBalance(null);
		PersonalCenterActivity c = start(PersonalCenterActivity.class);
		waitFor("profile and balance", () -> EvePaperApplication.getCurrentUser() != null
				&& EvePaperApplication.getUserBalance().user_balance != null);
		return c;
	}

	private static MoneyListActivity money() {
		PersonalCenterActivity c = centre();
		click(c, R.id.money);
		MoneyListActivity list = next(c, MoneyListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The adapter is filled when the request returns, so callers see a non-empty list.
		waitFor("money records", () -> lv.getAdapter().getCount() > 0);
		return list;
	}

	/** The texts of the list's rows, checked newest first by their time (third text). */
	private static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with no convertView builds every row, including those off screen. texts
			// joins a view's texts, each followed by "|".
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
			// Times are "yyyy-MM-dd HH:mm:ss" strings, so string order is time order. compareTo <=
			// 0 means no row is newer than the row above it, and on failure the message prints all
			// rows.
			assertTrue(rows.toString(), i == 0 || time(rows.get(i)).compareTo(time(rows.get(i - 1))) <= 0);
		}
		return rows;
	}

	private static String time(String row) {
		// split drops the trailing empty part. For example, "-50.00|提现到微信|2016-04-10 15:30:00|"
		// gives "2016-04-10 15:30:00" at index 2.
		return row.split("\\|")[2];
	}

	/** Opens the first row holding the text; returns the detail screen's texts. */
	private static String open(Activity a, String text, Class<? extends Activity> cls) {
		List<String> rows = rows(a);
		int i = 0;
		// If no row holds the text, rows.get throws IndexOutOfBoundsException and the test fails
		// there.
		while (!rows.get(i).contains(text))
			i++;
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, i, i);
		return texts(next(a, cls).getWindow().getDecorView());
	}

	private static WithdrawActivity amount(Activity from, String amount) {
		// Both recharge and withdrawal go through WithdrawActivity, with its money field and enter
		// button, so from must already have started that screen.
		return enter(next(from, WithdrawActivity.class), amount);
	}

	private static WithdrawActivity enter(WithdrawActivity w, String amount) {
		((EditText) w.findViewById(R.id.money)).setText(amount);
		click(w, R.id.enter);
		return w;
	}

	/** A field of user 1 at the backend (its rows are of the server's class loader, so go through text/reflection). */
	private static String user1(String field) throws Exception {
		// Relies on the row's toString being JSON; getString throws JSONException if the field is
		// missing.
		return new JSONObject(user1().toString()).getString(field);
	}

	private static Object user1() {
		List<?> rows = server.store.where("users", "user_id", "1");
		// Takes the first row for user_id "1" and throws IndexOutOfBoundsException if there is
		// none.
		return rows.get(0);
	}

	private static void setUser1(String field, String value) throws Exception {
		Object u = user1();
		// addProperty is looked up on the row's runtime class and changes the stored row itself,
		// so the backend's next answer carries the new value.
		u.getClass().getMethod("addProperty", String.class, String.class).invoke(u, field, value);
	}

	private static int records(String table) {
		return server.store.where(table, "user_id", "1").size();
	}

	private static float balance() {
		// Reads the app's cached balance, not the backend's, and throws NullPointerException until
		// a balance has loaded.
		return Float.parseFloat(EvePaperApplication.getUserBalance().user_balance);
	}

	@Test
	public void moneyListShowsBalanceRecordsAndDetail() throws Exception {
		MoneyListActivity list = money();
		// The label shows the backend's balance string exactly as stored, between tabs and
		// followed by "\t¥".
		assertEquals("余额\t:\t" + user1("user_balance") + "\t¥|", texts(list.findViewById(R.id.balance)));
		assertEquals(records("money_records"), rows(list).size());
		assertTrue(rows(list).contains("-50.00|提现到微信|2016-04-10 15:30:00|"));
		assertTrue(open(list, "提现到微信", MoneyDetailActivity.class).contains("-50.00|类型|提现|时间|2016-04-10 15:30:00|状态|已到账|"));
		String recharge = open(list, "微信充值", MoneyDetailActivity.class);
		assertTrue(recharge.contains("+150.00|类型|充值|时间|2016-04-01 10:00:00|"));
		// Only the withdrawal detail has a 状态 line; the recharge detail must have none.
		assertFalse(recharge.contains("状态"));
	}

	@Test
	public void rechargeShowsRulesAndPayStandInAnswersUnpaid() throws Exception {
		MoneyListActivity list = money();
		click(list, R.id.recharge);
		RechargeActivity recharge = next(list, RechargeActivity.class);
		assertEquals("¥" + user1("user_balance") + "|", texts(recharge.findViewById(R.id.money)));
		click(recharge, R.id.rule);
		WebView web = (WebView) next(recharge, WebActivity.class).findViewById(R.id.webview);
		// The rule text reaches the WebView through loadData, which the shadow records, so the
		// test waits for it.
		waitFor("guide text", () -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("充值与提现"));
		click(recharge, R.id.recharge);
		WithdrawActivity w = amount(recharge, "30");
		// The amount screen closes as soon as it has sent the pay request.
		assertTrue(w.isFinishing());
		WXPayEntryActivity pay = next(w, WXPayEntryActivity.class);
		// With the reset outcome the pay answer is errCode -2. The pay screen then toasts 取消支付 and
		// closes, the cached balance stays the backend's, and the recharge screen stays open for
		// another try.
		assertEquals("取消支付", toast());
		assertTrue(pay.isFinishing());
		assertEquals(user1("user_balance"), EvePaperApplication.getUserBalance().user_balance);
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void paidRechargeRaisesBalanceAndClosesRechargeScreens() {
		MoneyListActivity list = money();
		float before = balance();
		click(list, R.id.recharge);
		RechargeActivity recharge = next(list, RechargeActivity.class);
		// errCode 0 makes the pay request answer as paid; WeChat also counts as installed.
		WXAPIFactory.setTestOutcome(true, 0);
		click(recharge, R.id.recharge);
		WXPayEntryActivity pay = next(amount(recharge, "30"), WXPayEntryActivity.class);
		assertEquals("30元|", texts(pay.findViewById(R.id.money)));
		assertEquals(before + 30, balance(), 0.001f);
		// Rebuilding the pay screen from the same intent with a saved state, as after rotation,
		// must not add the 30 a second time. The balance check that follows shows it was not added
		// again.
		Robolectric.buildActivity(WXPayEntryActivity.class, pay.getIntent()).setup(new Bundle()); // recreated on rotation
		assertEquals(before + 30, balance(), 0.001f);
		click(pay, R.id.finish);
		assertTrue(pay.isFinishing());
		assertTrue(recharge.isFinishing());
		// A float prints like "130.0" (100.0f + 30), which differs from the stored format, so only
		// containment is checked.
		assertTrue(texts(list.findViewById(R.id.balance)).contains(String.valueOf(before + 30)));
		// Destroying the recharge and list screens must remove exactly their two receivers for
		// this action.
		int listening = listening("com.dorridor.evepaper.rechargsuccess");
		getInstrumentation().callActivityOnDestroy(recharge);
		getInstrumentation().callActivityOnDestroy(list);
		assertEquals(listening - 2, listening("com.dorridor.evepaper.rechargsuccess"));
	}

	@Test
	public void withdrawWithinBalanceIsRecordedAsProcessing() throws Exception {
		MoneyListActivity list = money();
		float before = balance();
		int count = records("money_records");
		click(list, R.id.recharge);
		RechargeActivity recharge = next(list, RechargeActivity.class);
		click(recharge, R.id.reflect);
		// Reflect starts the withdraw screen only after the phone check passes.
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves that intent queued for
		// the next call in amount.
		waitFor("phone check", () -> shadowOf(recharge).peekNextStartedActivity() != null);
		WithdrawActivity w = amount(recharge, "30");
		// The screen closes only once the backend has accepted the withdrawal, so the test waits
		// for it.
		waitFor("withdrawal", w::isFinishing);
		assertEquals("提现申请已提交", toast());
		assertEquals(before - 30, Float.parseFloat(user1("user_balance")), 0.001f);
		assertEquals(before - 30, balance(), 0.001f);
		assertTrue(recharge.isFinishing());
		// The list reloads by itself and should gain exactly one record over the count taken
		// before.
		waitFor("list refreshed", () -> rows(list).size() == count + 1);
		assertTrue(texts(list.findViewById(R.id.balance)).contains(String.valueOf(before - 30)));
		assertTrue(rows(list).get(0).startsWith("-30.00|提现到微信|"));
		// The list is newest first, so the new withdrawal is row 0. Its detail must show the same
		// time as that row and the status 处理中.
		assertTrue(open(list, "-30.00", MoneyDetailActivity.class).contains("-30.00|类型|提现|时间|" + time(rows(list).get(0)) + "|状态|处理中|"));
	}

	@Test
	public void withdrawalsLeaveTheBalanceInCents() throws Exception {
		MoneyListActivity list = money();
		// The balance must start at 100.00, because 100.00 − 23.45 − 40 must give exactly "36.55".
		// That holds only if the balance is kept in cents and not as a float sum.
		for (String amount : new String[] { "23.45", "40" }) {
			click(list, R.id.recharge);
			// Each round opens a new recharge screen, since a successful withdrawal closes the
			// last one.
			RechargeActivity recharge = next(list, RechargeActivity.class);
			click(recharge, R.id.reflect);
			waitFor("phone check", () -> shadowOf(recharge).peekNextStartedActivity() != null);
			waitFor("withdrawal", amount(recharge, amount)::isFinishing);
		}
		assertEquals("36.55", user1("user_balance"));
		assertEquals("余额\t:\t36.55\t¥|", texts(list.findViewById(R.id.balance)));
	}

	@Test
	public void withdrawNeedsPhoneAndWeChatAndBalance() throws Exception {
		// An empty phone makes reflect show a popup instead of a screen. Its enter button closes
		// the popup and starts nothing.
		setUser1("user_phone", "");
		MoneyListActivity list = money();
		int count = records("money_records");
		click(list, R.id.recharge);
		RechargeActivity recharge = next(list, RechargeActivity.class);
		click(recharge, R.id.reflect);
		waitFor("popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.enter).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(recharge).getNextStartedActivity());
		setUser1("user_phone", "13800000001");
		// openId "-1" counts as WeChat not bound, which gives the 请先绑定微信 toast and no screen.
		EvePaperApplication.setOpenId("-1");
		click(recharge, R.id.reflect);
		waitFor("WeChat check", () -> "请先绑定微信".equals(toast()));
		assertNull(shadowOf(recharge).getNextStartedActivity());
		EvePaperApplication.setOpenId("wx-openid-0001");
		click(recharge, R.id.reflect);
		waitFor("phone check", () -> shadowOf(recharge).peekNextStartedActivity() != null);
		WithdrawActivity w = amount(recharge, "");
		assertEquals("请输入金额", toast());
		// Half a yuan over the cached balance is refused on the screen with 余额不足, before any
		// request is sent.
		enter(w, String.valueOf(balance() + 0.5f));
		assertEquals("余额不足", toast());
		// The backend balance drops to 10.00 while the app still holds the old one. 50 therefore
		// passes the local check and is refused by the backend with 提现失败, and neither the balance
		// nor the records change.
		setUser1("user_balance", "10.00");
		enter(w, "50");
		waitFor("refusal", () -> "提现失败".equals(toast()));
		assertFalse(w.isFinishing());
		assertEquals("10.00", user1("user_balance"));
		assertEquals(count, records("money_records"));
	}

	@Test
	public void pointsListShowsTotalRecordsAndDetail() throws Exception {
		PersonalCenterActivity c = centre();
		click(c, R.id.integral);
		IntegralListActivity list = next(c, IntegralListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor("points records", () -> lv.getAdapter().getCount() > 0);
		// The total is the backend's user_integral string between tabs, followed by 分.
		assertEquals("总额\t:\t" + user1("user_integral") + "分|", texts(list.findViewById(R.id.integral)));
		assertEquals(records("integral_records"), rows(list).size());
		assertTrue(rows(list).contains("+20|分享奖励|2016-04-02 20:00:00|"));
		assertTrue(open(list, "分享奖励", IntegralDetailActivity.class).contains("+20|类型|分享奖励|时间|2016-04-02 20:00:00|"));
	}

	@Test
	public void walletNeedsLogin() {
		// With "-1" as the user id, both wallet buttons toast 请先登录 and open LoginActivity instead
		// of the list.
		EvePaperApplication.setUserId("-1");
		PersonalCenterActivity c = start(PersonalCenterActivity.class);
		for (int id : new int[] { R.id.money, R.id.integral }) {
			click(c, id);
			assertEquals("请先登录", toast());
			next(c, LoginActivity.class);
		}
	}
}
