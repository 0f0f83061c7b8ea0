/*
 * Base for the app's fragments. onActivityCreated fills the shared fields (screen size,
 * preferences, Gson, page_num = 1, an empty idList, isFristLoad = true) and then calls the four
 * abstract hooks in a fixed order. Because of that order, members exist before views are looked
 * up, and views exist before data and click handlers are wired. The protected helpers pass table
 * reads, deletes and inserts to the application's single EvePaperDatabaseOpenHelper, which returns
 * query results through listener callbacks.
 */
package com.dorridor.evepaper.base;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.view.ReFreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类管理类，也把一些通用功能放入该类中
 */
public abstract class EvePaperBaseFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	protected Gson gson;
	protected SharedPreferences sp;
	protected View view;
	/**
	 * Static, so every fragment instance shares the values last copied from EvePaperApplication in
	 * onActivityCreated.
	 */
	protected static int screen_width;
	protected static int screen_height;
	protected Object obj;
	/**
	 * Page index that paging subclasses send to the server; it is reset to 1 on every
	 * onActivityCreated.
	 */
	protected int page_num;
	// 要显示的数据
	protected List<String> locaDataList;
	// 数据ID
	protected List<String> idList;
	protected boolean isFristLoad;
	protected int lastListSize;
	protected int maxSize;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		screen_width = EvePaperApplication.getScreen_width();
		screen_height = EvePaperApplication.getScreen_height();
		sp = EvePaperApplication.getSp();
		page_num = 1;
		idList = new ArrayList<String>();
		gson = new Gson();
		isFristLoad = true;

		// 初始化成员变量
		initMember();
		// 初始化视图
		initView();
		// 初始化数据
		initData();
		// 初始化点击事件
		initClick();

	}

	/**
	 * 初始化成员变量（必须实现的方法）
	 */
	public abstract void initMember();

	/**
	 * 初始化视图 （必须实现的方法）
	 */
	public abstract void initView();

	/**
	 * 初始化数据 （必须实现的方法）
	 */
	public abstract void initData();

	/**
	 * 初始化点击事件 （必须实现的方法）
	 */
	public abstract void initClick();

	public void upData() {

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 列表条目超过5条时显示底部加载
	protected void showfoot(ReFreshListView listview) {
		// Once the adapter holds more than EvePaperApplication.PAGE_NUMBER rows, the list switches
		// to Mode.ALL so footer loading is offered. Shorter lists keep their current mode, since
		// nothing here switches it back.
		ListAdapter mAdapter = listview.getAdapter();
		if (mAdapter.getCount() > EvePaperApplication.PAGE_NUMBER)
			listview.setMode(ReFreshListView.Mode.ALL);
	}

	// 按条件查询数据列表
	protected void loadLocationData(String tabName, String selected,
			EvePaperDatabaseOpenHelper.OnQueryListLinstener onQueryListLinstener, String... selectArgs) {
		// The helper runs the query on the calling thread and hands the rows to the listener
		// before this method returns.
		EvePaperApplication.getDbOpenHelper().queryList(tabName, selected,
				onQueryListLinstener,selectArgs);
	}

	// 按字段查询一条数据
	protected void loadLocationData(String tabName, String clunm,
			String values, EvePaperDatabaseOpenHelper.OnQueryLinstener onQueryLinstener) {
		EvePaperApplication.getDbOpenHelper().query(tabName, clunm, values,
				onQueryLinstener);

	}

	// 删除整表数据
	protected void delete(String tabName) {
		EvePaperApplication.getDbOpenHelper().delete(tabName);
	}

	// 条件删除
	protected void delete(String tabName, String whereClause,
			String... whereArgs) {
		EvePaperApplication.getDbOpenHelper().delete(tabName, whereClause,
				whereArgs);
	}

	// 插入
	protected void insert(String tabName, ContentValues contentValues) {
		EvePaperApplication.getDbOpenHelper().insert(tabName, contentValues);
	}
}
