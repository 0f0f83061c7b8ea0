/*
 * Runs the second step of binding a phone number: it asks the server for an SMS verification code,
 * checks the entered code and two matching passwords locally, then binds the number, sets the
 * password and reloads the user profile. The code and the remaining resend seconds live in shared
 * preferences and in the static EvePaperApplication.passwordSMS, so a countdown started on one
 * instance resumes on the next. A Timer thread decrements that counter each second and posts it to
 * mHandler, which updates the resend label on the main thread. When the counter reaches zero,
 * resend becomes clickable and the stored code is cleared.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.User;
import com.dorridor.evepaper.tools.MD5;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：BindPhoneNumberSetPwdActivity
 * 描述：绑定手机号,设置密码
 *
 */
public class BindPhoneNumberSetPwdActivity extends EvePaperBaseActivity {
	/**
	 * Code and two password inputs; all three must be non-empty and the passwords equal before a
	 * bind request is sent.
	 */
	private EditText validatenumber,password,confirmpassword;
	private static final String ALREADY_BIND_PHONE_NUMBER = "already_bind_phone_number";
	private static final String SUCCESS = "success";
	private TextWatcher mTextWatcher;
	private MyTextView resend,post,title;
	/**
	 * bindPhoneNumberValidateNumber holds the code returned by the server; the post click compares
	 * the typed code with it on the device.
	 */
	private String phoneNumber,bindPhoneNumberValidateNumber;//手机号,验证码发送的时候的验证码
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this screen in the list that the bind success path later closes through
		// PersonalDataActivity.finishAllRecordActivity().
		PersonalDataActivity.recordActivityList.add(this);
		setContentView(R.layout.bindphonenumbersetpasswordactivity);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initMember() {
		// The number comes from the launching intent; if it is missing, sendValidateNumber only
		// shows an error toast.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		//文本监听回调
		mTextWatcher = new TextWatcher() {
			/*当输入框内容都不为空时,提交按钮变色
			 * 当有输入框内容为空时,提交按钮颜色恢复原样
			 */
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks only that no field is empty, so the highlighted background does not mean
				// the passwords match.
				if(validateEditTextContent()){
					post.setBackground(getResources().getDrawable(R.drawable.bindphonenumberpostred));
				}else{
					post.setBackground(getResources().getDrawable(R.drawable.bindphonenumberpost));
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
		title = (MyTextView) findViewById(R.id.title);
		validatenumber = (EditText) findViewById(R.id.validatenumber);
		password = (EditText) findViewById(R.id.password);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);

		resend = (MyTextView) findViewById(R.id.resend);
		post = (MyTextView) findViewById(R.id.post);
	}

	@Override
	protected void initData() {
		title.setText(getIntent().getStringExtra("title"));
		// With no stored code, a fresh one is requested; with a stored code and saved seconds, the
		// earlier countdown resumes from those seconds instead of sending a new SMS.
		if(TextUtils.isEmpty(EvePaperApplication.getSp().getString("bindPhoneNumberValidateNumber", ""))){
			sendValidateNumber();
		}else if(!TextUtils.isEmpty(EvePaperApplication.getSp().getString("passwordSMS", ""))){
			bindPhoneNumberValidateNumber = EvePaperApplication.getSp().getString("bindPhoneNumberValidateNumber", "");
			// The saved value is only written by onDestroy when it was above zero, so parsing it
			// resumes a positive count.
			EvePaperApplication.passwordSMS = Integer.valueOf(EvePaperApplication.getSp().getString("passwordSMS", ""));
			timer = new Timer();
			// First tick fires immediately, so a saved 30 shows 29 at once.
			timer.schedule(new TimerTask() {	
				@Override
				public void run() {
					EvePaperApplication.passwordSMS--;
					mHandler.sendEmptyMessage(EvePaperApplication.passwordSMS);
				}
			}, 0, 1000);
		}
	}

	@Override
	protected void initClick() {
		validatenumber.addTextChangedListener(mTextWatcher);
		password.addTextChangedListener(mTextWatcher);
		confirmpassword.addTextChangedListener(mTextWatcher);
		// resend is not wired here; it only gets a listener when the countdown reaches zero.
		post.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	/*验证输入框文本是否存在空的情况
	 * 全都不为空的情况,return true
	 * 有为空的情况,return false
	 */
	private boolean validateEditTextContent(){
		if(!TextUtils.isEmpty(validatenumber.getText().toString()) && 
				!TextUtils.isEmpty(password.getText().toString()) &&
				!TextUtils.isEmpty(confirmpassword.getText().toString())){
			return true;
		}else{
			return false;
		}
	}
	/*判断所输入内容是否完整,以及两次密码输入是否一致
	 */
	private boolean validate(){
		boolean flag = false;
		// Emptiness is checked before equality, so an empty form reports incompleteness rather
		// than a mismatch.
		if(!validateEditTextContent()){
			ShowPrompt.showToast(this, "请把信息填写完整");
		}else if(!password.getText().toString().equals(confirmpassword.getText().toString())){
			ShowPrompt.showToast(this, "2次密码输入不一致");
		}else{
			flag  = true;
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.resend:
			// Clearing the listener before sending stops repeat taps from requesting several codes
			// while the request and new countdown are pending.
			resend.setOnClickListener(null);
			sendValidateNumber();
			break;
		case R.id.post:
			//绑定手机号
			if(validate()){
				// A typed code that differs from the server's code, including when none has been
				// received, is rejected with a toast and nothing is sent.
				if(validatenumber.getText().toString().equals(bindPhoneNumberValidateNumber)){
					bindPhone();
				}else{
					ShowPrompt.showToast(this, "验证码不正确");
				}
			}
			break;
		}
	}
	/**
	 * 发送验证码
	 */
	private void sendValidateNumber(){
		if(TextUtils.isEmpty(phoneNumber)){
			ShowPrompt.showToast(this, "系统错误");
		}else{
			getValidateNumber(phoneNumber);
		}
	}
	/**
	 * 获取验证码
	 * phoneNumber 手机号
	 */
	private void getValidateNumber(final String phoneNumber){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/cercificate_code";
		Map<String ,String> appParams = new HashMap<String, String>();
		appParams.put("phone_number", phoneNumber);
		VolleyTools<String> volleyTools = new VolleyTools<String>(this);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {
			@Override
			public void getString(String s) {
				try {
					// The toast appears before parsing, so it shows even if the response lacks the
					// expected fields.
					ShowPrompt.showToast(BindPhoneNumberSetPwdActivity.this, "验证码已发送...");
					JSONObject jsonObject = new JSONObject(s);
					JSONObject jsonObject2 = jsonObject.getJSONObject("results");
					String validateNumber = jsonObject2.getString("cercificate_code");
					// The code is persisted so a later instance of this screen can skip resending;
					// any parsing exception stops before startCountDown, leaving no countdown.
					EvePaperApplication.getSp().edit().putString("bindPhoneNumberValidateNumber", validateNumber).commit();
					bindPhoneNumberValidateNumber = EvePaperApplication.getSp().getString("bindPhoneNumberValidateNumber", "");
					ShowPrompt.showDeBugToast(BindPhoneNumberSetPwdActivity.this, bindPhoneNumberValidateNumber);
					startCountDown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 绑定手机号账户
	 * phoneNumber 手机号
	 */
	private void bindPhone(){
		Map<String ,String> params = new HashMap<String, String>();
		ShowPrompt.showDeBugToast(getApplicationContext(), EvePaperApplication.getCurrentUserId());
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		params.put("bind_phone_number", phoneNumber);
		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/bind_phone";
		VolleyTools<String> volleyTools = new VolleyTools<String>(this);
		volleyTools.getString(url, params, new VolleyTools.GetStringForHttp() {
			@Override
			public void getString(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String message = jsonObject.optString("message");
					// An unknown message value falls through both branches and does nothing.
					if(message.equals(ALREADY_BIND_PHONE_NUMBER)){
						ShowPrompt.showToast(BindPhoneNumberSetPwdActivity.this, "该手机号已经被绑定");
					}else if(message.equals(SUCCESS)){
						// setUserPwd and updateUser are independent async requests with no
						// ordering between them, and the stored code and seconds are cleared right
						// after they are queued.
						setUserPwd();
						updateUser();
						PersonalDataActivity.finishAllRecordActivity();
						EvePaperApplication.getSp().edit().putString("passwordSMS", "").commit();
						EvePaperApplication.getSp().edit().putString("bindPhoneNumberValidateNumber", "").commit();
						EvePaperApplication.clearNum();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//开启验证码发送倒计时
	protected void startCountDown() {
		System.out.println("开始倒计时...");
		// The duration grows with each completed countdown. For example, a count of 1 gives 60
		// seconds, and after it runs out the handler raises the count to 2, giving 120.
		EvePaperApplication.passwordSMS = EvePaperApplication.sendeValidateCount * 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {	
			@Override
			public void run() {
				EvePaperApplication.passwordSMS--;
				// The message's what field is the new remaining value, which lets the handler
				// detect the end by matching 0.
				mHandler.sendEmptyMessage(EvePaperApplication.passwordSMS);
			}
		}, 0, 1000);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached once the counter hits zero: stops ticking, lengthens the next countdown,
			// re-enables resend and forgets the code, so an old code no longer matches.
			case 0:
				timer.cancel();
				resend.setText("点击发送");
				EvePaperApplication.sendeValidateCount++;
				resend.setOnClickListener(BindPhoneNumberSetPwdActivity.this);
				//清除验证码数据
				EvePaperApplication.getSp().edit().putString("passwordSMS", "").commit();
				EvePaperApplication.getSp().edit().putString("bindPhoneNumberValidateNumber", "").commit();
				break;
			default:
				// Reads the shared counter rather than msg.what.
				resend.setText(EvePaperApplication.passwordSMS+"秒重发");
				break;
			}
		};
	};
	
	/**
	 * 绑定手机号后,获取这个手机号的用户信息
	 */
	private void updateUser(){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_profile";
		Map<String ,String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		VolleyTools<User> volleyTools = new VolleyTools<User>(this);
		volleyTools.getClass(this, url, appParams, User.class,"results",new VolleyTools.GetClassForHttp<User>() {
			@Override
			public void getClass(Results<User> cls) {
				EvePaperApplication.setUser(cls.getData());
				Log.e("MAIN", "user_phone = "+cls.getData().user_phone);
				// The profile's phone field holding "delete_user" marks the account as not in
				// effect; any other value, including null, marks it in effect.
				if("delete_user".equals(cls.getData().user_phone)){
					EvePaperApplication.setEffect(false);
				}else{
					EvePaperApplication.setEffect(true);
				}
			}
		});
	}
	
	/**
	 * 设置密码
	 */
	private void setUserPwd(){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_password";
		Map<String ,String> appParams = new HashMap<String, String>();
		appParams.put("user_phone_number", phoneNumber);
		// Sends the MD5 of the confirmation field, which validate has already required to equal
		// the password field.
		appParams.put("new_password", MD5.md5(confirmpassword.getText().toString()));
		VolleyTools<?> volleyTools = new VolleyTools<String>(this);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {
			@Override
			public void getString(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String results = jsonObject.getString("results");
					// The results field is compared as the string "true"; any other value reports
					// failure.
					if(results.equals("true")){
						ShowPrompt.showToast(BindPhoneNumberSetPwdActivity.this, "密码设置成功");
					}else{
						ShowPrompt.showToast(BindPhoneNumberSetPwdActivity.this, "密码设置失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves only positive remaining seconds so initData can resume the countdown on the next
		// open; zero or less leaves whatever value is already stored.
		if(EvePaperApplication.passwordSMS>0){
			EvePaperApplication.getSp().edit().putString("passwordSMS", String.valueOf(EvePaperApplication.passwordSMS)).commit();
		}
		if(timer!=null){
			timer.cancel();
		}
	}
}
