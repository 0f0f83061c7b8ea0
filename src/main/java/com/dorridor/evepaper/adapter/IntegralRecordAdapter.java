/*
 * An adapter that binds each IntegralRecord to a row: a rounded avatar loaded from the image host
 * prefix plus head_img, followed by the record text, datetime and amount.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.IntegralRecord;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

public class IntegralRecordAdapter extends CommonAdapter<IntegralRecord>
{


	public IntegralRecordAdapter(Context context, List<IntegralRecord> datas)
	{
		super(context, datas, R.layout.intergralitem);
		
	}


	@Override
	public void convert(ViewHolder holder, IntegralRecord t)
	{
		// Each setter returns the holder, so all four bindings are chained on one holder.
		holder.setImage(R.id.imageview,Contact.Ip.IMAGEIP+t.head_img, EvePaperApplication.getRoundOptions()).setText(R.id.text,t.record_text)
		.setText(R.id.time,t.record_datetime).setText(R.id.amount,t.amount);
	}

}
