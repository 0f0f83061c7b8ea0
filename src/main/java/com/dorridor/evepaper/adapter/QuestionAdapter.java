/*
 * Backs the public question list: each Question is bound to a questionitem row, with child views
 * cached in a ViewHolder stored as the view's tag. A row shows an image grid built as in the
 * user's own question list, a sex icon, text, time, category, nickname, an avatar loaded through
 * DisplayImageOptionsUtils with round options, and the answer count. A reward block appears only
 * when reward_sum is not a literal zero, and its icon and text depend on is_solve. Each bind
 * prints has_images and logs the item count and position.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.DisplayImageOptionsUtils;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.view.MyGridView;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答的adapter  
 */
public class QuestionAdapter extends BaseAdapter {

    private Context context;
    private List<Question> list;

    private ViewHolder viewHolder;
    private List<String> urlList;

    private QuestionImageAdapter questionImageAdapter;

    public QuestionAdapter(Context context, List<Question> list) {
        super();
        this.context = context;
        // A null list becomes an empty one so getCount and getItem never dereference null.
        this.list = (list == null) ? new ArrayList<Question>() : list;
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
        final Question data = (Question) getItem(position);

        if (!Utils.isEmpty(data)) {
            // A row is inflated only when no recycled view is offered; a reused view supplies its
            // ViewHolder through its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.questionitem, null);
                viewHolder = new ViewHolder();
                viewHolder.type = (MyTextView) convertView.findViewById(R.id.type);
                viewHolder.time = (MyTextView) convertView.findViewById(R.id.time);
                viewHolder.content = (MyTextView) convertView.findViewById(R.id.content);
                viewHolder.money = (MyTextView) convertView.findViewById(R.id.money);

                viewHolder.name = (MyTextView) convertView.findViewById(R.id.name);
                viewHolder.answernum = (MyTextView) convertView.findViewById(R.id.answernum);
                viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
                viewHolder.user_sex = (ImageView) convertView.findViewById(R.id.sex);
                viewHolder.moneyimage = (ImageView) convertView.findViewById(R.id.moneyimage);

                viewHolder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
                viewHolder.moneylayout = (RelativeLayout) convertView.findViewById(R.id.moneylayout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 处理图片
            {
                // A fresh URL list per row, since QuestionImageAdapter keeps the list it receives.
                urlList = new ArrayList<String>();
                for (Question.Question_images question_images : data.question_images) {
                    urlList.add(question_images.image_url);
                }
                System.out.println(data.has_images);

                // has_images, not the number of URLs, decides whether the grid is visible.
                if (data.has_images) {
                    viewHolder.gridview.setVisibility(View.VISIBLE);
                    questionImageAdapter = new QuestionImageAdapter(context,
                            urlList,
                            (EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3);
                    viewHolder.gridview.setAdapter(questionImageAdapter);
                    // The grid is made non-interactive so touches and focus go to the list row
                    // instead.
                    viewHolder.gridview.setClickable(false);
                    viewHolder.gridview.setFocusable(false);
                    viewHolder.gridview.setPressed(false);
                    viewHolder.gridview.setEnabled(false);
                } else {
                    System.out.println("隐藏");
                    viewHolder.gridview.setVisibility(View.GONE);
                }
            }

            // user_sex 1 shows the men icon, 2 or 0 the women icon; any other value leaves the
            // background unchanged.
            if (data.user_sex == 1) {
                viewHolder.user_sex.setBackgroundResource(R.drawable.men);
            } else if (data.user_sex == 2 || data.user_sex == 0) {
                viewHolder.user_sex.setBackgroundResource(R.drawable.women);
            }
            viewHolder.content.setText(data.question_text);
            viewHolder.time.setText(data.question_send_time);

            viewHolder.type.setText(data.class_name);

            // reward_sum is compared as text: only "0" and "0.0" hide the block, so "0.00" or "5"
            // shows it.
            if (data.reward_sum.equals("0.0") || data.reward_sum.equals("0")) {
                viewHolder.moneylayout.setVisibility(View.GONE);
            } else {
                viewHolder.moneylayout.setVisibility(View.VISIBLE);
                // 2已解决
                if (data.is_solve == 2) {
                    viewHolder.moneyimage.setBackgroundResource(R.drawable.moneyhasget);
                    viewHolder.money.setText("已解决");
                }
                // 1未解决
                else if (data.is_solve == 1) {
                    viewHolder.moneyimage.setImageResource(R.drawable.questionmoney);
                    viewHolder.money.setText(data.reward_sum);
                }
            }

            viewHolder.name.setText(data.user_nickname);
            DisplayImageOptionsUtils.getInstance().displayImage(data.user_headpic_url, viewHolder.head, EvePaperApplication.getRoundOptions());
            // The answer count gets the same suffix, e.g. 12 becomes "12人回答".
            viewHolder.answernum.setText(new StringBuilder(String.valueOf(data.answer_count)).append("人回答").toString());
            // Logged at error level on every bind.
            Log.e("adapter", "getCount() = " + getCount());
            Log.e("adapter", "position = " + position);
        }

        return convertView;
    }

    /**
     * Caches the row's children so lookups happen only on inflation.
     */
    private class ViewHolder {
        private MyTextView content, money, type, name, answernum, time;
        private ImageView head, user_sex, moneyimage;
        private MyGridView gridview;
        private RelativeLayout moneylayout;
    }
}
