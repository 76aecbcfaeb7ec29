/*
 * Shows the current customer's managers and links to a complaint screen. initView loads the stored
 * credentials, sets up FinalBitmap for avatars and then calls getCustomerManager once. That method
 * posts the encrypted credentials to CUSTOMER_MANAGER_URL. On success it adds a 1-pixel divider
 * and an inflated row to managerArea for each manager whose type is 1 or 3. Each row shows the
 * name, phone, signature and avatar, and has a dial control that opens the phone dialer.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.CustomerManager;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.CircleImageViewDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 客户经理
 * 
 */
public class CustomerManagerActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.customer_manager_item_area)
	public LinearLayout managerArea;
	@ViewInject(id = R.id.customer_manager_service_complaint)
	public LinearLayout llServiceComPlaint;

	private Context mContext;
	private String username;
	private String password;
	/**
	 * The success handler draws avatars through fb, so it has to be configured before
	 * getCustomerManager runs.
	 */
	private FinalBitmap fb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		FinalActivity.initInjectedView(this);
		this.mContext = this;
		initView();
	}

	private void initView() {
		Option option = SerializableFileUtil.readerObject();
		// With no saved Option, username and password stay null, and the getBytes call in
		// getCustomerManager throws inside its try, which shows the request_exception toast.
		if(option != null){
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password =  cusomer.getCustomerPassword();
		}
		headTitle.setText(R.string.my_customer_manager);
		headTitle.setEnabled(false);
		llServiceComPlaint.setOnClickListener(this);
		
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.ico_car_logo);// 载入等待时的图片
		fb.configLoadfailImage(R.drawable.ico_car_logo);// 载入失败时的图片
		fb.configDisplayer(new CircleImageViewDisplayer());

		// The request is sent once per onCreate. Rows are only appended, so managerArea starts
		// from whatever the layout holds.
		getCustomerManager();
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_manager_service_complaint:
			startActivity(new Intent(this, CustomerServiceComplaintActivity.class));
			break;
		default:
			break;
		}
	}

	private void getCustomerManager() {
		// When offline, a toast is shown and managerArea keeps only its layout content; nothing
		// retries the request.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		
		AjaxParams params = new AjaxParams();
		params.put("conditionCode", getImei());
		try{
			// The credentials are encrypted the same way as elsewhere: UTF-8 bytes, then RSA with
			// RSA_PUBLIC_KEY, then Base64. Any exception stops the request.
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		}catch(Exception e){
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		
		Log.d("BaseActivity", ConstantUtils.CUSTOMER_MANAGER_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CUSTOMER_MANAGER_URL);
		
		FinalHttp fh = new FinalHttp();
		// onStart shows the progress dialog, and both onFailure and onSuccess hide it.
		fh.post(ConstantUtils.CUSTOMER_MANAGER_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast(mContext.getString(R.string.service_exception));
				disShowProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgress(mContext.getString(R.string.loading));
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.d("BaseActivity", t);
				LogClass.WriteLogToSdCard("BaseActivity", t);
				disShowProgress();
				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				if (result.getResultCode() != 0) {
					showShortToast(result.getResultMessage());
				} else {
					// "entity" is read back as a JSON string and then parsed into a list of
					// CustomerManager. A resultCode of 0 means success.
					String entity = obj.getObject("entity", String.class);
					List<CustomerManager> list = new ArrayList<CustomerManager>(
							JSONArray.parseArray(entity, CustomerManager.class));
					LayoutInflater layoutInflator = LayoutInflater.from(CustomerManagerActivity.this);
					for (final CustomerManager item : list) {
						if (item.getType() == 1 || item.getType() == 3) {// 销售经理和客服经理
							ImageView img = new ImageView(CustomerManagerActivity.this);
							img.setBackgroundResource(R.drawable.ico_system_list_divider);
							// The divider is one pixel high and is added before each row, so the
							// first row also has a divider above it.
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
							managerArea.addView(img, para);
							View itemView = layoutInflator.inflate(
									R.layout.activity_customer_manager_my_manager_item, managerArea, false);
							TextView titleTxt = (TextView) itemView.findViewById(R.id.manager_item_type);
							TextView nameTxt = (TextView) itemView.findViewById(R.id.manager_item_name);
							TextView telTxt = (TextView) itemView.findViewById(R.id.manager_item_tel);
							TextView signatureTxt = (TextView) itemView.findViewById(R.id.manager_item_signature);
							CircleImageView headImg  = (CircleImageView) itemView.findViewById(R.id.manager_user_logo);
							View dialTxt = itemView.findViewById(R.id.manager_item_dial_txt);
							// Because item is final, each listener holds its own row's manager.
							// ACTION_DIAL opens the dialer with "tel:" plus the phone number and
							// does not place the call.
							dialTxt.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse("tel:" + item.getPhone());
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(uri);
									startActivity(intent);
								}
							});
							// The row is added before its text is filled in; the text set
							// afterwards still shows, because setText updates a view that is
							// already attached.
							managerArea.addView(itemView);
							nameTxt.setText(item.getNickName());
							telTxt.setText(item.getPhone());
							signatureTxt.setText(item.getSignature());
							// The avatar loads from the headIcon value through fb, using the
							// loading and failure images set in initView.
							fb.display(headImg, item.getHeadIcon());
							// The row title comes from the manager's type; an unknown type gets an
							// empty title.
							switch (item.getType()) {
							case 1:
								titleTxt.setText(getString(R.string.sale_manager));
								break;
							case 2:
								titleTxt.setText(getString(R.string.after_sales_manager));
								break;
							case 3:
								titleTxt.setText(getString(R.string.customer_service_manager));
								break;
							default:
								titleTxt.setText("");
								break;
							}
						}
					}
				}
			}
		});
	}

}
