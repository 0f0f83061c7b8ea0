/*
 * Runs the profile screen for the logged-in user: it shows the avatar, nickname, age, area,
 * gender, phone-binding state and three third-party account switches, and lets the user edit each
 * value or log out. Every edit opens a popup built in showPopWindow, sends one parameter plus
 * user_id through changeUserProperty, and on a "true" reply updates both the TextView and the
 * shared user object from EvePaperApplication.getCurrentUser(). Avatar changes run in three steps:
 * gallery or camera, then the crop activity, then compression and a Base64 upload, all routed
 * through onActivityResult by request code. Account binding runs OAuth, then a platform-info
 * lookup, then bindtpl, and uses the shared dialog field for progress.
 */
package com.dorridor.evepaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.Address;
import com.dorridor.evepaper.tools.Base64tools;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.PopupWindowUtil;
import com.dorridor.evepaper.view.WheelView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The initMember, initView, initData and initClick overrides read and write the user object held
 * by EvePaperApplication, so values edited here are visible to the rest of the app without
 * reloading.
 */
public class PersonalDataActivity extends EvePaperBaseActivity {

	/**
	 * Inflated root view; showPopWindow passes it to PopupWindowUtil.show as the anchor for every
	 * popup.
	 */
	private View viewRoot;
	/**
	 * Registered in initMember and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private MyBrocastReceiver receiver;
	private ImageView imageview;
	private TextView username, age, address, gender, phonenumber;
	private ImageView qqswitch, weiboswitch,weixinswitch;
	/**
	 * Static list of activities to close together through finishAllRecordActivity; it keeps
	 * references until that method clears it.
	 */
	public static List<Activity> recordActivityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		viewRoot = View.inflate(this, R.layout.personaldataactivity, null);
		setContentView(viewRoot);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Builds the year list for the age wheel from 1940 up to and including the current
		// calendar year, so index 0 is "1940" and index 40 is "1980".
		int year = Calendar.getInstance().get(Calendar.YEAR);
		ageArray = new ArrayList<String>();
		for (int years = 1940; years <= year; years++) {
			ageArray.add(String.valueOf(years));
		}
		// The WEIXINLOGIN broadcast lets a WeChat binding that completes outside this activity
		// close the progress dialog and redraw the switches.
		IntentFilter intentFilter=new IntentFilter(Contact.Tag.WEIXINLOGIN);
		registerReceiver(receiver = new MyBrocastReceiver(), intentFilter);
		
