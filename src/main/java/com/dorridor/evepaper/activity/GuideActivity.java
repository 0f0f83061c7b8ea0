/*
 * First-run guide whose pager shows two image pages built by GuideFragment.newInstance, followed
 * by a final GuideLastFragment.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.GuideViewPagerAdapter;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.fragment.GuideFragment;
import com.dorridor.evepaper.fragment.GuideLastFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends EvePaperBaseActivity {
	private ViewPager viewPager;
	private List<Fragment> mFragmentList;
	private GuideViewPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.guideactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Page order follows insertion: the two drawables first and GuideLastFragment third. The
		// adapter receives this same list.
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(GuideFragment.newInstance(R.drawable.guideone));
		mFragmentList.add(GuideFragment.newInstance(R.drawable.guidetwo));
		mFragmentList.add(new GuideLastFragment());
		mAdapter = new GuideViewPagerAdapter(getSupportFragmentManager(),
				mFragmentList);
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void initData() {
		viewPager.setAdapter(mAdapter);
	}

	/**
	 * Nothing is registered here; the pager handles swiping between the guide pages on its own.
	 */
	@Override
	protected void initClick() {

	}

}
