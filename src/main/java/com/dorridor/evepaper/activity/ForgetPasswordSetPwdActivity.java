/*
 * Second step of password recovery: it gets an SMS verification code for the phone number passed
 * in the intent, checks the code the user types against it, and posts the new password as an MD5
 * hash. The code, its phone number and the seconds left before a resend are saved in the
 * preferences from EvePaperApplication.getSp(), so reopening the screen during a countdown reuses
 * the same code instead of asking for a new one. A Timer ticks once per second on a background
 * thread and sends the remaining seconds to mHandler. mHandler updates the resend label on the
 * main thread and, at zero, clears the stored code and allows a resend.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.MD5;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordSetPwdActivity extends EvePaperBaseActivity {
	private EditText validatenumber;
	private EditText password;
	private EditText confirmpassword;
	private MyTextView resend;
	private TextWatcher mTextWatcher;
	/**
	 * Code the user must type; set from the server response or from preferences, and compared in
	 * onClick against the typed text.
	 */
	private String forgetPwdValidateNumber;
	private String phoneNumber;
	/**
	 * Replaced in startCountDown because a cancelled Timer cannot schedule again; cancelled on
	 * success, at zero and in onDestroy.
	 */
	private Timer timer;
	private MyTextView title;
	private MyTextView post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen in the list that the success branch of setUserPwd passes to
		// LoginActivity.finishAllRecordActivity and then clears.
		LoginActivity.recordActivityList.add(this);
		setContentView(R.layout.bindphonenumbersetpasswordactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		timer = new Timer();
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		mTextWatcher = new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only changes how the post button looks: red once all three fields are non-empty.
				// A click is still checked by validate either way.
				if (validateEditTextContent()) {
					post.setBackground(getResources().getDrawable(
							R.drawable.bindphonenumberpostred));
				} else {
					post.setBackground(getResources().getDrawable(
							R.drawable.bindphonenumberpost));
				}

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
		validatenumber = (EditText) findViewById(R.id.validatenumber);
		password = (EditText) findViewById(R.id.password);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		resend = (MyTextView) findViewById(R.id.resend);
		title = (MyTextView) findViewById(R.id.title);
		post = (MyTextView) findViewById(R.id.post);
	}

	@Override
	protected void initData() {
		title.setText(getIntent().getStringExtra("title"));
		// A new code is requested when none is stored or the stored one belongs to another phone
		// number. Otherwise a countdown left in preferences is resumed: a stored "42" restores
		// forgetpwdSMS to 42, and the first tick, at delay 0, shows 41.
		if (TextUtils.isEmpty(EvePaperApplication.getSp().getString(
				"forgetPwdValidateNumber", ""))
				|| !TextUtils.equals(phoneNumber, EvePaperApplication.getSp().getString("forgetPwdPhoneNumber", ""))) {
			sendValidateNumber();
		} else if (!TextUtils.isEmpty(EvePaperApplication.getSp().getString(
				"forgetpwdSMS", ""))) {
			forgetPwdValidateNumber = EvePaperApplication.getSp().getString(
					"forgetPwdValidateNumber", "");
			EvePaperApplication.forgetpwdSMS = Integer.valueOf(EvePaperApplication.getSp().getString(
					"forgetpwdSMS", ""));
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					EvePaperApplication.forgetpwdSMS--;
					mHandler.sendEmptyMessage(EvePaperApplication.forgetpwdSMS);
				}
			}, 0, 1000);
		}

	}

	@Override
	protected void initClick() {
		validatenumber.addTextChangedListener(mTextWatcher);
		password.addTextChangedListener(mTextWatcher);
		confirmpassword.addTextChangedListener(mTextWatcher);
		post.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * True only when the code, password and confirmation are all non-empty; shared by the text
	 * watcher and validate.
	 */
	private boolean validateEditTextContent() {
		if (!TextUtils.isEmpty(validatenumber.getText().toString())
				&& !TextUtils.isEmpty(password.getText().toString())
				&& !TextUtils.isEmpty(confirmpassword.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validate() {
		boolean isSuccess = false;
		// Checks run in order, so an incomplete form is reported before any password mismatch.
		if (!validateEditTextContent()) {
			ShowPrompt.showToast(this, "请把信息填写完整");
		} else if (!password.getText().toString()
				.equals(confirmpassword.getText().toString())) {
			ShowPrompt.showToast(this, "2次密码输入不一致");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// resend gets a listener only when a countdown reaches zero; removing it here blocks
		// repeat requests until the next countdown ends.
		case R.id.resend:
			resend.setOnClickListener(null);
			sendValidateNumber();
			break;
		case R.id.post:
			if (validate()) {
				// The typed code is compared here on the device with forgetPwdValidateNumber;
				// setUserPwd sends only the phone number and the hash.
				if (validatenumber.getText().toString()
						.equals(forgetPwdValidateNumber)) {
					setUserPwd();
				} else {
					ShowPrompt.showToast(this, "验证码不正确");
				}
			}
			break;

		default:
			break;
		}

	}

	private void sendValidateNumber() {
		System.out.println("发送验证码");
		if (TextUtils.isEmpty(phoneNumber)) {
			ShowPrompt.showToast(this, "系统错误");
		} else {
			getValidateNumber(phoneNumber);
		}
	}

	/**
	 * msg.what carries the seconds left, which the timer task decrements before sending.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// At zero the countdown ends: the timer stops, resend gets a listener again,
			// forgetpwdValdateCount grows so the next wait in startCountDown is longer, and the
			// stored code and seconds are emptied so initData will not restore them.
			case 0:
				timer.cancel();
				resend.setText("点击发送");
				resend.setOnClickListener(ForgetPasswordSetPwdActivity.this);
				EvePaperApplication.forgetpwdValdateCount++;
				EvePaperApplication.getSp().edit().putString("forgetpwdSMS", "")
						.commit();
				EvePaperApplication.getSp().edit()
						.putString("forgetPwdValidateNumber", "").commit();
				break;
			default:
				resend.setText(EvePaperApplication.forgetpwdSMS + "秒重发");
				break;
			}
		};
	};

	private void setUserPwd() {
		String url = "http://203.0.113.1:8012/evening_paper/index.php/put/new_password";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_phone_number", phoneNumber);
		// After validate both fields are equal, so hashing the confirmation gives the same value
		// as hashing the password.
		appParams.put("new_password",
				MD5.md5(confirmpassword.getText().toString()));
		new VolleyTools<ForgetPasswordSetPwdActivity>(this).getString(url,
				appParams, new VolleyTools.GetStringForHttp() {
					@Override
					public void getString(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// Success is the string "true" under results; any other value shows
							// the failure toast, and a reply that is not JSON is only logged.
							if (result.getString("results").equals("true")) {
								ShowPrompt.showToast(
										ForgetPasswordSetPwdActivity.this,
										"密码设置成功");
								timer.cancel();
								LoginActivity.finishAllRecordActivity();
								// After the recorded screens are finished, the list is emptied and
								// the stored code and countdown are erased, so a later recovery
								// starts with a new code.
								LoginActivity.recordActivityList.clear();
								EvePaperApplication.getSp().edit()
										.putString("forgetpwdSMS", "")
										.commit();
								EvePaperApplication.getSp().edit()
										.putString("forgetPwdValidateNumber", "")
										.commit();
								EvePaperApplication.clearNum();
							} else {
								ShowPrompt.showToast(
										ForgetPasswordSetPwdActivity.this,
										"密码修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getValidateNumber(String phoneNumber) {
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/cercificate_code";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("phone_number", phoneNumber);
		new VolleyTools<ForgetPasswordSetPwdActivity>(this).getString(url,
				appParams, new VolleyTools.GetStringForHttp() {
					@Override
					public void getString(String response) {
						try {
							// Expects results to be an object holding cercificate_code; any
							// exception is swallowed, so nothing is stored and no countdown
							// starts.
							JSONObject result = new JSONObject(response)
									.getJSONObject("results");
							String validatecode = result
									.getString("cercificate_code");
							// The phone number is stored with the code so initData can tell
							// whether a saved code belongs to the current number.
							EvePaperApplication
									.getSp()
									.edit()
									.putString("forgetPwdValidateNumber",
											validatecode).putString("forgetPwdPhoneNumber", phoneNumber).commit();
							forgetPwdValidateNumber = EvePaperApplication
									.getSp().getString("forgetPwdValidateNumber",
											"");
							ShowPrompt
									.showToast(
											ForgetPasswordSetPwdActivity.this,
											"验证码已经发送");
							ShowPrompt.showDeBugToast(
									ForgetPasswordSetPwdActivity.this,
									forgetPwdValidateNumber);
							startCountDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 开始重发验证码倒计时
	 */
	protected void startCountDown() {
		// The wait grows with forgetpwdValdateCount: with a count of 2 the user waits 120 seconds,
		// at one tick per second.
		EvePaperApplication.forgetpwdSMS = EvePaperApplication.forgetpwdValdateCount * 60;
		// 倒计时结束时计时器已被取消，需重新创建
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				EvePaperApplication.forgetpwdSMS--;
				mHandler.sendEmptyMessage(EvePaperApplication.forgetpwdSMS);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a running countdown is saved, and initData reads it back on the next visit; at
		// zero, mHandler has already emptied the stored value.
		if (EvePaperApplication.forgetpwdSMS > 0) {
			EvePaperApplication
					.getSp()
					.edit()
					.putString("forgetpwdSMS",
							String.valueOf(EvePaperApplication.forgetpwdSMS))
					.commit();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

}
