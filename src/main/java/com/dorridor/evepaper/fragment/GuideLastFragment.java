/*
 * On the last guide page, the start button opens the main screen, stores that the guide no longer
 * needs showing, and closes the activity hosting the guide.
 */
package com.dorridor.evepaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.activity.MainActivity;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseFragment;

public class GuideLastFragment extends EvePaperBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view =inflater.inflate(R.layout.guidelastfragment,null);
        return view;
    }

    @Override
    public void initMember() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {
        // The fragment itself is the click listener, so a tap on the start button arrives in
        // onClick below.
        view.findViewById(R.id.start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent =new Intent(getActivity(),MainActivity.class);
        startActivity(intent);
        // commit writes is_guide as false synchronously before the activity is finished, and
        // finishing keeps Back from returning to the guide.
        EvePaperApplication.getSp().edit().putBoolean("is_guide",false).commit();
        getActivity().finish();
    }
}
