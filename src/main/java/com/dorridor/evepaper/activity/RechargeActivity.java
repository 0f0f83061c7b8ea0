/*
 * Shows the user's balance and offers top-up, withdrawal and a terms page. Top-up and withdrawal
 * both open WithdrawActivity and differ only in its "title" extra. A withdrawal first asks the
 * server whether a phone is bound: if not, a popup is shown, and if so, the open id must also
 * differ from "-1". The activity registers with MoneyListActivity and with a receiver for
 * Contact.Tag.RECHARGSUCCESS that closes it, and it unregisters that receiver in onDestroy.
 */
package com.dorridor.evepaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.PopupWindowUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends EvePaperBaseActivity {
	private MyTextView money, rule;
	private PopupWindowUtil mPopupwindow;
	/**
	 * This value is in dp and is turned into pixels with dp2px before it is used as the popup
	 * height.
	 */
	private final static int POPUPWINDOW_HEIGHT = 130;
	private View viewRoot;
	private MyBrocastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept because the popup needs it as the anchor view for show.
		viewRoot = View.inflate(this, R.layout.rechargeactivity, null);
		setContentView(viewRoot);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		MoneyListActivity.addActivity(this);
		View pwView = View.inflate(this, R.layout.rechargepopupwindow, null);
		mPopupwindow = new PopupWindowUtil(this, pwView);
		mPopupwindow.setHeight(ConversionUtil.dp2px(this, POPUPWINDOW_HEIGHT));
		IntentFilter filter = new IntentFilter(Contact.Tag.RECHARGSUCCESS);
		receiver = new MyBrocastReceiver();
		registerReceiver(receiver, filter);
		pwView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupwindow.dismiss();
			}
		});
	}

	@Override
	protected void initView() {
		money = (MyTextView) findViewById(R.id.money);
		rule = (MyTextView) findViewById(R.id.rule);
	}

	@Override
	protected void initData() {
		// This relies on a balance already stored in EvePaperApplication, which getUserBalance in
		// PersonalCenterActivity sets.
		money.setText("¥" + EvePaperApplication.getUserBalance().user_balance);
	}

	@Override
	protected void initClick() {
		findViewById(R.id.recharge).setOnClickListener(this);
		findViewById(R.id.reflect).setOnClickListener(this);
		rule.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rule:
			Bundle bundle = new Bundle();
			String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_guide";
			WebActivity.toActivity(this, "data", "null", url, bundle, "服务条款");
			break;
		case R.id.recharge:
			Intent intent = new Intent(RechargeActivity.this, WithdrawActivity.class);
			intent.putExtra("title", "充值");
			startActivity(intent);
			break;
		case R.id.reflect:
			initPhoneNumberIsBind();
			break;

		default:
			break;
		}
	}

	private void initPhoneNumberIsBind() {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/is_bind_phone";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		VolleyTools volleyTools = new VolleyTools(this);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {

			@Override
			public void getString(String result) {
				// If the reply is malformed or lacks "results" or "is_bind", the exception is only
				// printed and the tap does nothing visible.
				try {
					JSONObject jsonObject1 = new JSONObject(result);
					JSONObject jsonObject2 = jsonObject1.getJSONObject("results");
					String isBind = jsonObject2.getString("is_bind");
					if (isBind.equals("true")) {
						if (hasBIndWeChat()) {
							Intent intent = new Intent(RechargeActivity.this, WithdrawActivity.class);
							intent.putExtra("title", "提现");
							RechargeActivity.this.startActivity(intent);
						} else {
							ShowPrompt.showToast(RechargeActivity.this, "请先绑定微信");
						}
					} else {
						// The popup is shown for any is_bind value other than "true".
						mPopupwindow.show(viewRoot);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean hasBIndWeChat() {
		// An open id of "-1" means none is bound.
		return !EvePaperApplication.getOpenId().equals("-1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in initMember; each instance registers its own
		// receiver.
		unregisterReceiver(receiver);
	}

	private class MyBrocastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast closes this screen, so it cannot keep showing the balance it
			// had before the recharge.
			RechargeActivity.this.finish();
		}

	}
}
