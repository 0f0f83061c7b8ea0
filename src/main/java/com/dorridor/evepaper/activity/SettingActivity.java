/*
 * Settings screen that shows the current font-size label and the app version, toggles JPush
 * notifications, and opens About, feedback or a font-size popup. The font size is kept in
 * EvePaperApplication as one of the three strings in the font_size_array resource.
 * refreshByFontSize and refreshImageViewByFontSize map that string back to a label or a
 * highlighted icon by comparing it against indexes 0, 1 and 2. initMember must run before initData
 * and before the popup opens, because both read fontSizeArray. initView must run before initData,
 * because refreshByFontSize writes into fontsize.
 */
package com.dorridor.evepaper.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.PopupWindowUtil;

public class SettingActivity extends EvePaperBaseActivity {

	/** 开启还是关闭推送的按钮 */
	private ImageView pushSwitch;
	/** 显示当前字体大小 */
	private MyTextView fontsize;
	/** 当前版本号 */
	private MyTextView versionnumber;
	/** popu弹出视图管理类 */
	private PopupWindowUtil mPopupWindowUtil;
	/** 设置字体大小的点击监听 */
	private OnClickListener mSetFontSizeOnClickListener;
	/** 存储字体大小的对象 */
	private String[] fontSizeArray;
	/** 小 */
	private ImageView smallImageView;
	/** 中 */
	private ImageView midImageView;
	/** 大 */
	private ImageView bigImageView;
	/** 根布局 */
	private View viewRoot;

	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in viewRoot because onClick anchors the font-size popup on it.
		viewRoot = View.inflate(this, R.layout.settiongactivity, null);
		setContentView(viewRoot);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Indexes 0, 1 and 2 of this array are read as small, medium and large everywhere in this
		// class, so the resource needs at least three entries.
		fontSizeArray = getResources().getStringArray(R.array.font_size_array);
		mSetFontSizeOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the small, mid and big rows of the popup get this listener, so
				// mPopupWindowUtil already exists when it runs; for example, tapping mid stores
				// fontSizeArray[1] and the label then reads 中.
				switch (v.getId()) {
				case R.id.small: {
					EvePaperApplication.setTextSize(fontSizeArray[0]);
				}
					break;
				case R.id.mid: {
					EvePaperApplication.setTextSize(fontSizeArray[1]);
				}
					break;
				case R.id.big: {
					EvePaperApplication.setTextSize(fontSizeArray[2]);
				}
					break;
				default:
					break;
				}
				mPopupWindowUtil.dismiss();
				ShowPrompt.showToast(SettingActivity.this, "字体设置成功...");
				refreshByFontSize();
			}
		};
	}

	@Override
	protected void initView() {
		pushSwitch = (ImageView) findViewById(R.id.pushswitch);
		fontsize = (MyTextView) findViewById(R.id.fontsize);
		versionnumber = (MyTextView) findViewById(R.id.versionnumber);
		// The icon follows JPush's own stopped state rather than a saved preference, so it matches
		// the SDK's state when the screen opens.
		if (JPushInterface.isPushStopped(this)) {
			pushSwitch.setImageResource(R.drawable.personaldataswitchclose);
		} else {
			pushSwitch.setImageResource(R.drawable.personaldataswitchopen);
		}
	}

	@Override
	protected void initData() {
		refreshByFontSize();
		// If the version name cannot be read, getVersionName returns an empty string and only the
		// prefix is shown.
		versionnumber.setText("当前版本\t:\t" + getVersionName());
	}

	@Override
	protected void initClick() {
		findViewById(R.id.setfontsize).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.pushlayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stays null unless the font-size row was tapped; the block after the switch uses this to
		// decide whether to wire the cancel button and show a popup.
		View view = null;
		switch (v.getId()) {
		case R.id.about: {
			Intent intentAboutUs = new Intent(this, AboutUsActivity.class);
			startActivity(intentAboutUs);
		}
			break;
		case R.id.setfontsize: {
			view = View.inflate(this, R.layout.setfontsizepopupwindow, null);
			smallImageView = (ImageView) view.findViewById(R.id.smallimageview);
			midImageView = (ImageView) view.findViewById(R.id.midimageview);
			bigImageView = (ImageView) view.findViewById(R.id.bigimageview);
			refreshImageViewByFontSize();
			view.findViewById(R.id.small).setOnClickListener(
					mSetFontSizeOnClickListener);
			view.findViewById(R.id.mid).setOnClickListener(
					mSetFontSizeOnClickListener);
			view.findViewById(R.id.big).setOnClickListener(
					mSetFontSizeOnClickListener);
			// A new view and popup are built on every tap, so the icons reflect the size stored at
			// that moment; the height is 222 passed through ConversionUtil.dp2px.
			mPopupWindowUtil = new PopupWindowUtil(this, view);
			mPopupWindowUtil.setHeight(ConversionUtil.dp2px(this, 222));
		}
			break;
		case R.id.pushlayout: {
			// The icon is switched before the SDK call, to the state the tap moves to: stopped
			// push becomes open and resumed, running push becomes closed and stopped.
			if (JPushInterface.isPushStopped(this)) {
				pushSwitch.setImageResource(R.drawable.personaldataswitchopen);
				JPushInterface.resumePush(this);
			} else {
				pushSwitch
						.setImageResource(R.drawable.personaldataswitchclose);
				JPushInterface.stopPush(this);
			}
		}
			break;
		case R.id.feedback: {
			// Feedback needs both a logged-in user and isEffect; a logged-in user who fails
			// isEffect only gets a toast, while a logged-out user is also sent to LoginActivity.
			if (EvePaperApplication.isLoginStatus()) {
				if (EvePaperApplication.isEffect()) {
					Intent intent = new Intent(this, FeedBackActivity.class);
					startActivity(intent);
					return;
				} else {
					ShowPrompt.showToast(this, "此用户不存在");
				}
			} else {
				ShowPrompt.showToast(this, "请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
		if (view != null) {
			view.findViewById(R.id.cancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							mPopupWindowUtil.dismiss();
						}
					});
			mPopupWindowUtil.show(viewRoot);
		}
	}

	/**
	 * 通过字体大小的情况刷新图标
	 */
	private void refreshImageViewByFontSize() {
		// If the stored size matches none of the three entries, no icon is set here.
		if (EvePaperApplication.getTextSize().equals(fontSizeArray[0])) {
			smallImageView.setImageResource(R.drawable.setfontsizeselect);
			midImageView.setImageResource(R.drawable.setfontsizeunselect);
			bigImageView.setImageResource(R.drawable.setfontsizeunselect);
		} else if (EvePaperApplication.getTextSize().equals(fontSizeArray[1])) {
			smallImageView.setImageResource(R.drawable.setfontsizeunselect);
			midImageView.setImageResource(R.drawable.setfontsizeselect);
			bigImageView.setImageResource(R.drawable.setfontsizeunselect);
		} else if (EvePaperApplication.getTextSize().equals(fontSizeArray[2])) {
			smallImageView.setImageResource(R.drawable.setfontsizeunselect);
			midImageView.setImageResource(R.drawable.setfontsizeunselect);
			bigImageView.setImageResource(R.drawable.setfontsizeselect);
		}
	}

	/**
	 * 通过字体大小刷新文字
	 */
	private void refreshByFontSize() {
		// When the stored size matches none of the three entries, the label is left as it was.
		if (EvePaperApplication.getTextSize().equals(fontSizeArray[0])) {
			fontsize.setText("小");
		} else if (EvePaperApplication.getTextSize().equals(fontSizeArray[1])) {
			fontsize.setText("中");
		} else if (EvePaperApplication.getTextSize().equals(fontSizeArray[2])) {
			fontsize.setText("大");
		}
	}

	/**
	 * 获取版本号名称
	 * 
	 * @return
	 */
	private String getVersionName() {
		// 获取packageManager的实例
		PackageManager packageManager = getPackageManager();
		// PackageInfo对象packInfo为该包的整体信息
		// getPackageName()包名
		String versionName = "";
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On a missing package the exception is only printed, and the empty default is
			// returned.
			e.printStackTrace();
		}
		return versionName;
	}

}
