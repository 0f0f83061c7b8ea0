/*
 * Shows one finance record passed in by the caller, turning its numeric type and state codes into
 * labels from string arrays.
 */
package com.dorridor.evepaper.activity;

import android.os.Bundle;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.MoneyRecord;
import com.dorridor.evepaper.view.MyTextView;

public class MoneyDetailActivity extends EvePaperBaseActivity {
	private MoneyRecord mMoneyRecord;
	private String[] moneyTypeArray;
	private String[] solveStatesArray;
	private MyTextView amount;
	private MyTextView type;
	private MyTextView time;
	private MyTextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.moneydetailactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// The caller must put a MoneyRecord under the "MoneyRecord" extra; with no extras at all
		// getExtras returns null and this line throws.
		mMoneyRecord = (MoneyRecord) getIntent().getExtras().get("MoneyRecord");
		moneyTypeArray = getResources().getStringArray(R.array.money_type_array);
		solveStatesArray = getResources().getStringArray(R.array.solve_states_array);
	}

	@Override
	protected void initView() {
		amount = (MyTextView) findViewById(R.id.amount);
		type = (MyTextView) findViewById(R.id.type);
		time = (MyTextView) findViewById(R.id.time);
		status = (MyTextView) findViewById(R.id.status);
	}

	@Override
	protected void initData() {
		amount.setText(mMoneyRecord.amount);
		time.setText(mMoneyRecord.record_datetime);

		type.setText(getMoneyTypeById(mMoneyRecord.record_type));
		// Only records whose type is "2" show the status row and have their solve_states looked
		// up; all others hide it.
		if ("2".equals(mMoneyRecord.record_type)) {
			findViewById(R.id.statuelayout).setVisibility(View.VISIBLE);
			status.setText(getsolveStatesById(mMoneyRecord.solve_states));
		} else {
			findViewById(R.id.statuelayout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initClick() {

	}

	// 获取记录类型
	private String getMoneyTypeById(String id) {
		// Codes are 1-based, so "1" maps to index 0; "0", a value past the array length, or
		// non-numeric text throws instead of returning a label.
		return moneyTypeArray[Integer.valueOf(id) - 1];
	}

	// 获取状态
	private String getsolveStatesById(String id) {
		return solveStatesArray[Integer.valueOf(id) - 1];
	}

}
