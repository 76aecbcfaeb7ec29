/*
 * Shows a paged list of second-hand cars with pull-to-refresh and load-more, and opens a detail
 * screen for a tapped car. initView reads the stored login, enables both gestures and fetches page
 * 1. onRefresh resets page to 1 and sets isOnRefresh so the next successful response clears the
 * adapter first, while onLoadMore advances page and appends. The page counter is shared by the
 * gestures and the request callbacks, which step it back when a later page fails so the next
 * load-more asks for the same page again.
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
import com.eldatro.app.adapter.SecondCarsItemAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.SecondHandCar;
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

public class SecondHandCarActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;

	@ViewInject(id = R.id.x_list_view, itemClick="mListviewItemClick")
	public XListView mXListView;
	
	private SecondCarsItemAdapter adapter;

	// 数据加载当前页码
	private int page = 1;
	// 每次查询行数
	private int pagesize = 10;
	// 是否是下拉刷新操作,true-下拉刷新；fasle-上拉刷新
	private boolean isOnRefresh = false;
	
	/**
	 * Filled from the stored Option; if it is absent, encryption fails and the request is
	 * abandoned with a toast.
	 */
	private String username; // 登录用户名
	private String password; // 登录密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_car);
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
		
		headTitle.setText(R.string.second_hand_car);
		headTitle.setEnabled(false);
		
		// Both gestures start enabled; load-more is switched off later once a page comes back
		// shorter than pagesize.
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		
		adapter = new SecondCarsItemAdapter(mContext);
		mXListView.setAdapter(adapter);
		
		getSecondCars();
	}
	
	/**
	 * ListView里的Item单击事件
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view, int position, long id){
		Adapter ada = parent.getAdapter();
		// The tapped item is cast to SecondHandCar and its fields are passed as extras;
		// String.format with "%s" turns a null model name into the text "null".
		SecondHandCar car = (SecondHandCar) ada.getItem(position);
		Intent intent = new Intent(this, CarComplexInfoActivity.class);
		intent.putExtra("CarModel", String.format("%s", car.getVehiclemodelname()));
		intent.putExtra("CarMemo", car.getMemo());
		intent.putExtra("CarBigUrl", car.getImageURL());
		intent.putExtra("CarUrls", car.getUrlList());
		
		
		startActivity(intent);
	}
	
	/**
	 * 获得二手车列表
	 */
	private void getSecondCars() {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			// Undoes the increment made by onLoadMore, e.g. page 3 goes back to 2 so the next pull
			// asks for page 3 again; page 1 is never lowered.
			if (page > 1) page--;
		} else {
			AjaxParams params = new AjaxParams();
			params.put("page", String.valueOf(page));
			params.put("rows", String.valueOf(pagesize));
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
				// Same rollback when encryption fails, since no request goes out.
				if (page > 1) page--;
				return;
			}

			// 参数中含加密的账号和密码，不写入日志
			Log.d("BaseActivity", ConstantUtils.SECOND_HAND_CAR_QUERY_URL);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.SECOND_HAND_CAR_QUERY_URL);

			FinalHttp fh = new FinalHttp();
			// Captures the page at send time; the callbacks roll back only while page still equals
			// it, so a refresh that has since reset page to 1 is not overwritten.
			final int requestedPage = page;

			fh.post(ConstantUtils.SECOND_HAND_CAR_QUERY_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							showShortToast(mContext
									.getString(R.string.service_exception));
							if (requestedPage > 1 && page == requestedPage) {
								page = requestedPage - 1;
							}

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
							
							JSONObject obj = JSONObject
									.parseObject(t);
							com.eldatro.app.bean.ResultInfo result = obj.getObject(
									"result", com.eldatro.app.bean.ResultInfo.class);

							// A missing result is handled like a transport failure, with the same
							// toast and rollback.
							if (result == null) {
								showShortToast(mContext
										.getString(R.string.service_exception));
								if (requestedPage > 1 && page == requestedPage) {
									page = requestedPage - 1;
								}
							} else if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
							} else {

								SecondHandCar pageResult = obj.getObject(
										"pageResult", SecondHandCar.class);
								List<SecondHandCar> cars = pageResult == null ? null
										: pageResult.getEntityList();
								// Load-more stays on only for a full page: 10 cars with pagesize
								// 10 keep it on, 7 cars or a missing list turn it off.
								mXListView.setPullLoadEnable(cars != null 
										&& (cars == null || cars.size() >= pagesize));

								
								// isOnRefresh is not cleared here, so it stays true until
								// onLoadMore sets it false.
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

	public void goBack(View view) {
		finish();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Re-enables load-more, which a short page may have turned off, and stops both indicators
		// at once instead of waiting for the response.
		isOnRefresh = true;
		mXListView.setPullLoadEnable(true);
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		page = 1;
		getSecondCars();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		isOnRefresh = false;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// Moves to the next page; a failure later steps it back.
		page = page + 1;
		getSecondCars();
	}

}
