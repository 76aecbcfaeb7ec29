/*
 * Shows the service complaint form, with four type labels, a text field and a submit button, and
 * follows the same flow as the sale complaint screen. Tapping a label inverts its selected state
 * and stores that value under its type id (18, 19, 20 or 0) in suggestTypesArray. Submit needs
 * non-empty text and at least one true entry. addCustomerComplaint then posts the sorted ids, the
 * text, the device id and the encrypted stored login. Compared with the sale screen, only
 * positionID "3" and the set of type ids differ.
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
 * 
 * @ClassName: CustomerServiceComplaintActivity 
 * @Description: 服务投诉界面
 *
 */
public class CustomerServiceComplaintActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Kept for the network check, string lookups and HTTP callbacks, which run after onCreate has
	 * returned.
	 */
	private Context mContext;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;

	@ViewInject(id = R.id.complaint_type_service_fwtd)
	public TextView fwtdTxt;

	@ViewInject(id = R.id.complaint_type_service_cljg)
	public TextView cljgTxt;

	@ViewInject(id = R.id.complaint_type_service_fwjy)
	public TextView fwjyTxt;

	@ViewInject(id = R.id.complaint_type_service_qt)
	public TextView qtTxt;

	@ViewInject(id = R.id.complaint_service_content)
	public EditText contentTxt;

	@ViewInject(id = R.id.btn_complaint_service_submit)
	public Button submitBtn;

	/**
	 * Stays null when no saved Option exists; encryption then throws in addCustomerComplaint and
	 * no request is sent.
	 */
	private String username;

	private String password;
	
	/**
	 * Type id → selected flag. Deselected types remain as false entries, which is why emptiness is
	 * judged by the values.
	 */
	private SparseBooleanArray suggestTypesArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager_service_complait);
		// Runs after setContentView so the injected views exist, and before initView, which uses
		// them.
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}

	private void initView() {
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		// The argument is only an initial capacity; this screen uses four keys: 0, 18, 19 and 20.
		suggestTypesArray = new SparseBooleanArray(12);
		headTitle.setText(R.string.customer_service_complaint);
		headTitle.setEnabled(false);

		fwtdTxt.setOnClickListener(this);
		cljgTxt.setOnClickListener(this);
		fwjyTxt.setOnClickListener(this);
		qtTxt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	public void goBack(View view) {
		finish();
	}
	
	/**
	 * 
	 * @Title: isEmptyType 
	 * @Description: 判断投诉类型是否为空
	 * @return boolean
	 */
	private boolean isEmptyType(){
		// Returns false as soon as one entry is true; entries that are all false count as no
		// selection.
		boolean res = true;
		for (int i = 0; i < suggestTypesArray.size(); i++) {  
		      int key = suggestTypesArray.keyAt(i);  
		      if (suggestTypesArray.get(key)){
		    	  res = false;
		    	  break;
		      }  
		}  
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case inverts the label's selected state and stores the same value, e.g. a first tap
		// stores 18→true and a second stores 18→false.
		case R.id.complaint_type_service_fwtd:
			if (fwtdTxt.isSelected()) {
				fwtdTxt.setSelected(false);
				suggestTypesArray.put(18, false);
			} else {
				fwtdTxt.setSelected(true);
				suggestTypesArray.put(18, true);
			}
			break;
		case R.id.complaint_type_service_cljg:
			if (cljgTxt.isSelected()) {
				cljgTxt.setSelected(false);
				suggestTypesArray.put(19, false);
			} else {
				cljgTxt.setSelected(true);
				suggestTypesArray.put(19, true);
			}
			break;
		case R.id.complaint_type_service_fwjy:
			if (fwjyTxt.isSelected()) {
				fwjyTxt.setSelected(false);
				suggestTypesArray.put(20, false);
			} else {
				fwjyTxt.setSelected(true);
				suggestTypesArray.put(20, true);
			}
			break;
		case R.id.complaint_type_service_qt:
			if (qtTxt.isSelected()) {
				qtTxt.setSelected(false);
				suggestTypesArray.put(0, false);
			} else {
				qtTxt.setSelected(true);
				suggestTypesArray.put(0, true);
			}
			break;
		case R.id.btn_complaint_service_submit:
			// Text is required before the type check runs, and untrimmed text made of spaces
			// counts as filled in.
			if (contentTxt.getText().toString().length() < 1) {
				showShortToast("请填写投诉或建议");
			} else if (isEmptyType()) {
				showShortToast("请选择投诉类型");
			} else {
				addCustomerComplaint();
			}
			break;
		}
	}
	
	/**
	 * 
	 * @Title: addCustomerComplaint 
	 * @Description: 添加客户投诉建议
	 */
	private void addCustomerComplaint(){
		StringBuilder suggestTypes = new StringBuilder();
		// Keys come out in ascending order, so selecting 20 and then 0 gives "0,20," and the
		// trailing comma is removed below to give "0,20".
		for (int i = 0; i < suggestTypesArray.size(); i++) {  
		      int key = suggestTypesArray.keyAt(i);  
		      if (suggestTypesArray.get(key)){
		    	  suggestTypes.append(key);
		    	  suggestTypes.append(",");
		      }  
		}  
		String suggestTypeStr;
		if (suggestTypes.length() > 0){
			suggestTypeStr = suggestTypes.substring(0, suggestTypes.length() - 1);
		}else{
			// Gives an empty string; this runs only when no type is selected, which onClick's
			// check prevents.
			suggestTypeStr = suggestTypes.toString();
		}
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			// The sale complaint screen sends "1" to the same URL; this screen is told apart by
			// "3".
			params.put("positionID", "3");
			params.put("suggestTypeIDs", suggestTypeStr);
			params.put("memo", contentTxt.getText().toString());
			params.put("conditionCode", getImei());
			try {
				// UTF-8 bytes are encrypted with the embedded public key and Base64 encoded; the
				// results become input1 and input2.
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				// A failure, such as a null credential, ends the method here with a toast, so the
				// post below is never made.
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
			// params carry the encrypted credentials, so only the URL is logged
			Log.d("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL); 
			FinalHttp fh = new FinalHttp();
			// onStart shows progress, and either onSuccess or onFailure follows and hides it.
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
					// Hidden before parsing, so a reply that cannot be parsed does not leave the
					// progress indicator showing.
					disShowProgress();
					JSONObject obj = JSONObject.parseObject(t);
					ResultInfo result = obj.getObject("result",ResultInfo.class);
					// A result code of 0 means success; any other code shows the server's message,
					// and the form is left filled in either way.
					if (result.getResultCode() != 0) {
						showShortToast(result.getResultMessage());
					} else {
						showShortToast("投诉建议提交成功");
					}
				}
			});
		}
	}

}
