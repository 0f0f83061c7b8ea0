/*
 * Robolectric tests drive the news screens (the home banner and cards, NewDetailActivity's
 * comments, praise and share, and SearchActivity's hot keys and history), the VolleyTools list
 * request and the update download through ApkDownload. They run against the in-process server's
 * store and routes. Static state outlives a test: EvePaperApplication login fields, the shared
 * preferences, the UMSocialService outcome (reset after each test) and the evepaper.server
 * property. Tests that point the property at a dead port restore it in finally. awaitOwnReplies is
 * called before such a swap so no pending request goes to the wrong address.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.MainActivity;
import com.dorridor.evepaper.activity.NewDetailActivity;
import com.dorridor.evepaper.activity.SearchActivity;
import com.dorridor.evepaper.activity.ShareWebActivity;
import com.dorridor.evepaper.adapter.SearchResultAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.ApkDownload;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.VolleyTools;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.controller.UMSocialService;
import it.sephiroth.android.library.widget.HListView;

public class NewsTest extends AppTest {

	@After
	public void resetShare() {
		UMSocialService.setTestOutcome(null, -1);
	}

	private static MainActivity home() {
		// is_guide false makes MainActivity open the home screen directly.
		EvePaperApplication.getSp().edit().putBoolean("is_guide", false).commit();
		MainActivity home = start(MainActivity.class);
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor("banner", () -> banner.getAdapter() != null);
		return home;
	}

	/** The first stored row that matches, as JSON (the store's rows come from another class loader). */
	private static String stored(String table, String field, String value) {
		List<?> rows = server.store.where(table, field, value);
		// An empty string when nothing matches, so a contains check simply fails.
		return rows.isEmpty() ? "" : String.valueOf(rows.get(0));
	}

	private static void login() {
		// Unlike the disclosure tests, no User object is set; the id and effect flag are enough
		// for these screens.
		EvePaperApplication.setUserId("1");
		EvePaperApplication.setEffect(true);
	}

	private static NewDetailActivity detail(String id, int comments) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class).putExtra("new_id", id);
		NewDetailActivity d = start(NewDetailActivity.class, intent);
		// comments may be 0 for news without replies, which the wrapped adapter counts as empty.
		waitFor("comments", () -> comments(d).getCount() == comments);
		return d;
	}

	private static ListAdapter comments(NewDetailActivity d) {
		return ((HeaderViewListAdapter) ((ListView) d.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
	}

	private static View row(NewDetailActivity d, int i) {
		return comments(d).getView(i, null, null);
	}

	@Test
	public void homeBannerAndCardsOpenTheDetail() {
		login();
		MainActivity home = home();
		// The device id is set after start but before the click, and it appears in the URL, so the
		// URL is built at click time.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8600001");
		home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image).performClick();
		ShareWebActivity web = next(home, ShareWebActivity.class);
		assertTrue(web.getIntent().getStringExtra("url").endsWith("id=16&device_id=8600001&user_id=1"));
		home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.image).performClick();
		assertEquals("5", next(home, NewDetailActivity.class).getIntent().getStringExtra("new_id"));
		waitFor("news 5 without comments", () -> "暂无评论...".equals(toast()));

		// Card 2 shows 13 views. Opening it counts one view, so the store must reach 14, and after
		// the result is handed back the card must show 14 too.
		ViewGroup cards = (ViewGroup) ((HListView) home.findViewById(R.id.topiclist)).getChildAt(0);
		assertTrue(texts(cards.getChildAt(2)).contains("13\t浏览"));
		cards.getChildAt(2).performClick();
		NewDetailActivity d = next(home, NewDetailActivity.class);
		waitFor("counted", () -> stored("news", "news_id", "1").contains("\"look_sum\":\"14\"") && comments(d).getCount() == 5);
		d.finish();
		shadowOf(home).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(texts(cards.getChildAt(2)).contains("14\t浏览"));
	}

	@Test
	public void directBannerPageOpensWithoutADeviceId() {
		MainActivity home = home();
		home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image).performClick();
		// Logged out, the URL carries an empty device id and user_id -1.
		assertTrue(next(home, ShareWebActivity.class).getIntent().getStringExtra("url").endsWith("id=16&device_id=&user_id=-1"));
	}

	@Test
	public void detailShowsTheNewsAndPagesItsComments() throws Exception {
		// With three more replies, news 1 has two full pages of 5, so page 2 gives 10 and page 3
		// comes back empty.
		for (int i = 0; i < 3; i++) // two full pages
			server.store.add("news_replys", Store.obj("news_reply_id", "9" + i, "news_id", "1", "reply_user_id", "2",
					"reply_text", "又" + i, "reply_datetime", "2016-05-02 10:00:00"));
		NewDetailActivity d = detail("1", 5);
		String head = texts(d.findViewById(R.id.listview));
		assertTrue(head, head.contains("江滩春日花展开幕|晚报专题频道|2016-05-01 09:11:00|14浏览"));
		assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadData().data.contains("本报讯"));
		ListView list = (ListView) d.findViewById(R.id.listview);
		// replyslist jumps to the first comment, position 1 after the header.
		click(d, R.id.replyslist);
		assertEquals(1, list.getFirstVisiblePosition());
		scrollToEnd(list);
		waitFor("page 2", () -> comments(d).getCount() == 10);
		// Draining the looper first lets the footer finish its page-2 state before its view is
		// read.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		View state = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.state);
		// Reset so the null toast checked below proves that the empty page showed none.
		ShadowToast.reset();
		scrollToEnd(list);
		// The empty page must hide the footer's state view without a toast.
		waitFor("empty page 3", () -> state.getVisibility() == View.GONE);
		assertEquals(10, comments(d).getCount());
		assertEquals(null, toast());

		detail("3", 0);
		waitFor("none", () -> "暂无评论...".equals(toast()));
	}

	private static void scrollToEnd(ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		idle();
		// The scroll listener is private in AbsListView, so it is read by reflection and told the
		// list went idle while at its last row.
		Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
		scroll.setAccessible(true);
		((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void commentNeedsTextAndLoginThenAppears() {
		// Effect false means logged out, so a send with text goes to login.
		EvePaperApplication.setEffect(false);
		NewDetailActivity d = detail("2", 1);
		click(d, R.id.send);
		assertEquals("请输入正确评论内容...", toast());
		((EditText) d.findViewById(R.id.edittext)).setText("好消息");
		click(d, R.id.send);
		// A real login through LoginActivity against the fake server, waited on until it finishes
		// and sets the effect flag.
		LoginActivity a = next(d, LoginActivity.class);
		((EditText) a.findViewById(R.id.username)).setText("13800000001");
		((EditText) a.findViewById(R.id.password)).setText("123456");
		click(a, R.id.login);
		waitFor("profile", () -> a.isFinishing() && EvePaperApplication.isEffect());
		EvePaperApplication.setIs_forbidden(true);
		click(d, R.id.send);
		assertEquals("您的账户已被冻结，请联系相关客服人员进行解封", toast());
		EvePaperApplication.setIs_forbidden(false);
		click(d, R.id.send);
		// The new comment makes 2, shown as row 1.
		waitFor("comment", () -> comments(d).getCount() == 2);
		assertTrue(texts(row(d, 1)).contains("好消息"));
	}

	@Test
	public void praiseGoesUpAndDown() {
		login();
		NewDetailActivity d = detail("1", 5);
		row(d, 0).findViewById(R.id.clickpraise).performClick();
		// The row text starts with the praise count, 2 after the tap and 1 after the second.
		waitFor("praised", () -> texts(row(d, 0)).startsWith("2|"));
		assertEquals(R.drawable.alreadypraise, icon(d));
		row(d, 0).findViewById(R.id.clickpraise).performClick();
		waitFor("taken back", () -> texts(row(d, 0)).startsWith("1|"));
		assertEquals(R.drawable.newdetailunalreadypraise, icon(d));
	}

	private static int icon(NewDetailActivity d) {
		// Compares the resource the praise icon was created from.
		return shadowOf(((ImageView) row(d, 0).findViewById(R.id.praise)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void praiseNeedsAKnownUserAndOneTapAtATime() {
		// No user id, so praise opens login.
		NewDetailActivity d = detail("1", 5);
		row(d, 0).findViewById(R.id.clickpraise).performClick();
		next(d, LoginActivity.class);
		// An id with effect false is rejected as an unknown user.
		EvePaperApplication.setUserId("1");
		EvePaperApplication.setEffect(false);
		row(d, 0).findViewById(R.id.clickpraise).performClick();
		assertEquals("此用户不存在", toast());
		EvePaperApplication.setEffect(true);
		// The view is kept from one build. The second tap is on a freshly built row and the third
		// on the kept view; both must be refused while the first is pending.
		View praise = row(d, 1).findViewById(R.id.clickpraise);
		praise.performClick();
		row(d, 1).findViewById(R.id.clickpraise).performClick(); // redrawn while pending
		praise.performClick();
		assertEquals("您的操作太频繁了", toast());
		waitFor("one toggle", () -> "取消点赞成功...".equals(toast()));
		awaitOwnReplies();
		// After all pending replies, exactly one praise row is left in the store.
		assertEquals(1, server.store.all("news_reply_praises").size());
	}

	@Test
	public void shareIsReportedOnlyWhenDone() {
		NewDetailActivity d = detail("1", 5);
		// With no outcome set, the weibo share fails and the weixin one needs the client, so
		// nothing is reported.
		click(d, R.id.weibo);
		assertEquals("SINA分享失败", toast());
		click(d, R.id.weixin_friend);
		assertEquals("请先安装微信", toast());
		assertTrue(server.store.all("shares").isEmpty());
		// Outcome 200 makes the share succeed; news shares are stored with type 1.
		UMSocialService.setTestOutcome(null, 200);
		click(d, R.id.weibo);
		waitFor("reported", () -> stored("shares", "share_infomation_id", "1").contains("\"share_info_type\":\"1\""));
	}

	@Test
	public void searchListsOpensAndKeepsHistory() {
		SearchActivity s = start(SearchActivity.class);
		GridView hot = (GridView) s.findViewById(R.id.gridview);
		waitFor("hot keys", () -> hot.getAdapter() != null);
		// View 3 is reused for position 4 and then view 4 for position 0, so each divider's
		// visibility must be reset, not kept from the previous cell.
		View key = hot.getAdapter().getView(3, null, hot); // right column: no item divider
		key = hot.getAdapter().getView(4, key, hot); // reused at the last row's left
		assertEquals(View.VISIBLE + "|" + View.GONE, key.findViewById(R.id.itemwire).getVisibility() + "|" + key.findViewById(R.id.verticalwire).getVisibility());
		assertEquals(View.VISIBLE, hot.getAdapter().getView(0, key, hot).findViewById(R.id.verticalwire).getVisibility());
		click(s, R.id.search);
		assertEquals("请输入正确的查询内容", toast());
		EditText box = (EditText) s.findViewById(R.id.edittext);
		ListView list = (ListView) s.findViewById(R.id.listview);
		box.setText("地铁新线");
		click(s, R.id.search);
		waitFor("results", () -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("3", next(s, NewDetailActivity.class).getIntent().getStringExtra("new_id"));
		hot.performItemClick(null, 0, 0);
		assertEquals("地铁", box.getText().toString());
		// History is kept as one string, each entry followed by "|", in search order.
		waitFor("saved", () -> EvePaperApplication.getSp().getString("searchRecord", "").equals("地铁新线|地铁|"));
		// The imageview tap shows the history as the list: 2 entries. Fork removes the first and
		// clear empties the record.
		click(s, R.id.imageview);
		assertEquals(2, list.getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.fork).performClick();
		assertEquals("地铁|", EvePaperApplication.getSp().getString("searchRecord", ""));
		click(s, R.id.clearsearchrecord);
		assertEquals("", EvePaperApplication.getSp().getString("searchRecord", ""));
	}

	@Test
	public void searchWithoutMatchAndHistoryTappedWhileTyping() {
		EvePaperApplication.getSp().edit().putString("searchRecord", "高考|").commit();
		SearchActivity s = start(SearchActivity.class);
		ListView list = (ListView) s.findViewById(R.id.listview);
		EditText box = (EditText) s.findViewById(R.id.edittext);
		box.setText("地铁新线");
		click(s, R.id.search);
		// The adapter must be the results one, since the one history row would also count 1.
		waitFor("results", () -> list.getAdapter() instanceof SearchResultAdapter && list.getCount() == 1); // not the history's row
		box.setText("没有的事");
		click(s, R.id.search);
		waitFor("no match", () -> list.getCount() == 0);
		assertEquals("暂无数据", toast());
		box.setText("");
		// Typing shows the history. Tapping its row puts 高考 in the box and searches it.
		box.setText("天");
		list.performItemClick(null, 0, 0);
		assertEquals("高考", box.getText().toString());
		waitFor("results", () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void listRequestsEndWithoutAListOrAServer() {
		// The route answers OK with a null body; getClassList must still deliver one empty list.
		server.route("get/no_list", r -> new BackendServer.Reply(BackendServer.OK, null));
		List<List<String>> got = new ArrayList<>();
		new VolleyTools<String>(RuntimeEnvironment.getApplication()).getClassList(Contact.Ip.IP + Contact.Ip.GET + "no_list",
				"results", new TypeToken<List<String>>() {
				}.getType(), null, results -> got.add(results.getListData()));
		waitFor("an empty list", () -> got.size() == 1 && got.get(0).isEmpty());
		awaitOwnReplies();
		String up = System.getProperty("evepaper.server");
		// Port 1 on loopback has nothing listening, so every request fails.
		System.setProperty("evepaper.server", "http://127.0.0.1:1/"); // nothing answers there
		try {
			SearchActivity s = start(SearchActivity.class);
			GridView hot = (GridView) s.findViewById(R.id.gridview);
			waitFor("no hot keys", () -> hot.getAdapter() != null && hot.getAdapter().isEmpty());
			((EditText) s.findViewById(R.id.edittext)).setText("地铁新线");
			click(s, R.id.search);
			waitFor("search ended", () -> !ShadowDialog.getLatestDialog().isShowing());
			// 暂无数据 must have been shown at some point, and the failure message must be the last
			// toast.
			assertTrue(ShadowToast.showedToast("暂无数据") && "数据获取失败，请稍后再试".equals(toast()));
		} finally {
			System.setProperty("evepaper.server", up);
		}
	}

	/** The manifest's targetSdkVersion 19 lets a service start from an implicit intent; Robolectric refuses any. */
	@Implements(className = "android.app.ContextImpl")
	public static class Pre21Context extends ShadowContextImpl {
		/**
		 * An empty body accepts any service intent, including the implicit one the update offer
		 * starts.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	@Test
	@Config(shadows = Pre21Context.class)
	public void updateOfferDownloadsTheApk() throws Exception {
		// Waits for startup to learn an apk URL; "-1" means no update.
		waitFor("update offer", () -> !"-1".equals(EvePaperApplication.getApkUrl()));
		File apk = new File(Contact.Name.APKPATH);
		// Deleted first so the bytes compared at the end come from this download.
		apk.delete();
		home();
		waitFor("asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Robolectric records started services instead of running them, so the service is built by
		// hand from the recorded intent.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.dorridor.evepaper.tools.ApkDownload", service.getAction());
		Robolectric.buildService(ApkDownload.class, service).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle progress = null; // the progress shown last before the download completes
		// Up to 400 steps of 20 ms each, ending when the install activity starts. The progress is
		// read before each task, so it keeps the last one shown before completion.
		for (int i = 0; i < 400 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			progress = shadowOf(nm).size() == 0 ? null : shadowOf(nm).getAllNotifications().get(0).extras;
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		int size = server.store.image("apk/evepaper.apk").length;
		// Both progress and max must equal the apk's byte size.
		assertEquals(size + "/" + size, progress.getInt(Notification.EXTRA_PROGRESS) + "/" + progress.getInt(Notification.EXTRA_PROGRESS_MAX));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.store.image("apk/evepaper.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	@Config(shadows = Pre21Context.class)
	public void updateDownloadFailureIsShown() {
		waitFor("update offer", () -> !"-1".equals(EvePaperApplication.getApkUrl()));
		home();
		waitFor("asked", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		awaitOwnReplies();
		String up = System.getProperty("evepaper.server");
		// The server is swapped only for the click, so the download intent built then points at
		// the dead port; the service runs after the property is restored.
		System.setProperty("evepaper.server", "http://127.0.0.1:1/"); // nothing answers there
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		} finally {
			System.setProperty("evepaper.server", up);
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ApkDownload.class, service).create();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("failure shown", () -> shadowOf(nm).size() == 1
				&& "下载失败！".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
		// After the failure the service stops itself.
		assertEquals(service.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
	}
}
