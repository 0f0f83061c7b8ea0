/*
 * Shows one guide image. newInstance stores the drawable id in the arguments, and onCreateView
 * inflates the layout into the inherited view field. initView then finds the ImageView in that
 * view, and initData sets the image from the arguments.
 */
package com.dorridor.evepaper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperBaseFragment;

/**
 * One image page of the first-run guide.
 */
public class GuideFragment extends EvePaperBaseFragment {
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in the shared view field because initView looks up its child there.
		view = inflater.inflate(R.layout.guidefragment, null);
		return view;
	}

	/**
	 * The image id travels in the Bundle so it is restored when the system recreates the fragment.
	 */
	public static Fragment newInstance(int imageResId) {
		GuideFragment fragment = new GuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("imageResId", imageResId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void initMember() {

	}

	@Override
	public void initView() {
		imageView = (ImageView) view.findViewById(R.id.imageview);
	}

	@Override
	public void initData() {
		// The key must match the one newInstance writes; a missing key reads as 0.
		imageView.setImageResource(getArguments().getInt("imageResId"));
	}

	@Override
	public void initClick() {

	}
}
