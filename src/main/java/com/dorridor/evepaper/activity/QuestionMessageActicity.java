/*
 * Shows one question with its replies, lets the user post a reply, favorite, share or delete the
 * question, and keeps copies in two local tables for offline use. Online, initData calls
 * upDataQuestion, which stores the question, then reFreshHot fills the list header and calls
 * upDataQuestionReplys to merge the replies into list. Offline, loadlocateddata reads both tables
 * and loadData shows the cached replies one page at a time. The fields list, idList, page_num and
 * question are shared by these paths, so a reply fetch needs question to be set already. Sending a
 * reply or adding a favorite runs this chain again.
 */
package com.dorridor.evepaper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.QuestionImageAdapter;
import com.dorridor.evepaper.adapter.QuestionMessageAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.model.QuestionReplys;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MessageImagePop;
import com.dorridor.evepaper.view.MyGridView;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.ReFreshListView;
import com.dorridor.evepaper.view.SharePop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题评论列表
 *
 */

public class QuestionMessageActicity extends EvePaperBaseActivity{
	/**
	 * Backing list of the adapter; it is changed in place and the adapter is then notified, so the
	 * instance must never be replaced.
	 */
	private List<QuestionReplys> list;
	private QuestionMessageAdapter quesMessageAdapter;
	private QuestionImageAdapter questionImageAdapter;
	private FrameLayout replylistlayout;
	private Question question;
	private View headerView;
	/**
	 * Image URLs of the question, shown in the header grid and looked up by position when an image
	 * is tapped.
	 */
	private List<String> bitmapList;
	private ReFreshListView listview;
	private MyTextView delete;
	private RelativeLayout send;
	private RelativeLayout replyslist;
	private RelativeLayout more;
	private ImageView colloction;
	private ImageView share;
	/**
	 * Value handed to the adapter's constructor: -3 by default, or -2 when the question's sender
	 * is the current user.
	 */
	private int isBest;
	private MyTextView title;
	private EditText edittext;
	private LinearLayout moreLayout;
	private LinearLayout sendlayout;
	private Intent intent;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place when the base class's
		// onCreate runs.
		setContentView(R.layout.questionmessageactivity);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initMember() {
		isBest = -3;
		intent = getIntent();
		bitmapList = new ArrayList<String>();
		ShowPrompt.showDeBugToast(this, "show id = " +intent.getStringExtra("question_id") );
		Log.e("daba", "intent.getStringExtra(\"question_id\") = " +intent.getStringExtra("question_id") );
		
		list = new ArrayList<QuestionReplys>();
		Log.e("questionmessage", "questionsenderid = " + intent.getStringExtra("questionsenderid"));
		// The sender id comes from the questionsenderid extra, which toActivity puts from its
		// userid argument.
		if(intent.getStringExtra("questionsenderid").equals(EvePaperApplication.getCurrentUserId()))
		{
			isBest = -2;
		}
		type = getIntent().getIntExtra("type", 2);
		// The adapter gets this activity and the same list instance, so later changes to list show
		// after notifyDataSetChanged.
		quesMessageAdapter = new QuestionMessageAdapter(this, QuestionMessageActicity.this,list,isBest,intent.getStringExtra("question_id"));
		// The header is inflated here so initView can add it to the list view and reFreshHot can
		// fill it later.
		headerView = View.inflate(getApplicationContext(), R.layout.questiondetail, null);
		title = (MyTextView) findViewById(R.id.title);
		// Online, page_num starts at 5 and doubles as the page size sent to the server. Each successful
		// reply fetch adds 5, so the request size goes 5, 10, 15 and so on. Offline it is the cached page.
		page_num = EvePaperApplication.isNetworkStatue() ? EvePaperApplication.PAGE_NUMBER : 1;
	}
	@Override
	protected void initView() {
		replyslist =(RelativeLayout) findViewById(R.id.replyslist);
		sendlayout = (LinearLayout) findViewById(R.id.sendlayout);
		send = (RelativeLayout)findViewById(R.id.send);
		more = (RelativeLayout) findViewById(R.id.more);
		colloction = (ImageView) findViewById(R.id.colloction);
		edittext = (EditText) findViewById(R.id.edittext);
		listview = (ReFreshListView) findViewById(R.id.listview);
		listview.setSelector(R.color.transparent);
		moreLayout = (LinearLayout) findViewById(R.id.morelayout);
		share = (ImageView) findViewById(R.id.share);
		replylistlayout = (FrameLayout) findViewById(R.id.replylistlayout);
		// The header is added before initData calls setAdapter on the list view.
		listview.addHeaderView(headerView);
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// More than 16 characters makes the send bar 75dp tall with the text at the top
				// left. For 16 or fewer it is 52dp with the text centred vertically, so deleting
				// text shrinks it again.
				if(s.length() > 16)
				{
					RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ABTextUtil.dip2px(QuestionMessageActicity.this, 75));
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					sendlayout.setLayoutParams(layoutparams);
					edittext.setGravity(Gravity.TOP| Gravity.LEFT);
				}
				else
				{
					RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ABTextUtil.dip2px(QuestionMessageActicity.this, 52));
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					sendlayout.setLayoutParams(layoutparams);
					edittext.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		});
		// delete stays null until reFreshHot has run, so the check covers an accept that arrives
		// before the header is filled.
		quesMessageAdapter.setOnAccectSuccessListener(new QuestionMessageAdapter.OnAccectSuccessListener() {
			
			@Override
			public void onAccectSuccess() 
			{
				
				if(delete != null)
				{
					delete.setVisibility(View.GONE);
				}
			}
		});
		// The focue extra only makes the field focusable; it does not request focus or open the
		// keyboard.
		if(getIntent().getBooleanExtra("focue", false))
		{
			edittext.setFocusable(true);
		}
	}
	@Override
	protected void initData() {
		title.setText(intent.getStringExtra("title"));
		listview.setAdapter(quesMessageAdapter);
		// Online, the question is fetched first and its replies follow from reFreshHot. Offline,
		// the cache is read and the first cached page is shown.
		if(EvePaperApplication.isNetworkStatue())
		{
			upDataQuestion();
		}
		else
		{
			// loadData reads the locaDataList and maxSize that the queryList callback in
			// loadlocateddata sets.
			loadlocateddata("parentid = ?", intent.getStringExtra("question_id"));
			loadData();
		}
	}
	@Override
	protected void initClick() {
		send.setOnClickListener(this);
		replyslist.setOnClickListener(this);
		more.setOnClickListener(this);
		share.setOnClickListener(this);
		colloction.setOnClickListener(this);
		// Pulling down at the header and pulling up at the footer do the same thing: online they
		// fetch again with a larger page size, offline they add the next cached page.
		listview.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {
			
			@Override
			public void onHeaderReFreshing() 
			{
				if(EvePaperApplication.isNetworkStatue())
				{
					upDataQuestionReplys();
				}
				else
				{
					loadData();
				}
			}
		});
		listview.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {
			
			@Override
			public void onFooterReFreshing() 
			{
				if(EvePaperApplication.isNetworkStatue())
				{
					upDataQuestionReplys();
				}
				else
				{
					loadData();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Sharing needs a login and a loaded question, because the title and link are built from
		// question.
		case R.id.share:
			if(!EvePaperApplication.isLoginStatus())
			{
				ShowPrompt.showToast(this, "请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			SharePop sharePop = new SharePop(this, this, "4", question.question_id);
			sharePop.setShareTitle(question.question_text);
			sharePop.setShareUrl("http://203.0.113.10:8012/evening_paper/index.php/View/question?id=" + question.question_id);
			sharePop.show(share);
			break;
		case R.id.more:
			// Toggles the panel between GONE and VISIBLE; a panel that is INVISIBLE is left as it
			// is.
			if(moreLayout.getVisibility() ==  View.GONE)
			{
				moreLayout.setVisibility(View.VISIBLE);
			}
			else if(moreLayout.getVisibility() ==  View.VISIBLE)
			{
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send:
			// The checks run in order: empty text, login, frozen account, then user existence. The
			// first one that fails shows its toast and stops.
			if(Utils.isEmpty(edittext))
			{
				ShowPrompt.showToast(getApplicationContext(), "答案不能为空");
				return;
			}
			if(!EvePaperApplication.isLoginStatus())
			{
				ShowPrompt.showToast(this, "请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			if(EvePaperApplication.isIs_forbidden())
			{
				ShowPrompt.showToast(this,"您的账户已被冻结，请联系相关客服人员进行解封");
				return;
			}
			if(!EvePaperApplication.isEffect())
			{
				ShowPrompt.showToast(this, "此用户不存在");
				return;
			}
			sendReplys();
			break;
		// Favoriting uses the same login, frozen and existence checks as sending, without the
		// empty-text check.
		case R.id.colloction:
			if(!EvePaperApplication.isLoginStatus())
			{
				ShowPrompt.showToast(this, "请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			if(EvePaperApplication.isIs_forbidden())
			{
				ShowPrompt.showToast(this,"您的账户已被冻结，请联系相关客服人员进行解封");
				return;
			}
			if(!EvePaperApplication.isEffect())
			{
				ShowPrompt.showToast(this, "此用户不存在");
				return;
			}
			colloction();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Fetches the question detail. On code 0 it locks the input for answered, solved or closed
	 * states, writes the detail to the cache, and redraws the header, which in turn fetches the
	 * replies.
	 */
	public void upDataQuestion(){
		VolleyTools<Question> hotVolleyTools = new VolleyTools<Question>(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("question_id", intent.getStringExtra("question_id"));
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/question_detail";
		hotVolleyTools.getClass(this, url, params, Question.class, "results", new VolleyTools.GetClassForHttp<Question>() {
			
			@Override
			public void getClass(Results<Question> result) {
				if(result.getCode() == 0)
				{
					question = result.getData();
					// The input is locked when the question is answered with is_solve 1, or when
					// is_solve is 2 (solved) or 3 (closed). Any other state leaves it open.
					if(question.is_answered && question.is_solve == 1)
					{
						closeEdit("已回答");
					}
					else if(question.is_solve==2)
					{
						closeEdit("已解决");
					}
					else if(question.is_solve==3)
					{
						closeEdit("已关闭");
					}
					// On the first load the old cached detail for this question is removed first,
					// so the cache keeps the newest copy.
					if(isFristLoad)
					{
						delete("question_detail_table","parentid",intent.getStringExtra("question_id"));
					}
					ContentValues values = new ContentValues();
					Log.e("daba", "data = " + gson.toJson(question));
					values.put("parentid", intent.getStringExtra("question_id"));
					values.put("data", gson.toJson(question));
					insert("question_detail_table", values);
					reFreshHot();
				}
			}

			
		});
	}

	/**
	 * Fetches replies for the question, always as page 1, with page_num as the page size. Replies
	 * already shown are replaced and new ones are appended and cached. Needs question to be set,
	 * since each reply is compared with question.user_id.
	 */
	public void upDataQuestionReplys(){
		VolleyTools<QuestionReplys> replyVolleyTools = new VolleyTools<QuestionReplys>(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("question_id", intent.getStringExtra("question_id"));
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		params.put("every_page_data_num", String.valueOf(page_num));
		// Because the page is always 1 and the size grows, each fetch returns every reply from the
		// start again. For example, size 10 returns replies 1 to 10, of which the first five are
		// already in idList.
		params.put("now_page", "1");
		Type type = new TypeToken<List<QuestionReplys>>(){}.getType();
		
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/question_answers";
		replyVolleyTools.getClassList(url, "results", type,params, new VolleyTools.GetClassListForHttp<QuestionReplys>() {
			@Override
			public void getClassList(Results<QuestionReplys> results) {
				if(results.getCode() == 0)
				{
					if(isFristLoad)
					{
						delete("question_replys_table","parentid",intent.getStringExtra("question_id"));
					}
					// The size grows by PAGE_NUMBER only after a code 0 response, so a failed call
					// repeats the same size next time.
					page_num += EvePaperApplication.PAGE_NUMBER;
					for (int i = 0; i < results.getListData().size(); i++) 
					{
						Log.e("questionmessage", "question.user_id = " + question.user_id + " && results.getListData().get(i).is_best_answer = " + results.getListData().get(i).is_best_answer + " && question.is_solve = " + question.is_solve);
						// idList and list keep the same order, so the index found in idList is the
						// position of that reply in list.
						if(idList.contains(results.getListData().get(i).answer_id))
						{
							int index = idList.indexOf(results.getListData().get(i).answer_id);		
							list.set(index, results.getListData().get(i));
						}
						else
						{
							// When the viewer owns a solved question, a reply marked best_answer
							// has its future index, list.size(), passed to setBest before it is
							// appended.
							if(question.user_id.equals(EvePaperApplication.getCurrentUserId()) 
									&& results.getListData().get(i).is_best_answer 
									&& question.is_solve == 2)
							{
								quesMessageAdapter.setBest(list.size());
							}
							idList.add(results.getListData().get(i).answer_id);
							list.add(results.getListData().get(i));
							ContentValues values = new ContentValues();
							values.put("parentid",intent.getStringExtra("question_id"));
							values.put("data", gson.toJson(results.getListData().get(i)));
							insert("question_replys_table", values);
						}
					}
				}
				// The adapter is notified and the refresh finished even when the response code is
				// not 0, so the spinner does not hang.
				quesMessageAdapter.notifyDataSetChanged();
				reFreshComplete();
			}
		});
	}
	
	/**
	 * Fills the header from question and sets which controls show for the owner or for a visitor,
	 * plus the solved, closed and favorite states. It ends by fetching the replies.
	 */
	private void reFreshHot(){
		MyTextView time = (MyTextView) headerView.findViewById(R.id.time);
		delete = (MyTextView) headerView.findViewById(R.id.delete);
		MyTextView content = (MyTextView) headerView.findViewById(R.id.content);
		MyTextView money = (MyTextView) headerView.findViewById(R.id.money);
		MyTextView name = (MyTextView) headerView.findViewById(R.id.name);
		MyTextView answernum = (MyTextView) headerView.findViewById(R.id.answernum);
		ImageView head = (ImageView) headerView.findViewById(R.id.head);
		ImageView moneyimage = (ImageView) headerView.findViewById(R.id.moneyimage);
		final MyGridView gridview = (MyGridView) headerView.findViewById(R.id.gridview);
		RelativeLayout moneylayout = (RelativeLayout) headerView.findViewById(R.id.moneylayout);
		// A fresh list is made on each call, so images do not pile up when the header is redrawn
		// after sending or favoriting.
		bitmapList = new ArrayList<String>();
		for (Question.Question_images images:question.question_images) 
		{
			bitmapList.add(images.image_url);
		}
		// The owner gets a reply area with a 52dp top margin and no send bar, and can see the
		// delete control.
		if(question.user_id.equals(EvePaperApplication.getCurrentUserId()))
		{
			title.setText("我的提问");
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			layoutparams.topMargin = ABTextUtil.dip2px(QuestionMessageActicity.this, 52);
			replylistlayout.setLayoutParams(layoutparams);
			sendlayout.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		}
		else
		{
			title.setText(question.user_nickname  + "的提问");
			// Visitors get setBest(-4) and an immediate refresh.
			quesMessageAdapter.setBest(-4);
			quesMessageAdapter.notifyDataSetChanged();
			delete.setVisibility(View.GONE);
		}
		// A solved question hides delete even for its owner.
		if(question.is_solve == 2)
		{
			delete.setVisibility(View.GONE);
		}
		// Once the question is a favorite, the click listener is removed, so the same question
		// cannot be favorited twice from here.
		if(question.is_favorite)
		{
			colloction.setImageResource(R.drawable.colloctiontrue);
			colloction.setOnClickListener(null);
		}
		else
		{
			colloction.setImageResource(R.drawable.colloctionfalse);
			colloction.setOnClickListener(this);
		}
		if(question.is_solve == 2)
		{
			closeEdit("已解决");
		}
		else if(question.is_solve == 3)
		{
			closeEdit("已关闭");
		}
		// Each image cell is a third of the screen width minus 65dp. For example, on a 1080px
		// screen where 65dp is 195px, a cell is (1080-195)/3 = 295px.
		questionImageAdapter = new QuestionImageAdapter(this, bitmapList,(EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(this, 65))/3);
		gridview.setAdapter(questionImageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				MessageImagePop messageImagePop = new MessageImagePop(QuestionMessageActicity.this, bitmapList.get(position), gridview);
				messageImagePop.show();
			}
		});
		// Deleting needs the server to answer code 0 and data true. Only then is the question list
		// told to refresh and this screen closed.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String url = "http://203.0.113.10:8012/evening_paper/index.php/del/delete_question";
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", EvePaperApplication.getCurrentUserId());
				params.put("question_id", question.question_id);
				VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(QuestionMessageActicity.this);
				volleyTools.getClass(QuestionMessageActicity.this, url, params, Boolean.class,"results", new VolleyTools.GetClassForHttp<Boolean>() {
					@Override
					public void getClass(Results<Boolean> results) {
						if(results.getCode() == 0)
						{
							if(results.getData())
							{
								ShowPrompt.showToast(QuestionMessageActicity.this, "提问删除成功");
								FoundQuestion.freashDelete();
								finish();
							}
						}
						
					}
				});
			}
		});
		content.setText(question.question_text);
		time.setText(question.question_send_time);
		// The reward row is hidden only when reward_sum is exactly "0.0" or "0".
		if(question.reward_sum.equals("0.0") || question.reward_sum.equals("0"))
		{
			moneylayout.setVisibility(View.GONE);
		}
		else
		{
			moneylayout.setVisibility(View.VISIBLE);
			moneyimage.setImageResource(R.drawable.questionmoney);
			money.setText(question.reward_sum);
		}
		name.setText(question.user_nickname);
		DisplayImageOptionsUtils.getInstance().displayImage(question.user_headpic_url, head, EvePaperApplication.getRoundOptions());
		answernum.setText(question.answer_count+"人回答");
		// Every header redraw ends here, so sending a reply or favoriting also fetches the replies
		// again, with a larger page size each time.
		upDataQuestionReplys();
	}
	
	/**
	 * The footer is shown at once, while the list's refresh state is ended one second later on the
	 * list's own message queue.
	 */
	private void reFreshComplete(){
		showfoot(listview);
		listview.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				listview.onReFreshComplete();
			}
		}, 1000);
	}
	/**
	 * Set while a reply request is in flight so a second tap shows a toast instead of sending
	 * again. Any callback resets it, success or not.
	 */
	private boolean hasSend;
	private void sendReplys() {
		// A question whose user_id is "0" cannot be answered.
		if("0".equals(question.user_id))
		{
			ShowPrompt.showToast(QuestionMessageActicity.this, "此用户不存在");
			return;
		}
		if(hasSend)
		{
			ShowPrompt.showToast(QuestionMessageActicity.this, "发送中，请勿重复发送...");
		}
		else 
		{
			hasSend = true;
			Map<String,String> params = new HashMap<String,String>();
			params.put("user_id", EvePaperApplication.getCurrentUserId());
			params.put("question_id", intent.getStringExtra("question_id"));
			params.put("answer_text", edittext.getText().toString());
			params.put("question_user_id", question.user_id);
			params.put("reply_user_nickname", EvePaperApplication.getCurrentUser().user_nickname);
			String url = "http://203.0.113.10:8012/evening_paper/index.php/post/new_question_answer";
			VolleyTools<Boolean> volleyTools =new VolleyTools<Boolean>(getApplicationContext());
			volleyTools.getClass(getApplicationContext(), url, params,Boolean.class,"results", new VolleyTools.GetClassForHttp<Boolean>() {
				@Override
				public void getClass(Results<Boolean> results) {
					if(results.getCode() == 0)
					{
						if(results.getData())
						{
							ShowPrompt.showToast(getApplicationContext(), "评论发表成功");
							upDataQuestion();
							// After a successful send the question is fetched again and the input
							// is locked with the answered hint, so one reply can be sent per
							// visit.
							closeEdit("已回答");
						}
					}
					else
					{
						ShowPrompt.showToast(getApplicationContext(), "评论发表失败");
					}
					hasSend = false;
				}
			});
		}
	}
	/**
	 * Asks the server to add this question to the user's favorites. Only a favorite_status of
	 * success_add_favorite updates the flag and redraws the header.
	 */
	private void colloction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("question_id", intent.getStringExtra("question_id"));
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/question_favorite";
		VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(getApplicationContext());
		volleyTools.getClass(getApplicationContext(), url, params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {
			
			@Override
			public void getClass(Results<JsonObject> result) {
				if(result.getCode() == 0)
				{
					JSONObject json;
					try {
						// The Gson JsonObject is turned back into text and parsed as an org.json
						// object so optString can be used. Parse errors are only printed.
						json = new JSONObject(result.getData().toString());
						if (json.optString("favorite_status").equals("success_add_favorite")) 
						{
							ShowPrompt.showToast(getApplicationContext(), "收藏成功");
							question.is_favorite = true;
							reFreshHot();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		});
	}
	/**
	 * Reads all cached replies for the given selection and the cached question detail. The replies
	 * set locaDataList and maxSize; the detail is parsed into question and redraws the header.
	 */
	private void loadlocateddata(String swlected, final String... selecteds){
		loadLocationData("question_replys_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {
			
			@Override
			public void queryList(List<String> dataList) 
			{
				locaDataList = dataList;
				// maxSize is the count of cached pages, rounded up. For example, 12 rows with
				// PAGE_NUMBER 5 give 12 % 5 = 2, so maxSize = 12 / 5 + 1 = 3.
				if(locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0)
				{
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				}
				else
				{
					maxSize = (locaDataList.size() / EvePaperApplication.PAGE_NUMBER) + 1;
				}
			}
		}, selecteds);
		loadLocationData("question_detail_table", "parentid", intent.getStringExtra("question_id"), new EvePaperDatabaseOpenHelper.OnQueryLinstener() {
			
			@Override
			public void query(String data) {
				Log.e("datab", data);
				question = gson.fromJson(data,Question.class);
				reFreshHot();
			}
		});
	}
	
	/**
	 * Appends the cached page numbered page_num (starting at 1) to list and moves on to the next
	 * page. Past maxSize it only shows a toast.
	 */
	private void loadData(){
		if(page_num <= maxSize)
		{
			int endIndex = 0;
			// The last page may be short. With 12 rows, page 3 would end at 15, so the end is cut
			// to 12.
			if(page_num * EvePaperApplication.PAGE_NUMBER > locaDataList.size())
			{
				endIndex = locaDataList.size();
			}
			else
			{
				endIndex = page_num * EvePaperApplication.PAGE_NUMBER;
			}
			// Page 1 of 12 rows covers indices 0 to 4, page 3 covers 10 to 11.
			List<String> tempList = locaDataList.subList((page_num -1) * EvePaperApplication.PAGE_NUMBER, endIndex);
			for (String string:tempList) 
			{
				Log.e("questionreply", "string = " + string);
				QuestionReplys data = gson.fromJson(string, QuestionReplys.class);
				list.add(data);
			}
			page_num ++;
		}
		else
		{
			ShowPrompt.showToast(this, "没有更多的数据了");
		}
		quesMessageAdapter.notifyDataSetChanged();
		showfoot(listview);
	}
	
	/**
	 * Opens this screen for a question id and its sender id. FLAG_ACTIVITY_NEW_TASK lets a Context
	 * that is not an Activity start it.
	 */
	public static void toActivity(Context context,String id,String userid,int type)
	{
		Intent intent = new Intent(context, QuestionMessageActicity.class);
		intent.putExtra("question_id", id);
		intent.putExtra("questionsenderid", userid);
		intent.putExtra("type", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Shows the given state as the hint, clears and disables the input, and removes the send
	 * listener, so a tap on send does nothing afterwards.
	 */
	private void closeEdit(String hint) {
		edittext.setHint(hint);
		edittext.setText("");
		edittext.setFocusable(false);
		edittext.setEnabled(false);
		edittext.setPressed(false);
		send.setOnClickListener(null);
	}
	public void replyDelete(QuestionReplys question_replys){
		// The reply is removed by equals, and only from the displayed list; the header's count drops by one.
		list.remove(question_replys);
		// Removing the id from idList keeps it in step with list, so a later fetch would append
		// this reply again if the server still returns it.
		idList.remove(question_replys.answer_id);
		quesMessageAdapter.notifyDataSetChanged();
		question.answer_count = String.valueOf(Integer.valueOf(question.answer_count) - 1);
		((MyTextView) headerView.findViewById(R.id.answernum)).setText(question.answer_count + "人回答");
	}
}
