/*
 * Lists a user's collected questions with text, send time, answer count, a solved/unsolved label
 * and an optional image grid. When has_images is true, a nested CommonAdapter over question_images
 * fills the row's MyGridView with square thumbnails, and the grid is disabled so taps go to the
 * row. Otherwise the grid is hidden and its item listener is cleared.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.ViewHolder;
import com.dorridor.evepaper.view.MyGridView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class CollectionQuestionAdapter extends CommonAdapter<Question> {
	private Context context;

	public CollectionQuestionAdapter(Context context, List<Question> datas) {
		super(context, datas, R.layout.collectionquestionitem);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Question t) {
		// Hides the separator under the last row only, e.g., position 2 of 3.
		if (holder.getPosition() == mDatas.size() - 1) {
			holder.getView(R.id.wire).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.wire).setVisibility(View.VISIBLE);
		}
		// has_images is a boolean here, not a string.
		if (t.has_images) {
			// 有图片
			holder.getView(R.id.gridview).setVisibility(View.VISIBLE);

			((MyGridView) holder.getView(R.id.gridview)).setAdapter(new CommonAdapter<Question.Question_images>(mContext, t.question_images, R.layout.collectionquestiongridviewitem) {
				@Override
				public void convert(ViewHolder holder, Question.Question_images t) {
					ImageView imageView = holder.getImageView(R.id.imageview);
					// The thumbnail side is (screen width minus 25dp) / 3, the same sizing the
					// hot-message rows use.
					AbsHListView.LayoutParams params = new AbsHListView.LayoutParams((EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3,
							(EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3);
					imageView.setLayoutParams(params);
					DisplayImageOptionsUtils.getInstance().displayImage(t.image_url, imageView);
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
			((MyGridView) holder.getView(R.id.gridview)).setOnItemClickListener(null);
		}
		// 是否已解决
		if (t.is_solve == 1) {
			// is_solve 1 means unsolved in amber and 2 means solved in green; any other value
			// leaves the label's text and colour as they were. parseColor is static, so the new
			// Color instance serves only as the receiver of the call.
			holder.getTextView(R.id.issolve).setTextColor(new Color().parseColor("#AE8D30"));
			holder.setText(R.id.issolve, "未解决");
		} else if (t.is_solve == 2) {
			holder.getTextView(R.id.issolve).setTextColor(new Color().parseColor("#38A32E"));
			holder.setText(R.id.issolve, "已解决");
		}

		// answer_count gets a 人回答 suffix, e.g., 3 becomes "3人回答".
		holder.setText(R.id.text, t.question_text) // 正文
				.setText(R.id.time, t.question_send_time) // 时间
				.setText(R.id.answercount, t.answer_count + "人回答"); // 回答人数
	}

}
