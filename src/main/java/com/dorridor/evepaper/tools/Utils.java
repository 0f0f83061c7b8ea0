/*
 * Small checks on text views and strings, plus a url rewrite that points the app at another server
 * through a system property.
 */
package com.dorridor.evepaper.tools;

import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

public class Utils {

	/**
	 * 判断是否为空：null、去掉首尾空格后为空的文字或输入框、空的集合
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		// A TextView is judged by its text, so a field holding only spaces counts as empty; any
		// other non-null type, such as a number, is never empty.
		if (obj instanceof TextView) {
			obj = ((TextView) obj).getText();
		}
		if (obj instanceof CharSequence) {
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		return false;
	}

	/**
	 * 输入框的内容是否与字符串相同
	 */
	public static boolean equals(TextView textView, String str) {
		// This is an exact comparison without trimming, unlike isEmpty.
		return textView.getText().toString().equals(str);
	}

	/**
	 * With the system property evepaper.server set (for example "http://127.0.0.1:8012/"), a url on
	 * one of the app's fixed server addresses is sent there instead. Unset, the url stays as it is.
	 */
	public static String redirect(String url) {
		String server = System.getProperty("evepaper.server");
		if (server == null || url == null) {
			return url;
		}
		for (String host : new String[] { "http://203.0.113.10:8012/", "http://203.0.113.1:8012/" }) {
			if (url.startsWith(host)) {
				// Only the host prefix is replaced and the rest of the path is kept, so the
				// property value should end with '/' as the hosts do.
				return server + url.substring(host.length());
			}
		}
		return url;
	}

}
