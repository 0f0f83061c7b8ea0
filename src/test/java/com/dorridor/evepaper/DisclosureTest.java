/*
 * Robolectric tests drive the disclosure screens (HotActivity's three pager pages, SendActivity
 * and HotMessageActicity) against the in-process server's store. They cover lists, posting with
 * pictures, comment paging and pull gestures, replies, praise, favourites, sharing, the offline
 * cache and the refusals. The helpers reach into the views: page() picks a pager fragment, list()
 * and count() read the data adapter wrapped behind the header adapter, and mine() shows a 我的 tab.
 * copies() grows store tables by reflection, and it must run before the load that should see the
 * rows. Login state in EvePaperApplication and the UMSocialService outcome are static and outlive
 * a test, so resetShare clears the share outcome after each one.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaStore;

import com.dorridor.evepaper.activity.*;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.HotReplys;
import com.dorridor.evepaper.model.User;
import com.dorridor.evepaper.view.*;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Installed for every test in the class, so the camera path in picture() gets a Uri without a
 * media provider.
 */
@Config(shadows = DisclosureTest.NoMediaScan.class)
public class DisclosureTest extends AppTest {

	/** Robolectric has no media provider to scan the camera's file:// output (targetSdk 19) into. */
	@Implements(MediaStore.class)
	public static class NoMediaScan extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@After
	public void resetShare() {
		// -1 clears the 200 outcome that praiseFavouriteAndShare sets, so a later test does not
		// inherit a successful share.
		UMSocialService.setTestOutcome(null, -1);
	}

	/**
	 * Needs both the id and a User. refusalsOfTheGates shows that an id with a null user gets the
	 * 用户数据获取中 toast, and reply() expects this nickname as the replying name in new rows.
	 */
	private static void login() {
		EvePaperApplication.setUserId("1");
		EvePaperApplication.setEffect(true);
		User u = new User();
		u.user_nickname = "晚报读者";
		EvePaperApplication.setUser(u);
	}

	/** The matching stored rows as JSON (the store's rows come from another class loader). */
	private static String stored(String table, String field, String value) {
		// Casting to List<?> lets String.valueOf render every matching row, so callers can run
		// contains or a regex over the JSON. No match gives "[]".
		return String.valueOf((List<?>) server.store.where(table, field, value));
	}

	/** Adds n copies of the table's first row to the live store, with the next ids and the field value given. */
	@SuppressWarnings("unchecked")
	private static void copies(String table, String id, int n, String field, String value) throws Exception {
		// The double cast is needed because the element type belongs to the other class loader.
		// The list is the live table, so the rows added below are served on the next request.
		List<Object> rows = (List<Object>) (List<?>) server.store.all(table);
		// The first row is the template, so an empty table throws here.
		Object first = rows.get(0);
		// The row's class is not visible to this loader, so addProperty and deepCopy are looked up
		// by name.
		Method set = first.getClass().getMethod("addProperty", String.class, String.class);
		for (int i = 0; i < n; i++) {
			Object c = first.getClass().getMethod("deepCopy").invoke(first);
			// The id is read from the size after each add. With 7 rows and n = 2 the copies get
			// ids 8 and 9, which assumes the existing ids run 1 to size.
			set.invoke(c, id, String.valueOf(rows.size() + 1));
			set.invoke(c, field, value);
			rows.add(c);
		}
	}

	private static void settle(long ms) {
		// idleFor moves the paused main looper's clock forward and runs posted tasks that fall due
		// within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Fragment page(HotActivity h, int i) {
		// The tests rely on the fragment order 0 爆料, 1 猛料, 2 我的.
		return h.getSupportFragmentManager().getFragments().get(i);
	}

	private static ReFreshListView list(Fragment f) {
		return (ReFreshListView) f.getView().findViewById(R.id.listview);
	}

