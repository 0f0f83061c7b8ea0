/*
 * Shows the signed-in user's avatar and nickname, and sends taps on its rows to other screens,
 * with most of them open only after login. When the network is up, onStart fetches the profile and
 * balance over HTTP. Each successful reply replaces a cached JSON row in a local table and updates
 * the shared EvePaperApplication state. Offline, initMember reads those cached rows back instead.
 * Both paths set the effect flag from user_phone before fillData, which reads the user back from
 * EvePaperApplication, so setUser must come first.
 */
package com.dorridor.evepaper.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.User;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.CircleImageView;
import com.dorridor.evepaper.view.MyTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心界面
 *
 */
public class PersonalCenterActivity extends EvePaperBaseActivity {
	private CircleImageView headimage;
	private MyTextView nickname;
	private LinearLayout dzb, hyw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personalcenteractivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		headimage = (CircleImageView) findViewById(R.id.headimage);
		nickname = (MyTextView) findViewById(R.id.nickname);
		// Cached data is used only when offline; when online, onStart fetches fresh data instead,
		// so the two sources are not mixed on one start.
		if (!EvePaperApplication.isNetworkStatue()) {
			loadlocateddata(null);
		}
	}

	@Override
	protected void initView() {
		dzb = (LinearLayout) findViewById(R.id.dzb);
		hyw = (LinearLayout) findViewById(R.id.hyw);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onStart() {
		if (EvePaperApplication.isNetworkStatue()) {
			// A user id of "-1" means no user is signed in; the failed profile lookup and an empty
			// profile cache both set it. The requests run on every onStart, so coming back to this
			// screen refreshes the profile and balance.
			if (!"-1".equals(EvePaperApplication.getCurrentUserId())) {
				getUserByUserId(EvePaperApplication.getCurrentUserId());
				getUserBalance(EvePaperApplication.getCurrentUserId());
			} else {
				headimage.setImageResource(R.drawable.personalcenterdefaultheadimage);
				nickname.setText("登录/注册");
			}
		}
		super.onStart();
	}

	@Override
	protected void initClick() {
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.personaldata).setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
		findViewById(R.id.collection).setOnClickListener(this);
		findViewById(R.id.money).setOnClickListener(this);
		findViewById(R.id.integral).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		dzb.setOnClickListener(this);
		hyw.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		// The back id is left to super.onClick. The setting row opens without login. Every other
		// row needs a login plus a loaded user and balance, so a tap before both requests finish
		// only shows a toast.
		if (v.getId() != R.id.back) {
			if (v.getId() != R.id.setting) {
				if (!EvePaperApplication.isLoginStatus()) {
					intent = new Intent(this, LoginActivity.class);
					ShowPrompt.showToast(this, "请先登录");
					startActivity(intent);
					return;
				} else if (EvePaperApplication.getCurrentUser() == null || EvePaperApplication.getUserBalance() == null) {
					ShowPrompt.showToast(this, "获取数据中请稍后");
					return;
				}
			}
			switch (v.getId()) {
			case R.id.setting:
				intent = new Intent(this, SettingActivity.class);
				break;
			case R.id.login:
				intent = new Intent(this, PersonalDataActivity.class);
				break;
			case R.id.personaldata:
				intent = new Intent(this, PersonalDataActivity.class);
				break;
			case R.id.dzb:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", "http://epaper.example/index.php");
				intent.putExtra("title", "电子报");
				intent.putExtra("flag", "url");
				break;
			case R.id.hyw:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", "http://www.haoyicn.cn/mobile_guahaoHospitalList.html");
				intent.putExtra("title", "好医网");
				intent.putExtra("flag", "url");
				break;
			// The default branch covers money, collection, message and integral, which also need
			// the effect flag. That flag is false when user_phone equals "delete_user", and then
			// intent stays null, so no screen starts.
			default:
				if (!EvePaperApplication.isEffect()) {
					ShowPrompt.showToast(this, "此用户不存在");
					break;
				}
				switch (v.getId()) {
				case R.id.money:
					intent = new Intent(this, MoneyListActivity.class);
					break;
				case R.id.collection:
					intent = new Intent(this, CollectionActivity.class);
					break;
				case R.id.message:
					intent = new Intent(this, MessageActivity.class);
					break;
				case R.id.integral:
					intent = new Intent(this, IntegralListActivity.class);
					break;
				}
				break;
			}
			// The intent is null when an id matches no case, so nothing is started.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * When code is 0, the cached profile row and the application user are replaced. For any other
	 * code the user is treated as gone: the default header is shown, both cache tables are
	 * cleared, the alias is set to "" with the tag "guest", and the id is reset to "-1".
	 */
	public void getUserByUserId(String userId) {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_profile";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", userId);
		VolleyTools<User> volleyTools = new VolleyTools<User>(this);
		volleyTools.getClass(this, url, appParams, User.class, "results", new VolleyTools.GetClassForHttp<User>() {

			@Override
			public void getClass(Results<User> results) {
				if (results.getCode() == 0) {
					// The old row is removed only while the network is up; otherwise the insert
					// adds to the rows already in the table.
					if (EvePaperApplication.isNetworkStatue()) {
						delete("user_info_table");
					}
					ContentValues values = new ContentValues();
					values.put("data", gson.toJson(results.getData()));
					insert("user_info_table", values);
					User user = results.getData();
					EvePaperApplication.setUser(user);
					Log.e("MAIN", "user_phone = " + user.user_phone);
					if ("delete_user".equals(user.user_phone)) {
						EvePaperApplication.setEffect(false);
					} else {
						EvePaperApplication.setEffect(true);
					}
					// fillData must run after setUser, since it takes the user from
					// EvePaperApplication rather than from this reply.
					fillData();
				} else {
					headimage.setImageResource(R.drawable.personalcenterdefaultheadimage);
					nickname.setText("登录/注册");
					EvePaperApplication.setAliensAndTags("", "guest");
					delete("user_info_table");
					delete("user_balance_table");
					EvePaperApplication.setUserId("-1");
					ShowPrompt.showToast(PersonalCenterActivity.this, "此用户不存在");
				}
			}
		});
	}

	/**
	 * The balance is not shown here, but onClick waits for it, and RechargeActivity's initData
	 * reads user_balance from EvePaperApplication.
	 */
	public void getUserBalance(String userId) {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/user_balance";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		VolleyTools<UserBalance> volleyTools = new VolleyTools<UserBalance>(this);
		volleyTools.getClass(this, url, appParams, UserBalance.class, "results",
				new VolleyTools.GetClassForHttp<UserBalance>() {

					@Override
					public void getClass(Results<UserBalance> results) {
						if (results.getCode() == 0) {
							if (EvePaperApplication.isNetworkStatue()) {
								delete("user_balance_table");
							}
							UserBalance userBalance = results.getData();
							EvePaperApplication.setUserBalance(userBalance);
							ContentValues values = new ContentValues();
							values.put("data", gson.toJson(results.getData()));
							insert("user_balance_table", values);
						} else {
							ShowPrompt.showToast(PersonalCenterActivity.this, "获取用户余额失败");
						}
					}
				});

	}

	private void fillData() {
		DisplayImageOptionsUtils.getInstance()
				.displayImage(EvePaperApplication.getCurrentUser().user_headpic_url, headimage);
		nickname.setText(EvePaperApplication.getCurrentUser().user_nickname);
	}

	@Override
	public void finish() {
		super.finish();
		// Calling this after super.finish applies the exit animation every time this screen
		// closes, including when it is closed by back navigation.
		overridePendingTransition(R.anim.exit_in, R.anim.exit_out);
	}

	/**
	 * Reads both cache tables and uses only the first row of each. An empty profile table resets
	 * the id to "-1" and shows the default header. An empty balance table changes nothing, so any
	 * earlier balance stays.
	 */
	private void loadlocateddata(String selection, String... selectionArgs) {
		loadLocationData("user_info_table", selection, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				if (locaDataList == null || locaDataList.size() == 0) {
					EvePaperApplication.setUserId("-1");
					headimage.setImageResource(R.drawable.personalcenterdefaultheadimage);
					nickname.setText("登录/注册");
				} else {
					User user = gson.fromJson(locaDataList.get(0), User.class);
					// Gson's fromJson returns null for empty input, and in that case the header is
					// left as it was.
					if (user != null) {
						EvePaperApplication.setUser(user);
						Log.e("MAIN", "user_phone = " + user.user_phone);
						if ("delete_user".equals(user.user_phone)) {
							EvePaperApplication.setEffect(false);
						} else {
							EvePaperApplication.setEffect(true);
						}
						fillData();
					}
				}
			}
		}, selectionArgs);
		loadLocationData("user_balance_table", selection, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				if (locaDataList != null && locaDataList.size() != 0) {
					UserBalance userBalance = gson.fromJson(locaDataList.get(0), UserBalance.class);
					EvePaperApplication.setUserBalance(userBalance);
				}
			}
		}, selectionArgs);
	}
}
