/*
 * Adds nothing to MyViewPagetAdapter: the pages are exactly the fragments passed in, in list
 * order, held by reference.
 */
package com.dorridor.evepaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the favourites screen: collected questions and collected disclosures.
 */
public class CollectionQuestionViewPagerAdapter extends MyViewPagetAdapter {

	public CollectionQuestionViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}

}
