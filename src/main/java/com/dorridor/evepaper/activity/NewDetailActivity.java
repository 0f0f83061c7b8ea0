/*
 * Shows one news article and a paged list of its reader comments, and lets the user post a comment
 * or open a share popup. The setup overrides read the intent extras and build a ListView whose
 * header holds the article and whose footer is a loading indicator. They then fetch the article,
 * which is cached as JSON in a local table, rendered into the header, and followed by a request
 * for the first comment page. Scrolling to the bottom and sending a comment both call loadMore,
 * which merges comments into a list kept in step with idList. finish hands the caller's type and
 * position back as the result.
 */
package com.dorridor.evepaper.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.NewDetailCommentAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.NewDetail;
import com.dorridor.evepaper.model.NewDetailComment;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.SharePop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**新闻详细页面**/ 

public class NewDetailActivity extends EvePaperBaseActivity{
	//新闻id
	private String newId;
	///头部布局的实例
	private View headerView;
	//新闻二级页面
	private WebView webView;
	//listView
	private ListView listview;
	/**
	 * Null until the first successful detail response; the share buttons read its title.
	 */
	private NewDetail newDetail;
	private ImageView image;//新闻标题图片
	private MyTextView title,name,date,lookNum,nointernet,state;//标题， 发布人， 时间，浏览次数,无网络
	private EditText edittext;//评论框
	private ProgressBar progress;//进度条
	private View footer;
	/**
	 * Shared with mAdapter, so rows appended here show up after notifyDataSetChanged.
	 */
	private List<NewDetailComment> newDetailCommentList;//评论数组
	private NewDetailCommentAdapter mAdapter;
	private LinearLayout newdetail;//新闻布局
	private RelativeLayout replyslist,send;//发送评论
	private EditText commentContent;//评论内容
	private LinearLayout sendlayout;//发送布局
	private WebSettings.TextSize mWebViewTextSize;  
	private float[] fontSizeArray;// 相对应字体大小文字的字体大小
	/**
	 * Set when a reply request starts and cleared in its response callback; blocks a second send
	 * meanwhile.
	 */
	private boolean hasSend;//是否正在发送
	/**
	 * Kept parallel to newDetailCommentList: entry i is the reply id of comment i, so a comment
	 * fetched again can be found and replaced in place.
	 */
	private List<String> idList;
	private String type;//由调用页面传入，返回（finish）时带回
	public static final String KEY_TYPE = "type";
	public static final String KEY_POSITION = "position";
	private Context context;
	/**
	 * Taken from the intent and returned unchanged in finish.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before calling super so any view lookup made during the base onCreate already sees
		// this layout.
		setContentView(R.layout.newsdetailactivity);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initMember() {
		context = this;
		idList = new ArrayList<String>();
		// Null when the activity was started without this extra; upData then only shows an error
		// toast.
		newId = getIntent().getStringExtra(KEY_NEW_ID);
		type =  getIntent().getStringExtra(KEY_TYPE);
		position= getIntent().getIntExtra(KEY_POSITION, 0);
		newDetailCommentList = new ArrayList<NewDetailComment>();
		mAdapter = new NewDetailCommentAdapter(this, newDetailCommentList,newId);
	}
	
	/**
	 * Parses the font_size_array resource into floats; the array is fixed at three slots, so the
	 * resource must hold at most three numeric entries or this throws.
	 */
	private void initFontSizeArray() {
		fontSizeArray = new float[3];
		String[] tempArray = getResources().getStringArray(R.array.font_size_array);
		for (int i = 0; i < tempArray.length; i++) {
			fontSizeArray[i] = Float.valueOf(tempArray[i]);
		}
	}
	
	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.listview);
		edittext = (EditText) findViewById(R.id.edittext);
		replyslist = (RelativeLayout) findViewById(R.id.replyslist);
		send = (RelativeLayout) findViewById(R.id.send);
		commentContent = (EditText) findViewById(R.id.edittext);
		sendlayout = (LinearLayout) findViewById(R.id.sendlayout);

		headerView = View.inflate(this, R.layout.newdetailheader, null);
		image = (ImageView) headerView.findViewById(R.id.image);
		title = (MyTextView) headerView.findViewById(R.id.title);
		name = (MyTextView) headerView.findViewById(R.id.name);
		date = (MyTextView) headerView.findViewById(R.id.date);
		webView = (WebView) headerView.findViewById(R.id.webview);
		lookNum = (MyTextView) headerView.findViewById(R.id.looknum);
		nointernet = (MyTextView) headerView.findViewById(R.id.nointernet);
		newdetail = (LinearLayout) headerView.findViewById(R.id.newdetail);
		// The article block stays hidden until fillNewDetail runs, and the no-network message
		// until initData finds no connection.
		newdetail.setVisibility(View.GONE);
		nointernet.setVisibility(View.GONE);
		
		footer = View.inflate(this,R.layout.myloadlistview_foot, null);
		// Header and footer are added before setAdapter, which older platform versions require.
		listview.addHeaderView(headerView);
		listview.addFooterView(footer);
		listview.setAdapter(mAdapter);
		//listview底部padding设为负的footer高度，目的是底部的footer正好隐藏在下面
		listview.setPadding(0, 0, 0, -ABTextUtil.dip2px(context, 40));
		//设置footer的高等于最大的padding的绝对值，现在让其显现、
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ABTextUtil.dip2px(
				context, 40));
		// The footer is exactly 40dp high, matching the negative bottom padding, so at rest it
		// sits fully below the visible area.
		footer.setLayoutParams(params);
		state = (MyTextView) footer.findViewById(R.id.state);
		state.setText("加载完毕");
		state.setVisibility(View.GONE);
		progress = (ProgressBar) footer.findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		//加在数据
		listview.setOnScrollListener( new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// getCount includes the header and footer, so this matches when the footer row
					// is visible; with 10 comments the count is 12 and the last visible position
					// must be 11.
					if(view.getLastVisiblePosition()	== view.getCount() -1) {
						//滑动到最下一个，开始加在数据
						Log.e("load", "poestion = " + view.getLastVisiblePosition());
						state.setVisibility(View.VISIBLE);
						state.setText("加载中。。。");
						// Removing the negative padding reveals the footer and setSelection
						// scrolls to it; loadMore's callback hides it again.
						listview.setPadding(0, 0, 0, 0);
						progress.setVisibility(View.VISIBLE);
						listview.setSelection(view.getCount());
						loadMore();
					} 
					break;
					
				default:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void initData() {
		
		listview.setAdapter(mAdapter);
		// Offline, only the message is shown; the cached copy written in initNewDetail is not read
		// here.
		if(EvePaperApplication.isNetworkStatue()) {
			upData();
		} else {
			nointernet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void upData() {
		if (!TextUtils.isEmpty(newId)) {
			initNewDetail();
		} else {
			ShowPrompt.showToast(this, "系统错误...");
		}
	}

	/**
	 * 获取新闻详情
	 */
	private void initNewDetail() {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/news_detail";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("news_id", newId);
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("font_size", EvePaperApplication.getTextSize());
		new VolleyTools<NewDetail>(this).getClass(this, url, appParams,NewDetail.class, "results", 
				new VolleyTools.GetClassForHttp<NewDetail>() {
					@Override
					public void getClass(Results<NewDetail> results) {
						// Code 0 means success; any other code leaves the header hidden.
						if (results.getCode() == 0) {
							// The delete runs only while online; the fresh article is then stored
							// with the inherited gson under parentid = newId.
							if(EvePaperApplication.isNetworkStatue()){
								delete("news_detail_table");
							}
							newDetail = results.getData();
							
							ContentValues contentValues = new ContentValues();
							contentValues.put("parentid", newId);//父类id
							contentValues.put("data", gson.toJson(newDetail));
							insert("news_detail_table", contentValues);
							
				 			 // Comments are requested only after the article has been rendered,
				 			 // starting from the current page_num.
				 			 fillNewDetail(newDetail);
				 			loadMore();
						}
					}
				});
	}
	
	private void fillNewDetail(NewDetail newDetail) {
		newdetail.setVisibility(View.VISIBLE);
		// The server sends the string "false" when there is no title image; a null value here
		// would throw.
		if(!newDetail.news_title_image_url.equals("false")) {
			DisplayImageOptionsUtils.getInstance().displayImage(Contact.Ip.IMAGEIP+newDetail.news_title_image_url, image);
		} else {
			image.setVisibility(View.GONE);
		}
		//设置文字编码  
		 webView.getSettings().setDefaultTextEncodingName("utf-8");  
		 Log.e("webview", "mWebViewTextSize = " + mWebViewTextSize);
		  webView.getSettings().setJavaScriptEnabled(true);
			// Returning true swallows every link tap inside the article, so the WebView never
			// navigates away.
			webView.setWebViewClient(new WebViewClient(){  
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url){  
	                return true;  
	            }  
			}); 
			// Consuming long presses keeps the WebView's default long-press handling from running.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		 // The prepended style shrinks images to the view width while keeping their aspect ratio.
		 webView.loadData("<style>img{max-width:100%;height:auto;}</style>" + newDetail.news_text, "text/html; charset=UTF-8", null);
		title.setText(newDetail.news_title);
		name.setText(newDetail.news_from_name);
		date.setText(newDetail.news_datetime);
		lookNum.setText(newDetail.look_sum + "浏览");
	}

	@Override
	protected void initClick() {
		headerView.findViewById(R.id.weixin_circle).setOnClickListener(this);
		headerView.findViewById(R.id.weibo).setOnClickListener(this);
		headerView.findViewById(R.id.qq).setOnClickListener(this);
		headerView.findViewById(R.id.weixin_friend).setOnClickListener(this);
		replyslist.setOnClickListener(this);
		send.setOnClickListener(this);
		//监听输入状态是否改变布局
		commentContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Width in px divided by the px size of 16sp; e.g. 720px at density 3 gives 720/48
				// = 15 characters before the send bar doubles in height.
				int  fontCount = edittext.getWidth()/(ConversionUtil.sp2px(NewDetailActivity.this, 16));//最大可显示的字数
				if (s.length() > fontCount) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.all_title_height)*2));
					sendlayout.setLayoutParams(params);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.all_title_height));
					sendlayout.setLayoutParams(params);
				}
			}
		});
	}
	
	
	private void sendComment() {
		// hasSend stays true until the response callback, so taps during a request only show this
		// toast.
		if (hasSend) {
			ShowPrompt.showToast(this, "发送中，不能重复发送...");
			return;
		} else {
			hasSend = true;
			String url = "http://203.0.113.10:8012/evening_paper/index.php/post/news_reply";
			Map<String, String> appParams = new HashMap<String, String>();
			appParams.put("news_id", newId);
			appParams.put("user_id", EvePaperApplication.getCurrentUserId());
			// The emptiness check in onClick trims, but the text is sent untrimmed.
			appParams.put("reply_text", edittext.getText().toString());
			new VolleyTools<String>(this).getString(url, appParams, new VolleyTools.GetStringForHttp() {
				@Override
				public void getString(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Success is the string "true" under "results"; any other value goes to
						// the failure toast, and unparsable JSON only prints a trace.
						if (jsonObject.getString("results").equals("true")) {
							ShowPrompt.showToast(NewDetailActivity.this, "评论成功.");
							edittext.setText("");
							//收起键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edittext.getWindowToken(),0);
							// Reloads the current page_num; idList dedupe keeps already shown
							// comments from being added twice.
							loadMore();
						} else {
							ShowPrompt.showToast(NewDetailActivity.this, "评论失败,请稍后再重试.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared whether the reply was accepted, rejected or unparsable, allowing the
					// next send.
					hasSend = false;
				}
			});
		}
	}
	
	private static final String KEY_NEW_ID = "new_id";
	/**
	 * Starts with request code 1; finish answers with result code 2 carrying type and position
	 * when type is non-empty.
	 */
	public static void toActivity(Activity context, String newId, String type, int position) {
		Intent intent = new Intent(context, NewDetailActivity.class);
		intent.putExtra(NewDetailActivity.KEY_NEW_ID, newId);
		intent.putExtra(NewDetailActivity.KEY_TYPE, type);
		intent.putExtra(NewDetailActivity.KEY_POSITION, position);
		context.startActivityForResult(intent, 1);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
	 */
	public static void toActivity(Context context, String newId) {
		Intent intent = new Intent(context, NewDetailActivity.class);
		intent.putExtra(NewDetailActivity.KEY_NEW_ID, newId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
/**
 * 加载更多
 */
	private void loadMore() {
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/news_replys";
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("news_id", newId);
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		// Page size and the inherited page_num select which block of replies the server returns.
		appParams.put("every_page_data_num", String.valueOf(EvePaperApplication.PAGE_NUMBER));
		appParams.put("now_page", String.valueOf(page_num));
		Type type = new TypeToken<List<NewDetailComment>>(){}.getType();
		new VolleyTools<NewDetailComment>(this).getClassList(url, "results", type, appParams,
				new VolleyTools.GetClassListForHttp<NewDetailComment>() {
					
					@Override
					public void getClassList(Results<NewDetailComment> results) {
						if (results.getCode() == 0) {
							List<NewDetailComment> tempList = results.getListData();
							// page_num advances only on a full page; after a short page, e.g. 7 of
							// 10, the next call fetches the same page again, picking up newer
							// replies.
							if (tempList.size() == EvePaperApplication.PAGE_NUMBER) {
								page_num++;
							}
							for (int i = 0; i < tempList.size(); i++) {
								if (!idList.contains(tempList.get(i).news_reply_id)) {
									idList.add(tempList.get(i).news_reply_id);
									newDetailCommentList.add(tempList.get(i));
								} else {
									// A reply id already present replaces the stored comment at
									// the same index instead of adding a duplicate row.
									newDetailCommentList.set(idList.indexOf(tempList.get(i).news_reply_id), tempList.get(i));
								}
							}
							mAdapter.notifyDataSetChanged();
							
							// After 100 ms the footer is reset and the negative padding restored,
							// hiding it below the list again.
							listview.postDelayed(new Runnable() {
								@Override
								public void run() {
									state.setText("加载完毕");
									progress.setVisibility(View.GONE);
									state.setVisibility(View.GONE);
									listview.setPadding(0, 0, 0, -ABTextUtil.dip2px(context,
											40));
								}
							}, 100);
						
							
						} else {
							progress.setVisibility(View.GONE);
							state.setVisibility(View.GONE);
							listview.setPadding(0, 0, 0, -ABTextUtil.dip2px(context, 40));
							// Code 3 with nothing loaded yet means no comments; other failures
							// only hide the footer.
							if (results.getCode() == 3 && newDetailCommentList.isEmpty())
								ShowPrompt.showToast(NewDetailActivity.this, "暂无评论...");
						}
					}
				});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click after the base handling is ignored while offline, including the share
		// buttons.
		if (!EvePaperApplication.isNetworkStatue()) {
			ShowPrompt.showToast(this, "无网络链接");
		} else {
			switch (v.getId()) {
			case R.id.send:
				if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
					ShowPrompt.showToast(NewDetailActivity.this, "请输入正确评论内容...");
					return;
				 }
				 // Checks run in order: logged in, then not frozen, then a valid user; the first
				 // failing one shows its toast and stops the send.
				 if (!EvePaperApplication.isLoginStatus()) {
					 ShowPrompt.showToast(this, "请先先登录");
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						break;
				 }
				 else if (EvePaperApplication.isIs_forbidden()) {
						ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
						break;
				 } else if (!EvePaperApplication.isEffect()) {
						ShowPrompt.showToast(NewDetailActivity.this, "此用户不存在");
						break;
				 } else {
					sendComment();
				 }
				break;
			case R.id.replyslist:
				// Position 0 is the header, so 1 jumps to the first comment row.
				listview.setSelection(1);
				break;
			default:
				break;
			}
			// Share buttons are handled after the switch and read newDetail, so they need the
			// article to have loaded.
			if (v.getId() == R.id.qq || v.getId() == R.id.weixin_circle || v.getId() == R.id.weibo || v.getId() == R.id.weixin_friend) {
				SharePop sharePop = new SharePop(this,this,"1",newId);
				sharePop.setShareTitle(newDetail.news_title);
				sharePop.setShareUrl("http://203.0.113.10:8012/evening_paper/index.php/View/news?id=" + newId);
				sharePop.onClick(v);
			}
		}
	}
	
	@Override
	public void finish() {
		//有type时把type和位置返回给调用页面
		if (!TextUtils.isEmpty(type)) {
			Intent intent = new Intent();
			intent.putExtra(KEY_TYPE, type);
			intent.putExtra(KEY_POSITION, position);
			// Result code 2 is set only when a type was passed in; otherwise the caller gets the
			// default result.
			setResult(2, intent);
		}
		super.finish();
	}
}
