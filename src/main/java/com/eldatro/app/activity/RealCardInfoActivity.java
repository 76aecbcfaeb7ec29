/*
 * Shows a live vehicle-status screen: a speed needle, the mileage, and a text-and-colour line for
 * each monitored item. In onCreate the views are injected, the cached status is drawn once, and a
 * broadcast receiver is registered; onDestroy unregisters that receiver. Both the first draw and
 * every matching broadcast follow the same path. They read the serialized Option, take the first
 * TotalInfo's VehicleStatusInfo, and pass it to refreshStatus. refreshStatus fills the text views
 * and calls updateIndicator, which keeps the needle's last angle in fromDegrees so each rotation
 * continues from where the previous one stopped.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 实时车况界面
 * 
 */
public class RealCardInfoActivity extends BaseActivity {

	// 当前里程 对应的文本
	@ViewInject(id = R.id.current_mileage_real_car_value)
	public TextView mileageTxt;
	// 车的指针
	@ViewInject(id = R.id.needle_real_car)
	private ImageView iconIndicator;
	// 引擎状态
	@ViewInject(id = R.id.engine_real_car_result)
	public TextView engineStatus;
	// acc 字样
	@ViewInject(id = R.id.acc_real_car_result)
	public TextView accStatus;
	// 车门锁
	@ViewInject(id = R.id.door_lock_real_car_result)
	public TextView doorLockStatus;
	// 蓄电池电压
	@ViewInject(id = R.id.battery_voltate_real_car_result)
	public TextView batteryVoltateStatus;
	// 剩余油量
	@ViewInject(id = R.id.remain_gas_real_car_result)
	public TextView remainGasStatus;
	// 车门
	@ViewInject(id = R.id.door_real_car_result)
	public TextView doorStatus;
	// 车窗
	@ViewInject(id = R.id.window_real_car_result)
	public TextView windowStatus;
	// 天窗
	@ViewInject(id = R.id.sunroof_real_car_result)
	public TextView sunroofStatus;
	// 前大灯
	@ViewInject(id = R.id.headlamp_real_car_result)
	public TextView headlampStatus;
	// 小灯
	@ViewInject(id = R.id.lamplet_real_car_result)
	public TextView lampletStatus;
	// 室内温度
	@ViewInject(id = R.id.indoor_temperature_real_car_result)
	public TextView indoorTemperatureStatus;
	// gsm
	@ViewInject(id = R.id.gsm_real_car_result)
	public TextView gsmStatus;
	// gps
	@ViewInject(id = R.id.gps_real_car_result)
	public TextView gpsStatus;

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;


	/**
	 * Kept in a field so onDestroy can unregister the same instance that startSYNNotification
	 * registered.
	 */
	private SYNNotification synNotification;

