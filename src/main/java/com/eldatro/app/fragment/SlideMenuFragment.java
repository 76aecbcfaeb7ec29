/*
 * Runs a slide-out side menu. The menu shows the user's and the car's avatars, the car model, live
 * vehicle status and cached weather, and each tap opens a detail screen. onCreateView binds the
 * views through initView and registers a broadcast receiver, which onDestroyView unregisters.
 * onResume fills the labels from the serialized Option object and from the weather JSON in shared
 * preferences. The receiver reloads both avatar files or re-reads the vehicle status, depending on
 * the action, using the same circular Glide loading and refreshStatus. The "isLogin" preference
 * decides whether avatars load and whether taps navigate or ask the user to log in.
 */
package com.eldatro.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.eldatro.app.R;
import com.eldatro.app.activity.AlertMsgSwitchActivity;
import com.eldatro.app.activity.BindTerminalActivity;
import com.eldatro.app.activity.CarArchivesActivity;
import com.eldatro.app.activity.InsuranceInfoActivity;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.MyInfoActivity;
import com.eldatro.app.activity.OrderStartActivity;
import com.eldatro.app.activity.SecuritySettingActivity;
import com.eldatro.app.activity.TerminalInfoActivity;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.CircleImageView;

import java.io.File;
import java.util.List;

import net.tsz.afinal.utils.Utils;

/**
 * A single onClick handles all eight views that initView registers, telling them apart by view ID.
 */
public class SlideMenuFragment extends Fragment implements OnClickListener{
	private static final String TAG = "SlideMenu";
	private Context mContext;
	/**
	 * Created in startSYNNotification; unregisterReceiver needs this same instance, so the field
	 * must not be replaced while registered.
	 */
	private SYNNotification synNotification;
	/**
	 * Padding views whose visibility depends on the API level; initView sets it.
	 */
	public View systemBarLeftView;
	public View systemBarRightView;
	
	public LinearLayout layoutUserHeader;
	public CircleImageView imgUserHeadIcon;
	public TextView txtUserName;
	public CircleImageView imgCarIcon;
	public TextView txtCarType;
	public TextView txtDeviceBind;
	public TextView txtCarInfo;
	public TextView txtInsuranceInfo;
	public TextView txtReserveStart;
	public TextView txtMessageHint;
	public TextView txtDeviceInfo;
	public TextView txtSafeSetting;
	
