/*
 * Shows a list of insurance companies fetched from the server and returns the one the user taps to
 * the activity that started it. initView reads the saved credentials, sets up the XListView with
 * pull refresh and pull load both off, attaches ListAdapter and starts one GET request. The
 * response's "entity" array is appended to insuranceLists, which the adapter reads directly.
 * Tapping a row puts the company name, id and service phone into the result intent with RESULT_OK
 * and finishes.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.InsuranceCompanyInfo;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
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

/**
 * 保险公司选择界面
 *
 */
public class InsuranceCompanySelectActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Taken from the saved customer; null when no Option was saved, which makes
	 * getInsuranceCompanyList stop in its catch branch.
	 */
	private String username, password;

	/**
	 * Backing list for ListAdapter, filled only by the success callback; the adapter learns of
	 * changes only through notifyDataSetChanged.
	 */
	public List<InsuranceCompanyInfo> insuranceLists = new ArrayList<InsuranceCompanyInfo>();

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack; // 返回键

	@ViewInject(id = R.id.x_ListView, itemClick = "mListviewItemClick")
	public XListView mListView;

	// 数据适配器
	private ListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_company);
		mContext = this;
		// 注入view
		FinalActivity.initInjectedView(this);

		initView();
	}

	private void initView() {
		
		Option op = SerializableFileUtil.readerObject();
		if(op != null){
			Customer cus = op.getCustomer();
			username = cus.getCustomerUserName();
			password = cus.getCustomerPassword();
		}

		headTitle.setText(R.string.title_activity_insurance_company_info);
		headTitle.setEnabled(false);
		// xlistview 相关设置
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// 为列表设置监听事件
		mListView.setXListViewListener(this);

		mListAdapter = new ListAdapter(mContext);
		mListView.setAdapter(mListAdapter);

		// Called once per creation; because results are appended, a second call would duplicate
		// the rows.
		getInsuranceCompanyList();

	}
	
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		Adapter ada = mListView.getAdapter();
		InsuranceCompanyInfo info = (InsuranceCompanyInfo) ada.getItem(position);
		
		// The intent only carries extras back through setResult; the caller reads the three keys
		// below in its result handler.
		Intent intent = new Intent(this,ViolationDetailActivity.class);
		intent.putExtra("InsuranceCompanyName",info.getName());
		intent.putExtra("InsuranceCompanyId",info.getInsuranceCompanyID());
		intent.putExtra("InsuranceCompanyPhone",info.getCustomerServicePhone());
		this.setResult(RESULT_OK, intent);
		
		finish();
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
	
	// 获取保险公司列表
	@SuppressWarnings("deprecation")
	private void getInsuranceCompanyList() {

		AjaxParams params = new AjaxParams();
		// Same credential encoding as the DriverInfoActivity submit: the device IMEI plus the
		// credentials encrypted with the public key and Base64-encoded as input1 and input2.
		params.put("conditionCode", getImei());
		
		String ec_username = "";
		String ec_pwd = "";
		try{
			ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch(Exception ec){
			ec.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		
		Log.d("BaseActivity", ConstantUtils.QUERY_INSURANCE_COMPANY_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.QUERY_INSURANCE_COMPANY_URL);
		
		FinalHttp fh = new FinalHttp();
		fh.get(ConstantUtils.QUERY_INSURANCE_COMPANY_URL, params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast(mContext
								.getString(R.string.service_exception));
						// Both the failure and success callbacks hide the progress dialog opened
						// in onStart, so it does not stay up after the request ends.
						disShowProgress();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgress(mContext.getString(R.string.loading));
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d("BaseActivity", t);
						LogClass.WriteLogToSdCard("BaseActivity", t);
						disShowProgress();

						JSONObject obj = JSONObject.parseObject(t);
						ResultInfo resultInfo = obj.getObject("result",
								ResultInfo.class);
						// A non-zero result code shows the server message and leaves the list
						// unchanged; code 0 parses "entity" as an array of InsuranceCompanyInfo.
						if (resultInfo.getResultCode() != 0) {
							showShortToast(resultInfo.getResultMessage());
						} else {

							List<InsuranceCompanyInfo> lists = JSON.parseArray(
									obj.getString("entity"),
									InsuranceCompanyInfo.class);
							// A null parse result adds nothing, but the list is still refreshed.
							if (lists != null) {
								insuranceLists.addAll(lists);
							}

							mListAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	// 列表适配器
	class ListAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count is zero while nothing has loaded, so the list shows no rows until the
			// success callback fills insuranceLists.
			return insuranceLists == null ? 0 : insuranceLists.size();
		}

		@Override
		public Object getItem(int position) {
			return insuranceLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their TextViews cached in a ViewHolder tag; recycled rows
			// only get new text.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_insurance_company_item, parent,
						false);

				holder = new ViewHolder();
				holder.companyName = (TextView) convertView
						.findViewById(R.id.tv_insurance_company_name);
				holder.companyTel = (TextView) convertView
						.findViewById(R.id.tv_insurance_company_tel);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InsuranceCompanyInfo item = insuranceLists.get(position);
			holder.companyName.setText(item.getName());
			holder.companyTel.setText(item.getCustomerServicePhone());

			return convertView;
		}

		/**
		 * View holder
		 * 
		 */
		public class ViewHolder {

			public TextView companyName;

			public TextView companyTel;

		}
	}
}
