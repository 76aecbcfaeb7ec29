/*
 * Shows a paged, pull-to-refresh list of system messages of one type. The type comes from the
 * Intent extra "msgType" and chooses both the header title and the adapter. Each request sends the
 * type, page index, page size and device IMEI, plus the stored username and password, each
 * RSA-encrypted with a public key and Base64-encoded. onRefresh resets to page 1 and marks the
 * next result to replace the list; onLoadMore moves to the next page and appends. Every failure
 * path calls rollbackPage, so a failed load-more can be retried with the same page number.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.SystemMsgListAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemMsgListItem;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.XListView;
import com.eldatro.app.widget.XListView.IXListViewListener;

import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SystemMsgListActivity extends BaseActivity implements
		IXListViewListener {
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.list_system_msg, itemClick = "mListviewItemClick")
	public XListView mListview;

	private SystemMsgListAdapter adapter;
	/**
	 * Page numbers start at 1; each request asks for pagesize (10) rows.
	 */
	private int page = 1;
	private int pagesize = 10;
	private String username;
	private String password;
	private int msgType;
	/**
	 * True when the current request came from onRefresh. It decides whether a success clears the
	 * adapter and whether rollbackPage touches page.
	 */
	private boolean isResetRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msglist);
		mContext = this;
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
			// Defaults to 0 when the extra is absent; getCurrentTitle maps that to the default
			// title.
			msgType = intent.getIntExtra("msgType", 0);
		}
		headTitle.setText(getCurrentTitle(msgType));
		headTitle.setEnabled(false);
		adapter = new SystemMsgListAdapter(this, msgType);
		mListview.setAdapter(adapter);
		mListview.setPullRefreshEnable(true);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(true);
		// The first load runs as a refresh, so it starts at page 1 and stamps the refresh time.
		onRefresh();
	}

	public void mListviewItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	public void goBack(View v) {
		finish();
	}

	// 根据类型设定顶部标题
	private int getCurrentTitle(int msgType) {
		// Type 0 and any type not listed below fall back to the same title as type 3.
		int result = R.string.set_system_launch_open;
		switch (msgType) {
		case 3:
			result = R.string.set_system_launch_open;
			break;
		case 9:
			result = R.string.set_system_nianshengdaoqi;
			break;
		case 10:
			result = R.string.set_system_baoxiangdaoqi;
			break;
		case 4:
			result = R.string.set_system_guzhang;
			break;
		case 7:
			result = R.string.set_system_duandian;
			break;
		case 6:
			result = R.string.set_system_didianya;
			break;
		case 8:
			result = R.string.set_system_baoyan;
			break;
		}
		return result;
	}

	/**
	 * 根据消息类型返回相应信息列表
	 * 
	 * @param msgType
	 */
	private void getSystemTypeMsgs(int msgType) {
		// With no network, the page bump from onLoadMore is undone before any request is made.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			rollbackPage();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("msgType", msgType + "");
		params.put("pageIndex", page + "");
		params.put("pageSize", pagesize + "");
		params.put("conditionCode", getImei());
		// Captured before input1 and input2 are added, so the log line excludes the encrypted
		// credentials.
		String logParams = params.toString();
		try {
			// Each credential is encoded as UTF-8 bytes, encrypted with the public key, then
			// Base64-encoded.
			String ec_username = RSACoder.encryptBASE64(RSACoder
					.encryptByPublicKey(username.getBytes("UTF-8"),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
					password.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			rollbackPage();
			return;
		}
		Log.d("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL + "-" + logParams);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL
				+ "-" + logParams);
		FinalHttp fh = new FinalHttp();
		fh.post(ConstantUtils.MSG_LIST_BY_TYPE_URL, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast(mContext
								.getString(R.string.service_exception));
						rollbackPage();
						disShowProgress();
					}

					@Override
					public void onStart() {
						super.onStart();
						// The progress shown here is hidden in both onFailure and onSuccess.
						showProgress(mContext.getString(R.string.loading));
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d("BaseActivity", t);
						LogClass.WriteLogToSdCard("BaseActivity", t);
						disShowProgress();
						// Expects a "result" object whose code 0 means success, and a "pageResult"
						// whose entityList holds the rows.
						JSONObject parseObject = JSONObject.parseObject(t);
						ResultInfo resultInfo = parseObject.getObject("result",
								ResultInfo.class);

						if (resultInfo == null) {
							showShortToast(mContext
									.getString(R.string.service_exception));
							rollbackPage();
						} else if (resultInfo.getResultCode() != 0) {
							showShortToast(resultInfo.getResultMessage());
							rollbackPage();
						} else {
							SystemMsgListItem list = parseObject.getObject(
									"pageResult", SystemMsgListItem.class);
							List<SystemMsgListItem> msg = list == null ? null : list.entityList;
							// Load-more stays on only when a full page arrives: 10 rows keep it
							// on, while 7 rows or no list turn it off.
							mListview
									.setPullLoadEnable(msg != null
											&& !(msg == null || msg.size() < pagesize));
							// Old rows are cleared only after a successful refresh response, so a
							// failed refresh leaves the current list shown.
							if (isResetRefresh) {
								adapter.clearDateInList();
								Date mDate = new Date();
								String date = mDate.shortTime();
								mListview.setRefreshTime(date);
							}
							if (msg != null) {
								adapter.addDataToList(msg);
							}
						}

					}
				});

	}

	@Override
	public void onRefresh() {
		isResetRefresh = true;
		// Turns load-more back on, since an earlier short page may have turned it off.
		mListview.setPullLoadEnable(true);
		// The list's own indicators stop at once; the progress shown in onStart covers the wait.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page = 1;
		getSystemTypeMsgs(msgType);
	}

	@Override
	public void onLoadMore() {
		isResetRefresh = false;
		mListview.stopRefresh();
		mListview.stopLoadMore();
		// Moved forward before the request; rollbackPage moves it back if the request fails.
		page++;
		getSystemTypeMsgs(msgType);
	}

	private void rollbackPage() {
		// Only load-more pages roll back: a failure fetching page 3 returns page to 2, so the next
		// onLoadMore asks for 3 again. A refresh always sets page to 1, so there is nothing to
		// undo.
		if (!isResetRefresh && page > 1) {
			page--;
		}
	}

}
