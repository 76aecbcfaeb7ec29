/*
 * Shows a vehicle's last reported position and status on an AMap map, and can switch to the
 * phone's own position from the Baidu location client. On creation it reads the serialized Option
 * snapshot and fills the engine, mileage, speed and time labels from the first TotalInfo's
 * VehicleStatusInfo. It then drops a car marker and asks AMap for a reverse-geocoded address,
 * which arrives later in onRegeocodeSearched. The locationType field records whether the car (0)
 * or the person (1) view is active, and broadcast-driven refreshes only redraw the map while it is
 * 0. The MapView must be forwarded each lifecycle call, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.DateUtil;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地址定位Activity
 * 
 */

public class CarLocationMapActivity extends Activity implements
		View.OnClickListener, BDLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	@ViewInject(id = R.id.id_car_location_address)
	public TextView carAddress;
	@ViewInject(id = R.id.id_car_location_speed)
	public TextView carSpeed;
	@ViewInject(id = R.id.id_car_location_mileage)
	public TextView carMileage;
	@ViewInject(id = R.id.id_car_location_status)
	public TextView carStatue;
	@ViewInject(id = R.id.id_car_location_time)
	public TextView carDate;
	@ViewInject(id = R.id.id_car_location_car_center)
	public ImageView carCenter;
	@ViewInject(id = R.id.id_car_location_person_center)
	public ImageView personCenter;
	@ViewInject(id = R.id.id_car_location_traffic)
	public ImageView trafficShow;

	@ViewInject(id = R.id.id_car_location_mapview)
	public MapView mapView;

	/**
	 * The click attribute makes the injector route taps on the title to shareClick by method name.
	 */
	@ViewInject(id = R.id.head_title, click = "shareClick")
	public TextView headTitle;

	/**
	 * Taps on the back area reach goBack by name through the injector.
	 */
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;

	/**
	 * Obtained once from the MapView in initView; every marker, camera move and traffic toggle
	 * goes through it.
	 */
	private AMap aMap;

	private SYNNotification synNotification;

	private MarkerOptions mCarMarkerOptions;
	private MarkerOptions mGPSMarkerOptions;

	private Marker mCarMarker;
	/**
	 * Created on the first fix after a person-center tap and moved on later fixes.
	 */
	private Marker mGPSMarker;

	/**
	 * Created in initLocation and nulled in destoryLocation, so each use checks for null.
	 */
	private LocationClient mLocationClient = null;

	private GeocodeSearch geocoderSearch;

	/**
	 * Status read in initView and reused by the car-center button; broadcast refreshes pass a
	 * fresh copy to refreshStatus without storing it here.
	 */
	private VehicleStatusInfo statusInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_location_map);
		// Must follow setContentView so the ids resolve, and precede mapView.onCreate because
		// mapView is an injected field.
		FinalActivity.initInjectedView(this);

		// The saved state is forwarded before initView calls getMap.
		mapView.onCreate(savedInstanceState);

		initView();
		// Only configures the client; it is started later, when the person-center button is
		// tapped.
		initLocation();

		startSYNNotification();
	}

	private void initView() {
		headTitle.setText(R.string.car_map_share);
		headTitle.setEnabled(true);

		carCenter.setOnClickListener(this);
		personCenter.setOnClickListener(this);
		trafficShow.setOnClickListener(this);

		if (aMap == null) {
			aMap = mapView.getMap();
		}

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		// Only the first TotalInfo is shown; a missing snapshot, empty list or null status falls
		// through to zeroed labels.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() >= 1
					&& totalInfos.get(0).vehicleStatusInfo != null) {
				TotalInfo totalInfo = totalInfos.get(0);

				statusInfo = totalInfo.vehicleStatusInfo;
				// Engine codes 0, 1 and 2 show invalid, running and off; any other value shows
				// unknown.
				switch (statusInfo.engineStatus) {
				case 0:
					// 无效
					carStatue.setText(String.format(
							getString(R.string.car_map_status), "无效"));
					break;
				case 1:
					// 启动
					carStatue.setText(String.format(
							getString(R.string.car_map_status), "启动"));
					break;
				case 2:
					// 熄火
					carStatue.setText(String.format(
							getString(R.string.car_map_status), "熄火"));
					break;
				default:
					carStatue.setText(String.format(
							getString(R.string.car_map_status), "未知"));
					break;
				}
				// The cast truncates, so a mileage of 1234.9 shows as 1234.
				carMileage.setText(String.format(
						getString(R.string.car_map_mileage),
						(int) statusInfo.mileAge));
				carSpeed.setText(String.format(
						getString(R.string.car_map_speed), statusInfo.speed));

				LatLng gps = new LatLng(statusInfo.lat, statusInfo.lng);
				// Moves the camera to the car at zoom 18 over 1000 ms; the person view uses the
				// same camera settings.
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(gps, 18, 0, 30)),
						1000, null);
				// anchor(0.5f, 0.5f) centres the icon on the point instead of placing its bottom
				// edge there.
				mCarMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ico_map_location_current_car_marker)))
						.anchor(0.5f, 0.5f);

				mCarMarker = aMap.addMarker(mCarMarkerOptions);
				mCarMarker.setPosition(gps);
				// Marks the car view as active so broadcast refreshes keep redrawing the car.
				locationType = 0;

				LatLonPoint lonPoint = new LatLonPoint(statusInfo.lat,
						statusInfo.lng);

				// A null gpsTime leaves the time label empty.
				String dataStamp = "";
				if (statusInfo.gpsTime != null) {
					dataStamp = DateUtil.utc2Local(statusInfo.gpsTime);
				}

				showMapAddressDetail(lonPoint, dataStamp);
			} else {
				// This toast only appears when a snapshot exists but has no usable status; the
				// outer else shows the same zeros silently.
				Toast.makeText(this, R.string.no_car_info, Toast.LENGTH_SHORT)
						.show();
				carSpeed.setText(String.format(getString(R.string.car_map_speed), 0f));
				carMileage.setText(String.format(
						getString(R.string.car_map_mileage), 0.0));
				carStatue.setText(String
						.format(getString(R.string.car_map_status), "未知"));
				Date date = new Date();
				carDate.setText(date.toLongDate());
			}
		} else {
			carSpeed.setText(String.format(getString(R.string.car_map_speed), 0f));
			carMileage.setText(String.format(
					getString(R.string.car_map_mileage), 0.0));
			carStatue.setText(String
					.format(getString(R.string.car_map_status), "未知"));
			Date date = new Date();
			carDate.setText(date.toLongDate());
		}
	}

	/**
	 * The time label changes at once, while the address label changes only when the asynchronous
	 * reverse geocode returns.
	 */
	private void showMapAddressDetail(LatLonPoint lonPoint,
			String utcDatastamp) {
		carDate.setText(utcDatastamp);

		getAddress(lonPoint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and drops the location client; onReceiveLocation and onClick check it for null.
		destoryLocation();

		mapView.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver is not left registered after the
		// activity is gone.
		stopSYNNotification();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this);

		mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");

		mLocationClient.registerLocationListener(this);

		mLocationClient.setLocOption(getLocationClientOption());
	}

	private void destoryLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * 获取定位参数
	 */
	private LocationClientOption getLocationClientOption() {
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(false);

		option.setCoorType("gcj02");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// Asks for a fix every 2000 ms, but onReceiveLocation stops the client after each result,
		// so each start yields one update.
		option.setScanSpan(2000);
		option.setPriority(2);
		option.setPoiNumber(10);
		option.disableCache(true);
		return option;
	}

	@Override
	public void onReceiveLocation(BDLocation bd) {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (bd != null) {
			LatLng gps = new LatLng(bd.getLatitude(), bd.getLongitude());
			// firstLocation is set only by the person-center tap, which also clears the map, so
			// the marker is recreated after every clear.
			if (firstLocation) {
				firstLocation = false;

				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(gps, 18, 0, 30)),
						1000, null);
				mGPSMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ico_map_location_current_person_marker)))
						.anchor(0.5f, 0.5f);

				mGPSMarker = aMap.addMarker(mGPSMarkerOptions);
				locationType = 1;
			}

			// Relies on mGPSMarker having been created in the first-fix branch during the same
			// session.
			mGPSMarker.setPosition(gps);

			LatLonPoint lonPoint = new LatLonPoint(bd.getLatitude(),
					bd.getLongitude());
			// The label shows the device's current time rather than a time taken from the fix.
			Date date = new Date();
			String datastamp = date.toLongDate();
			showMapAddressDetail(lonPoint, datastamp);
		}
	}

	/** 首次定位标志 */
	private boolean firstLocation;

	/** 定位状态 0为车定位，1为人定位 */
	private int locationType;

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 metres of the point using the "autonavi" coordinate type; the answer
		// comes back on the listener set in initView.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 means success. Any code other than 27 or 32 is appended to the generic error text.
		if (rCode == 1000) {
			// A success code can still carry no address, which shows the no-result toast instead.
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				carAddress.setText(addressName);
			} else {
				Toast.makeText(this, R.string.no_result, 0).show();
			}
		} else if (rCode == 27) {
			// Code 27 shows the network-error string and 32 the key-error string.
			Toast.makeText(this, R.string.error_network, 0).show();
		} else if (rCode == 32) {
			Toast.makeText(this, R.string.error_key, 0).show();
		} else {
			Toast.makeText(this, getString(R.string.error_other) + rCode, 0)
					.show();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The cast holds because only the three ImageViews register this listener.
		ImageView img = (ImageView) v;
		switch (img.getId()) {
		case R.id.id_car_location_car_center:
			if (mLocationClient != null) {
				mLocationClient.stop();
			}

			// clear removes every marker, including the person marker, so the two views never show
			// both.
			aMap.clear();
			if (statusInfo != null) {
				LatLng gps = new LatLng(statusInfo.lat, statusInfo.lng);
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(gps, 18, 0, 30)),
						1000, null);
				mCarMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ico_map_location_current_car_marker)))
						.anchor(0.5f, 0.5f);
				// This marker is not kept in mCarMarker; each redraw clears the map and adds a new
				// one.
				aMap.addMarker(mCarMarkerOptions).setPosition(gps);
				locationType = 0;

				LatLonPoint lonPoint = new LatLonPoint(statusInfo.lat,
						statusInfo.lng);

				String dataStamp = "";
				if (statusInfo.gpsTime != null) {
					dataStamp = DateUtil.utc2Local(statusInfo.gpsTime);
				}
				showMapAddressDetail(lonPoint, dataStamp);
			} else {
				Toast.makeText(this, "无车辆状态信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_car_location_person_center:
			aMap.clear();
			// Arms the first-fix branch so the next result recreates the person marker and moves
			// the camera.
			firstLocation = true;
			if (mLocationClient != null) {
				mLocationClient.start();
			}
			break;
		case R.id.id_car_location_traffic:
			// The view's selected state doubles as the on/off flag for the traffic layer.
			if (img.isSelected()) {
				img.setSelected(false);
				aMap.setTrafficEnabled(false);
			} else {
				img.setSelected(true);
				aMap.setTrafficEnabled(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击分享按钮
	 * 
	 * @param view
	 */
	public void shareClick(View view) {
		showShare();
	}

	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action makes the activity reload the snapshot from disk.
		intentFilter.addAction("syn_broad_aciton");
		registerReceiver(synNotification, intentFilter);
	}

	private void stopSYNNotification() {
		unregisterReceiver(synNotification);
	}

	public class SYNNotification extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, as a receiver registered without a handler, so updating
			// views here needs no handoff.
			Option option = SerializableFileUtil.readerObject();
			if (option != null) {
				List<TotalInfo> totalInfos = option.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					TotalInfo totalInfo = totalInfos.get(0);
					// statusInfo may be null here; refreshStatus ignores null.
					VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
					refreshStatus(statusInfo);
				}
			}
		}
	}

	private void refreshStatus(VehicleStatusInfo statusInfo) {
		if (statusInfo != null) {
			switch (statusInfo.engineStatus) {
			case 0:
				// 无效
				carStatue.setText(String.format(
						getString(R.string.car_map_status), "无效"));
				break;
			case 1:
				// 启动
				carStatue.setText(String.format(
						getString(R.string.car_map_status), "启动"));
				break;
			case 2:
				// 熄火
				carStatue.setText(String.format(
						getString(R.string.car_map_status), "熄火"));
				break;
			default:
				carStatue.setText(String.format(
						getString(R.string.car_map_status), "未知"));
				break;
			}
			carMileage.setText(String.format(
					getString(R.string.car_map_mileage),
					(int) statusInfo.mileAge));
			carSpeed.setText(String.format(getString(R.string.car_map_speed),
					statusInfo.speed));

			// Labels update in both views, but the map is redrawn only in the car view, so a
			// refresh does not pull the camera off the person.
			if (locationType == 0) {
				aMap.clear();
				LatLng gps = new LatLng(statusInfo.lat, statusInfo.lng);
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(gps, 18, 0, 30)),
						1000, null);
				mCarMarkerOptions = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ico_map_location_current_car_marker)))
						.anchor(0.5f, 0.5f);
				aMap.addMarker(mCarMarkerOptions).setPosition(gps);

				LatLonPoint lonPoint = new LatLonPoint(statusInfo.lat,
						statusInfo.lng);

				String dataStamp = "";
				if (statusInfo.gpsTime != null) {
					dataStamp = DateUtil.utc2Local(statusInfo.gpsTime);
				}

				showMapAddressDetail(lonPoint, dataStamp);
			}
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		AppApplication app = (AppApplication) getApplication();
		OnekeyShare oks = new OnekeyShare();
		// The share carries fixed title and text resources and the application's image path, not
		// the current address.
		oks.setAddress("");
		oks.setTitle(getString(R.string.share_txt_content));
		oks.setTitleUrl("http://www.");
		oks.setText(getString(R.string.share_short_txt_content));
		oks.setImagePath(app.TEST_IMAGE);
		oks.setUrl("http://www.");
		oks.setFilePath(app.TEST_IMAGE);
		oks.setSilent(false);
		// 添加短信的自定义一键分享菜单项
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_shortmessage);
		String label = getResources().getString(R.string.shortmessage);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// 调用系统发送短信实现
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				String input = getString(R.string.share_short_txt_content);
				intent.putExtra("sms_body", input);
				startActivity(intent);
			}
		};
		oks.setCustomerLogo(enableLogo, enableLogo, label, listener);
		oks.show(this);
	}
}
