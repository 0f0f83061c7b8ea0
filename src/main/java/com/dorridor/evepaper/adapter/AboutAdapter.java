/*
 * Binds each About item into an aboutitem row through the CommonAdapter/ViewHolder pair. The first
 * image, title, notice, position name and organization fill the row's views. A fresh AboutView tag
 * is built from class_infomation's colour, alpha and name, and the join marker is switched on the
 * is_join string.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.model.About;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ViewHolder;
import com.dorridor.evepaper.view.AboutView;
import com.dorridor.evepaper.view.MyTextView;

import java.util.List;

public class AboutAdapter extends CommonAdapter<About> {
	private Context mContext;

	public AboutAdapter(Context context, List<About> datas) {
		super(context, datas, R.layout.aboutitem);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, About t) {
		// Reads images.get(0), so every About needs at least one image; its URL is the IMAGEIP
		// prefix joined to image_url.
		holder.setImage(R.id.head, Contact.Ip.IMAGEIP +t.images.get(0).image_url).setText(R.id.title, t.appointment_title)
				.setText(R.id.time, t.appointment_join_notice).setText(R.id.address, t.appointment_position_name)
				.setText(R.id.sponsor, t.organization_name);
		 ((LinearLayout) holder.getView(R.id.linearlayout)).removeAllViews();
		 ((LinearLayout) holder.getView(R.id.linearlayout)).addView(new AboutView(mContext, null, ConversionUtil.dp2px(mContext, 40), ConversionUtil.dp2px(mContext, 20),new int[]{t.class_infomation.r,t.class_infomation.g,t.class_infomation.b},t.class_infomation.alpha,t.class_infomation.name));
		 // is_join is a string, and only "true" and "false" are handled; any other value leaves
		 // the join text, colour and icon as they were.
		 if(t.is_join.equals("true")){
				((MyTextView) holder.getView(R.id.alreadyjoin)).setTextColor(Color.RED);
				holder.setText(R.id.alreadyjoin, "已参加");
				holder.getImageView(R.id.imageview).setImageResource(R.drawable.alreadyjoincount);
		 }else if(t.is_join.equals("false")){
				 holder.setText(R.id.alreadyjoin, t.joiner_sum+"人参加");
				 holder.getTextView(R.id.alreadyjoin).setTextColor(Color.WHITE);
				 holder.getImageView(R.id.imageview).setImageResource(R.drawable.joincount);
		 }
	}

}
