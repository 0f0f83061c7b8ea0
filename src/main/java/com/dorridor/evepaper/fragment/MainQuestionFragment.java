/*
 * Shows the home question list, filtered by a class chosen in a horizontal strip and by one of
 * four answer/reward filters. It loads from the backend when online and from the local cache when
 * offline. Online, getClassify fetches the classes, sizes the per-class counters in allpage and
 * allList, caches the classes, then calls getQuestion. getQuestion requests page 1 with a growing
 * page size and mirrors the result into question_table. Offline, loadlocateddata reads cached rows
 * into the inherited locaDataList and maxSize, and loadData appends them one page at a time using
 * page_num. The classify and selectType strings, shared by every path, pick both the request
 * parameters and the cache rows.
 */
package com.dorridor.evepaper.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.activity.QuestionMessageActicity;
import com.dorridor.evepaper.adapter.CLassifyAdapter;
import com.dorridor.evepaper.adapter.QuestionAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.Classify;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.HorizontalListView;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.ReFreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页问题Fragment
 * 
 */
public class MainQuestionFragment extends EvePaperBaseFragment {

	/**
	 * 分类
	 */
	private HorizontalListView horizontalListView;

	/**
	 * Filter panel holding the four filter texts; a filter tap or changeColor hides it, and
	 * showChoice toggles it.
	 */
	private LinearLayout choice;
	private MyTextView noanswer, yesanswer, nomoney, hasmoney;
	/**
	 * Filter texts in selectType order: index 0 to 3 of this array matches the changeColor
	 * argument used for selectType "1" to "4".
	 */
	private MyTextView[] TextView;
	/**
	 * 当前分类的selecttype
	 */
	private String selectType;
	/**
	 * Index 0 is the "全部" entry that getClassify adds, so a strip position equals the class index
	 * stored in classify.
	 */
	private List<Classify> classifyList;
	private CLassifyAdapter cLassifyAdapter;

