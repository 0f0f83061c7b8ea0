/*
 * Shows the current user's broke-news items in a pull-to-refresh list. When the network is up, the
 * items come from the server; otherwise the fragment pages through rows cached in the local
 * database. Online, upData always asks for page one with a page size of nowNum, and that size
 * grows by one page after each full response, so every refresh reloads the whole growing list and
 * caches it again under type "4". Offline, initMember reads the cached rows once into
 * locaDataList, and loadData appends them one page at a time by advancing page_num. A click
 * records the item's id in the message_id table, or checks it there when offline, and then opens
 * the detail screen or the login screen.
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

public class MyColloctionFragment extends EvePaperBaseFragment implements AdapterView.OnItemClickListener {
    private ReFreshListView listview;
    private List<Hot> hotList;
    private HotAdapter hotAdapter;
    /**
     * 现在应该浏览到多少条
     */
    private int nowNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mycolloctionfragment, null);
        return view;
    }

    @Override
    public void initMember() {
        ShowPrompt.showDeBugToast(getActivity(), "此时网络状态 = " + EvePaperApplication.isNetworkStatue());
        nowNum = EvePaperApplication.PAGE_NUMBER;
        hotList = new ArrayList<Hot>();
        hotAdapter = new HotAdapter(getActivity(), hotList);
        // Cached rows are read only when the fragment starts offline; if it starts online,
        // locaDataList and maxSize are not filled here.
        if (!EvePaperApplication.isNetworkStatue()) {
            loadlocateddata("type = ?", "4");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Offline, a cached page is appended on becoming visible only while page_num is still 1,
        // that is before any loadData has run, so repeated visits do not append the same first
        // page again.
        if (isVisibleToUser) {
            if (EvePaperApplication.isNetworkStatue()) {
                upData();
            } else if (page_num == 1) {
                loadData();
            }
        }
    }

    /**
     * Public refresh entry that does nothing while offline.
     */
    public void updata() {
        if (EvePaperApplication.isNetworkStatue()) {
            upData();
        }
    }

    @Override
    public void initView() {
        listview = (ReFreshListView) view.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        listview.setAdapter(hotAdapter);
    }

    @Override
    public void initClick() {
        listview.setOnItemClickListener(this);
        // Header and footer gestures share one rule: online they reload from the server, and the
        // footer gets more items because nowNum has grown; offline they append the next cached
        // page.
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
    }

    /**
     * 更新数据
     */
    @Override
    public void upData() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");
        // now_page stays 1 while every_page_data_num carries nowNum, so paging works by asking for
        // a bigger first page rather than the next page.
        params.put("every_page_data_num", nowNum + "");
        params.put("now_page", "1");
        params.put("user_id", EvePaperApplication.getCurrentUserId());
        // 连接地址
        String url = "http://203.0.113.10:8012/evening_paper/index.php/get/my_broke_news";
        Type type = new TypeToken<List<Hot>>() {
        }.getType();
        VolleyTools<Hot> volleyTools = new VolleyTools<Hot>(getActivity());
        volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Hot>() {
            @Override
            public void getClassList(Results<Hot> results) {
                // Only code 0 counts as success; on any other code the list and cache are left
                // alone, but the adapter, footer and refresh indicator are still updated below.
                if (results.getCode() == 0) {
                    // The old type 4 cache is dropped before the new response is written; on the
                    // first success in this fragment the recorded click ids for this list are
                    // cleared as well, and isFristLoad is reset so later refreshes keep them.
                    delete("hot_table", "type", "4");
                    if (isFristLoad) {
                        delete("message_id", "parentid = ? and type", "1", "4");
                        isFristLoad = false;
                    }
                    for (int i = 0; i < results.getListData().size(); i++) {
                        hotList.add(results.getListData().get(i));

                        // Each item is stored as a JSON string with type 4; these are the rows
                        // loadlocateddata reads back when offline.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("type", "4");
                        contentValues.put("data", gson.toJson(results.getListData().get(i)));
                        insert("hot_table", contentValues);
                    }
                    // The shown list ends up equal to the response as a whole.
                    hotList.clear();
                    hotList.addAll(results.getListData());
                    // 正常继续添加
                    if (results.getListData().size() % EvePaperApplication.PAGE_NUMBER == 0) {
                        nowNum = hotList.size() + EvePaperApplication.PAGE_NUMBER;
                    }
                }
                hotAdapter.notifyDataSetChanged();
                showfoot(listview);
                // The refresh indicator is closed 500 ms later through the list's message queue
                // rather than at once.
                listview.postDelayed(new Runnable() {
                    public void run() {
                        listview.onReFreshComplete();
                    }
                }, 500);
            }
        });

    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 判断网络状态
        if (EvePaperApplication.isNetworkStatue()) {
            // The position is shifted by one because row 0 of the list view is not a data item;
            // the id is recorded with type 4 and parentid 1 so that the item can be opened again
            // offline.
            jump(hotList.get(position - 1));
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", hotList.get(position - 1).broke_news_id);
            contentValues.put("type", "4");
            contentValues.put("parentid", "1");
            insert("message_id", contentValues);
        } else {
            // 检查是否在本地存储过该数据
            loadLocationData("message_id", "type = ? and parentid = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

                @Override
                public void queryList(List<String> dataList) {
                    if (dataList.contains(hotList.get(position - 1).broke_news_id)) {
                        jump(hotList.get(position - 1));
                    } else {
                        ShowPrompt.showToast(getActivity(), "请先连接网络");
                    }
                }
            }, "4", "1");
        }

    }

    /**
     * 得到本地所有的数据
     */
    private void loadlocateddata(String swlected, String... selectArgs) {
        loadLocationData("hot_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

            @Override
            public void queryList(List<String> dataList) {
                locaDataList = dataList;
                // maxSize is the page count rounded up: 25 rows with a page of 10 give 3, 20 rows
                // give 2, and an empty table gives 0, so loadData then only shows the no-data
                // toast.
                if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
                    maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
                } else {
                    maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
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
            // endIndex is capped at the list size so the last page may be short; for example, page
            // 3 of 25 rows with a page of 10 takes indexes 20 to 25.
            int endIndex;
            if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size()) {
                endIndex = locaDataList.size();
            } else {
                endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
            }
            // Each cached JSON string in the page is decoded back into a Hot and appended, and
            // page_num then points at the following page.
            List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);
            for (String string : tempList) {
                Hot data = gson.fromJson(string, Hot.class);
                hotList.add(data);
            }
            page_num++;

        } else {
            ShowPrompt.showToast(getActivity(), "没数据了");
        }
        // The adapter and refresh indicator are updated even when nothing was appended, so the
        // pull gesture always ends.
        hotAdapter.notifyDataSetChanged();
        listview.postDelayed(new Runnable() {
            public void run() {
                listview.onReFreshComplete();
            }
        }, 500);
    }

    /**
     * 跳转
     * 
     * @param hot
     */
    private void jump(Hot hot) {
        // 判断用户是否登陆 跳转页面
        Intent intent;
        // Without a login the user goes to LoginActivity, and the clicked item's id is not passed
        // along.
        if (EvePaperApplication.isLoginStatus()) {
            intent = new Intent(getActivity(), HotMessageActicity.class);
            intent.putExtra("broke_news_id", hot.broke_news_id);
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
