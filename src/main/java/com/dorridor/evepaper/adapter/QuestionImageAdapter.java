/*
 * Supplies the image cells shown in question grids. Each position inflates an adfragment view,
 * sizes its imagelayout to a square of imagesize pixels, and loads the URL into its ImageView
 * through ImageTools.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.tools.ImageTools;

import java.util.ArrayList;
import java.util.List;

public class QuestionImageAdapter extends BaseAdapter {

    private Context context;

    private List<String> list;

    private int imagesize;

    public QuestionImageAdapter(Context context, List<String> list, int imagesize) {
        super();
        this.context = context;
        this.list = (list == null) ? new ArrayList<String>() : list;
        // imagesize is the cell's side in pixels; both question adapters compute it as a third of
        // the screen width minus a margin.
        this.imagesize = imagesize;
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
        final String data = (String) getItem(position);

        // convertView is not reused; every call inflates a new view.
        View view = View.inflate(context, R.layout.adfragment, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        RelativeLayout imagelayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
        // Width and height are both imagesize, so every cell is square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagesize, imagesize);
        imagelayout.setLayoutParams(params);
        ImageTools.loadImage(data, imageview);
        return view;
    }

}
