/*
 * Shows a sale complaint form where the user toggles any of ten complaint-type labels, writes a
 * description and submits it. Each toggle inverts the label's selected state and records the same
 * value under that type's numeric id in suggestTypesArray, so the view state and the array change
 * together. On submit, onClick checks the text and then isEmptyType. Only after both pass does
 * addCustomerComplaint join the selected ids, encrypt the stored user name and password with an
 * embedded public key, and post everything to the suggestion URL. The result code in the server's
 * reply decides which toast is shown.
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
 * @ClassName: CustomerSaleComplaintActivity 
 * @Description: 销售投诉界面
 *
 */
public class CustomerSaleComplaintActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set to this in onCreate and read later by the network check, the string lookups and the HTTP
	 * callbacks, which all run after onCreate has returned.
	 */
	private Context mContext;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	/**
	 * The click attribute makes the injection framework call goBack when the back area is tapped,
	 * so initView registers no listener for it.
	 */
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;

	@ViewInject(id = R.id.complaint_type_sale_ztfw)
	public TextView ztfwTxt;
	
	@ViewInject(id = R.id.complaint_type_sale_sjxl)
	public TextView sjxlTxt;

	@ViewInject(id = R.id.complaint_type_sale_jpjz)
	public TextView jpjzTxt;

	@ViewInject(id = R.id.complaint_type_sale_scsj)
	public TextView scsjTxt;

	@ViewInject(id = R.id.complaint_type_sale_bxjr)
	public TextView bxjrTxt;

	@ViewInject(id = R.id.complaint_type_sale_zyzs)
	public TextView zyzsTxt;

	@ViewInject(id = R.id.complaint_type_sale_clzl)
	public TextView clzlTxt;

	@ViewInject(id = R.id.complaint_type_sale_gcsj)
	public TextView gcsjTxt;

	@ViewInject(id = R.id.complaint_type_sale_xsjg)
	public TextView xsjgTxt;

	@ViewInject(id = R.id.complaint_type_sale_qt)
	public TextView qtTxt;

	@ViewInject(id = R.id.complaint_sale_content)
	public EditText contentTxt;

	@ViewInject(id = R.id.btn_complaint_sale_submit)
	public Button submitBtn;

	/**
	 * Filled in initView from the serialized Option and left null when nothing was read; a null
	 * value makes getBytes throw inside the try in addCustomerComplaint, so the request is
	 * dropped.
	 */
	private String username;

	private String password;
	
	/**
	 * Maps complaint-type id to whether that type is selected. Deselecting stores false instead of
	 * removing the key, so code must check the values, not size().
	 */
	private SparseBooleanArray suggestTypesArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager_sale_complait);
		// Must come after setContentView, because the injected ids are looked up in the inflated
		// layout, and before initView, which uses the injected fields.
		FinalActivity.initInjectedView(this);
		mContext = this;
        initView();
	}
	
	private void initView(){
		// Reads the saved options to get the login that the request later sends in encrypted form;
		// the fields stay unset when this returns null.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		// The argument is only an initial capacity; the keys are the type ids written in onClick,
		// which go up to 17 on this screen.
		suggestTypesArray = new SparseBooleanArray(12);
		headTitle.setText(R.string.my_customer_manager);
		headTitle.setEnabled(false);
		
		// Every type label and the submit button share this class's onClick, which dispatches on
		// the view id.
		ztfwTxt.setOnClickListener(this);
		sjxlTxt.setOnClickListener(this);
		jpjzTxt.setOnClickListener(this);
		scsjTxt.setOnClickListener(this);
		bxjrTxt.setOnClickListener(this);
		zyzsTxt.setOnClickListener(this);
		clzlTxt.setOnClickListener(this);
		gcsjTxt.setOnClickListener(this);
		xsjgTxt.setOnClickListener(this);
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
		// Stays true until an entry with a true value is found, so an array holding only false
		// entries (types toggled on and off again) still counts as empty.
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
		// Every type case works the same way: invert the view's selected state and store the new
		// state under that type's id. For example, tapping this label twice stores 12→true and
		// then 12→false.
		case R.id.complaint_type_sale_ztfw:
			if (ztfwTxt.isSelected()) {
				ztfwTxt.setSelected(false);
				suggestTypesArray.put(12, false);
			} else {
				ztfwTxt.setSelected(true);
				suggestTypesArray.put(12, true);
			}
			break;
		case R.id.complaint_type_sale_sjxl:
			if (sjxlTxt.isSelected()) {
				sjxlTxt.setSelected(false);
				suggestTypesArray.put(2, false);
			} else {
				sjxlTxt.setSelected(true);
				suggestTypesArray.put(2, true);
			}
			break;
		case R.id.complaint_type_sale_jpjz:
			if (jpjzTxt.isSelected()) {
				jpjzTxt.setSelected(false);
				suggestTypesArray.put(9, false);
			} else {
				jpjzTxt.setSelected(true);
				suggestTypesArray.put(9, true);
			}
			break;
		case R.id.complaint_type_sale_scsj:
			if (scsjTxt.isSelected()) {
				scsjTxt.setSelected(false);
				suggestTypesArray.put(16, false);
			} else {
				scsjTxt.setSelected(true);
				suggestTypesArray.put(16, true);
			}
			break;
		case R.id.complaint_type_sale_bxjr:
			if (bxjrTxt.isSelected()) {
				bxjrTxt.setSelected(false);
				suggestTypesArray.put(13, false);
			} else {
				bxjrTxt.setSelected(true);
				suggestTypesArray.put(13, true);
			}
			break;
		case R.id.complaint_type_sale_zyzs:
			if (zyzsTxt.isSelected()) {
				zyzsTxt.setSelected(false);
				suggestTypesArray.put(6, false);
			} else {
				zyzsTxt.setSelected(true);
				suggestTypesArray.put(6, true);
			}
			break;
		case R.id.complaint_type_sale_clzl:
			if (clzlTxt.isSelected()) {
				clzlTxt.setSelected(false);
				suggestTypesArray.put(14, false);
			} else {
				clzlTxt.setSelected(true);
				suggestTypesArray.put(14, true);
			}
			break;
		case R.id.complaint_type_sale_gcsj:
			if (gcsjTxt.isSelected()) {
				gcsjTxt.setSelected(false);
				suggestTypesArray.put(17, false);
			} else {
				gcsjTxt.setSelected(true);
				suggestTypesArray.put(17, true);
			}
			break;
		case R.id.complaint_type_sale_xsjg:
			if (xsjgTxt.isSelected()) {
				xsjgTxt.setSelected(false);
				suggestTypesArray.put(15, false);
			} else {
				xsjgTxt.setSelected(true);
				suggestTypesArray.put(15, true);
			}
			break;
		case R.id.complaint_type_sale_qt:
			if (qtTxt.isSelected()) {
				qtTxt.setSelected(false);
				suggestTypesArray.put(0, false);
			} else {
				qtTxt.setSelected(true);
				suggestTypesArray.put(0, true);
			}
			break;
		// Text is checked before types, so when both are missing only the text toast appears.
		// Length is tested without trimming, so text made only of spaces passes.
		case R.id.btn_complaint_sale_submit:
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
		// SparseBooleanArray keeps its keys in ascending order, so ids come out sorted whatever
		// the tap order. Selecting 12 and then 2 builds "2,12," and the trailing comma is cut
		// below to give "2,12".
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
			suggestTypeStr = suggestTypes.toString();
		}
		// When offline only a toast is shown; nothing is sent, and the selection and text stay as
		// they were.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			// This screen sends "1"; the service complaint screen posts to the same URL with "3".
			params.put("positionID", "1");
			params.put("suggestTypeIDs", suggestTypeStr);
			params.put("memo", contentTxt.getText().toString());
			params.put("conditionCode", getImei());
			try {
				// Each credential is UTF-8 encoded, encrypted with the embedded public key and
				// then Base64 encoded before it is stored as input1 or input2.
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
			// params carry the encrypted credentials, so only the URL is logged
			Log.d("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CUSTOMER_SUGGEST_ADD_URL); 
			FinalHttp fh = new FinalHttp();
			// The callback gets onStart before the request and then either onSuccess or onFailure;
			// both of those hide the progress shown in onStart.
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
					// Hidden before parsing, so the progress indicator goes away even if the reply
					// cannot be parsed.
					disShowProgress();
					JSONObject obj = JSONObject.parseObject(t);
					// Reads the "result" member of the reply. Code 0 shows the success toast and
					// any other code shows the server's message; in both cases the form stays open
					// and filled.
					ResultInfo result = obj.getObject("result",ResultInfo.class);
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
