/*
 * Lists the current user's questions, fetched page by page and merged into mQuestionList by
 * question_id. ids serves as a parallel index, so a question fetched again replaces its entry.
 * upData is triggered from several places: initView, the page becoming visible while the network
 * is available, a pull-down on the header and a footer load. Every trigger sends the current
 * page_num, which moves forward only after a full page. Tapping a row opens
 * QuestionMessageActicity with the asker's id, a title built from the nickname and the question
 * id.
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
import com.dorridor.evepaper.activity.QuestionMessageActicity;
import com.dorridor.evepaper.adapter.CollectionQuestionAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.ReFreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionQuestionFragment extends EvePaperBaseFragment {
	private CollectionQuestionAdapter mQuestionAdapter;
	private List<Question> mQuestionList;
	private ListView mListView;
	private ReFreshListView mPullToRefreshListView;
	private List<String> ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.collecitonfragment, null);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads each time the page becomes visible with the network available; results merge by
		// id, so repeated loads update rows rather than adding them twice.
		if (isVisibleToUser && EvePaperApplication.isNetworkStatue()) {
			upData();
		}
	}

	@Override
	public void initMember() {
		ids = new ArrayList<String>();
		mQuestionList = new ArrayList<Question>();
		mQuestionAdapter = new CollectionQuestionAdapter(getActivity(),
				mQuestionList);

	}

	@Override
	public void initView() {
		// 列表
		mListView = mPullToRefreshListView = (ReFreshListView) view
				.findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		// Loading starts here, before initData attaches mQuestionAdapter. The callback only
		// changes mQuestionList, which the adapter was built with, and then notifies the adapter.
		upData();
	}

	@Override
	public void initData() {
		mListView.setAdapter(mQuestionAdapter);

	}

	@Override
	public void initClick() {
		// 列表点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// 点击进入提问详情
				Intent intent = new Intent(getActivity(),
						QuestionMessageActicity.class);
				// user_id and questionsenderid both carry the asker's user_id. Positions are one
				// ahead of list indexes, so position 1 reads mQuestionList.get(0).
				intent.putExtra("user_id", mQuestionList.get(position - 1).user_id);
				intent.putExtra("questionsenderid",
						mQuestionList.get(position - 1).user_id);
				intent.putExtra("title", mQuestionList.get(position - 1).user_nickname+"的提问");
				intent.putExtra("question_id",
						mQuestionList.get(position - 1).question_id);
				startActivity(intent);
			}
		});

		mPullToRefreshListView
				.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {
					// Pull-down does not reset page_num, so it fetches the current page again and
					// merges it by question_id.
					@Override
					public void onHeaderReFreshing() {
						// 下拉刷新

						upData();

					}
				});
		mPullToRefreshListView
				.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
					@Override
					public void onFooterReFreshing() {
						upData();
					}
				});

	}

	/**
	 * 我的提问数据更新方法
	 */
	@Override
	public void upData() {

		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_questions";
		// 参数列表
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("type", "3");
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("every_page_data_num", EvePaperApplication.PAGE_NUMBER + "");
		appParams.put("now_page", page_num + "");
		// 具体数据
		Type type = new TypeToken<List<Question>>() {
		}.getType();
		VolleyTools<Question> volleyTools = new VolleyTools<Question>(
				getActivity());
		volleyTools.getClassList(url, "results", type, appParams,
				new VolleyTools.GetClassListForHttp<Question>() {

					@Override
					public void getClassList(Results<Question> results) {

						if (results.getCode() == 0) {
							List<Question> tempList = results.getListData();
							// A full page moves page_num forward (for example, from 1 to 2), so
							// the next footer load asks for the following page. A short page keeps
							// page_num, and the next load reads that page again.
							if (tempList.size() == EvePaperApplication.PAGE_NUMBER) {
								page_num += 1;
							}
							for (int i = 0; i < tempList.size(); i++) {

								if (!ids.contains(tempList.get(i).question_id)) {
									ids.add(tempList.get(i).question_id);
									mQuestionList.add(tempList.get(i));
								} else {
									// ids and mQuestionList share indexes, so the position found
									// in ids is the row to overwrite in place.
									int index = ids
											.indexOf(tempList.get(i).question_id);
									mQuestionList.set(index, tempList.get(i));
								}

							}
							mQuestionAdapter.notifyDataSetChanged();
							showfoot(mPullToRefreshListView);
						} else {

							ShowPrompt.showToast(getActivity(), "暂无数据");

						}
						// Ends the header or footer refresh whether or not the server returned
						// code 0.
						mPullToRefreshListView.onReFreshComplete();
					}
				});
	}

}
