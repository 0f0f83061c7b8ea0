/*
 * Shows categories as tappable labels, of which at most one is selected at a time, and keeps the
 * choice in a Boolean list parallel to the categories. A tap marks only its own index true and
 * rebinds all rows. The rows then draw white text on the selected label and black text on the
 * rest. Callers read the choice through getStatue.
 */
package com.dorridor.evepaper.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Classify;
import com.dorridor.evepaper.tools.ABTextUtil;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SendCLassifyAdapter extends BaseAdapter{
	private List<Classify> classifyList;
	private Context context;
	/**
	 * Holds one flag per category, all false at construction, so nothing starts selected; its size
	 * is fixed at that point.
	 */
	private List<Boolean> statuelist;
	
	public SendCLassifyAdapter(Context context,List<Classify>list){
		this.context=context;
		classifyList=list==null?new ArrayList<Classify>():list;
		statuelist=new ArrayList<Boolean>();
		for(int i=0;i<classifyList.size();i++){
			statuelist.add(false);
		}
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
		Classify data=(Classify) getItem(position);
		// Each call inflates a fresh row; for an empty item the passed convertView, possibly null,
		// is returned untouched.
		if(!Utils.isEmpty(data)){
		convertView = View.inflate(context, R.layout.classifyitem, null);
		MyTextView TextView=(MyTextView)convertView.findViewById(R.id.TextView);
		RelativeLayout textlayout=(RelativeLayout)convertView.findViewById(R.id.textlayout);
		TextView.setText(data.class_name);
		TextView.setBackgroundResource(R.drawable.typebg);
		TextView.setSelected(statuelist.get(position));
        TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        if(TextView.isSelected()){
        	TextView.setTextColor(Color.WHITE);
        }else {
        	TextView.setTextColor(Color.BLACK);
		}
        TextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, tapping index 2 of four gives [false, false, true, false].
				for(int i=0;i<statuelist.size();i++){
        			if(i==position){
        				statuelist.set(i, true);
        			}else {
						statuelist.set(i, false);
					}
        		}
				notifyDataSetChanged();
			}
		});
        // Converts 30 dip to pixels for the row height, for example 90 px at density 3.
        int divider=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, divider);
        textlayout.setLayoutParams(layoutparams);
        // The label is a twenty-fifth of the screen height, for example 1920/25 = 76 px with
        // integer division, centered with a 15 dip left margin.
        RelativeLayout.LayoutParams textparams=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, EvePaperApplication.getScreen_height()/25);
        textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textparams.leftMargin=ABTextUtil.dip2px(context, 15);
        TextView.setLayoutParams(textparams);
		}
		return convertView;
	}
	
	/**
	 * Returns the live flag list, not a copy, so the caller sees later taps.
	 */
	public List<Boolean>getStatue(){
		return statuelist;
	}

}
