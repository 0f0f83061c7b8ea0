/*
 * Shows the current user's messages in a list and opens a detail screen chosen by each message's
 * type. The setup hooks create the list and adapter, find the ListView, attach the adapter and
 * request the data, then wire item clicks. upData posts the user id through VolleyTools and fills
 * the shared mList, which both the adapter and the click handler read. toActivity lets code
 * without an Activity open this screen.
 */
package com.dorridor.evepaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.MessageAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.Message;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends EvePaperBaseActivity {
	private List<Message> mList;
	private MessageAdapter mAdapter;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so the findViewById call in initView can find R.id.listview.
		setContentView(R.layout.messageactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		// mList is the one list the adapter shows and the click handler indexes, so it is only
		// filled in place and never reassigned.
		mList = new ArrayList<Message>();
		mAdapter = new MessageAdapter(this, mList);
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initData() {
		listview.setAdapter(mAdapter);
		upData();
	}

	@Override
	protected void initClick() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, which lines up with the rows because the
				// adapter holds the same list.
				startActivityById(mList.get(position).message_type,
						mList.get(position));
			}
		});
	}

	@Override
	protected void upData() {
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/user_messages";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());

		// The anonymous TypeToken subclass keeps the generic List<Message> type at runtime so the
		// "results" field can be parsed into Message objects.
		Type type = new TypeToken<List<Message>>() {
		}.getType();
		new VolleyTools<Message>(this).getClassList(url, "results", type,
				appParams, new VolleyTools.GetClassListForHttp<Message>() {

					@Override
					public void getClassList(Results<Message> results) {
						// Code 0 means data came back; the items are appended to whatever mList
						// already holds. Any other code shows a "no data" toast instead.
						if (results.getCode() == 0) {
							mList.addAll(results.getListData());
							mAdapter.notifyDataSetChanged();
						} else {
							ShowPrompt.showToast(MessageActivity.this, "暂无数据");
						}
					}
				});
	}

	// 跳转此Activity
	public static void toActivity() {
		Intent intent = new Intent(EvePaperApplication.getContext(), MessageActivity.class);
		// Starting an activity from the application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		EvePaperApplication.getContext().startActivity(intent);
	}

	private void startActivityById(String id, Message message) {
		Intent intent = null;
		// message_type must be numeric text or Integer.valueOf throws NumberFormatException; for
		// example "4" opens NewDetailActivity with original_id passed as new_id.
		switch (Integer.valueOf(id)) {
		case 1:
		case 6:
		case 7:
			intent = new Intent(this, QuestionMessageActicity.class);
			intent.putExtra("questionsenderid",
					EvePaperApplication.getCurrentUserId());
			intent.putExtra("question_id", message.original_id);
			intent.putExtra("title", message.message_text);
			break;
		case 10:
			intent = new Intent(this, UserMessageDetailActivity.class);
			intent.putExtra("messgae", message.message_text);
			intent.putExtra("time", message.send_datetime);
			break;
		case 2:
		case 5:
			intent = new Intent(this, HotMessageActicity.class);
			intent.putExtra("broke_news_id", message.original_id);
			break;
		case 3:
			intent = new Intent(this, AboutDetailActivity.class);
			intent.putExtra("appointment_id", message.original_id);
			break;
		case 4:
			intent = new Intent(this, NewDetailActivity.class);
			intent.putExtra("new_id", message.original_id);
			break;
		}
		// Types with no case, such as "8", leave intent null, so the click does nothing.
		if (intent != null)
			startActivity(intent);
	}
}
