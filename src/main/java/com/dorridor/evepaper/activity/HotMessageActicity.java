/*
 * Shows one news item's detail header above an expandable list of its replies, each with nested
 * replies, and lets the user post replies or favorite the item. When the network is available,
 * upData requests the detail and the top-level replies, and getReplysReply then fetches nested
 * replies one row at a time, caching each finished row. When offline, initMember reads the cached
 * rows into locaDataList and loadData appends them page by page. replyTag picks whether Send posts
 * a top-level or a nested reply; showEdittext switches to nested mode and a layout listener
 * switches back when the keyboard hides.
 */
package com.dorridor.evepaper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.ExAdapter;
import com.dorridor.evepaper.adapter.QuestionImageAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.Hot;
import com.dorridor.evepaper.model.HotReplyReply;
import com.dorridor.evepaper.model.HotReplys;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MessageImagePop;
import com.dorridor.evepaper.view.MyGridView;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.ReFreshExListView;
import com.dorridor.evepaper.view.SharePop;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新事件详情回复列表
 */
public class HotMessageActicity extends EvePaperBaseActivity
{
	private RelativeLayout replyslist, send, more;
	private ReFreshExListView listview;
	private LinearLayout sendlayout;
	private EditText edittext;
	private View headerView;
	private ImageView colloction;// 收藏
	/**
	 * hasSend blocks a second post while one is in flight and is cleared in every post callback;
	 * isFirst becomes true while the keyboard is up so the reset to top-level mode runs only once
	 * after it hides.
	 */
	private boolean hasSend, isFirst;// 是否已发送,软键盘是否已弹出(收软键盘用)

	private InputMethodManager imm;
	private Intent intent;

	private Hot hot;
	private List<HotReplys> list;
	private ExAdapter hotMessageAdapter;

	private List<String> bitmapList;

	private QuestionImageAdapter questionImageAdapter;

	/**
	 * Keyed by reply position: [0] is how many nested replies to request (starts at PAGE_NUMBER,
	 * grows by PAGE_NUMBER per reFreshReply), [1] is how many arrived last time, used to detect
	 * that nothing new came back.
	 */
	private Map<Integer, int[]> numList;

	/**
	 * Cursor of the getReplysReply chain; upData resets it to 0 before the chain starts.
	 */
	private int index;

	/**
	 * Either "reply" or "replyReply"; the Send branch of onClick dispatches on it, and any other
	 * value sends nothing.
	 */
	private String replyTag;

	/**
	 * Target user of a nested reply, set by showEdittext and posted as right_user_id.
	 */
	private String right_user_id;

