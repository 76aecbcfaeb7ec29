/*
 * Drives a car dashboard screen: it shows the first bound vehicle's engine, door, battery, GPS and
 * online state as normal or pressed icons, swings a speed needle, prints the mileage, and opens
 * detail screens from its buttons. Status comes first from the application's in-memory Option in
 * initView, then from the serialized Option file whenever a sync broadcast arrives. Both paths
 * store the first TotalInfo's status in statusInfo and draw it through refreshStatus. The
 * broadcast receiver is registered in onCreateView and unregistered in onDestroyView. The car logo
 * is loaded by FinalBitmap from a fixed file in its disk cache directory, and its cache entry is
 * cleared before display so a rewritten file shows up.
 */
package com.eldatro.app.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.activity.CarLocationMapActivity;
import com.eldatro.app.activity.DrivingRecordActivity;
import com.eldatro.app.activity.MyCarReportActivity;
import com.eldatro.app.activity.OneKeyScansActivity;
import com.eldatro.app.activity.RealCardInfoActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.IrregularImageButton;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.utils.Utils;

public class CarControlFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.img_driving_record)
	public IrregularImageButton drivingRecord;

	@ViewInject(id = R.id.img_driving_report)
	public IrregularImageButton drivingReport;

	@ViewInject(id = R.id.img_real_time_condition)
	public IrregularImageButton realTimeCondition;

	@ViewInject(id = R.id.img_tire_pressure)
	public IrregularImageButton tirePressure;

	@ViewInject(id = R.id.img_auto_detection)
	public IrregularImageButton autoDetection;

	@ViewInject(id = R.id.img_dashboard_panel)
	public ImageView centerDashboard;

	@ViewInject(id = R.id.frame_dashboard)
	public FrameLayout centerArea;

	@ViewInject(id = R.id.img_car_speed_needle)
	public ImageView carSpeedNeedle;

	@ViewInject(id = R.id.img_dashboard_car_logo)
	public ImageView centerLogo;

	@ViewInject(id = R.id.img_car_engine)
	public ImageView carEngine;

	@ViewInject(id = R.id.img_car_door_opened)
	public ImageView carDoorOpened;

	@ViewInject(id = R.id.img_car_door_closed)
	public ImageView carDoorClosed;

	@ViewInject(id = R.id.img_car_battery)
	public ImageView carBattery;
	
	@ViewInject(id = R.id.img_car_gps)
	public ImageView carGPS;

	@ViewInject(id = R.id.img_car_gsm)
	public ImageView carGSM;

	@ViewInject(id = R.id.txt_car_speed)
	public TextView carMileageTxt;

	private Context mContext;

	/**
	 * Needle angle left by the last animation; each new rotation starts here, and 0 matches speed
	 * 120 because the angle is speed minus 120.
	 */
	private float fromDegrees = 0f;

	/**
	 * Text size in pixels for the mileage number; 16 is a raw pixel value until initView converts
	 * 16sp for the screen density.
	 */
	private int spSpeedValue = 16;

	/**
	 * Text size in pixels for the "km" unit; 8 is a raw pixel value until initView converts 8sp.
	 */
	private int spUnitValue = 8;

	/**
	 * Status of the first vehicle in the Option; while it is null, refreshStatus only moves the
	 * needle to 0.
	 */
	private VehicleStatusInfo statusInfo;

	private FinalBitmap fb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewRoot = inflater.inflate(R.layout.fragment_car_control, container,
				false);

		// Fills the @ViewInject fields from viewRoot; every view field is null until this runs.
		FinalActivity.initInjectedView(this, viewRoot);

		mContext = getActivity();
		// Paired with stopSYNNotification in onDestroyView; both go through getActivity(), so they
		// reach the same activity while the fragment stays attached.
		startSYNNotification();
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		initView();
	}

	@Override
	public void onDestroyView() {
		stopSYNNotification();
		super.onDestroyView();
	}

	public void initView() {

		int returnedType = TypedValue.COMPLEX_UNIT_SP;
		// AbsoluteSizeSpan takes pixels, so 16sp and 8sp are turned into pixels for the current
		// display metrics; e.g. at a scaled density of 2.0, 16sp gives 32.
		spSpeedValue = (int) TypedValue.applyDimension(returnedType, 16,
				getResources().getDisplayMetrics());
		spUnitValue = (int) TypedValue.applyDimension(returnedType, 8,
				getResources().getDisplayMetrics());

		drivingRecord.setOnClickListener(this);
		drivingReport.setOnClickListener(this);
		realTimeCondition.setOnClickListener(this);
		tirePressure.setOnClickListener(this);
		autoDetection.setOnClickListener(this);
		centerArea.setOnClickListener(this);

		fb = FinalBitmap.create(getActivity());
		fb.configLoadfailImage(R.drawable.icon_dashboard_car_logo);
		fb.configLoadingImage(R.drawable.icon_dashboard_car_logo);

		// Removing the cached copy first makes display reload the logo file instead of showing a
		// bitmap cached earlier.
		fb.clearCache(Uri.fromFile(
				new File(Utils.getDiskCacheDir(getActivity(), "afinalCache"),
						"carlogo")).toString());
		fb.display(
				centerLogo,
				Uri.fromFile(
						new File(Utils.getDiskCacheDir(getActivity(),
								"afinalCache"), "carlogo")).toString());

		// Only the first TotalInfo is used; with no Option or an empty list, statusInfo keeps its
		// previous value.
		Option option = AppApplication.getInstance().getOption();
		if (option != null) {
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() >= 1) {
				TotalInfo totalInfo = totalInfos.get(0);
				statusInfo = totalInfo.vehicleStatusInfo;
			}
		}

	}

	@Override
	public void onResume() {

		// Redisplays the logo on every resume, then redraws the last known status so the needle
		// animates from its stored angle.
		fb.display(
				centerLogo,
				Uri.fromFile(
						new File(Utils.getDiskCacheDir(getActivity(),
								"afinalCache"), "carlogo")).toString());

		refreshStatus(statusInfo);
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		// Every button, the dashboard area included, first needs at least one TotalInfo in the
		// serialized Option; otherwise a short toast is shown and nothing opens. Each case below
		// then reads the file again.
		Option temp = SerializableFileUtil.readerObject();
		if (temp == null || temp.getTotalInfos() == null
				|| temp.getTotalInfos().size() == 0) {
			Toast.makeText(getActivity(), "未绑定车辆", 0).show();
			return;
		}
		switch (v.getId()) {
		case R.id.img_driving_record:
			Option option = SerializableFileUtil.readerObject();
			if (option != null) {
				List<TotalInfo> totalInfos = option.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					Intent intent = new Intent(getActivity(),
							DrivingRecordActivity.class);

					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), R.string.no_car_info, 0)
							.show();
				}
			}

			break;
		// Once the check above passes, tapping the dashboard area opens the location map with no
		// further test.
		case R.id.frame_dashboard:
			Intent intent = new Intent(getActivity(),
					CarLocationMapActivity.class);
			startActivity(intent);
			break;
		case R.id.img_driving_report:
			Option option0 = SerializableFileUtil.readerObject();
			if (option0 != null) {
				List<TotalInfo> totals = option0.getTotalInfos();
				if (totals == null || totals.size() <= 0) {
					// Same check as the other branches, but the toast uses Toast.LENGTH_LONG (1)
					// where they use LENGTH_SHORT (0).
					Toast.makeText(getActivity(), R.string.no_car_info, 1)
							.show();
				} else {
					Intent intent0 = new Intent(getActivity(),
							MyCarReportActivity.class);
					startActivity(intent0);
				}
			}

			break;
		case R.id.img_real_time_condition:
			Option option1 = SerializableFileUtil.readerObject();
			if (option1 != null) {
				List<TotalInfo> totalInfos = option1.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					Intent intent1 = new Intent(getActivity(),
							RealCardInfoActivity.class);

					startActivity(intent1);
				} else {
					Toast.makeText(getActivity(), R.string.no_car_info, 0)
							.show();
				}
			}

			break;
		case R.id.img_tire_pressure:
			// The tire pressure button only shows a notice dialog whose single button dismisses
			// it.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getActivity());
			dialogBuilder.setTitle("提示").setMessage("此业务暂未开放")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialogBuilder.create().show();
			break;
		case R.id.img_auto_detection:
			Option option2 = SerializableFileUtil.readerObject();
			if (option2 != null) {
				List<TotalInfo> totalInfos = option2.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					Intent intent2 = new Intent(getActivity(),
							OneKeyScansActivity.class);

					startActivity(intent2);
				} else {
					Toast.makeText(getActivity(), R.string.no_car_info, 0)
							.show();
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 刷新车辆状态
	 *
	 * @param statusInfo
	 */
	private void refreshStatus(VehicleStatusInfo statusInfo) {

		// With no status, the needle returns to 0 and the icons keep whatever images they had.
		if (statusInfo == null) {
			updateIndicator(0, true);
		} else {

			// Any isOnline value other than 1 counts as offline and resets every icon to its
			// normal image; the speed and mileage lines at the end run for offline statuses too.
			if (statusInfo.isOnline != 1) {
				updateIndicator(0, true);
				centerDashboard.setImageResource(R.drawable.icon_dashboard_normal);
				carSpeedNeedle.setImageResource(R.drawable.icon_dashboard_point_normal);
				carEngine.setImageResource(R.drawable.icon_dashboard_engine_normal);
				carDoorOpened.setImageResource(R.drawable.icon_dashboard_open_door_normal);
				carDoorClosed.setImageResource(R.drawable.icon_dashboard_close_door_normal);
				carBattery.setImageResource(R.drawable.icon_dashboard_battery_normal);
				carGPS.setImageResource(R.drawable.icon_dashboard_gps_normal);
				carGSM.setImageResource(R.drawable.icon_dashboard_gsm_normal);
				carMileageTxt.setSelected(false);
			} else {

				// An engine status of 1 lights the engine, dial face and needle together and
				// selects the mileage text, so a state selector on it can change its look.
				if (statusInfo.engineStatus == 1) {// 引擎状态
					carEngine.setImageResource(R.drawable.icon_dashboard_engine_pressed);
					centerDashboard.setImageResource(R.drawable.icon_dashboard_pressed);
					carSpeedNeedle.setImageResource(R.drawable.icon_dashboard_point_pressed);
					carMileageTxt.setSelected(true);
				} else {
					carEngine.setImageResource(R.drawable.icon_dashboard_engine_normal);
					centerDashboard.setImageResource(R.drawable.icon_dashboard_normal);
					carSpeedNeedle.setImageResource(R.drawable.icon_dashboard_point_normal);
					carMileageTxt.setSelected(false);
				}
				// 车门状态(1:锁 2:开)
				if (statusInfo.doorLock == 2) {
					carDoorOpened.setImageResource(R.drawable.icon_dashboard_open_door_pressed);
				} else {
					carDoorOpened.setImageResource(R.drawable.icon_dashboard_open_door_normal);
				}
				// doorLock 1 lights the closed-door icon and 2 the open-door icon; any other value
				// leaves both door icons normal.
				if (statusInfo.doorLock == 1) {
					carDoorClosed.setImageResource(R.drawable.icon_dashboard_close_door_pressed);
				} else {
					carDoorClosed.setImageResource(R.drawable.icon_dashboard_close_door_normal);
				}
				// 电源状态
				if (statusInfo.electricityStatus == 2) {
					carBattery.setImageResource(R.drawable.icon_dashboard_battery_pressed);
				} else {
					carBattery.setImageResource(R.drawable.icon_dashboard_battery_normal);
				}

				// 定位
				if (statusInfo.gpsStatus == 1) {
					carGPS.setImageResource(R.drawable.icon_dashboard_gps_pressed);
				} else {
					carGPS.setImageResource(R.drawable.icon_dashboard_gps_normal);
				}
				// Inside this branch isOnline is already 1, so the GSM icon takes its pressed
				// image.
				if (statusInfo.isOnline == 1) {
					carGSM.setImageResource(R.drawable.icon_dashboard_gsm_pressed);
				} else {
					carGSM.setImageResource(R.drawable.icon_dashboard_gsm_normal);
				}

			}

			// Speed is truncated to whole units before it reaches updateIndicator, e.g. 59.9
			// becomes 59.
			int speed = (int) statusInfo.speed;
			updateIndicator(speed, true);

			updateMileag(statusInfo.mileAge);
		}
	}

	/**
	 * 速度更新指针
	 *
	 * @param toSpeed
	 *            要转到的速度
	 * @param animation
	 *            是否需要动画
	 */
	private void updateIndicator(int toSpeed, boolean animation) {

		// Clamps speed to the dial range 0 to 240, so 300 draws as 240 and -5 as 0.
		if (toSpeed < 0) {
			toSpeed = 0;
		} else if (toSpeed > 240) {
			toSpeed = 240;
		}

		AnimationSet mAnimationSet = new AnimationSet(false);
		// The integer arithmetic yields toSpeed minus 120, so the needle spans -120 to 120 degrees
		// around the image's own angle at speed 120; e.g. 60 gives -60.
		float rotate = (toSpeed - 120) * 240 / 240;

		// Pivots at the horizontal centre and bottom edge of the needle image.
		RotateAnimation ra = new RotateAnimation(fromDegrees, rotate,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 1f);

		// 240千米由240度完成
		long durationTime = Math.abs((long) (rotate - fromDegrees) * 5);

		// The duration is 5 ms per degree moved, e.g. -120 to -60 takes 300 ms and a full sweep
		// 1200 ms. Animated moves take at least 200 ms, and without animation the needle jumps at
		// once.
		if (animation) {
			if (durationTime <= 200)
				durationTime = 200;
		} else {
			durationTime = 0;
		}

		ra.setDuration(durationTime);
		// fillAfter on both the rotation and the set keeps the needle at its end angle after the
		// animation stops; without it the needle snaps back to the image's own angle.
		ra.setFillAfter(true);
		mAnimationSet.addAnimation(ra);
		mAnimationSet.setFillAfter(true);

		carSpeedNeedle.startAnimation(mAnimationSet);

		// Stored so the next call rotates from where this one ended.
		fromDegrees = rotate;
	}

	/**
	 * 设置里程
	 *
	 * @param value
	 */
	private void updateMileag(float value) {
		// Mileage is cut to a whole number and joined with "km" at a smaller size, e.g. 12345.6
		// gives "12345" at spSpeedValue pixels and "km" at spUnitValue pixels. Locale.ENGLISH
		// keeps the digits ASCII.
		SpannableStringBuilder spannable = new SpannableStringBuilder();

		SpannableString spannableSpeed = new SpannableString(
				String.format(Locale.ENGLISH, "%d", (int) value));
		spannableSpeed.setSpan(new AbsoluteSizeSpan(spSpeedValue), 0,
				spannableSpeed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString spannableUnit = new SpannableString("km");
		spannableUnit.setSpan(new AbsoluteSizeSpan(spUnitValue), 0,
				spannableUnit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.append(spannableSpeed).append(spannableUnit);
		carMileageTxt.setText(spannable);
	}

	/**
	 * Receiver kept for unregistering in onDestroyView; it stays null until onCreateView runs.
	 */
	private SYNNotification synNotification;

	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter intentFilter = new IntentFilter();
		// Senders must use these exact action strings, though onReceive compares them ignoring
		// case.
		intentFilter.addAction("syn_broad_aciton");
		intentFilter.addAction("car_logo_broad_aciton");
		getActivity().registerReceiver(synNotification, intentFilter);
	}

	private void stopSYNNotification() {
		getActivity().unregisterReceiver(synNotification);
	}

	/**
	 * As an inner class it reads and writes the fragment's statusInfo, fb and views directly.
	 * Registered without a handler, its onReceive runs on the main thread, where touching views is
	 * allowed.
	 */
	public class SYNNotification extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("syn_broad_aciton".equalsIgnoreCase(action)) {
				// Reloads the Option from the file, makes it the application's current one, and
				// redraws from its first vehicle; a null result or an empty list changes nothing.
				Option extOption = SerializableFileUtil.readerObject();
				if (extOption != null) {
					AppApplication.getInstance().setOption(extOption);
					List<TotalInfo> totalInfos = extOption.getTotalInfos();
					if (totalInfos != null && totalInfos.size() >= 1) {
						TotalInfo totalInfo = totalInfos.get(0);
						statusInfo = totalInfo.vehicleStatusInfo;
						refreshStatus(statusInfo);
					}
				}
			} else if ("car_logo_broad_aciton".equalsIgnoreCase(action)) {
				// Same clear-then-display sequence as initView, so a logo file rewritten on disk
				// replaces the cached bitmap.
				fb.clearCache(Uri.fromFile(
						new File(Utils.getDiskCacheDir(getActivity(),
								"afinalCache"), "carlogo")).toString());
				fb.display(
						centerLogo,
						Uri.fromFile(
								new File(Utils.getDiskCacheDir(getActivity(),
										"afinalCache"), "carlogo")).toString());

			}
		}
	}

}
