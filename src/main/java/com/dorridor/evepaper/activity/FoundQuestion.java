/*
 * Question-and-answer screen that pages between MainQuestionFragment, MyAnswerFragment,
 * MySendQuestionFragment and MyColloctionQuestionFragment. The buttons in relative use the same
 * indices 0–3. onClick changes the page, the title and the selection together, while the page
 * listener toggles the header and reloads the shown fragment through initData. Sending opens
 * SendQuestionActivity for a result, which is passed to the main and sent-question fragments. The
 * static freashDelete lets other code refresh those same two fragments.
 */
package com.dorridor.evepaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MyViewPagetAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.fragment.MainQuestionFragment;
import com.dorridor.evepaper.fragment.MyAnswerFragment;
import com.dorridor.evepaper.fragment.MyColloctionQuestionFragment;
import com.dorridor.evepaper.fragment.MySendQuestionFragment;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:发现问题页面
 */
public class FoundQuestion extends EvePaperBaseActivity {
	private List<Fragment> fragmentList;
	private MyViewPagetAdapter viewPagetAdapter;
	private MyViewPager viewPager;
	private RelativeLayout more;
	private ImageView titleline;
	private RelativeLayout send;
	private RelativeLayout myAnswer;
	private RelativeLayout mySend;
	private RelativeLayout myColloc;
	private RelativeLayout[] relative;
	private MyTextView title;
	private EvePaperBaseFragment myAnswerFragment;
	private EvePaperBaseFragment myColloctionQuestionFragment;
	/**
	 * Static so freashDelete can reach them without an instance; every initMember call replaces
	 * them with new fragments.
	 */
	private static EvePaperBaseFragment mainQuestionFragment;
	private static EvePaperBaseFragment mySendQuestionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.foundquestion);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Insertion order fixes the page indices: 0 MainQuestionFragment, 1 MyAnswerFragment, 2
		// MySendQuestionFragment, 3 MyColloctionQuestionFragment, matching relative and the switch
		// cases below.
		fragmentList = new ArrayList<Fragment>();
		mainQuestionFragment = new MainQuestionFragment();
		myAnswerFragment = new MyAnswerFragment();
		mySendQuestionFragment = new MySendQuestionFragment();
		myColloctionQuestionFragment = new MyColloctionQuestionFragment();
		fragmentList.add(mainQuestionFragment);
		fragmentList.add(myAnswerFragment);
		fragmentList.add(mySendQuestionFragment);
		fragmentList.add(myColloctionQuestionFragment);
		viewPagetAdapter = new MyViewPagetAdapter(getSupportFragmentManager(),
				fragmentList);
	}

	@Override
	protected void initView() {
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		more = (RelativeLayout) findViewById(R.id.more);
		titleline = (ImageView) findViewById(R.id.titleline);
		send = (RelativeLayout) findViewById(R.id.send);
		myAnswer = (RelativeLayout) findViewById(R.id.myanswer);
		mySend = (RelativeLayout) findViewById(R.id.mysend);
		title = (MyTextView) findViewById(R.id.title);
		myColloc = (RelativeLayout) findViewById(R.id.mycolloction);
		viewPager.setNoScroll(true);
		// Same order as the pages, so changeColoer(index) highlights the button for page index.
		relative = new RelativeLayout[] { send, myAnswer, mySend, myColloc };
	}

	@Override
	protected void initData() {
		viewPager.setAdapter(viewPagetAdapter);
	}

	@Override
	protected void initClick() {
		more.setOnClickListener(this);
		myAnswer.setOnClickListener(this);
		mySend.setOnClickListener(this);
		send.setOnClickListener(this);
		myColloc.setOnClickListener(this);
		// A limit of 4 covers the three pages beside the current one, so the pager keeps all four
		// fragments rather than destroying pages that are off screen.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// INVISIBLE rather than GONE keeps the space of the more button on inner pages, so
				// the header layout does not shift.
				if (position == 0) {
					titleline.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
				} else {
					titleline.setVisibility(View.VISIBLE);
					more.setVisibility(View.INVISIBLE);
				}
				// Each selection calls the fragment's initData again, so a page reloads every time
				// it is shown.
				switch (position) {
				case 0:
					mainQuestionFragment.initData();
					break;
				case 1:
					myAnswerFragment.initData();
					break;
				case 2:
					mySendQuestionFragment.initData();
					break;
				case 3:
					myColloctionQuestionFragment.initData();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// On an inner page, back returns to page 0 and restores the title; only on page 0 does
			// it leave the screen.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
				title.setText("问答");
			} else {
				this.onBackPressed();
			}
			break;
		case R.id.more:
			// Only page 0 reacts; the more button is hidden on the other pages.
			switch (viewPager.getCurrentItem()) {
			case 0:
				((MainQuestionFragment) mainQuestionFragment).showChoice();
				break;

			default:
				break;
			}
			break;
		case R.id.send:
			if (EvePaperApplication.isLoginStatus()) {
				// The highlight is set before the checks, so the button stays selected even when a
				// toast stops the send. The checks run in order: frozen account, user data not yet
				// loaded, then isEffect.
				changeColoer(0);
				if (EvePaperApplication.isIs_forbidden()) {
					ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
					break;
				}
				if (EvePaperApplication.getCurrentUser() == null
						|| EvePaperApplication.getUserBalance() == null) {
					ShowPrompt.showToast(this, "用户数据获取中");
					break;
				}
				if (!EvePaperApplication.isEffect()) {
					ShowPrompt.showToast(this, "此用户不存在");
					break;
				}
				Intent intent = new Intent(this, SendQuestionActivity.class);
				// 18634 is the request code that onActivityResult passes, with the result, to both
				// fragments.
				startActivityForResult(intent, 18634);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myanswer:
			if (EvePaperApplication.isLoginStatus()) {
				title.setText("我回答的");
				changeColoer(1);
				viewPager.setCurrentItem(1);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mysend:
			if (EvePaperApplication.isLoginStatus()) {
				title.setText("我提问的");
				changeColoer(2);
				viewPager.setCurrentItem(2);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.mycolloction:
			if (EvePaperApplication.isLoginStatus()) {
				title.setText("我收藏的");
				changeColoer(3);
				viewPager.setCurrentItem(3);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Leaves exactly one button selected, the one at index; an index outside 0–3 clears all of
	 * them.
	 */
	private void changeColoer(int index) {
		for (int i = 0; i < relative.length; i++) {
			if (i == index) {
				relative[i].setSelected(true);
			} else {
				relative[i].setSelected(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passed on without calling super, and only to these two fragments; each receives every
		// request code.
		mainQuestionFragment.onActivityResult(requestCode, resultCode, data);
		mySendQuestionFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Refreshes by calling onActivityResult(0, 0, null), skipping fragments that are null or not
	 * added, so nothing runs when no screen has created or attached them.
	 */
	public static void freashDelete() {
		if (mainQuestionFragment != null && mainQuestionFragment.isAdded())
			mainQuestionFragment.onActivityResult(0, 0, null);
		if (mySendQuestionFragment != null && mySendQuestionFragment.isAdded())
			mySendQuestionFragment.onActivityResult(0, 0, null);
	}
}
