/*
 * Shows short Android toasts, with a variant that shows only while EvePaperApplication.isDeBug()
 * returns true.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;
import android.widget.Toast;

import com.dorridor.evepaper.base.EvePaperApplication;

public class ShowPrompt {

	public ShowPrompt() {
		super();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload hands msg to Toast.makeText as a string resource id, not as text.
	 */
	public static void showToast(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDeBugToast(Context context, String msg) {
		if (EvePaperApplication.isDeBug()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
