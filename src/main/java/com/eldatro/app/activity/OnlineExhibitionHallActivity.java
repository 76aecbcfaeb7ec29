/*
 * Shows a paged list of shared cars fetched from the server, and tapping a row opens a detail
 * screen for that car. initView loads the stored credentials, sets up the list with pull-refresh
 * and load-more both off, attaches the adapter and requests the first page. getOnlineCars posts
 * the page number, page size, device code and RSA-encrypted, Base64-encoded credentials. Its
 * callback either replaces or appends the adapter's rows. onRefresh and onLoadMore set the shared
 * page counter and the isOnRefresh flag before each request, and offline, HTTP and missing-result
 * failures step page back when it is above 1.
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
import com.eldatro.app.adapter.OnlineExhibitionHallAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.OnlineCar;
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
 * @ClassName: OnlineExhibitionHallActivity
 * @Description: 共享车展界面
 */
public class OnlineExhibitionHallActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(id = R.id.list_online_exhibition_hall, itemClick = "mListviewItemClick")
	public XListView mXListView;// 共享车辆列表

	private OnlineExhibitionHallAdapter adapter;

	private Context mContext;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(id = R.id.ll_back, click = "goBack")
	 public LinearLayout llBack;//返回按钮

	/**
	 * 1-based page number sent as "page": reset to 1 by onRefresh, incremented by onLoadMore, and
	 * stepped back on failure so the next load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Rows requested per page, and also the threshold for enabling load-more: a page this full
	 * suggests more rows may follow.
	 */
	private int pagesize = 10;

	/**
	 * Decides in onSuccess whether old rows are cleared before new ones are added. It starts
	 * false, so the first load appends to the empty adapter.
	 */
	private boolean isOnRefresh = false;

	/**
	 * Filled from the stored Option and left null when none is stored; a null value makes getBytes
	 * throw inside the try in getOnlineCars, so that request is dropped with a toast.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_exhibition_hall);
		// Must follow setContentView so the annotated ids resolve; it also binds the methods named
		// in itemClick and click, so renaming mListviewItemClick or goBack breaks those bindings.
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}

	private void initView() {
		// 读取出用户名和密码
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}

		headTitle.setText(R.string.title_activity_online_exhibition_hall);
		headTitle.setEnabled(false);

		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(false);

		adapter = new OnlineExhibitionHallAdapter(this);
		mXListView.setAdapter(adapter);

		getOnlineCars();
	}

	/**
	 * 列表项点击：打开车辆详情界面
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Reading the item through the parent's adapter rather than the field keeps the position
		// aligned with any header views the list wraps around it.
		Adapter ada = parent.getAdapter();
		OnlineCar car = (OnlineCar) ada.getItem(position);
		Intent intent = new Intent(this, CarComplexInfoActivity.class);
		// Brand "A" and series "B" give the title "A-B".
		intent.putExtra("CarModel",
				String.format("%s-%s", car.getBrandName(), car.getSeriesName()));
		intent.putExtra("CarMemo", car.getMemo());
		intent.putExtra("CarBigUrl", car.getImageURL());
		intent.putExtra("CarUrls", car.getUrlList());
		startActivity(intent);
	}
	
	/** 
	* @Title: goBack 
	* @Description: 返回按钮事件监听
	*/
	public void goBack(View view){
		finish();
	}

	/**
	 * 
	 * @Title: getOnlineCars
	 * @Description: 获取在线车辆数据
	 */
	private void getOnlineCars() {
		// With no network the load-more increment is undone, so page keeps pointing at the last
		// page that loaded; page 1 is never decremented.
		if (!NetUtil.isNetworkAvailable(mContext)) {// 没网，弹出吐司
			this.showShortToast(mContext.getString(R.string.net_not_valid));
			if (page > 1) {
				page--;
			}
		} else {// 有网，去取后台数据
			AjaxParams params = new AjaxParams();
			params.put("page", page + "");
			params.put("rows", pagesize + "");
			params.put("conditionCode", getImei());
			try {
				// Each credential is encrypted with the embedded public key and then
				// Base64-encoded; any exception shows a toast and returns before a request is
				// made.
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
			// 参数中含加密后的账号密码，不写入日志
			Log.d("BaseActivity", ConstantUtils.ONLINE_CAR_QUERY_URL);
			LogClass.WriteLogToSdCard("BaseActivity",
					ConstantUtils.ONLINE_CAR_QUERY_URL);

			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.ONLINE_CAR_QUERY_URL, params,
					new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showShortToast(mContext
									.getString(R.string.service_exception));
							// Undo the load-more increment so a retry asks for the same page.
							if (page > 1) {
								page--;
							}
							disShowProgress();
						}

						@Override
						public void onStart() {
							super.onStart();
							// Progress shown here is hidden in onFailure and at the start of
							// onSuccess.
							showProgress(mContext.getString(R.string.loading));
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("BaseActivity", t);
							disShowProgress();
							// "result" carries the status code and message, and code 0 means
							// success.
							JSONObject obj = JSONObject.parseObject(t);
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);
							// A response with no "result" is handled like a service failure,
							// including the page rollback; a non-zero code only shows the server's
							// message.
							if (result == null) {
								showShortToast(mContext
										.getString(R.string.service_exception));
								if (page > 1) {
									page--;
								}
							} else if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							} else {
								// The "pageResult" object is parsed as an OnlineCar whose entity
								// list holds this page's rows; if it is absent, cars is null and
								// nothing is added.
								OnlineCar pageResult = obj.getObject(
										"pageResult", OnlineCar.class);
								List<OnlineCar> cars = pageResult == null ? null
										: pageResult.getEntityList();
								// With pagesize 10, ten rows enable load-more, while seven rows,
								// an empty list or null disable it because the last page has been
								// reached.
								mXListView
										.setPullLoadEnable((cars != null)
												&& (cars.size() >= pagesize));
								// A refresh drops the old rows before adding page 1 and stamps the
								// refresh time; a load-more only appends.
								if (isOnRefresh) {
									adapter.clearDateInList();
									Date date = new Date();
									mXListView.setRefreshTime(date.shortTime());
								}
								if (cars != null) {
									adapter.addDataToList(cars);
								}
							}
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		// The list's indicators are stopped right away rather than when the response arrives, and
		// page is reset to 1 before the request.
		isOnRefresh = true;
		mXListView.setPullLoadEnable(true);
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		page = 1;
		getOnlineCars();
	}

	@Override
	public void onLoadMore() {
		isOnRefresh = false;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// Ask for the next page; failure handlers step it back.
		page++;
		getOnlineCars();

	}

}
