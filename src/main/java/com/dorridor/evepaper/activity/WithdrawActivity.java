/*
 * Runs both the recharge form and the withdraw form, choosing between them by the title passed in
 * the intent. Recharge hands the typed amount to the WeChat SDK as a signed PayReq and closes.
 * Withdraw first checks the amount against the balance held by the application, then posts a
 * request. On success it lowers that balance locally and broadcasts the change.
 */
package com.dorridor.evepaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.MD5;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值/提现界面，由RechargeActivity传入title
 */
public class WithdrawActivity extends EvePaperBaseActivity {
	private TextView title;
	private EditText money;
	private boolean isRecharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.withdrawactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// The same extra decides both the shown title and the mode: only the exact recharge title
		// selects recharge, and any other title, or none, selects withdraw.
		isRecharge = "充值".equals(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title);
		money = (EditText) findViewById(R.id.money);
	}

	@Override
	protected void initData() {
		title.setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initClick() {
		findViewById(R.id.enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.enter) {
			String amount = money.getText().toString().trim();
			if (TextUtils.isEmpty(amount)) {
				ShowPrompt.showToast(this, "请输入金额");
			} else if (isRecharge) {
				pay(amount);
			} else if (Float.parseFloat(amount) > Float.parseFloat(EvePaperApplication.getUserBalance().user_balance)) {
				ShowPrompt.showToast(this, "余额不足");
			} else {
				withdraw(amount);
			}
		}
	}

	/**
	 * 微信支付，结果由WXPayEntryActivity接收
	 */
	private void pay(String amount) {
		// The amount is kept on the application because this screen finishes right after sending
		// the request.
		EvePaperApplication.setPayMoney(amount);
		PayReq req = new PayReq();
		req.appId = Contact.Key.WXAPP_ID;
		req.partnerId = Contact.Key.MCH_ID;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The signature is the MD5 of the request fields, joined as key=value in alphabetical key
		// order with the key appended, then uppercased.
		req.sign = MD5.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&timestamp=" + req.timeStamp + "&key=" + Contact.Key.KEY).toUpperCase();
		EvePaperApplication.getIwxapi().sendReq(req);
		finish();
	}

	private void withdraw(final String amount) {
		String url = Contact.Ip.IP + Contact.Ip.POST + "withdraw";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("openid", EvePaperApplication.getOpenId());
		appParams.put("amount", amount);
		VolleyTools<String> volleyTools = new VolleyTools<String>(this);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {

			@Override
			public void getString(String result) {
				try {
					// A missing status counts as -1, so only an explicit status 0 is success; an
					// unparsable response is reported as a failure too.
					if (new JSONObject(result).optInt("status", -1) == 0) {
						UserBalance userBalance = EvePaperApplication.getUserBalance();
						// The amount is rounded to two decimals before it is subtracted, e.g.
						// balance "10.00" minus "3.456" gives "6.54".
						userBalance.user_balance = new BigDecimal(userBalance.user_balance).subtract(new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP)).toPlainString();
						EvePaperApplication.setUserBalance(userBalance);
						sendBroadcast(new Intent(Contact.Tag.RECHARGSUCCESS));
						ShowPrompt.showToast(WithdrawActivity.this, "提现申请已提交");
						finish();
					} else {
						ShowPrompt.showToast(WithdrawActivity.this, "提现失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowPrompt.showToast(WithdrawActivity.this, "提现失败");
				}
			}
		});
	}
}
