/*
 * Shows the details of one traffic violation record, all received as string extras on the
 * launching Intent. onCreate sets the layout, binds the annotated view fields through afinal, then
 * initView copies each extra into its text view. Tapping the back row calls goBack, which closes
 * the screen.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 违章记录详情
 *
 */
public class ViolationDetailActivity extends BaseActivity {

	/**
	 * Each annotated field stays null until FinalActivity.initInjectedView binds it to the view
	 * with the given id.
	 */
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	
	@ViewInject(id = R.id.tv_violation_detail_address)
	public TextView addressTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_content)
	public TextView contentTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_time)
	public TextView timeTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_status)
	public TextView statusTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_penalty)
	public TextView penaltyTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_deductscore)
	public TextView deductscoreTxt;
	
	@ViewInject(id = R.id.tv_violation_detail_number)
	public TextView numberTxt;
	
	/**
	 * The click attribute binds the row's click to the public goBack(View) method by name, so
	 * renaming that method breaks the binding.
	 */
	@ViewInject(id = R.id.ll_back,click="goBack")
	public LinearLayout llBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation_history_detail);
		mContext=this;
		// Must run after setContentView so the ids resolve, and before initView, which uses the
		// bound fields.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		headTitle.setText(R.string.title_activity_car_archives);
		headTitle.setEnabled(false);
		Intent intent=getIntent();
		if(intent!=null){
			// An extra missing from the Intent comes back as null, and its text view then shows
			// empty text.
			String deductScore = intent.getStringExtra("ViolationdeductScore");
			String content = intent.getStringExtra("Violationcontent");
			String time = intent.getStringExtra("Violationdatestr");
			String address = intent.getStringExtra("Violationarea");
			intent.getStringExtra("Violationdeal");
			String status = intent.getStringExtra("Violationstatus");
			String breakrulesCode = intent.getStringExtra("ViolationbreakrulesCode");
			String penalty = intent.getStringExtra("Violationpenalty");
			
			addressTxt.setText(address);
			contentTxt.setText(content);
			timeTxt.setText(time);
			statusTxt.setText(status);
			penaltyTxt.setText(penalty);
			deductscoreTxt.setText(deductScore);			
			numberTxt.setText(breakrulesCode);			
		}
	}
	
	public void goBack(View view){
		finish();
	}

	
}
