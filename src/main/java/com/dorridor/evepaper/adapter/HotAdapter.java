/*
 * A list adapter that shows one row per Hot news post: author avatar, name, sex icon, text, send
 * time, view count and a grid of the post's images. Rows reuse their views through a ViewHolder
 * kept in the row's tag. The share button sends logged-out users to the login screen and otherwise
 * opens a SharePop for that post.
 */
package com.dorridor.evepaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Hot;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.view.MyGridView;
import com.dorridor.evepaper.view.MyTextView;
import com.dorridor.evepaper.view.SharePop;

import java.util.ArrayList;
import java.util.List;

public class HotAdapter extends BaseAdapter {
	private Context context;
	private List<Hot> list;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound.
	 */
	private ViewHolder viewHolder;
	private QuestionImageAdapter questionImageAdapter;

	
	public HotAdapter(Context context, List<Hot> list) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		this.list = list == null ? new ArrayList<Hot>() : list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Hot data = (Hot) getItem(position);
		// When Utils.isEmpty reports the item as empty, the row is returned without any binding.
		if (!Utils.isEmpty(data)) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.hotitem, null);
				viewHolder = new ViewHolder();
                  viewHolder.share=(ImageView) convertView.findViewById(R.id.share);
                  viewHolder.content=(MyTextView) convertView.findViewById(R.id.content);
                  viewHolder.touch=(MyTextView) convertView.findViewById(R.id.touch);
                  viewHolder.name=(MyTextView) convertView.findViewById(R.id.name);
                  viewHolder.time=(MyTextView) convertView.findViewById(R.id.time);
				  viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				  viewHolder.gridview=(MyGridView) convertView.findViewById(R.id.gridview);
				  viewHolder.user_sex=(ImageView) convertView.findViewById(R.id.sex);
					convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}	
			// Collects the image URLs from news_images in their original order for the grid.
			List<String> urlList=new ArrayList<String>();
			for(int i=0;i<data.news_images.size();i++)
			{
				urlList.add(data.news_images.get(i).pic_url);
			}
			// Sex 1 and 2 pick an icon. Any other value shows none, also on a recycled row.
			if(data.user_sex==1)
			{
				viewHolder.user_sex.setBackgroundResource(R.drawable.men);
			}
			else if(data.user_sex==2)
			{
				viewHolder.user_sex.setBackgroundResource(R.drawable.women);
			}
			else
			{
				viewHolder.user_sex.setBackgroundResource(0);
			}
			
			// Column width is a third of the screen width after 25dp is taken off. For example, on
			// a 1080px screen where 25dp is 75px, each image is (1080-75)/3 = 335px. A new grid
			// adapter is built on every bind.
			questionImageAdapter=new QuestionImageAdapter(context, urlList, ((EvePaperApplication.getScreen_width())-ABTextUtil.dip2px(context, 25))/3);				
			viewHolder.gridview.setAdapter(questionImageAdapter);
			// The grid is made non-clickable, non-focusable and disabled. A focusable child in a
			// list row can keep the row's own item clicks from firing.
			viewHolder.gridview.setClickable(false);
			viewHolder.gridview.setFocusable(false);
			viewHolder.gridview.setPressed(false);
			viewHolder.gridview.setEnabled(false);
			DisplayImageOptionsUtils.getInstance().displayImage(
					data.user_headpic_url, viewHolder.head,
					EvePaperApplication.getRoundOptions());
			 viewHolder.name.setText(data.user_nickname);
			 viewHolder.content.setText(data.broke_news_text);
			 viewHolder.time.setText(data.send_datetime);
			 viewHolder.touch.setText(data.views+" 浏览");
             viewHolder.share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	
					if(!EvePaperApplication.isLoginStatus())
					{
						ShowPrompt.showToast(context, "请先登录");
						Intent intent=new Intent(context,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else
					{
						ShowPrompt.showDeBugToast(context, "分享被点击了");	
						// The cast requires the adapter's context to be an Activity.
						final SharePop sharePop=new SharePop( context,(Activity)context,"3",data.broke_news_id);
						// The share link carries the post id, and the post text is used as the
						// share title.
						sharePop.setShareUrl( "http://203.0.113.10:8012/evening_paper/index.php/View/broke_news?id="+data.broke_news_id);
						sharePop.setShareTitle(data.broke_news_text);  
					
						sharePop.show(v);
	
					}
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		private  ImageView share;
		private  MyTextView content;
		private  MyTextView touch;
		private  MyTextView name;
		private  MyTextView time;
		private  MyGridView gridview;
		private ImageView head,user_sex;
		
	}
}
