/*
 * Fragment that inflates the car service layout, lets the afinal FinalActivity injector bind
 * annotated view fields against that root, and keeps the hosting activity as its context. initView
 * runs from onActivityCreated, after the view already exists.
 */
package com.eldatro.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldatro.app.R;

import net.tsz.afinal.FinalActivity;

public class CarServiceFragment extends Fragment implements View.OnClickListener {

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_car_service, container,
                false);

        // Injection must run on the inflated root before it is returned, so bound fields are set
        // by the time onActivityCreated calls initView.
        FinalActivity.initInjectedView(this, viewRoot);

        mContext = getActivity();

        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        initView();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void initView() {

    }

    @Override
    public void onClick(View v) {


    }
}
