/*
 * Shows the result screen for a WeChat payment. onCreate reads the SDK's result extras from the
 * launching intent once. A zero error code shows the pay amount held in EvePaperApplication and
 * adds it to the shared user balance, while cancel (-2) or failure (-1) shows a toast and closes
 * at once. Tapping back or finish sends the recharge-success broadcast and closes.
 */
package com.dorridor.evepaper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.view.MyTextView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.Set;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private MyTextView money;
	private MyTextView finish;
	private RelativeLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionsuccessactivity);
		String log = "com.dorridor.evepaper";
		Log.e(log, "callback onCreat");
		money = (MyTextView) findViewById(R.id.money);
		finish = (MyTextView) findViewById(R.id.finish);
		back = (RelativeLayout) findViewById(R.id.back);
		ShowPrompt.showDeBugToast(WXPayEntryActivity.this, "callback onCreat");
		Bundle bundle = getIntent().getExtras();
		// Joins every extra into one log line as key = value pairs, each followed by " & ".
		StringBuffer sb = new StringBuffer();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			sb.append(key);
			sb.append(" = ");
			sb.append(bundle.get(key));
			sb.append(" & ");
		}
		Log.e(log, sb.toString());
		int errCode = bundle.getInt("_wxapi_baseresp_errcode");
		// Only a zero code shows the amount; any code other than 0, -1 or -2 leaves the screen
		// open with no amount shown.
		if (errCode == 0) {
			money.setText(EvePaperApplication.getPayMoney() + "元");
		}
		if (errCode == 0 && savedInstanceState == null) {
			// 充值成功（重建时已加过）
			UserBalance userBalance = EvePaperApplication.getUserBalance();
			// Balance and pay amount are stored as text, so both are parsed to float, e.g. 12.5
			// plus 10 gives 22.5, which is stored back as a string.
			float balance = Float.parseFloat(userBalance.user_balance);
			float pay = Float.parseFloat(EvePaperApplication.getPayMoney());
			balance = balance + pay;
			userBalance.user_balance = String.valueOf(balance);
			EvePaperApplication.setUserBalance(userBalance);
		} else if (errCode == -2) {
			ShowPrompt.showToast(WXPayEntryActivity.this, "取消支付");
			finish();
		} else if (errCode == -1) {
			ShowPrompt.showToast(WXPayEntryActivity.this, "支付失败");
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume, so the listeners are attached again each time the activity returns to
		// the foreground.
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.finish:
			// Back and finish send the same broadcast, so receivers of Contact.Tag.RECHARGSUCCESS
			// also run when the screen is left with back.
			Intent intent = new Intent(Contact.Tag.RECHARGSUCCESS);
			sendBroadcast(intent);
			finish();
			break;
		}
	}
}
