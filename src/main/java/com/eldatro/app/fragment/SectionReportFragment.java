/*
 * Shows a list: onCreateView inflates the layout and injects mListview with its click handler,
 * then onActivityCreated attaches a SectionReportAdapter with pull-refresh and pull-load both
 * disabled.
 */
package com.eldatro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.eldatro.app.R;
import com.eldatro.app.adapter.SectionReportAdapter;
import com.eldatro.app.widget.XListView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SectionReportFragment extends Fragment {
	/**
	 * The itemClick value names the handler as a string, so renaming mListviewItemClick without
	 * updating it breaks the binding.
	 */
	@ViewInject(id = R.id.xlist, itemClick = "mListviewItemClick")
	public XListView mListview;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_section_report,
				container, false);
		FinalActivity.initInjectedView(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	private void initView() {
		// Runs from onActivityCreated, after the fragment is attached, so getActivity() is
		// available here.
		mInflater = LayoutInflater.from(getActivity());
		mListview.setPullRefreshEnable(false);
		mListview.setPullLoadEnable(false);
		SectionReportAdapter adapter = new SectionReportAdapter(mInflater);
		mListview.setAdapter(adapter);
	}

	/**
	 * Must stay public with this signature to match the handler named in the injection annotation.
	 */
	public void mListviewItemClick(AdapterView<?> listview, View view,
			int position, long id) {
	}

}
