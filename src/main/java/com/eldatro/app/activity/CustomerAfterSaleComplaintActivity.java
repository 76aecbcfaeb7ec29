/*
 * Records a customer's after-sale complaint and sends it to the server. Tapping one of the twelve
 * type views toggles that view's selected state and stores the choice under a fixed integer key in
 * suggestTypesArray. The submit button first checks that text was entered and that at least one
 * type is selected, then calls addCustomerComplaint. That method joins the selected keys into a
 * comma list, encrypts the stored credentials and posts everything to CUSTOMER_SUGGEST_ADD_URL.
 * The server's result message, or a success message, is shown as a toast.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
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

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 客户售后投诉
 * 
 */
public class CustomerAfterSaleComplaintActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.complaint_type_pjzl)
	public TextView pjzlTxt;// 配件质量
	@ViewInject(id = R.id.complaint_type_sjxl)
	public TextView sjxlTxt;
	@ViewInject(id = R.id.complaint_type_lpsp)
	public TextView lpspTxt;
	@ViewInject(id = R.id.complaint_type_wxjg)
	public TextView wxjgTxt;// 维修价格
	@ViewInject(id = R.id.complaint_type_shfw)
	public TextView shfwTxt;// 售后服务
	@ViewInject(id = R.id.complaint_type_cwjs)
	public TextView cwjsTxt;
	@ViewInject(id = R.id.complaint_type_zyzs)
	public TextView zyzsTxt;
	@ViewInject(id = R.id.complaint_type_cjsb)
	public TextView cjsbTxt;
	@ViewInject(id = R.id.complaint_type_wxzl)
	public TextView wxzlTxt;
	@ViewInject(id = R.id.complaint_type_pjgy)
	public TextView pjgyTxt;
	@ViewInject(id = R.id.complaint_type_jpjz)
	public TextView jpjzTxt;
	@ViewInject(id = R.id.complaint_type_qt)
	public TextView qtTxt;// 其他

	@ViewInject(id = R.id.complaint_content)
	public EditText contentTxt;
	@ViewInject(id = R.id.btn_complaint_submit)
	public Button submitBtn;

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;

	/**
	 * username and password are read from the saved Option in initView. If no Option was saved
	 * they stay null, so the getBytes call in addCustomerComplaint throws inside its try and only
	 * the request_exception toast is shown.
	 */
	private Context mContext;
	private String username;
	private String password;
	/**
	 * Maps each complaint type key (0 to 11) to whether it is selected. A key is added only when
	 * its view is first tapped, so types never touched have no entry at all.
	 */
	private SparseBooleanArray suggestTypesArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager_after_sale_complait);
		FinalActivity.initInjectedView(this);
		this.mContext = this;
		initView();
	}

	private void initView() {
		Option option = SerializableFileUtil.readerObject();
		if(option != null){
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password =  cusomer.getCustomerPassword();
		}
		// The 12 is only an initial capacity that matches the twelve type views; the array starts
		// empty.
		suggestTypesArray = new SparseBooleanArray(12);
		headTitle.setText(R.string.my_customer_manager);
		headTitle.setEnabled(false);
		pjzlTxt.setOnClickListener(this);
		sjxlTxt.setOnClickListener(this);
		lpspTxt.setOnClickListener(this);
		wxjgTxt.setOnClickListener(this);
		shfwTxt.setOnClickListener(this);
		cwjsTxt.setOnClickListener(this);
		zyzsTxt.setOnClickListener(this);
		cjsbTxt.setOnClickListener(this);
		wxzlTxt.setOnClickListener(this);
		pjgyTxt.setOnClickListener(this);
		jpjzTxt.setOnClickListener(this);
		qtTxt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	public void goBack(View view) {
		finish();
	}
	
	/**
	 * Returns true unless some stored key maps to true. A type tapped twice is stored as false, so
	 * it still counts as empty; for example, only pjzlTxt tapped twice gives {1=false} and a
	 * result of true.
	 */
	private boolean isEmptyType(){
		boolean res = true;
		for(int i = 0; i < suggestTypesArray.size();i++){
			int key = suggestTypesArray.keyAt(i);
			if(suggestTypesArray.get(key)){
				res = false;
				break;
			}
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		// Each type case flips the view's selected state and writes the new state under that
		// type's key. The keys do not follow the view order: wxjgTxt uses 10, cjsbTxt uses 11, and
		// qtTxt uses 0.
		switch (v.getId()) {
		case R.id.complaint_type_pjzl:
			if(pjzlTxt.isSelected()){
				pjzlTxt.setSelected(false);
				suggestTypesArray.put(1, false);
			}else{
				pjzlTxt.setSelected(true);
				suggestTypesArray.put(1, true);
			}
			break;
		case R.id.complaint_type_sjxl:
			if(sjxlTxt.isSelected()){
				sjxlTxt.setSelected(false);
				suggestTypesArray.put(2, false);
			}else{
				sjxlTxt.setSelected(true);
				suggestTypesArray.put(2, true);
			}
			break;
		case R.id.complaint_type_lpsp:
			if(lpspTxt.isSelected()){
				lpspTxt.setSelected(false);
				suggestTypesArray.put(3, false);
			}else{
				lpspTxt.setSelected(true);
				suggestTypesArray.put(3, true);
			}
			break;
		case R.id.complaint_type_wxjg:
			if(wxjgTxt.isSelected()){
				wxjgTxt.setSelected(false);
				suggestTypesArray.put(10, false);
			}else{
				wxjgTxt.setSelected(true);
				suggestTypesArray.put(10, true);
			}
			break;
		case R.id.complaint_type_shfw:
			if(shfwTxt.isSelected()){
				shfwTxt.setSelected(false);
				suggestTypesArray.put(4, false);
			}else{
				shfwTxt.setSelected(true);
				suggestTypesArray.put(4, true);
			}
			break;
		case R.id.complaint_type_cwjs:
			if(cwjsTxt.isSelected()){
				cwjsTxt.setSelected(false);
				suggestTypesArray.put(5, false);
			}else{
				cwjsTxt.setSelected(true);
				suggestTypesArray.put(5, true);
			}
			break;
		case R.id.complaint_type_zyzs:
			if(zyzsTxt.isSelected()){
				zyzsTxt.setSelected(false);
				suggestTypesArray.put(6, false);
			}else{
				zyzsTxt.setSelected(true);
				suggestTypesArray.put(6, true);
			}
			break;
		case R.id.complaint_type_cjsb:
			if(cjsbTxt.isSelected()){
				cjsbTxt.setSelected(false);
				suggestTypesArray.put(11, false);
			}else{
				cjsbTxt.setSelected(true);
				suggestTypesArray.put(11, true);
			}
			break;
		case R.id.complaint_type_wxzl:
			if(wxzlTxt.isSelected()){
				wxzlTxt.setSelected(false);
				suggestTypesArray.put(7, false);
			}else{
				wxzlTxt.setSelected(true);
				suggestTypesArray.put(7, true);
			}
			break;
		case R.id.complaint_type_pjgy:
			if(pjgyTxt.isSelected()){
				pjgyTxt.setSelected(false);
				suggestTypesArray.put(8, false);
			}else{
				pjgyTxt.setSelected(true);
				suggestTypesArray.put(8, true);
			}
			break;
		case R.id.complaint_type_jpjz:
			if(jpjzTxt.isSelected()){
				jpjzTxt.setSelected(false);
				suggestTypesArray.put(9, false);
			}else{
				jpjzTxt.setSelected(true);
				suggestTypesArray.put(9, true);
			}
			break;
		case R.id.complaint_type_qt:
			if(qtTxt.isSelected()){
				qtTxt.setSelected(false);
				suggestTypesArray.put(0, false);
			}else{
				qtTxt.setSelected(true);
				suggestTypesArray.put(0, true);
			}
			break;
		case R.id.btn_complaint_submit:
			// Only an empty field is rejected; text made only of spaces passes this check.
			if(contentTxt.getText().toString().length() < 1){
				showShortToast("请填写投诉或建议");
				break;
			}
			if(isEmptyType()){
				showShortToast("请选择投诉类型");
				break;
			}
			// Once this returns, control falls into default, which only breaks.
			addCustomerComplaint();
		default:
			break;
		}
	}
	
	private void addCustomerComplaint(){
		// SparseBooleanArray.keyAt walks keys in ascending order, so the list is sorted whatever
		// order the taps came in. For example, tapping wxjgTxt (10), then qtTxt (0), then pjzlTxt
		// (1) builds "0,1,10,".
		StringBuilder suggestTypes = new StringBuilder();
		for(int i = 0; i < suggestTypesArray.size();i++){
			int key = suggestTypesArray.keyAt(i);
			if(suggestTypesArray.get(key)){
				suggestTypes.append(key);
				suggestTypes.append(",");
			}
		}
		String suggestTypeStr;
		// Removes the trailing comma, so "0,1,10," becomes "0,1,10". The else branch yields an
		// empty string, which happens only when no key is true.
		if (suggestTypes.length() > 0) {
			suggestTypeStr = suggestTypes.substring(0, suggestTypes.length() - 1);
		} else {
			suggestTypeStr = suggestTypes.toString();
		}
		
		// The network check runs before any parameters or encryption, so no request is built when
		// offline.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		
		AjaxParams params = new AjaxParams();
		params.put("positionID", "2");
		params.put("suggestTypeIDs", suggestTypeStr);
		params.put("memo", contentTxt.getText().toString());
		params.put("conditionCode", getImei());
		
		try{
			// Each credential is turned into UTF-8 bytes, encrypted with RSA_PUBLIC_KEY, then
			// Base64 encoded. Any exception here ends the method before the post.
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		}catch(Exception e){
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		
		Log.d("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL);
		
		FinalHttp fh = new FinalHttp();
		// FinalHttp calls onStart before sending, which shows the progress dialog; onFailure and
		// onSuccess both hide it again.
		fh.post(ConstantUtils.CUSTOMER_SUGGEST_ADD_URL, params, new AjaxCallBack<String>() {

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
				// The response must hold a "result" object. A resultCode of 0 means the complaint
				// was accepted; any other code shows the server's own message.
				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				if (result.getResultCode() != 0) {
					showShortToast(result.getResultMessage());
				} else {
					showShortToast("投诉建议提交成功");
				}
			}
		});
	}

}
