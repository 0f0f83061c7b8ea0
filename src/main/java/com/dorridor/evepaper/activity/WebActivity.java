/*
 * Shows a titled WebView whose content depends on the flag extra. For url it loads the address
 * directly; for data it requests the data string as an address through VolleyTools and renders the
 * returned user_guide_text field as HTML. Any other flag leaves the WebView empty.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends EvePaperBaseActivity {

	private Intent intent;
	private WebView webview;
	private MyTextView title;
	private String flag;
	private String url;
	private String data;
	private Bundle bundle;
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The four init steps run in this order after super.onCreate, since initData needs the
		// extras from initMember and the views from initView.
		setContentView(R.layout.webactivity);
		super.onCreate(savedInstanceState);
		initMember();
		initView();
		initData();
		initClick();
	}

	@Override
	protected void initMember() {
		intent = getIntent();
		flag = intent.getStringExtra("flag");
		url = intent.getStringExtra("url");
		data = intent.getStringExtra("data");
		titleText = intent.getStringExtra("title");
		bundle = intent.getExtras();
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
		title.setText(titleText);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		if ("url".equals(flag)) {
			webview.loadUrl(url);
		} else if ("data".equals(flag)) {
			Map<String, String> params = new HashMap<>();
			VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(
					this);
			// The request sends no parameters and asks for the results field parsed as JsonObject;
			// only code 0 renders anything.
			volleyTools.getClass(this, data, params, JsonObject.class,
					"results", new VolleyTools.GetClassForHttp<JsonObject>() {
						@Override
						public void getClass(Results<JsonObject> results) {
							if (results.getCode() == 0) {
								try {
									// optString yields an empty string if user_guide_text is
									// absent, so the page then loads blank; a parse failure is
									// only printed.
									JSONObject jsonObject = new JSONObject(
											results.getDataStr());
									webview.loadData(
											jsonObject
													.optString("user_guide_text"),
											"text/html; charset=UTF-8", null);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

		}
	}

	@Override
	protected void initClick() {

	}

	/**
	 * 页面跳转
	 * 
	 * @param context
	 *            上下文对象
	 * @param flag
	 *            加载方式
	 * @param url
	 *            网址
	 * @param data
	 *            要传的字符串
	 * @param bundle
	 *            要传的bundle
	 * @param title
	 *            标题
	 */
	public static void toActivity(Context context, String flag, String url,
			String data, Bundle bundle, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("flag", flag);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("data", data);
		// putExtras runs last, so any flag, url, title or data key inside bundle replaces the
		// value put just above.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
