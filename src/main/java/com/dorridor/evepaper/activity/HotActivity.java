/*
 * Shows three fragment pages in a ViewPager (the main disclose list, the disclose page and the
 * user's own page), with three icons and a title above them. A click on the disclose or my icon
 * sets the pager item, the title and currentItem together, and change() then marks the matching
 * icon. The send icon opens SendActivity or the login screen and leaves the page as it is.
 * onPageSelected reloads whichever fragment comes into view, and onStart puts the pager back on
 * currentItem.
 */
package com.dorridor.evepaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MyViewPagetAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.fragment.DiscloseFragment;
import com.dorridor.evepaper.fragment.MainDiscloseFragment;
import com.dorridor.evepaper.fragment.MyFragment;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 热文展示界面
 * 
 * */
@SuppressLint("NewApi")
public class HotActivity extends EvePaperBaseActivity implements
		ViewPager.OnPageChangeListener {
	private MyTextView title;
	/**
	 * Page last chosen by a click (0, 1 or 2); onStart reapplies it.
	 */
	private int currentItem;
	private MyViewPager viewPager;// 页卡内容
	private ImageView disclose;// 爆料
	private ImageView send;// 发送
	private ImageView my;// 我的
	/**
	 * Indexes used by change(): 0 disclose, 1 send, 2 my.
	 */
	private ImageView image[];
	private List<Fragment> list;// 存放Fragment
	private MyViewPagetAdapter viewPagetAdapter;
	private EvePaperBaseFragment mainDisCloseFragment;
	private EvePaperBaseFragment disCloseFragment;
	private EvePaperBaseFragment myFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist while the base class's
		// onCreate runs.
		setContentView(R.layout.hotactivity);// 加载布局文件
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		mainDisCloseFragment = new MainDiscloseFragment();
		disCloseFragment = new DiscloseFragment();
		myFragment = new MyFragment();
		list = new ArrayList<Fragment>();
		list.add(mainDisCloseFragment);
		list.add(disCloseFragment);
		list.add(myFragment);
	}

	@Override
	protected void initView() {
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		disclose = (ImageView) findViewById(R.id.disclose);
		send = (ImageView) findViewById(R.id.send);
		my = (ImageView) findViewById(R.id.my);
		title = (MyTextView) findViewById(R.id.title);
		image = new ImageView[] { disclose, send, my };
	}

	@Override
	protected void initData() {
		// 自定义适配器
		viewPagetAdapter = new MyViewPagetAdapter(getSupportFragmentManager(),
				list);
		viewPager.setAdapter(viewPagetAdapter);
		viewPager.setNoScroll(true);
		viewPager.setOnPageChangeListener(this);
		// With three pages, a limit of 3 keeps every fragment alive, so switching pages never
		// destroys one.
		viewPager.setOffscreenPageLimit(3);// 预加载页数
	}

	@Override
	protected void initClick() {
		disclose.setOnClickListener(this);
		send.setOnClickListener(this);
		my.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, for example after coming back from
		// LoginActivity.
		viewPager.setCurrentItem(currentItem);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			// From page 1 or 2, back returns to page 0 and clears all icons, since no index
			// matches -1; on page 0 it closes the activity.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
				title.setText("爆料");
				currentItem = 0;
				change(-1);
			} else {
				finish();
			}
			break;
		case R.id.send:
			// The checks run in order: a forbidden account or a user still loading shows a toast,
			// and only an effective user opens SendActivity.
			if (EvePaperApplication.isLoginStatus()) {
				if(EvePaperApplication.isIs_forbidden()) {
					ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
				}else if(EvePaperApplication.getCurrentUser()==null){
					ShowPrompt.showToast(this, "用户数据获取中");
				}else if(EvePaperApplication.isEffect()) {
					intent = new Intent(this, SendActivity.class);
					startActivityForResult(intent, 18634);
				}else{
					ShowPrompt.showToast(this, "此用户不存在");
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// 爆料
		case R.id.disclose:
			viewPager.setCurrentItem(1);
			title.setText("猛料");
			currentItem = 1;
			// Page 1 lights icon 0. Page and icon indexes differ here, while for page 2 they are
			// the same.
			change(0);
			break;
		// 我的
		case R.id.my:
			if (EvePaperApplication.isLoginStatus()) {
				viewPager.setCurrentItem(2);
				title.setText("我的");
				currentItem = 2;
				change(currentItem);
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Selects only image[index]; any index outside 0..2 deselects all.
	 */
	private void change(int index) {
		for (int i = 0; i < image.length; i++) {
			if (i == index) {
				image[i].setSelected(true);
			} else {
				image[i].setSelected(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed on without checking requestCode.
		mainDisCloseFragment.onActivityResult(requestCode, resultCode, data);
		myFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int i) {
		// Reloads the page just shown: 0 and 1 through initData, 2 through upData.
		switch (i) {
		case 0:
			mainDisCloseFragment.initData();
			break;
		case 1:
			disCloseFragment.initData();
			break;
		case 2:
			myFragment.upData();
		}
	}

}
