/*
 * Lists the current user's broke news items, fetched page by page from the server. upData posts
 * the user id, the page size and page_num, then merges each returned Hot into mList by
 * broke_news_id. ids is kept as a parallel index, so a repeated item replaces its old entry
 * instead of being added twice. Tapping a row opens HotMessageActicity for that item's id, and
 * loading starts once, from initData, after the adapter is attached.
 */
package com.dorridor.evepaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.HotMessageActicity;
import com.dorridor.evepaper.adapter.CollectionHotMessageAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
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

public class CollectionHotMessageFragment extends EvePaperBaseFragment {
	private CollectionHotMessageAdapter mAdapter;
	private List<Hot> mList;
	private ReFreshListView mPullToRefreshListView;
	private ListView listview;
	private List<String> ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.collecitonfragment, null);
		return view;
	}

	@Override
	public void initMember() {
		ids = new ArrayList<String>();
		mList = new ArrayList<Hot>();
		// The adapter is given mList; upData changes that same list and then calls
		// notifyDataSetChanged.
		mAdapter = new CollectionHotMessageAdapter(getActivity(), mList);

	}

	@Override
	public void initView() {
		// 列表
		listview = mPullToRefreshListView = (ReFreshListView) view
				.findViewById(R.id.listview);
		listview.setDivider(getResources().getDrawable(
				R.drawable.aboutitemwirecolor));// 设置分割线
		listview.setDividerHeight(0);// 设置分割线高度
	}

	@Override
	public void initData() {
		listview.setAdapter(mAdapter);
		upData();
	}

	@Override
	public void initClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// 点击进入详情
				Intent intent = new Intent(getActivity(),
						HotMessageActicity.class);
				// List positions are one ahead of mList indexes, so tapping position 1 opens
				// mList.get(0).
				intent.putExtra("broke_news_id",
						mList.get(position - 1).broke_news_id);
				startActivity(intent);
			}
		});

	}

	/**
	 * 我的爆料数据更新方法
	 */
	@Override
	public void upData() {

		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_broke_news";
		// 参数列表
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("type", "3");
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("every_page_data_num", EvePaperApplication.PAGE_NUMBER + "");
		appParams.put("now_page", page_num + "");
		// 具体数据
		Type type = new TypeToken<List<Hot>>() {
		}.getType();
		VolleyTools<Hot> volleyTools = new VolleyTools<Hot>(getActivity());
		volleyTools.getClassList(url, "results", type, appParams,
				new VolleyTools.GetClassListForHttp<Hot>() {

					@Override
					public void getClassList(Results<Hot> results) {
						List<Hot> tempList = results.getListData();
						if (results.getCode() == 0) {
							// Only a full page moves page_num forward: if PAGE_NUMBER rows come
							// back, page 1 becomes 2 for the next call. A short page leaves
							// page_num as it is, so the next call reads the same page again and
							// the id merge absorbs the overlap.
							if (tempList.size() == EvePaperApplication.PAGE_NUMBER) {
								page_num += 1;
							}
							for (int i = 0; i < tempList.size(); i++) {

								// ids and mList share indexes. For example, with ids [a, b] and a
								// response [b, c], b replaces mList[1] and c is appended at index
								// 2.
								if (!ids.contains(tempList.get(i).broke_news_id)) {
									ids.add(tempList.get(i).broke_news_id);
									mList.add(tempList.get(i));
								} else {
									int index = ids
											.indexOf(tempList.get(i).broke_news_id);
									mList.set(index, tempList.get(i));
								}

							}
							mAdapter.notifyDataSetChanged();
							showfoot(mPullToRefreshListView);
						} else {

							// Any non-zero code only shows a toast; the list and page_num stay
							// unchanged.
							ShowPrompt.showToast(getActivity(), "暂无数据");

						}
						// Runs after both success and failure, so the list's refresh indicator is
						// ended either way.
						mPullToRefreshListView.onReFreshComplete();
					}
				});
	}

}
