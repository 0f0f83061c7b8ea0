/*
 * Returns the MD5 of a string as hex: each digest byte is masked to the range 0 to 255 and printed
 * as two lowercase digits, giving 32 characters. It returns null if MD5 is unavailable.
 */
package com.dorridor.evepaper.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 32位小写MD5
	 */
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

}
