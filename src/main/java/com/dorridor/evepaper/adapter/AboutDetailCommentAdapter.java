/*
 * Renders the reply comments for an appointment and lets the user toggle a praise on each one.
 * convert fills the row and praise icon from the comment's fields and wires a click that calls
 * clickPraise. clickPraise sends the reply id and current user id through VolleyTools and reads
 * praise_status from the response. It then adjusts praise_sum and is_praise on the same model
 * object, and notifyDataSetChanged redraws the list. The is_Readly flag is shared by both: it is
 * cleared when a request starts and set again when a response arrives.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.AboutDetailComment;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.ViewHolder;
import com.dorridor.evepaper.tools.VolleyTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDetailCommentAdapter extends CommonAdapter<AboutDetailComment> {

	public AboutDetailCommentAdapter(Context context, List<AboutDetailComment> datas) {
		super(context, datas, R.layout.aboutdetailcommentitem);
	}

	@Override
	public void convert(final ViewHolder holder, final AboutDetailComment t) {
		// The divider is hidden only under the last row, e.g., with 4 comments the row at position
		// 3.
		if (holder.getPosition() == mDatas.size() - 1) {
			holder.getView(R.id.itemwire).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.itemwire).setVisibility(View.VISIBLE);
		}
		holder.setImage(R.id.headiamge, t.user_headpic_url, EvePaperApplication.getRoundOptions()) // 加载图片
				.setText(R.id.name, t.user_nickname) // 名字
				.setText(R.id.text, t.reply_text) // 文本内容
				.setText(R.id.praisenumber, t.praise_sum) // 赞的数量
				.setText(R.id.time, t.reply_datetime); // 评论时间
		/*
		 * 判断是否点赞 设置点赞监听
		 */
		if (t.is_praise.equals("true")) {
			holder.getImageView(R.id.praise).setImageResource(R.drawable.alreadypraise);
		} else {
			holder.getImageView(R.id.praise).setImageResource(R.drawable.unalreapraise);
		}
		holder.getView(R.id.clickpraise).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_Readly acts as an in-flight guard, so a second tap before the response
				// arrives gets the "too frequent" toast instead of another request.
				if (t.is_Readly) {
					t.is_Readly = false;
					clickPraise(t, holder);
				} else {
					ShowPrompt.showToast(mContext, "您的操作太频繁了");
				}
			}
		});
	}

	/**
	 * 点赞
	 * 
	 * @param comment
	 */
	private void clickPraise(final AboutDetailComment comment, final ViewHolder holder) {
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.put("appointment_reply_id", comment.appointment_reply_id);
		appParams.put("user_id", EvePaperApplication.getCurrentUserId());
		String url = "http://203.0.113.10:8012/evening_paper/index.php/put/parise_appointment_answer";
		VolleyTools<String> volleyTools = new VolleyTools<String>(mContext);
		volleyTools.getString(url, appParams, new VolleyTools.GetStringForHttp() {

			@Override
			public void getString(String t) {
				try {
					JSONObject jSONObject = new JSONObject(t);
					String praise_status = jSONObject.getJSONObject("results").getString("praise_status");
					if (praise_status.equals(mContext.getResources().getString(R.string.praise_success_result))) {
						ShowPrompt.showToast(mContext, "点赞成功...");
						// praise_sum is kept as a decimal string and parsed each time, so "5"
						// becomes "6" here and the redraw below shows the new count.
						comment.praise_sum = String.valueOf(Integer.valueOf(comment.praise_sum) + 1);
						comment.is_praise = "true";
						comment.is_Readly = true;
					}
					else if (praise_status.equals("success_cancel_praise")) {
						ShowPrompt.showToast(mContext, "取消点赞成功...");
						comment.praise_sum = String.valueOf(Integer.valueOf(comment.praise_sum) - 1);
						comment.is_praise = "false";
						comment.is_Readly = true;
					}
					// A status that matched neither case re-arms is_Readly too.
					comment.is_Readly = true;
					notifyDataSetChanged();
				} catch (JSONException e) {
					// When the response can't be parsed or lacks the results/praise_status keys,
					// the model is left unchanged but is_Readly is re-armed so the user can tap
					// again.
					e.printStackTrace();
					comment.is_Readly = true;
				}
			}
		});
	}
}
