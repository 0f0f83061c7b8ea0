/*
 * Shows the current user's items from the my_broke_news endpoint (request type "1") in a
 * pull-to-refresh list, and caches each reply in hot_table under type "2" so it can be shown
 * offline. Online, upData fetches from page one again and replaces the list. Offline, initMember
 * reads the cached rows once, and loadData appends them one page at a time, counted by the base
 * page_num and maxSize. Tapping a row opens it when online and records its id in message_id;
 * offline, only rows opened before can be opened again. The parent tab pager calls updata when
 * this page is selected.
 */
package com.dorridor.evepaper.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.HotMessageActicity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.adapter.HotAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.Hot;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.ReFreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDisCloseFragment extends EvePaperBaseFragment implements AdapterView.OnItemClickListener{
	
	private ReFreshListView listview;
	private HotAdapter hotAdapter;
	private List<Hot> hotList;
	/**
	 * Number of items asked for in the single page-one request; it starts at one page and grows by
	 * a page whenever a reply fills whole pages.
	 */
	private int nowNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in the base field view, which initView then searches for the list.
		view = inflater.inflate(R.layout.mydisclosefragment, null);
		return view;
	}

	@Override
	public void initMember() {
		ShowPrompt.showDeBugToast(getActivity(), "此时网络状态 = "+EvePaperApplication.isNetworkStatue());
		nowNum = EvePaperApplication.PAGE_NUMBER;
		hotList = new ArrayList<>();
		hotAdapter = new HotAdapter(getActivity(), hotList);
		// Cached type 2 rows are read only when offline at creation, so that loadData can page
		// them later; online, the network reply fills the list instead.
		if (!EvePaperApplication.isNetworkStatue()) {
			loadlocateddata("type = ?", "2");
		}
	}

	@Override
	public void initView() {
		listview = (ReFreshListView)view.findViewById(R.id.listview);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Called by the parent pager when this tab is selected: online it fetches again; offline it
	 * shows the first cached page only while page_num is still 1, so selecting the tab again does
	 * not append the same rows twice.
	 */
	public void updata(){
		if (EvePaperApplication.isNetworkStatue()) {
			upData();
		}else if (page_num == 1) {
			loadData();
		}
	}
	
	@Override
	public void initData() {
		listview.setAdapter(hotAdapter);
	}

	@Override
	public void initClick() {
		listview.setOnItemClickListener(this);
		// Pulling the header and reaching the footer do the same thing: a full fetch when online,
		// or the next cached page appended when offline.
		listview.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {
			
			@Override
			public void onHeaderReFreshing() {
		     	if (EvePaperApplication.isNetworkStatue()) {
		     		upData();
				}else {
					loadData();
				}
			}
		});
		listview.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
			@Override
			public void onFooterReFreshing() {
				if (EvePaperApplication.isNetworkStatue()) {
		     		upData();
				}else {
					loadData();
				}
			}
		});
	}
	@Override
	public void upData() {
		// Always asks for page 1 with nowNum items, so each refresh reloads every row shown so far
		// plus one more page, rather than fetching the next page alone.
		Map<String	, String> params = new HashMap<String, String>();
		params.put("type", "1");
		params.put("every_page_data_num", String.valueOf(nowNum));
		params.put("now_page", "1");
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/my_broke_news";
		Type type = new TypeToken<List<Hot>>(){}.getType();
		VolleyTools<Hot> volleyTools = new VolleyTools<Hot>(getActivity());
		volleyTools.getClassList(url, "results",type,params,new VolleyTools.GetClassListForHttp<Hot>() {
			@Override
			public void getClassList(Results<Hot> results) {
				if (results.getCode() == 0) {
					// Each successful reply replaces the type "2" cache; the first one also
					// drops the opened ids.
					delete("hot_table", "type", "2");
					if (isFristLoad) {
						delete("message_id", "parentid = ? and type", "1","2");
						isFristLoad = false;
					}
					hotList.clear();
					hotList.addAll(results.getListData());
					add2DB();
					// Example with 10 per page: a reply of 20 items fills whole pages, so nowNum
					// becomes 30 and the next refresh asks for 30; a reply of 17 shows the end was
					// reached, and nowNum stays.
					if (results.getListData().size()%EvePaperApplication.PAGE_NUMBER == 0) {
						nowNum = hotList.size() + EvePaperApplication.PAGE_NUMBER;
					}
				}
				// These run whatever the reply code, so the list is redrawn and the refresh
				// indicator is closed half a second later even when the request fails.
				hotAdapter.notifyDataSetChanged();
				showfoot(listview);
				listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						listview.onReFreshComplete();
					}
				}, 500);
			}
		});
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// position-1 maps the clicked row to hotList, so row 1 is its first item; online, the item
		// opens and its broke_news_id is stored in message_id with type 2 and parent 1.
		if (EvePaperApplication.isNetworkStatue()) {
			jump(hotList.get(position-1));
			ContentValues contentValues = new ContentValues();
			contentValues.put("data", hotList.get(position-1).broke_news_id);
			contentValues.put("type", "2");
			contentValues.put("parentid", "1");
			insert("message_id", contentValues);
		}else{
			// Offline, the item opens only if an earlier online click stored its id; otherwise a
			// toast asks for a connection.
			loadLocationData("message_id","type = ? and parentid = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
				@Override
				public void queryList(List<String> dataList) {
					if (dataList.contains(hotList.get(position-1).broke_news_id)) {
						jump(hotList.get(position-1));
					}else {
						ShowPrompt.showToast(getActivity(), "请先连接网络");
					}
				}
			},"2","1");
		}
	}
	

	/**
	 * Keeps the matching hot_table rows (JSON strings) in locaDataList and sets maxSize to their
	 * page count rounded up: 25 rows at 10 per page give 2 full pages plus one partial page, so 3.
	 */
	private void loadlocateddata(String swlected,String ...selectArgs) {
		loadLocationData("hot_table",swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				if (locaDataList.size()%EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size()/EvePaperApplication.PAGE_NUMBER;
				}else {
					maxSize =locaDataList.size()/EvePaperApplication.PAGE_NUMBER+1;
				}
			}
		},selectArgs);
	}
	
	private void loadData(){
		// Appends page page_num of the cached rows without going past their end: with 10 per page
		// and 25 rows, page 3 takes indexes 20 up to 25, because 30 exceeds the size. Past
		// maxSize, including an empty cache, it only shows a toast.
		if (page_num<=maxSize) {
			int endIndex ;
			if (page_num*EvePaperApplication.PAGE_NUMBER>locaDataList.size()) {
				endIndex = locaDataList.size();
			}else {
				endIndex = page_num*EvePaperApplication.PAGE_NUMBER;
			}
			List<String> tempList = locaDataList.subList((page_num-1)*EvePaperApplication.PAGE_NUMBER,endIndex);
			for (String string : tempList) {
				Hot data = gson.fromJson(string, Hot.class);
				hotList.add(data);
			}
			page_num++;
		}else {
			ShowPrompt.showToast(getActivity(), "没数据了");
		}
		hotAdapter.notifyDataSetChanged();
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.onReFreshComplete();
			}
		}, 500);
	}
	
	/**
	 * Logged-in users go to the detail screen with the item's id; everyone else is sent to login
	 * instead.
	 */
	private void jump(Hot hot){
		Intent intent = null;
		if (EvePaperApplication.isLoginStatus()) {
	    	intent = new Intent(getActivity(), HotMessageActicity.class);
	    	intent.putExtra("broke_news_id", hot.broke_news_id);
		}else {
	    	intent = new Intent(getActivity(), LoginActivity.class);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	/**
	 * Stores each hotList item as a JSON row tagged type 2, the form that loadlocateddata and
	 * loadData read back.
	 */
	private void add2DB() {
		for (int i = 0; i < hotList.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("type","2");
			contentValues.put("data",gson.toJson(hotList.get(i)));
			insert("hot_table", contentValues);
		}
	}


}
