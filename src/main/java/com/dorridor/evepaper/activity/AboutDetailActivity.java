/*
 * Shows one appointment, chosen by the intent's appointment_id: a header with its details and up
 * to three images, a paged list of replies, a reply input bar, a join toggle and a share popup.
 * Online, upData fetches the detail and a page of replies, stores both in about_detail_table and
 * about_replys_table, and fills the views. Offline, initMember reads those tables back instead.
 * Replies are merged into aboutDetailCommentList, with idList holding their ids at matching
 * positions, and page_num advances only after a full page. Posting a reply, joining and sharing
 * all read aboutDetail, so the detail must be loaded first.
 */
package com.dorridor.evepaper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.AboutDetailCommentAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.AboutDetail;
import com.dorridor.evepaper.model.AboutDetailComment;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.ReFreshListView;
import com.dorridor.evepaper.view.SharePop;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDetailActivity extends EvePaperBaseActivity {
	private ReFreshListView mPullToRefreshListView;
	private AboutDetail aboutDetail;
	private Intent intent;
	private List<AboutDetailComment> aboutDetailCommentList;
	private AboutDetailCommentAdapter mAdapter;
	private View headerView;
	private ImageView headimage;
	private MyTextView name;
	private MyTextView notice;
	private MyTextView title;
	private MyTextView address;
	private MyTextView joinnumber;
	private ImageView left;
	private ImageView mid;
	private ImageView right;
	private ImageView join;
	private LinearLayout sendlayout;
	private EditText edittext;
	private RelativeLayout send;
	private RelativeLayout replyslist;

	/**
	 * Set once the detail request succeeds; reFreshComplete ends the pull-to-refresh only when
	 * this and replyReFresh are both true.
	 */
	private boolean headReFresh;

	private boolean replyReFresh;
	/**
	 * Joiner count kept as a decimal string so join() can add or subtract one locally without
	 * refetching the detail.
	 */
	private String joinNum;
	private ImageView share;
	private View rootView;
	/**
	 * Reply ids in the same order as aboutDetailCommentList, so indexOf on this list gives the
	 * position of the reply to replace.
	 */
	private List<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and set before super.onCreate, so the content view exists before
		// the base class's create logic runs; rootView is kept as the anchor for the share popup.
		rootView = View.inflate(this, R.layout.aboutdetail, null);
		setContentView(rootView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {
		intent = getIntent();
		aboutDetailCommentList = new ArrayList<AboutDetailComment>();
		idList = new ArrayList<String>();
		mAdapter = new AboutDetailCommentAdapter(this, aboutDetailCommentList);
		// Offline, the cached detail and replies are loaded here, before initData checks whether
		// aboutDetail was found.
		if (!EvePaperApplication.isNetworkStatue()) {
			loadlocateddata("parentid = ?", intent.getStringExtra("appointment_id"));
		}
	}

	@Override
	protected void initView() {

		mPullToRefreshListView = (ReFreshListView) this.findViewById(R.id.listview);
		mPullToRefreshListView.setMode(ReFreshListView.Mode.DISABLED);
		sendlayout = (LinearLayout) findViewById(R.id.sendlayout);
		replyslist = (RelativeLayout) findViewById(R.id.replyslist);
		headerView = View.inflate(this, R.layout.aboutdetailhead, null);
		mPullToRefreshListView.addHeaderView(headerView);
		headimage = (ImageView) headerView.findViewById(R.id.headimage);
		name = (MyTextView) headerView.findViewById(R.id.name);
		notice = (MyTextView) headerView.findViewById(R.id.notice);
		title = (MyTextView) headerView.findViewById(R.id.title);
		address = (MyTextView) headerView.findViewById(R.id.address);
		joinnumber = (MyTextView) headerView.findViewById(R.id.joinnumber);
		left = (ImageView) headerView.findViewById(R.id.imageleft);
		mid = (ImageView) headerView.findViewById(R.id.imagemid);
		right = (ImageView) headerView.findViewById(R.id.imageright);
		join = (ImageView) headerView.findViewById(R.id.join);
		edittext = (EditText) findViewById(R.id.edittext);
		send = (RelativeLayout) findViewById(R.id.send);
		share = (ImageView) findViewById(R.id.share);
	}

	@Override
	protected void initData() {
		mPullToRefreshListView.setAdapter(mAdapter);
		// Online always refetches; offline the header is filled only if a cached detail row was
		// found, otherwise it stays empty.
		if (EvePaperApplication.isNetworkStatue()) {
			upData();
		} else if (aboutDetail != null) {
			fillData();
		}
	}

	@Override
	protected void initClick() {
		join.setOnClickListener(this);
		send.setOnClickListener(this);
		replyslist.setOnClickListener(this);
		share.setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		// Both pull directions do the same thing: refetch the detail and request the page at
		// page_num, which merges into the existing list rather than clearing it.
		mPullToRefreshListView.setOnHeaderReFreshingListener(new ReFreshListView.OnHeaderReFreshingListener() {

			@Override
			public void onHeaderReFreshing() {
				initAboutDetail();
				loadMore();
			}
		});
		mPullToRefreshListView.setOnFooterReFreshingListener(new ReFreshListView.OnFooterReFreshingListener() {

			@Override
			public void onFooterReFreshing() {
				initAboutDetail();
				loadMore();
			}
		});
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Grow the input bar to two lines once the text no longer fits in one
				int fontCount = edittext.getWidth() / ConversionUtil.sp2px(AboutDetailActivity.this, 16);
				// fontCount is roughly how many 16sp characters fit across the field. For example,
				// a 720px wide field at 48px per 16sp gives 15, so the 16th character switches the
				// bar to twice the title height, and deleting back to 15 restores one title
				// height.
				if (s.length() > fontCount) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.all_title_height) * 2));
					params.alignWithParent = true;
					params.addRule(RelativeLayout.ALIGN_BOTTOM);
					sendlayout.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.all_title_height));
					params.addRule(RelativeLayout.ALIGN_BOTTOM);
					params.alignWithParent = true;
					sendlayout.setLayoutParams(params);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.more:
			// The more button only toggles whether the share icon is visible.
			if (share.getVisibility() == View.VISIBLE) {
				share.setVisibility(View.GONE);
			} else {
				share.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send:
			// Checks run in order: blank text after trimming, then login, then the forbidden flag;
			// the text actually sent is not trimmed.
			if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
				ShowPrompt.showToast(this, "请填写正确评论内容...");
			} else if (!EvePaperApplication.isLoginStatus()) {
				ShowPrompt.showToast(this, "请先登录");
				startActivity(new Intent(this, LoginActivity.class));
			} else if (EvePaperApplication.isIs_forbidden()) {
				ShowPrompt.showToast(this, "您的账户已被冻结，请联系相关客服人员进行解封");
			} else {
				comment(edittext.getText().toString());
			}
			break;
		case R.id.replyslist:
			mPullToRefreshListView.setSelection(2);
			break;
		case R.id.join:
			if (!EvePaperApplication.isLoginStatus()) {
				ShowPrompt.showToast(this, "请先登录");
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				join();
			}
			break;
		case R.id.share:
			// Needs aboutDetail to be loaded; the share link is built from the same appointment id
			// passed to the popup.
			SharePop sharePop = new SharePop(this, this, "2", aboutDetail.appointment_id);
			sharePop.setShareUrl("http://203.0.113.1:8012/evening_paper/index.php/view/appointment?id=" + aboutDetail.appointment_id + "");
			sharePop.setShareTitle(aboutDetail.appointment_title);
			sharePop.show(rootView);
			break;
		default:
			break;
		}
	}

	private void comment(String commentContent) {
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("appointment_id", aboutDetail.appointment_id);
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("reply_text", commentContent);
		String url = "http://203.0.113.1:8012/evening_paper/index.php/post/new_appointment_reply";
		new VolleyTools<String>(this).getString(url, appParams, new VolleyTools.GetStringForHttp() {

			@Override
			public void getString(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Success is judged only by the results field equalling the string true; a
					// malformed body only prints the JSONException and shows no toast.
					if (jsonObject.getString("results").equals("true")) {
						ShowPrompt.showToast(AboutDetailActivity.this, "评论成功...");
						edittext.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
						// Reloads the current page of replies so the new reply can be merged in by
						// id without clearing the list.
						loadMore();
					} else {
						ShowPrompt.showToast(AboutDetailActivity.this, "评论失败...");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void upData() {
		super.upData();
		initAboutDetail();
		loadMore();
	}

	private void initAboutDetail() {
		VolleyTools<AboutDetail> aboutDeatilVolleyTools = new VolleyTools<AboutDetail>(this);
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("appointment_id", intent.getStringExtra("appointment_id"));
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/appointment_detail";
		aboutDeatilVolleyTools.getClass(this, url, appParams, AboutDetail.class, "results", new VolleyTools.GetClassForHttp<AboutDetail>() {

			@Override
			public void getClass(Results<AboutDetail> results) {
				// Only code 0 changes anything; any other result leaves the header as it was and
				// does not set headReFresh.
				if (results.getCode() == 0) {
					if (EvePaperApplication.isNetworkStatue()) {
						// The old cached row for this appointment is removed first, so the table
						// keeps one detail row per parentid.
						delete("about_detail_table", "parentid", intent.getStringExtra("appointment_id"));
					}
					ContentValues values = new ContentValues();
					values.put("parentid", intent.getStringExtra("appointment_id"));
					values.put("data", gson.toJson(results.getData()));
					insert("about_detail_table", values);
					aboutDetail = results.getData();
					// Marks the detail half of a refresh as done before reFreshComplete checks
					// both flags.
					headReFresh = true;
					fillData();
					reFreshComplete();
				}
			}
		});
	}

	private void loadMore() {
		VolleyTools<AboutDetailComment> aboutDeatilVolleyTools = new VolleyTools<AboutDetailComment>(this);
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("appointment_id", intent.getStringExtra("appointment_id"));
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		appParams.put("every_page_data_num", String.valueOf(EvePaperApplication.PAGE_NUMBER));
		appParams.put("now_page", String.valueOf(page_num));
		String url = "http://203.0.113.1:8012/evening_paper/index.php/get/appointment_relpys";
		Type type = new TypeToken<List<AboutDetailComment>>() {
		}.getType();
		aboutDeatilVolleyTools.getClassList(url, "results", type, appParams, new VolleyTools.GetClassListForHttp<AboutDetailComment>() {

			@Override
			public void getClassList(Results<AboutDetailComment> results) {
				if (results.getCode() == 0) {
					// The footer stays disabled until the first successful reply page, so
					// load-more appears only once there is data.
					if (mPullToRefreshListView.getMode() != ReFreshListView.Mode.FOOTER)
						mPullToRefreshListView.setMode(ReFreshListView.Mode.FOOTER);
					List<AboutDetailComment> tempList = results.getListData();
					// A short page does not advance page_num. With PAGE_NUMBER 10, a reply of 10
					// items moves on to the next page, while 4 items keep the same page, so the
					// next load re-requests it and picks up replies added since.
					if (tempList.size() == EvePaperApplication.PAGE_NUMBER) page_num++;
					// Replace replies already shown, append new ones
					for (int i = 0; i < tempList.size(); i++) {
						// New ids are appended to both lists together; an id already present is
						// overwritten in place, so a re-requested page never duplicates rows.
						if (!idList.contains(tempList.get(i).appointment_reply_id)) {
							idList.add(tempList.get(i).appointment_reply_id);
							aboutDetailCommentList.add(tempList.get(i));
						} else {
							aboutDetailCommentList.set(idList.indexOf(tempList.get(i).appointment_reply_id), tempList.get(i));
						}
					}
					mAdapter.notifyDataSetChanged();
					// The cache for this appointment is cleared and rewritten from the whole
					// merged list, so it matches what is shown rather than only the latest page.
					delete("about_replys_table", "parentid", intent.getStringExtra("appointment_id"));
					for (AboutDetailComment comment : aboutDetailCommentList) {
						ContentValues values = new ContentValues();
						values.put("parentid", intent.getStringExtra("appointment_id"));
						values.put("data", gson.toJson(comment));
						insert("about_replys_table", values);
					}
					showfoot(mPullToRefreshListView);
				} else if (results.getCode() == 3) {
					ShowPrompt.showToast(AboutDetailActivity.this, "暂无评论...");
				}
				// Called on every reply response, success or not, so the list never stays in the
				// refreshing state after this request.
				mPullToRefreshListView.onReFreshComplete();
			}
		});
	}

	private void fillData() {
		ImageLoader.getInstance().displayImage(aboutDetail.head_image, headimage, EvePaperApplication.getRoundOptions());
		// Each image slot is filled only if that many images exist; the paths are joined onto the
		// server address, unlike head_image, which is passed as given.
		if (aboutDetail.images.size() > 0)
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8012/" + aboutDetail.images.get(0).image_url, left, EvePaperApplication.getOptions());
		if (aboutDetail.images.size() > 1)
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8012/" + aboutDetail.images.get(1).image_url, mid, EvePaperApplication.getOptions());
		if (aboutDetail.images.size() > 2)
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8012/" + aboutDetail.images.get(2).image_url, right, EvePaperApplication.getOptions());
		name.setText(aboutDetail.organization_name);
		notice.setText(aboutDetail.appointment_join_notice);
		title.setText(aboutDetail.appointment_title);
		address.setText(aboutDetail.appointment_position_name);
		joinNum = aboutDetail.joiner_sum;
		joinnumber.setText(aboutDetail.joiner_sum + "人已加入");
		// is_join is compared as the string true; any other value shows the not-joined icon.
		if (aboutDetail.is_join.equals("true")) {
			join.setImageResource(R.drawable.alreadyjoin);
		} else {
			join.setImageResource(R.drawable.join);
		}
	}

	public void join() {
		VolleyTools<String> volleyTools = new VolleyTools<String>(this);
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("appointment_id", aboutDetail.appointment_id);
		System.out.println(aboutDetail.appointment_id);
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.1:8012/evening_paper/index.php/put/join_appointment";
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {

			@Override
			public void getString(String str) {
				try {
					JSONObject jsonObject = new JSONObject(str);
					String message = jsonObject.optString("message");
					Log.e("about", "message = " + message.equals("join_denied"));
					if (message.equals("success")) {
						String join_status = jsonObject.getJSONObject("results").optString("join_status");
						if (join_status.equals("success_join_appointment")) {
							join.setImageResource(R.drawable.alreadyjoin);
							// joinNum must hold a decimal integer, as set from joiner_sum in
							// fillData. For example, 5 becomes 6 on join and goes back to 5 on
							// cancel; the server's count is not reread.
							joinNum = String.valueOf(Integer.valueOf(joinNum) + 1);
							ShowPrompt.showToast(AboutDetailActivity.this, "加入成功...");
							joinnumber.setText(joinNum + "人加入");
						} else if (join_status.equals("success_cancel_join_appointment")) {
							join.setImageResource(R.drawable.join);
							joinNum = String.valueOf(Integer.valueOf(joinNum) - 1);
							ShowPrompt.showToast(AboutDetailActivity.this, "取消加入...");
							joinnumber.setText(joinNum + "人加入");
						}
					} else {
						// Anything other than success shows either the join-denied toast or a
						// general failure toast.
						if (message.equals("join_denied")) {
							ShowPrompt.showToast(AboutDetailActivity.this, "不可加入...");
						} else {
							ShowPrompt.showToast(AboutDetailActivity.this, "操作失败...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void reFreshComplete() {
		// Completes the list's refresh only when both flags are set, then clears both so the next
		// refresh starts from false.
		if (headReFresh && replyReFresh) {
			mPullToRefreshListView.onReFreshComplete();
			headReFresh = false;
			replyReFresh = false;
		}
	}

	private void loadlocateddata(final String swlected, String... selectArgs) {
		loadLocationData("about_replys_table", swlected, new EvePaperDatabaseOpenHelper.OnQueryListLinstener() {

			@Override
			public void queryList(List<String> dataList) {
				locaDataList = dataList;
				// maxSize is the number of cached pages, rounded up. With PAGE_NUMBER 10, 20 rows
				// give 2 and 25 rows give 3.
				if (locaDataList.size() % EvePaperApplication.PAGE_NUMBER == 0) {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER;
				} else {
					maxSize = locaDataList.size() / EvePaperApplication.PAGE_NUMBER + 1;
				}
				for (String data : locaDataList) {
					aboutDetailCommentList.add(gson.fromJson(data, AboutDetailComment.class));
				}
			}
		}, selectArgs);
		// The cached detail is looked up by the same appointment_id; if no row is found,
		// aboutDetail stays null and initData skips fillData.
		loadLocationData("about_detail_table", "parentid", intent.getStringExtra("appointment_id"), new EvePaperDatabaseOpenHelper.OnQueryLinstener() {

			@Override
			public void query(String data) {
				aboutDetail = gson.fromJson(data, AboutDetail.class);

			}
		});

	}
}
