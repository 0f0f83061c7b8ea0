/*
 * Hands WeChat callbacks to the Umeng WXCallbackActivity base class, adding no behaviour of its
 * own.
 */
package com.dorridor.evepaper.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
