/*
 * Shows a news search screen whose single list switches between the saved search history and the
 * latest results, with a grid of hot search terms fetched from the server. History is kept in
 * SharedPreferences under "searchRecord" as one "|"-separated string: getRecordBySp splits it into
 * mSearchRecordArray, query appends each new term, and the clear control empties it. The adapter
 * the list currently holds decides what a tap on an item does. Emptying the search box returns the
 * screen to history and hot-search mode, while typing hides those sections.
 */
package com.dorridor.evepaper.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.HotSearchAdapter;
import com.dorridor.evepaper.adapter.SearchRecordAdapter;
import com.dorridor.evepaper.adapter.SearchResultAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.HotSearch;
import com.dorridor.evepaper.model.SearchResult;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.HotSearchGridView;
import com.dorridor.evepaper.view.MyListView;
import com.dorridor.evepaper.view.MyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends EvePaperBaseActivity {
	private RelativeLayout search;
	private EditText edittext;
	private ImageView imageview;
	private MyListView mListView;
	private SearchResultAdapter mSearchResultAdapter;
	private SearchRecordAdapter mSearchRecordAdapter;
	/**
	 * query refills this list in place, so it stays the list behind mSearchResultAdapter.
	 */
	private List<SearchResult> mSearchResults;
	/**
	 * getRecordBySp refills this list and the clear-history handler empties it; the history
	 * adapters are built over it.
	 */
	private List<String> mSearchRecordArray;
	private List<HotSearch> mHotSearchList;
	private HotSearchAdapter mHotSearchAdapter;
	private HotSearchGridView gridview;
	private MyTextView cleaRsearchRecord;
	private LinearLayout hotsearchlayout;
	private LinearLayout searchrecordlayout;
	private static final String url = "http://203.0.113.1:8012/evening_paper/index.php/get/search_news";
	/**
	 * Opened in initData and dismissed by the hot-search callback; query uses a dialog of its own.
	 */
	private ProgressDialog dialog;
	/**
	 * Gson's TypeToken keeps the generic List<SearchResult> type, so the response array can be
	 * turned into typed elements.
	 */
	private Type type = new TypeToken<List<SearchResult>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.searchactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		mSearchResults = new ArrayList<SearchResult>();
		mSearchRecordArray = new ArrayList<String>();
		// History is loaded before the record adapter is built over mSearchRecordArray.
		getRecordBySp();
		mSearchResultAdapter = new SearchResultAdapter(this, mSearchResults);
		mSearchRecordAdapter = new SearchRecordAdapter(this,
				mSearchRecordArray) {
			@Override
			public void noRecord() {
				cleaRsearchRecord.setVisibility(View.GONE);
				searchrecordlayout.setVisibility(View.GONE);
			}
		};
	}

	@Override
	protected void initView() {
		searchrecordlayout = (LinearLayout) findViewById(R.id.searchrecordlayout);
		hotsearchlayout = (LinearLayout) findViewById(R.id.hotsearchlayout);
		gridview = (HotSearchGridView) findViewById(R.id.gridview);
		edittext = (EditText) findViewById(R.id.edittext);
		imageview = (ImageView) findViewById(R.id.imageview);
		mListView = (MyListView) findViewById(R.id.listview);
		search = (RelativeLayout) findViewById(R.id.search);
		cleaRsearchRecord = (MyTextView) findViewById(R.id.clearsearchrecord);
	}

	@Override
	protected void initData() {
		// Stays open until the hot-search list arrives.
		dialog = ProgressDialog.show(this, "", "加载中");
		initHotSearchList();
		// The history section is shown only when at least one record was loaded.
		if (mSearchRecordArray.size() != 0) {
			mListView.setAdapter(mSearchRecordAdapter);
			cleaRsearchRecord.setVisibility(View.VISIBLE);
			searchrecordlayout.setVisibility(View.VISIBLE);
		} else {
			cleaRsearchRecord.setVisibility(View.GONE);
			searchrecordlayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initClick() {
		search.setOnClickListener(this);
		imageview.setOnClickListener(this);
		cleaRsearchRecord.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list shows the search history or the results, whichever adapter it holds
				if (parent.getAdapter() == mSearchRecordAdapter) {

					// Setting the text fires the text watcher, which hides the hot-search grid and
					// the clear button, before query reads the box.
					edittext.setText(mSearchRecordAdapter.getItem(position));
					query();

				} else {
					// position indexes mSearchResults because the results adapter is built over
					// that list.
					NewDetailActivity.toActivity(SearchActivity.this,
							mSearchResults.get(position).news_id);
				}
			}
		});
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The box was emptied: reload history and show the history and hot-search sections
				// again.
				if (s.length() == 0) {
					getRecordBySp();
					imageview.setVisibility(View.GONE);
					if (mSearchRecordArray.size() > 0) {
						cleaRsearchRecord.setVisibility(View.VISIBLE);
						searchrecordlayout.setVisibility(View.VISIBLE);
					} else {

						cleaRsearchRecord.setVisibility(View.GONE);
						searchrecordlayout.setVisibility(View.GONE);
					}

					hotsearchlayout.setVisibility(View.VISIBLE);

					// A new history adapter replaces the results adapter, so later taps on the
					// list are handled as history taps.
					mSearchRecordAdapter = new SearchRecordAdapter(
							SearchActivity.this, mSearchRecordArray) {
						@Override
						public void noRecord() {
							cleaRsearchRecord.setVisibility(View.GONE);
							searchrecordlayout.setVisibility(View.GONE);
						}
					};
					mListView.setAdapter(mSearchRecordAdapter);

				} else {
					// Typing shows the clear icon and hides the clear-history button and the
					// hot-search grid.
					imageview.setVisibility(View.VISIBLE);
					cleaRsearchRecord.setVisibility(View.GONE);
					hotsearchlayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mHotSearchList, the list the grid adapter was built from.
				edittext.setText(mHotSearchList.get(position).key_name);
				query();
				hotsearchlayout.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imageview:
			// Clearing the box fires the text watcher, which restores history mode.
			edittext.setText("");
			break;
		case R.id.search:
			// Input that is empty or only whitespace is refused before any request.
			if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
				ShowPrompt.showToast(this, "请输入正确的查询内容");
			} else {
				query();
			}
			break;
		case R.id.clearsearchrecord:
			// An empty string is stored, which getRecordBySp treats as no history.
			EvePaperApplication.getSp().edit().putString("searchRecord", "")
					.commit();
			mSearchRecordArray.clear();
			mSearchRecordAdapter.notifyDataSetChanged();
			cleaRsearchRecord.setVisibility(View.GONE);
			searchrecordlayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void upData() {

	}

	public void query() {
		// A local dialog, separate from the field opened in initData; the callback dismisses it
		// after results and history are handled.
		final ProgressDialog dialog = ProgressDialog
				.show(this, "", "搜索中...");
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("search_text", edittext.getText().toString());
		VolleyTools<SearchResult> volleyTools = new VolleyTools<SearchResult>(
				this);
		volleyTools.getClassList(url, "results", type, appParams,
				new VolleyTools.GetClassListForHttp<SearchResult>() {
					@Override
					public void getClassList(Results<SearchResult> results) {
						if (results.getCode() == 0) {
							mSearchResults.clear();
							// Setting the results adapter switches the list out of history mode.
							mSearchResults.addAll(results.getListData());
							mListView.setAdapter(mSearchResultAdapter);
						} else {
							mSearchResults.clear();
							mSearchResultAdapter.notifyDataSetChanged();
							ShowPrompt.showToast(SearchActivity.this, "暂无数据");
						}
						// the search history is stored as one "|"-separated string
						String str = EvePaperApplication.getSp().getString(
								"searchRecord", "");
						// Wrapping both sides in "|" matches whole entries only: with
						// "news|sport|" stored, "|sport|" is found in "|news|sport|", so nothing
						// is added, while "spo" finds no match and the string becomes
						// "news|sport|spo|". The term is saved even when the search found nothing.
						if (("|" + str).indexOf("|" + edittext.getText() + "|") == -1) {
							if (TextUtils.isEmpty(str)) {
								str = edittext.getText() + "|";
							} else {
								str += edittext.getText() + "|";
							}
							EvePaperApplication.getSp().edit()
									.putString("searchRecord", str).commit();
						}

						dialog.dismiss();
					}
				});
	}

	private void initHotSearchList() {
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/hot_search_key";
		Type type = new TypeToken<List<HotSearch>>() {
		}.getType();
		VolleyTools<HotSearch> volleyTools = new VolleyTools<HotSearch>(this);
		volleyTools.getClassList(url, "results", type, new HashMap<String, String>(),
				new VolleyTools.GetClassListForHttp<HotSearch>() {

					@Override
					public void getClassList(Results<HotSearch> results) {
						// The grid adapter is rebuilt on every response; mHotSearchList is the
						// list the grid click handler reads.
						mHotSearchList = results.getListData();
						mHotSearchAdapter = new HotSearchAdapter(
								SearchActivity.this, mHotSearchList);
						gridview.setAdapter(mHotSearchAdapter);
						// Closes the dialog opened in initData.
						dialog.dismiss();
					}
				});
	}

	public void getRecordBySp() {
		// With "news|sport|" stored, splitting on a literal "|" gives news and sport, because
		// String.split drops the trailing empty entry. An empty stored string leaves
		// mSearchRecordArray as it was rather than clearing it.
		String str = EvePaperApplication.getSp().getString("searchRecord", "");
		if (!TextUtils.isEmpty(str)) {
			mSearchRecordArray.clear();
			for (String item : str.split("\\|")) {
				mSearchRecordArray.add(item);
			}
		} else {
			return;
		}
	}

}
