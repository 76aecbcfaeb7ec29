/*
 * Lets the signed-in customer book a service for their first car, and opens the reservation
 * history from the title. initView fills name, phone, plate and department id from the saved
 * option and, when a car exists, starts getInsurance to show its insurance number. doChooseTime
 * writes a date into timeTxt, which doSubmit reads back with the same yyyy-MM-dd pattern and sends
 * to the reservation service, along with the service type from the radio group. Both requests post
 * a device code plus the RSA-encrypted username and password that initView stored in fields, and
 * they report their outcome only through toasts.
 */
package com.eldatro.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Department;
import com.eldatro.app.bean.InsuranceInfo;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.CustomRadioGroup;

import java.text.SimpleDateFormat;
import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * <br>
 * 预约服务<Reservation service>
 * <br>
 */
public class ReservationServiceActivity extends BaseActivity {
	
	/**
	 * Plain-text credentials from the saved option; getInsurance and doSubmit each encrypt them
	 * anew into input1 and input2. They stay null when no option was saved.
	 */
	private String password;
	private String username;
	/**
	 * Id of the first car in the customer's list; it is null when there is none, and both requests
	 * send it as vehicleID.
	 */
	private String vehicleId;
	/**
	 * Department id sent with a reservation; it remains 0 if no saved option was read.
	 */
	private int depID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_service);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}
	
	/**
     * 返回
     */
    @ViewInject(id=R.id.ll_back,click="goBack")
    public LinearLayout llBack;
    
    /**
     * 标题
     */
    @ViewInject(id=R.id.head_title,click="showReservationHistory")
    public TextView headTitle;
	
    @ViewInject(id=R.id.tv_reservation_service_insuranceno,click="")
    public TextView insuranceNoTxt;
    
    @ViewInject(id=R.id.tv_reservation_service_name,click="")
    public TextView nameTxt;
    
    @ViewInject(id=R.id.tv_reservation_service_plat,click="")
    public TextView platTxt;
    
    @ViewInject(id=R.id.tv_reservation_service_tel,click="")
    public TextView telTxt;
    
    @ViewInject(id=R.id.btn_resercation_service_submit,click="doSubmit")
    public TextView btnReservationHistory;
    
    /**
     * Tapping this row opens the date picker in doChooseTime, and the chosen date lands in
     * timeTxt.
     */
    @ViewInject(id = R.id.ll_reservation_service_time, click="doChooseTime")
	public LinearLayout timeLinear; 
    
    @ViewInject(id = R.id.tv_reservation_service_time, click="")
	public TextView timeTxt; 
    
    /**
     * At submit time, getMaintenType turns its checked button id into a service code.
     */
    @ViewInject(id=R.id.rg_reservation_service_radiogroup,click="")
    public CustomRadioGroup serviceTypeRG;
    
	private void initView(){
		Option option = SerializableFileUtil.readerObject();
    	if(option != null){
    		Customer cusomer = option.getCustomer();
    		username = cusomer.getCustomerUserName();
    		password = cusomer.getCustomerPassword();
    		
			nameTxt.setText(cusomer.getName());
			telTxt.setText(cusomer.getCustomerPhone());
			
			Department department = option.getDepartment();
			depID = department.getDepID();
				
    		List<Car> cars = cusomer.getCars();
    		// Only the first car is used; with no cars the plate stays blank and no insurance
    		// query is sent.
    		if(cars != null && cars.size()>0){
    			Car car = cars.get(0);
    			vehicleId = car.getVehicleID();
    			platTxt.setText(car.getPlateNumber());
    			getInsurance();
    		}
    	}
		
		headTitle.setText(R.string.title_activity_reservation_service);
		// Enabled here, unlike in the history screen, because tapping the title opens the history.
		headTitle.setEnabled(true);
		
		// Preselects the other option so the form starts with a service type chosen.
		serviceTypeRG.check(R.id.rb_reservation_service_qita);
	}
	
	public void goBack(View view){
		finish();
	}
	
	public void showReservationHistory(View view){
		startActivity(new Intent(this, ReservationHistoryActivity.class));
	}
	
	public void doChooseTime(View v) {
		String time = timeTxt.getText().toString();
		
		Date date = null;
		// An existing choice seeds the picker; if the text is empty or parseDate yields null,
		// today's date is used instead.
		if ((time != null) && (! "".equalsIgnoreCase(time))) {
			date = Date.parseDate(time, new SimpleDateFormat("yyyy-MM-dd"));	
		}
		
		if (date == null) {
			date = new Date();
		}
		
		
 		DatePickerDialog dialog = new DatePickerDialog(ReservationServiceActivity.this,
                new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                    	Date da = new Date();
                    	da = da.setYearNew(year);
                    	// DatePicker reports months from 0, so one is added: March arrives as 2
                    	// and is stored as 3.
                    	da = da.setMonthNew(monthOfYear + 1);
                    	da = da.setDayNew(dayOfMonth);
                    	
                    	// This method and doSubmit both parse this text back with the yyyy-MM-dd
                    	// pattern, so they depend on the format written here.
                    	timeTxt.setText(da.toShortDate());  
                    	
                    }}, 
                    date.yearInt(),
                    date.monthInt() - 1,
                    date.dayInt());
 
	    dialog.show();
	}
	
	/**
	 * Maps the checked radio button id to the code sent to the server; the other button and any id
	 * not listed both yield other.
	 */
	private String getMaintenType(int id) {
		String type;			
		
		switch (id) {
			case R.id.rb_reservation_service_weixiu:
				type = "repair";
				break;
			case R.id.rb_reservation_service_baoyang:
				type = "mainten";
				break;
			case R.id.rb_reservation_service_baoxian:
				type = "insurance";
				break;
			case R.id.rb_reservation_service_daohang:
				type = "nav";
				break;
			case R.id.rb_reservation_service_niansheng:
				type = "check";
				break;
			case R.id.rb_reservation_service_meirong:
				type = "beauty";
				break;
			case R.id.rb_reservation_service_qita:
				type = "other";
				break;
			default:
				type = "other";
				break;
		}
		
		return type;
	}
	
	public void doSubmit(View v) {
		if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
        }  else {
        	AjaxParams params = new AjaxParams();
    		params.put("depID", String.valueOf(depID));
    		params.put("vehicleID", vehicleId);
    		
    		String timeStr = timeTxt.getText().toString();
    		if (timeStr != null && !"".equals(timeStr)) {
    			// Reparsed from the picker text and sent in long form; with no date chosen, the
    			// field is sent empty.
    			Date date = Date.parseDate(timeStr, "yyyy-MM-dd");
    			params.put("expectMaintenDate", date.toLongDate());	
    		} else {
    			params.put("expectMaintenDate", "");
    		}
    		
    		params.put("maintenType", getMaintenType(serviceTypeRG.getCheckedRadioButtonId()));
    		params.put("memo", "");
    		params.put("conditionCode", getImei());
    		// 日志中不包含登录凭据
    		String paramsLog = params.toString();
    		
    		try {
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e1) {
				e1.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
    		
    		Log.d("BaseActivity", ConstantUtils.ADD_RESERVATION_SERVICE_URL + "-" + paramsLog);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.ADD_RESERVATION_SERVICE_URL + "-" + paramsLog);
        	FinalHttp fh = new FinalHttp();  
			// Unlike the history screen, no progress dialog is shown; the user learns the result
			// only from the toast in onSuccess or onFailure.
			fh.post(ConstantUtils.ADD_RESERVATION_SERVICE_URL, params, new AjaxCallBack<String>() {
				 
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {  
					super.onFailure(t, errorNo, strMsg);
					showShortToast(mContext.getString(R.string.service_exception));
				}  
				
				@Override
				public void onSuccess(String t) {  
					super.onSuccess(t);  
					Log.d("BaseActivity", t);
					LogClass.WriteLogToSdCard("BaseActivity", t);
					
					JSONObject obj = JSONObject.parseObject(t);
					ResultInfo result = obj.getObject("result", ResultInfo.class);
					// A non-zero code shows the server's own message; zero shows the fixed success
					// text and leaves the form as filled.
					if(result.getResultCode() != 0){
						showShortToast(result.getResultMessage());
					} else {
						showLongToast(mContext.getString(R.string.reservation_service_submit_sucesse));
					}	
				}
			});
        }
	}
	
	/**
	 * Fetches the insurance record of vehicleId and shows its number; initView calls it only when
	 * a car is present.
	 */
	private void getInsurance() {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
        }  else {
        	AjaxParams params = new AjaxParams();
        	params.put("vehicleID", vehicleId);
    		params.put("conditionCode", getImei());
    		// 日志中不包含登录凭据
    		String paramsLog = params.toString();
        	try {
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e1) {
				e1.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
        	
        	Log.d("BaseActivity", ConstantUtils.QUERY_INSURANCE_URL + "-" + paramsLog);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.QUERY_INSURANCE_URL + "-" + paramsLog);
        	FinalHttp fh = new FinalHttp();  
			fh.post(ConstantUtils.QUERY_INSURANCE_URL, params, new AjaxCallBack<String>() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {  
					super.onFailure(t, errorNo, strMsg);
					showShortToast(mContext.getString(R.string.service_exception));
				}  
				
				@Override
				public void onSuccess(String t) {  
					super.onSuccess(t);  
					Log.d("BaseActivity", t);
					LogClass.WriteLogToSdCard("BaseActivity", t);
					
					JSONObject obj = JSONObject.parseObject(t);
					ResultInfo result = obj.getObject("result", ResultInfo.class);
					if(result.getResultCode() != 0){
						showShortToast(result.getResultMessage());
					} else {
						// The number is shown only when an entity comes back; otherwise
						// insuranceNoTxt keeps its previous text.
						InsuranceInfo entity = obj.getObject("entity", InsuranceInfo.class);
						if (entity != null) {
							insuranceNoTxt.setText(entity.getInsuranceNo());
						}
					}
				}
			});
        }
	}
	
}
