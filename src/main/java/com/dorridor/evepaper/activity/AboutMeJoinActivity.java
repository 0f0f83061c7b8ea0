/*
 * Shows the current user's appointments in a pull-to-refresh list. When online it pages them from
 * the server; when offline it pages them from a local SQLite cache. Online pages are appended to
 * aboutList, deduplicated through idList by appointment_id, and each new item is also written as
 * JSON into about_table with type 0. Offline, loadlocateddata reads those rows into locaDataList
 * and loadData slices them page by page, and both paths share the inherited page_num counter.
 * Header and footer pulls call the same loader, and tapping an item opens AboutDetailActivity.
 */
package com.dorridor.evepaper.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.AboutAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.About;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.ReFreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutMeJoinActivity extends EvePaperBaseActivity {
	private AboutAdapter mAdapter;
	/**
	 * Kept index-aligned with aboutList, so indexOf on this list gives the aboutList position to
	 * overwrite when a returned item is already shown.
	 */
	private List<String> idList;// 已加载条目的id
	private List<About> aboutList;
	private View wire;// 网线
	private ReFreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aboutmejoinactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// Offline, the cached rows are queried up front because loadData, reached from initData,
		// pages through the locaDataList and maxSize this query fills.
		if (!EvePaperApplication.isNetworkStatue()) {// 无网络时
			loadlocateddata("type = ?", "0");
		}
		aboutList = new ArrayList<>();
		idList = new ArrayList<>();
		mAdapter = new AboutAdapter(this, aboutList);
	}

	@Override
	protected void initView() {
		wire = findViewById(R.id.wire);
		mPullToRefreshListView = (ReFreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setDividerHeight(0);
	}

	@Override
	protected void initData() {
		mPullToRefreshListView.setAdapter(mAdapter);
		if (EvePaperApplication.isNetworkStatue()) {
			loadMore();
		} else {
			loadData();
		}
	}

	@Override
	protected void initClick() {
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//有网络时记录下点击，无网络时只能打开已记录的条目
				if (EvePaperApplication.isNetworkStatue()) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("parentid", "3");
					contentValues.put("type", "1");
					// List positions run one ahead of aboutList indices, hence position - 1 here
					// and in the offline branch.
					contentValues.put("data",
							aboutList.get(position - 1).appointment_id);
					// Records the tapped appointment_id under parentid 3 and type 1. The offline
					// branch queries exactly these rows to decide which items may open without a
					// network.
					insert("message_id", contentValues);
					jump(aboutList.get(position - 1));
				} else {
					loadLocationData("message_id",
							"parentid = ? and type = ? ",
							new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

								@Override
								public void queryList(List<String> dataList) {
									// Only items tapped while online are in this list, so any
									// other item shows the connect-to-network toast instead of
									// opening.
									if (dataList.contains(aboutList.get(
											position - 1).appointment_id)) {
										jump(aboutList.get(position - 1));
									} else {
										ShowPrompt.showToast(
												AboutMeJoinActivity.this,
												"请先连接网络");
									}
								}
							}, "3", "1");
				}
			}
		});
		mPullToRefreshListView
				.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {

					@Override
					public void onHeaderReFreshing() {
						if (EvePaperApplication.isNetworkStatue()) {
							loadMore();
						} else {
							loadData();
						}
					}
				});
		mPullToRefreshListView
				.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {

					@Override
					public void onFooterReFreshing() {
						if (EvePaperApplication.isNetworkStatue()) {
							loadMore();
						} else {
							loadData();
						}
					}
				});
	}

	/**
	 * 从网络加载数据
	 */
	public void loadMore() {
		super.upData();
		VolleyTools<About> aboutVolleyTools = new VolleyTools<>(
				getApplicationContext());
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("map_position", String.valueOf(page_num));
		appParams.put("every_page_data_num", String.valueOf(EvePaperApplication.PAGE_NUMBER));
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_appointment";
		Type type = new TypeToken<List<About>>() {
		}.getType();
		aboutVolleyTools.getClassList(url, "results", type, appParams,
				new VolleyTools.GetClassListForHttp<About>() {

					@Override
					public void getClassList(Results<About> results) {
						if (results.getCode() == 0) {
							wire.setVisibility(View.VISIBLE);
							// A successful first page replaces the cache: the cached appointments
							// and the recorded taps are deleted before this page is inserted
							// again.
							if (EvePaperApplication.isNetworkStatue() && page_num == 1) {
								delete("about_table", "type", "0");
								delete("message_id", "parentid = ? and type = ?",
										"3", "1");
							}
							List<About> tempList = results.getListData();
							// page_num advances only on a full page. A shorter page leaves it
							// unchanged, so the next pull requests the same page again, and the id
							// check below then overwrites those items instead of appending them.
							if (tempList.size() == EvePaperApplication.PAGE_NUMBER) {
								page_num++;
							}
							for (int i = 0; i < tempList.size(); i++) {
								if (!idList.contains(tempList.get(i).appointment_id)) {
									idList.add(tempList.get(i).appointment_id);
									aboutList.add(tempList.get(i));
									ContentValues contentValues = new ContentValues();
									contentValues.put("type", "0");
									contentValues.put("data",
											gson.toJson(tempList.get(i)));
									insert("about_table", contentValues);
								} else {
									// An item already shown is replaced at its existing index and
									// is not inserted into the cache a second time.
									aboutList.set(idList
											.indexOf(tempList.get(i).appointment_id),
											tempList.get(i));
								}
							}
							mAdapter.notifyDataSetChanged();
							showfoot(mPullToRefreshListView);
						} else if (results.getCode() == 3) {
							// Code 3 steps page_num back by one, hides the wire view and shows the
							// no-data toast.
							page_num--;
							wire.setVisibility(View.GONE);
							ShowPrompt.showToast(AboutMeJoinActivity.this,
									"暂无数据...");
						}
						// Runs for every response code, so the refresh indicator stops even when
						// the code is neither 0 nor 3.
						mPullToRefreshListView.onReFreshComplete();
					}
				});
	}

	/**
	 * 无网络时读取本地缓存的数据
	 * 
	 * @param swlected
	 *            查询条件
	 */
	private void loadlocateddata(String swlected, String... selectArgs) {
		loadLocationData("about_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				// maxSize is the page count rounded up. With 25 rows and a PAGE_NUMBER of 10, 25 %
				// 10 is not 0, so maxSize is 25 / 10 + 1 = 3. An empty result gives 0.
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				} else {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
				}
			}
		}, selectArgs);
	}

	private void loadData() {
		if (page_num <= maxSize) {
			int endIndex;
			// endIndex clamps the last page. With 25 rows, PAGE_NUMBER 10 and page_num 3, 30 > 25,
			// so the slice covers rows 20 up to 25.
			if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size()) {
				endIndex = locaDataList.size();
			} else {
				endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
			}

			List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER,
					endIndex);
			for (String string : tempList) {
				About data = gson.fromJson(string, About.class);
				aboutList.add(data);
			}
			// Once the last page has been added, page_num exceeds maxSize, so every further pull
			// only shows the no-more-data toast.
			++page_num;
		} else {
			ShowPrompt.showToast(this, "没数据了");
		}
		if (aboutList != null && aboutList.size() != 0) {
			mAdapter.notifyDataSetChanged();
		}
		mPullToRefreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.onReFreshComplete();
			}

		}, 500);
	}

	/**
	 * 跳转的方法
	 * 
	 * @param about
	 *            数据源
	 */
	private void jump(About about) {
		Intent intent = new Intent(this, AboutDetailActivity.class);
		// The detail screen receives only the id, under the key appointment_id.
		intent.putExtra("appointment_id", about.appointment_id);
		startActivity(intent);
	}

}
