/*
 * Shows the current user's questions of type "2" in a pull-to-refresh list. When the network is
 * available, upData asks the server for every loaded item at once, replaces list with the answer
 * and rewrites the cached type "2" rows through add2DB. When it is not, loadlocateddata reads
 * those rows once and loadData appends them one page at a time. Both paths end by notifying
 * questionAdapter and closing the refresh state. A click records the question id while online, so
 * the same question can still be opened later when offline.
 */
package com.dorridor.evepaper.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.QuestionMessageActicity;
import com.dorridor.evepaper.adapter.MyQuestionAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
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

public class MySendQuestionFragment extends EvePaperBaseFragment {
	private ReFreshListView listview;
	private MyQuestionAdapter questionAdapter;
	/**
	 * Backing list shared with questionAdapter: upData replaces its contents and loadData appends
	 * to it, and both then call notifyDataSetChanged.
	 */
	private List<Question> list;
	/**
	 * Item count sent as every_page_data_num. It starts at one page and never shrinks, so online
	 * paging reloads a longer first page instead of fetching later pages.
	 */
	private int nowNum;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myanswerfragment, null);
		return  view;
	}

	@Override
	public void initMember() {
		ShowPrompt.showDeBugToast(getActivity(), "此时网络状态 = " + EvePaperApplication.isNetworkStatue());
		nowNum = EvePaperApplication.PAGE_NUMBER;
		list = new ArrayList<Question>();
		questionAdapter = new MyQuestionAdapter(getActivity(), list);
		// Offline, the cache is read at once so loadData has rows and a page count to work from.
		// Online, nothing is loaded here and upData fills the list.
		if (!EvePaperApplication.isNetworkStatue())
			loadlocateddata("type = ?", "2");
	}

	@Override
	public void initView() {
		listview = (ReFreshListView) view.findViewById(R.id.listview);
		listview.setSelector(R.color.transparent);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads from the server each time the fragment becomes visible while online.
		if (isVisibleToUser && EvePaperApplication.isNetworkStatue())
			upData();
	}

	@Override
	public void initData() {
		listview.setAdapter(questionAdapter);
	}

	@Override
	public void initClick() {
		listview.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {
			@Override
			public void onHeaderReFreshing() {
				if(EvePaperApplication.isNetworkStatue()){
					upData();
				}else{
					// Offline, both the header pull and the footer pull append the next cached
					// page, and neither clears list.
					loadData();
				}

			}
		});
		listview.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
			@Override
			public void onFooterReFreshing() {
				if(EvePaperApplication.isNetworkStatue()){
					upData();
				}else{
					loadData();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				if (EvePaperApplication.isNetworkStatue())
				{
					// The click position is one ahead of the index into list, hence position - 1.
					jump(list.get(position - 1));
					// Records the opened question id under parentid "2" and type "2" so the
					// offline branch below can allow reopening it.
					ContentValues contentValues = new ContentValues();
					contentValues.put("data", list.get(position - 1).question_id);
					contentValues.put("type", "2");
					contentValues.put("parentid", "2");
					insert("message_id", contentValues);
				}
				else
				{
					loadLocationData("message_id", "parentid = ? and type = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
						@Override
						public void queryList(List<String> dataList) {
							Log.e("cheak", "size = " + dataList.size());
							// Only ids recorded by an earlier online click pass this check; any
							// other question shows a toast instead of opening.
							if (dataList.contains(list.get(position - 1).question_id))
								jump(list.get(position - 1));
							else
								ShowPrompt.showToast(getActivity(),"请先连接网络");
						}
					}, "2","2");
				}
			}
		});
	}

	@Override
	public void upData() {
		super.upData();
		final Map<String, String> params = new HashMap<String, String>();

		params.put("type", "2");
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		// Page 1 is always requested with nowNum items, so one response carries everything loaded
		// so far.
		params.put("every_page_data_num", String.valueOf(nowNum));
		params.put("now_page", "1");

		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_questions";

		Type type = new TypeToken<List<Question>>() {}.getType();
		VolleyTools<Question> volleyTools = new VolleyTools<Question>(getActivity());
		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Question>() {
			@Override
			public void getClassList(Results<Question> results) {
				// On a non-zero code, list is left as it was, but the adapter is still notified
				// and the refresh still ends.
				if (results.getCode() == 0) {
					// Each successful response replaces the cached type "2" rows; the first one also
					// drops the opened ids.
					delete("question_table", "type", "2");
					if (isFristLoad) {
						delete("message_id","parentid = ? and type","2","2");
						isFristLoad = false;
					}
					list.clear();
					list.addAll(results.getListData());
					add2DB();
					// nowNum grows only when the response length is a multiple of the page size.
					// With a page size of 10, 20 items set nowNum to 30, while 17 leave it
					// unchanged. An empty response also passes, since 0 % n is 0.
					if (results.getListData().size() % EvePaperApplication.PAGE_NUMBER == 0) {
						nowNum = list.size() + EvePaperApplication.PAGE_NUMBER;
					}
				}
				questionAdapter.notifyDataSetChanged();
				if (list.size() != 0)
					showfoot(listview);
				// The refresh indicator is closed 500 ms later through postDelayed on the list.
				listview.postDelayed(new Runnable() {
					@Override
					public void run() {
						listview.onReFreshComplete();
					}
				}, 500);
			}
		});
	}

	// Loads cached questions from the local database and computes the page count (5 per page)
	private void loadlocateddata(String swlected, String... selectArgs) {
		loadLocationData("question_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				// Page count is the row count divided by the page size, rounded up: with a page
				// size of 5, 12 rows give 12 / 5 + 1 = 3 pages and 10 rows give 2.
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				} else {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
				}
			}
		}, selectArgs);
	}

	private void loadData() {
		List<String> tempList;
		// page_num is the next page to show, counted from 1. Past maxSize nothing is added and a
		// toast is shown instead.
		if (page_num <= maxSize) {
			int endIndex;
			// The end index is capped at the row count, so the last page may be short: with 12
			// rows, a page size of 5 and page_num 3, subList takes indices 10 to 12.
			if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size())
				endIndex = locaDataList.size();
			else
				endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
			tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);
			for (String string : tempList) {
				Question data = gson.fromJson(string, Question.class);
				list.add(data);
			}
			page_num++;
		} else {
			ShowPrompt.showToast(getActivity(), "没数据了");
		}
		questionAdapter.notifyDataSetChanged();
		showfoot(listview);
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview.onReFreshComplete();
			}
		}, 500);

	}

	private void jump(Question question) {
		// A logged-out user is sent to LoginActivity instead of to the question.
		if (EvePaperApplication.isLoginStatus()) {
			QuestionMessageActicity.toActivity(getActivity(),question.question_id,question.user_id,question.is_solve);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the server on any return, without checking the request code, result code or
		// network state.
		upData();
	}

	/**
	 * Writes every question currently in list as a JSON row of type "2" into question_table. It
	 * runs after each successful load.
	 */
	private void add2DB() {
		for (int i = 0 ; i<list.size(); i++){
            ContentValues contentValues = new ContentValues();
			contentValues.put("type", "2");
			contentValues.put("selecttype", "-1");
			contentValues.put("classify","-1");
			contentValues.put("data", gson.toJson(list.get(i)));
			insert("question_table", contentValues);
		}
	}

}