	private static int count(Fragment f) {
		// The list adds a header and a footer, so the outer adapter's count would include them;
		// the wrapped adapter counts data rows only.
		return ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The 我的 tab i (commented, posted, favourites), shown. */
	private static Fragment mine(HotActivity h, int i) {
		int[] tab = { R.id.mydisclose, R.id.mysend, R.id.mycolloction };
		// Clicking the tab button shows its child fragment. Child fragments are indexed in the
		// same order as tab[].
		page(h, 2).getView().findViewById(tab[i]).performClick();
		return page(h, 2).getChildFragmentManager().getFragments().get(i);
	}

	@Test
	public void listsShowDiscloseHotAndMine() throws Exception {
		// The author's sex is changed before the activity is built, so the first load already
		// carries it.
		Object author = ((List<?>) server.store.where("users", "user_id", "2")).get(0);
		author.getClass().getMethod("addProperty", String.class, String.class).invoke(author, "user_sex", "0");
		var c = Robolectric.buildActivity(HotActivity.class).setup();
		HotActivity h = c.get();
		var pager = (android.support.v4.view.ViewPager) h.findViewById(R.id.viewpager);
		waitFor("爆料", () -> count(page(h, 0)) == 5);
		assertTrue(texts(list(page(h, 0))).contains("菜市场周末有本地草莓卖"));
		// the view of row 1 (a man) reused for row 0, whose author now has no sex: no icon
		ListAdapter rows = ((HeaderViewListAdapter) list(page(h, 0)).getAdapter()).getWrappedAdapter();
		// With a null convertView a fresh row is inflated, which gives the icon state for row 1
		// alone.
		View row = rows.getView(1, null, list(page(h, 0)));
		assertTrue(row.findViewById(R.id.sex).getBackground() != null);
		assertEquals(null, rows.getView(0, row, list(page(h, 0))).findViewById(R.id.sex).getBackground());
		click(h, R.id.disclose);
		waitFor("猛料", () -> count(page(h, 1)) == 3);
		// A full stop and restart must leave the pager on 猛料, item 1.
		c.pause().stop().restart().start().resume();
		assertEquals(1, pager.getCurrentItem());
		click(h, R.id.my);
		// While logged out, the 我的 button leads to LoginActivity instead of page 2.
		next(h, LoginActivity.class);
		login();
		click(h, R.id.my);
		View my = page(h, 2).getView();
		List<Fragment> tabs = page(h, 2).getChildFragmentManager().getFragments();
		waitFor("commented", () -> count(tabs.get(0)) == 2);
		// The posted tab has not been shown yet, so it has loaded nothing.
		assertEquals(0, count(tabs.get(1)));
		my.findViewById(R.id.mysend).performClick();
		waitFor("posted", () -> count(tabs.get(1)) == 3);
		my.findViewById(R.id.mycolloction).performClick();
		waitFor("favourites", () -> count(tabs.get(2)) == 1);
		// One more reply on disclosure 5 is added after the first load. Showing the commented tab
		// again must refetch it, taking the count from 2 to 3.
		copies("broke_news_replys", "reply_id", 1, "broke_news_id", "5");
		my.findViewById(R.id.mydisclose).performClick();
		waitFor("commented again", () -> count(tabs.get(0)) == 3);
		// back returns the pager to page 0, and the lifecycle cycle below must keep it there.
		click(h, R.id.back);
		c.pause().stop().restart().start().resume();
		assertEquals(0, pager.getCurrentItem());
	}

	private static ViewGroup strip(SendActivity s) {
		// The horizontal list's first child is the row of picture cells with the add cell last.
		return (ViewGroup) ((ViewGroup) s.findViewById(R.id.horizontallistview)).getChildAt(0);
	}

	/** The album or the camera answers with a small picture in the file. */
	private static void picture(SendActivity s, int button, File f) throws Exception {
		// The picker is started first; the file is written before the result comes back, as a real
		// picker would do.
		click(s, button);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera answers with no data intent, so the screen must read its fixed output file,
		// which is why callers pass temp_photo.jpg in external storage. The album answers with the
		// file's Uri.
		Intent data = button == R.id.camera ? null : new Intent().setData(Uri.fromFile(f));
		// Replies to the intent actually started, so the request code matches the one the activity
		// used.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		settle(300);
	}

	private static File png() throws Exception {
		// Only the suffix matters: refusalsOfTheGates shows a .gif is refused with the jpg or png
		// toast.
		return File.createTempFile("pick", ".png");
	}

	@Test
	public void postTextWithPicturesAndListsShowIt() throws Exception {
		login();
		HotActivity h = start(HotActivity.class);
		// The posted child fragment is taken before it is ever shown, so the last check covers a
		// refresh driven by the post's result.
		Fragment posted = page(h, 2).getChildFragmentManager().getFragments().get(1);
		waitFor("爆料", () -> count(page(h, 0)) == 5);
		click(h, R.id.send);
		SendActivity s = next(h, SendActivity.class);
		click(s, R.id.send);
		assertEquals("内容不能为空", toast());
		((EditText) s.findViewById(R.id.edittext)).setText("江滩的樱花开了");
		// "江滩的樱花开了" is 7 characters, shown against the 300 limit.
		assertEquals("7/300|", texts(s.findViewById(R.id.contentnum)));
		// Before any picture, the strip's only cell is the add cell, which opens the choice
		// layout.
		strip(s).getChildAt(0).performClick();
		settle(300);
		assertEquals(View.VISIBLE, s.findViewById(R.id.choicelayout).getVisibility());
		picture(s, R.id.photoablum, png());
		strip(s).getChildAt(1).performClick();
		settle(300);
		picture(s, R.id.camera, new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
		// Two pictures plus the add cell make 3 children.
		assertEquals(3, strip(s).getChildCount());
		assertEquals("2|", texts(s.findViewById(R.id.imagenum)));
		strip(s).getChildAt(0).performClick();
		// Deleting the first picture leaves 2 children and a count of 1.
		strip(s).getChildAt(0).findViewById(R.id.imagedelete).performClick();
		assertEquals(2, strip(s).getChildCount());
		assertEquals("1|", texts(s.findViewById(R.id.imagenum)));
		click(s, R.id.send);
		waitFor("posted", s::isFinishing);
		// The new disclosure is expected as id 8. Its images array must hold exactly one upload/
		// path, the picture left after the delete.
		assertTrue(stored("broke_news", "broke_news_id", "8").matches(".*樱花开了.*\"images\":\\[\"upload/[^\"]*\"\\].*"));
		// Hands SendActivity's result to HotActivity by hand; that result is what makes the lists
		// reload.
		shadowOf(h).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor("爆料 shows it", () -> count(page(h, 0)) == 8 && texts(list(page(h, 0))).contains("樱花开了"));
		waitFor("posted shows it", () -> count(posted) == 4);
	}

	private static HotMessageActicity detail(String id) {
		return start(HotMessageActicity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotMessageActicity.class).putExtra("broke_news_id", id));
	}

	private static ExpandableListAdapter comments(HotMessageActicity d) {
		return ((ReFreshExListView) d.findViewById(R.id.listview)).getExpandableListAdapter();
	}

	private static View group(HotMessageActicity d, int g) {
		// A null convertView and parent build a fresh view on each call, so it reflects the
		// adapter data at call time.
		return comments(d).getGroupView(g, true, null, null);
	}

	private static View child(HotMessageActicity d, int g, int c) {
		return comments(d).getChildView(g, c, true, null, null);
	}

	private static void move(ReFreshExListView lv, float... ys) {
		for (float y : ys) {
			// obtain(downTime, eventTime, action, x, y, metaState): only y varies. Calling onTouch
			// directly skips view dispatch.
			lv.onTouch(lv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		}
	}

	private static void drag(ReFreshExListView lv, float from, float to) {
		// A from larger than to (700 to 100) is a pull up at the list's end; to larger than from
		// is a pull down.
		move(lv, from, to);
		lv.onTouch(lv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
	}

	@Test
	public void detailShowsTheDisclosureAndPagesItsComments() throws Exception {
		// Four more reply rows make the comments exceed one page, so 5 groups load first and the
		// pull up brings a sixth.
		copies("broke_news_replys", "reply_id", 4, "reply_datetime", "2016-05-01");
		HotMessageActicity d = detail("1");
		var lv = (ReFreshExListView) d.findViewById(R.id.listview);
		waitFor("comments", () -> comments(d).getGroupCount() == 5 && comments(d).getChildrenCount(1) == 2);
		assertTrue(texts(lv).contains("江城小记者|2016-05-02 08:30:00|分享|东湖路段一棵大树倒在路边，已有工人在清理。|57 浏览"));
		assertTrue(texts(child(d, 1, 0)).contains("江城小记者 回复 晚报读者|谢谢提醒。"));
		((GridView) d.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		// Tapping the grid's second picture must open a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Selecting the last row puts the list at its end, so the 600 px upward drag loads the
		// next page.
		lv.setSelection(lv.getCount() - 1);
		settle(300);
		drag(lv, 700, 100);
		waitFor("more", () -> comments(d).getGroupCount() == 6);
		// Three seconds lets pending timers from the load settle before the next gesture.
		settle(3000);
		// One more reply gives the pull-down refresh a new row: 6 groups become 7.
		copies("broke_news_replys", "reply_id", 1, "reply_datetime", "2016-05-01");
		lv.setSelection(0);
		settle(300);
		// A 603 px downward pull from 100 to 703 must reach the 松开刷新 state before release.
		move(lv, 100, 700, 703);
		assertTrue(texts(lv).contains("松开刷新"));
		drag(lv, 703, 703);
		waitFor("refreshed", () -> comments(d).getGroupCount() == 7);
		// A touch during the refresh must not break it or start another.
		drag(lv, 10, 10); // a touch while it refreshes
		settle(3000);
		// DOWN at 400, then release at 405, is a 5 px pull, too small to refresh, so the header
		// must read 下拉刷新 again.
		lv.onTouch(lv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
		drag(lv, 405, 405);
		assertTrue(texts(lv).contains("下拉刷新"));
	}

	/** Taps a row's reply; the keyboard opens (the content shrinks), the text goes, the keyboard closes. */
	private static void reply(HotMessageActicity d, View row, String text, int g, int n) {
		row.findViewById(R.id.reply).performClick();
		// Bottom padding of 300 shrinks the content as the keyboard would; idle() lets layout
		// listeners see it before typing.
		d.findViewById(android.R.id.content).setPadding(0, 0, 0, 300);
		idle();
		EditText box = (EditText) d.findViewById(R.id.edittext);
		box.setText(text);
		click(d, R.id.send);
		// n is the child count expected in group g once the reply appears.
		waitFor(text, () -> comments(d).getChildrenCount(g) == n);
		d.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
		idle();
		// Once the keyboard closes, the hint returns to 评论, so the reply target is cleared.
		assertEquals("评论", box.getHint().toString());
		assertTrue(texts(child(d, g, n - 1)).contains("晚报读者 回复 江城小记者|" + text));
	}

	@Test
	public void commentAndReplyToCommentsAndReplies() throws Exception {
		// Four more inner replies give group 1 five children, with a more button on the last one.
		copies("broke_news_inner_replys", "inner_reply_id", 4, "reply_text", "好");
		HotMessageActicity d = detail("1");
		waitFor("comments", () -> comments(d).getGroupCount() == 2 && comments(d).getChildrenCount(1) == 5);
		// More on child 4 loads a sixth child; more on child 5 finds none and toasts.
		child(d, 1, 4).findViewById(R.id.more).performClick();
		waitFor("more", () -> comments(d).getChildrenCount(1) == 6);
		child(d, 1, 5).findViewById(R.id.more).performClick();
		waitFor("no more", () -> "没有更多了".equals(toast()));
		click(d, R.id.send);
		assertEquals("评论不能为空", toast());
		((EditText) d.findViewById(R.id.edittext)).setText("路已经通了");
		click(d, R.id.send);
		// Sending while logged out opens login. After login() the text is still in the box and the
		// next send posts it.
		next(d, LoginActivity.class);
		login();
		click(d, R.id.send);
		// After the reload the new comment is group 0, and the older group, now index 2, is back
		// to its first 5 children.
		waitFor("comment", () -> comments(d).getGroupCount() == 3 && comments(d).getChildrenCount(2) == 5);
		assertTrue(texts(group(d, 0)).contains("晚报读者|路已经通了|"));
		assertEquals(2, server.store.where("messages", "message_type", "2").size());
		// A reply to a comment becomes that group's first child. A reply to a reply in group 2 is
		// the seventh child there.
		reply(d, group(d, 1), "谢谢", 1, 1);
		reply(d, child(d, 2, 0), "不用谢", 2, 7);
		// Each reply stores a type-5 message; three are expected in all.
		assertEquals(3, server.store.where("messages", "message_type", "5").size());
	}

	@Test
	public void praiseFavouriteAndShare() {
		login();
		HotMessageActicity d = detail("1");
		waitFor("comments", () -> comments(d).getGroupCount() == 2);
		group(d, 1).findViewById(R.id.goodlayout).performClick();
		waitFor("praised", () -> "点赞成功".equals(toast()));
		// The group is rebuilt after each toggle, so the count shows the stored praise, 1 then 0.
		assertEquals("1|", texts(group(d, 1).findViewById(R.id.goodnum)));
		group(d, 1).findViewById(R.id.goodlayout).performClick();
		waitFor("taken back", () -> "取消点赞成功".equals(toast()));
		assertEquals("0|", texts(group(d, 1).findViewById(R.id.goodnum)));
		// more opens the menu that holds the favourite and share buttons.
		click(d, R.id.more);
		click(d, R.id.colloction);
		waitFor("favourite", () -> "收藏成功".equals(toast()));
		assertTrue(stored("broke_news_favorites", "broke_news_id", "1").contains("\"user_id\":\"1\""));
		click(d, R.id.colloction);
		// The repeated favourite is refused without waiting for the server.
		assertEquals("不能重复收藏", toast());
		// Outcome 200 makes the share succeed, so a share row of type 3 is stored for disclosure
		// 1.
		UMSocialService.setTestOutcome(null, 200);
		click(d, R.id.share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weibo).performClick();
		waitFor("shared", () -> stored("shares", "share_infomation_id", "1").contains("\"share_info_type\":\"3\""));
	}

	@Test
	public void offlineShowsTheCachedRowsAndOpenedItems() throws Exception {
		// One inner reply on reply 3 gives the fifth row's detail one group with one child.
		copies("broke_news_inner_replys", "inner_reply_id", 1, "from_broke_news_reply_id", "3");
		login();
		var c = Robolectric.buildActivity(HotActivity.class).setup();
		waitFor("爆料", () -> count(page(c.get(), 0)) == 5);
		// List positions include the header, so position 5 is the fifth row.
		list(page(c.get(), 0)).performItemClick(null, 5, 0);
		HotMessageActicity d = next(c.get(), HotMessageActicity.class);
		waitFor("comments", () -> comments(d).getGroupCount() == 1 && comments(d).getChildrenCount(0) == 1);
		// The first activity is destroyed before the network goes, so the new one must load from
		// the cache alone.
		c.pause().stop().destroy();
		network(null);
		HotActivity h = start(HotActivity.class);
		assertEquals(5, count(page(h, 0)));
		// Row 1 was never opened online, so it has no cached detail and is refused offline.
		list(page(h, 0)).performItemClick(null, 1, 0);
		assertEquals("请先连接网络", toast());
		list(page(h, 0)).performItemClick(null, 5, 0);
		HotMessageActicity again = next(h, HotMessageActicity.class);
		assertTrue(texts(again.findViewById(R.id.listview)).contains("地铁站口积水较深，出行请绕行。|131 浏览|"));
		assertTrue(texts(group(again, 0)).contains("今早路过确实很深。"));
		assertTrue(texts(child(again, 0, 0)).contains("谢谢提醒。"));
		// Disclosure 2 was never cached, yet favouriting and commenting on it must still succeed.
		HotMessageActicity uncached = detail("2");
		click(uncached, R.id.colloction);
		waitFor("favourite", () -> "收藏成功".equals(toast()));
		((EditText) uncached.findViewById(R.id.edittext)).setText("好");
		click(uncached, R.id.send);
		waitFor("comment", () -> "评论发表成功".equals(toast()));
	}

	/** Seven of each of my lists; offline each shows its first cached page once, however often shown. */
	@Test
	public void myTabsPageOnPullUp() throws Exception {
		// Four disclosures by user 1 join the three already posted, giving 7.
		copies("broke_news", "broke_news_id", 4, "user_id", "1");
		for (int i = 1; i <= 7; i++) {
			copies("broke_news_replys", "reply_id", 1, "broke_news_id", "" + i);
			copies("broke_news_favorites", "datetime", 1, "broke_news_id", "" + i); // no id: numbers the datetime
		}
		login();
		var c = Robolectric.buildActivity(HotActivity.class).setup();
		click(c.get(), R.id.my);
		for (int i = 0; i < 3; i++) {
			Fragment f = mine(c.get(), i);
			// Each list shows 5 rows first, and the pull up loads the remaining 2.
			waitFor("first page", () -> count(f) == 5);
			AppointmentTest.pull(list(f), true);
			waitFor("the rest", () -> count(f) == 7);
		}
		c.pause().stop().destroy();
		network(null);
		HotActivity h = start(HotActivity.class);
		click(h, R.id.my);
		// Showing each tab twice must not append the cached page again.
		for (int i : new int[] { 0, 1, 2, 0, 1, 2 }) {
			assertEquals(5, count(mine(h, i)));
		}
	}

	/** Opened online twice, then offline twice: each list, 我的爆料 too, shows each cached row once. */
	@Test
	public void offlineListsShowEachRowOnce() {
		login();
		for (int i = 0; i < 4; i++) {
			// Runs 0 and 1 are online and fill the cache; runs 2 and 3 are offline and must show
			// the same counts.
			if (i == 2) {
				network(null);
			}
			var c = Robolectric.buildActivity(HotActivity.class).setup();
			HotActivity h = c.get();
			click(h, R.id.my);
			// The order is posted, favourites, commented, matching the counts checked below.
			Fragment[] my = { mine(h, 1), mine(h, 2), mine(h, 0) };
			waitFor("lists", () -> count(page(h, 0)) == 5 && count(page(h, 1)) == 3 && count(my[0]) == 3
					&& count(my[1]) == 1 && count(my[2]) == 2);
			if (i >= 2) {
				// An offline pull up on 爆料 must not add rows.
				AppointmentTest.pull(list(page(h, 0)), true);
				assertEquals(5, count(page(h, 0)));
			}
			c.pause().stop().destroy();
		}
	}

	@Test
	public void refusalsOfTheGates() throws Exception {
		HotActivity h = start(HotActivity.class);
		click(h, R.id.send);
		next(h, LoginActivity.class);
		HotMessageActicity d = detail("1");
		waitFor("comments", () -> comments(d).getGroupCount() == 2);
		group(d, 1).findViewById(R.id.goodlayout).performClick();
		next(d, LoginActivity.class);
		click(d, R.id.colloction);
		next(d, LoginActivity.class);
		// An id with no User counts as loaded but still fetching the profile, so send is refused
		// with a toast.
		EvePaperApplication.setUserId("1");
		EvePaperApplication.setUser(null);
		click(h, R.id.send);
		assertEquals("用户数据获取中", toast());
		login();
		// A frozen account is refused before the comment is sent.
		EvePaperApplication.setIs_forbidden(true);
		((EditText) d.findViewById(R.id.edittext)).setText("好");
		click(d, R.id.send);
		assertTrue(toast().contains("冻结"));
		EvePaperApplication.setIs_forbidden(false);
		group(d, 1).findViewById(R.id.goodlayout).performClick();
		group(d, 1).findViewById(R.id.goodlayout).performClick(); // the group drawn again before the reply
		// The second tap comes while the first praise is pending and is rejected.
		assertEquals("您的操作太频繁了", toast());
		waitFor("one praise", () -> "点赞成功".equals(toast()));
		assertEquals("1|", texts(group(d, 1).findViewById(R.id.goodnum)));
		// Only one praise row may be stored for that reply.
		String reply = ((HotReplys.HotReply) comments(d).getGroup(1)).reply_id;
		assertEquals(1, server.store.where("broke_news_reply_praises", "reply_id", reply).size());
		click(h, R.id.send);
		SendActivity s = next(h, SendActivity.class);
		picture(s, R.id.photoablum, File.createTempFile("pick", ".gif"));
		assertEquals("目前只支持上传jpg或png图像", toast());
		// Six pictures fill the strip, so the add button refuses a seventh.
		for (int i = 0; i < 6; i++) {
			picture(s, R.id.photoablum, png());
		}
		assertEquals(6, strip(s).getChildCount());
		click(s, R.id.image);
		assertEquals("图片数已达上限", toast());
	}
}
