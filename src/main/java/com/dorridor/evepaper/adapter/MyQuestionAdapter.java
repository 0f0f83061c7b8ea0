/*
 * Backs a list of the current user's questions: each Question is bound to a myquestionitem row
 * showing a status icon, category, text, send time and answer count. Child views are looked up
 * once per inflated row and cached in a ViewHolder stored as the view's tag. When the question has
 * images, a fresh QuestionImageAdapter over its image URLs is attached to the row's grid, and the
 * grid is made non-interactive; otherwise the grid is hidden. The viewHolder, urlList and
 * questionImageAdapter fields are overwritten on every getView call, so they only reflect the last
 * row bound.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Question;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.view.MyGridView;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问题列表的adapter，显示状态、内容和图片
 */
public class MyQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<Question> list;

    private ViewHolder viewHolder;
    private List<String> urlList;

    private QuestionImageAdapter questionImageAdapter;

    public MyQuestionAdapter(Context context, List<Question> list) {
        super();
        this.context = context;
        // A null list becomes an empty one so getCount and getItem never dereference null; a
        // non-null list is kept by reference, so later changes to it appear after
        // notifyDataSetChanged.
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
        // The id is just the position, so ids do not stay with a question when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Question data = (Question) getItem(position);

        // A row is bound only when Utils.isEmpty reports the question as non-empty; otherwise
        // convertView is returned exactly as passed in.
        if (!Utils.isEmpty(data)) {
            // A new view is inflated only when the list offers none to reuse; a reused view
            // already carries its ViewHolder in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.myquestionitem, null);
                viewHolder.content = (MyTextView) convertView.findViewById(R.id.content);
                viewHolder.statue = (ImageView) convertView.findViewById(R.id.statue);
                viewHolder.type = (MyTextView) convertView.findViewById(R.id.type);
                viewHolder.time = (MyTextView) convertView.findViewById(R.id.time);
                viewHolder.touch = (MyTextView) convertView.findViewById(R.id.touch);
                viewHolder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 处理状态
            {
                // is_solve picks the status drawable: 1 unread, 2 solved, 3 closed; any other
                // value sets no background and leaves whatever the view already had.
                switch (Integer.valueOf(data.is_solve)) {
                    case 1:
                        // 未读1
                        viewHolder.statue.setBackgroundResource(R.drawable.unreadly);
                        break;
                    case 2:
                        // 已解决2
                        viewHolder.statue.setBackgroundResource(R.drawable.readly);
                        break;
                    case 3:
                        // 关闭问题3
                        viewHolder.statue.setBackgroundResource(R.drawable.close);
                        break;
                    default:
                        break;
                }
                viewHolder.type.setText(data.class_name);
                viewHolder.content.setText(data.question_text);
                viewHolder.time.setText(data.question_send_time);
                // The answer count is prefixed to the label, e.g. answer_count 3 gives "3人回答".
                viewHolder.touch.setText(new StringBuilder(String.valueOf(data.answer_count)).append("人回答").toString());
            }


            // 处理图片
            {
                // A new list is built per row because QuestionImageAdapter keeps the list it is
                // given, so rows must not share one.
                urlList = new ArrayList<String>();
                for (Question.Question_images question_images : data.question_images) {
                    urlList.add(question_images.image_url);
                }
                // The has_images flag, not the size of urlList, decides whether the grid is shown.
                if (data.has_images) {
                    viewHolder.gridview.setVisibility(View.VISIBLE);
                    questionImageAdapter = new QuestionImageAdapter(context,
                            urlList,
                            (EvePaperApplication.getScreen_width() - ABTextUtil.dip2px(context, 25)) / 3);
                    viewHolder.gridview.setAdapter(questionImageAdapter);
                    // Disabling the grid and making it unclickable and unfocusable keeps it from
                    // taking touches and focus away from the list row.
                    viewHolder.gridview.setEnabled(false);
                    viewHolder.gridview.setPressed(false);
                    viewHolder.gridview.setFocusable(false);
                    viewHolder.gridview.setClickable(false);
                } else {
                    viewHolder.gridview.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the row's children so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private MyTextView content, type, time, touch;
        private ImageView statue;
        private MyGridView gridview;
    }

}
