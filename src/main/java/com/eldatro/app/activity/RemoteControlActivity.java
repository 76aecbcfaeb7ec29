/*
 * Lets the user send remote commands (window, sunroof, door lock, engine, locate-by-call) to the
 * first vehicle in the saved Option, and shows the vehicle's current state as animations on the
 * status images. Each network command goes out twice at once: as an HTTP POST to the platform and
 * as a push command through PushUtil. Both replies, plus a 30-second push timeout, go to one
 * Handler that decides when to show success or failure. When the phone has no connection or the
 * vehicle is reported offline, lock, unlock, engine and call can fall back to an SMS sent to the
 * vehicle's number. Two broadcast receivers, registered in onCreate and unregistered in onDestroy,
 * bring push replies and status syncs back into the screen.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Abilitie;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.SMSCommand;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.PushUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RemoteControlActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Broadcast action on which push-channel command replies arrive; ResNotification reads the
	 * result, vehicleId and InstructionID extras from it.
	 */
	public static final String TCP_BROAD_ACTION = "tcp_broad_aciton";

	/**
	 * Result states used both in Message.arg1 and in tcpControlResult/httpControlResult;
	 * CONTROL_WAITE (0) means a command is in flight and no reply has been taken for it yet.
	 */
	private static final int CONTROL_SUCCESS = 1;
	private static final int CONTROL_FAILE = 2;
	private static final int CONTROL_WAITE = 0;
	/**
	 * Message.what of the delayed timeout message; no Http_ command code equals 5, so it cannot be
	 * confused with a reply, whose what is the command code.
	 */
	private static final int CONTROL_TCP_TIMEOUT = 5;
	private static final int CONTROL_SMS_RESULT = 6;
	/**
	 * Channel tags carried in Message.arg2, so the handler knows which channel a result came from.
	 */
	private static final int CONTROL_TYPE_HTTP = 1;
	private static final int CONTROL_TYPE_TCP = 2;
	private static final int CONTROL_TYPE_SMS = 3;
	/**
	 * Held so onDestroy can unregister the same instance that onCreate registered.
	 */
	private ResNotification resNofication;

	/**
	 * How long, in milliseconds (30 000), the push channel may take before it counts as failed.
	 */
	private static final int CONTROL_TCP_TIMEOUT_LENGTH = 30 * 1000;

	/**
	 * Command codes sent over both HTTP and push, used as Message.what for every reply and as keys
	 * into smsCommandMap.
	 */
	private static final int Http_Lock = 1281;
	private static final int Http_Unlock = 1283;
	private static final int Http_Engine_On = 1285;
	private static final int Http_Engine_Off = 1286;
	private static final int Http_Window_Close = 1303;
	private static final int Http_Window_Open = 1304;
	private static final int Http_Sky_Close = 1305;
	private static final int Http_Sky_Open = 1306;
	private static final int Http_Call = 1290;
	/**
	 * Keys into abilitiesMap that allow each network command. They are numbered apart from the
	 * Http_ codes: unlocking, for example, is checked with 1282 but sent as 1283.
	 */
	private static final int Ability_Lock = 1281;
	private static final int Ability_Unlock = 1282;
	private static final int Ability_EngineOn = 1283;
	private static final int Ability_EngineOff = 1284;
	private static final int Ability_Call = 1287;
	private static final int Ability_WindowOpen = 1290;
	private static final int Ability_WindowClose = 1289;
	private static final int Ability_SkyOpen = 1292;
	private static final int Ability_SkyClose = 1291;

	/**
	 * Keys into abilitiesMap that allow the SMS fallback for lock, unlock, engine and call; window
	 * and sunroof have no SMS key.
	 */
	private static final int Ability_Lock_SMS = 1537;
	private static final int Ability_Unlock_SMS = 1538;
	private static final int Ability_EngineOn_SMS = 1539;
	private static final int Ability_EngineOff_SMS = 1540;
	private static final int Ability_Call_SMS = 1543;

	private String username;
	private String password;
	private String vehicleId;

	/**
	 * Serial for push commands, seeded from the saved control series and pre-incremented on each
	 * send, so the first command after opening uses series + 1.
	 */
	private int serialNumber;

	/**
	 * Maps ability tag to value, filled from the first vehicle's abilities; hasAbility treats only
	 * the value "1" as granted.
	 */
	private HashMap<Integer, String> abilitiesMap;
	/**
	 * Maps Http_ command code to its SMS text, filled only when the stored SMS command set belongs
	 * to the current vehicle.
	 */
	private HashMap<Integer, String> smsCommandMap;
	/**
	 * Outcome per channel for the command in flight. Every network send resets it to
	 * CONTROL_WAITE, and the handler then moves it once to success or failure.
	 */
	private int tcpControlResult;
	private int httpControlResult;
	/**
	 * Destination number for SMS commands, taken from the first vehicle's basic info.
	 */
	private String smsDestNum;
	/**
	 * Latest known vehicle state, set in initView and replaced by SYNNotification; refreshStatus
	 * draws from it.
	 */
	private VehicleStatusInfo statusInfo;

	/**
	 * Held so onDestroy can unregister the status sync receiver.
	 */
	private SYNNotification synNotification;

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;

	@ViewInject(id = R.id.window_remote_control_open)
	public ImageButton windowOpen;
	@ViewInject(id = R.id.window_remote_control_animation)
	public ImageView windowAnim;
	@ViewInject(id = R.id.window_remote_control_close)
	public ImageButton windowClose;
	@ViewInject(id = R.id.sunroof_remote_control_open)
	public ImageButton sunroofOpen;
	@ViewInject(id = R.id.sunroof_remote_control_animation)
	public ImageView sunroofAnim;
	@ViewInject(id = R.id.sunroof_remote_control_close)
	public ImageButton sunroofClose;
	@ViewInject(id = R.id.door_lock_remote_control_open)
	public ImageButton doorLockOpen;
	@ViewInject(id = R.id.door_lock_remote_control_animation)
	public ImageView doorLockAnim;
	@ViewInject(id = R.id.door_lock_remote_control_close)
	public ImageButton doorLockClose;
	@ViewInject(id = R.id.launcher_remote_control_open)
	public ImageButton launcherOpen;
	@ViewInject(id = R.id.launcher_remote_control_animation)
	public ImageView launcherAnim;
	@ViewInject(id = R.id.launcher_remote_control_close)
	public ImageButton launcherClose;
	@ViewInject(id = R.id.looking_remote_control)
	public ImageButton lookingCall;
	@ViewInject(id = R.id.looking_car_line_animation)
	public ImageView lookingAnim;

	/**
	 * Merges the HTTP, push and SMS results for the current command. A result is taken only while
	 * its channel is still CONTROL_WAITE, so a second reply, or a late one after the timeout, is
	 * ignored. The first channel to succeed shows success and the other does not repeat it.
	 * Failure is shown only once both channels have failed. The handler is built while the
	 * activity is constructed on the main thread, so this state is changed on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// The timeout counts as a push failure. Failure is shown only if HTTP has already
			// failed; otherwise the HTTP result still decides.
			if (msg.what == CONTROL_TCP_TIMEOUT) {
				tcpControlResult = CONTROL_FAILE;
				if (httpControlResult == CONTROL_FAILE) {
					showFaile();
					LogClass.WriteLogToSdCard("RemoteControl",
							"send control show faile for tcp timeout");
				}
			} else {
				// For results, what holds the command code, arg1 the result and arg2 the channel.
				int result = msg.arg1;
				int type = msg.arg2;
				if (result == CONTROL_SUCCESS) {
					if (type == CONTROL_TYPE_HTTP) {
						LogClass.WriteLogToSdCard("RemoteControl",
								"Http control receive success");
						// Example: HTTP succeeds while push is still waiting, so success is shown
						// here. When push succeeds later, httpControlResult is already SUCCESS and
						// success is not shown twice.
						if (httpControlResult == CONTROL_WAITE) {
							httpControlResult = CONTROL_SUCCESS;
							if (tcpControlResult != CONTROL_SUCCESS) {
								showSuccess();
								refreshButtonSelector(msg.what);
								LogClass.WriteLogToSdCard("RemoteControl",
										"send control show success");
							}
						}
					} else if (type == CONTROL_TYPE_TCP) {
						// Any push reply cancels the pending timeout, so the timeout cannot later
						// mark this command failed.
						mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
						LogClass.WriteLogToSdCard("RemoteControl",
								"Tcp control receive success");
						if (tcpControlResult == CONTROL_WAITE) {
							tcpControlResult = CONTROL_SUCCESS;
							if (httpControlResult != CONTROL_SUCCESS) {
								showSuccess();
								refreshButtonSelector(msg.what);
								LogClass.WriteLogToSdCard("RemoteControl",
										"send control show success");
							}
						}
					} else if (type == CONTROL_TYPE_SMS) {
						// An SMS success only updates the button selection; sendSMSControl has
						// already shown its own toast, and no progress dialog is opened for SMS.
						refreshButtonSelector(msg.what);
					}
				} else if (result == CONTROL_FAILE) {
					if (type == CONTROL_TYPE_HTTP) {
						LogClass.WriteLogToSdCard("RemoteControl",
								"Http control receive faile");
						// Example: HTTP fails while push is still waiting. Nothing is shown yet,
						// and the progress dialog stays until push fails, succeeds or times out.
						if (httpControlResult == CONTROL_WAITE) {
							httpControlResult = CONTROL_FAILE;
							if (tcpControlResult == CONTROL_FAILE) {
								showFaile();
								LogClass.WriteLogToSdCard("RemoteControl",
										"send control show faile");
							}
						}
					} else if (type == CONTROL_TYPE_TCP) {
						mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
						LogClass.WriteLogToSdCard("RemoteControl",
								"Tcp control receive faile");
						// If the timeout has already set push to CONTROL_FAILE, a push failure
						// arriving later is ignored here.
						if (tcpControlResult == CONTROL_WAITE) {
							tcpControlResult = CONTROL_FAILE;
							if (httpControlResult == CONTROL_FAILE) {
								showFaile();
								LogClass.WriteLogToSdCard("RemoteControl",
										"send control show faile");
							}
						}
					}
				}
			}
			// Every message is marked as handled by this callback.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);
		mContext = this;
		// Binds the @ViewInject fields and the goBack click handler; initView uses these fields,
		// so this must run first.
		FinalActivity.initInjectedView(this);
		initView();
		// Both receivers are registered only after the views and status exist, and onDestroy
		// unregisters them.
		startNotification();
		startSYNNotification();
	}

	/**
	 * Loads credentials, vehicle ID, abilities, SMS number and status from the saved Option, loads
	 * the SMS command table, draws the current status and wires the buttons. Only the first car
	 * and the first TotalInfo are used. With no saved Option these stay unset, and every click
	 * stops at the missing-vehicle check in onClick.
	 */
	private void initView() {
		mContext = this;
		headTitle.setText(R.string.remote_control_title);
		headTitle.setEnabled(false);
		abilitiesMap = new HashMap<Integer, String>();
		smsCommandMap = new HashMap<Integer, String>();
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			serialNumber = option.getControlSeries();
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
			List<Car> cars = cusomer.getCars();
			// Uses an empty ID rather than null when there is no car; onClick treats both as
			// having no vehicle.
			vehicleId = (cars == null || cars.size() == 0) ? "" : cars.get(0)
					.getVehicleID();

			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() >= 1) {
				TotalInfo totalInfo = totalInfos.get(0);
				VehicleBasicInfo basicInfo = totalInfo.vehicleBasicInfo;
				smsDestNum = basicInfo.msisdn;
				List<Abilitie> abilities = basicInfo.abilities;
				if (abilities != null) {
					// A repeated tag overwrites the earlier value.
					for (Abilitie abilitie : abilities) {
						abilitiesMap.put(abilitie.tag, abilitie.value);
					}
				}
				statusInfo = totalInfo.vehicleStatusInfo;
			}
		}
		// The SMS command set is stored as a JSON string and parsed with fastjson into SMSCommand.
		String smsCommand = SharedPreferenceUtil.getStringValue(this,
				"sms_command");
		if (smsCommand != null) {
			SMSCommand command = JSONObject.parseObject(smsCommand,
					SMSCommand.class);
			// String.valueOf lets vehicleID be compared as text; a command set for another vehicle
			// is ignored, which leaves the SMS fallback with no texts to send.
			if (String.valueOf(command.vehicleID).equalsIgnoreCase(vehicleId)) {
				List<Abilitie> coms = command.smsCommandVos;
				for (Abilitie abilitie : coms) {
					smsCommandMap.put(abilitie.tag, abilitie.value);
				}
			}
		}

		// Drawn once from the loaded status; later syncs redraw through SYNNotification.
		refreshStatus();

		windowOpen.setOnClickListener(this);
		windowClose.setOnClickListener(this);
		sunroofOpen.setOnClickListener(this);
		sunroofClose.setOnClickListener(this);
		doorLockOpen.setOnClickListener(this);
		doorLockClose.setOnClickListener(this);
		launcherOpen.setOnClickListener(this);
		launcherClose.setOnClickListener(this);
		lookingCall.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the two receivers registered in onCreate before the activity is torn down.
		stopNotification();
		stopSYNNotification();
		super.onDestroy();
	}

	private void startNotification() {
		resNofication = new ResNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TCP_BROAD_ACTION);
		registerReceiver(resNofication, intentFilter);
	}

	private void stopNotification() {
		unregisterReceiver(resNofication);
	}

	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter intentFilter = new IntentFilter();
		// Status syncs use this literal action string; SYNNotification reacts to any such
		// broadcast by reading the saved Option again.
		intentFilter.addAction("syn_broad_aciton");
		registerReceiver(synNotification, intentFilter);
	}

	private void stopSYNNotification() {
		unregisterReceiver(synNotification);
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Every button follows one pattern. With a network and an online vehicle, it checks the
	 * network ability, shows progress, resets both channel states, restarts the 30-second push
	 * timeout, then sends the same Http_ code by HTTP and by push. Otherwise lock, unlock, engine
	 * and call try SMS if their SMS ability is granted, while window and sunroof only show a
	 * toast.
	 */
	@Override
	public void onClick(View v) {
		// Only the ImageButtons wired in initView use this listener, so the cast holds.
		ImageButton image = (ImageButton) v;
		// Without a vehicle ID, nothing is sent by any channel.
		if (vehicleId == null || vehicleId.length() == 0) {
			Toast.makeText(this, "无车辆信息", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (image.getId()) {
		case R.id.window_remote_control_open:
			// Needs both a connected network and an online status in the saved Option; if either
			// is missing, the command is refused.
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_WindowOpen)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send open window control");
					showProgress();
					// Removes the old timeout and resets the states before sending. A timeout
					// pending from the previous command therefore cannot fail this one, and the
					// handler accepts the new replies.
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Window_Open);
					// vehicleId is parsed with Integer.valueOf here, so it must be numeric text;
					// the serial is advanced before it is sent.
					PushUtil.sendControlCommand(Http_Window_Open,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无权限不能操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "当前无网络或设备离线", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.window_remote_control_close:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_WindowClose)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send close window control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Window_Close);
					PushUtil.sendControlCommand(Http_Window_Close,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无权限不能操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "当前无网络或设备离线", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sunroof_remote_control_open:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_SkyOpen)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send open sunroof control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Sky_Open);
					PushUtil.sendControlCommand(Http_Sky_Open,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无权限不能操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "当前无网络或设备离线", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sunroof_remote_control_close:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_SkyClose)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send close sunroof control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Sky_Close);
					PushUtil.sendControlCommand(Http_Sky_Close,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无权限不能操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "当前无网络或设备离线", Toast.LENGTH_SHORT).show();
			}
			break;
		// Unlock is the first command with an SMS fallback; lock, engine on, engine off and call
		// repeat the same shape.
		case R.id.door_lock_remote_control_open:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Unlock)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send open lock control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Unlock);
					PushUtil.sendControlCommand(Http_Unlock, (++serialNumber),
							Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The SMS fallback runs when the phone is offline or the vehicle is reported
				// offline, and it needs its own ability tag.
				if (hasAbility(Ability_Unlock_SMS)) {
					sendSMSControl(Http_Unlock);
				} else {
					Toast.makeText(this, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.door_lock_remote_control_close:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Lock)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send close lock control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Lock);
					PushUtil.sendControlCommand(Http_Lock, (++serialNumber),
							Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_Lock_SMS)) {
					sendSMSControl(Http_Lock);
				} else {
					Toast.makeText(this, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.launcher_remote_control_open:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_EngineOn)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send open enginer control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Engine_On);
					PushUtil.sendControlCommand(Http_Engine_On,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_EngineOn_SMS)) {
					sendSMSControl(Http_Engine_On);
				} else {
					Toast.makeText(this, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.launcher_remote_control_close:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_EngineOff)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send close enginer control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Engine_Off);
					PushUtil.sendControlCommand(Http_Engine_Off,
							(++serialNumber), Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_EngineOff_SMS)) {
					sendSMSControl(Http_Engine_Off);
				} else {
					Toast.makeText(this, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Call sends Http_Call on every channel; on success it only marks lookingCall as selected.
		case R.id.looking_remote_control:
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Call)) {
					LogClass.WriteLogToSdCard("RemoteControl",
							"send look car control");
					showProgress();
					mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
					tcpControlResult = CONTROL_WAITE;
					httpControlResult = CONTROL_WAITE;
					mHandler.sendEmptyMessageDelayed(CONTROL_TCP_TIMEOUT,
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(Http_Call);
					PushUtil.sendControlCommand(Http_Call, (++serialNumber),
							Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(this, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_Call_SMS)) {
					sendSMSControl(Http_Call);
				} else {
					Toast.makeText(this, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void showProgress() {
		showProgress(mContext.getString(R.string.remote_control_loading));
	}

	/**
	 * Both endings close the progress dialog opened in onClick before showing their toast.
	 */
	private void showFaile() {
		disShowProgress();
		showShortToast(mContext.getString(R.string.remote_control_faile));
	}

	private void showSuccess() {
		disShowProgress();
		showShortToast(mContext.getString(R.string.remote_control_successful));
	}

	/**
	 * Marks the button for the command that succeeded as selected and its opposite as not, so the
	 * selector drawables show the last commanded state; codes not listed change nothing.
	 */
	private void refreshButtonSelector(int control) {
		switch (control) {
		case Http_Lock:
			doorLockClose.setSelected(true);
			doorLockOpen.setSelected(false);
			break;
		case Http_Unlock:
			doorLockClose.setSelected(false);
			doorLockOpen.setSelected(true);
			break;
		case Http_Engine_On:
			launcherOpen.setSelected(true);
			launcherClose.setSelected(false);
			break;
		case Http_Engine_Off:
			launcherOpen.setSelected(false);
			launcherClose.setSelected(true);
			break;
		case Http_Window_Close:
			windowClose.setSelected(true);
			windowOpen.setSelected(false);
			break;
		case Http_Window_Open:
			windowClose.setSelected(false);
			windowOpen.setSelected(true);
			break;
		case Http_Sky_Close:
			sunroofClose.setSelected(true);
			sunroofOpen.setSelected(false);
			break;
		case Http_Sky_Open:
			sunroofClose.setSelected(false);
			sunroofOpen.setSelected(true);
			break;
		// Call has no opposite button, so only lookingCall is selected; nothing in this class
		// clears it again.
		case Http_Call:
			lookingCall.setSelected(true);
		default:
			break;
		}
	}

	/**
	 * Puts an animation drawable on a status image and starts it: the headlamp animation for the
	 * locate line, and one shared animation for the other four images.
	 */
	private void startAnim(ImageView image) {
		switch (image.getId()) {

		case R.id.window_remote_control_animation:
		case R.id.sunroof_remote_control_animation:
		case R.id.door_lock_remote_control_animation:
		case R.id.launcher_remote_control_animation:
			image.setImageResource(R.drawable.anim_remote_control_other);
			break;
		case R.id.looking_car_line_animation:
			image.setImageResource(R.drawable.anim_remote_control_headlamp);
			break;

		}
		// The cast expects the drawable set above to be an AnimationDrawable; an image not listed
		// in the switch keeps its current drawable, which must then be one as well.
		AnimationDrawable animDrawable = (AnimationDrawable) image
				.getDrawable();
		if (animDrawable != null)
			animDrawable.start();
	}

	/**
	 * Stops any running animation and replaces it with the static none icon, so the image shows
	 * the idle state.
	 */
	private void stopAnim(ImageView image) {
		Drawable dra = image.getDrawable();
		if (dra instanceof AnimationDrawable) {
			AnimationDrawable animDrawable = (AnimationDrawable) image
					.getDrawable();
			if (animDrawable != null)
				animDrawable.stop();
		}
		image.setImageResource(R.drawable.ico_remote_control_none);
	}

	/**
	 * True only when the tag is present with the value "1" (case ignored); a missing tag or any
	 * other value refuses the command.
	 */
	private boolean hasAbility(int tag) {
		boolean has = false;
		if (abilitiesMap.containsKey(tag)
				&& abilitiesMap.get(tag).equalsIgnoreCase("1")) {
			has = true;
		}
		return has;
	}

	/**
	 * Reads the saved Option again on every call, so the latest stored status is used. Returns
	 * false when there is no Option or no TotalInfo.
	 */
	private boolean isOnline() {
		boolean res = false;
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() > 0) {
				TotalInfo totalInfo = totalInfos.get(0);
				VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
				if (statusInfo.isOnline == 1) {
					res = true;
				} else {
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the service or its network list is
	 * unavailable.
	 */
	private boolean isNetwork() {
		boolean res = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			res = false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return res;
	}

	/**
	 * Redraws nothing while the vehicle is offline or its status is unknown, so the animations
	 * keep what they last showed.
	 */
	private void refreshStatus() {
		if (statusInfo != null && statusInfo.isOnline == 1) {
			if (statusInfo.engineStatus == 1) {
				startAnim(launcherAnim);
			} else {
				stopAnim(launcherAnim);
			}

			if (!(statusInfo.lightBig == 1 || statusInfo.lightSmall == 1)) {
				stopAnim(lookingAnim);
			} else {
				startAnim(lookingAnim);
			}

			// Door lock state 2 runs the animation; any other value shows the idle icon.
			if (statusInfo.doorLock == 2) {
				startAnim(doorLockAnim);
			} else {
				stopAnim(doorLockAnim);
			}

			// The window animation runs when any one of the four windows reports 1.
			if (!(statusInfo.windowLB == 1 || statusInfo.windowLF == 1
					|| statusInfo.windowRB == 1 || statusInfo.windowRF == 1)) {
				stopAnim(windowAnim);
			} else {
				startAnim(windowAnim);
			}
			if (statusInfo.windowSky == 1) {
				startAnim(sunroofAnim);
			} else {
				stopAnim(sunroofAnim);
			}
		}
	}

	/**
	 * Splits the stored text with divideMessage, so a long command goes out to smsDestNum as
	 * several SMS parts. No sent or delivery intents are passed, so success is reported once the
	 * parts are handed to SmsManager, not when the vehicle answers. When no text is stored for the
	 * code, nothing is sent and no toast appears.
	 */
	private void sendSMSControl(int control) {
		if (smsCommandMap.containsKey(control)) {
			String command = smsCommandMap.get(control);
			SmsManager sms = SmsManager.getDefault();
			List<String> texts = sms.divideMessage(command);
			for (String text : texts) {
				sms.sendTextMessage(smsDestNum, null, text, null, null);
			}
			Toast.makeText(this, "短信指令发送成功", Toast.LENGTH_SHORT).show();
			// Posted to the handler only to update the button selection.
			Message msg = mHandler.obtainMessage();
			msg.what = control;
			msg.arg1 = CONTROL_SUCCESS;
			msg.arg2 = CONTROL_TYPE_SMS;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Encrypts three values with the platform's RSA public key and Base64-encodes each: the user
	 * name combined with vehicle and command, the password, and the device ID. It posts them as
	 * input1 to input3. Encryption errors, request failures and responses all reach the handler as
	 * HTTP-channel messages whose what is the command code.
	 */
	private void sendPlatformControl(final int control) {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			AjaxParams params = new AjaxParams();
			try {
				// Packs vehicle, command and user name into one string; for vehicle "1024",
				// command 1281 and user "abc" the plain text is "1024_1281_abc".
				String ec_username = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(String.format("%s_%d_%s", vehicleId,
								control, username).getBytes("UTF-8"),
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(password.getBytes("UTF-8"),
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				// The device identifier returned by getImei is encrypted the same way.
				String ec_uuid = RSACoder.encryptBASE64(RSACoder
						.encryptByPublicKey(getImei().getBytes("UTF-8"),
								"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
				params.put("input3", ec_uuid);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.what = control;
				msg.arg1 = CONTROL_FAILE;
				msg.arg2 = CONTROL_TYPE_HTTP;
				mHandler.sendMessage(msg);
				showShortToast(mContext.getString(R.string.request_exception));
				return;
			}
			// The encrypted credentials are not logged
			Log.d("BaseActivity", ConstantUtils.PLATORM_CONTROL_URL);
			LogClass.WriteLogToSdCard("RemoteHttp",
					ConstantUtils.PLATORM_CONTROL_URL);
			FinalHttp fh = new FinalHttp();

			// Both callbacks post to mHandler, where the HTTP result is merged with the push
			// reply.
			fh.post(ConstantUtils.PLATORM_CONTROL_URL, params,
					new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Message msg = mHandler.obtainMessage();
							msg.what = control;
							msg.arg1 = CONTROL_FAILE;
							msg.arg2 = CONTROL_TYPE_HTTP;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(String t) {
							// The body is only logged, not parsed, so any response that reaches
							// onSuccess counts as an HTTP success.
							super.onSuccess(t);
							Log.d("BaseActivity", t);
							LogClass.WriteLogToSdCard("RemoteHttp", t);
							Message msg = mHandler.obtainMessage();
							msg.what = control;
							msg.arg1 = CONTROL_SUCCESS;
							msg.arg2 = CONTROL_TYPE_HTTP;
							mHandler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * Turns a push-channel reply broadcast into a TCP-channel handler message: what is the reply's
	 * InstructionID, and arg1 follows the boolean command extra. The vehicle ID is only logged, so
	 * a reply is matched to a button by its instruction code alone.
	 */
	public class ResNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing command extra defaults to false and counts as failure.
			boolean invokeSucc = intent.getBooleanExtra("command", false);
			int vcid = intent.getIntExtra("vehicleId", 0);
			int instructionId = intent.getIntExtra("InstructionID", 0);
			intent.getShortExtra("CommandSerialID", (short) 0);
			Log.d("BaseActivity", "vehicleid " + vcid + " instructionId "
					+ instructionId);
			Message msg = mHandler.obtainMessage();
			msg.what = instructionId;
			if (invokeSucc)
				msg.arg1 = CONTROL_SUCCESS;
			else
				msg.arg1 = CONTROL_FAILE;

			msg.arg2 = CONTROL_TYPE_TCP;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * On each sync broadcast, reloads the first TotalInfo's status from the saved Option and
	 * redraws the status animations; without a saved Option or TotalInfo, the previous status
	 * stays.
	 */
	public class SYNNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Option option = SerializableFileUtil.readerObject();
			if (option != null) {
				List<TotalInfo> totalInfos = option.getTotalInfos();
				if (totalInfos != null && totalInfos.size() >= 1) {
					TotalInfo totalInfo = totalInfos.get(0);
					statusInfo = totalInfo.vehicleStatusInfo;
					refreshStatus();
				}
			}
		}
	}
}
