/*
 * Shows the vehicle profile from the locally stored Option: the customer's name and cached logo,
 * basic data of the first TotalInfo, and an online or offline icon. Insurance details come from a
 * POST to QUERY_INSURANCE_URL carrying the vehicle id and the stored username and password, each
 * encrypted with the RSA public key and Base64 encoded. The server reply fills the insurance
 * fields only when its result code is 0. Fields are bound by afinal's @ViewInject annotations, so
 * initInjectedView must run after setContentView and before initView.
 */
package com.eldatro.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.InsuranceInfo;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.CircleImageViewDisplayer;

import java.io.File;
import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.utils.Utils;

/***
 * 
 * 我的车档案
 * 
 * 
 */

public class CarArchivesActivity extends BaseActivity {
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;
	@ViewInject(id = R.id.climg_my_car_archive_user_logo)
	public CircleImageView imgUserLogo;
	@ViewInject(id = R.id.tv_my_car_archive_user_name)
	public TextView tvUserName;
	@ViewInject(id = R.id.climg_my_car_archive_plat)
	public TextView tvPlat;
	@ViewInject(id = R.id.climg_my_car_archive_vin)
	public TextView tvVin;
	@ViewInject(id = R.id.climg_my_car_archive_enginenum)
	public TextView tvEngineNum;
	@ViewInject(id = R.id.climg_my_car_archive_brand)
	public TextView tvBrand;
	@ViewInject(id = R.id.climg_my_car_archive_model)
	public TextView tvModel;
	@ViewInject(id = R.id.climg_my_car_archive_color)
	public TextView tvColor;
	@ViewInject(id = R.id.climg_my_car_archive_emission)
	public TextView tvEmission;
	@ViewInject(id = R.id.climg_my_car_archive_gearbox)
	public TextView tvGearbox;
	@ViewInject(id = R.id.climg_my_car_archive_oiltype)
	public TextView tvOilType;
	@ViewInject(id = R.id.climg_my_car_archive_register_time)
	public TextView tvRegisterTime;
	@ViewInject(id = R.id.climg_my_car_archive_annual_expiration_time)
	public TextView tvAnnualExpirationTime;
	@ViewInject(id = R.id.climg_my_car_archive_car_net_status)
	public ImageView imgCarNetStatus;
	@ViewInject(id = R.id.climg_my_car_archive_car_net_serial)
	public TextView tvCarNetSerial;
	@ViewInject(id = R.id.climg_my_car_archive_car_net_msisdn)
	public TextView tvCarNetMsisdn;
	@ViewInject(id = R.id.climg_my_car_archive_license_expiration_time)
	public TextView tvInsuranceLicenseExpirationTime;
	@ViewInject(id = R.id.climg_my_car_archive_insurance_name)
	public TextView tvInsuranceName;
	@ViewInject(id = R.id.climg_my_car_archive_insurance_no)
	public TextView tvInsuranceNo;
	@ViewInject(id = R.id.climg_my_car_archive_insurance_phone)
	public TextView tvInsurancePhone;
	@ViewInject(id = R.id.climg_my_car_archive_insurance_expiration_time)
	public TextView tvInsuranceExpirationTime;
	/**
	 * Read from the stored Customer in initView and used by getInsurance, which only runs after
	 * both are set.
	 */
	private String username;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_archives);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}

	/***
	 * 
	 * init method
	 */
	private void initView(){
		// The logo image is shown while loading and on failure, and the displayer renders bitmaps
		// in a circle.
		FinalBitmap fb=FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.logo);
		fb.configLoadfailImage(R.drawable.logo);
    	fb.configDisplayer(new CircleImageViewDisplayer());
		// When no Option is stored, nothing is filled and the layout's own texts stay.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
			// Loads the file named userlogo in the afinalCache disk cache; MyInfoActivity
			// overwrites that same file after a logo upload.
			fb.display(imgUserLogo, Uri.fromFile(new File(Utils.getDiskCacheDir(this, "afinalCache"), "userlogo")).toString());
			tvUserName.setText(cusomer.getName()); 
			tvUserName.setEnabled(false); 
			List<TotalInfo> totalInfos=option.getTotalInfos();
			// Only the first TotalInfo is shown even when several are stored.
			if(totalInfos!=null&&totalInfos.size()>=1){
				TotalInfo totalInfo = totalInfos.get(0);
				VehicleBasicInfo basicInfo=totalInfo.vehicleBasicInfo;
				VehicleStatusInfo statusInfo=totalInfo.vehicleStatusInfo;
				if(basicInfo!=null){
					tvPlat.setText(basicInfo.plateNumber);
					tvVin.setText(basicInfo.vin);
					tvEngineNum.setText(basicInfo.engineNumber);
					tvBrand.setText(basicInfo.brandName);
					tvModel.setText(basicInfo.vehicleModelName);
					tvColor.setText(basicInfo.color);
					// One decimal followed by the unit text, so 1.8 with unit U reads 1.8U.
					tvEmission.setText(String.format("%.1f%s", basicInfo.engineEmissions,basicInfo.engineEmissionsUnit));
					tvGearbox.setText(basicInfo.gearBoxTypeName);
					// The oil grade number followed by the fixed suffix, so 95 gives 95#汽油.
					tvOilType.setText(String.format("%d#汽油", basicInfo.oilType));
					String sale=basicInfo.saleDate;
					// Without a saleDate the register time keeps its layout text.
					if(sale!=null){
						Date date=Date.parseDate(sale);
						tvRegisterTime.setText(date.toShortDate());
					}
					tvAnnualExpirationTime.setText(basicInfo.annualVerificateEndTimeStr);
					tvCarNetSerial.setText(basicInfo.serialNumber);
					tvCarNetMsisdn.setText(basicInfo.msisdn);
					// This expiry comes from the Customer, not from the vehicle's basic info.
					tvInsuranceLicenseExpirationTime.setText(cusomer.getAnnualVerificateEndTimeStr());
					// Insurance is requested only when basic info exists, since the request needs
					// its vehicleID.
					getInsurance(String.valueOf(basicInfo.vehicleID));
				}
				if(statusInfo!=null){
					// Only the value 1 counts as online; any other value shows the offline icon.
					if(statusInfo.isOnline==1){
						imgCarNetStatus.setImageResource(R.drawable.icon_my_car_archives_status_online);
					}else {
						imgCarNetStatus.setImageResource(R.drawable.icon_my_car_archives_status_offline);
					}
				}
			}
		}
	}
	/***
	 * 功能 ：回退事件
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}
	/***
	 * 获取保险信息方法
	 * @param vehicleId
	 */
	private void getInsurance(String vehicleId){
		// Without a network only a toast is shown and no request is sent.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("vehicleID", vehicleId);
			params.put("conditionCode", getImei());
			try {
			// Each credential is encoded as UTF-8, encrypted with the RSA public key and Base64
			// encoded; any exception here shows a toast and returns before the request.
			String ec_username=RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
			String ec_pwd=RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
			// The Logcat line includes the full parameters, while the SD card log gets only the
			// URL and vehicle id.
			Log.d("BaseActivity", ConstantUtils.QUERY_INSURANCE_URL + "-"
					+ params.toString());
			LogClass.WriteLogToSdCard("BaseActivity",
					ConstantUtils.QUERY_INSURANCE_URL + "-"
							+ vehicleId);
			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.QUERY_INSURANCE_URL, params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showShortToast(mContext.getString(R.string.service_exception));
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("BaseActivity", t);
							JSONObject obj=JSONObject.parseObject(t);
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);
							// A nonzero result code shows the server's message and leaves the
							// insurance fields as they are.
							if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							} else {
								InsuranceInfo insurance=obj.getObject("entity", InsuranceInfo.class);
								// An absent entity leaves the fields unchanged even on success.
								if(insurance!=null){
									tvInsuranceName.setText(insurance.getInsuranceCompanyName());
									tvInsurancePhone.setText(insurance.getCustomerServicePhone());
									tvInsuranceNo.setText(insurance.getInsuranceNo());
									tvInsuranceExpirationTime.setText(insurance.getEndTimeStr());
								}
							}
						}
					});
		}
	}
}
