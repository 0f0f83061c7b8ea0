package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.model.HotSearch;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

/**
 * Hot search keywords laid out two per row. Dividers are hidden depending on the item's column and
 * on whether it sits in the last row.
 */
public class HotSearchAdapter extends CommonAdapter<HotSearch>
{


 

	public HotSearchAdapter(Context context, List<HotSearch> datas)
	{
		super(context, datas, R.layout.hotsearchitem);
		
	}

	@Override
	public void convert(ViewHolder holder, HotSearch t)
	{
		
	   // With an even count, the last row holds two items, so both drop the vertical divider.
	   // Example: with 6 items, positions 4 and 5 hide it. With 5 items, only position 4 does.
	   // A reused row shows it again first.
	   holder.getView(R.id.verticalwire).setVisibility(View.VISIBLE);
	   if(mDatas.size()%2==0) 
	   {
		   if((holder.getPosition()+1==mDatas.size())||(holder.getPosition()+1==mDatas.size()-1))
		   {
			   holder.getView(R.id.verticalwire).setVisibility(View.GONE);
		   }     
	   }
	   else 
	   {
		   if(holder.getPosition()+1==mDatas.size())
		   {
			   holder.getView(R.id.verticalwire).setVisibility(View.GONE);
		   }
	   }
	   // Items at odd positions form the right column. They get 10dp of left padding and no item
	   // divider.
	   if((holder.getPosition()+1)%2==0)
	   {
		   holder.getTextView(R.id.TextView).setPadding(ConversionUtil.dp2px(mContext, 10), 0, 0, 0);
		   holder.getView(R.id.itemwire).setVisibility(View.GONE);
	   }
	   else
	   {
		   holder.getView(R.id.itemwire).setVisibility(View.VISIBLE);
	   }
	   holder.setText(R.id.TextView, t.key_name);
		
	}

}
