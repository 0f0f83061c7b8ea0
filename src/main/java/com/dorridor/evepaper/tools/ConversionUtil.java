/*
 * Converts dp or sp to pixels, rounding by adding 0.5; sp uses the scaled density, so the result
 * follows the user's font size setting.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;

/**
 * dp、sp与像素之间的转换
 */
public class ConversionUtil {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

}
