/*
 * Lists saved search terms, each with a remove control; removing one rewrites the stored record
 * and calls noRecord once the list is empty.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

public abstract class SearchRecordAdapter extends CommonAdapter<String>{

	public SearchRecordAdapter(Context context, List<String> datas) {
		super(context, datas, R.layout.searchrecorditem);
	}

	@Override
	public void convert(final ViewHolder holder, String t) {
		holder.setText(R.id.text, t).getView(R.id.fork).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDatas.remove(holder.getPosition());
				if(mDatas.size()==0){
					noRecord();
				}
				// The remaining terms are each followed by a pipe, so ["a","b"] gives "a|b|",
				// which is saved synchronously under searchRecord.
				StringBuilder str=new StringBuilder();
				for(int i=0;i<mDatas.size();i++){
					str.append(mDatas.get(i)+"|");
				}
				EvePaperApplication.getSp().edit().putString("searchRecord",str.toString()).commit();
				notifyDataSetChanged();
			}
		});
	}

	public abstract void noRecord();
	

}
