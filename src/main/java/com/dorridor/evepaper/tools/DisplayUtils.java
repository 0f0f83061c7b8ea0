/*
 * Converts between px and dp using the system density, rounding to nearest; at density 2.0, 15 dp
 * gives 30 px.
 */
package com.dorridor.evepaper.tools;

import android.content.res.Resources;

/**
 * 屏幕密度辅助类
 */
public class DisplayUtils {

	public final static float DENSITY = Resources.getSystem()
			.getDisplayMetrics().density;

	public static int pixelToDip(int size) {
		return (int) (size / DENSITY + 0.5f);
	}

	public static int dipToPixel(int size) {
		return (int) (size * DENSITY + 0.5f);
	}
}
