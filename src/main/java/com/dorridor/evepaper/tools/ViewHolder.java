/*
 * Pairs with CommonAdapter. get either inflates a new row and tags it with a fresh holder, or
 * takes the holder back from a recycled row's tag and updates its position. Child views are looked
 * up once by id and kept in a SparseArray. The setters return the holder so calls can be chained
 * inside convert.
 */
package com.dorridor.evepaper.tools;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * CommonAdapter的行：缓存行内的控件，并记录当前绑定的位置
 */
public class ViewHolder {

	private SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get recovers this holder when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * 复用convertView上的ViewHolder，没有则新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A non-null convertView must have been made by this class, since its tag is cast to
		// ViewHolder.
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConverView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	public View getView(int viewId) {
		// Views are cached per id, so findViewById runs once per child for the life of the row.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ImageView getImageView(int viewId) {
		return (ImageView) getView(viewId);
	}

	public TextView getTextView(int viewId) {
		return (TextView) getView(viewId);
	}

	public ViewHolder setText(int viewId, String text) {
		getTextView(viewId).setText(text);
		return this;
	}

	public ViewHolder setImage(int viewId, String url) {
		DisplayImageOptionsUtils.getInstance().displayImage(url, getImageView(viewId));
		return this;
	}

	public ViewHolder setImage(int viewId, String url, DisplayImageOptions options) {
		DisplayImageOptionsUtils.getInstance().displayImage(url, getImageView(viewId), options);
		return this;
	}

	public ViewHolder setOnclickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

}
