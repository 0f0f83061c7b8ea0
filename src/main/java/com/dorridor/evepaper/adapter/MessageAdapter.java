/*
 * An adapter that binds each Message to a row showing its rounded avatar, text and send time, plus
 * an amount that appears only for certain message types.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.view.View;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.model.Message;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.ViewHolder;

import java.util.List;

public class MessageAdapter extends CommonAdapter<Message>
{


	public MessageAdapter(Context context, List<Message> datas)
	{
		super(context, datas, R.layout.messageitem);
		
	}


	@Override
	public void convert(ViewHolder holder, Message t) {
	
		// head_img is used as given, with no host prefix.
		holder.setImage(R.id.imageview, t.head_img, EvePaperApplication.getRoundOptions()).setText(R.id.text,t.message_text)
		.setText(R.id.time, t.send_datetime);
		// Only types "8" and "9" show the amount, prefixed with "+". Every other type hides it,
		// and setting visibility on each bind resets reused rows.
		if(t.message_type.equals("8")||t.message_type.equals("9")){
			holder.getView(R.id.amount).setVisibility(View.VISIBLE);
			holder.setText(R.id.amount, "+"+t.notice_sum);
		}else{
			holder.getView(R.id.amount).setVisibility(View.GONE);
		}
	}

}
