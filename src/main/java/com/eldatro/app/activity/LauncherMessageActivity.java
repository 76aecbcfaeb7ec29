/*
 * Shows a paged, pull-to-refresh list of messages of type "3" for one selected day, fetched from
 * the server with the stored account credentials encrypted into each request. initView loads the
 * credentials, sets the day to today and calls onRefresh for the first load. The left and right
 * arrows and the date picker change the day, and onLoadMore asks for the next page. Each of these
 * sets the shared page and isResetRefresh fields before calling getLauncherMessage, whose
 * callbacks read them to decide whether to roll the page back on failure and whether to clear the
 * list before appending results.
 */
package com.eldatro.app.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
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

/**
 * 系统启动
 * 
 */
public class LauncherMessageActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.list_my_message, itemClick = "mListviewItemClick")
	public XListView mListview; // 列表
	
	@ViewInject(id = R.id.ll_date_left)
	public LinearLayout leftArea;
	@ViewInject(id = R.id.tv_date_current_show)
	public TextView dateShow;
	@ViewInject(id = R.id.ll_date_right)
	public LinearLayout rightArea;

	private MyMessageAdapter adapter; // 系统启动消息的列表
	/**
	 * Day being viewed; startTime and endTime are recomputed from it, as its day start and day
	 * end, every time it changes.
	 */
	private Date selectDate;
	private String startTime;
	private String endTime;
		
	private static final String MSGTYPE_LAUNCHER = "3";

	private String username;
	private String password;

	/**
	 * 1-based page index sent as pageIndex; pagesize rows are requested per page.
	 */
	private int page = 1;
	private int pagesize = 10;

	/**
	 * True for a fresh load of the current day (refresh or date change), which clears the list on
	 * success and keeps page at 1 on failure; false for load-more, which appends and rolls the
	 * page back on failure.
	 */
	private boolean isResetRefresh = false; // 控制刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher_message);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}

	/**
	 * 初始化显示
	 */
	private void initView() {
		// 从本地文件取得用户名和密码
		Option option = SerializableFileUtil.readerObject();
		// With no stored Option, username and password stay null; the encryption step in
		// getLauncherMessage then throws, and the request is dropped with a request-error toast.
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}

		headTitle.setText(R.string.title_activity_system_launch_open);
		headTitle.setEnabled(false);

		mListview.setPullRefreshEnable(true);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(true);
		adapter = new MyMessageAdapter(this);
		mListview.setAdapter(adapter);
		
		leftArea.setOnClickListener(this);
		rightArea.setOnClickListener(this);
		dateShow.setOnClickListener(this);

		// The range fields must be set before onRefresh below, since it passes them straight to
		// the request.
		selectDate = new Date();
		startTime = selectDate.dayStart().toLongDate();
		endTime = selectDate.dayEnd().toLongDate();
		dateShow.setText(selectDate.toShortDate());
		
		onRefresh(); // 从网络上加载系统启动消息
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}
	
	/*
	 * 列表点击事件
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_date_left:
			// Each date change restarts at page 1 as a reset load, so the new day's results
			// replace the old rows instead of being appended.
			isResetRefresh = true;		
			page = 1;
			selectDate = selectDate.addDays(-1);
			startTime = selectDate.dayStart().toLongDate();
			endTime = selectDate.dayEnd().toLongDate();
			dateShow.setText(selectDate.toShortDate());
			getLauncherMessage(startTime, endTime);
			break;
		case R.id.tv_date_current_show:
			// DatePickerDialog uses 0-based months, so the current month goes in as monthInt() - 1
			// and the chosen one comes back with + 1; picking March gives monthOfYear 2, stored as
			// month 3.
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					isResetRefresh = true;
					page = 1;
					selectDate = selectDate.setYearNew(year).setMonthNew(monthOfYear + 1).setDayNew(dayOfMonth);
					startTime = selectDate.dayStart().toLongDate();
					endTime = selectDate.dayEnd().toLongDate();
					dateShow.setText(selectDate.toShortDate());
					getLauncherMessage(startTime, endTime);
				}
			}, selectDate.yearInt(), selectDate.monthInt() - 1, selectDate.dayInt());
			dialog.show();
				
			break;
		case R.id.ll_date_right:
			isResetRefresh = true;		
			page = 1;
			selectDate = selectDate.addDays(1);
			startTime = selectDate.dayStart().toLongDate();
			endTime = selectDate.dayEnd().toLongDate();
			dateShow.setText(selectDate.toShortDate());
			getLauncherMessage(startTime, endTime);
			break;
		default:
			break;
		}
	}

	/**
	 * 从网络加载系统启动消息
	 * 
	 * @param startTime
	 *            查询开始时间
	 * @param endTime
	 *            查询结束时间
	 */
	private void getLauncherMessage(String startTime, String endTime) {

		if (!NetUtil.isNetworkAvailable(mContext)) { // 当无网络
			// Page rollback after a failed load-more: if page 3 was requested and failed, page
			// returns to 2, so the next onLoadMore asks for 3 again; a reset load leaves page at
			// 1.
			if (!isResetRefresh && page > 1) page--;
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			params.put("msgType", MSGTYPE_LAUNCHER); // 系统启动
			// startTime and endTime use yyyy-MM-dd HH:mm:ss. The server picks whole local days, so
			// only their yyyy-MM-dd part is sent.
			params.put("startTime", startTime.substring(0, 10));
			params.put("endTime", endTime.substring(0, 10));
			params.put("pageIndex", page + "");
			params.put("pageSize", pagesize +"");
			params.put("conditionCode", getImei());
			// Captured before the encrypted credentials are added, so this line must stay ahead of
			// the input1 and input2 puts.
			String paramsForLog = params.toString(); // 日志中不含加密后的账号密码
			try {
				// Both credentials are RSA-encrypted with the same embedded public key and
				// Base64-encoded; any failure here, including a null username or password, aborts
				// before anything is sent.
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
				if (!isResetRefresh && page > 1) page--;
				showShortToast(mContext.getString(R.string.request_exception)); // 请求异常
				return;
			}
			Log.d("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL + "-" + paramsForLog);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL + "-" + paramsForLog);
			FinalHttp fh = new FinalHttp();
			// onStart shows the progress dialog, and onFailure or onSuccess hides it again.
			fh.post(ConstantUtils.MSG_LIST_BY_TYPE_URL, params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isResetRefresh && page > 1) page--;
							showShortToast(mContext
									.getString(R.string.service_exception)); // 服务器请求异常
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
							// A usable response holds a result object whose resultCode is 0, plus
							// a pageResult whose entityList carries the messages; any other
							// resultCode shows the server's message.
							JSONObject obj = JSONObject.parseObject(t);
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);

							if (result == null) {
								if (!isResetRefresh && page > 1) page--;
								showShortToast(mContext
										.getString(R.string.service_exception)); // 服务器请求异常
							} else if (result.getResultCode() != 0) {
								if (!isResetRefresh && page > 1) page--;
								showShortToast(result.getResultMessage());
							} else {
								MyMsgListItem pageResult = obj.getObject("pageResult", MyMsgListItem.class);
								List<MyMsgListItem> msgs = pageResult == null ? null : pageResult.entityList;
								
								// Load-more stays enabled only when a full page came back: with
								// pagesize 10, 10 items enable it, while 7 items or a missing list
								// disable it.
								mListview.setPullLoadEnable(msgs == null ? !(msgs == null) : (msgs.size() >= pagesize ? true : false)); // 设置加载按钮可以使用
																								
								// Clearing happens only here, after a successful reset load, so a
								// failed refresh keeps the rows already shown.
								if (isResetRefresh) {
									adapter.clearDateInList();
									Date date = new Date();
									mListview.setRefreshTime(date.shortTime()); // 设置刷新时间
								}
								if (msgs != null) {	
									adapter.addDataToList(msgs);
								}
							}
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		// Re-enables load-more so a list that reached its last page can page again; the header and
		// footer animations stop at once, and the request's progress dialog shows loading instead.
		isResetRefresh = true;
		mListview.setPullLoadEnable(true);
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page = 1;
		getLauncherMessage(startTime, endTime);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request; since isResetRefresh is false, getLauncherMessage
		// undoes this on any failure.
		isResetRefresh = false;
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page++;
		getLauncherMessage(startTime, endTime);
	}

}