		// Created empty here and filled by the initAddressList callback; showPopWindow falls back
		// to the bundled area_list array while it is still empty.
		regionList = new ArrayList<String>();
	}

	@Override
	protected void initView() {
		imageview = (ImageView) findViewById(R.id.imageview);
		username = (TextView) findViewById(R.id.usernametextview);
		age = (TextView) findViewById(R.id.agetextview);
		address = (TextView) findViewById(R.id.addresstextview);
		phonenumber = (TextView) findViewById(R.id.phonenumbertextview);
		weiboswitch = (ImageView) findViewById(R.id.weibobindswitch);
		gender = (TextView) findViewById(R.id.gendertextview);
		qqswitch = (ImageView) findViewById(R.id.qqbindswitch);
		weixinswitch=(ImageView) findViewById(R.id.weixinbindswitch);
	}

	@Override
	protected void initData() {
		// Seeds selectAge with the stored age, so pressing OK in the age popup without scrolling
		// matches the shown age and sends no request.
		selectAge = EvePaperApplication.getCurrentUser().user_age;
		// Both loads run asynchronously; addressList stays null until its reply arrives, and the
		// area popup reads addressList directly.
		initAddressList();
		initPhoneNumberIsBind();

		DisplayImageOptionsUtils.getInstance().displayImage(
				EvePaperApplication.getCurrentUser().user_headpic_url, imageview,
				EvePaperApplication.getRoundOptions());
		username.setText(EvePaperApplication.getCurrentUser().user_nickname);
		age.setText(EvePaperApplication.getCurrentUser().user_age);
		address.setText(EvePaperApplication.getCurrentUser().area_name);
		// Gender is stored as "1" or "2"; only "1" displays as male, and every other value
		// displays as female.
		gender.setText(EvePaperApplication.getCurrentUser().user_sex.equals("1") ? "男"
				: "女");
		refreshViewByIsBind();
	}

	/**
	 * Each binding flag is a String, not a boolean; only the exact text "true" shows the open
	 * switch, and any other value shows it closed.
	 */
	private void refreshViewByIsBind() {
		qqswitch.setImageResource(EvePaperApplication.getCurrentUser().is_bind_qq
				.equals("true") ? R.drawable.personaldataswitchopen
				: R.drawable.personaldataswitchclose);
		weiboswitch
				.setImageResource(EvePaperApplication.getCurrentUser().is_bind_weibo
						.equals("true") ? R.drawable.personaldataswitchopen
								: R.drawable.personaldataswitchclose);
		weixinswitch
		.setImageResource(EvePaperApplication.getCurrentUser().is_bind_weixin
				.equals("true") ? R.drawable.personaldataswitchopen
						: R.drawable.personaldataswitchclose);
	}

	@Override
	protected void initClick() {
		findViewById(R.id.headiamge).setOnClickListener(this);
		findViewById(R.id.username).setOnClickListener(this);
		findViewById(R.id.age).setOnClickListener(this);
		findViewById(R.id.address).setOnClickListener(this);
		findViewById(R.id.phonenumber).setOnClickListener(this);
		findViewById(R.id.exitlogin).setOnClickListener(this);
		findViewById(R.id.gender).setOnClickListener(this);
		
		findViewById(R.id.bindqq).setOnClickListener(this);
		findViewById(R.id.bindxinlang).setOnClickListener(this);
		findViewById(R.id.bindweixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is handled before the network check so the user can always leave the
		// screen, even offline.
		if (v == back) {
			onBackPressed();
			return;
		}
		if (!EvePaperApplication.isNetworkStatue()) {
			ShowPrompt.showToast(this, "请先连接网络");
			return;
		}

		// Logout is checked before isEffect, so it stays available even when the current user is
		// not valid.
		if (v.getId() == R.id.exitlogin) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ShowPrompt.showToast(PersonalDataActivity.this,
									"退出登录");
							// Resets the push alias and tags to a guest identity, clears the two
							// cached user tables, sets the user id to "-1" and revokes OAuth for
							// all four share platforms before closing.
							EvePaperApplication.setAliensAndTags("", "guest");

							delete("user_info_table");
							delete("user_balance_table");
							
							EvePaperApplication.setUserId("-1");
							UMLogout(SHARE_MEDIA.WEIXIN);
							UMLogout(SHARE_MEDIA.WEIXIN_CIRCLE);
							UMLogout(SHARE_MEDIA.QQ);
							UMLogout(SHARE_MEDIA.SINA);
							PersonalDataActivity.this.finish();
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else if (!EvePaperApplication.isEffect()) {
			ShowPrompt.showToast(this, "此用户不存在");
		} else if (v.getId() == R.id.phonenumber) {
			// The activity records itself so that finishAllRecordActivity can close this screen
			// together with the phone-binding flow.
			startActivity(new Intent(this, BindPhoneNumberActivity.class)
					.putExtra("title", "绑定手机号"));
			recordActivityList.add(this);
		} else if (v.getId() == R.id.bindweixin) {
			// Binding starts only when the flag is exactly "false", so an already bound account
			// ignores the tap; the callback sets the flag to "true" and redraws the switches.
			if (EvePaperApplication.getCurrentUser().is_bind_weixin.equals("false")) {
				// Stored in the shared dialog field because bind, bindtpl and MyBrocastReceiver
				// all dismiss it later through that field.
				dialog=ProgressDialog.show(this, "", "正在绑定...");
				bind(SHARE_MEDIA.WEIXIN, new BindFinish() {
					
					@Override
					public void bindFinish() {
						dialog.dismiss();
						EvePaperApplication.getCurrentUser().is_bind_weixin="true";
						refreshViewByIsBind();
					}
				});
			}
		} else if (v.getId() == R.id.bindqq) {
			if (EvePaperApplication.getCurrentUser().is_bind_qq.equals("false")) {
				dialog=ProgressDialog.show(this, "", "正在绑定...");
				bind(SHARE_MEDIA.QQ, new BindFinish() {
					
					@Override
					public void bindFinish() {
						dialog.dismiss();
						EvePaperApplication.getCurrentUser().is_bind_qq="true";
						refreshViewByIsBind();
					}
				});
			}
		} else if (v.getId() == R.id.bindxinlang) {
			if (EvePaperApplication.getCurrentUser().is_bind_weibo.equals("false")) {
				dialog=ProgressDialog.show(this, "", "正在绑定...");
				bind(SHARE_MEDIA.SINA, new BindFinish() {
					
					@Override
					public void bindFinish() {
						dialog.dismiss();
						EvePaperApplication.getCurrentUser().is_bind_weibo="true";
						refreshViewByIsBind();
					}
				});
			}
		} else {
			showPopWindow(v);
		}
	}

	/**
	 * Holds the most recently built popup; the nested listeners and changeUserProperty dismiss
	 * whichever popup this field refers to when they run.
	 */
	private PopupWindowUtil popupwindowUtil;

	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Set only on the camera path, so the file is deleted after cropping only when the image came
	 * from the camera.
	 */
	private File tempFile;
	/**
	 * Output location of the crop step; onActivityResult reads the cropped image back from it.
	 */
	private Uri uritempFile;
	/**
	 * Holds the age in years, not the birth year, as computed by the age wheel listener.
	 */
	private String selectAge;
	/**
	 * Holds an area id taken from addressList, not an area name.
	 */
	private String selectAddress;
	private List<String> regionList;
	private List<Address> addressList;
	private List<String> ageArray;// 待选年龄列表

	
	/**
	 * Heights are in dp and are converted to pixels with ConversionUtil.dp2px before they are
	 * applied.
	 */
	private static final int SET_AGE_POPUPWINDOW_HEIGHT = 220;// 设置年龄PopupWindow高度(dp)
	private static final int SET_REGION_POPUPWINDOW_HEIGHT = 220;// 设置城市PopupWindow高度(dp)
	private static final int SECLET_PHOTO_POPUPWINDOW_HEIGHT = 150;// 设置点击头像PopupWindow高度(dp)
	private static final int CHANGE_NICK_NAME_POPUPWINDOW_HEIGHT = 160;// 修改昵称PopupWindow高度
	private static final int CHANGE_GENDER_POPUPWINDOW_HEIGHT = 130;// 修改性别PopupWindow高度

	/**
	 * 显示PopupWindow
	 */
	@SuppressWarnings("null")
	private void showPopWindow(View v) {
		// Stays null for ids with no case, which skips the shared cancel wiring after the switch.
		View popupWindowView=null;
		switch (v.getId()) {
		case R.id.headiamge:
			popupWindowView = View.inflate(this,
					R.layout.selectheadimagepopupwindow, null);
			popupwindowUtil = new PopupWindowUtil(this, popupWindowView);
			popupwindowUtil.setHeight(ConversionUtil.dp2px(this,
					SECLET_PHOTO_POPUPWINDOW_HEIGHT));
			popupWindowView.findViewById(R.id.selectfromphoto)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gallery();
						}
					});
			popupWindowView.findViewById(R.id.selectfromcamera)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							camera();
						}
					});
			break;
		case R.id.address:
			// Falls back to the resource list when the network load has added nothing yet.
			if (regionList == null || regionList.size() == 0) {
				regionList = Arrays.asList(getResources().getStringArray(
						R.array.area_list));
			}
			popupWindowView = View.inflate(this, R.layout.setregionpopupwindow,
					null);
			final WheelView wheelView2 = (WheelView) popupWindowView
					.findViewById(R.id.wheelview);
			// Returns -1 when the user's area is not in addressList; Math.max on the next line
			// then preselects the first area's id.
			int index = getIndexByAreaList(EvePaperApplication.getCurrentUser().area_name);
			wheelView2.setSeletion(index);
			// Presets the id so that pressing OK without scrolling sends the current area again.
			selectAddress = addressList.get(Math.max(index, 0)).id;
			wheelView2.setItems(regionList);
			wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					// The wheel reports a name, which is mapped back to its id; if no name
					// matches, the result is null.
					selectAddress = getAreaPositionByAreaName(item);
				}
			});
			popupWindowView.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_area_position";
							Map<String, String> appParams = new HashMap<String, String>();
							appParams.put("new_area_position", selectAddress);
							// The server gets the area id; on success the id is turned back into a
							// name for both the label and the user object.
							changeUserProperty(url, appParams,
									new ChangeFinish() {

										@Override
										public void changeFinish() {
											address.setText(getAreaNameByAreaId(selectAddress));
											EvePaperApplication.getCurrentUser().area_name=getAreaNameByAreaId(selectAddress);
											popupwindowUtil.dismiss();
										}
									});
						}
					});
			popupwindowUtil = new PopupWindowUtil(this, popupWindowView);
			popupwindowUtil.setHeight(ConversionUtil.dp2px(this,
					SET_REGION_POPUPWINDOW_HEIGHT));
			break;
		case R.id.age:
			popupWindowView = View
					.inflate(this, R.layout.setagepopupwindow, null);
			WheelView wheelView = (WheelView) popupWindowView
					.findViewById(R.id.wheelview);
			// Index 40 in ageArray is "1980", the initial position of the wheel.
			wheelView.setSeletion(40);
			wheelView.setItems(ageArray);
			wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					Calendar calendar = Calendar.getInstance();
					// Turns the chosen birth year into an age: with the calendar at year N,
					// choosing "1990" stores the string N − 1990.
					selectAge = String.valueOf(calendar.get(Calendar.YEAR)
							- Integer.parseInt(item));
				}
			});
			popupWindowView.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends a request only when the chosen age differs from the displayed
							// age.
							if (selectAge.equals(age.getText().toString())) {
								popupwindowUtil.dismiss();
							} else {
								String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_user_age";
								Map<String, String> appParams = new HashMap<String, String>();
								appParams.put("new_age", selectAge);
								changeUserProperty(url, appParams,
										new ChangeFinish() {
											
											@Override
											public void changeFinish() {
												age.setText(selectAge);
												EvePaperApplication.getCurrentUser().user_age=selectAge;
												popupwindowUtil.dismiss();
											}
										});
							}
						}
					});
			popupwindowUtil = new PopupWindowUtil(this, popupWindowView);
			popupwindowUtil.setHeight(ConversionUtil.dp2px(this,
					SET_AGE_POPUPWINDOW_HEIGHT));
			break;
		case R.id.username:
			popupWindowView = View.inflate(this,
					R.layout.changenicknamepopupwindow, null);
			popupwindowUtil = new PopupWindowUtil(this, popupWindowView);
			popupwindowUtil.setHeight(ConversionUtil.dp2px(this,
					CHANGE_NICK_NAME_POPUPWINDOW_HEIGHT));
			final EditText edittext = (EditText) popupWindowView
					.findViewById(R.id.edittext);
			edittext.setText(EvePaperApplication.getCurrentUser().user_nickname);
			popupWindowView.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String content = edittext.getText().toString();
							if (content.equals(username.getText())) {
								popupwindowUtil.dismiss();
							} else {
								String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_nickname";
								Map<String, String> appParams = new HashMap<String, String>();
								appParams.put("new_nickname", content);
								changeUserProperty(url, appParams,
										new ChangeFinish() {
											
											@Override
											public void changeFinish() {
												username.setText(content);
												// No dismiss is needed in this callback because
												// changeUserProperty dismisses the popup after
												// calling changeFinish.
												EvePaperApplication.getCurrentUser().user_nickname = content;
											}
										});
							}
						}
					});
			break;
		case R.id.gender:
			popupWindowView = View.inflate(this,
					R.layout.changegenderpopupwindow, null);
			// The gender layout has its own cancel handler, which is why the shared cancel wiring
			// below excludes R.id.gender.
			popupWindowView.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupwindowUtil.dismiss();
						}
					});
			popupWindowView.findViewById(R.id.man).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (gender.getText().equals("男")) {
								popupwindowUtil.dismiss();
							} else {
								String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_user_sex";
								Map<String, String> appParams = new HashMap<String, String>();
								// "1" is the male code and "2" the female code, matching the check
								// in initData.
								appParams.put("new_sex", "1");
								changeUserProperty(url, appParams,
										new ChangeFinish() {
											
											@Override
											public void changeFinish() {
												gender.setText("男");
												EvePaperApplication.getCurrentUser().user_sex = "1";
												ShowPrompt.showToast(
														PersonalDataActivity.this,
														"修改成功");
												popupwindowUtil.dismiss();
											}
										});
							}
						}
					});
			popupWindowView.findViewById(R.id.woman).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (gender.getText().equals("女")) {
								popupwindowUtil.dismiss();
							} else {
								String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_user_sex";
								Map<String, String> appParams = new HashMap<String, String>();
								appParams.put("new_sex", "2");
								changeUserProperty(url, appParams,
										new ChangeFinish() {
											
											@Override
											public void changeFinish() {
												gender.setText("女");
												EvePaperApplication.getCurrentUser().user_sex = "2";
												ShowPrompt.showToast(
														PersonalDataActivity.this,
														"修改成功");
												popupwindowUtil.dismiss();
											}
										});
							}
						}
					});
			popupwindowUtil = new PopupWindowUtil(this, popupWindowView);
			popupwindowUtil.setHeight(ConversionUtil.dp2px(this,
					CHANGE_GENDER_POPUPWINDOW_HEIGHT));
			break;
		default:
			break;
		}
		
		// Every popup except gender gets a cancel button that dismisses the current
		// popupwindowUtil.
		if (popupWindowView!=null && v.getId()!=R.id.gender) {
			popupWindowView.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupwindowUtil.dismiss();
				}
			});
		}

		if (popupwindowUtil != null)
			popupwindowUtil.show(viewRoot);
	}

	/**
	 * Closes every recorded activity and then empties the list, so a second call does nothing.
	 */
	public static void finishAllRecordActivity() {
		for (Activity activity : recordActivityList) {
			activity.finish();
		}
		recordActivityList.clear();
	}

	/**
	 * 获取地区列表 和 id列表
	 */
	private void initAddressList() {
		// Expects a reply with a "results" list of Address items; each area_name is appended to
		// regionList in server order, so regionList and addressList indices line up.
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/wuhan_areas";
		Type type = new TypeToken<List<Address>>() {
		}.getType();
		new VolleyTools<Address>(this).getClassList(url, "results", type,
				new HashMap<String, String>(),
				new VolleyTools.GetClassListForHttp<Address>() {

					@Override
					public void getClassList(Results<Address> results) {
						addressList = results.getListData();
						for (Address address : addressList) {
							regionList.add(address.area_name);
						}
					}
				});
	}

	/**
	 * 检测手机是否绑定
	 */
	private void initPhoneNumberIsBind() {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/is_bind_phone";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		new VolleyTools<String>(this).getString(url, appParams,
				new VolleyTools.GetStringForHttp() {

					@Override
					public void getString(String html) {
						try {
							// Expects a reply shaped like {"results":{"is_bind":"true"}}; a parse
							// failure is only logged and leaves the row unchanged.
							String is_bind = new JSONObject(html)
									.getJSONObject("results").getString(
											"is_bind");
							if (is_bind.equals("true")) {
								phonenumber.setTextColor(Color.BLACK);
								phonenumber.setText("已绑定手机");
								// Once a phone is bound, the listener is removed from the row, so
								// tapping it can no longer open the binding screen.
								findViewById(R.id.phonenumber).setOnClickListener(null);
							} else {
								phonenumber.setTextColor(Color.RED);
								phonenumber.setText("绑定手机号");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 更改住址，年龄，昵称，性别公用方法
	 * 
	 * @param url
	 * @param appParams
	 * @param changeFinish
	 */
	private void changeUserProperty(String url,
			Map<String, String> appParams, final ChangeFinish changeFinish) {
		// Adds user_id to the caller's map in place before the request is sent.
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		new VolleyTools<String>(this).getString(url, appParams,
				new VolleyTools.GetStringForHttp() {

					@Override
					public void getString(String html) {
						try {
							String results = new JSONObject(html)
									.getString("results");
							// Success means a top-level "results" string equal to "true"; any
							// other value shows the failure toast and leaves the popup open.
							if (results.equals("true")) {
								ShowPrompt.showToast(PersonalDataActivity.this,
										"修改成功");
								changeFinish.changeFinish();
								// Runs after changeFinish, so callers may update views first; a
								// dismiss done in the callback itself is repeated here.
								popupwindowUtil.dismiss();
							} else {
								ShowPrompt.showToast(PersonalDataActivity.this,
										"修改失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Callback run only after the server accepts a profile change.
	 */
	private interface ChangeFinish {
		public void changeFinish();
	}
	
	/**
	 * Callback run only after bindtpl reports a successful binding.
	 */
	private interface BindFinish{
		public void bindFinish();
	}

	/**
	 * The picked image's Uri comes back as PHOTO_REQUEST_GALLERY and goes straight to crop.
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		// The camera writes to a fixed file in external storage instead of returning data;
		// onActivityResult rebuilds the same path to read it.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	@SuppressWarnings("rawtypes")
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with a 150 by 150 output gives a square avatar, which toRoundCorner
		// later rounds with a radius of 150.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);

		// 裁剪结果输出的临时文件
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath() + "/"
				+ PHOTO_FILE_NAME);
		// The crop writes to the same temp_photo.jpg path the camera uses, so a camera photo is
		// overwritten by its cropped version.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Shared progress dialog for account binding; uploadHeadImage uses its own local dialog
	 * instead.
	 */
	private ProgressDialog dialog;
	private void uploadHeadImage() {
		popupwindowUtil.dismiss();
		// This local dialog hides the dialog field inside this method, so binding code never
		// dismisses the upload dialog.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("图片上传中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/new_headpic";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		// Encodes the compressed bitmap field, which onActivityResult must have set before this
		// call.
		appParams.put("image_base64_str", Base64tools.encodeBitmapToBase64( bitmap));
		new VolleyTools<String>(this).getString(url, appParams, new VolleyTools.GetStringForHttp() {
			
			@Override
			public void getString(String html) {
				try {
					String state=new JSONObject(html).getString("results");
					if (state.equals("true")) {
						ShowPrompt.showToast(PersonalDataActivity.this, "头像上传成功");
						// Displays a rounded copy and then recycles the source bitmap, so the
						// bitmap field cannot be used again after a successful upload.
						imageview.setImageBitmap(toRoundCorner(bitmap, 150));
						bitmap.recycle();
						
					}else{
						ShowPrompt.showToast(PersonalDataActivity.this, "头像上传失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	
	private Bitmap bitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED from any of the three steps shows the cancel toast; other result codes
		// are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
				break;
			case PHOTO_REQUEST_CAMERA:
				// Rebuilds the path given to the camera in camera() and keeps it so the file can
				// be deleted after the crop.
				tempFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
				break;
			case PHOTO_REQUEST_CUT:
				try {
					// Reads the cropped image from uritempFile rather than from the result Intent.
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uritempFile));
					// 压缩图片，控制在20K以内
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG quality starts at 100 and drops by 10 on each pass while the output is
					// over the limit.
					int options = 100;
					bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
					// Integer division means 21503 bytes counts as 20 KB and stops the loop, while
					// 21504 bytes counts as 21 and triggers another pass.
					while (baos.toByteArray().length / 1024 > 20) {
						baos.reset();
						options -= 10;
						bitmap.compress(Bitmap.CompressFormat.JPEG, options,
								baos);
					}
					ByteArrayInputStream bais = new ByteArrayInputStream(
							baos.toByteArray());
					// The bitmap is decoded again from the compressed bytes, so the upload encodes
					// the reduced-quality image.
					bitmap = BitmapFactory.decodeStream(bais);
					uploadHeadImage();
					// Runs right after the upload request is queued; the upload already works from
					// the in-memory bitmap, not the file.
					if (tempFile != null)
						tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}else if (resultCode == RESULT_CANCELED) {
			ShowPrompt.showToast(this, "取消...");
		}
	}

	/**
	 * Linear search by name; the first match wins if names repeat, and null is returned when
	 * nothing matches.
	 */
	private String getAreaPositionByAreaName(String string) {
		for (Address address : addressList) {
			if (address.area_name.equals(string)) {
				return address.id;
			}
		}
		return null;
	}
	
	private String getAreaNameByAreaId(String string) {
		for (Address address : addressList) {
			if (address.id.equals(string)) {
				return address.area_name;
			}
		}
		return null;
	}

	/**
	 * Returns the position of the first area whose name matches, or -1 when none does.
	 */
	private int getIndexByAreaList(String string) {
		for (int i = 0; i < addressList.size(); i++) {
			if (addressList.get(i).area_name.equals(string)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
     * 转换图片成圆角
     * 
     * @param bitmap
     *            传入Bitmap对象
     * @param pixels
     *            圆角半径
     */
    public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // Draws onto a new ARGB_8888 bitmap of the same size so the area outside the rounded shape
        // can stay transparent.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Only the mask's alpha matters here; its color is replaced when the bitmap is drawn next.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
     
        // SRC_IN keeps source pixels only where the rounded rectangle is already drawn, which
        // clips the image to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
       
        return roundCornerBitmap;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initMember so the receiver is not left registered
		// after this activity is gone.
		unregisterReceiver(receiver);
	}

    /**
     * Handles the WEIXINLOGIN broadcast, which needs dialog to have been created by a bind tap
     * before it arrives.
     */
    private class MyBrocastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			dialog.dismiss();
			refreshViewByIsBind();
		}}
    
    /**
     * Sends the platform uid with the user id and a bind type; on success it stores the WeChat
     * openid when the platform is WEIXIN, then runs bindFinish.
     */
    private void bindtpl(final Map<String, Object> map, final SHARE_MEDIA share ,final BindFinish bindFinish){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", map.get("uid").toString());
		params.put("user_id",EvePaperApplication.getCurrentUserId());
		
		// Bind type codes: QQ is "1", SINA is "2" and WEIXIN is "3"; any other platform sends no
		// bind_type.
		if (share==SHARE_MEDIA.QQ) {
			params.put("bind_type", "1");
				} if (share==SHARE_MEDIA.SINA) {
					params.put("bind_type", "2");
						} if (share==SHARE_MEDIA.WEIXIN) {
							params.put("bind_type", "3");
		}

		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/bind_another_tpl_account";
		VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(
				getApplicationContext());
		volleyTools.getClass(getApplicationContext(), url, params, Boolean.class,
				"results", new VolleyTools.GetClassForHttp<Boolean>() {
					@Override
					public void getClass(Results<Boolean> results) {
						// Only code 0 with a true payload counts as bound; both other outcomes
						// show the same already-bound failure toast.
						if (results.getCode() == 0) {
							if (results.getData().booleanValue()) {
								ShowPrompt.showToast(getApplicationContext(), "绑定成功");
								if (share==SHARE_MEDIA.WEIXIN) {
									EvePaperApplication.setOpenId(map.get("openid").toString());	
								}
								
								bindFinish.bindFinish();
								
							} else {
								ShowPrompt.showToast(getApplicationContext(), "绑定失败，此号码已被绑定");
							}
						} else {
							ShowPrompt.showToast(getApplicationContext(), "绑定失败，此号码已被绑定");
						}

						// Dismisses the shared dialog in every outcome so the spinner never
						// outlives the request.
						if (dialog!=null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}
    
    /**
	 * 绑定第三方账号
	 * 
	 * @param share
	 * @param bindFinish
	 */
	private void bind(final SHARE_MEDIA share,final BindFinish bindFinish) {
		this.dialog.dismiss();
		
		// Stops early when the WeChat or QQ app is missing; SINA has no install check and goes
		// straight to authorization.
		if (share == SHARE_MEDIA.WEIXIN) {
			String APP_ID = "YOUR_WEIXIN_APP_ID";// 微信应用的appid
			IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
			if (!api.isWXAppInstalled()) {
				ShowPrompt.showToast(this, "请先安装微信");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}
		} else if (share == SHARE_MEDIA.QQ) {
			if (!EvePaperApplication.isApkInstalled(this, "com.tencent.mobileqq")) {
				ShowPrompt.showToast(this, "请先安装QQ");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}
		}

		// Authorization runs first, and its onComplete starts the platform-info lookup, whose own
		// onComplete calls bindtpl.
		EvePaperApplication.getLoginUMServicr().doOauthVerify(PersonalDataActivity.this,
				share, new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						ShowPrompt.showToast(getApplicationContext(), "开始拉取授权信息");
						dialog.dismiss();
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						dialog.dismiss();
						ShowPrompt.showToast(getApplicationContext(), "授权失败"
								);
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						// Copies the OAuth Bundle into a map so it can later be merged with the
						// platform-info map.
						final Map<String, Object> map = new HashMap<String, Object>();
						Set<String> set = value.keySet();
						Iterator<String> iterator = set.iterator();

						while (iterator.hasNext()) {
							String key = iterator.next();
							map.put(key, value.get(key));
						}

						EvePaperApplication.getLoginUMServicr().getPlatformInfo(
								getApplicationContext(), share,
								new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										ShowPrompt.showToast(getApplicationContext(),"正在获取个人信息");
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> map2) {
										dialog.dismiss();
										ShowPrompt.showDeBugToast(
												getApplicationContext(), "个人信息获取成功");
										// putAll lets platform-info keys replace auth keys with
										// the same name; bindtpl needs "uid", and "openid" on
										// WEIXIN.
										map.putAll(map2);
										bindtpl(map, share, bindFinish);
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						ShowPrompt.showToast(getApplicationContext(), "用户取消");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * Revokes the stored authorization for one platform; the result is only logged, and status 200
	 * counts as success.
	 */
	private void UMLogout(final SHARE_MEDIA share) {
		EvePaperApplication.getLoginUMServicr().deleteOauth(
				PersonalDataActivity.this, share,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
						Log.e("PersonalDataActivity", share.name()+"注销开始");
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						if (status == 200) {
							Log.e("PersonalDataActivity", share.name()+"注销成功");
						}
					}
				});
	}
}
