/*
 * Lists the current user's finance records under their balance, opens a record's detail screen on
 * tap, and opens the recharge screen from its button. initMember registers a receiver for the
 * recharge-success broadcast, which reruns initData so the balance and records reload, and
 * onDestroy unregisters it. A static list of activities, seeded with this screen, lets
 * killActivity finish every listed screen at once.
 */
package com.dorridor.evepaper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MoneyListAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.MoneyRecord;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyListActivity extends EvePaperBaseActivity {
	private ListView listview;
	private MyTextView balance;
	private MyTextView recharge;
	private List<MoneyRecord> mList;
	private MoneyListAdapter mAdapter;
	private static List<Activity> activityList;
	private MyBrocastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.moneyactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		mList = new ArrayList<MoneyRecord>();
		mAdapter = new MoneyListAdapter(this, mList);

		IntentFilter intentFilter = new IntentFilter(Contact.Tag.RECHARGSUCCESS);
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		registerReceiver(receiver = new MyBrocastReceiver(), intentFilter);

		// The static list is replaced each time this activity is created, so screens added earlier
		// drop out of it and killActivity reaches only those added since.
		activityList = new ArrayList<Activity>();
		addActivity(this);
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.listview);
		balance = (MyTextView) findViewById(R.id.balance);
		recharge = (MyTextView) findViewById(R.id.recharge);
	}

	@Override
	protected void initData() {
		listview.setAdapter(mAdapter);
		// The balance comes from EvePaperApplication, not from the fetched records, so it shows
		// whatever value the application holds when initData runs.
		balance.setText("余额\t:\t" + EvePaperApplication.getUserBalance().user_balance + "\t¥");

		upData();
	}

	@Override
	protected void initClick() {
		recharge.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(MoneyListActivity.this,
						MoneyDetailActivity.class);
				Bundle bundle = new Bundle();
				// The record travels as a Serializable extra under "MoneyRecord", the key
				// MoneyDetailActivity reads.
				bundle.putSerializable("MoneyRecord", mList.get(index));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void upData() {
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/finance_record";

		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());

		Type type = new TypeToken<List<MoneyRecord>>() {
		}.getType();

		new VolleyTools<MoneyRecord>(this).getClassList(url, "results", type,
				appParams, new VolleyTools.GetClassListForHttp<MoneyRecord>() {

					@Override
					public void getClassList(Results<MoneyRecord> results) {
						if (results.getCode() == 0) {
							// Clearing first keeps repeated loads, such as the one a recharge
							// broadcast triggers, from duplicating rows.
							mList.clear();
							mList.addAll(results.getListData());
							mAdapter.notifyDataSetChanged();
						} else {
							ShowPrompt.showToast(MoneyListActivity.this, "暂无数据");
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 充值成功广播接收器，收到后刷新余额和记录
	 */
	private class MyBrocastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rerunning initData refreshes both the balance text and the record list, and attaches
			// the adapter again.
			MoneyListActivity.this.initData();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the recharge view starts an activity; other ids leave intent null and nothing is
		// launched.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.recharge:
			intent = new Intent(this, RechargeActivity.class);
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	// 添加Activity
	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public static void killActivity() {
		// Each screen is finished but stays in the list, so a later call calls finish on it again.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
}
