/*
 * Lists the current user's own questions of type "1", loading them from the backend when the tab
 * becomes visible online and from the local question cache offline. Online, upData requests page 1
 * sized by nowNum, then replaces the list and the type "1" cache rows. It grows nowNum when the
 * response fills a whole number of pages. Offline, initMember reads the cached rows into the
 * inherited locaDataList and maxSize, and each header or footer pull appends the next page through
 * loadData. Tapping a row opens the question, recording its id while online so it can also be
 * opened offline.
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

public class MyAnswerFragment extends EvePaperBaseFragment{
	private List<Question> list;
	private ReFreshListView listview;
	private MyQuestionAdapter questionAdapter;
	/**
	 * Page size sent as every_page_data_num; it starts at PAGE_NUMBER and grows in upData.
	 */
	private int nowNum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view=inflater.inflate(R.layout.myanswerfragment,null);
		return view;
	}
	
	@Override
	public void initMember() {
		nowNum=EvePaperApplication.PAGE_NUMBER;
		list=new ArrayList<Question>();
		
		questionAdapter=new MyQuestionAdapter(getActivity(), list);
		if (!EvePaperApplication.isNetworkStatue()) {
			// Offline, the cached type "1" rows are read here so that loadData can page through
			// them.
			loadlocateddata("type = ?", "1");
		}
	}
	
	@Override
	public void initView() {
		listview=(ReFreshListView)view.findViewById(R.id.listview);
		listview.setSelector(R.color.transparent);

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Online loading starts here rather than in initData, so it runs each time the tab is
		// shown.
		if(isVisibleToUser&&EvePaperApplication.isNetworkStatue()){
			upData();
		}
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
				if (EvePaperApplication.isNetworkStatue()) {
					upData();
				} else {
					loadData();
				}
				
			}
		});
		
		listview.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
			
			@Override
			public void onFooterReFreshing() {
				if (EvePaperApplication.isNetworkStatue()) {
					upData();
				} else {
					loadData();
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The list index is position minus one, so position 1 opens list.get(0).
				if (EvePaperApplication.isNetworkStatue()) {
					jump(list.get(position-1));
					
					// Stored with type "1" and parentid "2", the pair the offline branch looks up.
					ContentValues contentValues= new ContentValues();
				contentValues.put("data", list.get(position-1).question_id);
				contentValues.put("type", "1");
				contentValues.put("parentid", "2");
				insert("message_id", contentValues);
				
				} else {

					// Offline, a question opens only if its id was recorded by an earlier online
					// tap.
					loadLocationData("message_id",  "parentid = ? and type = ?",
							new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

								@Override
								public void queryList(List<String> dataList) {
									if (dataList.contains(list.get(position-1).question_id)) {

										jump(list.get(position-1));
									} else {

										ShowPrompt.showToast(getActivity(), "请先连接网络");
									}

								}
							}, "2","1");
				
				}
			}
		});
	}
	
	@Override
	public void upData() {
		super.upData();
		
		Map<String, String> params =new HashMap<String, String>();
		params.put("type", "1");
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		params.put("every_page_data_num", String.valueOf(nowNum));
		params.put("now_page", "1");
		
		String url="http://203.0.113.1:8012/evening_paper/index.php/get/my_questions";
		Type type =new TypeToken<List<Question>>() {}.getType();
		
		VolleyTools<Question> volleyTools =new VolleyTools<>(getActivity());
		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Question>() {

			@Override
			public void getClassList(Results<Question> results) {
				if(results.getCode()==0){
					// Each successful load replaces the cached type "1" questions; the first one
					// also removes their opened-id rows, then clears the flag.
					delete("question_table","type","1");
					if (isFristLoad) {
						delete("message_id","parentid = ? and type","2","1");
						isFristLoad = false;
					}
					list.clear();
					list.addAll(results.getListData());
					add2DB();
					
					// A response that fills whole pages may have more rows behind it, so the next
					// request asks for one more page: 20 rows with PAGE_NUMBER 10 set nowNum to
					// 30, while 17 rows leave it unchanged.
					if(results.getListData().size() % EvePaperApplication.PAGE_NUMBER==0){
						 nowNum=list.size()+EvePaperApplication.PAGE_NUMBER;
					}
					
				}
				// Runs even when the code is not 0, redrawing the list unchanged and ending the
				// refresh indicator.
				questionAdapter.notifyDataSetChanged();
				listview.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listview.onReFreshComplete();
					}
				}, 500L);
				
				
			}
		});
		
	}
	
	/**
	 * 从数据库加载
	 */
	private void loadlocateddata(String swlected, String... selectArgs) {
		loadLocationData("question_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
			
			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;

				// Ceiling division: 25 cached rows with PAGE_NUMBER 10 give maxSize 3.
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				} else {

					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
				}
			}
		}, selectArgs);

	}
	
	private void loadData() {
		
		// Appends page page_num of the cache and advances the counter; past maxSize, only the
		// no-more-data prompt appears.
		if (page_num <= maxSize) {
			int endIndex;
			if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size()) {
				endIndex = locaDataList.size();
			} else {
				endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
			}

			List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);
			for (String string : tempList) {
				Question data = gson.fromJson(string, Question.class);
				list.add(data);
			}
			page_num++;
		} else {
			ShowPrompt.showToast(getActivity(), "没数据了");
		}
		questionAdapter.notifyDataSetChanged();
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {

				listview.onReFreshComplete();
			}
		}, 500L);
	}
	
	/**
	 * 跳转问题界面
	 * 
	 * @param question
	 */
	private void jump(Question question){
		// Without a login the user is sent to LoginActivity instead of the question screen.
		if (EvePaperApplication.isLoginStatus()) {
			QuestionMessageActicity.toActivity(getActivity(), question.question_id, question.user_id, question.is_solve);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Saves the loaded list as type "1" rows, which loadlocateddata reads back on an offline start.
	 */
	private void add2DB() {
		

		// classify and selecttype are set to "-1", so these rows are told apart by type alone.
		for (int i = 0; i < list.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("type", "1");
			contentValues.put("selecttype", "-1");
			contentValues.put("data", gson.toJson(list.get(i)));
			contentValues.put("classify", "-1");
			insert("question_table", contentValues);
		}
	}

}
