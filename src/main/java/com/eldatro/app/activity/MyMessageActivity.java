/*
 * Shows a paged, pull-to-refresh list of the user's messages of one system type. initView reads
 * the stored login through SerializableFileUtil, sets up the XListView and its adapter, and then
 * calls onRefresh. onRefresh and onLoadMore set the shared page and isResetRefresh fields and call
 * getSystemTypeMsgs. That method posts the page request and, on success, either replaces or
 * appends the adapter's rows. When a load-more request fails, page is stepped back so the next
 * attempt asks for the same page again.
 */
package com.eldatro.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.MyMessageAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.MyMsgListItem;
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

/***
 * 
 * 我的消息
 * 
 *
 */

public class MyMessageActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.list_my_message, itemClick = "mListviewItemClick")
	public XListView mListview;
	private MyMessageAdapter adapter;
	private static final String MSGTYPE_MYINFO = "12";
	private String username;
	private String password;
	/**
	 * The page index starts at 1 and is sent as pageIndex. onRefresh resets it to 1, and
	 * onLoadMore increments it before the request.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * This is true while the pending request came from onRefresh. The success path then clears the
	 * list before adding rows, and the failure paths leave page unchanged.
	 */
	private boolean isResetRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}

	/***
	 * 
	 * init method
	 */
	private void initView() {
		// The credentials stay null when no Option is stored.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		headTitle.setText(R.string.title_activity_my_message);
		headTitle.setEnabled(false);
		mListview.setPullRefreshEnable(true);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(true);
		adapter = new MyMessageAdapter(this);
		mListview.setAdapter(adapter);
		onRefresh();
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
	 * 功能 ：列表listener
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}

	/***
	 * 功能 ： 根据系统消息类型获取我的消息
	 */
	private void getSystemTypeMsgs() {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			// Only a load-more request advanced page, so only then is the step undone. For
			// example, page 3 from onLoadMore returns to 2, and the next pull asks for 3 again.
			if (!isResetRefresh && page > 1) {
				page--;
			}
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("msgType", MSGTYPE_MYINFO);
			params.put("pageIndex", String.valueOf(page));
			params.put("pageSize", String.valueOf(pagesize));
			params.put("conditionCode", getImei());
			try {
				// Each credential is turned into UTF-8 bytes, passed through RSACoder with the
				// shared public key, and then Base64 encoded before it is sent as input1 or
				// input2.
				String ec_username = RSACoder
						.encryptBASE64(RSACoder.encryptByPublicKey(
								username.getBytes("UTF-8"),
								ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(password.getBytes("UTF-8"),
								ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				e.printStackTrace();
				// The method returns here before any request is posted.
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
			Log.d("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL + "-"
					+ page);
			LogClass.WriteLogToSdCard("BaseActivity",
					ConstantUtils.MSG_LIST_BY_TYPE_URL + "-"
							+ page);
			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.MSG_LIST_BY_TYPE_URL, params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isResetRefresh && page > 1) {
								page--;
							}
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
							JSONObject obj = JSONObject.parseObject(t);
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);
							// A reply with no result object counts as a service error and rolls
							// back a load-more page the same way a failure does.
							if (result == null) {
								if (!isResetRefresh && page > 1) {
									page--;
								}
								showShortToast(mContext
										.getString(R.string.service_exception));
							} else if (result.getResultCode() != 0) {
								// A nonzero resultCode shows the server's own message text.
								showShortToast(result.getResultMessage());
							} else {
								MyMsgListItem pageResult = obj.getObject(
										"pageResult", MyMsgListItem.class);
								List<MyMsgListItem> msgs = pageResult == null ? null
										: pageResult.entityList;
								// Load-more stays on only when a full page came back. With
								// pagesize 10, a reply of 10 rows allows another pull, while 7
								// rows or no list turns it off.
								mListview
										.setPullLoadEnable(msgs != null
												&& (msgs != null && msgs.size() >= pagesize));
								// Clearing only after the reply arrives keeps the old rows visible
								// until the new data replaces them.
								if (isResetRefresh) {
									adapter.clearDateInList();
									Date date = new Date();
									mListview.setRefreshTime(date.shortTime());
								}
								if(msgs!=null){
									adapter.addDataToList(msgs);
								}
							}
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		// The flag and page reset must happen before getSystemTypeMsgs, because its callbacks read
		// them.
		isResetRefresh = true;
		// This turns load-more back on, so a list that an earlier short page had ended can page
		// again.
		mListview.setPullLoadEnable(true);
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page = 1;
		getSystemTypeMsgs();
	}

	@Override
	public void onLoadMore() {
		isResetRefresh = false;
		mListview.stopRefresh();
		mListview.stopLoadMore();
		// page advances before the request so that it asks for the next page, and the failure
		// paths undo the step.
		page++;
		getSystemTypeMsgs();
	}

}
