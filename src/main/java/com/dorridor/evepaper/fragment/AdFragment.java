/*
 * Shows one carousel image. The URL passed to the constructor is kept in a field, initView finds
 * the layout's ImageView, and initData hands both to ImageTools.loadImage. This depends on the
 * base class calling initView before initData.
 */
package com.dorridor.evepaper.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseFragment;
import com.dorridor.evepaper.tools.ImageTools;

/**
 * 轮播页面Fragment
 */
@SuppressLint("ValidFragment")
public class AdFragment extends EvePaperBaseFragment {
	private ImageView iamgeView;
	private String url;

	public AdFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.adfragment, null);
		return view;
	}

	@Override
	public void initMember() {
	}

	@Override
	public void initView() {
		// view is set by onCreateView, which runs before onActivityCreated triggers this lookup.
		iamgeView = (ImageView) view.findViewById(R.id.imageview);

	}

	@Override
	public void initData() {
		ImageTools.loadImage(url, iamgeView);
	}

	@Override
	public void initClick() {

	}

}
