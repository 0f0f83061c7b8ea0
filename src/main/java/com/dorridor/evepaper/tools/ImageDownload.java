/*
 * Fetches one image by HTTP GET and streams it into filePath, 1 KB at a time. A relative url is
 * first prefixed with the image server address, and every url passes through Utils.redirect.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片保存到本地（在子线程中调用）
 */
public class ImageDownload {

	public static void startDownLoad(Context context, String url, String filePath) {
		// Any url without "http" in it is treated as relative.
		if (!url.contains("http")) {
			url = Contact.Ip.IMAGEIP + url;
		}
		File file = new File(filePath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Utils.redirect(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// A non-200 reply returns before any file is opened, so nothing is written.
			if (conn.getResponseCode() != 200) {
				return;
			}
			InputStream inputStream = conn.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed transfer deletes the partly written file, so no truncated image is left at
			// filePath.
			file.delete();
		}
	}

}
