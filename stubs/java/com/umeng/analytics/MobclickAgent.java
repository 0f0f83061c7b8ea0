// Stand-in for the Umeng analytics SDK's MobclickAgent: records nothing, no network.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	/**
	 * Umeng's SDK starts timing a session here, ended by onPause; this stub keeps no state.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}
}
