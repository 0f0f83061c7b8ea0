/*
 * Shows one integral record sent in the launching intent: its amount, its type name and its time.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.IntegralRecord;
import com.dorridor.evepaper.view.MyTextView;

public class IntegralDetailActivity extends EvePaperBaseActivity{
	private MyTextView amount, type, time;
	private IntegralRecord mIntegralRecord;
	private String[] typeArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.integraldetailactivity);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initMember() {
		// Needs the extras key IntegralRecord; with no extras, getExtras() returns null and this
		// line throws.
		mIntegralRecord = (IntegralRecord) getIntent().getExtras().get("IntegralRecord");
		typeArray = this.getResources().getStringArray(R.array.integral_type_array);
	}
	@Override
	protected void initView() {
		amount = (MyTextView) findViewById(R.id.amount);
		type = (MyTextView) findViewById(R.id.type);
		time = (MyTextView) findViewById(R.id.time);
	}
	@Override
	protected void initData() {
		amount.setText(mIntegralRecord.amount);
		type.setText(getTypeNameById(mIntegralRecord.record_type));
		time.setText(mIntegralRecord.record_datetime);
	}
	
	@Override
	protected void initClick() {
		
	}

	// 类型编号从1开始
	private String getTypeNameById(String id) {
		// Id "1" maps to typeArray[0]. A non-numeric id throws NumberFormatException, and 0 or an
		// id above the array length throws ArrayIndexOutOfBoundsException.
		return typeArray[Integer.valueOf(id) - 1];
	}
}
