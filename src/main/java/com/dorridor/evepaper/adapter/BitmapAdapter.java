/*
 * Shows up to six picked bitmaps in a grid of sendimagefragment cells, each scaled and given
 * margins derived from the screen size. A new cell view is inflated on every getView call. The
 * delete control is hidden on the cell for the list's last bitmap.
 */
package com.dorridor.evepaper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.ABTextUtil;

import java.util.ArrayList;
import java.util.List;

public class BitmapAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> list;

	public BitmapAdapter(Context context, List<Bitmap> list) {
		super();
		this.context = context;
		this.list = list == null ? new ArrayList<Bitmap>() : list;
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells; with eight bitmaps only positions 0 to 5 are shown.
		return list.size() < 6 ? list.size() : 6;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap data = (Bitmap) getItem(position);
		// 将图片压缩成屏幕宽度的三分之一
		data = Bitmap.createScaledBitmap(data, EvePaperApplication.getScreen_width() / 3, EvePaperApplication.getScreen_height() / 3,
				true);
		View view = View.inflate(context, R.layout.sendimagefragment, null);

		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		RelativeLayout imagedelete = (RelativeLayout) view.findViewById(R.id.imagedelete);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The left margin is a 36th of the screen width, 30px on a 1080px screen; the other three
		// margins are a fixed 10dp.
		params.leftMargin = EvePaperApplication.getScreen_width() / 36;
		params.rightMargin = ABTextUtil.dip2px(context, 10);
		params.topMargin = ABTextUtil.dip2px(context, 10);
		params.bottomMargin = ABTextUtil.dip2px(context, 10);
		imageview.setLayoutParams(params);

		// 取消默认选中位置的删除键
		if (position == list.size() - 1) {
			imagedelete.setVisibility(View.GONE);
		}
		imageview.setImageBitmap(data);
		return view;
	}
}
