/*
 * Builds the home screen: five horizontal news lists, one per column in TYPES, and a pager of
 * headline images. On a first run it hands over to the guide screen instead. Otherwise it fetches
 * all news from the server when online, replaces the cached rows in the database and fills the
 * lists; offline, it rebuilds the lists from those cached rows. newLists and adapters share the
 * same list objects by index, so every fill is an add to newLists.get(i) followed by
 * adapters[i].notifyDataSetChanged(). Each time the screen starts while online and logged in, it
 * also refreshes the cached user profile and balance.
 */
package com.dorridor.evepaper.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MainListViewAdapter;
import com.dorridor.evepaper.adapter.MyViewPagetAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.fragment.MainImageFragment;
import com.dorridor.evepaper.model.New;
import com.dorridor.evepaper.model.User;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.ApkDownload;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.VolleyTools;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：第一次启动进入引导页，否则显示新闻
 */
public class MainActivity extends EvePaperBaseActivity implements AdapterView.OnItemClickListener {
	// 五个栏目，也是news_table的type
	private static final String[] TYPES = { "专题", "热点", "生活", "深读", "武汉" };
	private ViewPager viewPager;
	private HListView[] listViews;
	/**
	 * One list per column, in TYPES order. adapters[i] and listViews[i] show newLists.get(i), and
	 * the index i also ties a tapped item back to its column in onItemClick and onActivityResult.
	 */
	private List<List<New.NewInfo>> newLists;
	private MainListViewAdapter[] adapters;
	/**
	 * Headline pages for viewPager; fillTop appends to this list and then sets a new pager adapter
	 * over it.
	 */
	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class's
		// onCreate runs already find this layout.
		setContentView(R.layout.mainactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		newLists = new ArrayList<List<New.NewInfo>>();
		adapters = new MainListViewAdapter[TYPES.length];
		// Each adapter is given the very list it will display, so later changes made through
		// newLists show up without setting the adapters again.
		for (int i = 0; i < TYPES.length; i++) {
			newLists.add(new ArrayList<New.NewInfo>());
			adapters[i] = new MainListViewAdapter(this, newLists.get(i), TYPES[i]);
		}
		fragmentList = new ArrayList<Fragment>();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The order of these ids must follow TYPES, since listViews[i] is paired with adapters[i]
		// and with TYPES[i].
		listViews = new HListView[] { (HListView) findViewById(R.id.topiclist), (HListView) findViewById(R.id.hotlist),
				(HListView) findViewById(R.id.livinglist), (HListView) findViewById(R.id.deepreadlist),
				(HListView) findViewById(R.id.wuhanlist) };
		for (int i = 0; i < listViews.length; i++) {
			listViews[i].setAdapter(adapters[i]);
		}
	}

	@Override
	protected void initData() {
		// The flag defaults to true, so a fresh install with no stored value goes to the guide.
		// finish removes this screen, and the return skips loading news.
		if (sp.getBoolean("is_guide", true)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			return;
		}
		if (EvePaperApplication.isNetworkStatue()) {
			loadNews();
		} else {
			loadlocateddata();
		}
	}

	@Override
	protected void onStart() {
		// This runs on every start, not just the first, so the profile and balance are fetched
		// again each time the user comes back to this screen.
		if (EvePaperApplication.isNetworkStatue() && EvePaperApplication.isLoginStatus()) {
			getUserByUserId(this, EvePaperApplication.getCurrentUserId());
			getUserBalance(EvePaperApplication.getCurrentUserId());
		}
		super.onStart();
	}

