/*
 * Converts dip to pixels with rounding, e.g. 10 dip at density 1.5 gives 15.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;

public class ABTextUtil {

	/**
	 * dip转换为像素
	 */
	public static int dip2px(Context context, int dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
