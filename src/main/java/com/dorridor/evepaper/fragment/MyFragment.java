/*
 * Hosts three child lists (disclose, send and collection) in a pager and switches between them
 * with three header views that act as tabs. Clicking a header dims the other two and moves the
 * pager, and selecting a page calls that child's updata so it can reload. Activity results go to
 * the send child, and upData refreshes whichever page is shown now.
 */
package com.dorridor.evepaper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MyViewPagetAdapter;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyFragment extends EvePaperBaseFragment implements ViewPager.OnPageChangeListener{

	private MyViewPager viewpager;
	private RelativeLayout mydisclose;
	private RelativeLayout mysend;
	private RelativeLayout mycolloction;
	private MyViewPagetAdapter viewPagetAdapter;
	/**
	 * The order of this list fixes the index that onClick and onPageSelected use: 0 disclose, 1
	 * send, 2 collection.
	 */
	private List<Fragment> list;
	private EvePaperBaseFragment mydisclosefragment;
	private EvePaperBaseFragment mysendfragment;
	private EvePaperBaseFragment mycolloctiohnfragment;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myfragment, null);
		return view;
	}

	@Override
	public void initMember() {
		list = new ArrayList<>();
		mydisclosefragment = new MyDisCloseFragment();
		mysendfragment = new MySendFragment();
		mycolloctiohnfragment = new MyColloctionFragment();
		list.add(mydisclosefragment);
		list.add(mysendfragment);
		list.add(mycolloctiohnfragment);
		viewPagetAdapter = new MyViewPagetAdapter(getChildFragmentManager(), list);
	}

	@Override
	public void initView() {
		viewpager = (MyViewPager)view.findViewById(R.id.viewpager);
		mydisclose = (RelativeLayout)view.findViewById(R.id.mydisclose);
		mysend = (RelativeLayout)view.findViewById(R.id.mysend);
		mycolloction = (RelativeLayout)view.findViewById(R.id.mycolloction);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void initData() {
		viewpager.setAdapter(viewPagetAdapter);
		viewpager.setNoScroll(true);
		viewpager.setOnPageChangeListener(this);
		// A limit of 3 keeps all three pages alive, so each child keeps its list when tabs change.
		viewpager.setOffscreenPageLimit(3);
	}

	@Override
	public void initClick() {
		mycolloction.setOnClickListener(this);
		mysend.setOnClickListener(this);
		mydisclose.setOnClickListener(this);
		// Selecting the first tab here sets the starting alphas and page.
		onClick(mydisclose);
	}

	@Override
	public void onClick(View v) {
		// The fragment itself is each header's click listener; the chosen header is drawn fully
		// opaque and the other two at half alpha.
		switch (v.getId()) {
		case R.id.mydisclose:
			mydisclose.setAlpha(1.0f);
			mysend.setAlpha(0.5f);
			mycolloction.setAlpha(0.5f);
			viewpager.setCurrentItem(0);
			break;
		case R.id.mysend:
			mysend.setAlpha(1.0f);
			mydisclose.setAlpha(0.5f);
			mycolloction.setAlpha(0.5f);
			viewpager.setCurrentItem(1);
			break;

		case R.id.mycolloction:
			mycolloction.setAlpha(1.0f);
			mysend.setAlpha(0.5f);
			mydisclose.setAlpha(0.5f);
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// These casts depend on the order in list; each child's updata decides for itself whether
		// to fetch or to read its cache.
		switch (position) {
		case 0:
			((MyDisCloseFragment)mydisclosefragment).updata();
			break;

		case 1:
			((MySendFragment)mysendfragment).updata();
			break;
			
		case 2:
			((MyColloctionFragment)mycolloctiohnfragment).updata();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every result is passed to the send child, which reloads only for its own request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((MySendFragment)mysendfragment).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void upData() {
		// Runs the selection logic again for the page shown now.
		onPageSelected(viewpager.getCurrentItem());
	}


}
