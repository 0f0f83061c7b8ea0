/*
 * Lists the current user's questions in a pull-to-refresh list, splitting online and offline work
 * in the same way as the broke-news list. Online, upData asks the server for page one with a page
 * size of nowNum, replaces the list with the response and caches each item in question_table under
 * type "3" through add2DB. Offline, initMember loads the cached rows once, and loadData appends
 * them page by page using page_num and maxSize. Clicks record the question id with type 3 and
 * parentid 2, and those records are checked again when offline. Opening a question passes its id,
 * its owner's user id and its solved flag, or sends the user to log in.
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

public class MyColloctionQuestionFragment extends EvePaperBaseFragment {
    private ReFreshListView listview;
    private List<Question> list;
    private MyQuestionAdapter questionAdapter;
    /**
     * Page size sent to the server; it starts at one page and grows only after a response that
     * fills whole pages.
     */
    private int nowNum;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myanswerfragment, null);
        return view;
    }
    @Override
    public void initMember() {
        ShowPrompt.showDeBugToast(getActivity(), "此时网络状态 = " + EvePaperApplication.isNetworkStatue());
        nowNum=EvePaperApplication.PAGE_NUMBER;
        list = new ArrayList<Question>();
        questionAdapter = new MyQuestionAdapter(getActivity(), list);
     // 读取本地数据
        if (!EvePaperApplication.isNetworkStatue()) {
            // Only an offline start reads the type 3 cache, which gives locaDataList and maxSize
            // for loadData.
            loadlocateddata("type = ?", "3");
        }
    }
    @Override
    public void initView() {
        listview = (ReFreshListView) view.findViewById(R.id.listview);
        // A transparent selector means tapped rows show no highlight.
        listview.setSelector(R.color.transparent);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // On becoming visible the fragment only reloads from the server; offline it appends no
      // cached page here, so the list stays empty until the user pulls.
      if (isVisibleToUser) {
        if (EvePaperApplication.isNetworkStatue()) {
            upData();
        }
    }
    }
    @Override
    public void initData() {
        listview.setAdapter(questionAdapter);
    }
    @Override
    public void initClick() {
        // Both pull gestures reload from the server when online and append the next cached page
        // when offline.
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
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (EvePaperApplication.isNetworkStatue()) {
                    // The position is shifted by one because row 0 of the list view is not a data
                    // item; the id is saved with type 3 and parentid 2 for later offline checks.
                    jump(list.get(position - 1));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("data", list.get(position - 1).question_id);
                    contentValues.put("type", "3");
                    contentValues.put("parentid", "2");
                    insert("message_id", contentValues);
                } else {
                    // The arguments come in the order parentid 2 and then type 3, matching the
                    // placeholders in the selection string and the values inserted above.
                    loadLocationData("message_id", "parentid = ? and type = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
                        
                        @Override
                        public void queryList(List<String> dataList) {
                            if (dataList.contains(list.get(position - 1).question_id)) {
                                jump(list.get(position - 1));
                            }else {
                                ShowPrompt.showToast(getActivity(), "请先连接网络");
                            }
                        }
                    }, "2", "3");
                }
            }
        });
    }
    @Override
    public void upData() {
        // The base fragment's upData runs before the request is built.
        super.upData();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");
        params.put("user_id", EvePaperApplication.getCurrentUserId());
        params.put("every_page_data_num", nowNum+"");
        // now_page stays 1, so more items are fetched by enlarging every_page_data_num rather than
        // by moving to the next page.
        params.put("now_page", "1");
        // 连接地址
        String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_questions";
        Type type = new TypeToken<List<Question>>() {
        }.getType();
        VolleyTools<Question> volleyTools = new VolleyTools<Question>(getActivity());
        volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Question>() {
            @Override
            public void getClassList(Results<Question> results) {
                // Only code 0 counts as success; otherwise the list and cache stay as they are,
                // but the refresh indicator is still closed.
                if (results.getCode() == 0) {
                    // The cached type 3 rows are removed before new ones are written; the recorded
                    // click ids are cleared only on the first success, after which isFristLoad is
                    // reset.
                    delete("question_table", "type", "3");
                    if (isFristLoad) {
                        // 第一次加载的时候
                        delete("message_id", "parentid = ? and type", "2", "3");
                        isFristLoad = false;
                    }
                    // The list is replaced before add2DB runs, because add2DB writes whatever the
                    // list holds at that moment.
                    list.clear();
                    list.addAll(results.getListData());
                    add2DB();
                    // With a page size of 10, a response of 20 questions sets nowNum to 30, while
                    // 25 leaves it unchanged.
                    if (results.getListData().size()%EvePaperApplication.PAGE_NUMBER==0) {
                        nowNum = list.size()+EvePaperApplication.PAGE_NUMBER;
                    }
                }
                // 更新数据
                questionAdapter.notifyDataSetChanged();
                
                // The refresh indicator closes after 500 ms through the list's message queue.
                listview.postDelayed(new Runnable() {
                    public void run() {
                        listview.onReFreshComplete();
                    }
                }, 500);
            }
        });
    }
    /**
     * 得到本地所有的数据
     */
    private void loadlocateddata(String swlected, String... selectArgs) {
        loadLocationData("question_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
            
            @Override
            public void queryList(List<String> dataList) {
                locaDataList = dataList;
                // maxSize is the page count rounded up: 25 rows with a page of 10 give 3 pages,
                // and no rows give 0.
                if (locaDataList.size()%EvePaperApplication.PAGE_NUMBER==0) {
                    maxSize = locaDataList.size()/EvePaperApplication.PAGE_NUMBER;
                }else {
                	maxSize = locaDataList.size()/EvePaperApplication.PAGE_NUMBER + 1;
                }
            }
        }, selectArgs);
    }
    /**
     * on加载数据
     */
    private void loadData() {
        // 判断有没有这么多数据
        if (page_num <= maxSize) {
            int endIndex;
            // The end index is capped at the list size, so page 3 of 25 rows covers indexes 20 to
            // 25.
            if (page_num*EvePaperApplication.PAGE_NUMBER>locaDataList.size()) {
                endIndex = locaDataList.size();
            }else {
                endIndex = page_num*EvePaperApplication.PAGE_NUMBER;
            }
            List<String> tempList = locaDataList.subList((page_num-1)*EvePaperApplication.PAGE_NUMBER, endIndex);
            Question data ;
            for (String string : tempList) {
                data = gson.fromJson(string, Question.class);
                list.add(data);
            }
            // page_num moves forward only when a page was appended; past maxSize the user gets the
            // no-data toast instead.
            page_num ++;
            
        }else {
            ShowPrompt.showToast(getActivity(), "没数据了");
        }
        // 通知适配器
        questionAdapter.notifyDataSetChanged();
        // 延迟刷新
        listview.postDelayed(new Runnable() {
            public void run() {
                listview.onReFreshComplete();
            }
        }, 500);
    }
    private void jump(Question question) {
        // 跳转问题
        if (EvePaperApplication.isLoginStatus()) {
            // 跳转页面
            QuestionMessageActicity.toActivity(getActivity(), question.question_id, question.user_id, question.is_solve);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 添加到数据库
     */
    private void add2DB() {
        // Writes each question in the list as one row of type 3, with selecttype and classify set
        // to -1 and the question serialised to JSON; it runs after the old type 3 rows are deleted
        // in upData.
        int i =0;
        for (; i < list.size(); i++) {
            // 添加到本地数据库中
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", "3");// ①类型
            contentValues.put("selecttype", "-1");
            contentValues.put("classify", "-1");
            contentValues.put("data", gson.toJson(list.get(i)));
            insert("question_table", contentValues);
        }
    }
}
