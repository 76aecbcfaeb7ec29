/*
 * Shows a single centred label as the whole page, built in code as a TextView with no layout
 * resource.
 */
package com.eldatro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 月报告页
 */
public class MonthReportFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity() is non-null here because onCreateView runs only while the fragment is
		// attached.
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText("月报告");
		return view;
	}
}