	/**
	 * 问题
	 */
	private ReFreshListView listView;
	private QuestionAdapter questionAdapter;
	/**
	 * Rows shown by questionAdapter; online it is refilled from allList, offline loadData appends
	 * cached pages to it.
	 */
	private List<Question> list;
	/**
	 * 保存所有的list
	 */
	private List<List<Question>> allList;
	/**
	 * 对应0到n的页数
	 */
	private int[] allpage;
	/**
	 * Strip position of the chosen class as a string; it is sent as question_class_id and parsed
	 * back as the index into allList and allpage, with "0" for all classes.
	 */
	private String classify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		view = inflater.inflate(R.layout.mainaboutfragment, null);
	
		
		return view;
	}

	@Override
	public void initMember() {
		// Stays empty until getClassify adds one list per slot; getQuestion checks allpage for
		// null so it never indexes this list before then.
		allList = new ArrayList<List<Question>>();
		classify = "0";
		selectType = "0";

		classifyList = new ArrayList<Classify>();
		cLassifyAdapter = new CLassifyAdapter(getActivity().getApplicationContext(), classifyList);

		list = new ArrayList<Question>();
		listView = (ReFreshListView) view.findViewById(R.id.listview);
		listView.setSelector(R.color.transparent);

		questionAdapter = new QuestionAdapter(getActivity(), list);
		// Offline, the cache for class "0" with no filter is read now, so that initData's loadData
		// has rows to page through.
		if (!EvePaperApplication.isNetworkStatue()) {
			loadlocateddata("type = ? and classify = ? and selecttype = ? ", "0", classify, selectType);
		}
	}

	@Override
	public void initView() {
		horizontalListView = (HorizontalListView) view.findViewById(R.id.horizontallistview);

		choice = (LinearLayout) view.findViewById(R.id.choice);
		noanswer = (MyTextView) view.findViewById(R.id.noanswer);
		yesanswer = (MyTextView) view.findViewById(R.id.yesanswer);
		nomoney = (MyTextView) view.findViewById(R.id.nomoney);
		hasmoney = (MyTextView) view.findViewById(R.id.hasmoney);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				EvePaperApplication.getScreen_height() / 15);
		horizontalListView.setLayoutParams(params);

		TextView = new MyTextView[] { noanswer, yesanswer, nomoney, hasmoney };

	}

	@Override
	public void initData() {
		horizontalListView.setAdapter(cLassifyAdapter);
		listView.setAdapter(questionAdapter);

		if (EvePaperApplication.isNetworkStatue()) {
			upData();
		} else {
			loadData();
		}

	}

	@Override
	public void initClick() {
		noanswer.setOnClickListener(this);
		yesanswer.setOnClickListener(this);
		nomoney.setOnClickListener(this);
		hasmoney.setOnClickListener(this);
		horizontalListView.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);

		listView.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {

			@Override
			public void onHeaderReFreshing() {

				if (EvePaperApplication.isNetworkStatue()) {
					getQuestion();
				} else {
					loadData();
				}
			}
		});

		listView.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {

			@Override
			public void onFooterReFreshing() {
				if (EvePaperApplication.isNetworkStatue()) {
					getQuestion();
				} else {
					loadData();

				}

			}
		});

		// Index -1 matches no text, so all four filters start dimmed with none highlighted.
		changeColor(-1);

	}

	@Override
	public void onClick(View v) {
		// Each text sets its own selectType code and highlights its slot in TextView: noanswer
		// "1"/0, yesanswer "2"/1, nomoney "3"/2, hasmoney "4"/3.
		switch (v.getId()) {
		case R.id.noanswer:
			selectType = "1";
			changeColor(0);
			break;

		case R.id.yesanswer:
			selectType = "2";
			changeColor(1);
			break;

		case R.id.hasmoney:
			selectType = "4";
			changeColor(3);

			break;

		case R.id.nomoney:
			selectType = "3";
			changeColor(2);
			break;
		// Any other view still falls through and reloads with the unchanged selectType.
		default:
			break;
		}
		selectQuestions();
		choice.setVisibility(View.GONE);

	}

	/** The questions of the chosen class and filter from page 1: the backend's online, the cached ones offline. */
	private void selectQuestions() {
		if (EvePaperApplication.isNetworkStatue()) {
			getQuestion();
		} else {
			list.clear();
			// Offline, the page counter restarts at 1 so that loadData slices the newly read cache
			// from its first row.
			page_num = 1;
			loadlocateddata("type = ? and classify = ? and selecttype = ? ", "0", classify, selectType);
			loadData();
		}
	}

	@Override
	public void upData() {
		if (EvePaperApplication.isNetworkStatue()) {
			getClassify();
		} else {
			loadData();
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		super.onItemClick(parent, view, position, id);

		Log.e("mainQuestion", "id = " + parent.getId());
		// A strip tap switches the class; choosing the all entry at position 0 also resets the
		// filter to "0".
		if (parent.getId() == R.id.horizontallistview) {
			cLassifyAdapter.setStatue(position);
			classify = String.valueOf(position);

			if (position == 0) {
				selectType = "0";
			}
			selectQuestions();
		} else {
			if (EvePaperApplication.isNetworkStatue()) {
				jump(list.get(position-1));
				// Records the opened id with type "0" and parentid "2", the pair the offline
				// branch looks up, so this question can open later without a network.
				ContentValues contentValues= new ContentValues();
				contentValues.put("data", list.get(position-1).question_id);
				contentValues.put("type", "0");
				contentValues.put("parentid", "2");
				insert("message_id", contentValues);
			} else {

				// Offline, a question opens only if its id was recorded by an earlier online tap;
				// otherwise a prompt asks for a network.
				loadLocationData("message_id", "parentid = ? and type = ? ",
						new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

							@Override
							public void queryList(List<String> dataList) {
								if (dataList.contains(list.get(position-1).question_id)) {

									jump(list.get(position-1));
								} else {

									ShowPrompt.showToast(getActivity(), "请先连接网络");
								}

							}
						}, "2", "0");
			}
		}
	}

	private void getClassify() {
		Map<String, String> params = new HashMap<String, String>();

		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/question_classes";

		VolleyTools<Classify> volleyTools = new VolleyTools<>(getActivity());
		Type type = new TypeToken<List<Classify>>() {
		}.getType();

		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Classify>() {

			@Override
			public void getClassList(Results<Classify> results) {
				// Code 0 is success; any other code leaves the strip and the counters as they
				// were.
				if (results.getCode() == 0) {

					// The cached classify rows are cleared before each load inserts them again.
					delete("classify_table");
					classifyList.clear();
					Classify classify = new Classify();
					classify.class_name = "全部";
					classify.id = "0";
					classifyList.add(classify);
					classifyList.addAll(results.getListData());

					EvePaperApplication.setClassifylist(results.getListData());

					// Each strip slot, plus three more, gets a starting page size of PAGE_NUMBER
					// and an empty question list; with 5 classes from the server, allpage has 9
					// entries, covering strip positions 0 to 5.
					allpage = new int[results.getListData().size() + 4];
					for (int i = 0; i < allpage.length; i++) {
						allpage[i] = EvePaperApplication.PAGE_NUMBER;
						allList.add(new ArrayList<Question>());
					}

					// Every strip entry, the all entry included, is saved as JSON so the offline
					// path can rebuild the strip.
					for (int i = 0; i < classifyList.size(); i++) {
						Log.e("classify", "(" + i + ") = " + i);
						ContentValues contentValues = new ContentValues();
						contentValues.put("data", gson.toJson(classifyList.get(i)));
						insert("classify_table", contentValues);
					}

					cLassifyAdapter.notifyDataSetChanged();
					getQuestion();

				}

			}
		});
	}

	private void getQuestion() {
		// A screen opened offline has no classes loaded, so once online they load first and then call this.
		if (allpage == null) {
			getClassify();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("question_class_id", classify);
		params.put("select_type", selectType);
		// Always asks for page 1 sized by this class's counter, so each refresh fetches a larger
		// first page: with PAGE_NUMBER 10, the first request asks for 10 rows and the next for 20.
		params.put("every_page_data_num", String.valueOf(allpage[Integer.valueOf(classify)]));
		params.put("now_page", "1");
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/question_list";

		VolleyTools<Question> volleyTools = new VolleyTools<>(getActivity());
		Type type = new TypeToken<List<Question>>() {
		}.getType();

		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<Question>() {

			@Override
			public void getClassList(Results<Question> results) {
				// Cleared first; if the code is not 0, the list is refilled only from this class's
				// earlier rows in allList.
				list.clear();
				if (results.getCode() == 0) {

					// The first success of this fragment removes all cached type "0" questions and
					// their opened-id records before new rows are written.
					if (isFristLoad) {
						delete("question_table", "type", "0");
						delete("message_id", "parentid = ? and type", "2",
								"0");

						isFristLoad = false;
					}

					allList.get(Integer.valueOf(classify)).clear();
					allList.get(Integer.valueOf(classify)).addAll(results.getListData());
					allpage[Integer.valueOf(classify)] += EvePaperApplication.PAGE_NUMBER;
					// Caches this classify and selectType's rows for an offline start.
					delete("question_table", "type = ? and classify = ? and selecttype", "0", classify, selectType);
					for (Question question : results.getListData()) {
						ContentValues contentValues = new ContentValues();
						contentValues.put("type", "0");
						contentValues.put("classify", classify);
						contentValues.put("selecttype", selectType);
						contentValues.put("data", gson.toJson(question));
						insert("question_table", contentValues);
					}

				}
				list.addAll(allList.get(Integer.valueOf(classify)));
				Log.e("question", "list.size() = " + list.size());
				// Code 3 means there are no rows: the list is emptied and a no-data prompt is
				// shown.
				if (results.getCode() == 3) {
					list.clear();
					ShowPrompt.showToast(getActivity(), "暂无数据");
				}
				questionAdapter.notifyDataSetChanged();
				// The footer is shown only when there are rows to show.
				if (list.size() != 0) {
					showfoot(listView);
				}
				// The refresh indicator ends half a second after the adapter update.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {

						listView.onReFreshComplete();
					}
				}, 500L);

			}
		});
	}

	/**
	 * 显示选择
	 */
	public void showChoice() {
		if (choice.getVisibility() == View.GONE) {
			choice.setVisibility(View.VISIBLE);
		} else if (choice.getVisibility() == View.VISIBLE) {
			choice.setVisibility(View.GONE);
		}
	}

	/**
	 * 改变文字的颜色
	 */
	private void changeColor(int index) {
		// The selected text is opaque white; the others are white at alpha 128 of 255, about half
		// transparent.
		for (int i = 0; i < TextView.length; i++) {
			if (i == index) {
				TextView[i].setTextColor(Color.WHITE);
			} else {
				TextView[i].setTextColor(Color.argb(128, 255, 255, 255));
			}
		}
		if (choice.getVisibility() == View.VISIBLE) {
			choice.setVisibility(View.GONE);
		}
	}

	/**
	 * 从数据库加载
	 */
	private void loadlocateddata(String swlected, String... selectArgs) {
		loadLocationData("question_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;

				// Ceiling division gives the number of cached pages: 25 rows with PAGE_NUMBER 10
				// give 3 pages, and 20 rows give 2.
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				} else {

					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
				}
			}
		}, selectArgs);

		// Cached classify entries replace those in classifyList.
		loadLocationData("classify_table", null, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				classifyList.clear();
				for (int i = 0; i < dataList.size(); i++) {
					Classify data = gson.fromJson(dataList.get(i), Classify.class);

					classifyList.add(data);

				}

				cLassifyAdapter.notifyDataSetChanged();

			}
		});

	}

	private void loadData() {
		// Appends page page_num of locaDataList. With 25 rows, PAGE_NUMBER 10 and page_num 3,
		// endIndex is 25 and rows 20 to 24 are added. page_num then becomes 4, and the next call
		// shows only the no-more-data prompt.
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
		showfoot(listView);
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {

				listView.onReFreshComplete();
			}
		}, 500L);
	}

	/**
	 * 跳转问题界面
	 * 
	 * @param question
	 */
	private void jump(Question question) {
		// Without a login the user is sent to LoginActivity instead of the question screen.
		if (EvePaperApplication.isLoginStatus()) {
			QuestionMessageActicity.toActivity(getActivity(), question.question_id, question.user_id,
					question.is_solve);
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a started activity reloads the current class and filter.
		getQuestion();
	}

}
