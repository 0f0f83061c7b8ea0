/*
 * An expandable list adapter that shows each top-level reply to a news item as a group, with that
 * reply's own replies as its children. Each HotReplys entry in the list supplies the group row
 * (hotReply) and the child rows (hotReplysReply). Row clicks go back to the owning
 * HotMessageActicity to open reply input or reload replies. A praise tap on a group row posts
 * through VolleyTools and updates the praised state and count on the shared model before
 * redrawing.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.HotMessageActicity;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.HotReplyReply;
import com.dorridor.evepaper.model.HotReplys;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.ReFreshExListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExAdapter extends BaseExpandableListAdapter
{

	/**
	 * Owning activity that receives callbacks: showEdittext opens reply input and reFreshReply
	 * reloads a group's replies.
	 */
	private HotMessageActicity acticity;
	private Context context;
	private List<HotReplys> list;
	/**
	 * Both holder fields are reassigned on every getGroupView/getChildView call and only refer to
	 * the row currently being bound; the click listeners capture final locals instead, so they
	 * keep pointing at the right item.
	 */
	private ViewHolder viewHolder;
	private ReplyViewHolder replyViewHolder;
	

	public ExAdapter(Context context, List<HotReplys> list,HotMessageActicity acticity)
	{
		this.context = context;
		this.list = list;
		this.acticity = acticity;
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// A group's children are exactly the entries of its hotReplysReply list, and
		// getChildrenCount reads the same list, so the two always agree.
		return list.get(groupPosition).hotReplysReply.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, and hasStableIds returns false, so the list does not rely on
		// them across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		final HotReplyReply data = (HotReplyReply) getChild(groupPosition, childPosition);
		


			if (convertView == null)
			{
				replyViewHolder = new ReplyViewHolder();
				convertView = View.inflate(context, R.layout.hotreplysitemreply, null);
				replyViewHolder.name = (TextView) convertView.findViewById(R.id.name);
				replyViewHolder.level = (TextView) convertView.findViewById(R.id.level);
				replyViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				replyViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				replyViewHolder.reply = (RelativeLayout) convertView.findViewById(R.id.reply);
				replyViewHolder.more = (RelativeLayout) convertView.findViewById(R.id.more);
				replyViewHolder.moreLayout = (LinearLayout) convertView.findViewById(R.id.moreLayout);
				replyViewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				replyViewHolder.replyreplyline = convertView.findViewById(R.id.replyreplyline);

				convertView.setTag(replyViewHolder);
			} else
			{
				replyViewHolder = (ReplyViewHolder) convertView.getTag();
			}
			// Only the last child of a group hides its divider and shows the "more" layout. For
			// example, with 3 replies, child 2 shows it and children 0 and 1 show the divider.
			// Both branches set both views because rows are reused.
			if (childPosition == list.get(groupPosition).hotReplysReply.size() - 1)
			{
				replyViewHolder.replyreplyline.setVisibility(View.INVISIBLE);
				replyViewHolder.moreLayout.setVisibility(View.VISIBLE);

			} else
			{
				replyViewHolder.replyreplyline.setVisibility(View.VISIBLE);
				replyViewHolder.moreLayout.setVisibility(View.GONE);
			}

			DisplayImageOptionsUtils.getInstance().displayImage(data.left_sender_head_image_url, replyViewHolder.head,
					EvePaperApplication.getRoundOptions());

			// Shows the left sender and the right sender joined by a reply label, so the row reads
			// as one user answering another.
			replyViewHolder.name.setText(data.left_sender_nickname + " 回复 " + data.right_sender_nickname

			);
			replyViewHolder.content.setText(data.reply_text);
			replyViewHolder.level.setText(data.now_level + " 楼");
			replyViewHolder.time.setText(data.reply_time);

			replyViewHolder.reply.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Replying to a child passes the parent reply's id (from_broke_news_reply_id),
					// the child's left sender as the target, and the group position.
					acticity.showEdittext("replyReply", data.from_broke_news_reply_id, data.left_sender_userid, data.left_sender_nickname,groupPosition);

				}
			});

			replyViewHolder.more.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Both arguments are the group position.
					acticity.reFreshReply(groupPosition,groupPosition);
				}
			});
		

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return	list.get(groupPosition).hotReplysReply.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return list.get(groupPosition).hotReply;
	}

	@Override
	public int getGroupCount()
	{
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final HotReplys.HotReply data = (HotReplys.HotReply) getGroup(groupPosition);
		// The praise guard below is armed where the activity makes the group, so a rebind while a
		// request is in flight keeps refusing a second one.
	
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.hotreplysitem, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.goodnum = (TextView) convertView.findViewById(R.id.goodnum);
			viewHolder.goodimage = (ImageView) convertView.findViewById(R.id.goodimage);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.reply = (RelativeLayout) convertView.findViewById(R.id.reply);
			viewHolder.goodlayout = (LinearLayout) convertView.findViewById(R.id.goodlayout);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DisplayImageOptionsUtils.getInstance().displayImage(data.user_headpic_url, viewHolder.head,
				EvePaperApplication.getRoundOptions());
		viewHolder.name.setText(data.user_nickname);
		viewHolder.content.setText(data.reply_text);
		viewHolder.time.setText(data.reply_datetime);
		viewHolder.goodnum.setText(data.praise_num);

		if (data.is_praise)
		{
			viewHolder.goodimage.setImageResource(R.drawable.good);
		} else
		{
			viewHolder.goodimage.setImageResource(R.drawable.nogood);
		}
		viewHolder.goodlayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Checks run in order: login first, then isEffect, then the in-flight guard. Only
				// when all three pass is a request sent.
				if (!EvePaperApplication.isLoginStatus())
				{
					ShowPrompt.showToast(context, "请先登录");
					Intent intent = new Intent(context, LoginActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that
					// may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ExAdapter.this.context.startActivity(intent);
				} else if (!EvePaperApplication.isEffect())
				{
					ShowPrompt.showToast(context, "此用户不存在");

				} else if (!data.is_Readly)
				{
					ShowPrompt.showToast(context, "您的操作太频繁了");
				} else
				{
					// Cleared before the request goes out so that a second tap during the request
					// is refused.
					data.is_Readly=false;
					  Map<String, String> map = new HashMap<String, String>();     
					    map.put("broke_news_reply_id",data.reply_id);     
					    map.put("user_id", EvePaperApplication.getCurrentUserId());     
					    
					   
				   String   url="http://203.0.113.10:8012/evening_paper/index.php/put/parise_broke_news_reply";
				
					VolleyTools<JsonObject> tools=new VolleyTools<JsonObject>(context);
					// Posts the reply id and current user id. The payload under "results" is
					// parsed as a JsonObject and delivered to the callback.
					tools.getClass(ExAdapter.this.context, url, map, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {

						@Override
						public void getClass(Results<JsonObject> mresult) {
							if (mresult.getCode() == 0)
							{
								try {
									JSONObject jsonObject=new JSONObject(mresult.getData().toString());
								// The praise status decides the change. For example, a count of
								// "5" becomes "6" on success_add_praise and "4" on
								// success_cancel_praise. Any other status leaves the model
								// untouched.
								if(jsonObject.optString("praise_status").equals("success_add_praise"))
								{
									ShowPrompt.showToast(context, "点赞成功");
									data.is_praise=true;
									data.praise_num=String.valueOf(Integer.valueOf( data.praise_num)+1);
									notifyDataSetChanged();
								}
								else if(jsonObject.optString("praise_status").equals("success_cancel_praise"))
								{
									ShowPrompt.showToast(context, "取消点赞成功");
									data.is_praise=false;
									data.praise_num=String.valueOf(Integer.valueOf( data.praise_num)-1);
									notifyDataSetChanged();
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// Reached for any result code and after a caught JSONException, so a
							// failed request does not block later taps.
							data.is_Readly=true;
						}
						
					});
					
				   
				}
			}
		});

		viewHolder.reply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// Replying to a group uses that reply's own id and author as the target.
				acticity.showEdittext("replyReply", data.reply_id, data.reply_user_id,data.user_nickname,groupPosition);

			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	private class ViewHolder
	{
		private ImageView head;
		private TextView name;
		private TextView goodnum;
		private ImageView goodimage;
		private TextView content;
		private TextView time;
		private RelativeLayout reply;
		private LinearLayout goodlayout;

	}

	private class ReplyViewHolder
	{
		private ImageView head;
		private TextView name;
		private TextView level;
		private TextView content;
		private TextView time;
		private RelativeLayout reply;
		private RelativeLayout more;
		private LinearLayout moreLayout;
		private View replyreplyline;

	}
	 
	 
	 
	    /**
	     * Refreshes the rows, then expands every group from 0 to getGroupCount()-1 so all child
	     * replies stay visible. With no groups the loop does nothing.
	     */
	    public void notifyDataSetChanged(ReFreshExListView listview)  
	    {  
	        super.notifyDataSetChanged();  
	        for(int i=0;i<getGroupCount();i++)  
	        {  
	            listview.expandGroup(i);  
	        }  
	    }  
	
	
	
	

}
