/*
 * Encodes a PNG-compressed bitmap, a string, a byte array or a char array to Base64 with
 * Base64.DEFAULT, which wraps long output into lines. Strings and chars are turned into bytes with
 * the platform default charset. PNG is lossless, so the quality value 100 has no effect.
 */
package com.dorridor.evepaper.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64tools {
	private static String result;
	
	public static String encodeBitmapToBase64(Bitmap bit){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes=baos.toByteArray();
		result=Base64.encodeToString(bytes, Base64.DEFAULT);
		return result;
	}
	
	public static String encodeStringToBase64(String reString){
		result = Base64.encodeToString(reString.getBytes(), Base64.DEFAULT);
		return result;
	}
	
	public static String encodeByteArrayToBase64(byte[] data){
		result = Base64.encodeToString(data, Base64.DEFAULT);
		return result;
	}
	
	public static String encodeCharArrayToBase64(char[] data){
		result = Base64.encodeToString(new String(data).getBytes(), Base64.DEFAULT);
		return result;
	}
}
