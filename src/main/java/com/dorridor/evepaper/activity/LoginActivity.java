/*
 * Drives the login screen, offering phone number and password login plus WeChat, QQ and Sina Weibo
 * login, all dispatched from one onClick. Password login posts to the user_login endpoint.
 * Third-party login first runs the social SDK's OAuth step, then fetches the platform profile,
 * merges both into the shared data map and hands off to tplRegister. Both routes then store the
 * returned user id, bind state and forbidden flag in EvePaperApplication, request the user
 * profile, and call getUserBalance, which closes the activity once its response arrives. One
 * ProgressDialog field is reused by every flow and dismissed before each new network action and in
 * onDestroy.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.MD5;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends EvePaperBaseActivity {
	private RelativeLayout login,wechat,qq,weibo;
	private MyTextView forgetpassword,register;
	private EditText username,password;
	private TextWatcher mTextWatcher;
	private ProgressDialog dialog;
	/**
	 * Platform chosen by the last third-party click; tplRegister reads it both to build the
	 * request and again inside its response callback, so it must still hold the same platform
	 * then.
	 */
	private SHARE_MEDIA share;
	/**
	 * Profile fields gathered from a third-party login and read by tplRegister; it is a field, so
	 * keys from an earlier attempt stay in it until overwritten.
	 */
	private Map<String,String> data;
	/**
	 * Filled from the server reply of either login route before being pushed into
	 * EvePaperApplication.
	 */
	private String openId,userId;
	private boolean is_forbidden;
	/**
	 * Static list emptied by finishAllRecordActivity; being static, any activity held here
	 * outlives this screen until that method runs.
	 */
	public static List<Activity> recordActivityList = new ArrayList<Activity>();
	
	/**
	 * The layout is set before super.onCreate, so that the views exist by the time initView looks
	 * them up with findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loginactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		data = new HashMap<String, String>();
		// Shared by both input fields: any edit in either one re-checks both fields and swaps the
		// login button background.
		mTextWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			@SuppressLint("NewApi") public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the filled-in login drawable only when both fields are non-empty and the
				// greyed loginblack drawable otherwise, so clearing either field greys the button
				// again.
				if (validateEditTextContent()) {
					login.setBackground(getResources().getDrawable(
									R.drawable.login));
				} else {
					login.setBackground(getResources().getDrawable(
							R.drawable.loginblack));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		};
		
	}

	@Override
	protected void initView() {
		wechat = (RelativeLayout) findViewById(R.id.wechat);
		qq = (RelativeLayout) findViewById(R.id.qq);
		weibo = (RelativeLayout) findViewById(R.id.weibo);
		login = (RelativeLayout) findViewById(R.id.login);
		forgetpassword = (MyTextView) findViewById(R.id.forgetpassword);
		register = (MyTextView) findViewById(R.id.register);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initClick() {
		wechat.setOnClickListener(this);
		qq.setOnClickListener(this);
		weibo.setOnClickListener(this);
		login.setOnClickListener(this);
		forgetpassword.setOnClickListener(this);
		register.setOnClickListener(this);
		// mTextWatcher is built in initMember, so that method must run before this one or a null
		// watcher would be attached.
		username.addTextChangedListener(mTextWatcher);
		password.addTextChangedListener(mTextWatcher);
	}
	/**
	 * Holds the screen to open; the cases below only set it, and one launch at the end of onClick
	 * starts it and resets it to null.
	 */
	private Intent intent;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Forget-password and register only navigate and need no network; every other id goes
		// through the default branch, which first closes any open dialog and then checks
		// connectivity.
		switch (v.getId()) {
		case R.id.forgetpassword:
			intent = new Intent(this, ForgetPasswordActivity.class);
			intent.putExtra("title", "找回密码");
			break;
		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			break;
		default:
			if(dialog!=null&&dialog.isShowing())dialog.dismiss();
			if(EvePaperApplication.isNetworkStatue()){
			switch (v.getId()) {
			case R.id.login:
				// Password login never navigates, so the pending intent is cleared to keep the
				// final launch step from firing.
				intent = null;
				if(Utils.isEmpty(username)){
					ShowPrompt.showToast(getApplicationContext(), "账号不能为空");
				}else if(Utils.isEmpty(password)){
					ShowPrompt.showToast(getApplicationContext(), "密码不能为空");
				}else{
					dialog = ProgressDialog.show(this, "提示", "登录中...");
					Map<String, String> params = new HashMap<>();
					params.put("phone_number", username.getText().toString());
					// Only the result of MD5.md5 on the typed password is sent, never the raw
					// text.
					params.put("password", MD5.md5(password.getText().toString()));
					String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_login";
					VolleyTools<JsonObject> volleyTools = new VolleyTools<>(getApplicationContext());
					volleyTools.getClass(getApplicationContext(), url, params, JsonObject.class, "results",
							new VolleyTools.GetClassForHttp<JsonObject>() {
								
								@Override
								public void getClass(Results<JsonObject> results) {
									JSONObject jsonObject = null;
									try {
										// A code of 0 means the credentials were accepted; any
										// other code is reported to the user as a wrong password.
										if (results.getCode() == 0) {
											jsonObject = new JSONObject(results.getData().toString());
											userId = jsonObject.optString("user_id");
											openId = jsonObject.optString("weixin_uid");
											is_forbidden = jsonObject.getBoolean("is_forbidden");
											EvePaperApplication.setUserId(userId);
											EvePaperApplication.setAliensAndTags("user_"+userId,"user");
											// The server sends the literal is_not_bind when no
											// WeChat account is linked, and the app stores "-1" in
											// that case instead of the raw value.
											if(openId.equals("is_not_bind")){
												EvePaperApplication.setOpenId("-1");
											}else{
												EvePaperApplication.setOpenId(openId);
											}
											EvePaperApplication.setIs_forbidden(is_forbidden);
											if(is_forbidden){
												ShowPrompt.showToast(LoginActivity.this, "您的账户已被冻结，请联系相关客服人员进行解封");
											}
											MobclickAgent.onProfileSignIn("whwb", userId);
											MainActivity.getUserByUserId(getApplicationContext(), userId);
											// getUserBalance finishes this activity when its
											// response arrives, so the login screen stays open
											// until then.
											getUserBalance(userId);
										} else {
											ShowPrompt.showToast(LoginActivity.this, "密码错误...");
										}
										// Runs after both the success and the failure branch, so
										// the progress dialog closes whatever code the server
										// returned.
										if(dialog!=null&&dialog.isShowing()) dialog.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					
				}
				break;
			case R.id.wechat:
				String appID = "YOUR_WECHAT_APP_ID";
				IWXAPI iwxapi = WXAPIFactory.createWXAPI(this,appID);
				// WeChat login only starts when the WeChat app is installed; otherwise the user is
				// asked to install it and no dialog is shown.
				if(iwxapi.isWXAppInstalled()){
					dialog = ProgressDialog.show(this, "", "正在登录...");
					share = SHARE_MEDIA.WEIXIN;
					EvePaperApplication.getLoginUMServicr().doOauthVerify(this, share, new SocializeListeners.UMAuthListener() {
						
						@Override
						public void onStart(SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "开始拉取授权信息");
						}
						
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "授权失败");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						}
						
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "授权成功");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
							// Copies the OAuth Bundle into a map, so it can be merged into the
							// profile result once getPlatformInfo answers.
							final Map<String,Object> map = new HashMap<>();
							Set<String> set = value.keySet();
							for(String key:set){
								map.put(key, value.get(key));
							}
							EvePaperApplication.getLoginUMServicr().getPlatformInfo(LoginActivity.this,share, new SocializeListeners.UMDataListener() {
								
								@Override
								public void onStart() {
									ShowPrompt.showToast(LoginActivity.this, "正在获取个人信息");
								}
								
								@Override
								public void onComplete(int status, Map<String, Object> info) {
									if(dialog!=null&&dialog.isShowing())dialog.dismiss();
									// Anything other than status 200 with a non-null info map
									// counts as an authorization failure, and tplRegister is not
									// called.
									if(status!=200||info==null){ShowPrompt.showToast(getApplicationContext(), "授权失败");return;}
									ShowPrompt.showDeBugToast(getApplicationContext(), "个人信息获取成功");
									// Auth values are merged over the profile, so a key present in
									// both takes the value from the OAuth Bundle.
									info.putAll(map);
									Log.e("login", "openId = "+info.get("openid"));
									// WeChat is the only platform whose openid is collected;
									// tplRegister sends it only when share is WEIXIN.
									data.put("openid", info.get("openid").toString());
									data.put("uid", info.get("uid").toString());
									data.put("nickname", info.get("nickname").toString());
									data.put("headpic", info.get("headimgurl").toString());
									tplRegister();
								}
							});
						}
						
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "用户取消");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						}
					});
				}else{
					ShowPrompt.showToast(this, "请先安装微信");
				}
				break;
			case R.id.qq:
				// QQ is checked by its package name com.tencent.mobileqq, unlike WeChat, which is
				// checked through the WeChat SDK.
				if(EvePaperApplication.isApkInstalled(this, "com.tencent.mobileqq")){
					dialog = ProgressDialog.show(this, "", "正在登录...");
					share = SHARE_MEDIA.QQ;
					EvePaperApplication.getLoginUMServicr().doOauthVerify(this, share, new SocializeListeners.UMAuthListener() {
						
						@Override
						public void onStart(SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "开始拉取授权信息");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						}
						
						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "授权失败");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						}
						
						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
							ShowPrompt.showToast(getApplicationContext(), "授权成功");
							final Map<String,Object> map = new HashMap<>();
							Set<String> set = value.keySet();
							for(String key:set){
								map.put(key, value.get(key));
							}
							EvePaperApplication.getLoginUMServicr().getPlatformInfo(getApplicationContext(),share, new SocializeListeners.UMDataListener() {
								
								@Override
								public void onStart() {
									ShowPrompt.showToast(getApplicationContext(), "正在获取个人信息");
								}
								
								@Override
								public void onComplete(int status, Map<String, Object> info) {
									if(status!=200||info==null){ShowPrompt.showToast(getApplicationContext(), "授权失败");return;}
									ShowPrompt.showDeBugToast(getApplicationContext(), "个人信息获取成功");
									info.putAll(map);
									// QQ and Weibo profiles use screen_name and profile_image_url,
									// while WeChat uses nickname and headimgurl, so each branch
									// maps its own keys onto the same data entries.
									data.put("uid", info.get("uid").toString());
									data.put("nickname", info.get("screen_name").toString());
									data.put("headpic", info.get("profile_image_url").toString());
									tplRegister();
								}
							});
						}
						
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							ShowPrompt.showToast(getApplicationContext(), "用户取消");
							if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						}
					});
				}else{
					ShowPrompt.showToast(getApplicationContext(), "请先安装QQ");
				}
				break;
			case R.id.weibo:
				// Weibo login has no installed-app check and goes straight to OAuth.
				dialog = ProgressDialog.show(this, "", "正在登录...");
				share = SHARE_MEDIA.SINA;
				EvePaperApplication.getLoginUMServicr().doOauthVerify(this, share, new SocializeListeners.UMAuthListener() {
					
					@Override
					public void onStart(SHARE_MEDIA platform) {
						ShowPrompt.showToast(getApplicationContext(), "开始拉取授权信息");
						if(dialog!=null&&dialog.isShowing())dialog.dismiss();
					}
					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						ShowPrompt.showToast(getApplicationContext(), "授权失败");
						if(dialog!=null&&dialog.isShowing())dialog.dismiss();
					}
					
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if(dialog!=null&&dialog.isShowing())dialog.dismiss();
						ShowPrompt.showToast(getApplicationContext(), "授权成功");
						final Map<String,Object> map = new HashMap<>();
						Set<String> set = value.keySet();
						for(String key:set){
							map.put(key, value.get(key));
						}
						EvePaperApplication.getLoginUMServicr().getPlatformInfo(getApplicationContext(),share, new SocializeListeners.UMDataListener() {
							
							@Override
							public void onStart() {
								ShowPrompt.showToast(getApplicationContext(), "正在获取个人信息");
								if(dialog!=null&&dialog.isShowing())dialog.dismiss();
							}
							
							@Override
							public void onComplete(int status, Map<String, Object> info) {
								if(status!=200||info==null){ShowPrompt.showToast(getApplicationContext(), "授权失败");return;}
								ShowPrompt.showDeBugToast(getApplicationContext(), "个人信息获取成功");
								info.putAll(map);
								data.put("uid", info.get("uid").toString());
								data.put("nickname", info.get("screen_name").toString());
								data.put("headpic", info.get("profile_image_url").toString());
								tplRegister();
							}
						});
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						ShowPrompt.showToast(getApplicationContext(), "用户取消");
						if(dialog!=null&&dialog.isShowing())dialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
			 }else{
					ShowPrompt.showToast(this, "请先连接网络");
				}
			break;
		}
		 // Only forget-password and register leave a non-null intent here; resetting it afterwards
		 // keeps a later click from reopening the same screen.
		 if(intent!=null){
			startActivity(intent);
			intent = null;
			}
	}
	/**
	 * 第三方登录
	 */
	private void tplRegister() {
		// Builds the third-party register request from the data map, using nickname and headpic as
		// the server's nickname and image_head_url.
		Map<String, String> params = new HashMap<>();
		params.put("uid", data.get("uid"));
		params.put("nickname", data.get("nickname"));
		params.put("image_head_url", data.get("headpic"));
		JSONObject jsonObject = new JSONObject(data);
		Log.e("loginactivity", "jsonObject = "+jsonObject);
		// login_type tells the server the platform: for example, a Weibo login sends uid,
		// nickname, image_head_url and login_type 2 but no openid, while WeChat sends 3 plus
		// openid.
		if(share==SHARE_MEDIA.QQ){
			params.put("login_type", "1");
		}else if(share==SHARE_MEDIA.SINA){
			params.put("login_type", "2");
		}else if(share==SHARE_MEDIA.WEIXIN){
			params.put("login_type", "3");
			params.put("openid", data.get("openid"));
		}
		
		String url = "http://203.0.113.10:8012/evening_paper/index.php/post/user_tpl_register";
		VolleyTools<JsonObject> volleyTools = new VolleyTools<>(getApplicationContext());
		volleyTools.getClass(getApplicationContext(), url, params, JsonObject.class	, "results",
				new VolleyTools.GetClassForHttp<JsonObject>() {
				@Override
				public void getClass(Results<JsonObject> results) {
					JSONObject jsonObject = null;
					try {
						// Only code 0 leads to any action; any other code shows no message and
						// leaves the screen as it is.
						if (results.getCode() == 0) {
							dialog.dismiss();
							jsonObject = new JSONObject(results.getData().toString());
							userId = jsonObject.optString("user_id");
							openId = jsonObject.optString("weixin_uid");
							is_forbidden = jsonObject.getBoolean("is_forbidden");
							EvePaperApplication.setUserId(userId);
							EvePaperApplication.setAliensAndTags("user_"+userId,"user");
							Log.e("tglRegister", "openId = "+openId);
							if(openId.equals("is_not_bind")){
								EvePaperApplication.setOpenId("-1");
							}else{
								EvePaperApplication.setOpenId(openId);
							}
							EvePaperApplication.setIs_forbidden(is_forbidden);
							if(is_forbidden){
								ShowPrompt.showToast(LoginActivity.this, "您的账户已被冻结，请联系相关客服人员进行解封");
							}
							// share.name() is recorded with the analytics sign-in, so a QQ login
							// is reported as QQ, where password login always uses whwb.
							MobclickAgent.onProfileSignIn(share.name(), userId);
							MainActivity.getUserByUserId(getApplicationContext(), userId);
							// The balance request takes the id just stored by setUserId above, so
							// the id from this reply is the one used.
							getUserBalance(EvePaperApplication.getCurrentUserId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		});
	}

		// 关闭Activity列表中的所有Activity
		public static void finishAllRecordActivity() {
			// Every recorded activity is finished, and clearing the list afterwards keeps the
			// static list from holding finished activities.
			for (Activity activity : LoginActivity.recordActivityList)
				activity.finish();
			LoginActivity.recordActivityList.clear();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still on screen when the activity is destroyed would leak its window, so it is
		// closed here.
		if(dialog!=null&&dialog.isShowing())dialog.dismiss();
	}

	

	/**
	 * 验证账号和密码是否都已填写.
	 */
	private boolean validateEditTextContent() {
		// Only emptiness is tested; whitespace-only input counts as filled.
		if(!TextUtils.isEmpty(username.getText().toString())&&!TextUtils.isEmpty(password.getText().toString())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取用户余额
	 * @param userId
	 */
	public void getUserBalance(String userId){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_balance";
		Map<String, String> appParams = new HashMap<>();
		// The request sends the id held by EvePaperApplication, not the userId argument; both
		// callers have set that id just before calling.
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		new VolleyTools<UserBalance>(this).getClass(this, url, appParams,UserBalance.class, "results", new VolleyTools.GetClassForHttp<UserBalance>() {
			
			@Override
			public void getClass(Results<UserBalance> results) {
				if(results.getCode()==0){
					// Old cached balance rows are deleted only while the network is up, and the
					// new balance is then written as one JSON row.
					if(EvePaperApplication.isNetworkStatue()){delete("user_balance_table");}
					EvePaperApplication.setUserBalance(results.getData());
					ContentValues values = new ContentValues();
					values.put("data", gson.toJson(results.getData()));
					insert("user_balance_table", values);
				}else{
					ShowPrompt.showToast(LoginActivity.this, "获取用户余额失败");
					// On failure a zero balance is stored, so later screens still find a
					// UserBalance object in EvePaperApplication.
					UserBalance userBalance = new UserBalance();
					userBalance.user_balance = "0.0f";
					userBalance.user_integral = "0.0f";
					EvePaperApplication.setUserBalance(userBalance);
				}
				// Reached on both success and failure, so the login screen always closes once the
				// balance reply returns.
				LoginActivity.this.finish();
			}
		});
	}
}
