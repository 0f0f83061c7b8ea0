/*
 * Base activity that fixes the setup order for subclasses and provides paging and local-database
 * helpers. onCreate resets paging state, copies screen size and preferences from
 * EvePaperApplication, then calls initMember, initView and initData in that order; onResume
 * re-runs initClick on every resume. onResume and onPause pair the analytics page and push
 * lifecycle calls, and the database helpers forward to the application's shared open helper.
 */
package com.dorridor.evepaper.base;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.view.ReFreshExListView;
import com.dorridor.evepaper.view.ReFreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class EvePaperBaseActivity extends FragmentActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener {

	/**
	 * Static, so they are shared by all activities and rewritten from the application values on
	 * every onCreate.
	 */
	protected static int screen_width;
	protected static int screen_height;
	// Activity的返回键
	public RelativeLayout back ;
	// 当前页
	protected int page_num ;
	// 共享参数
	protected SharedPreferences sp;
	// 请求的类型
	protected String type;

	// 解析json的对象
	protected Gson gson;
	// 数据的ID
	protected List<String> idList;
	// 上次加载数据时Listview数据个数
	protected int lastListSize ;
	// Activity中的实体类抽象
	protected Object obj;

	/**
	 * These fields are not set here; subclasses that use them must fill them in.
	 */
	protected List<String> locaDataList;
	
	protected int maxSize;
	
	// 是否第一次加载数据
	protected boolean isFristLoad;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Found only if the subclass set its content view before calling super.onCreate; otherwise
		// back stays null and no listener is attached.
		back = (RelativeLayout) findViewById(R.id.back);
		if (back != null){
			back.setOnClickListener(this);
		}
		type = "0";
		page_num = 1;
		idList = new ArrayList<String>();
		// Starts at PAGE_NUMBER (5), as if a full page had last been loaded.
		lastListSize = EvePaperApplication.PAGE_NUMBER;
		screen_width = EvePaperApplication.getScreen_width();
		screen_height = EvePaperApplication.getScreen_height();
		sp = EvePaperApplication.getSp();
		gson = new Gson();
		isFristLoad = true;
		// Members first, then views, then data, so initData can rely on both; the fields above are
		// already reset when they run.
		initMember();
		initView();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);                                              // 统计时长
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// Runs on every resume, not just once, so listeners are reattached each time and initClick
		// must tolerate repeated calls.
		initClick();
	}

	@Override
	@SuppressLint("InlinedApi")
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	// 初始化监听事件
	protected abstract void initClick();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled here; a subclass overriding onClick must call super to
		// keep it working.
		case R.id.back:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	/**
	 * 初始化控件
	 */
	protected abstract void initView();
	/**
	 * 初始化成员变量
	 */
	protected abstract void initMember();
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 更新数据
	 */
	protected void upData(){

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断是否显示最底部view
	 * @param listview
	 */
	protected void showfoot(ReFreshListView listview) {

		ListAdapter mAdapter = listview.getAdapter();
		// Footer mode switches to ALL only above PAGE_NUMBER items: 5 items leave the mode as is,
		// 6 switch it; nothing here switches it back.
		if (mAdapter.getCount() > EvePaperApplication.PAGE_NUMBER) {
			listview.setMode(ReFreshListView.Mode.ALL);
		}
	}

	/**
	 * 同上
	 * @param listview
	 */
	protected void showfoot(ReFreshExListView listview) {

		int exCount = 0;
		// exCount is always 0, so this fires when count plus visible child count reaches
		// PAGE_NUMBER - 1, i.e. 4.
		if ((listview.getCount() + listview.getChildCount() + exCount) >= EvePaperApplication.PAGE_NUMBER - 1) {
			listview.setMode(ReFreshExListView.Mode.ALL);
		}
	}

	/**
	 * 从本地数据库获取数据
	 * @param tabName
	 * @param selected
	 * @param onQueryListLinstener
	 * @param selectArgs
	 */
	protected void loadLocationData(String tabName, String selected, EvePaperDatabaseOpenHelper.OnQueryListLinstener onQueryListLinstener, String... selectArgs){
		// Results arrive through the listener rather than a return value.
		EvePaperApplication.getDbOpenHelper().queryList(tabName, selected, onQueryListLinstener, selectArgs);
	}

	/**
	 * 从本地数据库获取数据
	 * @param tabName
	 * @param clunm
	 * @param values
	 * @param onQueryLinstener
	 */
	protected void loadLocationData(String tabName, String clunm, String values, EvePaperDatabaseOpenHelper.OnQueryLinstener onQueryLinstener){
		EvePaperApplication.getDbOpenHelper().query(tabName, clunm, values, onQueryLinstener);
	} 

	/**
	 * 删除本地数据库中的表数据
	 * @param tabName
	 */
	protected void delete(String tabName){
		EvePaperApplication.getDbOpenHelper().delete(tabName);
	}

	/**
	 * 删除本地数据库中的单条数据
	 * @param tabNme
	 * @param whereClause
	 * @param whereArgs
	 */
	protected void delete(String tabNme, String whereClause, String ... whereArgs) {
		EvePaperApplication.getDbOpenHelper().delete(tabNme, whereClause, whereArgs);
	}

	/**
	 * 数据插入本地数据库
	 */
	protected void insert(String tabName ,ContentValues contentValues) {
		// Forwards to the shared helper; any conflict handling is left to
		// EvePaperDatabaseOpenHelper.insert.
		EvePaperApplication.getDbOpenHelper().insert(tabName, contentValues);
	}

}
