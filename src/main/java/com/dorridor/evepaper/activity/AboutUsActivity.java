/*
 * Displays the static about-us layout; every init hook is empty, so the screen has no members,
 * data or click handling of its own.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;

public class AboutUsActivity extends EvePaperBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aboutusactivity);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initMember() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initClick() {
	}
}