	@Override
	protected void initClick() {
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.disclose).setOnClickListener(this);
		findViewById(R.id.question).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.my).setOnClickListener(this);
		for (HListView listView : listViews) {
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.search:
			intent = new Intent(this, SearchActivity.class);
			break;
		case R.id.disclose:
			intent = new Intent(this, HotActivity.class);
			break;
		case R.id.question:
			intent = new Intent(this, FoundQuestion.class);
			break;
		case R.id.about:
			intent = new Intent(this, EvePaperApplication.isLoginStatus() ? AboutMeJoinActivity.class : LoginActivity.class);
			break;
		case R.id.my:
			intent = new Intent(this, PersonalCenterActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked list is found by identity among listViews; its index picks the column, and
		// position indexes that column's list directly because the adapter shows the list in
		// order.
		for (int i = 0; i < listViews.length; i++) {
			if (parent == listViews[i]) {
				// Type and position are sent along so the detail screen can return them to
				// onActivityResult, which uses them to find the same item again.
				NewDetailActivity.toActivity(this, newLists.get(i).get(position).news_id, TYPES[i], position);
			}
		}
	}

	/**
	 * 新闻详情返回时该条浏览数加一
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 marks a viewed item. The returned type picks the column and the returned
		// position (0 if absent) picks the item. Its view count string is then incremented, e.g.
		// "12" becomes "13", before that list is redrawn.
		if (resultCode == 2) {
			for (int i = 0; i < TYPES.length; i++) {
				if (TYPES[i].equals(data.getStringExtra(NewDetailActivity.KEY_TYPE))) {
					New.NewInfo info = newLists.get(i).get(data.getIntExtra(NewDetailActivity.KEY_POSITION, 0));
					info.look_sum = String.valueOf(Integer.parseInt(info.look_sum) + 1);
					adapters[i].notifyDataSetChanged();
				}
			}
		}
	}

	private void loadNews() {
		String url = Contact.Ip.IP + Contact.Ip.GET + "all_news";
		Map<String, String> appParams = new HashMap<String, String>();
		VolleyTools<New> volleyTools = new VolleyTools<New>(this);
		volleyTools.getClass(this, url, appParams, New.class, "results", new VolleyTools.GetClassForHttp<New>() {

			@Override
			public void getClass(Results<New> results) {
				// Only code 0 replaces anything; on any other code the lists and cached rows stay
				// as they were, but the update check below still runs.
				if (results.getCode() == 0) {
					New news = results.getData();
					// Both cache tables are cleared first so the rows written next are exactly
					// this response, which is what loadlocateddata reads back offline.
					delete(Contact.New.TopNewList.TABLE);
					delete(Contact.New.NewList.TABLE);
					for (New.TopNewInfo info : news.top_news) {
						ContentValues values = new ContentValues();
						values.put(Contact.New.TopNewList.DATA, gson.toJson(info));
						insert(Contact.New.TopNewList.TABLE, values);
					}
					fillTop(news.top_news);
					// This order must match TYPES, because index i is used both for the stored
					// type and for the in-memory list.
					List<List<New.NewInfo>> lists = new ArrayList<List<New.NewInfo>>();
					lists.add(news.topic_news);
					lists.add(news.hot_news);
					lists.add(news.living_news);
					lists.add(news.deepread_news);
					lists.add(news.wuhan_news);
					for (int i = 0; i < TYPES.length; i++) {
						for (New.NewInfo info : lists.get(i)) {
							ContentValues values = new ContentValues();
							values.put(Contact.New.NewList.TYPE, TYPES[i]);
							values.put(Contact.New.NewList.DATA, gson.toJson(info));
							insert(Contact.New.NewList.TABLE, values);
						}
						// This appends, so it relies on the lists still being empty as initMember
						// left them; each row above is stored as JSON tagged with its column name.
						newLists.get(i).addAll(lists.get(i));
						adapters[i].notifyDataSetChanged();
					}
				}
				showUpdate();
			}
		});
	}

	/**
	 * 没有网络时读取本地新闻
	 */
	private void loadlocateddata() {
		// Headline rows are read without a selection, and each stored JSON string is parsed back
		// into a TopNewInfo before the pager is filled.
		loadLocationData(Contact.New.TopNewList.TABLE, null, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				List<New.TopNewInfo> topList = new ArrayList<New.TopNewInfo>();
				for (String data : dataList) {
					topList.add(gson.fromJson(data, New.TopNewInfo.class));
				}
				fillTop(topList);
			}
		});
		for (int i = 0; i < TYPES.length; i++) {
			// index is a final copy of i for the callback; each query selects the rows whose type
			// column equals TYPES[i].
			final int index = i;
			loadLocationData(Contact.New.NewList.TABLE, Contact.New.NewList.TYPE + " = ?",
					new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

						@Override
						public void queryList(List<String> dataList) {
							for (String data : dataList) {
								newLists.get(index).add(gson.fromJson(data, New.NewInfo.class));
							}
							adapters[index].notifyDataSetChanged();
						}
					}, TYPES[i]);
		}
	}

	private void fillTop(List<New.TopNewInfo> topList) {
		// Each headline becomes one image page carrying its id and link data.
		for (New.TopNewInfo info : topList) {
			fragmentList.add(MainImageFragment.newInstance(info.news_title_image_url, info.news_id, info.is_direct,
					info.direct_url, info.news_title));
		}
		viewPager.setAdapter(new MyViewPagetAdapter(getSupportFragmentManager(), fragmentList));
	}

	/**
	 * 有新版本时提示更新，apkUrl为"说明:下载地址"
	 */
	private void showUpdate() {
		final String apkUrl = EvePaperApplication.getApkUrl();
		// "-1" is taken to mean there is no new version. Otherwise the text before the last ':' is
		// shown as the message and the text after it is downloaded, e.g. "notes:abc" shows "notes"
		// and downloads "abc".
		if (!"-1".equals(apkUrl)) {
			new AlertDialog.Builder(this).setTitle("发现新版本").setMessage(apkUrl.substring(0, apkUrl.lastIndexOf(':')))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ApkDownload.startDownLoad(apkUrl.substring(apkUrl.lastIndexOf(':') + 1),
									Contact.Name.APKPATH, getApplicationContext());
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Static so other screens can refresh the profile with any Context. On code 0 the single
	 * cached profile row is replaced by the response as JSON, and the user is set on the
	 * application. The effect flag is set false only when user_phone equals "delete_user".
	 */
	public static void getUserByUserId(Context context, String userId) {
		String url = Contact.Ip.IP + Contact.Ip.GET + "user_profile";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", userId);
		VolleyTools<User> volleyTools = new VolleyTools<User>(context);
		volleyTools.getClass(context, url, appParams, User.class, "results", new VolleyTools.GetClassForHttp<User>() {

			@Override
			public void getClass(Results<User> results) {
				if (results.getCode() == 0) {
					EvePaperApplication.getDbOpenHelper().delete(Contact.User.UserInfo.TABLE);
					ContentValues values = new ContentValues();
					values.put(Contact.User.UserInfo.DATA, new Gson().toJson(results.getData()));
					EvePaperApplication.getDbOpenHelper().insert(Contact.User.UserInfo.TABLE, values);
					User user = results.getData();
					EvePaperApplication.setUser(user);
					EvePaperApplication.setEffect(!"delete_user".equals(user.user_phone));
				}
			}
		});
	}

	/**
	 * On code 0 the cached balance row is replaced and the application's balance is set to the
	 * response; WithdrawActivity reads that balance to check a withdrawal and to lower it
	 * afterwards.
	 */
	public void getUserBalance(String userId) {
		String url = Contact.Ip.IP + Contact.Ip.GET + "user_balance";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", userId);
		VolleyTools<UserBalance> volleyTools = new VolleyTools<UserBalance>(this);
		volleyTools.getClass(this, url, appParams, UserBalance.class, "results",
				new VolleyTools.GetClassForHttp<UserBalance>() {

					@Override
					public void getClass(Results<UserBalance> results) {
						if (results.getCode() == 0) {
							delete(Contact.User.UserBalance.TABLE);
							EvePaperApplication.setUserBalance(results.getData());
							ContentValues values = new ContentValues();
							values.put(Contact.User.UserBalance.DATA, gson.toJson(results.getData()));
							insert(Contact.User.UserBalance.TABLE, values);
						}
					}
				});
	}
}
