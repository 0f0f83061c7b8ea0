/*
 * Robolectric tests of the question and answer screens, covering the list with its categories,
 * filters and my-lists tabs, and asking, answering, praising, accepting and deleting. Favourites,
 * sharing and offline behaviour from the cache are covered too. found starts the questions from
 * the home screen so the user is loaded as the home loads it. Every list here has a header, so
 * counts come from the wrapped adapter and a row at index i is clicked at position i+1. Results
 * are checked on screen through the joined view texts and in the server store, including balances
 * and money records.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.time.Duration;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import com.dorridor.evepaper.activity.*;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Message;
import com.dorridor.evepaper.view.ReFreshListView;
import com.umeng.socialize.controller.UMSocialService;

public class QuestionTest extends AppTest {

	@After
	public void resetShare() {
		UMSocialService.setTestOutcome(null, -1);
	}

	/** FoundQuestion opened from the home, the user ("-1": none) loaded as the home does. */
	static FoundQuestion found(String user) {
		// Clears is_guide before the home starts; the user and balance are emptied so the home
		// loads them for the given id. "-1" means no user, so there is no profile to wait for.
		EvePaperApplication.getSp().edit().putBoolean("is_guide", false).commit();
		EvePaperApplication.setUserId(user);
		EvePaperApplication.setUser(null);
		EvePaperApplication.setUserBalance(null);
		MainActivity home = start(MainActivity.class);
		if (!"-1".equals(user))
			waitFor("profile", () -> EvePaperApplication.getCurrentUser() != null && EvePaperApplication.getUserBalance().user_balance != null);
		click(home, R.id.question);
		FoundQuestion f = next(home, FoundQuestion.class);
		waitFor("questions", () -> rows(page(f, 0)).getCount() > 0);
		return f;
	}

	static View page(FoundQuestion f, int i) {
		return f.getSupportFragmentManager().getFragments().get(i).getView();
	}

	static ListAdapter rows(View v) {
		// The wrapped adapter leaves out the list header, so its count is the number of question
		// or answer rows.
		return ((HeaderViewListAdapter) ((ListView) v.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
	}

	static String all(View v) {
		// Every row's joined text, one row per line, used for contains and regex checks.
		String s = "";
		for (int i = 0; i < rows(v).getCount(); i++)
			s += texts(row(v, i)) + "\n";
		return s;
	}

	static void toasted(String text) {
		waitFor(text, () -> text.equals(toast()));
	}

	static void show(View v, int count) {
		waitFor(count + " rows", () -> rows(v).getCount() == count);
	}

	static QuestionMessageActicity open(FoundQuestion f, int page, String text) {
		return opened(f, page, text).get();
	}

	/** Taps the row holding the text; the question screen's controller. */
	static ActivityController<QuestionMessageActicity> opened(FoundQuestion f, int page, String text) {
		View v = page(f, page);
		waitFor(text, () -> all(v).contains(text));
		// The row index is found in the wrapped adapter, so the click is at i + 1 past the header.
		// The detail screen is built from the started intent, and the controller is returned so a
		// test can pause and resume it.
		int i = 0;
		while (!texts(row(v, i)).contains(text))
			i++;
		((ListView) v.findViewById(R.id.listview)).performItemClick(null, i + 1, 0);
		ActivityController<QuestionMessageActicity> d = Robolectric.buildActivity(QuestionMessageActicity.class, shadowOf(f).getNextStartedActivity()).setup();
		waitFor("detail", () -> texts(d.get().findViewById(R.id.listview)).contains(text));
		return d;
	}

	/** Pulls up the list's footer. */
	static void pullUp(View v) throws Exception {
		// The footer listener is a private field, so it is read by reflection and called directly
		// instead of dragging the list.
		java.lang.reflect.Field f = ReFreshListView.class.getDeclaredField("onFooterReFreshingListener");
		f.setAccessible(true);
		((ReFreshListView.OnFooterReFreshingListener) f.get(v.findViewById(R.id.listview))).onFooterReFreshing();
	}

	static View w(Activity a) {
		return a.getWindow().getDecorView();
	}

	static View row(View v, int i) {
		// Each call makes a fresh view for the row, so a view taken earlier keeps its own
		// listeners after the list redraws.
		return rows(v).getView(i, null, null);
	}

	static void text(Activity a, String text) {
		((EditText) a.findViewById(R.id.edittext)).setText(text);
	}

	static void pick(Activity a, int yuan) {
		((NumberPicker) a.findViewById(R.id.numberPicker1)).setValue(yuan);
		// Sets the yuan wheel and confirms with the reward's yes button.
		click(a, R.id.moneyyes);
	}

	static String balance(String id) {
		// The store keeps the balance as text with two decimals, e.g. "97.50".
		return Store.str(server.store.user(id), "user_balance");
	}

	static Uri png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes an 8×8 PNG so a real image file exists for the pick and camera results.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	static int chips(View v) {
		return ((AdapterView<?>) v.findViewById(R.id.horizontallistview)).getAdapter().getCount();
	}

	static void chip(View v, int i) {
		((AdapterView<?>) v.findViewById(R.id.horizontallistview)).performItemClick(null, i, i);
	}

	static ViewGroup strip(Activity a, int id) {
		// The first child of the container holds the item views of a horizontal strip.
		return (ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	@Test
	public void categoriesFiltersAndMyLists() throws Exception {
		FoundQuestion f = found("1");
		View main = page(f, 0);
		// Rows read as category|time|title|asker|answers. The first page holds 5 and a pull-up
		// adds one.
		assertTrue(all(main).startsWith("生活|2016-05-05 11:00:00|小区停车位怎么申请？|晚报读者|1人回答|"));
		assertEquals(5, rows(main).getCount());
		pullUp(main);
		show(main, 6);
		// Category 1 leaves 2 questions; the no-reward filter then leaves 1, and the no-answer
		// filter leaves none, with an empty-data toast.
		chip(main, 1);
		show(main, 2);
		click(f, R.id.more);
		assertEquals(View.VISIBLE, main.findViewById(R.id.choice).getVisibility());
		main.findViewById(R.id.nomoney).performClick();
		show(main, 1);
		assertTrue(all(main).contains("小区停车位"));
		main.findViewById(R.id.noanswer).performClick();
		toasted("暂无数据");
		assertEquals(0, rows(main).getCount());
		String[] mine = { "交通\\|.*从汉口.*美食\\|.*豆皮", "生活\\|.*小区停车位.*教育\\|.*小学报名.*生活\\|.*下水道", "医疗\\|.*周末哪家医院.*交通\\|.*从汉口" };
		int[] tabs = { R.id.myanswer, R.id.mysend, R.id.mycolloction };
		for (int i = 0; i < 3; i++) {
			click(f, tabs[i]);
			View v = page(f, i + 1);
			// 2 + i % 2 gives counts of 2, 3 and 2 for the three tabs. The (?s) lets the regex
			// span the rows' line breaks.
			show(v, 2 + i % 2);
			assertTrue(all(v).matches("(?s).*" + mine[i] + ".*"));
		}
	}

	@Test
	public void loggedOutGoesToLogin() {
		FoundQuestion f = found("-1");
		// Each my-list tab, the ask button and any row lead a logged-out user to login.
		for (int id : new int[] { R.id.myanswer, R.id.mysend, R.id.mycolloction, R.id.send }) {
			click(f, id);
			next(f, LoginActivity.class);
		}
		((ListView) page(f, 0).findViewById(R.id.listview)).performItemClick(null, 1, 0);
		next(f, LoginActivity.class);
	}

	@Test
	public void askWithCategoryPicturesAndReward() throws Exception {
		FoundQuestion f = found("1");
		click(f, R.id.send);
		SendQuestionActivity s = next(f, SendQuestionActivity.class);
		// Picks category 1 and then adds one picture from the album and one from the camera; the
		// camera's output file is written before its result arrives.
		strip(s, R.id.typelistview).getChildAt(1).findViewById(R.id.TextView).performClick();
		text(s, "江滩几点开放？");
		click(s, R.id.image);
		strip(s, R.id.imagelistview).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, s.findViewById(R.id.choicelayout).getVisibility());
		click(s, R.id.photoablum);
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(png(File.createTempFile("pic", ".png"))));
		// this platform media-scans file:// camera outputs of apps older than R; the code's era did not
		s.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		click(s, R.id.camera);
		png(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Three items show after both pictures; one deletion leaves one picture, shown as "1|".
		assertEquals(3, strip(s, R.id.imagelistview).getChildCount());
		strip(s, R.id.imagelistview).getChildAt(0).performClick();
		strip(s, R.id.imagelistview).getChildAt(0).findViewById(R.id.imagedelete).performClick();
		assertEquals("1|", texts(s.findViewById(R.id.imagenum)));
		((NumberPicker) s.findViewById(R.id.numberPicker2)).setValue(5);
		pick(s, 2);
		click(s, R.id.send);
		waitFor("sent", s::isFinishing);
		// The reward comes off the balance at once in memory ("97.5") and in the store ("97.50");
		// the new question 7 keeps the one remaining image.
		assertEquals("97.5", EvePaperApplication.getUserBalance().user_balance);
		assertEquals("97.50", balance("1"));
		assertEquals(1, server.store.get("questions", "question_id", "7").getAsJsonArray("images").size());
		// The ask screen's result is handed back to the list by hand so the list reloads, with the
		// new question first and also under my questions.
		shadowOf(f).receiveResult(new Intent(f, SendQuestionActivity.class), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor("listed", () -> all(page(f, 0)).startsWith("交通|2") && all(page(f, 0)).contains("|江滩几点开放？|"));
		click(f, R.id.mysend);
		waitFor("mine", () -> all(page(f, 2)).contains("江滩几点开放"));
	}

	@Test
	public void askRefusesEmptyTextNoCategoryAndRewardAboveBalance() {
		FoundQuestion f = found("2");
		click(f, R.id.send);
		SendQuestionActivity s = next(f, SendQuestionActivity.class);
		// Checks run in order: empty text, then no category, then a reward above the balance.
		click(s, R.id.send);
		assertEquals("内容不能为空", toast());
		text(s, "哪里能办居住证？");
		click(s, R.id.send);
		assertEquals("请先选择分类", toast());
		strip(s, R.id.typelistview).getChildAt(0).findViewById(R.id.TextView).performClick();
		pick(s, 1);
		click(s, R.id.send);
		// User 2's balance is 0.00, so even one yuan is refused; a zero reward is let through.
		assertEquals("你的余额不足,请充值", toast());
		pick(s, 0);
		// a spun reward turned down by "no" is not sent
		NumberPicker yuan = (NumberPicker) s.findViewById(R.id.numberPicker1);
		yuan.setValue(1);
		s.onValueChange(yuan, 0, 1);
		click(s, R.id.moneyno);
		click(s, R.id.send);
		waitFor("sent", s::isFinishing);
		assertEquals(0f, Float.parseFloat(EvePaperApplication.getUserBalance().user_balance), 0);
		assertEquals("0.00", balance("2"));
	}

	@Test
	public void detailPagesAnswersTakesOneAnswerAndPraise() throws Exception {
		// Adds six answers to question 5, times 04:00 to 09:00, so the newest, 答10, comes first
		// and the count reads 6.
		for (int i = 5; i <= 10; i++)
			server.store.add("question_answers", Store.obj("answer_id", "" + i, "question_id", "5", "answer_user_id", "2",
					"answer_text", "答" + i, "answer_datetime", "2016-05-05 0" + (i - 1) + ":00", "is_best_answer", "false"));
		QuestionMessageActicity d = open(found("1"), 0, "周末哪家医院");
		// The first page shows 5 answers; the pull-up brings the sixth.
		show(w(d), 5);
		assertTrue(texts(w(d)).matches(".*江城小记者的提问\\|.*\\|6人回答\\|0\\|江城小记者\\|答10\\|.*"));
		assertEquals(1, ((AdapterView<?>) d.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.moneylayout).getVisibility());
		pullUp(w(d));
		show(w(d), 6);
		click(d, R.id.send);
		// An empty answer is refused. A sent one makes 7 rows and disables the box with a hint,
		// since each user answers once.
		assertEquals("答案不能为空", toast());
		text(d, "周六上午有专家门诊");
		click(d, R.id.send);
		show(w(d), 7);
		assertTrue(texts(w(d)).contains("|7人回答|"));
		EditText box = (EditText) d.findViewById(R.id.edittext);
		assertEquals("已回答", box.getHint().toString());
		assertFalse(box.isEnabled());
		// The new answer adds a type-1 message, making two in the store.
		assertEquals(2, server.store.where("messages", "message_type", "1").size());
		View row = row(w(d), 0);
		row.findViewById(R.id.goodlayout).performClick();
		// A second tap, made while the first praise is still pending, is refused as too frequent.
		row(w(d), 0).findViewById(R.id.goodlayout).performClick(); // the row drawn again while the praise is pending
		assertEquals("您的操作太频繁了", toast());
		toasted("点赞成功");
		assertTrue(texts(row(w(d), 0)).startsWith("1|"));
		// The tap uses the row view taken before the praise, whose listener then cancels it,
		// bringing the count back to 0.
		row.findViewById(R.id.goodlayout).performClick();
		toasted("取消点赞成功");
		assertTrue(texts(row(w(d), 0)).startsWith("0|"));
	}

	@Test
	public void askerAcceptsBestAnswerAndDeletesQuestion() {
		// Counted first so the accept can be shown to add exactly one money record for user 2.
		int records = server.store.where("money_records", "user_id", "2").size();
		FoundQuestion f = found("1");
		QuestionMessageActicity d = open(f, 0, "家里的下水道");
		show(w(d), 1);
		assertTrue(texts(w(d)).matches(".*我的提问\\|.*\\|5\\.0\\|.*"));
		// an accept refused (the question closed meanwhile) can be tried again
		server.store.get("questions", "question_id", "2").addProperty("is_solve", "3");
		row(w(d), 0).findViewById(R.id.accept).performClick();
		toasted("采纳失败");
		server.store.get("questions", "question_id", "2").addProperty("is_solve", "1");
		row(w(d), 0).findViewById(R.id.accept).performClick();
		toasted("采纳成功");
		// Accepting pays the 5.0 reward to the answerer and hides the delete button. The question
		// is deleted from a second screen, after which it leaves both the list and my questions.
		assertEquals(View.GONE, d.findViewById(R.id.delete).getVisibility());
		assertEquals("5.00", balance("2"));
		assertEquals(records + 1, server.store.where("money_records", "user_id", "2").size());
		QuestionMessageActicity d2 = open(f, 0, "小学报名");
		d2.findViewById(R.id.delete).performClick();
		waitFor("deleted", d2::isFinishing);
		waitFor("relisted", () -> !all(page(f, 0)).contains("小学报名"));
		click(f, R.id.mysend);
		waitFor("mine", () -> all(page(f, 2)).contains("小区停车位") && !all(page(f, 2)).contains("小学报名"));
	}

	@Test
	public void deleteFromAMessageAfterLeavingQuestions() {
		EvePaperApplication.setUserId("2");
		// The question list is built and destroyed first, so the delete runs with no list screen
		// left to refresh.
		ActivityController<FoundQuestion> q = Robolectric.buildActivity(FoundQuestion.class).setup();
		waitFor("questions", () -> rows(page(q.get(), 0)).getCount() > 0);
		q.pause().stop().destroy();
		PersonalCenterActivity c = start(PersonalCenterActivity.class);
		click(c, R.id.message);
		MessageActivity m = next(c, MessageActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.listview);
		waitFor("messages", () -> lv.getAdapter().getCount() == 3);
		int i = 0;
		// Opens the first type-1 message, which leads to a question screen whose delete must still
		// succeed.
		while (!"1".equals(((Message) lv.getAdapter().getItem(i)).message_type))
			i++;
		lv.performItemClick(null, i, i);
		QuestionMessageActicity d = next(m, QuestionMessageActicity.class);
		waitFor("detail", () -> texts(w(d)).contains("从汉口"));
		d.findViewById(R.id.delete).performClick();
		waitFor("deleted", d::isFinishing);
		assertEquals("提问删除成功", toast());
	}

	@Test
	public void ownAnswerDeletesUnlessAccepted() throws Exception {
		// Adds user 2's answer to question 1 so that question keeps an answer after user 1 deletes
		// their own.
		server.store.add("question_answers", Store.obj("answer_id", "9", "question_id", "1", "answer_user_id", "2",
				"answer_text", "坐公交也行", "answer_datetime", "2016-05-01 08:30:00", "is_best_answer", "false"));
		FoundQuestion f = found("1");
		click(f, R.id.myanswer);
		QuestionMessageActicity d = open(f, 1, "哪里的豆皮");
		show(w(d), 1);
		// User 1's answer on this question can't be deleted; the refusal names acceptance or a
		// missing question as causes.
		row(w(d), 0).findViewById(R.id.delete).performClick();
		toasted("答案删除失败，可能已被采纳或问题不存在");
		QuestionMessageActicity d2 = open(f, 1, "从汉口");
		show(w(d2), 2);
		row(w(d2), 0).findViewById(R.id.delete).performClick();
		show(w(d2), 1);
		assertEquals("答案删除成功", toast());
		assertTrue(texts(w(d2)).contains("|1人回答|"));
		// a refresh after the delete keeps the other answer and adds a new one
		server.store.add("question_answers", Store.obj("answer_id", "10", "question_id", "1", "answer_user_id", "2",
				"answer_text", "打车最快", "answer_datetime", "2016-05-02 08:00:00", "is_best_answer", "false"));
		pullUp(w(d2));
		waitFor("refreshed", () -> texts(w(d2)).contains("打车最快") && texts(w(d2)).contains("坐公交也行"));
		// The deleted answer is gone from the store, while the pull-up kept answer 9 and added
		// answer 10.
		assertEquals(null, server.store.find("question_answers", "answer_id", "1"));
	}

	@Test
	public void favouriteAndShare() {
		FoundQuestion f = found("2");
		ActivityController<QuestionMessageActicity> c = opened(f, 0, "小学报名");
		QuestionMessageActicity d = c.get();
		click(d, R.id.colloction);
		toasted("收藏成功");
		// Clearing the toasts makes the second favourite prove its own success toast.
		ShadowToast.reset();
		// back on the screen, the star takes taps again
		c.pause().resume();
		click(d, R.id.colloction);
		toasted("收藏成功");
		click(f, R.id.mycolloction);
		waitFor("my favourites", () -> all(page(f, 3)).contains("小学报名"));
		// A failing and then a succeeding share; the wait confirms only one share record of type 4
		// is stored.
		for (int status : new int[] { -1, 200 }) {
			UMSocialService.setTestOutcome(null, status);
			click(d, R.id.share);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weibo).performClick();
			assertEquals(status < 0 ? "SINA分享失败" : "SINA分享成功", toast());
		}
		waitFor("shared", () -> server.store.where("shares", "share_info_type", "4").size() == 1);
		// two screens of one disclosure each favourite it: the second tap leaves it a favourite
		Intent hot = new Intent(f, HotMessageActicity.class).putExtra("broke_news_id", "1");
		HotMessageActicity[] two = { start(HotMessageActicity.class, hot), start(HotMessageActicity.class, hot) };
		waitFor("disclosures", () -> texts(w(two[0])).contains("东湖路段") && texts(w(two[1])).contains("东湖路段"));
		for (HotMessageActicity h : two) {
			ShadowToast.reset();
			click(h, R.id.colloction);
			toasted("收藏成功");
		}
		// Both screens report success, yet only one favourite row exists for the disclosure.
		assertEquals(1, server.store.where("broke_news_favorites", "broke_news_id", "1").size());
	}

	@Test
	public void offlineMyListsHoldEachCachedQuestionOnce() throws Exception {
		found("1");
		// Run 0 is online and fills the cache; runs 1 and 2 are offline and must show the same
		// counts of 2, 3 and 2, with no rows repeated by the second offline run.
		int[] tabs = { R.id.myanswer, R.id.mysend, R.id.mycolloction }, counts = { 2, 3, 2 };
		for (int run = 0; run < 3; run++) {
			if (run == 1)
				network(null);
			ActivityController<FoundQuestion> q = Robolectric.buildActivity(FoundQuestion.class).setup();
			for (int i = 0; i < 3; i++) {
				click(q.get(), tabs[i]);
				View v = page(q.get(), i + 1);
				// offline, a pull shows the first cached page
				if (run > 0)
					pullUp(v);
				show(v, counts[i]);
			}
			// leaving the screen writes no cached rows again
			q.pause().stop().destroy();
		}
	}

	@Test
	public void offlineListShowsTheLastOnlineRowsAndOpensAQuestion() throws Exception {
		FoundQuestion f = found("1");
		View v = page(f, 0);
		// Snapshot of the online first page, which the offline screen must match row for row.
		String online = all(v);
		pullUp(v);
		show(v, 6);
		click(f, R.id.myanswer);
		// Switching tabs and coming back reloads the main tab, dropping the pulled sixth row.
		click(f, R.id.back);
		// the main tab loads its classes and first rows again
		show(v, 5);
		open(f, 0, "小区停车位");
		chip(v, 1);
		show(v, 2);
		v.findViewById(R.id.nomoney).performClick();
		show(v, 1);
		// The active network is kept so it can be restored after the offline part.
		NetworkInfo wifi = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null);
		FoundQuestion again = start(FoundQuestion.class);
		View main = page(again, 0);
		assertEquals(online, all(main));
		// Offline, all 6 category chips still show, and category and filter still narrow the
		// cached rows to 2 and then 1.
		assertEquals(6, chips(main));
		chip(main, 1);
		show(main, 2);
		main.findViewById(R.id.nomoney).performClick();
		show(main, 1);
		assertEquals(6, chips(main));
		// the cached answer shows at once, from the first cached page
		assertTrue(texts(w(open(again, 0, "小区停车位"))).contains("带上房产证"));
		// back online, a category loads the classes and then its questions
		network(wifi);
		// Back online, category 0 shows the 5 first rows again and the chips stay at 6.
		chip(main, 0);
		show(main, 5);
		assertEquals(6, chips(main));
	}
}