	public TextView txtTemperature;
	public TextView txtCity;
	public TextView txtEngineStatus;
	public TextView txtACCStatus;
	public TextView txtDoorStatus;
	public ImageView imgDoorStatus;
	public TextView txtBatteryStatus;
	public TextView txtSignalStrength;
	public TextView txtGPSStrength;
	public TextView txtCarTemperature;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View viewRoot = inflater.inflate(R.layout.fragment_car_slide, container,false);
		// mContext is assigned before initView and the receiver run, because both use it for
		// preferences, cache paths and Glide.
		mContext =this.getActivity();
		initView(viewRoot);
		// Registration happens once per view creation and is paired with the unregister in
		// onDestroyView, so each view lifetime has exactly one registration.
		startSYNNotification();
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Unregisters before super so getActivity still returns the activity the receiver was
		// registered on.
		stopSYNNotification();
		super.onDestroyView();
	}

	public void initView(View view) {
		systemBarLeftView = view.findViewById(R.id.system_bar_left_padding);
		systemBarRightView = view.findViewById(R.id.system_bar_right_padding);
		
		layoutUserHeader = (LinearLayout) view.findViewById(R.id.user_header_layout);
		imgUserHeadIcon = (CircleImageView) view.findViewById(R.id.user_header);
		txtUserName = (TextView) view.findViewById(R.id.user_name);
		imgCarIcon = (CircleImageView) view.findViewById(R.id.car_header);
		txtCarType = (TextView) view.findViewById(R.id.car_type);
		txtDeviceBind = (TextView) view.findViewById(R.id.device_bind);
		txtCarInfo = (TextView) view.findViewById(R.id.car_info);
		txtInsuranceInfo = (TextView) view.findViewById(R.id.insurance_info);
		txtReserveStart = (TextView) view.findViewById(R.id.reserve_start);
		txtMessageHint = (TextView) view.findViewById(R.id.message_hint);
		txtDeviceInfo = (TextView) view.findViewById(R.id.device_info);
		txtSafeSetting = (TextView) view.findViewById(R.id.safe_setting);
		txtTemperature = (TextView) view.findViewById(R.id.current_temperature);
		txtCity= (TextView) view.findViewById(R.id.current_city);
		txtEngineStatus = (TextView) view.findViewById(R.id.menu_engine_status);
		txtACCStatus = (TextView) view.findViewById(R.id.menu_acc_status);
		txtDoorStatus = (TextView) view.findViewById(R.id.menu_door_status);
		imgDoorStatus = (ImageView) view.findViewById(R.id.menu_door_status_img);
		txtBatteryStatus = (TextView) view.findViewById(R.id.menu_battery_status);
		txtSignalStrength = (TextView) view.findViewById(R.id.menu_signal_strength);
		txtGPSStrength = (TextView) view.findViewById(R.id.menu_gps_strength);
		txtCarTemperature = (TextView) view.findViewById(R.id.menu_car_temperature);
		
		// Below API 19 the padding views are GONE and take no space; from 19 up they are VISIBLE.
		if (Build.VERSION.SDK_INT < 19) {
			systemBarLeftView.setVisibility(View.GONE);
			systemBarRightView.setVisibility(View.GONE);
        } else {
        	systemBarLeftView.setVisibility(View.VISIBLE);
			systemBarRightView.setVisibility(View.VISIBLE);
        }
		
		txtDeviceBind.setOnClickListener(this);
		txtCarInfo.setOnClickListener(this);
		txtInsuranceInfo.setOnClickListener(this);
		txtReserveStart.setOnClickListener(this);
		txtMessageHint.setOnClickListener(this);
		txtDeviceInfo.setOnClickListener(this);
		txtSafeSetting.setOnClickListener(this);
		layoutUserHeader.setOnClickListener(this);
		
		// When logged out, both avatars fall back to the default drawable and no files are read.
		boolean logged = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");
		if(logged) {
			// The car avatar is the file "carlogo" in the "afinalCache" disk cache directory; the
			// user avatar is the sibling file "userlogo".
			File carlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"),"carlogo");
			// The signature is built from FileUtil.getFileModifyTime of the file. When that value
			// changes, Glide gets a new cache key instead of reusing a bitmap cached for the same
			// path. A missing or broken file shows the default drawable through error().
			Glide.with(mContext)
		        .load(Uri.fromFile(carlogofile).toString())
		        .asBitmap()
		        .centerCrop()
				.placeholder(R.drawable.ic_user_logo)
				.error(R.drawable.ic_user_logo)
				.signature(new StringSignature(FileUtil.getFileModifyTime(carlogofile)))
		        .into(new BitmapImageViewTarget(imgCarIcon) {
		            @Override
		            protected void setResource(Bitmap resource) {
		                // The override replaces the target's plain bitmap set: the bitmap is
		                // wrapped as a circular RoundedBitmapDrawable and shown on the same view.
		                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
		                circularBitmapDrawable.setCircular(true);
		                imgCarIcon.setImageDrawable(circularBitmapDrawable);
		            }
		        });
			
			// Same pipeline as the car avatar, pointed at "userlogo" and the user header view.
			File userlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"),"userlogo");
			Glide.with(mContext)
		        .load(Uri.fromFile(userlogofile).toString())
		        .asBitmap()
		        .centerCrop()
				.placeholder(R.drawable.ic_user_logo)
				.error(R.drawable.ic_user_logo)
				.signature(new StringSignature(FileUtil.getFileModifyTime(userlogofile)))
		        .into(new BitmapImageViewTarget(imgUserHeadIcon) {
		            @Override
		            protected void setResource(Bitmap resource) {
		                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
		                circularBitmapDrawable.setCircular(true);
		                imgUserHeadIcon.setImageDrawable(circularBitmapDrawable);
		            }
		        });
		}
		else{
			// Logged-out branch: fixed default images, so nothing from a previous session's cache
			// is shown.
			imgCarIcon.setImageResource(R.drawable.ic_user_logo);
			imgUserHeadIcon.setImageResource(R.drawable.ic_user_logo);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so changes made on other screens appear when the menu is shown
		// again; a null result leaves all labels as they were.
		Option option = SerializableFileUtil.readerObject();
		if(option!=null) {
			Customer customer = option.getCustomer();
			if(customer!=null) {
				List<Car> cars = customer.getCars();
				// Only the first car is used. With no cars, the customer's own name is shown with
				// a fixed Chinese label in place of the model. A null customer skips both labels.
				if(cars!=null&&cars.size()>0) {
					txtUserName.setText(cars.get(0).getCustomerName());
					txtCarType.setText(cars.get(0).getVehicleModelName());
				}
				else {
					txtUserName.setText(customer.getName());
					txtCarType.setText("未绑定终端");
				}
			}
			// Status comes from the first TotalInfo only; an empty or null list leaves the status
			// labels unchanged.
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if(totalInfos!=null&&totalInfos.size()>0) {
				VehicleStatusInfo statusInfo = totalInfos.get(0).vehicleStatusInfo;
				refreshStatus(statusInfo);
			}
		}
		// The weather is stored as a JSON string under "WeatherInfo"; a missing or empty value
		// skips the weather labels.
		String weatherInfo = SharedPreferenceUtil.getStringValue(mContext.getApplicationContext(), "WeatherInfo");
		if(!TextUtils.isEmpty(weatherInfo)){
			JSONObject result = JSONObject.parseObject(weatherInfo);
			showWeatherInfo(result);
		}	
	}

	@Override
	public void onClick(View v) {
		// Login is checked on every tap, not cached, so logging in or out elsewhere takes effect
		// at once.
		boolean logged = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");
		if(!logged) {
			AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.dialog_title_hint)
			.setMessage(R.string.dialog_login_hint)
			.setNegativeButton(R.string.dialog_btn_cancel, null)
			.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming opens the login screen and finishes the hosting activity, so Back
					// does not return to the logged-out menu.
					Intent intent = new Intent(getContext(),LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
			    }
			});
			builder.create().show();
		}
		else {
			Intent intent = null;
			// Maps each registered view ID to its target screen; any other ID leaves intent null
			// and the tap does nothing.
			switch (v.getId()) {
			case R.id.user_header_layout:
				intent = new Intent(getActivity(), MyInfoActivity.class);
				break;
			case R.id.device_bind:
				intent = new Intent(getActivity(), BindTerminalActivity.class);
				break;
			case R.id.car_info:
				intent = new Intent(getActivity(), CarArchivesActivity.class);
				break;
			case R.id.insurance_info:
				intent = new Intent(getActivity(), InsuranceInfoActivity.class);
				break;
			case R.id.reserve_start:
				intent = new Intent(getActivity(), OrderStartActivity.class);
				break;
			case R.id.message_hint:
				intent = new Intent(getActivity(), AlertMsgSwitchActivity.class);
				break;
			case R.id.device_info:
				intent = new Intent(getActivity(), TerminalInfoActivity.class);
				break;
			case R.id.safe_setting:
				intent = new Intent(getActivity(), SecuritySettingActivity.class);
				break;
			default:
				break;
			}
			// Only a matched tap starts the screen and closes the menu. The cast requires the host
			// activity to be MainActivity.
			if(null!=intent){
				startActivity(intent);
				MainActivity parentActiviy = (MainActivity)this.getActivity();
				parentActiviy.closeLeftMenu();
			}
		}
	}
	
	/**
	 * Non-static inner class, so it can reach the fragment's views, mContext and refreshStatus
	 * directly.
	 */
	public class SYNNotification extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Action names are compared case-insensitively and must match the strings added to the
			// filter in startSYNNotification.
			if("car_logo_broad_aciton".equalsIgnoreCase(action)) {
				// Reloads both avatars with the same signature scheme as initView. A changed
				// modify time yields a new cache key, so a rewritten file is loaded fresh. This
				// path does not check the login flag.
				File carlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"),"carlogo");
				Glide.with(mContext)
			        .load(Uri.fromFile(carlogofile).toString())
			        .asBitmap()
			        .centerCrop()
					.placeholder(R.drawable.ic_user_logo)
					.error(R.drawable.ic_user_logo)
					.signature(new StringSignature(FileUtil.getFileModifyTime(carlogofile)))
			        .into(new BitmapImageViewTarget(imgCarIcon) {
			            @Override
			            protected void setResource(Bitmap resource) {
			                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
			                circularBitmapDrawable.setCircular(true);
			                imgCarIcon.setImageDrawable(circularBitmapDrawable);
			            }
			        });
				
				File userlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"),"userlogo");
				Glide.with(mContext)
			        .load(Uri.fromFile(userlogofile).toString())
			        .asBitmap()
			        .centerCrop()
					.placeholder(R.drawable.ic_user_logo)
					.error(R.drawable.ic_user_logo)
					.signature(new StringSignature(FileUtil.getFileModifyTime(userlogofile)))
			        .into(new BitmapImageViewTarget(imgUserHeadIcon) {
			            @Override
			            protected void setResource(Bitmap resource) {
			                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
			                circularBitmapDrawable.setCircular(true);
			                imgUserHeadIcon.setImageDrawable(circularBitmapDrawable);
			            }
			        });
			}
			else if("syn_broad_aciton".equalsIgnoreCase(action)) {
				// Re-reads the whole serialized Option object from storage rather than taking data
				// from the intent.
				Option option = SerializableFileUtil.readerObject();
				if(option!=null){
					List<TotalInfo> totalInfos = option.getTotalInfos();
					// Same first-entry rule as onResume: only totalInfos.get(0) drives the status
					// labels.
					if(totalInfos!=null&&totalInfos.size()>=1) {
						TotalInfo totalInfo = totalInfos.get(0);
						VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
						refreshStatus(statusInfo);
					}
				}
			}
		}
	}
	
	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("syn_broad_aciton");
		intentFilter.addAction("car_logo_broad_aciton");
		// Registered on the activity, not the application context, so it lives only while this
		// fragment's view exists.
		this.getActivity().registerReceiver(synNotification, intentFilter);
	}
	
	private void stopSYNNotification() {
		this.getActivity().unregisterReceiver(synNotification);
	}
	
	/**
	 * The city comes from "currentCity". The temperature comes from the "temperature" field of the
	 * first element of "weather_data", shown via toString. An absent or empty array leaves the
	 * temperature label unchanged.
	 */
	private void showWeatherInfo(JSONObject result){
		txtCity.setText(result.getString("currentCity"));
		JSONArray weathers = result.getJSONArray("weather_data");
		if(weathers!=null&&weathers.size()>0){
			JSONObject weather = weathers.getJSONObject(0);
			txtTemperature.setText(weather.get("temperature").toString());
		}
	}
	
	/**
	 * A null status is ignored. isOnline == 2 marks all seven labels offline and leaves the door
	 * icon as it was. Otherwise engineStatus 1 and ACC 1 read as on and any other value as off.
	 * doorLock 2 reads as on with the open-door icon, and any other value as off with the default
	 * door icon.
	 */
	private void refreshStatus(VehicleStatusInfo statusInfo) {
		if(statusInfo!=null){
			if(statusInfo.isOnline==2){
				txtEngineStatus.setText(getString(R.string.menu_statue_offline));
				txtACCStatus.setText(getString(R.string.menu_statue_offline));
				txtDoorStatus.setText(getString(R.string.menu_statue_offline));
				txtBatteryStatus.setText(getString(R.string.menu_statue_offline));
				txtSignalStrength.setText(getString(R.string.menu_statue_offline));
				txtGPSStrength.setText(getString(R.string.menu_statue_offline));
				txtCarTemperature.setText(getString(R.string.menu_statue_offline));
			}
			else{
				if(statusInfo.engineStatus ==1){
					txtEngineStatus.setText(getString(R.string.menu_statue_on));
				}
				else{
					txtEngineStatus.setText(getString(R.string.menu_statue_off));
				}
				
				if(statusInfo.ACC ==1){
					txtACCStatus.setText(getString(R.string.menu_statue_on));
				}
				else{
					txtACCStatus.setText(getString(R.string.menu_statue_off));
				}
				
				if(statusInfo.doorLock ==2){
					txtDoorStatus.setText(getString(R.string.menu_statue_on));
					imgDoorStatus.setImageResource(R.drawable.ic_menu_door_open);
				}
				else{
					txtDoorStatus.setText(getString(R.string.menu_statue_off));
					imgDoorStatus.setImageResource(R.drawable.ic_menu_door_status);
				}
				
				// String.format uses the default locale. For example, electricity 12.46 gives
				// "12.5V" and temp 25 gives "25.0℃". The GPS label shows startNumber, and %d needs
				// signalStrength and startNumber to be integral types.
				txtBatteryStatus.setText(String.format("%.1fV", statusInfo.electricity));
				txtSignalStrength.setText(String.format("%d", statusInfo.signalStrength));
				txtGPSStrength.setText(String.format("%d", statusInfo.startNumber));
				txtCarTemperature.setText(String.format("%.1f℃", statusInfo.temp));
			}
		}
	}
}
