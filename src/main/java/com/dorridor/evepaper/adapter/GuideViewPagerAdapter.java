/*
 * Same paging as MyViewPagetAdapter; the guide's fragments are shown in the order of the given
 * list.
 */
package com.dorridor.evepaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the first-run guide.
 */
public class GuideViewPagerAdapter extends MyViewPagetAdapter {

	public GuideViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}

}
