/*
 * Shows the car models of one rental service, paged from a server, and opens a detail screen for a
 * tapped model. The service id comes from the zucheId extra set by CarRentalActivity, and
 * credentials from the stored Option; getSecondCars posts the id, page, page size, device id and
 * encoded credentials. onRefresh resets to page 1 and sets isOnRefresh so the callback clears the
 * list before adding rows, while onLoadMore advances the page and lets rows append. Every failure
 * path rolls back a load-more increment, never taking page below 1.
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
import com.eldatro.app.adapter.CarsRentalModelItemAdapter;
import com.eldatro.app.bean.CarRentalModelInfo;
import com.eldatro.app.bean.Customer;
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

public class CarRentalModelActivity extends BaseActivity implements XListView.IXListViewListener{
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.x_list_view, itemClick = "mListviewItemClick")
	public XListView mXListView;
	private CarsRentalModelItemAdapter adapter;
	
	/**
	 * This class keeps its own context field, set in onCreate before initView runs, since initView
	 * calls getSecondCars, which uses it for network checks, strings and toasts.
	 */
	private Context mContext;
	/**
	 * Service id sent as zucheid; it stays 0 when the extra is missing.
	 */
	private int zucheId;
	
	private int page = 1;
	private int pagesize = 10;
	
	private String username;
	private String password;
	/**
	 * Starts false, so the first fetch from initView appends page 1 to the still-empty adapter
	 * instead of taking the refresh path.
	 */
	private boolean isOnRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental_model);
		
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}
	
	private void initView(){
		Option option = SerializableFileUtil.readerObject();
		if (option != null){
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword(); 
		}
		
		Intent intent = getIntent();
		if(intent != null){
			zucheId = intent.getIntExtra("zucheId", 0);
		}
		
		headTitle.setText(R.string.title_activity_car_rental);
		headTitle.setEnabled(false);
		
		// Both pull gestures are on from the start, unlike the service list screen.
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		
		adapter = new CarsRentalModelItemAdapter(mContext);
		mXListView.setAdapter(adapter);
		getSecondCars();
	}
	
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Adapter ada = parent.getAdapter();
		// The tapped model's brand name, memo, large image URL and URL list go to
		// CarComplexInfoActivity under the CarModel, CarMemo, CarBigUrl and CarUrls keys.
		CarRentalModelInfo car = (CarRentalModelInfo) ada.getItem(position);
		Intent intent = new Intent(this, CarComplexInfoActivity.class);
		intent.putExtra("CarModel", String.format("%s", car.brandName));
		intent.putExtra("CarMemo", car.memo);
		intent.putExtra("CarBigUrl", car.imageURL);
		intent.putExtra("CarUrls", car.urlList);
		startActivity(intent);
	}

	/**
	 * 获取租车车型数据
	 */
	private void getSecondCars(){
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			// The page > 1 guard keeps the index at 1 or above; for example a failed first fetch
			// from initView, where isOnRefresh is false and page is 1, leaves page at 1.
			if (!isOnRefresh && page > 1) page--;
			return;
		}
		
		AjaxParams params = new AjaxParams();
		// This endpoint names its paging fields page and rows, rather than the pageIndex and
		// pageSize used for the service list.
		params.put("zucheid", new StringBuilder(String.valueOf(zucheId)).toString());
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		params.put("rows", new StringBuilder(String.valueOf(pagesize)).toString());
		params.put("conditionCode", getImei());
		try {
			// Credentials are encoded the same way as on the service list, and a missing stored
			// Option makes this step throw and end in the request-exception toast.
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
			
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			if (!isOnRefresh && page > 1) page--;
			return;
		}
		
		Log.d("BaseActivity", ConstantUtils.CAR_RENTAL_MODEL_URL + "-" + params.toString());
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CAR_RENTAL_MODEL_URL);
		FinalHttp fh = new FinalHttp();
		fh.post(ConstantUtils.CAR_RENTAL_MODEL_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast(mContext.getString(R.string.service_exception));
				if (!isOnRefresh && page > 1) page--;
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
				disShowProgress();
				
				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				if (result == null) {
					showShortToast(mContext.getString(R.string.service_exception));
					if (!isOnRefresh && page > 1) page--;
				} else if (result.getResultCode() != 0) {
					showShortToast(result.getResultMessage());
					if (!isOnRefresh && page > 1) page--;
				} else {
					CarRentalModelInfo pageResult = obj.getObject("pageResult", CarRentalModelInfo.class);
					List<CarRentalModelInfo> cars = pageResult == null ? null : pageResult.entityList;
					// Load-more stays on only when a full page of 10 came back; a shorter or
					// missing list turns it off.
					mXListView.setPullLoadEnable(!(cars == null || cars.size() < pagesize));//不足一页时禁用底部加载
					// Rows are cleared only on a successful refresh, so a failed refresh keeps the
					// current list.
					if (isOnRefresh) {
						adapter.clearDateInList();
						Date date = new Date();
						mXListView.setRefreshTime(date.shortTime());
					}
					if(cars != null){
						adapter.addDataToList(cars);
					}
				}
			}
		});
	}
	
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		isOnRefresh = true;
		// Load-more is turned back on here because an earlier short page may have disabled it.
		mXListView.setPullLoadEnable(true);
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		page = 1;
		getSecondCars();
		
	}

	@Override
	public void onLoadMore() {
		isOnRefresh = false;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// page moves ahead before the request and steps back if the request fails or is skipped.
		page++;
		getSecondCars();
	}

}
