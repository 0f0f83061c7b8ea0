/*
 * Gives every test the same base: the custom runner, a reset backend store before each test, and a
 * wait after each test until the main looper and Volley's threads are quiet. The static helpers
 * build activities, click views, read toasts and visible texts, and simulate network changes. They
 * pump the main looper because the app's reply callbacks only run when it is idled.
 */
package com.dorridor.evepaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.TestBackend;

/** Base of the tests: one backend stand-in for the run, reset before each test; the app's requests go to it. */
@RunWith(TestBackend.class)
public abstract class AppTest {
	/**
	 * One server for all test classes; only its store is reset between tests, never the server
	 * itself.
	 */
	protected static final BackendServer server = TestBackend.SERVER;

	@Before
	public void resetBackend() {
		server.store.reset();
	}

	/**
	 * Each test ends when the replies it started are in: else a late one is delivered in the next test's set-up.
	 * Volley is idle when every dispatcher thread of every queue waits on empty queues; the replies' deliveries
	 * and the requests they start run on the main looper, so both must be quiet for a few rounds in a row.
	 */
	@After
	public void awaitOwnReplies() {
		// A one-element array lets the lambda keep the count; checks that come out quiet, quiet,
		// busy, quiet give 1, 2, 0, 1, so three quiet checks must come in a row. The leading
		// quiet[0] > 2 makes waitFor's final re-check return true without counting again.
		int[] quiet = { 0 };
		waitFor("the test's own replies", () -> quiet[0] > 2
				|| (quiet[0] = volleyIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) > 2);
	}

	private static boolean volleyIdle() {
		// Doubled and padded because enumerate drops threads that do not fit into the array.
		Thread[] threads = new Thread[Thread.activeCount() * 2 + 16];
		// Only threads in the current thread group are looked at.
		int n = Thread.currentThread().getThreadGroup().enumerate(threads);
		for (int i = 0; i < n; i++) {
			String name = threads[i].getClass().getName();
			if (name.equals("com.android.volley.NetworkDispatcher") || name.equals("com.android.volley.CacheDispatcher")) {
				// Any state other than WAITING, such as running a request, counts as busy.
				if (threads[i].getState() != Thread.State.WAITING) {
					return false;
				}
				// A waiting dispatcher can still have queued work, so every BlockingQueue field is
				// read by reflection and must be empty.
				for (Field f : threads[i].getClass().getDeclaredFields()) {
					if (BlockingQueue.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						try {
							if (!((BlockingQueue<?>) f.get(threads[i])).isEmpty()) {
								return false;
							}
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
		return true;
	}

	/** Runs the main looper until the condition holds (Volley answers from its own threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// At most 400 rounds of idling plus 20 ms, roughly 8 s, before the final assert fails.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				// The sleep lets Volley's threads run and post their replies between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Sets the active network (null: offline) and tells the app. */
	public static void network(NetworkInfo info) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// The broadcast lets the app's receivers react, and idle delivers it before the method
		// returns.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <A extends Activity> A start(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <A extends Activity> A start(Class<A> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The activity that the given one started last, built and shown. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from, Class<A> cls) {
		// Takes the intent from Robolectric's queue of started activities, so each start can be
		// used only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), cls.getName().equals(intent.getComponent().getClassName()));
		return start(cls, intent);
	}

	/** How many registered receivers listen for the action. */
	public static int listening(String action) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			n += w.getIntentFilter().hasAction(action) ? 1 : 0;
		return n;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		// idle runs whatever the click posted; network replies still need waitFor.
		v.performClick();
		idle();
	}

	/** All visible texts under a view, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden or gone views are skipped together with everything under them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no separator; for example, texts A, empty and B give "A|B|".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
