/*
 * Lists car rental services one page at a time from a server and lets the user open a service's
 * models, dial its phone, or start navigation to its coordinates. initView reads stored
 * credentials and calls onRefresh, which resets page to 1 and calls getCarInsteadDrives;
 * onLoadMore advances page and calls the same method. Each request sends the page, page size,
 * device id and encoded credentials, and the callback either clears and refills the adapter on a
 * refresh or appends on a load-more. The isResetRefresh flag, set before each fetch, decides both
 * whether the list is cleared and whether page is rolled back after a failure.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.LatLng;
import com.eldatro.app.R;
import com.eldatro.app.adapter.CarRentalAdapter;
import com.eldatro.app.bean.CarRentalInfo;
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
import java.util.Locale;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CarRentalActivity extends BaseActivity implements XListView.IXListViewListener, CarRentalAdapter.OnAdapterItemClickListener{
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.x_list_view, itemClick = "mListviewItemClick")
	public XListView mListview;
	private CarRentalAdapter adapter;
	/**
	 * One-based page index sent as pageIndex; onRefresh resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Rows requested per page; a reply with fewer rows than this turns off load-more.
	 */
	private int pagesize = 10;
	
	/**
	 * True while the current fetch came from onRefresh: success then clears the list first, and
	 * failure leaves page alone because it is already 1.
	 */
	private boolean isResetRefresh = false;
	
	/**
	 * Filled from the stored Option in initView; if no Option is stored they stay null, the
	 * encoding step in getCarInsteadDrives throws, and the request ends in the request-exception
	 * toast.
	 */
	private String username;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental);
		
		// The inherited mContext must be set before initView, because onRefresh leads into network
		// checks and toasts that use it.
		mContext = this;
		
		// Binds the annotated fields and click handlers from the layout just set, so it has to
		// follow setContentView and precede initView, which touches those fields.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		Option option = SerializableFileUtil.readerObject();
		if (option != null){
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword(); 
		}
		
		headTitle.setText(R.string.title_activity_car_rental);
		headTitle.setEnabled(false);
		
		// Both pull gestures start off; onRefresh turns load-more on before the first fetch, while
		// pull-to-refresh stays off on this screen.
		mListview.setPullRefreshEnable(false);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(false);
		
		adapter = new CarRentalAdapter(this);
		adapter.setItemClickListener(this);
		mListview.setAdapter(adapter);
		// Triggers the first fetch as a refresh, so page 1 is requested and the adapter is cleared
		// on success.
		onRefresh();
	}
	
	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The item is read from the list's own adapter at the clicked position, and its zucheid is
		// passed under the key zucheId, which CarRentalModelActivity reads as an int with default
		// 0.
		Adapter adapter = parent.getAdapter();
		CarRentalInfo car = (CarRentalInfo) adapter.getItem(position);
		
		Intent intent = new Intent(this, CarRentalModelActivity.class);
		intent.putExtra("zucheId", car.zucheid);
		startActivity(intent);
	}
	
	public void goBack(View view) {
		finish();
	}
	
	@Override
	public void onRefresh() {
		isResetRefresh = true;
		// Load-more is switched back on because an earlier short page may have turned it off.
		mListview.setPullLoadEnable(true);
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page = 1;
		getCarInsteadDrives();
	}

	@Override
	public void onLoadMore() {
		isResetRefresh = false;
		mListview.stopRefresh();
		mListview.stopLoadMore();
		// page moves ahead before the request and steps back if the request fails or is skipped.
		page++;
		getCarInsteadDrives();
	}

	@Override
	public void OnAdapterMapClick(int position) {
		CarRentalInfo info = adapter.getAdatperList().get(position);
		// Coordinates arrive as strings; null and non-numeric values both end in the same
		// invalid-location toast.
		if(info.lat != null && info.lng != null){
			double dlat, dlng;
			try{
				dlat = Double.valueOf(info.lat);
				dlng = Double.valueOf(info.lng);
			}catch(NumberFormatException e) {
				e.printStackTrace();
				showShortToast("无效的地理位置，不能导航");
				return;
			}
			LatLng infoLocation = new LatLng(dlat, dlng);
			// isAvilibleLatLngPoint accepts only strictly positive latitude and longitude, so for
			// example 31.2,121.5 passes while 0,121.5 or any negative value is rejected.
			if(isAvilibleLatLngPoint(infoLocation) && isAvilibleLatLngPoint(infoLocation)){
				// Navigation targets are tried in order: the first installed map package, then the
				// second, and otherwise a web route page opened by whatever handles the http link.
				if(isAvilible(mContext, "com.autonavi.minimap")){
					String uriStr = String.format(Locale.ENGLISH, "androidamap://route?sourceApplication=%s&slat=%f&slon=%f&sname=起点&dlat=%f&dlon=%f&dname=终点&dev=0&m=0&t=2", "obdcard", infoLocation.latitude, infoLocation.longitude, infoLocation.latitude, infoLocation.longitude);
					Intent intent=new Intent("android.intent.action.VIEW", android.net.Uri.parse(uriStr));
					startActivity(intent); 
				}else if(isAvilible(mContext, "com.baidu.BaiduMap")){
					try {
						String urlStr = String.format(Locale.ENGLISH, "intent://map/direction?origin=%f,%f&destination=%f,%f&mode=driving&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", infoLocation.latitude, infoLocation.longitude, infoLocation.latitude, infoLocation.longitude, "obdcard");
						// Intent.getIntent parses the intent: string, including the package it
						// names; parse or launch errors are only printed, so the user sees
						// nothing.
						Intent intent = Intent.getIntent(urlStr);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					String uriStr = String.format(Locale.ENGLISH, "http://m.amap.com/?from=%f,%f(from)&to=%f,%f(to)&type=0&opt=0", infoLocation.latitude, infoLocation.longitude, infoLocation.latitude, infoLocation.longitude);
					Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uriStr));
					startActivity(intent); 
				}
			}else{
				showShortToast("无效的地理位置，不能导航");
			}
		}else{
			showShortToast("无效的地理位置，不能导航");
		}
	}

	@Override
	public void OnAdapterTelClick(int position) {
		CarRentalInfo info = adapter.getAdatperList().get(position);
		//服务电话
		Uri uri = Uri.parse("tel:" + info.phone);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}
	
	/**
	 * 获取租车服务数据
	 */
	private void getCarInsteadDrives(){
		// Every path that makes no request or gets a failed reply steps page back only after a
		// load-more; for example a failed load-more of page 3 returns page to 2, so the next pull
		// asks for 3 again.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			if (!isResetRefresh) page--;
			return;
		}else{
			AjaxParams params = new AjaxParams();
			
			params.put("pageIndex", new StringBuilder(String.valueOf(page)).toString());
			params.put("pageSize", new StringBuilder(String.valueOf(pagesize)).toString());
			params.put("conditionCode", getImei());
			try {
				// Username and password are each encoded by RSACoder with
				// ConstantUtils.RSA_PUBLIC_KEY, then Base64, and sent as input1 and input2; any
				// exception here stops the request before it is sent.
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				if (!isResetRefresh) page--;
				return;
			}
			
			// Logcat receives the URL with all parameters, while the log file on the SD card
			// receives only the URL.
			Log.d("BaseActivity", ConstantUtils.CAR_RENTAL_URL + "-" + params.toString());
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.CAR_RENTAL_URL);
			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.CAR_RENTAL_URL, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast(mContext.getString(R.string.service_exception));
					if (!isResetRefresh) page--;
					disShowProgress();
				}

				@Override
				public void onStart() {
					super.onStart();
					// onStart opens the progress dialog; onFailure and onSuccess each close it.
					showProgress(mContext.getString(R.string.loading));
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d("BaseActivity", t);
					disShowProgress();
					
					// The reply is read as a JSON object whose result entry carries code 0 for
					// success, and whose pageResult entry holds the rows in entityList.
					JSONObject obj = JSONObject.parseObject(t);
					ResultInfo result = obj.getObject("result", ResultInfo.class);
					if (result == null) {
						showShortToast(mContext.getString(R.string.service_exception));
						if (!isResetRefresh) page--;
					} else if (result.getResultCode() != 0) {
						showShortToast(result.getResultMessage());
						if (!isResetRefresh) page--;
					} else {
						CarRentalInfo pageResult = obj.getObject("pageResult", CarRentalInfo.class);
						List<CarRentalInfo> msgs = pageResult == null ? null : pageResult.entityList;
						// With pagesize 10, a reply of 7 rows or none disables load-more, while
						// exactly 10 keeps it on even if the next page turns out empty.
						mListview.setPullLoadEnable(!(msgs == null || msgs.size() < pagesize));//不足一页时禁用底部加载
						// Old rows are cleared only here, after a successful refresh, so a failed
						// refresh leaves the previous list on screen.
						if (isResetRefresh) {
							adapter.clearDateInList();
							Date date = new Date();
							mListview.setRefreshTime(date.shortTime());
						}
						if(msgs != null){
							adapter.addDataToList(msgs);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 判断应用是否安装
	 */
	private boolean isAvilible(Context context, String packageName){  
	     // Scans every installed package and compares names ignoring case; returns false when none
	     // matches.
	     final PackageManager packageManager = context.getPackageManager();//获取packagemanager  
	     final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息  
	     for (int i = 0; i < pinfo.size(); i++) {  
	         if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))   
	             return true;  
	     }  
	     return false;  
	}
	
	/**
	 * 判断地理位置坐标点是否有效
	 */
	private boolean isAvilibleLatLngPoint(LatLng latlng){
		boolean res = false;
		// Double.MIN_NORMAL is the smallest positive normal double, so this test amounts to both
		// values being greater than zero.
		if(latlng.latitude > Double.MIN_NORMAL && latlng.longitude > Double.MIN_NORMAL)
			res = true;
		return res;
	}
}
