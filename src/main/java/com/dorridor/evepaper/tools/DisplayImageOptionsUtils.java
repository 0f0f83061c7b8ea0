/*
 * Shows images through the Universal Image Loader singleton. A URL that contains "http" anywhere
 * is passed as is; any other value is treated as a server path, so "uploads/a.png" becomes
 * Contact.Ip.IMAGEIP + "uploads/a.png". For a null or empty URL, the first overload shows the
 * loadingimage drawable and the second leaves the view unchanged.
 */
package com.dorridor.evepaper.tools;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;

public class DisplayImageOptionsUtils {
	private static DisplayImageOptionsUtils instance = null;

	public void displayImage(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl)) {
			if(imageUrl.contains("http")){
				ImageLoader.getInstance().displayImage(imageUrl, imageView,
						EvePaperApplication.getOptions());
			}else{
				imageUrl = Contact.Ip.IMAGEIP+imageUrl;
				ImageLoader.getInstance().displayImage(imageUrl, imageView,
						EvePaperApplication.getOptions());
			}
		} else {
			imageView.setImageResource(R.drawable.loadingimage);
		}
	}

	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options) {
		if (!TextUtils.isEmpty(imageUrl)) {
			if(imageUrl.contains("http")){
				ImageLoader.getInstance().displayImage(imageUrl, imageView,
						options);
			}else{
				imageUrl = Contact.Ip.IMAGEIP+imageUrl;
				ImageLoader.getInstance().displayImage(imageUrl, imageView,
						options);
			}
		}
	}

	/**
	 * Creates the single instance on the first call and checks again under the class lock, so two
	 * threads that pass the outer check still create only one.
	 */
	public static final DisplayImageOptionsUtils getInstance() {
		if (instance == null) {
			synchronized (DisplayImageOptionsUtils.class) {
				if (instance == null) {
					instance = new DisplayImageOptionsUtils();
				}
			}
		}
		return instance;
	}

}
