/*
 * Displays one message and its time, both read as strings from the launching intent's extras.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;

public class UserMessageDetailActivity extends EvePaperBaseActivity {

	/** 具体的信息 */
	private TextView messgae;
	/** 时间 */
	private TextView time;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.usermessagedetailactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {

	}

	@Override
	protected void initView() {
		messgae = (TextView) findViewById(R.id.message);
		time = (TextView) findViewById(R.id.time);
	}

	@Override
	protected void initData() {
		time.setText(getIntent().getStringExtra("time"));
		// The extra key is spelled messgae, so senders must use that exact spelling; the two tabs
		// indent the first line of the text.
		messgae.setText("\t\t" + getIntent().getStringExtra("messgae"));
	}

	@Override
	protected void initClick() {

	}

}
