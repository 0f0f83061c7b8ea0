/*
 * Lists a user's collected hot news posts, each with avatar, nickname, text, view count and time,
 * plus an optional image grid. When has_images is the string "true", a nested CommonAdapter over
 * news_images is attached to the row's MyGridView on every bind. That adapter sizes each thumbnail
 * to a third of the usable screen width.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Hot;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.ViewHolder;
import com.dorridor.evepaper.view.MyGridView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class CollectionHotMessageAdapter extends CommonAdapter<Hot> {

	private Context context;

	public CollectionHotMessageAdapter(Context context, List<Hot> datas) {
		super(context, datas, R.layout.collectionhotmessageitem);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Hot t) {
		// Hides the separator under the last row only.
		if (holder.getPosition() == mDatas.size() - 1) {
			holder.getView(R.id.wire).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.wire).setVisibility(View.VISIBLE);
		}
		// has_images is compared as a string, and any value other than "true" hides the grid.
		if (t.has_images.equals("true")) {
			// 有图片
			holder.getView(R.id.gridview).setVisibility(View.VISIBLE);
			((MyGridView) holder.getView(R.id.gridview)).setAdapter(new CommonAdapter<Hot.News_images>(mContext, t.news_images, R.layout.collectionquestiongridviewitem) {
				@Override
				public void convert(ViewHolder holder, Hot.News_images t) {
					ImageView imageView = holder.getImageView(R.id.imageview);
					// Each thumbnail is square with side (screen width minus 25dp) / 3; if 25dp
					// converts to 75px on a 1080px screen, that is 335px.
					AbsHListView.LayoutParams params = new AbsHListView.LayoutParams((EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3,
							(EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3);
					imageView.setLayoutParams(params);
					DisplayImageOptionsUtils.getInstance().displayImage(t.pic_url, imageView);
				}
			});
			MyGridView gridview = (MyGridView) holder.getView(R.id.gridview);
			// 设置GridView不可点击 为了响应item的点击事件
			gridview.setClickable(false);
			gridview.setFocusable(false);
			gridview.setPressed(false);
			gridview.setEnabled(false);
		} else {
			// 没有图片
			holder.getView(R.id.gridview).setVisibility(View.GONE);
		}

		// The avatar and text fields are set after the grid branch; the view count gets a 浏览
		// suffix, e.g., 12 becomes "12浏览".
		holder.setImage(R.id.imageview, t.user_headpic_url, EvePaperApplication.getRoundOptions()) // 加载图像
				.setText(R.id.nickname, t.user_nickname) // 用户昵称
				.setText(R.id.text, t.broke_news_text) // 正文
				.setText(R.id.look, t.views + "浏览") // 浏览量
				.setText(R.id.time, t.send_datetime); // 时间

	}

}