	/**
	 * Kept as a field because the keyboard check in showEdittext compares its height with the
	 * window root's height.
	 */
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		rootView = View.inflate(this, R.layout.hotmessageactivity, null);
		setContentView(rootView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember()
	{
		replyTag = "reply";
		numList = new HashMap<Integer, int[]>();
		intent = getIntent();
		imm = (InputMethodManager) getSystemService(HotMessageActicity.this.INPUT_METHOD_SERVICE);
		list = new ArrayList<HotReplys>();
		bitmapList = new ArrayList<String>();
		// Online, page_num is the total number of replies to request and grows by PAGE_NUMBER per
		// load; offline it is a 1-based page index into the cached rows.
		page_num = EvePaperApplication.isNetworkStatue() ? EvePaperApplication.PAGE_NUMBER : 1;
		hotMessageAdapter = new ExAdapter(getApplicationContext(), list, HotMessageActicity.this);
		// Offline only: the callback fills locaDataList and maxSize, which loadData reads when it
		// pages through the cache.
		if (!EvePaperApplication.isNetworkStatue())
		{
			loadlocateddata("parentid = ?", intent.getStringExtra("broke_news_id"));
		}
	}

	@Override
	protected void initView()
	{
		replyslist = (RelativeLayout) findViewById(R.id.replyslist);
		sendlayout = (LinearLayout) findViewById(R.id.sendlayout);
		send = (RelativeLayout) findViewById(R.id.send);
		more = (RelativeLayout) findViewById(R.id.more);
		colloction = (ImageView) findViewById(R.id.colloction);
		edittext = (EditText) findViewById(R.id.edittext);
		listview = (ReFreshExListView) findViewById(R.id.listview);
		// The header is added before initData sets the adapter; reFreshHot fills its views once a
		// Hot is available.
		headerView = View.inflate(getApplicationContext(), R.layout.hotitem, null);
		listview.addHeaderView(headerView);
		listview.setGroupIndicator(null);
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				/* 解决打开二级列表时会自动收缩 */
				return true;
			}
		});
		edittext.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Re-evaluated on every edit: above 16 characters the bar grows to 75dp and text
				// is top-aligned, otherwise 52dp and centered, so clearing the text after a post
				// restores the short bar.
				if(s.length() > 16)
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ABTextUtil.dip2px(HotMessageActicity.this, 75));
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					sendlayout.setLayoutParams(params);
					edittext.setGravity(Gravity.TOP|Gravity.LEFT);
				}
				else{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ABTextUtil.dip2px(HotMessageActicity.this, 52));
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					sendlayout.setLayoutParams(params);
					edittext.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
		});
	}

	@Override
	protected void initData()
	{
		// Set first so both the online and the offline branch can notify the same adapter.
		listview.setAdapter(hotMessageAdapter);
		// 获取网络数据
		if (EvePaperApplication.isNetworkStatue())
		{
			upData();
		}
		else
		{
				// The cached detail row is keyed by parentid = broke_news_id and holds the raw
				// JSON that upData stored, parsed back into Hot here.
				loadLocationData("hot_detail_table", "parentid", intent.getStringExtra("broke_news_id"), new EvePaperDatabaseOpenHelper.OnQueryLinstener()
				{

					@Override
					public void query(String data) {
						hot = gson.fromJson(data, Hot.class);
						// 未缓存详情时为空
						if (hot != null)
						{
							reFreshHot();
						}
					}
				});
			// Appends the first cached page of replies.
			loadData();
		}
	}

	@Override
	protected void initClick()
	{
		send.setOnClickListener(this);
		replyslist.setOnClickListener(this);
		more.setOnClickListener(this);
		colloction.setOnClickListener(this);
		// Header and footer pulls behave the same: online they re-request everything up to the
		// grown page_num, offline they append the next cached page.
		listview.setOnHeaderReFreshingListener(new ReFreshExListView.OnHeaderReFreshingListener()
		{

			@Override
			public void onHeaderReFreshing()
			{
				if (EvePaperApplication.isNetworkStatue())
				{
					upData();
				}
				else
				{
					loadData();
				}
			}
		});
		listview.setOnFooterReFreshingListener(new ReFreshExListView.OnFooterReFreshingListener()
		{

			@Override
			public void onFooterReFreshing()
			{
				if (EvePaperApplication.isNetworkStatue())
				{
					upData();
				}
				else
				{
					loadData();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.more:
			// Toggles the favorite button; an INVISIBLE state matches neither branch and is left
			// as is.
			if(colloction.getVisibility()==RelativeLayout.GONE)
			{
				colloction.setVisibility(RelativeLayout.VISIBLE);
			}
			else if(colloction.getVisibility()==RelativeLayout.VISIBLE)
			{
				colloction.setVisibility(RelativeLayout.GONE);
			}
			break;
		case R.id.send:
			// Checks run in order (empty text, login, frozen account, user exists) and the first
			// failure stops the send.
			if (Utils.isEmpty(edittext))
			{
				ShowPrompt.showToast(getApplicationContext(), "评论不能为空");
			}
			else if (!EvePaperApplication.isLoginStatus())
			{
				ShowPrompt.showToast(this, "请先登录");
				// 未登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			else if (EvePaperApplication.isIs_forbidden())
			{
				ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
			} 
			//是否存在用户
			else if (!EvePaperApplication.isEffect())
			{
				ShowPrompt.showToast(this, "此用户不存在");
			}
			else if ("reply".equals(replyTag))
			{
				sendReplys();
			}
			else if ("replyReply".equals(replyTag))
			{
				sendReplysReply();
			}
			break;
		case R.id.colloction:
			if (!EvePaperApplication.isLoginStatus())
			{
				ShowPrompt.showToast(this, "请先登录");
				//未登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			else if(EvePaperApplication.isIs_forbidden())
			{
				ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
			}
			//是否存在用户
			else if (!EvePaperApplication.isEffect())
			{
				ShowPrompt.showToast(this, "此用户不存在");
			}
			// 详情未到时按未收藏处理
			else if(hot == null || !hot.is_favorite)
			{
				colloction();
			}else{
				ShowPrompt.showToast(this, "不能重复收藏");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void upData()
	{
		// Two requests are issued back to back, detail and reply list; their callbacks may arrive
		// in either order.
		super.upData();
		// 最新消息详情
		VolleyTools<Hot> volleyTools = new VolleyTools<Hot>(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("broke_news_id", intent.getStringExtra("broke_news_id"));
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/broke_news_detail";
		volleyTools.getClass(getApplicationContext(), url, params, Hot.class, "results", new VolleyTools.GetClassForHttp<Hot>()
		{

			@Override
			public void getClass(Results<Hot> results)
			{
				if (results.getCode() == 0)
				{
					// On first load the older cached detail is deleted before the fresh one is
					// inserted, so the cache does not keep the previous copy for this id.
					if(isFristLoad)
					{
						delete("hot_detail_table", "parentid", intent.getStringExtra("broke_news_id"));
					}
					hot = results.getData();
					reFreshHot();
					// 插入数据库
					ContentValues values = new ContentValues();
					values.put("parentid", intent.getStringExtra("broke_news_id"));
					// Stores the raw JSON so the offline path in initData can parse it back into
					// Hot.
					values.put("data", results.getDataStr());
					insert("hot_detail_table", values);
				}
			}
		});
		// 最新消息评论列表
		VolleyTools<HotReplys.HotReply> volleyTools2 = new VolleyTools<HotReplys.HotReply>(HotMessageActicity.this);
		// The params map is reused, so this request also carries broke_news_id and user_id.
		params.put("now_page", "1");
		// now_page is always 1 and the page size is page_num, so each load fetches every reply
		// from the start in one page; with PAGE_NUMBER 5 the first load asks for 5, the next for
		// 10.
		params.put("every_page_data_num", String.valueOf(page_num));
		Type type = new TypeToken<List<HotReplys.HotReply>>()
		{
		}.getType();
		url = "http://203.0.113.1:8012/evening_paper/index.php/get/broke_news_replys";
		volleyTools2.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<HotReplys.HotReply>()
		{

			@Override
			public void getClassList(Results<HotReplys.HotReply> results)
			{
				if (results.getCode() == 0)
				{
					// Restarts the nested-reply chain at row 0 and gives every row a fresh count
					// pair: requested PAGE_NUMBER, received 0.
					index = 0;
					for (int i = 0; i < results.getListData().size(); i++)
					{
						int[] temp = new int[2];
						temp[0] = EvePaperApplication.PAGE_NUMBER;
						numList.put(i, temp);
					}

					// Cleared because the response already holds all replies from the start, not
					// just a new page.
					list.clear();
					if(isFristLoad)
					{
						delete("hot_replys_table", "parentid", intent.getStringExtra("broke_news_id"));
					}
					// Grows only when the request succeeds, so a failed load asks for the same
					// count next time.
					page_num += EvePaperApplication.PAGE_NUMBER;
					for (int i = 0; i < results.getListData().size(); i++)
					{
						HotReplys hotReplys = new HotReplys();
						hotReplys.hotReply = results.getListData().get(i);
						hotReplys.hotReply.is_Readly = true;// 可点赞
						// An empty list so getReplysReply can append this row's nested replies.
						hotReplys.hotReplysReply = new ArrayList<HotReplyReply>();
						list.add(hotReplys);
					}
					// getReplysReply reads list.get(index), so the chain starts only when at least
					// one reply arrived.
					if (list.size() != 0)
					{
						getReplysReply();
					}
				}
				hotMessageAdapter.notifyDataSetChanged(listview);
				if (list.size() != 0)
				{
					showfoot(listview);
				}
				// The refresh indicator closes 1.5 seconds later whether or not the request
				// succeeded.
				listview.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						listview.onReFreshComplete();
					}
				}, 1500);
			}
		});
	}

	/**
	 * Fills the header from hot; called after the detail arrives from network or cache and after a
	 * favorite succeeds. It needs hot and hot.news_images to be non-null.
	 */
	private void reFreshHot()
	{
		ImageView head = (ImageView) headerView.findViewById(R.id.head);
		MyTextView name = (MyTextView) headerView.findViewById(R.id.name);
		MyTextView content = (MyTextView) headerView.findViewById(R.id.content);
		final MyGridView gridview = (MyGridView) headerView.findViewById(R.id.gridview);
		MyTextView time = (MyTextView) headerView.findViewById(R.id.time);
		MyTextView touch = (MyTextView) headerView.findViewById(R.id.touch);
		ImageView share = (ImageView) headerView.findViewById(R.id.share);
		Log.e("hotmessage", "hot.news_images = " + hot.news_images.size());
		// Rebuilt on every call so a redraw does not repeat images.
		bitmapList = new ArrayList<String>();
		for(int i=0;i<hot.news_images.size();i++){
			bitmapList.add(hot.news_images.get(i).pic_url);
		}
		if(hot.is_favorite)
		{
			colloction.setImageResource(R.drawable.colloctiontrue);
		}
		else{
			colloction.setImageResource(R.drawable.colloctionfalse);
		}
		// Column width fits three images per row: with a 1080px screen at density 3, 25dp is 75px
		// and each image gets (1080 − 75) / 3 = 335px.
		questionImageAdapter = new QuestionImageAdapter(getApplicationContext(), bitmapList,(EvePaperApplication.getScreen_width()-ABTextUtil.dip2px(this, 25))/3);
		gridview.setAdapter(questionImageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens the image at the tapped position in a popup anchored on the grid.
				MessageImagePop imagePop = new MessageImagePop(HotMessageActicity.this,bitmapList.get(position),gridview);
				imagePop.show();
			}
		});
		DisplayImageOptionsUtils.getInstance().displayImage(hot.user_headpic_url, head, EvePaperApplication.getRoundOptions());
		name.setText(hot.user_nickname);
		content.setText(hot.broke_news_text);
		time.setText(hot.send_datetime);
		touch.setText(hot.views + " 浏览");
		/* 分享 */
		share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The share link and title are built from the current hot, read when the share
				// button is tapped.
				SharePop sharePop = new SharePop(HotMessageActicity.this, HotMessageActicity.this, "3", hot.broke_news_id);
				sharePop.setShareTitle(hot.broke_news_text);
				sharePop.setShareUrl("http://203.0.113.1:8012/evening_paper/index.php/View/broke_news?id="+hot.broke_news_id);
				sharePop.show(share);
			}
		});
	}

	/**
	 * Posts a top-level reply. On success the text is cleared and upData reloads the whole list,
	 * which also refetches nested replies; code 0 with a false result shows nothing but still
	 * clears hasSend. Without a loaded detail the sender id is sent as an empty string.
	 */
	private void sendReplys()
	{
		if (hasSend)
		{
			ShowPrompt.showToast(this, "发送中，不能重复发送...");
		}
		else
		{
			hasSend = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", EvePaperApplication.getCurrentUserId());
			params.put("broke_news_id", intent.getStringExtra("broke_news_id"));
			params.put("reply_text", edittext.getText().toString());
			params.put("broke_news_sender_user_id", hot == null ? "" : hot.user_id);
			params.put("reply_sender_user_nickname", EvePaperApplication.getCurrentUser().user_nickname);
			String url = "http://203.0.113.1:8012/evening_paper/index.php/post/new_broke_news_reply";
			VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(getApplicationContext());
			volleyTools.getClass(getApplicationContext(), url, params, Boolean.class, "results", new VolleyTools.GetClassForHttp<Boolean>()
			{

				@Override
				public void getClass(Results<Boolean> results)
				{
					if (results.getCode() == 0)
					{
						if (results.getData())
						{
							ShowPrompt.showToast(getApplicationContext(), "评论发表成功");
							upData();
							edittext.setText("");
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
	/*收藏*/
	private void colloction()
	{
		// Only a favorite_status of "success_add_favorite" marks hot as favorited and redraws the
		// header to swap the icon; any other status, or a non-zero code, changes nothing.
		Map<String, String> params = new HashMap<String, String>();
		params.put("broke_news_id", intent.getStringExtra("broke_news_id"));
		params.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/put/broke_news_favorite";
		VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(getApplicationContext());
		volleyTools.getClass(getApplicationContext(), url, params,JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>()
		{

			@Override
			public void getClass(Results<JsonObject> results)
			{
				if (results.getCode() == 0)
				{
					/*收藏*/
					try
					{
						if (new JSONObject(results.getData().toString()).optString("favorite_status").equals("success_add_favorite"))
						{
							ShowPrompt.showToast(getApplicationContext(), "收藏成功");
							if (hot != null)
							{
								hot.is_favorite = true;
								reFreshHot();
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	/**
	 * maxSize is the page count, rounded up: 12 rows at 5 per page gives 12 / 5 + 1 = 3, 10 rows
	 * gives 2, and 0 rows gives 0, which makes loadData report no data.
	 */
	private void loadlocateddata(String swlected, String... selectArgs)
	{
		loadLocationData("hot_replys_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener()
		{
			@Override
			public void queryList(List<String> dataList)
			{
				locaDataList = dataList;
				// 计算页面总数目
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0)
				{
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				}
				else
				{
					maxSize = (locaDataList.size() / EvePaperApplication.PAGE_NUMBER) + 1;
				}
			}
		}, selectArgs);

	}

	// 上拉加载，下拉刷新,加载更多:每页5条
	private void loadData()
	{
		// Appends one cached page and never clears, so offline refresh also shows the next page.
		// For page 3 of 12 rows at 5 per page the slice is 10 to min(15, 12) = 12, so 2 rows are
		// added and page_num becomes 4.
		if (page_num <= maxSize)
		{
			int endIndex;
			if ((page_num) * EvePaperApplication.PAGE_NUMBER > locaDataList.size())
			{
				endIndex = locaDataList.size();
			}
			else
			{
				endIndex = (page_num) * EvePaperApplication.PAGE_NUMBER;
			}
			List<String> tempList = locaDataList.subList((page_num - 1) * EvePaperApplication.PAGE_NUMBER, endIndex);
			for (String string : tempList)
			{
				HotReplys data = gson.fromJson(string, HotReplys.class);
				data.hotReply.is_Readly = true;// 可点赞
				list.add(data);
			}
			page_num++;
		}
		else
		{
			ShowPrompt.showToast(this, "没数据了");
		}
		hotMessageAdapter.notifyDataSetChanged(listview);
		showfoot(listview);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
	 * this screen.
	 */
	public static void toActivity(Context context, String id)
	{
		Intent intent = new Intent(context, HotMessageActicity.class);
		intent.putExtra("broke_news_id", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Fetches nested replies for list.get(index), then caches that row, with whatever nested
	 * replies it now holds, into hot_replys_table even if the fetch failed. It then advances index
	 * and calls itself, so requests run one at a time until the last row, and the offline cache
	 * gets one row per reply.
	 */
	private void getReplysReply()
	{
		VolleyTools<HotReplyReply> volleyTools = new VolleyTools<HotReplyReply>(HotMessageActicity.this);
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/broke_news_inner_replys";
		Type type = new TypeToken<List<HotReplyReply>>()
		{
		}.getType();
		Map<String, String> params = new HashMap<String, String>();
		params.put("broke_news_reply_id", list.get(index).hotReply.reply_id);
		params.put("every_page_result_num", String.valueOf(numList.get(index)[0]));
		params.put("now_page", "1");
		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<HotReplyReply>()
		{

			@Override
			public void getClassList(Results<HotReplyReply> results)
			{
				if (results.getCode() == 0)
				{
					if (results.getListData().size() > 0)
					{
						HotReplys hotReplys = list.get(index);
						int[] temp = numList.get(index);
						// Records the received count so reFreshReply can tell whether a later,
						// larger request brought anything new.
						temp[1] = results.getListData().size();
						numList.put(index, temp);
						for (HotReplyReply hotReplyReply : results.getListData())
						{
							hotReplys.hotReplysReply.add(hotReplyReply);
						}
						list.set(index, hotReplys);
					}
				}
				// 插入数据（其回复已取到）
				ContentValues values = new ContentValues();
				values.put("parentid", intent.getStringExtra("broke_news_id"));
				values.put("data", gson.toJson(list.get(index)));
				insert("hot_replys_table", values);

				if (list.size() != 0)
				{
					showfoot(listview);
				}
				hotMessageAdapter.notifyDataSetChanged(listview);
				if (index < (list.size() - 1))
				{
					index++;
					getReplysReply();
				}
			}
		});

	}

	/*********************************************** 二级评论 ********************************************************/
	private String from_reply_id;
	/**
	 * from_reply_id and from_reply_index identify the top-level reply a nested reply answers; both
	 * are set by showEdittext.
	 */
	private int from_reply_index;

	/**
	 * Posts a nested reply using the targets set by showEdittext. On success the text is cleared
	 * and reFreshReply reloads that row's nested replies; passing -1 keeps the current
	 * from_reply_index.
	 */
	private void sendReplysReply()
	{
		if (hasSend)
		{
			ShowPrompt.showToast(this, "发送中，不能重复发送...");
		}
		else
		{
			hasSend = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("from_reply_id", from_reply_id);
			params.put("left_user_id", EvePaperApplication.getCurrentUserId());
			params.put("right_user_id", right_user_id);
			params.put("reply_text", edittext.getText().toString());
			String url = "http://203.0.113.1:8012/evening_paper/index.php/post/new_broke_news_inner_reply";
			VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(getApplicationContext());
			volleyTools.getClass(getApplicationContext(), url, params, Boolean.class, "results", new VolleyTools.GetClassForHttp<Boolean>()
			{

				@Override
				public void getClass(Results<Boolean> results)
				{
					if (results.getCode() == 0)
					{
						if (results.getData())
						{
							ShowPrompt.showToast(getApplicationContext(), "评论发表成功");
							edittext.setText("");
							reFreshReply(from_reply_index,-1);
						}
					}
					else
					{
						ShowPrompt.showToast(getApplicationContext(), "评论发表失败");
					}
					hasSend = false;
					if (list.size() != 0)
					{
						showfoot(listview);
					}
				}
			});
		}
	}

	/**
	 * Asks for PAGE_NUMBER more nested replies of row index, again as one page from the start. If
	 * [0]=5 and [1]=5, it requests 10; 7 arriving differs from 5, so the nested list is replaced
	 * and [1] becomes 7; a later request for 15 that still returns 7 shows "没有更多了". Counts are
	 * read and stored under index, while the replaced list is the one at from_reply_index. A
	 * refreshIndex other than -1 also moves from_reply_index.
	 */
	public void reFreshReply(final int index,int refreshIndex)
	{
		if(refreshIndex != -1)
		{
			from_reply_index = refreshIndex;
		}
		int[] temp = numList.get(index);
		temp[0] += EvePaperApplication.PAGE_NUMBER;
		numList.put(index, temp);
		VolleyTools<HotReplyReply> volleyTools = new VolleyTools<HotReplyReply>(HotMessageActicity.this);
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/broke_news_inner_replys";
		Type type = new TypeToken<List<HotReplyReply>>()
		{
		}.getType();
		Map<String, String> params = new HashMap<String, String>();
		params.put("broke_news_reply_id", list.get(index).hotReply.reply_id);
		params.put("every_page_result_num", String.valueOf(numList.get(index)[0]));
		params.put("now_page", "1");
		volleyTools.getClassList(url, "results", type, params, new VolleyTools.GetClassListForHttp<HotReplyReply>()
		{

			@Override
			public void getClassList(Results<HotReplyReply> results)
			{
				if (results.getCode() == 0)
				{
					if (results.getListData().size() > 0)
					{
						int[] temp = numList.get(index);
						if (results.getListData().size() != temp[1])
						{
							temp[1] = results.getListData().size();
							numList.put(index, temp);
							/*清除原有数据，刷新*/
							HotReplys hotReplys = list.get(from_reply_index);
							hotReplys.hotReplysReply.clear();
							for (HotReplyReply hotReplyReply : results.getListData())
							{
								hotReplys.hotReplysReply.add(hotReplyReply);
							}
							list.set(from_reply_index, hotReplys);
						}
						else
						{
							ShowPrompt.showToast(HotMessageActicity.this, "没有更多了");
						}
					}
				}
				hotMessageAdapter.notifyDataSetChanged(listview);
				// The keyboard is hidden after every result, including failures.
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			}
		});
	}
	/* 二级回复 */
	public void showEdittext(String Tag, String from_reply_id, String right_user_id, String left_sender_nickname,
			int from_reply_index)
	{
		// Switches Send to nested mode for one target, shows "回复" with the nickname as the hint,
		// focuses the field and opens the keyboard.
		replyTag = Tag;
		this.from_reply_id = from_reply_id;
		this.right_user_id = right_user_id;
		this.from_reply_index = from_reply_index;
		edittext.setHint("回复 " + left_sender_nickname);
		edittext.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(HotMessageActicity.this.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, 0);
		// Watches layout changes to notice the keyboard closing and return Send to top-level mode.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The window root is taller than this view while the keyboard is up: 1920 minus
				// 1100 is 820, above 100, so isFirst is set; once the gap falls to 100 or less,
				// the reset to "reply" and hint "评论" runs once.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				// 软键盘已收起
				if (heightDiff <= 100)
				{
					if (isFirst)
					{
						isFirst = false;
						replyTag = "reply";
						edittext.setHint("评论");
					}
				}
				else
				{
					isFirst = true;
				}
			}
		});
	}
}
