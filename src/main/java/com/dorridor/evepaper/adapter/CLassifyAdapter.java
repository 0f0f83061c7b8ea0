/*
 * Draws a row of category tabs, one per Classify, that share the screen width equally and dim
 * every tab except the selected one. Selection lives in statueList, a list of flags indexed like
 * classifyList. setStatue marks one index true and the rest false, then calls
 * notifyDataSetChanged. That triggers getView, which reads the flag at each position to set the
 * tab's alpha.
 */
package com.dorridor.evepaper.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Classify;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CLassifyAdapter extends BaseAdapter {

	private Context context;
	private List<Classify> classifyList;
	private List<Boolean> statueList;

	public CLassifyAdapter(Context context, List<Classify> list) {
		super();
		this.context = context;
		this.classifyList = list == null ? new ArrayList<Classify>() : list;
		statueList = new ArrayList<Boolean>();
		// Starts with one true entry, so the first category is selected, and one false entry for each other.
		statueList.add(true);
		for (int i = 1; i < classifyList.size(); i++) {
			statueList.add(false);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// 为statueList补充false元素
		for (int i = 0; i < classifyList.size() - 1; i++) {
			statueList.add(false);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classifyList.size();
	}

	@Override
	public Object getItem(int position) {
		return classifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Classify data = (Classify) getItem(position);
		// Each non-empty item gets a freshly inflated view; for an item that Utils.isEmpty judges
		// empty, convertView is returned as passed in.
		if (!Utils.isEmpty(data)) {
			convertView = View.inflate(context, R.layout.classifyitem, null);
			MyTextView TextView = (MyTextView) convertView.findViewById(R.id.TextView);
			RelativeLayout textlayout = (RelativeLayout) convertView.findViewById(R.id.textlayout);

			TextView.setText(data.class_name);
			// The selected tab is drawn at full opacity and the others at half.
			if (statueList.get(position).booleanValue()) {
				TextView.setAlpha(1f);
			} else {
				TextView.setAlpha(0.5f);
			}

			// Width is the screen width divided by the category count, e.g., 1080/4 = 270px per
			// tab; height is a 15th of the screen height, 128px on a 1920px screen.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(EvePaperApplication.getScreen_width() / classifyList.size(),
					EvePaperApplication.getScreen_height() / 15);
			textlayout.setLayoutParams(params);

			RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView.setLayoutParams(textparams);
		}
		return convertView;
	}

	/**
	 * 获得状态列表
	 * 
	 * @return
	 */
	public List<Boolean> getStatue() {
		return statueList;
	}

	/**
	 * 改变指定索引的状态
	 * 
	 * @param index
	 */
	public void setStatue(int index) {
		// One flag ends up true only when index lies within statueList; an out-of-range index
		// leaves every tab dimmed.
		for (int i = 0; i < statueList.size(); i++) {
			if (i == index) {
				statueList.set(i, true);
			} else {
				statueList.set(i, false);
			}
		}
		notifyDataSetChanged();
	}
	
}
