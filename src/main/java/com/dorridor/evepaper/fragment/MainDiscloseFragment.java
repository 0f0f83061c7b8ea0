/*
 * Shows a pull-to-refresh list of Hot items fetched with request type "1", and caches each
 * successful response in hot_table under tag "1" so it can be paged offline. initMember creates
 * hotList and its adapter and, without a network, reads the cached rows. After that, initData and
 * both refresh gestures call upData when online and loadData when offline. Items opened online are
 * logged in message_id with type 0, and only those can be opened offline. The list is also
 * refetched when an activity returns with the request code checked in onActivityResult.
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

public class MainDiscloseFragment extends EvePaperBaseFragment implements  AdapterView.OnItemClickListener{
    private HotAdapter hotAdapter;
    private List<Hot> hotList;

    private ReFreshListView listview; // 显示热点的listview

    /**
     * Begins at one page and gains a page after each full response; every request asks for page 1
     * of this size, so a refresh reloads everything shown plus one page.
     */
    private int nowNum; // 记录当前网络加载多少条数据





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.maindisclosefragment, null);

        return view;
    }

    @Override
    public void initMember() {
        nowNum = EvePaperApplication.PAGE_NUMBER;
        hotList = new ArrayList<Hot>();
        hotAdapter = new HotAdapter(getActivity(), hotList);
        if (!EvePaperApplication.isNetworkStatue()) {
            // Offline, the rows tagged 1 are read now, so loadData in initData can page through
            // them.
            loadlocateddata("type = ?", "1");
        }
    }

    @Override
    public void initView() {
        listview = (ReFreshListView) view.findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        listview.setAdapter(hotAdapter);

        if (EvePaperApplication.isNetworkStatue()) {
            upData();
        }else {
            loadData();
        }

    }

    @Override
    public void initClick() {
        listview.setOnItemClickListener(this);
        // Both gestures share one rule: online they refetch the whole growing list, and offline
        // they add the next cached page.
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
        Map<String, String> params = new HashMap<String, String>();


        params.put("type", "1");
        params.put("every_page_data_num", String.valueOf(nowNum));
        // A single page-1 request of nowNum rows brings back everything already listed plus the
        // next page.
        params.put("now_page", "1");

        String url = "http://203.0.113.10:8012/evening_paper/index.php/get/all_broke_news";
        Type type = new TypeToken<List<Hot>>() {
        }.getType();

        // The request is built with the application context rather than the activity.
        VolleyTools<Hot> volleyTools = new VolleyTools<>(getActivity().getApplicationContext());


        volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Hot>() {

            @Override
            public void getClassList(Results<Hot> results) {

                // On a non-zero code nothing is replaced, but the adapter refresh and
                // onReFreshComplete still run so the refresh ends.
                if (results.getCode()==0) {
                    // Each successful response replaces this list's cached rows; the first one
                    // also removes its opened-item records.
                    delete("hot_table" ,"type","1");
                    if (isFristLoad) {
                        delete("message_id", "parentid = ? and type", "1","0");
                        isFristLoad = false;
                    }

                    // The list is cleared before adding because each response already starts from
                    // the first item.
                    hotList.clear();
                    hotList.addAll(results.getListData());
                    add2DB();
                    // The size grows only after a full response. With a page size of 5, getting 10
                    // of 10 gives 10 % 5 == 0, so nowNum becomes 15. Getting 8 gives 8 % 5 == 3,
                    // so the next pull repeats the same request.
                    if (results.getListData().size() % EvePaperApplication.PAGE_NUMBER == 0) {
                        nowNum = hotList.size() + EvePaperApplication.PAGE_NUMBER;
                    }
                }


                hotAdapter.notifyDataSetChanged();
                showfoot(listview);

                // Unlike the offline path, this closes the refresh indicator at once, without the
                // 500 ms delay.
                listview.onReFreshComplete();
            }
        });
    }

    // listview条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (EvePaperApplication.isNetworkStatue()) {
            // position - 1 turns the list position into a hotList index, so position 1 is item 0.
            jump(hotList.get(position - 1));
            // Logged with type 0 and parentid 1, matching the lookup arguments in the offline
            // branch.
            ContentValues contentValues = new ContentValues();
            contentValues.put("data",hotList.get(position-1).broke_news_id);
            contentValues.put("type","0");
            contentValues.put("parentid","1");
            insert("message_id", contentValues);
        } else {
            // Without a network, only an item whose id an online tap in this list logged can be
            // opened; any other item gets a toast asking for a connection.
            loadLocationData("message_id", "type = ? and parentid = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
                @Override
                public void queryList(List<String> dataList) {
                    if (dataList.contains(hotList.get(position-1).broke_news_id)) {
                        jump(hotList.get(position - 1));
                    } else {
                        ShowPrompt.showToast(getActivity(), "请先连接网络");
                    }
                }
            }, "0", "1");
        }

    }

    /**
     * 加载本地数据
     *
     */
    private void loadlocateddata( String swlected, String... selectArgs) {
        // Collects the JSON strings of the matching rows and rounds their page count up into
        // maxSize. With a page size of 5, 6 rows give 6 / 5 + 1 = 2 pages, 5 rows give 1 page, and
        // an empty table gives 0.
        loadLocationData("hot_table",swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
                    @Override
                    public void queryList(List<String> dataList) {
                        locaDataList = dataList;
                        if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
                            maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
                        } else {
                            maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
                        }
                    }
                }, selectArgs
        );
    }

    /**
     * page_size = 5
     * 加载没有网络时的数据
     */
    private void loadData() {

        // page_num names the next 1-based page. Once it exceeds maxSize, including right away when
        // maxSize is 0, a no-more-data toast replaces the append.
        if (page_num <= maxSize) {

            int endIndex;
            // This clamps a short last page. With 6 rows, page 2 would end at 10, so endIndex
            // becomes 6 and the slice holds only row 5.
            if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size()) {
                endIndex = locaDataList.size();
            } else {
                endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
            }
            List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);

            for (String string : tempList) {
                Hot data = gson.fromJson(string, Hot.class);
                hotList.add(data);
            }

            // Advances only after a page was appended, so repeated pulls past the end keep showing
            // the toast.
            page_num++;
        } else {
            ShowPrompt.showToast(getActivity(), "没数据了");
        }

        hotAdapter.notifyDataSetChanged();
        showfoot(listview);
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.onReFreshComplete();
            }
        }, 500);


    }

    private void jump(Hot hot) {
        Intent intent;

        // Opening the detail screen needs a login; without one, the login screen opens and the
        // item does not.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code, whatever its resultCode, reloads the list from the
        // network.
        if (requestCode == 18634) {
            upData();
        }
    }

    /**
     * Saves every item as Gson JSON under tag 1, the value initMember selects offline.
     */
    private void add2DB() {
        for (int i = 0; i < hotList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("type", "1");
            values.put("data", gson.toJson(hotList.get(i)));
            insert("hot_table", values);
        }
    }
}
