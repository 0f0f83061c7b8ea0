/*
 * Drives phone-number registration: the send control first checks that the number is not already
 * bound, then starts a countdown and asks the server for an SMS code, and the finish control
 * checks the typed code against it before posting the account. A Timer thread decrements the
 * shared EvePaperApplication.registerSMS each second and posts it to mHandler, which updates the
 * send label on the main thread and ends the cycle at zero. The remaining seconds and the received
 * code are kept in SharedPreferences under "registerSMS" and "registerValidateNumber", so
 * onDestroy can save a running countdown and initData can resume it. Sending is disabled by
 * removing the send click listener and re-enabled by setting it back.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.MD5;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.PopupWindowUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends EvePaperBaseActivity {
	private LinearLayout gender;
	private RelativeLayout finish;
	private TextWatcher mTextWatcher;
	/**
	 * Code last received from the server or restored from preferences; the finish handler compares
	 * the typed code against it.
	 */
	private String authCode;
	private MyTextView send;
	/**
	 * Created by startCountDown or initData; cancelled when the countdown reaches zero and again
	 * in onDestroy.
	 */
	private Timer timer;
	private MyTextView genderText;
	/**
	 * Holds "1" or "2" as chosen in the gender popup; while empty, registration is refused and
	 * finish keeps the grey background.
	 */
	private String selectGender;
	private PopupWindowUtil mPopupWindowUtil;

	private CheckBox rulestatue;
	private EditText username;
	private EditText password;
	private EditText invitecode;
	private EditText code;

	// what == 0 ends the countdown, any other value is the remaining seconds
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the main thread, so the Timer thread only sends numbers and
			// never touches views itself.
			switch (msg.what) {
			case 0:
				timer.cancel();
				send.setText("点击发送");
				// Each completed countdown raises the count, so the next startCountDown waits
				// longer (registerValdateCount * 60 seconds).
				EvePaperApplication.registerValdateCount++;
				// Clearing both keys stops initData from treating the countdown as still running
				// when the screen is opened again.
				EvePaperApplication.getSp().edit().putString("registerSMS", "")
						.commit();
				EvePaperApplication.getSp().edit()
						.putString("registerValidateNumber", "").commit();
				// Re-enables sending, which was disabled by removing this listener.
				send.setOnClickListener(RegisterActivity.this);
				break;
			default:
				send.setText(msg.what + "秒重发");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout is already in place when
		// the base class's onCreate runs.
		setContentView(R.layout.registeractivity);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initMember() {
		// One watcher is shared by all form fields, so any edit re-evaluates whether the finish
		// button looks enabled.
		mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				validateUserInput();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	protected void initView() {
		genderText = (MyTextView) findViewById(R.id.genderText);
		gender = (LinearLayout) findViewById(R.id.gender);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		invitecode = (EditText) findViewById(R.id.invitecode);
		code = (EditText) findViewById(R.id.code);
		send = (MyTextView) findViewById(R.id.send);
		rulestatue = (CheckBox) findViewById(R.id.rulestatue);

		finish = (RelativeLayout) findViewById(R.id.finish);

	}

	@Override
	protected void initData() {
		// resume a countdown that was still running when the activity was left
		if (!TextUtils.isEmpty(EvePaperApplication.getSp().getString(
				"registerValidateNumber", ""))) {
			// A stored code means a countdown was under way, so sending stays disabled.
			send.setOnClickListener(null);
			if (!TextUtils.isEmpty(EvePaperApplication.getSp().getString(
					"registerSMS", ""))) {
				// Restores the code and the seconds saved by onDestroy; Integer.valueOf parses the
				// string that was written there as registerSMS + "".
				authCode = EvePaperApplication.getSp().getString(
						"registerValidateNumber", "");
				EvePaperApplication.registerSMS = Integer
						.valueOf(EvePaperApplication.getSp().getString(
								"registerSMS", ""));
				timer = new Timer();
				// Uses the same one-second tick as startCountDown, continuing from the restored
				// value; with delay 0 a saved 37 is shown as 36 straight away.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						EvePaperApplication.registerSMS--;
						mHandler.sendEmptyMessage(EvePaperApplication.registerSMS);
					}
				}, 0, 1000);
			}
		} else {
			// No countdown is pending, so sending is enabled at once.
			send.setOnClickListener(this);
		}
	}

	@Override
	protected void initClick() {
		finish.setOnClickListener(this);
		gender.setOnClickListener(this);
		
		username.addTextChangedListener(mTextWatcher);
		password.addTextChangedListener(mTextWatcher);
		code.addTextChangedListener(mTextWatcher);
		// genderText is watched too, so setting it from the popup also re-evaluates the form.
		genderText.addTextChangedListener(mTextWatcher);
		invitecode.addTextChangedListener(mTextWatcher);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rule).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rule:
			Bundle bundle = new Bundle();
			String ruleUrl = "http://203.0.113.1:8012/evening_paper/index.php/get/user_guide";
			WebActivity.toActivity(this, "data", "null", ruleUrl, bundle, "服务条款");

			break;
		case R.id.back:
			finish();
			break;

		case R.id.send:
			if (Utils.isEmpty(username)) {
				ShowPrompt.showToast(this, "手机号码不能为空");
				return;
			}
			// Only the length is checked: the number must be exactly 11 characters.
			if (username.getText().length() != 11) {
				ShowPrompt.showToast(this, "手机号码不正确");
				return;
			}
			
			// Removing the listener stops repeat taps from sending more requests while the bind
			// check is in flight; every branch below that does not send an SMS restores it.
			this.send.setOnClickListener(null);
			
			String url = "http://203.0.113.1:8012/evening_paper/index.php/get/is_phone_already_bind";
			Map<String,String> params = new HashMap<String, String>();
			params.put("phone_number", username.getText().toString());
			VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(this);
			volleyTools.getClass(this, url , params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {
				@Override
				public void getClass(Results<JsonObject> results) {
					// Code 0 means the request succeeded; is_bind true means the number is already
					// registered, so no SMS is requested.
					if (results.getCode() == 0) {
						try {
							JSONObject resultJson = new JSONObject(results.getDataStr());
							boolean statue = resultJson.optBoolean("is_bind");
							if (statue) {
								ShowPrompt.showToast(RegisterActivity.this, "此号码已被注册");
								send.setOnClickListener(RegisterActivity.this);
							} else {
								// sendValidateNumber starts the countdown itself, so the listener
								// stays removed until mHandler ends it.
								sendValidateNumber();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							send.setOnClickListener(RegisterActivity.this);
						}
					} else {
						send.setOnClickListener(RegisterActivity.this);
					}
				}
			});
			
			break;

		case R.id.finish:
			// The code must be non-empty, exactly 6 characters and equal to authCode; it is
			// checked before the other fields, so a wrong code is reported first.
			if (Utils.isEmpty(code) || code.getText().length() != 6
					|| !Utils.equals(code, authCode)) {
				ShowPrompt.showToast(this, "验证码有误");
				return;
			}

			if (Utils.isEmpty(username)) {
				ShowPrompt.showToast(this, "账号不能为空");
				return;
			} else if (Utils.isEmpty(password)) {
				ShowPrompt.showToast(this, "密码不能为空");
				return;
			} else if(!rulestatue.isChecked()) {
				ShowPrompt.showToast(this, "请先同意服务条款");
				return;
			} else if(TextUtils.isEmpty(selectGender)) {
				ShowPrompt.showToast(this, "请选择性别");
				return;
			}

			// dialog is final so the callback can dismiss it, both after a JSONException and at
			// the end of the callback.
			final ProgressDialog dialog = ProgressDialog.show(this, "", "注册中...");

			params = new HashMap<String, String>();
			params.put("phone_number", username.getText().toString());
			// Only the MD5 hash of the password goes into the request.
			params.put("password", MD5.md5(password.getText().toString()));
			params.put("user_sex", selectGender);
			
			// The invite code is optional; when none is given, market_tid is sent as an empty
			// value.
			if(TextUtils.isEmpty(invitecode.getText().toString())) {
				params.put("market_tid", "");
			} else {
				params.put("market_tid", invitecode.getText().toString());
			}
			url = "http://203.0.113.1:8012/evening_paper/index.php/post/normal_register";
			
			 volleyTools = new VolleyTools<JsonObject>(this);
			volleyTools.getClass(this, url , params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {
				@Override
				public void getClass(Results<JsonObject> results) {
					try {
						if (results.getCode() == 0) {
							JSONObject resultJson = new JSONObject(results.getData().toString());
							ShowPrompt.showToast(RegisterActivity.this, "注册成功...");
							// On success both preference keys are cleared, so no countdown or code
							// carries over to a later registration.
							EvePaperApplication.getSp().edit()
									.putString("registerSMS", "").commit();
							EvePaperApplication.getSp().edit()
									.putString("registerValidateNumber", "")
									.commit();
							EvePaperApplication.clearNum();
							finish();
						}
					} catch (JSONException e) {
						dialog.dismiss();
						ShowPrompt.showDeBugToast(RegisterActivity.this, "注册失败,请重新注册...");
						e.printStackTrace();
					}
					// Reached on success, on a non-zero code and after a JSONException, so the
					// dialog is closed on all three paths.
					dialog.dismiss();
				}
			});
			break;
		case R.id.gender:
			View layout = View.inflate(RegisterActivity.this, R.layout.changegenderpopupwindow, null);
			mPopupWindowUtil = new PopupWindowUtil(this, layout);
			
			layout.findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The server receives "1" or "2"; the label shown to the user is set
					// separately.
					selectGender = "1";
					genderText.setText("男");
					mPopupWindowUtil.dismiss();
					validateUserInput();
				}
			});
			
			layout.findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectGender = "2";
					genderText.setText("女");
					mPopupWindowUtil.dismiss();
					validateUserInput();
				}
			});
			
			layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindowUtil.dismiss();
				}
			});
			
			mPopupWindowUtil = new PopupWindowUtil(RegisterActivity.this, layout);
			// The height is 140 dp, converted to pixels for the device density.
			mPopupWindowUtil.setHeight(ConversionUtil.dp2px(RegisterActivity.this, 140));
			mPopupWindowUtil.show(v);
			
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown starts before the request goes out, so the user cannot resend while the reply
	 * is pending.
	 */
	private void sendValidateNumber() {
		startCountDown();
		Map<String,String> params = new HashMap<String, String>();
		params.put("phone_number", username.getText().toString());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/cercificate_code";
		VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(this);
		volleyTools.getClass(this, url , params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {
			@Override
			public void getClass(Results<JsonObject> results) {
				try {
					if (results.getCode() == 0) {
						JSONObject resultJson = new JSONObject(results.getData().toString());
						String code = resultJson.optString("cercificate_code");
						// The code is saved in preferences so initData can restore it when the
						// activity is created again.
						EvePaperApplication.getSp().edit()
								.putString("registerValidateNumber", code).commit();
						authCode = EvePaperApplication.getSp().getString(
								"registerValidateNumber", "");
						ShowPrompt.showDeBugToast(RegisterActivity.this, authCode);
					} else {
						// Setting the counter to 1 makes the next tick drop it to 0, so mHandler
						// ends the countdown and re-enables sending at once instead of after the
						// full wait.
						EvePaperApplication.registerSMS = 1;
						ShowPrompt.showToast(RegisterActivity.this, "验证码发送失败，请重试");
					}
				} catch (JSONException e) {
					EvePaperApplication.registerSMS = 1;
					ShowPrompt.showToast(RegisterActivity.this, "验证码发送失败，请重试");
					e.printStackTrace();
				}
			}
		});
	}

	protected void startCountDown() {
		// The wait grows with registerValdateCount: for a count of 2 it is 120 seconds, and
		// because the delay is 0 the first tick already shows 119.
		EvePaperApplication.registerSMS = EvePaperApplication.registerValdateCount * 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The decrement runs on the Timer thread; the value reaches mHandler as msg.what,
				// so only the main thread updates the label.
				EvePaperApplication.registerSMS--;
				mHandler.sendEmptyMessage(EvePaperApplication.registerSMS);
			}
		}, 0, 1000);
	}

	@SuppressLint("NewApi")
	private void validateUserInput() {
		// Only the look of finish changes here; the invite code is not required, and the finish
		// click still runs its own checks whatever the background.
		if (TextUtils.isEmpty(selectGender)
				|| TextUtils.isEmpty(username.getText().toString().trim())
				|| TextUtils.isEmpty(code.getText().toString().trim())
				|| TextUtils.isEmpty(password.getText().toString().trim())) {
			finish.setBackground(getResources().getDrawable(R.drawable.saveblack));
		} else {
			finish.setBackground(getResources().getDrawable(R.drawable.save));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a running countdown is saved; when it reaches 0, mHandler has already cleared the
		// key.
		if (EvePaperApplication.registerSMS > 0) {
			EvePaperApplication.getSp().edit()
					.putString("registerSMS", EvePaperApplication.registerSMS + "")
					.commit();
		}
		// timer is null if this instance never started a countdown.
		if (timer != null) {
			timer.cancel();
		}

	}
}
