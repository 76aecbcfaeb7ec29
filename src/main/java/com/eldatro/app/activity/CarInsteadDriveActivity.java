/*
 * Paged list of CarInsteadDriveInfo entries fetched from the server, with per-row actions to dial
 * the entry's phone or start navigation to its coordinates. Loading starts with onRefresh from
 * initView and continues through the XListView load-more callback. Both set page and
 * isResetRefresh and then call getCarInsteadDrives, whose POST response either replaces the
 * adapter's rows (refresh) or appends to them (load more). The request carries the stored account
 * name and password, each RSA-encrypted with a fixed public key and Base64-encoded, plus the
 * device IMEI.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.model.LatLng;
import com.eldatro.app.R;
import com.eldatro.app.adapter.CarInsteadDriveAdapter;
import com.eldatro.app.bean.CarInsteadDriveInfo;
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

public class CarInsteadDriveActivity extends BaseActivity implements
		XListView.IXListViewListener,
		CarInsteadDriveAdapter.OnAdapterItemClickListener {

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.list_instead_drive, itemClick = "mListviewItemClick")
	public XListView mListview;

	private CarInsteadDriveAdapter adapter;

	/**
	 * 1-based page index sent as pageIndex; reset to 1 on refresh and incremented before each
	 * load-more request.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * True while the pending request is a refresh, whose result replaces the list and whose
	 * failure leaves page alone. False for load more, where any failure undoes the page increment.
	 */
	private boolean isResetRefresh = false;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_instead_drive);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		// With no saved option, username and password stay null. The encryption step then throws
		// on getBytes, the catch shows the request-exception toast, and no request is sent.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		headTitle.setText(R.string.title_activity_car_instead_drive);
		headTitle.setEnabled(false);
		// Pull-down refresh is off; rows only load more at the bottom, and onRefresh below turns
		// that on.
		mListview.setPullRefreshEnable(false);
		// 设置加载更多
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(false);
		adapter = new CarInsteadDriveAdapter(this);
		adapter.setItemClickListener(this);
		mListview.setAdapter(adapter);
		// The first load runs as a refresh.
		onRefresh();
	}

	public void mListviewItemClick(AdapterView<?> parent, View view,
			int position, long id) {

	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		isResetRefresh = true;
		// Re-enabled on every refresh; the response turns it off again if fewer than pagesize rows
		// come back.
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
		page++;
		getCarInsteadDrives();
	}

	@Override
	public void OnAdapterMapClick(int position) {
		CarInsteadDriveInfo info = adapter.getAdatperList().get(position);
		LatLng infoLocation;
		// Coordinates arrive as strings; missing or unparsable values end in the same toast and no
		// navigation.
		if (info.lat != null && info.lng != null) {
			double dlat, dlng;
			try {
				dlat = Double.valueOf(info.lat);
				dlng = Double.valueOf(info.lng);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showShortToast("无效的地理位置，不能导航");
				return;
			}

			infoLocation = new LatLng(dlat, dlng);
			// A point is accepted only when both values exceed Double.MIN_NORMAL, the smallest
			// positive normal double, so zero or negative values are refused, e.g. 0,0 or any
			// latitude south of the equator.
			if (!isAvilibleLatLngPoint(infoLocation)) {
				showShortToast("无效的地理位置，不能导航");
				return;
			}

			if (!isAvilibleLatLngPoint(infoLocation)) {
				showShortToast("无效的地理位置，不能导航");
				return;
			}

			// Uses the first of two map apps found installed, each opened through its own URI
			// scheme, and falls back to a web map URL when neither is present. Locale.ENGLISH
			// makes %f use a dot as the decimal separator whatever the device locale.
			if (isAvilible(mContext, "com.autonavi.minimap")) {
				// 高德导航
				String uriStr = String
						.format(Locale.ENGLISH,
								"androidamap://route?sourceApplication=%s&slat=%f&slon=%f&sname=起点&dlat=%f&dlon=%f&dname=终点&dev=0&m=0&t=2",
								"obdcard", infoLocation.latitude,
								infoLocation.longitude, infoLocation.latitude,
								infoLocation.longitude);
				Intent intent = new Intent("android.intent.action.VIEW",
						android.net.Uri.parse(uriStr));
				startActivity(intent);
			} else if (isAvilible(mContext, "com.baidu.BaiduMap")) {
				// 百度导航
				try {
					String urlStr = String.format(
							Locale.ENGLISH,
							"intent://map/direction?origin=%f,%f&destination=%f,%f&mode=driving&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
							infoLocation.latitude, infoLocation.longitude,
							infoLocation.latitude, infoLocation.longitude,
							"obdcard");
					// Intent.getIntent parses the intent: URI and declares URISyntaxException, so
					// this branch is wrapped and a failure is only logged.
					Intent intent = Intent.getIntent(urlStr);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 启动网页版导航
				String uriStr = String
						.format(Locale.ENGLISH,
								"http://m.amap.com/?from=%f,%f(from)&to=%f,%f(to)&type=0&opt=0",
								infoLocation.latitude, infoLocation.longitude,
								infoLocation.latitude, infoLocation.longitude);
				Intent intent = new Intent("android.intent.action.VIEW",
						android.net.Uri.parse(uriStr));
				startActivity(intent);
			}
		} else {
			showShortToast("无效的地理位置，不能导航");
		}
	}

	@Override
	public void OnAdapterTelClick(int position) {
		CarInsteadDriveInfo info = adapter.getAdatperList().get(position);
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		Uri uri = Uri.parse("tel:" + info.phone);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}

	private void getCarInsteadDrives() {
		// When offline during load more, page is stepped back so the next attempt asks for the
		// same page; a refresh leaves page at 1.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			if (!isResetRefresh) {
				page--;
			}
		} else {
			AjaxParams params = new AjaxParams();
			params.put("pageIndex", page + "");
			params.put("pageSize", pagesize + "");
			params.put("conditionCode", getImei());
			try {
				String ec_username = RSACoder
						.encryptBASE64(RSACoder.encryptByPublicKey(
								username.getBytes("UTF-8"),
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

			// 不记录请求参数，其中含有加密后的账号和密码
			Log.d(TAG, ConstantUtils.CAR_INSTEAD_DRIVE_URL);
			LogClass.WriteLogToSdCard(TAG, ConstantUtils.CAR_INSTEAD_DRIVE_URL);
			FinalHttp fh = new FinalHttp();
			fh.post(ConstantUtils.CAR_INSTEAD_DRIVE_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Example: after page 1 loads, onLoadMore sets page to 2; if that
							// request fails, page returns to 1, and the next onLoadMore asks for 2
							// again.
							if (!isResetRefresh) {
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
							Log.d(TAG, t);
							LogClass.WriteLogToSdCard(TAG, t);
							// Dismissed first, so the dialog is gone whichever branch below is
							// taken.
							disShowProgress();
							JSONObject obj = JSONObject.parseObject(t);
							ResultInfo result = obj.getObject("result",
									ResultInfo.class);
							// A missing result object and a non-zero resultCode both count as
							// failure and undo a load-more page increment, as onFailure does.
							if (result == null) {
								showShortToast(mContext
										.getString(R.string.service_exception));
								if (!isResetRefresh) {
									page--;
								}
							} else if (result.getResultCode() != 0) {
								showShortToast(result.getResultMessage());
								if (!isResetRefresh) {
									page--;
								}
							} else {
								CarInsteadDriveInfo pageResult = obj
										.getObject("pageResult",
												CarInsteadDriveInfo.class);
								List<CarInsteadDriveInfo> msgs = pageResult == null ? null
										: pageResult.entityList;
								// Load more stays on only when a full page arrived: with pagesize
								// 10, ten rows keep it on, while seven rows or a null list turn it
								// off.
								mListview.setPullLoadEnable(msgs == null ? false
										: msgs.size() < pagesize ? false : true);
								// Old rows are cleared only here, after a successful response, so
								// a failed refresh keeps the previous list.
								if (isResetRefresh) {
									adapter.clearDateInList();
									Date date = new Date();
									mListview.setRefreshTime(date.shortTime());
								}
								if (msgs != null) {
									adapter.addDataToList(msgs);
								}
							}
						}
					});
		}
	}

	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// All installed packages are scanned with a case-insensitive name comparison; the first
		// match returns true.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		// 逐一比对已安装程序的包名
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	private boolean isAvilibleLatLngPoint(LatLng latlng) {
		if (latlng.latitude > Double.MIN_NORMAL
				&& latlng.longitude > Double.MIN_NORMAL) {
			return true;
		}
		return false;
	}
}
