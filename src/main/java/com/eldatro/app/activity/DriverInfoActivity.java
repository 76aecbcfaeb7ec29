/*
 * Lets the signed-in user edit driving-licence details and send them to the server. initView fills
 * the number field and the two date labels from the customer in the saved Option and keeps its
 * username and password. onClick opens a date picker seeded from the label it edits. onClickSubmit
 * posts the three fields with the device IMEI and the encrypted, Base64-encoded credentials, then
 * reports the server's result code in a toast. The labels are the only store of the chosen dates,
 * so whatever text they hold is what gets submitted.
 */
package com.eldatro.app.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;

import java.text.SimpleDateFormat;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 驾驶证信息设置界面
 * 
 */
public class DriverInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.et_driver_of_license_num)
	public EditText licenseNumEdit;

	@ViewInject(id = R.id.ll_limited_date)
	public LinearLayout limitedDateLinear;
	@ViewInject(id = R.id.tv_limited_date)
	public TextView limitedDateTxt;

	@ViewInject(id = R.id.ll_limited_end_date)
	public LinearLayout limitedEndDateLinear;
	@ViewInject(id = R.id.tv_limited_end_date)
	public TextView limitedEndDateTxt;

	@ViewInject(id = R.id.btn_driver_info_submit, click = "onClickSubmit")
	public Button submitBtn;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack; // 返回键

	/**
	 * Credentials copied from the saved customer in initView; they stay null when no Option was
	 * saved, and then onClickSubmit ends in its catch branch.
	 */
	private String username, password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		mContext = this;
		// 注入view
		FinalActivity.initInjectedView(this);
		
		initView();
	}
	
	private void initView() {
		
		Option op = SerializableFileUtil.readerObject();
		// The views are filled only when a saved Option exists; otherwise they keep the layout's
		// initial text.
		if(op != null){
			Customer cus = op.getCustomer();
			username = cus.getCustomerUserName();
			password = cus.getCustomerPassword();
			licenseNumEdit.setText(cus.getCustomerIDNumber());
			limitedDateTxt.setText(cus.getAnnualVerificateTimeStr());
			limitedEndDateTxt.setText(cus.getAnnualVerificateEndTimeStr());
		}

		headTitle.setText(R.string.title_activity_driver_info);
		headTitle.setEnabled(false);
		
		// Both date rows route to onClick, which tells them apart by view id.
		limitedDateLinear.setOnClickListener(this);
		limitedEndDateLinear.setOnClickListener(this);
	}

	public void goBack(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_limited_date:
			
			// Seeds the picker with the label's current date in yyyy-MM-dd form; an empty label or
			// a null parse result falls back to a new Date instead.
			String bStr = limitedDateTxt.getText().toString();
			Date birthdayDate = null;
			if (bStr != null && !"".equalsIgnoreCase(bStr)) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				birthdayDate = Date.parseDate(bStr, sf);
			}
			if (birthdayDate == null) {
				birthdayDate = new Date();
			}
			
			// DatePickerDialog counts months from 0, while this Date's month values are used as
			// 1-based, hence monthInt() - 1 here and monthOfYear + 1 in the callback: a label in
			// March opens the picker at index 2, and picking index 2 writes month 3 back.
			DatePickerDialog  mDatePicker= new  DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					Date d = new Date();
					d = d.setYearNew(year).setMonthNew(monthOfYear + 1).setDayNew(dayOfMonth);
					// The picked date goes only into the label; it is read again when the row is
					// reopened or the form is submitted.
					limitedDateTxt.setText(d.toShortDate());
				}
			}, birthdayDate.yearInt(), birthdayDate.monthInt() - 1, birthdayDate.dayInt());
			mDatePicker.show();
			break;
		case R.id.ll_limited_end_date:
			
			// Same steps as the start-date case, but reading and writing the end-date label.
			String endStr = limitedEndDateTxt.getText().toString();
			Date endDate = null;
			if (endStr != null && !"".equalsIgnoreCase(endStr)) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				endDate = Date.parseDate(endStr, sf);
			}
			if (endDate == null) {
				endDate = new Date();
			}
			
			DatePickerDialog  endDatePicker= new  DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					Date d = new Date();
					d = d.setYearNew(year).setMonthNew(monthOfYear + 1).setDayNew(dayOfMonth);
					limitedEndDateTxt.setText(d.toShortDate());
				}
			}, endDate.yearInt(), endDate.monthInt() - 1, endDate.dayInt());
			endDatePicker.show();
			break;
		}
	}

	public void onClickSubmit(View view) {

		// Without a network the request is skipped and only a toast is shown.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			// Values are sent exactly as the views show them, with no check for empty or badly
			// formed text.
			params.put("customerIDNumber", licenseNumEdit.getText().toString());
			params.put("annualVerificateTime", limitedDateTxt.getText().toString());
			params.put("annualVerificateEndTime", limitedEndDateTxt.getText().toString());
			params.put("conditionCode", getImei());
			
			String ec_username = "";
			String ec_pwd = "";
			try{
				// Each credential is turned into UTF-8 bytes, encrypted with the public key from
				// ConstantUtils and Base64-encoded; any exception, including one from a null
				// username or password, shows a toast and returns before any request is made.
				ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch(Exception ec){
				ec.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}

			Log.d("BaseActivity", ConstantUtils.SET_DRIVER_INFO_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.SET_DRIVER_INFO_URL);

			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.SET_DRIVER_INFO_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showShortToast(mContext
									.getString(R.string.service_exception));
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("BaseActivity", t);

							// The reply is parsed as JSON whose "result" object carries the
							// status: code 0 shows the local success string, and any other code
							// shows the server's own message.
							JSONObject obj = JSONObject.parseObject(t);
							ResultInfo resultInfo = obj.getObject("result",
									ResultInfo.class);
							if (resultInfo.getResultCode() != 0) {
								showShortToast(resultInfo.getResultMessage());
							} else {
								showLongToast(mContext.getString(R.string.driver_info_sucesse));
							}
						}
					});

		}
	}
}
