/*
 * Pages come straight from the given list: page i is fragmentList.get(i), and the page count is
 * the list's size.
 */
package com.dorridor.evepaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tabbed screen, one fragment each.
 */
public class MyViewPagetAdapter extends FragmentPagerAdapter {

	/**
	 * Kept by reference, not copied, so adding fragments to it changes what later getItem and
	 * getCount calls return.
	 */
	private List<Fragment> fragmentList;

	public MyViewPagetAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

}