	/**
	 * Angle in degrees where the needle was last left; each new rotation starts here and then
	 * overwrites it. The initial 0 corresponds to speed 70, the middle of the dial.
	 */
	float fromDegrees = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_car_info);
		FinalActivity.initInjectedView(this);

		// Draws the cached status before listening, so the screen is filled at once and later
		// broadcasts only refresh it.
		initView();
		startSYNNotification();
	}

	/*
	 * 更改车的指示器
	 * 
	 * @param toSpeed
	 *            当前的速度
	 * 
	 * @param animation
	 *            是否需要动画
	 */
	private void updateIndicator(int toSpeed, boolean animation) {
		// Limits the speed to the 0 to 140 range the dial covers, so the needle never turns past
		// either end stop.
		if (toSpeed < 0) {
			toSpeed = 0;
		} else if (toSpeed > 140) {
			toSpeed = 140;
		}

		AnimationSet mAnimationSet = new AnimationSet(false);
		// Computed in int arithmetic and only then widened to float, so the result is truncated
		// toward zero. Speed 0 gives -105, speed 70 gives 0, speed 140 gives 105, and speed 1
		// gives -14490/140 = -103 rather than -103.5.
		float rotate = (toSpeed - 70) * 210 / 140;
		// Pivot is the horizontal centre and bottom edge of the needle image, so the needle swings
		// around its base.
		RotateAnimation ra = new RotateAnimation(fromDegrees, rotate,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1f);

		// About 5 ms per degree of travel. Going from 0 to 105 degrees gives 525 ms, and going
		// back from 105 to -105 gives 1050 ms.
		long durationTime = Math.abs((long) ((int) (rotate - fromDegrees) * 5));

		if (animation) {
			// Short moves still take at least 200 ms so they stay visible. Without animation the
			// duration is 0 and the needle jumps straight to the new angle.
			if (durationTime <= 200) {
				durationTime = 200;
			}
		} else {
			durationTime = 0;
		}
		ra.setDuration(durationTime);
		// Fill-after keeps the needle at the end angle once the animation finishes; without it the
		// view would snap back to its layout angle.
		ra.setFillAfter(true);
		mAnimationSet.addAnimation(ra);
		mAnimationSet.setFillAfter(true);
		iconIndicator.startAnimation(mAnimationSet);

		// Must be stored after starting the animation so the next call rotates from the angle the
		// needle now shows.
		fromDegrees = rotate;
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		headTitle.setText(R.string.real_car_info_title);
		headTitle.setEnabled(false);
		// The cached object may be absent (null). Only the first TotalInfo in the list is
		// displayed; an empty or null list leaves the views as laid out.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() >= 1) {
				TotalInfo totalInfo = totalInfos.get(0);
				VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
				refreshStatus(statusInfo);
			}
		}
	}

	/**
	 * Decodes the wait-dot image and wraps it in a drawable that repeats horizontally, with
	 * dithering turned on.
	 */
	private BitmapDrawable getWaitLoadBg() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_auto_detection_load_wait_dot);

		BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
		bmpDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bmpDrawable.setDither(true);

		return bmpDrawable;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base class tears down; the receiver was registered in onCreate,
		// so it is always present here.
		stopSYNNotification();
		super.onDestroy();
	}

	/**
	 * @see 返回
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}

	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views
	 * directly. The action string must match the sender's action exactly.
	 */
	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter filter = new IntentFilter();
		filter.addAction("syn_broad_aciton");
		registerReceiver(synNotification, filter);
	}

	private void stopSYNNotification() {
		unregisterReceiver(synNotification);
	}
	/**
	 * Ignores the intent's contents and re-reads the cached file on every broadcast, then repaints
	 * exactly as initView does.
	 */
	public class SYNNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Option option = SerializableFileUtil.readerObject();
			if (option != null) {
				List<TotalInfo> totalInfos = option.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					TotalInfo totalInfo = totalInfos.get(0);
					VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
					refreshStatus(statusInfo);
				}
			}
		}
	}

	/**
	 * 通过监控状态刷新UI
	 * 
	 * @param statusInfo
	 */
	private void refreshStatus(VehicleStatusInfo statusInfo) {
		// A null status returns early and leaves every view showing its previous values.
		if (statusInfo == null)
			return;
		float mileAge = statusInfo.mileAge;
		// Mileage is truncated, not rounded: 1234.9 is shown as "1234KM".
		mileageTxt.setText(String.format("%dKM", (int) mileAge));
		// Speed is truncated to an int before clamping, and refreshes always animate the needle.
		updateIndicator((int) statusInfo.speed, true);
		int onLineStatus = statusInfo.isOnline;
		// isOnline equal to 2 overrides every field with the offline text in red. Any other value
		// goes to the detailed branch below.
		if (onLineStatus == 2) {
			engineStatus.setText("离线");
			engineStatus.setTextColor(getResources().getColor(R.color.red));
			accStatus.setText("离线");
			accStatus.setTextColor(getResources().getColor(R.color.red));
			doorLockStatus.setText("离线");
			doorLockStatus.setTextColor(getResources().getColor(R.color.red));
			batteryVoltateStatus.setText("离线");
			batteryVoltateStatus.setTextColor(getResources().getColor(
					R.color.red));
			remainGasStatus.setText("离线");
			remainGasStatus.setTextColor(getResources().getColor(R.color.red));
			doorStatus.setText("离线");
			doorStatus.setTextColor(getResources().getColor(R.color.red));
			windowStatus.setText("离线");
			windowStatus.setTextColor(getResources().getColor(R.color.red));
			sunroofStatus.setText("离线");
			sunroofStatus.setTextColor(getResources().getColor(R.color.red));
			headlampStatus.setText("离线");
			headlampStatus.setTextColor(getResources()
					.getColor(R.color.red));
			lampletStatus.setText("离线");
			lampletStatus.setTextColor(getResources().getColor(R.color.red));
			indoorTemperatureStatus.setText("离线");
			indoorTemperatureStatus.setTextColor(getResources().getColor(
					R.color.red));
			gsmStatus.setText("离线");
			gsmStatus.setTextColor(getResources().getColor(R.color.red));
			gpsStatus.setText("离线");
			gpsStatus.setTextColor(getResources().getColor(R.color.red));
		} else {
			// 引擎状态 0:未知 1:启动 2:熄火
			int engineStatusResult = statusInfo.engineStatus;
			// Codes outside 0 to 2 fall to default and leave the previous text and colour
			// unchanged, as in the other status switches here. Blue marks the resting state (off,
			// locked, closed) and red marks every other state.
			switch (engineStatusResult) {
			case 0:
				engineStatus.setText("未知");
				engineStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 1:
				engineStatus.setText("启动");
				engineStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				engineStatus.setText("熄火");
				engineStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;
			default:
				break;
			}

			// acc状态 0:未知 1:ON 2:OFF
			int accStatu = statusInfo.ACC;
			switch (accStatu) {
			case 0:
				accStatus.setText("未知");
				accStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 1:
				accStatus.setText("ON");
				accStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				accStatus.setText("OFF");
				accStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;

			default:
				break;
			}
			// 车门锁状态 0:未知 1:上锁 2:未上锁
			int doorLockStatu = statusInfo.doorLock;
			switch (doorLockStatu) {
			case 0:
				doorLockStatus.setText("未知");
				doorLockStatus
						.setTextColor(getResources().getColor(R.color.red));
				break;
			case 1:
				doorLockStatus.setText("上锁");
				doorLockStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;
			case 2:
				doorLockStatus.setText("未上锁");
				doorLockStatus
						.setTextColor(getResources().getColor(R.color.red));
				break;

			default:
				break;
			}
			// 蓄电池电压（V）/电瓶状态
			int batteryStatus = statusInfo.electricityStatus;
			float batteryResult = statusInfo.electricity;
			// Codes 1 and 2 both show the voltage to one decimal, for example 12.64 becomes
			// "12.6V". A code other than 0, 1 or 2 leaves the view unchanged.
			switch (batteryStatus) {
			case 0: {
				batteryVoltateStatus.setText("未知");
				batteryVoltateStatus.setTextColor(getResources().getColor(
						R.color.red));
			}
				break;
			case 1:
			case 2: {
				batteryVoltateStatus.setText(String.format("%.1fV",
						batteryResult));
				batteryVoltateStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
			}
				break;
			}

			// 剩余油量 不支持
			remainGasStatus.setText("不支持");
			remainGasStatus.setTextColor(getResources().getColor(R.color.red));

			// 车门 全部为0:未知 全部为2:门关 其他:门开
			if (statusInfo.doorLB == 0 && statusInfo.doorLF == 0
					&& statusInfo.doorRB == 0 && statusInfo.doorRF == 0) {
				doorStatus.setText("未知");
				doorStatus.setTextColor(getResources().getColor(R.color.red));
			} else if (statusInfo.doorLB == 2 && statusInfo.doorLF == 2
					&& statusInfo.doorRB == 2 && statusInfo.doorRF == 2) {
				doorStatus.setText("门关");
				doorStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
			} else {
				doorStatus.setText("门开");
				doorStatus.setTextColor(getResources().getColor(R.color.red));
			}

			// 车窗 0:未知 1:窗开 2:窗关
			if (statusInfo.windowLB == 0 && statusInfo.windowLF == 0
					&& statusInfo.windowRB == 0 && statusInfo.windowRF == 0) {
				windowStatus.setText("未知");
				windowStatus.setTextColor(getResources().getColor(R.color.red));
			} else if (statusInfo.windowLB == 2 && statusInfo.windowLF == 2
					&& statusInfo.windowRB == 2 && statusInfo.windowRF == 2) {
				windowStatus.setText("车窗关");
				windowStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
			} else {
				windowStatus.setText("车窗开");
				windowStatus.setTextColor(getResources().getColor(R.color.red));
			}

			// 天窗 0:未知 1:天窗开 2:天窗关
			int windowSkyStatus = statusInfo.windowSky;
			switch (windowSkyStatus) {
			case 0:
				sunroofStatus.setText("未知");
				sunroofStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 1:
				sunroofStatus.setText("天窗开");
				sunroofStatus
						.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				sunroofStatus.setText("天窗关");
				sunroofStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;
			}

			// 前大灯 0:未知 1:开启 2:关闭
			int lightBigStatus = statusInfo.lightBig;
			switch (lightBigStatus) {
			case 0:
				headlampStatus.setText("未知");
				headlampStatus.setTextColor(getResources().getColor(
						R.color.red));
				break;
			case 1:
				headlampStatus.setText("开启");
				headlampStatus
						.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				headlampStatus.setText("关闭");
				headlampStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;
			}

			// 小灯 0:未知 1:开启 2:关闭
			int lightSmallStatus = statusInfo.lightSmall;
			switch (lightSmallStatus) {
			case 0:
				lampletStatus.setText("未知");
				lampletStatus.setTextColor(getResources().getColor(R.color.red));
				break;
			case 1:
				lampletStatus.setText("开启");
				lampletStatus
						.setTextColor(getResources().getColor(R.color.red));
				break;
			case 2:
				lampletStatus.setText("关闭");
				lampletStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
				break;
			}

			// 室内温度 ℃ 保留小数点一位
			int temperatureStatus = statusInfo.tempStatus;
			float temperature = statusInfo.temp;
			// Only code 1 shows the temperature, for example 23.46 becomes "23.5℃". Unlike the
			// switches above, every other code explicitly resets the view to unknown.
			switch (temperatureStatus) {
			case 1: {
				indoorTemperatureStatus.setText(String.format("%.1f℃",
						temperature));
				indoorTemperatureStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
			}
				break;
			default: {
				indoorTemperatureStatus.setText("未知");
				indoorTemperatureStatus.setTextColor(getResources().getColor(
						R.color.red));
			}
				break;
			}

			// GSM 信号强度
			int gsmStatusStr = statusInfo.signalStrength;
			// Shown as the bare number with no unit, always in blue.
			gsmStatus.setText(String.format("%d", gsmStatusStr));
			gsmStatus
					.setTextColor(getResources().getColor(R.color.blue_057cda));
			// GPS 1:有效 显示卫星数 其他:未知
			int gpsStatusStr = statusInfo.gpsStatus;
			switch (gpsStatusStr) {
			case 1: {
				// When GPS is valid the view shows the satellite count taken from startNumber.
				gpsStatus.setText(String.format("%d", statusInfo.startNumber));
				gpsStatus.setTextColor(getResources().getColor(
						R.color.blue_057cda));
			}
				break;
			default: {
				gpsStatus.setText("未知");
				gpsStatus.setTextColor(getResources().getColor(R.color.red));
			}
				break;
			}
		}
	}
}
