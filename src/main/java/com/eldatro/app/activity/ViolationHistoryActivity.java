/*
 * Shows a driver's violation records in a list that cannot be pulled to refresh or load more.
 * onCreate injects the views, then initView reads the stored Option for the customer's credentials
 * and the first vehicle's plate, sets up the XListView and its adapter, and calls
 * getViolationInfos once. That method posts the encrypted credentials and device code
 * asynchronously, and the success callback hands the returned entityList to the adapter. The
 * username and password fields are written in initView and read in getViolationInfos, so the
 * request depends on initView running first.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.ViolationHistoryAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.ViolationHistoryInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.XListView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Lists the violation history for the first vehicle in the stored Option. Tapping a row opens that
 * violation in ViolationDetailActivity.
 */
public class ViolationHistoryActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(id = R.id.climg_violation_user_logo)
	public CircleImageView headIcon;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.x_list_view, itemClick = "mListviewItemClick")
	public XListView mXListView;
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;

	private ViolationHistoryAdapter adapter;

	/**
	 * Filled from the stored Customer in initView and encrypted into input1 and input2 by
	 * getViolationInfos.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation_history);
		// Injection must follow setContentView so the annotated ids resolve, and precede initView,
		// which uses headTitle and mXListView.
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

			List<TotalInfo> totalInfos = option.getTotalInfos();
			// With no vehicles stored the whole method returns here, so the list is never set up
			// and no request is sent.
			if (totalInfos == null || totalInfos.size() < 1)
				return;
			// Only the first vehicle in totalInfos is used, and its plate becomes the header
			// title.
			TotalInfo totalInfo = totalInfos.get(0);
			VehicleBasicInfo basicInfo = totalInfo.vehicleBasicInfo;
			if (basicInfo != null) {
				String platNumberStr = basicInfo.plateNumber;
				headTitle.setText(platNumberStr);
				headTitle.setEnabled(false);
			}
		}

		// Both pull-to-refresh and load-more are turned off, which is why onRefresh and onLoadMore
		// are empty; the list is filled only by the single request below.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(false);
		adapter = new ViolationHistoryAdapter(mContext);
		mXListView.setAdapter(adapter);

		getViolationInfos();
	}

	/**
	 * This is bound by name through the itemClick string on mXListView, so renaming it breaks the
	 * binding. ViolationDetailActivity reads the extras under these exact keys.
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row object comes from the adapter the list reports for the tapped position, and the
		// cast expects a ViolationHistoryInfo there.
		Adapter ada = parent.getAdapter();
		ViolationHistoryInfo info = (ViolationHistoryInfo) ada
				.getItem(position);
		Intent intent = new Intent(this, ViolationDetailActivity.class);
		intent.putExtra("ViolationdeductScore", info.deductScore);
		intent.putExtra("Violationcontent", info.content);
		intent.putExtra("Violationdatestr", info.datestr);
		intent.putExtra("Violationarea", info.area);
		intent.putExtra("Violationdeal", info.deal);
		intent.putExtra("Violationstatus", info.status);
		intent.putExtra("ViolationbreakrulesCode", info.breakrulesCode);
		intent.putExtra("Violationpenalty", info.penalty);

		startActivity(intent);
	}

	public void getViolationInfos() {
		// Offline, the user gets a toast and no request is made.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		AjaxParams params = new AjaxParams();
		// The refresh flag is sent as 1 on every call.
		params.put("refresh", "1");
		params.put("conditionCode", getImei());
		try {
			// Each credential is UTF-8 encoded, encrypted by RSACoder with the embedded key
			// string, then Base64-encoded for input1 and input2; any failure in either step shows
			// a toast and aborts the request.
			String ec_username = RSACoder.encryptBASE64(RSACoder
					.encryptByPublicKey(username.getBytes("UTF-8"),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder
					.encryptByPublicKey(password.getBytes("UTF-8"),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		// The request parameters carry the login credentials, so only the URL is logged
		Log.d("BaseActivity", ConstantUtils.QUERY_VIOLATION_HISTORY_URL);
		LogClass.WriteLogToSdCard("BaseActivity",
				ConstantUtils.QUERY_VIOLATION_HISTORY_URL);

		// The post is asynchronous: onStart shows the progress dialog, and onFailure and onSuccess
		// each hide it.
		FinalHttp fh = new FinalHttp();
		fh.post(ConstantUtils.QUERY_VIOLATION_HISTORY_URL, params,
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
						showProgress(mContext.getString(R.string.loading));
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d("BaseActivity", t);
						LogClass.WriteLogToSdCard("BaseActivity", t);
						disShowProgress();

						// A missing result object counts as a service error and a nonzero
						// resultCode shows the server's own message. Only code 0 goes on to read
						// pageResult.
						JSONObject obj = JSONObject.parseObject(t);
						ResultInfo result = obj.getObject("result",
								ResultInfo.class);
						if (result == null) {
							showShortToast(mContext
									.getString(R.string.service_exception));
						} else if (result.getResultCode() != 0) {
							showShortToast(result.getResultMessage());
						} else {
							ViolationHistoryInfo pageResult = obj
									.getObject("pageResult",
											ViolationHistoryInfo.class);
							// pageResult is parsed as a ViolationHistoryInfo whose entityList
							// holds the rows; a missing pageResult or list leaves the adapter
							// unchanged.
							List<ViolationHistoryInfo> cars = pageResult == null ? null
									: pageResult.entityList;
							if (cars != null) {
								adapter.addDataToList(cars);
							}
						}

					}

				});
	}

	/**
	 * Empty because pull refresh and load more are disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
	}

	public void goBack(View view) {
		finish();
	}

}
