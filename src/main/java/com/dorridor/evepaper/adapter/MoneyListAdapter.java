/*
 * An adapter that binds each MoneyRecord to a row: a rounded avatar from the image host prefix
 * plus head_img, followed by the record text, datetime and amount.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.MoneyRecord;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

public class MoneyListAdapter extends CommonAdapter<MoneyRecord>
{


	public MoneyListAdapter(Context context, List<MoneyRecord> datas)
	{
		super(context, datas, R.layout.moneyitem);
		
	}


	@Override
	public void convert(ViewHolder holder, MoneyRecord t)
	{
		// All four bindings are chained on one holder because each setter returns it.
		holder.setImage(R.id.imageview,Contact.Ip.IMAGEIP+t.head_img, EvePaperApplication.getRoundOptions()).setText(R.id.text,t.record_text)
		.setText(R.id.time,t.record_datetime).setText(R.id.amount,t.amount);
	}

}
