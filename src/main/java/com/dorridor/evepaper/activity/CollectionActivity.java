/*
 * Shows the user's collections as two pages, questions and hot messages, inside a ViewPager. The
 * two header labels act as tabs: a click recolours both labels and moves the pager to the matching
 * page. Page indexes follow the order in which the fragments are added to the list.
 */
package com.dorridor.evepaper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.CollectionQuestionViewPagerAdapter;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.fragment.CollectionHotMessageFragment;
import com.dorridor.evepaper.fragment.CollectionQuestionFragment;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: CollectionActivity
 * 描述：收藏页面
 *
 */

public class CollectionActivity extends EvePaperBaseActivity {
	private MyTextView question,hotmessage;
	private MyViewPager viewPager;
	// ViewPager所要关联的FragmentList
	private List<Fragment> mFragmentList;
	// ViewPager适配器
	private CollectionQuestionViewPagerAdapter mViewPagerAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collectionactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Order matters: index 0 is the question fragment and index 1 the hot message fragment,
		// matching the indexes used in onClick.
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new CollectionQuestionFragment());
		mFragmentList.add(new CollectionHotMessageFragment());
		mViewPagerAdapter = new CollectionQuestionViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
	}

	@Override
	protected void initView() {
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		question = (MyTextView) findViewById(R.id.question);
		hotmessage = (MyTextView) findViewById(R.id.hotmessage);
		// setNoScroll is passed true, and the page is changed in onClick through the header
		// labels.
		viewPager.setNoScroll(true);
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void initData() {
		// The adapter is attached in initData, after initMember has built it and initView has
		// found the pager.
		viewPager.setAdapter(mViewPagerAdapter);
	}

	@Override
	protected void initClick() {
		question.setOnClickListener(this);
		hotmessage.setOnClickListener(this);
	}

	@Override
	protected void upData() {
		
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click; the switch then handles only the two tab
		// labels.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.question:
			//上面的问题的颜色被选中,字体变白色
			//下面问题
			question.setTextColor(getResources().getColor(R.color.white));
			//热点消息没有被选中,字体颜色为#E29292
			hotmessage.setTextColor(Color.parseColor("#E29292"));
			viewPager.setCurrentItem(0);
			break;
		case R.id.hotmessage:
			//上面的问题的颜色恢复原样,字体#E29292
			//下面热点消息
			question.setTextColor(Color.parseColor("#E29292"));
			//热点消息被选中,字体颜色为white
			hotmessage.setTextColor(getResources().getColor(R.color.white));
			viewPager.setCurrentItem(1);
			break;
		}
	}
}
