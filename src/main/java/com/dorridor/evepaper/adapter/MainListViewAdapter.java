/*
 * An adapter that lays out news items as fixed-width cards in a horizontal AbsHListView, with two
 * cards filling the screen width. A title image URL of "false" marks an item without an image, and
 * such items get a placeholder image and a different text layout.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.model.New;
import com.dorridor.evepaper.tools.CommonAdapter;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.ConversionUtil;
import com.dorridor.evepaper.tools.ScreenUtils;
import com.dorridor.evepaper.tools.ViewHolder;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class MainListViewAdapter extends CommonAdapter<New.NewInfo>
{
	private String type;
	private int item_width;
	public MainListViewAdapter(Context context, List<New.NewInfo> datas, String type)
	{
		super(context, datas, R.layout.mainlistviewitem);
		this.type = type;
		int margin = ConversionUtil.dp2px(context, 8)*3;
		// For example, with a 1080px screen where 8dp is 24px, the margin is 72 and each card is
		// (1080-72)/2 = 504px.
		item_width = (ScreenUtils.getScreenWidth(context)-margin)/2;
	}

	@Override
	public void convert(ViewHolder holder, New.NewInfo t)
	{
		// Card width is item_width+1. The layout params are set on each bind, including rows that
		// are being reused.
		AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(item_width+1, AbsHListView.LayoutParams.MATCH_PARENT);
		holder.getConverView().setLayoutParams(lp);
		// Without an image, the title goes in notimagetitle and the introduction in title.
		// Otherwise notimagetitle is cleared so a reused row shows no leftover text.
		if(t.news_title_image_url.equals("false"))
		{
			((ImageView)holder.getView(R.id.image)).setImageResource(R.drawable.mainnotimage);
			holder.setText(R.id.notimagetitle, t.news_title).setText(R.id.title,t.news_introduce);
		}
		else
		{
			holder.setImage(R.id.image, Contact.Ip.IMAGEIP + t.news_title_image_url).setText(R.id.title, t.news_title).setText(R.id.notimagetitle, "");
		}
		holder.setText(R.id.type, this.type).setText(R.id.look, t.look_sum + "\t浏览");
	}

}
