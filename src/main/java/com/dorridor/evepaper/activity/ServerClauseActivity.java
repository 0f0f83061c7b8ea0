/*
 * Shows a static page from its layout, finding its one text view during view setup and doing no
 * member, data or click setup of its own.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.view.MyTextView;

public class ServerClauseActivity extends EvePaperBaseActivity{

	private MyTextView text;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.serverclauseactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		
		
	}

	@Override
	protected void initView() {
		text = (MyTextView) findViewById(R.id.text);
		
	}

	@Override
	protected void initData() {
		
		
	}

	@Override
	protected void initClick() {
		
	}

}
