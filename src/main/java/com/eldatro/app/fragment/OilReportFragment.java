/*
 * Shows a fixed oil-consumption chart: onCreateView inflates the layout and injects mChartView,
 * then onActivityCreated passes hard-coded labels and values to the chart.
 */
package com.eldatro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldatro.app.R;
import com.eldatro.app.widget.CustomChartView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class OilReportFragment extends Fragment {

	@ViewInject(id = R.id.chart_view)
	private CustomChartView mChartView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oil_report, container,
				false);
		// Fills the @ViewInject field from the inflated view; initView relies on mChartView being
		// set here.
		FinalActivity.initInjectedView(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	private void initView() {
		// The three arrays each hold six entries, with the first label left empty, so labels and
		// values line up by index.
		mChartView.SetInfo(new String[] { "", "1日", "6日", "11日", "16日", "31日" },
				new String[] { "", "10", "20", "30", "40", "50",}, new int[] {
						0, 23, 10, 36, 45, 23, }, "日耗油量/升");

	}

}
