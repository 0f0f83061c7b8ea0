/*
 * Shows the image at url in imageView by handing both to the shared DisplayImageOptionsUtils
 * instance.
 */
package com.dorridor.evepaper.tools;

import android.widget.ImageView;

public class ImageTools {

	/**
	 * 加载图片，服务器的相对路径前补上图片服务器地址
	 */
	public static void loadImage(String url, ImageView imageView) {
		DisplayImageOptionsUtils.getInstance().displayImage(url, imageView);
	}

}
