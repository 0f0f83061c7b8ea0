/*
 * Tests the joined-appointments list and the appointment detail, with its join button, comments,
 * praise and sharing, against the backend, including what is shown from the cache when offline.
 * The lists are ReFreshListView instances whose adapters are wrapped with header rows, so rows
 * reads the inner adapter and row renders one data row to its joined texts. pull imitates the drag
 * that loads the next page or refreshes, and detail opens an appointment and waits until its
 * header is filled in.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.dorridor.evepaper.activity.AboutDetailActivity;
import com.dorridor.evepaper.activity.AboutMeJoinActivity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.MainActivity;
import com.dorridor.evepaper.activity.MessageActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Message;
import com.dorridor.evepaper.view.ReFreshListView;
import com.umeng.socialize.controller.UMSocialService;

public class AppointmentTest extends AppTest {

	@After
	public void resetShare() {
		// Puts the share outcome back after shareGoesThroughThePopupAndIsReportedWhenDone changes
		// it.
		UMSocialService.setTestOutcome(null, -1);
	}

	private static ListAdapter rows(ListView l) {
		// Unwrapping gives counts and positions of data rows only, without headers or footers.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	private static String row(ListView l, int i) {
		return texts(rows(l).getView(i, null, l));
	}

	/** Scrolls to the end (start) and drags the list up (down) far enough to refresh it. */
	static void pull(ReFreshListView l, boolean up) {
		// Selecting the last or first row puts the list at that end, and scroll state 0 reports
		// the scroll as idle before the drag.
		l.setSelection(up ? l.getCount() - 1 : 0);
		idle();
		l.onScrollStateChanged(l, 0);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// All three events share time t. Going up, DOWN is at y 500 and MOVE and UP at -1000,
			// a 1500 px drag upward; going down, it is -1000 and then 500.
			l.onTouch(l, MotionEvent.obtain(t, t, action, 10, (action == MotionEvent.ACTION_DOWN) == up ? 500 : -1000, 0));
		}
		idle();
	}

	private static AboutDetailActivity detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AboutDetailActivity.class).putExtra("appointment_id", id);
		AboutDetailActivity d = start(AboutDetailActivity.class, i);
		// This text appears in the header only once the detail reply has been shown.
		waitFor("detail", () -> texts(d.findViewById(R.id.listview)).contains("人已加入"));
		return d;
	}

	private static ReFreshListView list(AboutDetailActivity d) {
		return (ReFreshListView) d.findViewById(R.id.listview);
	}

	private static int icon(View v) {
		// Icons are compared by the resource id their drawable was created from.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void joinedListPagesByFiveAndOpensADetail() {
		EvePaperApplication.getSp().edit().putBoolean("is_guide", false).commit();
		EvePaperApplication.setUserId("1");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.about);
		AboutMeJoinActivity a = next(home, AboutMeJoinActivity.class);
		ReFreshListView list = (ReFreshListView) a.findViewById(R.id.listview);
		// Pages hold five rows; user 1's second page adds one more.
		waitFor("page 1", () -> rows(list).getCount() == 5);
		assertTrue(row(list, 0).startsWith("已参加|美食探店|5月28日 晚上6点集合|地点：|吉庆街路口|主办：|吃货联盟|"));
		pull(list, true);
		waitFor("page 2", () -> rows(list).getCount() == 6);
		assertTrue(row(list, 5).contains("周末江滩骑行|"));
		// Position 6 counts the list's header, so it is the sixth data row, whose appointment id
		// is 1.
		list.performItemClick(null, 6, 0);
		assertEquals("1", next(a, AboutDetailActivity.class).getIntent().getStringExtra("appointment_id"));
	}

	@Test
	public void offlineJoinedListShowsEachCachedAppointmentOnce() {
		EvePaperApplication.setUserId("1");
		// Two online visits load both pages each, so both pages are cached twice; offline the list
		// must still show exactly five and then six rows.
		for (int visit = 0; visit < 2; visit++) {
			ReFreshListView list = (ReFreshListView) start(AboutMeJoinActivity.class).findViewById(R.id.listview);
			waitFor("page 1", () -> rows(list).getCount() == 5);
			pull(list, true);
			waitFor("page 2", () -> rows(list).getCount() == 6);
		}
		network(null);
		ReFreshListView list = (ReFreshListView) start(AboutMeJoinActivity.class).findViewById(R.id.listview);
		assertTrue(rows(list).getCount() == 5 && row(list, 0).contains("美食探店|"));
		// Offline, the downward pull at the top brings in the sixth cached row as well.
		pull(list, false);
		assertTrue(rows(list).getCount() == 6 && row(list, 5).contains("周末江滩骑行|"));
	}

	@Test
	public void messageOpensTheDetailWhichJoinsCancelsAndPagesComments() {
		EvePaperApplication.setUserId("1");
		MessageActivity m = start(MessageActivity.class);
		ListView messages = (ListView) m.findViewById(R.id.listview);
		waitFor("messages", () -> messages.getCount() > 0);
		for (int i = 0; i < messages.getCount(); i++) {
			// Only messages of type 3 are clicked; the started intent then leads to the
			// appointment detail.
			if ("3".equals(((Message) messages.getAdapter().getItem(i)).message_type)) {
				messages.performItemClick(null, i, 0);
			}
		}
		AboutDetailActivity d = next(m, AboutDetailActivity.class);
		waitFor("detail", () -> texts(d.findViewById(R.id.listview)).contains("人已加入"));
		String head = texts(d.findViewById(R.id.listview));
		assertTrue(head, head.contains("江城骑行社|周末江滩骑行|5月14日 上午9点集合|汉口江滩三阳路入口|23人已加入"));
		for (int id : new int[] { R.id.imageleft, R.id.imagemid, R.id.imageright }) {
			// Each of the three pictures must replace the loading placeholder.
			waitFor("picture", () -> icon(d.findViewById(id)) != R.drawable.loadingimage);
		}
		// User 1 has already joined, so the first click cancels (23 down to 22) and the second one
		// rejoins (back to 23).
		assertEquals(R.drawable.alreadyjoin, icon(d.findViewById(R.id.join)));
		click(d, R.id.join);
		waitFor("cancelled", () -> "取消加入...".equals(toast()));
		assertTrue(texts(d.findViewById(R.id.joinnumber)).startsWith("22人"));
		assertEquals(R.drawable.join, icon(d.findViewById(R.id.join)));
		click(d, R.id.join);
		waitFor("joined", () -> "加入成功...".equals(toast()));
		assertTrue(texts(d.findViewById(R.id.joinnumber)).startsWith("23人"));

		ReFreshListView list = list(d);
		waitFor("comments", () -> rows(list).getCount() == 5);
		pull(list, true);
		waitFor("page 2", () -> rows(list).getCount() == 6);
		assertTrue(row(list, 5).contains("带孩子可以吗？"));
	}

	@Test
	public void offlineDetailShowsTheDetailAndCommentsOpenedOnline() {
		EvePaperApplication.setUserId("1");
		AboutDetailActivity d = detail("1");
		waitFor("comments", () -> rows(list(d)).getCount() == 5);
		// The five comment rows are recorded as one string to compare with the offline view later.
		String comments = IntStream.range(0, 5).mapToObj(i -> row(list(d), i)).collect(Collectors.joining());
		// A second appointment is opened before going offline, and appointment 1's cached detail
		// and comments must still come back.
		detail("7");
		waitFor("no comments", () -> "暂无评论...".equals(toast()));
		network(null);
		// Reuses the first intent, so the same appointment_id 1 is requested offline.
		AboutDetailActivity again = start(AboutDetailActivity.class, d.getIntent());
		waitFor("cached detail", () -> texts(list(again)).contains("江城骑行社|周末江滩骑行|5月14日 上午9点集合|汉口江滩三阳路入口|23人已加入"));
		assertEquals(comments, IntStream.range(0, rows(list(again)).getCount()).mapToObj(i -> row(list(again), i)).collect(Collectors.joining()));
	}

	@Test
	public void detailWithOnePictureShowsIt() {
		// Edits the backend's stored JSON in place; removing index 2 before index 1 keeps the
		// second index valid and leaves one picture.
		JsonArray pictures = server.store.get("appointments", "appointment_id", "2").getAsJsonArray("images");
		pictures.remove(2);
		pictures.remove(1);
		AboutDetailActivity d = detail("2");
		waitFor("picture", () -> icon(d.findViewById(R.id.imageleft)) != R.drawable.loadingimage);
		waitFor("no comments", () -> "暂无评论...".equals(toast()));
	}

	@Test
	public void joinIsDeniedWhenFullAndNeedsALogin() {
		AboutDetailActivity d = detail("7");
		waitFor("no comments", () -> "暂无评论...".equals(toast()));
		// Without a user the join click opens login; with user 2 appointment 7 refuses, and its
		// count stays at 30.
		click(d, R.id.join);
		next(d, LoginActivity.class);
		EvePaperApplication.setUserId("2");
		click(d, R.id.join);
		waitFor("denied", () -> "不可加入...".equals(toast()));
		assertTrue(texts(d.findViewById(R.id.joinnumber)).startsWith("30人"));
	}

	@Test
	public void commentNeedsTextLoginAndAnOpenAccount() {
		AboutDetailActivity d = detail("1");
		waitFor("comments", () -> rows(list(d)).getCount() == 5);
		click(d, R.id.send);
		assertEquals("请填写正确评论内容...", toast());
		((EditText) d.findViewById(R.id.edittext)).setText("我也来");
		click(d, R.id.send);
		next(d, LoginActivity.class);
		EvePaperApplication.setUserId("2");
		// A frozen account is refused before anything is sent; once unfrozen, the new comment
		// arrives as data row 6.
		EvePaperApplication.setIs_forbidden(true);
		click(d, R.id.send);
		assertEquals("您的账户已被冻结，请联系相关客服人员进行解封", toast());
		EvePaperApplication.setIs_forbidden(false);
		click(d, R.id.send);
		waitFor("comment", () -> rows(list(d)).getCount() == 7);
		assertTrue(row(list(d), 6).contains("我也来"));
	}

	@Test
	public void praiseGoesUpAndBackDown() {
		EvePaperApplication.setUserId("1");
		AboutDetailActivity d = detail("1");
		ReFreshListView list = list(d);
		waitFor("comments", () -> rows(list).getCount() == 5);
		// The first rendered view is kept while a fresh rendering of row 0 is clicked as well; a
		// third click on the kept view, still pending, is refused with the too-frequent toast.
		View praise = rows(list).getView(0, null, list).findViewById(R.id.clickpraise);
		praise.performClick();
		rows(list).getView(0, null, list).findViewById(R.id.clickpraise).performClick(); // redrawn while pending
		praise.performClick();
		assertEquals("您的操作太频繁了", toast());
		waitFor("praised", () -> row(list, 0).startsWith("2|"));
		// Waits for every reply before counting rows, so a late request cannot change the count.
		awaitOwnReplies();
		assertEquals(2, server.store.all("appointment_reply_praises").size());
		assertEquals(R.drawable.alreadypraise, icon(rows(list).getView(0, null, list).findViewById(R.id.praise)));
		rows(list).getView(0, null, list).findViewById(R.id.clickpraise).performClick();
		waitFor("taken back", () -> "取消点赞成功...".equals(toast()));
		// Taking the praise back brings row 0 from 2 down to 1.
		assertTrue(row(list, 0).startsWith("1|"));
	}

	@Test
	public void shareGoesThroughThePopupAndIsReportedWhenDone() {
		EvePaperApplication.setUserId("1");
		AboutDetailActivity d = detail("1");
		click(d, R.id.more);
		click(d, R.id.share);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.weibo).performClick();
		// With the default outcome the share fails and nothing is reported; with 200 the share is
		// reported with share_info_type 2.
		assertEquals("SINA分享失败", toast());
		assertTrue(server.store.all("shares").isEmpty());
		UMSocialService.setTestOutcome(null, 200);
		click(d, R.id.share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weibo).performClick();
		waitFor("reported", () -> String.valueOf(server.store.all("shares")).contains("\"share_info_type\":\"2\""));
	}
}
