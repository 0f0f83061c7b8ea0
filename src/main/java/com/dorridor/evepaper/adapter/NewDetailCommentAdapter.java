/*
 * Binds the comments of one news item through CommonAdapter with the newdetailcommentitem layout
 * and handles praising them. convert fills avatar, name, time, text and praise count, picks the
 * praise icon from is_praise, and hides the divider on the last row. Tapping the praise area
 * checks login and user state, then uses the comment's is_Readly flag to block a second request
 * while one is pending, and calls clickPraise. clickPraise posts to the server, updates that
 * comment's count and is_praise from the returned praise_status, refreshes the list and re-enables
 * tapping.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.LoginActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.NewDetailComment;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.ViewHolder;
import com.dorridor.evepaper.tools.VolleyTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewDetailCommentAdapter extends CommonAdapter<NewDetailComment> {

    /**
     * The news item's id, sent with every praise request.
     */
    private String newId;

    public NewDetailCommentAdapter(Context context, List<NewDetailComment> datas, String id) {
        super(context, datas, R.layout.newdetailcommentitem);
        this.newId = id;
    }

    @Override
    public void convert(final ViewHolder holder, final NewDetailComment t) {
        // Only the final row hides its divider; e.g. with 5 comments, position 4 hides it and
        // positions 0 to 3 show it.
        if (holder.getPosition() == mDatas.size() - 1) {
            holder.getView(R.id.itemwire).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.itemwire).setVisibility(View.VISIBLE);
        }
        holder.setImage(R.id.headiamge, t.user_headpic_url, EvePaperApplication.getRoundOptions())
                .setText(R.id.name, t.user_nickname).setText(R.id.time, t.reply_datetime)
                .setText(R.id.text, t.reply_text).setText(R.id.praisenumber, t.praise_sum);
        // 处理点赞
        if (t.is_praise.equals("true")) {
            holder.getImageView(R.id.praise).setImageResource(R.drawable.alreadypraise);
        } else {
            holder.getImageView(R.id.praise).setImageResource(R.drawable.newdetailunalreadypraise);
        }

        holder.setOnclickListener(R.id.clickpraise, new View.OnClickListener() {
            public void onClick(View v) {
                //  判断是否登录
                if (!EvePaperApplication.isLoginStatus()) {
                    ShowPrompt.showToast(mContext, "请先登录");
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    // 判断用户是否存在
                    if (!EvePaperApplication.isEffect()) {
                        ShowPrompt.showToast(mContext, "此用户不存在");
                    }
                    else if (!t.is_Readly) {
                        ShowPrompt.showToast(mContext, "您的操作太频繁了");
                    } else {
                        t.is_Readly = false;
                        clickPraise(holder, t);
                    }
                }
            }
        });
    }

    /**
     * 点击点赞
     *
     * @param viewHolder
     * @param newDetailComment
     */
    private void clickPraise(final ViewHolder viewHolder, final NewDetailComment newDetailComment) {
        String url = "http://203.0.113.10:8012/evening_paper/index.php/put/parise_news_reply";
        // The request carries the reply id, the current user id and the news id.
        Map<String, String> appParams = new HashMap<String, String>();
        appParams.put("news_reply_id", newDetailComment.news_reply_id);
        appParams.put("user_id", EvePaperApplication.getCurrentUserId());
        appParams.put("news_id", newId);
        VolleyTools<String> request = new VolleyTools<String>(mContext);
        request.getString(url, appParams, new VolleyTools.GetStringForHttp() {
            public void getString(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response must have the form {"results":{"praise_status":...}}; the
                    // status is compared with two string resources, and any other value changes
                    // nothing but still triggers a refresh.
                    String praise = jsonObject.getJSONObject("results").getString("praise_status");
                    if (praise.equals(mContext.getResources().getString(R.string.praise_success_result))) {
                        ShowPrompt.showToast(mContext, "点赞成功...");
                        // The count is kept as a string, so it is parsed, adjusted and stored
                        // back, e.g. "7" becomes "8"; a non-numeric count throws, is caught below,
                        // and skips notifyDataSetChanged.
                        newDetailComment.praise_sum = String.valueOf(Integer.valueOf(newDetailComment.praise_sum) + 1);
                        newDetailComment.is_praise = "true";
                    } else if (praise.equals(mContext.getResources().getString(R.string.praise_cancel_result))) {
                        ShowPrompt.showToast(mContext, "取消点赞成功...");
                        newDetailComment.praise_sum = String.valueOf(Integer.valueOf(newDetailComment.praise_sum) - 1);
                        newDetailComment.is_praise = "false";
                    }
                    // Redraws the rows so convert shows the new icon and count.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sits after the try/catch, so even an unparseable response makes the comment
                // tappable again.
                newDetailComment.is_Readly = true;
            }
        });
    }
}
