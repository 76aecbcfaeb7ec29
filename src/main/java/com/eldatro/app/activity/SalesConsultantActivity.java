/*
 * Lists the customer managers of the type given by the launching intent and lets the user pick one
 * as their own. onCreate reads the stored login from the serialized Option, sets the title from
 * the type, wires the list and adapter, then posts a query whose results fill the adapter once.
 * Tapping an adapter item posts that manager's user ID to a second endpoint and closes the screen
 * on success. Both requests carry the type, getImei() as conditionCode, and the username and
 * password, each RSA-encrypted with the public key and Base64-encoded, as input1 and input2.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.eldatro.app.R;
import com.eldatro.app.adapter.SalesConsultantAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.CustomerManager;
import com.eldatro.app.bean.Option;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SalesConsultantActivity extends BaseActivity implements
		XListView.IXListViewListener, SalesConsultantAdapter.OnAdapterItemClickListener {

	@ViewInject(id = R.id.list_sales_consultant, itemClick = "mListviewItemClick")
	public XListView mListview;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;

	private SalesConsultantAdapter adapter;

	/**
	 * Filled from the stored Option in initView; with no saved Option both stay null, so getBytes
	 * throws inside the encryption try block and each request stops with the request_exception
	 * toast.
	 */
	private String username; // 登录用户名
	private String password; // 登录密码
	/**
	 * Read from the CustomerManagerType extra; it picks the title and is sent as the type
	 * parameter of both requests.
	 */
	private String managerType; // 顾问类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_consultant);
		mContext = this;
		// Must run after setContentView and before initView, because it fills the @ViewInject
		// fields that initView uses.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {

		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			managerType = intent.getStringExtra("CustomerManagerType");
		}

		// Compared case-insensitively; any other value, including null, leaves the title empty,
		// but the query is still sent with that type.
		if ("1".equalsIgnoreCase(managerType)) {
			headTitle.setText(R.string.title_activity_sales_consultant);
		} else if ("2".equalsIgnoreCase(managerType)) {
			headTitle.setText(R.string.title_activity_saled_consultant);
		} else if ("3".equalsIgnoreCase(managerType)) {
			headTitle.setText(R.string.title_activity_service_consultant);
		} else {
			headTitle.setText("");
		}

		headTitle.setEnabled(false);

		// Both pull gestures are off, so the empty onRefresh and onLoadMore are never needed and
		// the list is loaded only by the call at the end of initView.
		mListview.setPullRefreshEnable(false);

		mListview.setXListViewListener(this);

		mListview.setPullLoadEnable(false);

		adapter = new SalesConsultantAdapter(mContext);
		// Selection goes through the adapter's own click callback; the XListView item-click
		// handler mListviewItemClick does nothing.
		adapter.setItemClickListener(this);
		mListview.setAdapter(adapter);

		getCustomerManager();

	}

	/**
	 * ListView里的Item单击事件
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void OnAdapterItemClick(int position) {
		// The position indexes the adapter's current list, and the manager's numeric user ID is
		// sent as its decimal string, for example 42 becomes "42".
		CustomerManager manager = adapter.getAdapterList().get(position);
		setCustomer(String.valueOf(manager.getUserID()));
		
	}

	/**
	 * 获得我的客户经理列表
	 */
	private void getCustomerManager() {
		// Without a network only a toast is shown and nothing is requested.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("type", managerType);
			params.put("conditionCode", getImei());

			// 加密处理
			try {
				// Each credential is encoded as UTF-8, encrypted with the public key and
				// Base64-encoded; any exception here aborts the request before anything is sent.
				String ec_username = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);

			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}

			// 参数中含加密的账号和密码，不写入日志
			Log.d("BaseActivity", ConstantUtils.QUERY_CUSTOMER_MANAGER_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.QUERY_CUSTOMER_MANAGER_URL);

			// onStart shows the loading dialog, and both onSuccess and onFailure dismiss it, so
			// every started request clears its progress.
			FinalHttp fh = new FinalHttp();

			fh.post(ConstantUtils.QUERY_CUSTOMER_MANAGER_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							showShortToast(mContext
									.getString(R.string.service_exception));

							disShowProgress();
						}

						@Override
						public void onStart() {
							super.onStart();

							showProgress(mContext
									.getString(R.string.loading));
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("BaseActivity", t);

							disShowProgress();
							
							// The body is a JSON object whose result holds resultCode and
							// resultMessage; only code 0 goes on to read the entity, any other
							// code shows the server's message.
							com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject
									.parseObject(t);
							com.eldatro.app.bean.ResultInfo result = obj.getObject(
									"result", com.eldatro.app.bean.ResultInfo.class);

							if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							} else {

								// entity is read as a JSON array string and parsed into
								// CustomerManager objects, which are handed to addDataToList; a
								// missing entity leaves the list as it was.
								String entity = obj.getObject("entity",String.class);
								if (entity != null) {
									List<CustomerManager> list  = new ArrayList<CustomerManager>(JSONArray.parseArray(entity, CustomerManager.class));
									if (list != null) {
										adapter.addDataToList(list);
									}
								}

							}

						}

					});
		}
	}
	/**
	 * 设置客户经理
	 */
	private void setCustomer(String userid) {
		// Builds the same request as getCustomerManager plus the chosen userID.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userID", userid);		
			params.put("type", managerType);
			params.put("conditionCode", getImei());

			// 加密处理
			try {
				String ec_username = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);

			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}

			// 参数中含加密的账号和密码，不写入日志
			Log.d("BaseActivity", ConstantUtils.SET_MY_CUSTOMER_MANAGER_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.SET_MY_CUSTOMER_MANAGER_URL);

			FinalHttp fh = new FinalHttp();

			fh.post(ConstantUtils.SET_MY_CUSTOMER_MANAGER_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							showShortToast(mContext
									.getString(R.string.service_exception));

							disShowProgress();
						}

						@Override
						public void onStart() {
							super.onStart();

							showProgress(mContext
									.getString(R.string.loading));
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("BaseActivity", t);

							disShowProgress();
							
							com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject
									.parseObject(t);
							com.eldatro.app.bean.ResultInfo result = obj.getObject(
									"result", com.eldatro.app.bean.ResultInfo.class);

							if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							} else {
								// On resultCode 0 the success toast is shown and the activity
								// finishes, returning to the screen that started it.
								showShortToast(mContext
										.getString(R.string.sales_consultant_successful));
								finish();
							}

						}

					});
		}
	}

}
