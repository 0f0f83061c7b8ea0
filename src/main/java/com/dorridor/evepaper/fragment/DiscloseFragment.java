/*
 * Shows a pull-to-refresh list of Hot items fetched with request type "2", and caches each
 * successful response in hot_table under tag "0" so the list can be paged through offline. The
 * base-class hooks run the setup: initMember builds the list and adapter and, when offline, reads
 * the cached JSON rows. initView finds the list view, then initData and both refresh listeners
 * choose upData when online and loadData when offline. hotList is the one list shared by the
 * adapter, the network callback, the offline pager and the click handler. Items opened while
 * online are recorded in message_id, and an offline tap opens only those items.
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

public class DiscloseFragment extends EvePaperBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Bound to hotList, so every change to that list must be followed by notifyDataSetChanged for
     * the rows to redraw.
     */
    private HotAdapter hotAdapter;
    private List<Hot> hotList;

    private ReFreshListView listview; // 显示热点的listview

    /**
     * Starts at one page and grows by one page after each full response; upData always asks for
     * page 1 of this size, so every refresh fetches the whole list again.
     */
    private int nowNum; // 记录当前网络加载多少条数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.disclosefragment, null);

        return view;
    }

    @Override
    public void initMember() {
        nowNum = EvePaperApplication.PAGE_NUMBER;
        hotList = new ArrayList<Hot>();
        hotAdapter = new HotAdapter(getActivity(), hotList);
        // When offline, the cached rows are read here, before initData, so that loadData has
        // locaDataList and maxSize to page through.
        if (!EvePaperApplication.isNetworkStatue()) {
            loadlocateddata("type = ?", "0");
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
        } else {
            loadData();
        }

    }

    @Override
    public void initClick() {
        listview.setOnItemClickListener(this);
        // Pulling from the top and pulling from the bottom behave the same: online both refetch
        // the growing list, and offline both append the next cached page.
        listview.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {
            @Override
            public void onHeaderReFreshing() {
                if (EvePaperApplication.isNetworkStatue()) {
                    upData();
                } else {
                    DiscloseFragment.this.loadData();
                }
            }
        });

        listview.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
            @Override
            public void onFooterReFreshing() {

                if (EvePaperApplication.isNetworkStatue()) {
                    upData();

                } else {
                    DiscloseFragment.this.loadData();
                }
            }
        });
    }

    @Override
    public void upData() {
        Map<String, String> params = new HashMap<String, String>();


        params.put("type","2");
        // Asking for page 1 with nowNum rows per page returns every item loaded so far plus one
        // new page in a single response.
        params.put("every_page_data_num", String.valueOf(nowNum));
        params.put("now_page", "1");

        String url = "http://203.0.113.10:8012/evening_paper/index.php/get/all_broke_news";
        Type type = new TypeToken<List<Hot>>() {
        }.getType();

        VolleyTools<Hot> volleyTools = new VolleyTools<>(getActivity());


        volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Hot>() {

            @Override
            public void getClassList(Results<Hot> results) {

                // A non-zero code leaves hotList and the cache as they were, but the adapter
                // refresh and the refresh-complete below still run, so the spinner stops.
                if (results.getCode() == 0) {
                    // Each successful response replaces the cached rows of this list; the first
                    // one also removes its opened-item records.
                    delete("hot_table", "type" ,"0");
                    if (isFristLoad) {
                        delete("message_id", "parentid = ? and type", "1" ,"1");
                        isFristLoad = false;
                    }

                    // The list is replaced rather than appended to because the request always
                    // starts at page 1; appending would repeat every item already shown.
                    hotList.clear();
                    hotList.addAll(results.getListData());
                    // Runs after the delete above, so the cache holds exactly the latest response.
                    add2DB();
                    // Only a full response raises the size. With a page size of 5, a request for 5
                    // that gets 5 back gives 5 % 5 == 0, so nowNum becomes 10. Getting 7 back
                    // gives 7 % 5 == 2, so nowNum stays the same and the next pull asks for the
                    // same rows. An empty response gives 0 % 5 == 0 and resets nowNum to 5.
                    if (results.getListData().size() % EvePaperApplication.PAGE_NUMBER == 0) {
                        nowNum = hotList.size() + EvePaperApplication.PAGE_NUMBER;
                    }
                }

                hotAdapter.notifyDataSetChanged();
                showfoot(listview);

                // The refresh indicator is closed 500 ms later rather than at once.
                listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.onReFreshComplete();
                    }
                },500);
            }
        });


    }

    // listview条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (EvePaperApplication.isNetworkStatue()) {
            // List positions are one ahead of hotList indexes, so position 1 maps to
            // hotList.get(0).
            jump(hotList.get(position - 1));
            // The opened item's broke_news_id is stored with type 1 and parentid 1; these are the
            // rows the offline branch below looks up.
            ContentValues contentValues = new ContentValues();
            contentValues.put("data",hotList.get(position-1).broke_news_id);
            contentValues.put("type","1");
            contentValues.put("parentid","1");
            insert("message_id", contentValues);
        } else {
            // Offline, the item opens only if an earlier online tap in this list recorded its id;
            // otherwise a toast asks for a network connection.
            loadLocationData("message_id", "type = ? and parentid = ?", new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
                @Override
                public void queryList(List<String> dataList) {
                    if (dataList.contains(hotList.get(position-1).broke_news_id)) {
                        jump(hotList.get(position - 1));
                    } else {
                        ShowPrompt.showToast(getActivity(), "请先连接网络");
                    }
                }
            }, "1", "1");

        }
    }

    /**
     * 加载本地数据
     *
     */
    private void loadlocateddata(String swlected, String... selectArgs) {
        // Keeps the JSON strings of the matching hot_table rows and sets maxSize to their page
        // count rounded up. With a page size of 5, 12 rows give 12 / 5 + 1 = 3 pages, 10 rows give
        // 2 pages, and no rows give 0.
        loadLocationData("hot_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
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
     *
     */
    private void loadData() {


        // page_num is the 1-based next page to show, as the start index (page_num - 1) *
        // PAGE_NUMBER implies. Once it passes maxSize, which covers an empty cache where maxSize
        // is 0, only the no-more-data toast is shown.
        if (page_num <= maxSize) {

            int endIndex;
            // The last page may be short. With 12 rows and page 3, the end would be 15, so
            // endIndex is clamped to 12 and the slice covers rows 10 and 11.
            if (page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size()) {
                endIndex = locaDataList.size();
            } else {
                endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
            }
            List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);

            // Each offline pull appends the next slice below the items already shown, unlike
            // upData, which replaces the list.
            for (String string : tempList) {
                Hot data = gson.fromJson(string, Hot.class);
                hotList.add(data);
            }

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

    /**
     * A logged-in user goes to the detail screen with the item's broke_news_id; anyone else is
     * sent to the login screen, and the item is not opened.
     */
    private void jump(Hot hot) {
        Intent intent;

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

    /**
     * Each item is stored as its Gson JSON under type 0, the tag initMember filters on, so an
     * offline start shows this list's last online result.
     */
    private void add2DB() {

        for (int i = 0; i < hotList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("type", "0");
            values.put("data", gson.toJson(hotList.get(i)));
            insert("hot_table", values);
        }

    }

}
