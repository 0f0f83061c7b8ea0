/*
 * Uses reflection to replace one static Typeface field, named by the caller, with a font loaded
 * from assets; views that read that field afterwards get the asset font.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * 用assets中的字体替换系统的默认字体
 */
public class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
