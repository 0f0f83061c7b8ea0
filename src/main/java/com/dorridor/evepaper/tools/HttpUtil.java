/*
 * Builds request URLs that carry a time-based token. getUrl reduces a server time string to its
 * digits with getTime, prefixes a fixed string, hashes that with getMD5 and appends the hex digest
 * as the token query parameter.
 */
package com.dorridor.evepaper.tools;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpUtil {

	/**
	 * 把一个字符串加密成32位小写MD5
	 */
	private static String getMD5(String string) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that encoding.
			digest.update(string.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer md5Sb = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255; a byte 0x0a gives
				// "a", padded to "0a", so 16 digest bytes make 32 characters.
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				if (hex.length() == 1)
					md5Sb.append(0);
				md5Sb.append(hex);
			}
			return md5Sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable.
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getFormatTime() {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// Twelve digits: year, then month, day, hour and minute, in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		return format.format(date);
	}

	public static String getTime(String time) {
		Log.e("time", "time = " + time);
		StringBuffer sb = new StringBuffer();
		// Skips the last two characters and keeps decimal digits only: "ab12:34:56" (length 10)
		// scans indexes 0 to 7 and returns "1234"; input under three characters yields "".
		for (int i = 0; i < time.length() - 2; i++) {
			String char1 = time.charAt(i) + "";
			if (char1.matches("\\d")) {
				sb.append(char1);
			}
		}
		return sb.toString();
	}

	public static String getUrl(String url, String time) {
		// An empty time returns url untouched, with no token.
		return time.length() == 0 ? url : (url + "?token=" + getMD5("YOUR_TOKEN_SALT" + getTime(time)));
	}

}
