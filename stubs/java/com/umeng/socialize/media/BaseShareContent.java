// Stand-in for the Umeng social SDK's share content base: the setters the app calls; nothing is sent anywhere.
package com.umeng.socialize.media;

public class BaseShareContent {
	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void setShareImage(UMImage image) {
	}
}
