/*
 * Lists the current user's integral records and shows their total. initData binds the adapter to
 * mList, writes the balance from the application's cached user balance and calls upData. upData
 * asks the server for the records of the current user id and appends them to mList. A row click
 * passes that record as a Serializable under the key IntegralRecord to IntegralDetailActivity,
 * which reads it back by the same key.
 */
package com.dorridor.evepaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.IntegralRecordAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.IntegralRecord;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralListActivity extends EvePaperBaseActivity {
	private MyTextView balance;
	private ListView listview;
	private List<IntegralRecord> mList;
	private IntegralRecordAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.integralactivity);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initMember() {
		mList = new ArrayList<IntegralRecord>();
		mAdapter = new IntegralRecordAdapter(this, mList);
	}
	
	@Override
	protected void initView() {
		balance = (MyTextView) findViewById(R.id.integral);
		listview = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	protected void initData() {
		listview.setAdapter(mAdapter);
		// Label and value are separated by tab characters; the figure comes from the cached
		// balance, not from this request.
		balance.setText("总额	:	" + EvePaperApplication.getUserBalance().user_integral + "分");
		upData();
	}
	
	@Override
	protected void initClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				Intent intent = new Intent(IntegralListActivity.this, IntegralDetailActivity.class);
				Bundle bundle = new Bundle();
				// position is the clicked row and indexes mList, the list the adapter was built
				// with.
				bundle.putSerializable("IntegralRecord",	mList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void upData() {
		String url="http://203.0.113.10:8012/evening_paper/index.php/get/integral_record";
		Map<String, String> appParams=new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		// TypeToken keeps the generic List<IntegralRecord> type, which is lost to erasure
		// otherwise, and "results" is passed as the name of the list field in the response.
		Type type=new TypeToken<List<IntegralRecord>>(){}.getType();
		new VolleyTools<IntegralRecord>(this).getClassList(
				url, "results", type, appParams, new VolleyTools.GetClassListForHttp<IntegralRecord>() {
			
			@Override
			public void getClassList(Results<IntegralRecord> results) {
				// Code 0 is success: the records are appended rather than replaced, so another
				// upData call adds to the rows already shown. Any other code shows a no-data
				// toast.
				if(results.getCode()==0) {
					mList.addAll(results.getListData());
					mAdapter.notifyDataSetChanged();
				}else{
					ShowPrompt.showToast(IntegralListActivity.this, "暂无数据");
				}
			}
		});
	}
	
}
