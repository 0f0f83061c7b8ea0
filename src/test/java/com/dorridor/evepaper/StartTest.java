/*
 * Robolectric tests of app start-up and the home screen, run against the test backend whose rows
 * sit in server.store. The first test only waits for the side effects of the startup requests. The
 * others launch MainActivity with the is_guide preference either unset or false, and follow the
 * screens it starts through the inherited start, next, click, idle and waitFor helpers. home() is
 * the shared setup: it forces the home screen and checks its banner and sections. The offline test
 * calls home() twice, so the second pass must work from what the first one loaded.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.dorridor.evepaper.activity.AboutMeJoinActivity;
import com.dorridor.evepaper.activity.FoundQuestion;
import com.dorridor.evepaper.activity.GuideActivity;
import com.dorridor.evepaper.activity.HotActivity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.MainActivity;
import com.dorridor.evepaper.activity.PersonalCenterActivity;
import com.dorridor.evepaper.activity.SearchActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.Contact;
import it.sephiroth.android.library.widget.HListView;

public class StartTest extends AppTest {

	@Test
	public void startUpCallsReachTheBackend() {
		// Each wait polls for one startup request's effect: a row in open_counts, guide HTML held
		// by the application, a non-empty file at IMAGEPATH, and an apk URL that is no longer
		// "-1".
		waitFor("open count", () -> !server.store.all("open_counts").isEmpty());
		waitFor("guide text", () -> EvePaperApplication.getHtml() != null);
		waitFor("ad image", () -> new File(Contact.Name.IMAGEPATH).length() > 0);
		waitFor("update offer", () -> !"-1".equals(EvePaperApplication.getApkUrl()));
		assertTrue(EvePaperApplication.getApkUrl().endsWith(".apk"));
	}

	@Test
	public void firstRunShowsTheGuideThenHome() {
		MainActivity main = start(MainActivity.class);
		// getBoolean("is_guide", true) defaults to true, so on a fresh preference store the
		// launcher counts as first run, finishes itself and hands over to GuideActivity.
		assertTrue(main.isFinishing());
		GuideActivity guide = next(main, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages. idle lets the pager create that page's fragment
		// before it is fetched by position from the fragment manager.
		pager.setCurrentItem(2);
		idle();
		Fragment last = guide.getSupportFragmentManager().getFragments().get(2);
		last.getView().findViewById(R.id.start).performClick();
		// Tapping start must store is_guide as false before home opens; otherwise every later
		// launch would show the guide again.
		assertFalse(EvePaperApplication.getSp().getBoolean("is_guide", true));
		MainActivity home = next(guide, MainActivity.class);
		assertFalse(home.isFinishing());
	}

	/**
	 * Marks the guide as seen so MainActivity stays open. It then waits for the banner and checks
	 * that it has one page per news row whose is_top is "true", and that each of the five
	 * horizontal lists has drawn a first item with child views.
	 */
	private static MainActivity home() {
		EvePaperApplication.getSp().edit().putBoolean("is_guide", false).commit();
		MainActivity home = start(MainActivity.class);
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager);
		waitFor("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		assertEquals(server.store.where("news", "is_top", "true").size(), banner.getAdapter().getCount());
		for (int id : new int[] { R.id.topiclist, R.id.hotlist, R.id.livinglist, R.id.deepreadlist, R.id.wuhanlist }) {
			assertTrue(((ViewGroup) ((HListView) home.findViewById(id)).getChildAt(0)).getChildCount() > 0);
		}
		return home;
	}

	@Test
	public void offlineHomeShowsTheCachedNews() {
		home();
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the active network and broadcasting CONNECTIVITY_ACTION is what makes the app
		// drop its network flag. idle delivers that broadcast before the flag is read.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(EvePaperApplication.isNetworkStatue());
		// The second home() now has to fill the banner and lists without a network, from data kept
		// by the first call.
		home();
	}

	@Test
	public void homeShowsBannerSectionsAndButtons() {
		MainActivity home = home();
		click(home, R.id.search);
		next(home, SearchActivity.class);
		click(home, R.id.disclose);
		next(home, HotActivity.class);
		click(home, R.id.question);
		next(home, FoundQuestion.class);
		click(home, R.id.about);
		// getNextStartedActivity removes the intent it returns, so each check sees only the latest
		// click. With no user id the about button leads to login; after setUserId("1") the same
		// button opens AboutMeJoinActivity, so these steps must stay in this order.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		EvePaperApplication.setUserId("1");
		click(home, R.id.about);
		assertEquals(AboutMeJoinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.my);
		next(home, PersonalCenterActivity.class);
	}
}
