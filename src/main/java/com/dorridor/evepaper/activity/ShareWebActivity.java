/*
 * Shows a titled WebView with JavaScript enabled for a URL passed in the intent, and turns a visit
 * to one fixed share address into a native share popup. Back presses and the onClick handler both
 * walk the WebView's history before leaving the screen.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.SharePop;

@SuppressLint("JavascriptInterface")
public class ShareWebActivity extends EvePaperBaseActivity {

	private Intent intent;
	private WebView webview;
	private MyTextView title;
	private String url;
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		intent = getIntent();
		url = intent.getStringExtra("url");
		titleText = intent.getStringExtra("title");
		Log.e("ShareWebActivity", "url = " + url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		webview = (WebView) findViewById(R.id.webview);
		title = (MyTextView) findViewById(R.id.title);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initData() {
		Log.e("webview", "url = " + url);
		title.setText(titleText);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("onPageStarted", "url = " + url);
				// The match is an exact string comparison, so a query string or trailing slash on
				// the share address is not caught.
				if ("http://203.0.113.10/prize/share".equals(url)) {
					// 拦截分享地址，弹出分享窗口并退回上一页
					SharePop pop = new SharePop(ShareWebActivity.this,
							ShareWebActivity.this, type, "0");
					pop.setShareTitle("刮气的都来“武汉观”拆礼物啦");
					pop.setShareUrl("http://203.0.113.10/prize/download");
					pop.show(webview);
					// Going back takes the share address out of the WebView, so the page that
					// linked to it stays visible behind the popup.
					if (webview.canGoBack()) {
						webview.goBack();
					}
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}

		});
		webview.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The normal back behaviour runs only once the WebView has no history left.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initClick() {

	}

	@Override
	public void onClick(View v) {
		// Any click handled here goes back in web history first, whichever view was tapped.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 页面跳转
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            网址
	 * @param title
	 *            标题
	 */
	public static void toActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, ShareWebActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, which
		// Android otherwise rejects.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
