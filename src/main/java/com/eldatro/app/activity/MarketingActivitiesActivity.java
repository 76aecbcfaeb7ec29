/*
 * Shows a paged, pull-to-refresh list of marketing entries fetched from the server, and opens
 * CarSimpleInfoActivity with an entry's image URL, title and memo when it is tapped. initView
 * loads the stored credentials and makes the first request. onRefresh and onLoadMore set the
 * shared page and isOnRefresh fields, then call getActivities. Its callbacks use those fields to
 * roll the page back after a failed load and to decide whether the list is cleared before new
 * entries are appended.
 */
package com.eldatro.app.activity;

import android.content.Context;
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
import com.eldatro.app.adapter.MarketingActivitiesAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.MarketInfo;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.XListView;

import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 营销活动
 * 
 */
public class MarketingActivitiesActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.x_list_view, itemClick = "mListviewItemClick")
	public XListView mXListView; // 列表

	private MarketingActivitiesAdapter adapter; // 用于适配营销活动信息的数据
	/**
	 * Set to this in onCreate before initView, which uses it to build the adapter and for toasts
	 * and the network check.
	 */
	private Context mContext;

	private String username; // 用户名
	private String password; // 密码

	/**
	 * 1-based page number sent as page, with pagesize sent as rows.
	 */
	private int page = 1;
	private int pagesize = 10;

	/**
	 * True for refresh, which clears the list on success; false for load-more, which appends and
	 * may roll the page back.
	 */
	private boolean isOnRefresh = false; // 控制刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_activities); // 加载布局文件
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}

	/**
	 * 初始化界面显示
	 */
	private void initView() {

		// 从本地文件取得用户名和密码
		Option option = SerializableFileUtil.readerObject();
		// With no stored Option, username and password stay null; encryption in getActivities then
		// throws, and the request is dropped with a request-error toast.
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}

		headTitle.setText(R.string.title_activity_marketing_activities);
		headTitle.setEnabled(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		
		adapter = new MarketingActivitiesAdapter(mContext);
		mXListView.setAdapter(adapter);
		
		// This first load runs with isOnRefresh false and page 1, so it appends to the empty
		// adapter, and a failure leaves page at 1.
		getActivities(); // 从服务器取得营销活动

	}

	/*
	 * 列表点击事件
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Takes the tapped entry from the adapter the list reports and hands its image URL, title
		// and memo to the detail screen as extras.
		Adapter ad = parent.getAdapter();
		MarketInfo info = (MarketInfo) ad.getItem(position);
		
		Intent intent = new Intent(this,CarSimpleInfoActivity.class);
		intent.putExtra("CarSimpleImgUrl", info.getImageURL());
		intent.putExtra("CarSimpleTitle", info.getTitle());
		intent.putExtra("CarSimpleContent", info.getMemo());
		startActivity(intent);
	}
	
	/**
	 * 从服务器获取营销活动信息
	 */
	private void getActivities() {
		if (!NetUtil.isNetworkAvailable(mContext)) { // 当无网络连接时
			showShortToast(mContext.getString(R.string.net_not_valid));
			// Example: if page 3 fails on load-more, page drops back to 2, so the next onLoadMore
			// requests 3 again.
			if (!isOnRefresh && page > 1) page--; // 未请求成功，页码回退
		} else {
			AjaxParams params = new AjaxParams();
			params.put("page", page + "");
			params.put("rows", pagesize +"");
			params.put("conditionCode", getImei());
			// Captured before the encrypted credentials are added, so this line must stay ahead of
			// the input1 and input2 puts.
			String paramsForLog = params.toString(); // 日志中不含加密后的账号密码
			try {
				// Both credentials are RSA-encrypted with the same embedded public key and
				// Base64-encoded; any failure here aborts the request before it is sent.
				String ec_username = RSACoder.encryptBASE64(
						RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(password.getBytes("UTF-8"),
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception)); // 请求异常
				return;
			}
			Log.d("BaseActivity", ConstantUtils.INFORMATION_URL + "-" + paramsForLog);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.INFORMATION_URL + "-" + paramsForLog);
			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.INFORMATION_URL, params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showShortToast(mContext
									.getString(R.string.service_exception)); // 服务器请求异常
							if (!isOnRefresh && page > 1) page--; // 未请求成功，页码回退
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
							JSONObject obj = JSONObject.parseObject(t);
							// A usable response holds a result object whose resultCode is 0, plus
							// a pageResult whose entity list carries the entries; any other
							// resultCode shows the server's message.
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);
							if (result == null) {
								showShortToast(mContext
										.getString(R.string.service_exception)); // 服务器请求异常
								if (!isOnRefresh && page > 1) page--; // 未请求成功，页码回退
							} else if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							
							} else {
								MarketInfo pageResult = obj.getObject("pageResult", MarketInfo.class);						
								List<MarketInfo> marketInfos = pageResult == null ? null : pageResult.getEntityList();
								
								// Load-more stays enabled only when a full page came back: with
								// pagesize 10, 10 entries enable it, while 4 entries or a missing
								// list disable it.
								mXListView.setPullLoadEnable(marketInfos == null ? !(marketInfos == null) : (marketInfos.size() >= pagesize ? true : false)); // 设置加载按钮可以使用
								
								// The list is cleared only here, after a successful refresh, so a
								// failed refresh keeps the entries already shown.
								if (isOnRefresh) {
									adapter.clearDateInList();
									Date date = new Date();
									mXListView.setRefreshTime(date.shortTime()); // 设置刷新时间
								}
								
								if (marketInfos != null) {							
									adapter.addDataToList(marketInfos);
								}
								
							}
						}
					});
		}		
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and stops the header and footer animations at once; the request's
		// progress dialog then shows loading.
		isOnRefresh = true;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		page = 1;
		getActivities();		

	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; since isOnRefresh is false, a failure reported as
		// missing network, request failure or a missing result moves it back.
		isOnRefresh = false;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		page++;
		getActivities();
	}
}
