/*
 * Binds a list of HotReplys rows to an inflated reply item layout and lets a logged-in, valid user
 * toggle a praise on each row over HTTP. getView fills a cached ViewHolder from the row's fields
 * and attaches a click listener to the praise area. The listener posts the reply id and the
 * current user id, and the returned praise_status decides whether is_praise is set or cleared and
 * praise_num moved by one before notifyDataSetChanged redraws. Each row's is_Readly flag works as
 * a per-row lock: it is cleared when a request starts and set again when the response callback
 * runs, so a tap in between only shows a toast.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.HotReplys;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HotMessageAdapter extends BaseAdapter {
	private Context context;
	private List<HotReplys> list;
	/**
	 * Reassigned on every getView call; the click listener never reads it and uses the captured
	 * data instead.
	 */
	private ViewHolder viewHolder;
	/**
	 * Rows already seen by getView; membership follows HotReplys equals and hashCode, so is_Readly
	 * is set to true only once for each distinct row.
	 */
	private Set<HotReplys> armed = new HashSet<HotReplys>();
	public HotMessageAdapter(Context context, List<HotReplys> list) {
		super();
		this.context = context;
		// A null list becomes an empty one so getCount returns 0 instead of throwing.
		if (list == null) {
			this.list = new ArrayList<HotReplys>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotReplys data = (HotReplys) getItem(position);
		// armed on a row's first draw only, so a redraw while its praise is pending keeps refusing a second
		if (armed.add(data)) {
			data.is_Readly = true;
		}
		if (!Utils.isEmpty(data)) {
			// A fresh view is inflated and its children looked up once, then cached on the tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.hotreplysitem, null);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.name = (MyTextView) convertView.findViewById(R.id.name);
				viewHolder.goodnum = (MyTextView) convertView.findViewById(R.id.goodnum);
				viewHolder.goodimage = (ImageView) convertView.findViewById(R.id.goodimage);
				viewHolder.content = (MyTextView) convertView.findViewById(R.id.content);
				viewHolder.time = (MyTextView) convertView.findViewById(R.id.time);
				viewHolder.goodlayout = (LinearLayout) convertView.findViewById(R.id.goodlayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			DisplayImageOptionsUtils.getInstance().displayImage(data.user_headpic_url, viewHolder.head, EvePaperApplication.getRoundOptions());
			viewHolder.name.setText(data.user_nickname);
			viewHolder.content.setText(data.reply_text);
			viewHolder.time.setText(data.reply_datetime);
			// praise_num is held as a String, so it is shown as plain text rather than being read
			// as a resource id.
			viewHolder.goodnum.setText(data.praise_num);
			if (data.is_praise) {
				viewHolder.goodimage.setImageResource(R.drawable.good);
			} else {
				viewHolder.goodimage.setImageResource(R.drawable.nogood);
			}
			// A new listener replaces the one left from the view's previous row on each bind, so a
			// recycled view always acts on the current data.
			viewHolder.goodlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// NEW_TASK is set because the adapter's context is not necessarily an
					// Activity.
					if (!EvePaperApplication.isLoginStatus()) {
						ShowPrompt.showToast(context, "请先登录");
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return;
					}
					if(!EvePaperApplication.isEffect()){
						ShowPrompt.showToast(context, "此用户不存在");
					}else if (!data.is_Readly) {
						ShowPrompt.showToast(context, "您的操作太频繁了");
					} else {
						// Lock the row before sending, so repeated taps are refused until the
						// callback below releases it.
						data.is_Readly = false;
						String url = "http://203.0.113.1:8012/evening_paper/index.php/put/parise_broke_news_reply";
						Map<String, String> params = new HashMap<String, String>();
						params.put("broke_news_reply_id", data.reply_id);
						params.put("user_id", EvePaperApplication.getCurrentUserId());
						VolleyTools<JsonObject> tool = new VolleyTools<JsonObject>(context);
						tool.getClass(context, url, params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {
							@Override
							public void getClass(Results<JsonObject> results) {
								// Only code 0 is handled; praise_status then picks add or cancel,
								// e.g. praise_num "5" becomes "6" on add or "4" on cancel. Any
								// other status leaves the row as it was.
								if (results.getCode() == 0) {
									try {
										JSONObject json = new JSONObject(results.getData().toString());
										if (json.optString("praise_status").equals("success_add_praise")) {
											ShowPrompt.showToast(context, "点赞成功");
											data.is_praise = true;
											data.praise_num = String.valueOf(Integer.valueOf(data.praise_num) + 1);
											notifyDataSetChanged();
										} else if (json.optString("praise_status").equals("success_cancel_praise")) {
											ShowPrompt.showToast(context, "取消点赞成功");
											data.is_praise = false;
											data.praise_num = String.valueOf(Integer.valueOf(data.praise_num) - 1);
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Released on every callback, whatever the result, so the row
								// accepts the next tap.
								data.is_Readly = true;
							}
						});
					}
				}
			});
		}
		return convertView;
	}
	private class ViewHolder {
		private ImageView head;
		private ImageView goodimage;
		private MyTextView name;
		private MyTextView goodnum;
		private MyTextView content;
		private MyTextView time;
		private LinearLayout goodlayout;
	}
}
