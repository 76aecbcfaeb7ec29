/*
 * Sends remote commands to the bound vehicle (lock, unlock, find car, engine on and off) and shows
 * its last known status as images. initView reads the stored Option object once to fill the
 * credentials, vehicleId, the permission map and the SMS command map, then draws the status. A tap
 * may first ask for the password, then sendControlCmd chooses a path: an HTTP request plus a TCP
 * push when the phone has a connection and the vehicle is online, otherwise an SMS. HTTP
 * callbacks, TCP answers (ResNotification to mHandler) and a 30-second timeout all report to one
 * ControlResultProgress, which calls controlResultListener at most once to show the result and
 * play a sound or animation.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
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
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.tcp.comm.PushUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.utils.SiginPreferenceUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 远程控制
 */
public class ControlCarActivity extends AppCompatActivity implements OnClickListener {
	/**
	 * Tag for the lines that ResNotification and the HTTP success callback write to the SD-card
	 * log.
	 */
	private static final String TAG = "ControlCarActivity";
	/**
	 * CMD_ codes are what gets sent over TCP and HTTP, and they are also the type key for
	 * ControlResultProgress, the timeout messages and smsCommandMap. They are not the same numbers
	 * as the Ability_ tags: unlock is 0x0503 here but 0x0502 as an ability.
	 */
	private static final int CMD_Lock = 0x0501;// 关闭门锁
	private static final int CMD_Unlock = 0x0503;// 打开门锁
	private static final int CMD_Call = 0x050A;// 寻车
	private static final int CMD_Engine_On = 0x0505;// 发动机开启
	private static final int CMD_Engine_Off = 0x0506;// 发动机关闭

	/**
	 * Ability_ tags are the keys that hasAbility looks up in abilitiesMap before a command goes
	 * over the network.
	 */
	private static final int Ability_Lock = 0x0501;// 关闭门锁
	private static final int Ability_Unlock = 0x0502;// 打开门锁
	private static final int Ability_Call = 0x0507;// 闪灯鸣笛(寻车)
	private static final int Ability_EngineOn = 0x0503;// 发动机开启
	private static final int Ability_EngineOff = 0x0504;// 发动机关闭

	/**
	 * Each SMS permission tag is its network tag plus 256. For example, Ability_Lock_SMS = 0x0501
	 * + 0x100 = 0x0601 and Ability_EngineOff_SMS = 0x0504 + 0x100 = 0x0604.
	 */
	private static final int Ability_Lock_SMS = Ability_Lock + 256;// 关闭门锁
	private static final int Ability_Unlock_SMS = Ability_Unlock + 256;// 打开门锁
	private static final int Ability_Call_SMS = Ability_Call + 256;// 闪灯鸣笛(寻车)
	private static final int Ability_EngineOn_SMS = Ability_EngineOn + 256;// 发动机开启
	private static final int Ability_EngineOff_SMS = Ability_EngineOff + 256;// 发动机关闭

	/**
	 * Result values passed to the ControlResultProgress setters and to onControlResult.
	 * ControlResultProgress also uses 0 to mean that no answer has arrived yet.
	 */
	public static final int CONTROL_STATUS_SUCCESS = 1;
	public static final int CONTROL_STATUS_FAILE = 2;

	/**
	 * Broadcast action that ResNotification is registered for. The sender has to put the extras
	 * "command", "vehicleId", "InstructionID" and "CommandSerialID" on the intent.
	 */
	public static final String TCP_BROAD_ACTION = "tcp_broad_aciton";
	/**
	 * Message "what" values for mHandler. In both kinds of message, arg1 carries the CMD_ code, so
	 * only the pending ControlResultProgress with that type reacts.
	 */
	private static final int CONTROL_TCP_RESPONSE = 4;
	private static final int CONTROL_TCP_TIMEOUT = 5;
	/**
	 * Time in milliseconds (30 s) that mHandler waits for a TCP answer before it marks the command
	 * as failed on the TCP side.
	 */
	private static final int CONTROL_TCP_TIMEOUT_LENGTH = 30 * 1000;
	/**
	 * Maps a permission tag to its value string. hasAbility grants a permission only for the value
	 * "1". The map is filled once in initView from the first TotalInfo.
	 */
	private HashMap<Integer, String> abilitiesMap;// 权限
	/**
	 * Maps a CMD_ code to the SMS text to send. It is loaded only when the stored SMSCommand
	 * belongs to the current vehicleId, so it stays empty for any other vehicle.
	 */
	private HashMap<Integer, String> smsCommandMap;// 短信发送指令
	/**
	 * Replaced with a new object on every SMS send. It reports synchronously, so nothing waits on
	 * it later.
	 */
	private SMSControlResultProgress smsControlResultProgress;
	public TextView headTitle;

	public ImageView imgCar;// 图1 图标
	public ImageView imgControlGPS;// 左导航栏用于控制gps图标
	public ImageView imgControlBattery;// 左导航栏用于控制电池图标
	public ImageView imgControlLock;// 左导航栏用于远程开关门锁控制
	public ImageView imgControlUnlock;// 左导航栏用于远程开关门锁控制
	public ImageView imgControlCall;// 左导航栏用于寻车控制
	public ImageView imgDoorLeft;// 车门左门锁
	public ImageView imgDoorRight;// 车门右门锁
	public ImageView imgBack;// 返回
	public ImageView imgEngineOnAnim;// 图2 引擎开启动画，后台是否开启了引擎
	public ImageView imgControlBackground;// 图1 整体的图标

	/**
	 * Drives refreshStatus. It is set in initView and replaced on every SYNNotification broadcast;
	 * while it is null, refreshStatus changes no images.
	 */
	private VehicleStatusInfo statusInfo;// 车辆状态

	private String username;// 用户名
	/**
	 * Compared with the password typed in the confirm dialogs, and also sent RSA-encrypted to the
	 * platform in sendPlatformControl.
	 */
	private String password;// 密码
	/**
	 * Vehicle ID of the first car, or an empty string when there are no cars. onClick refuses
	 * commands in both the null and the empty case, and the TCP push parses it with
	 * Integer.valueOf.
	 */
	private String vehicleId;// 当前绑定车辆的id值

	public TextView txtEngineStart;
	public TextView txtEngineStop;
	public LoadingDialog loadDialog;
	/**
	 * Created together with the activity so that the same instance can be registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private NetStatusReceiver receiver = new NetStatusReceiver();// 网络状态广播
	public LinearLayout warningAlertLayout;// 在有网络时，顶部的那条不显示，在没有网络时显示
	/**
	 * Engine animation taken from the background of imgEngineOnAnim. refreshStatus keeps it here
	 * so it can stop it later and then resets it to null.
	 */
	private AnimationDrawable mAnimation;// 图二的动画播放

	/**
	 * Starts from the stored control series and is pre-incremented before each TCP send. With a
	 * stored value of 7, the first command goes out with serial 8.
	 */
	private int serialNumber;// 流水号(上一次)

	/**
	 * Holds the most recent player only. The completion and error listeners release each player
	 * themselves, and onDestroy releases the one still referenced.
	 */
	private MediaPlayer mediaPlayer;// 播放寻车、门锁音效

	/**
	 * Set to true when the stored Option has no TotalInfo. If no Option was read at all, it stays
	 * false, but vehicleId stays null, so onClick still refuses commands.
	 */
	private boolean isNotBind;// 是否不绑定
	private boolean isNotLogin;// 是否未登录
	/**
	 * MSISDN from the first vehicle's basic info, used as the destination for every SMS command
	 * part.
	 */
	private String smsDestNum;// 接受短信方车机号

	/** 返回按钮点击事件 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 引擎按钮按下时切换背景
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the click listener still receives the event, which means one press
			// both highlights the background and sends the command. Any action other than
			// ACTION_DOWN, such as move, up or cancel, restores the normal background.
			switch (v.getId()) {
			case R.id.txt_control_car_engine_start:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgControlBackground.setImageResource(R.drawable.bg_control_car_engine_on);
				else {
					imgControlBackground.setImageResource(R.drawable.bg_control_car_normal);
				}
				break;
			case R.id.txt_control_car_engine_stop:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgControlBackground.setImageResource(R.drawable.bg_control_car_engine_off);
				else {
					imgControlBackground.setImageResource(R.drawable.bg_control_car_normal);
				}
				break;
			}
			return false;
		}
	};

	private Context mContext;
	private SiginPreferenceUtil siginPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_car_control);
		// Set before initView so that the SharedPreferenceUtil reads and the dialogs inside
		// initView have a Context.
		mContext = this;
		siginPreferenceUtil = SiginPreferenceUtil.getInstance(getApplicationContext());
		// Has to run before startRegisterReceiver, which sets the visibility of
		// warningAlertLayout, a view that initView looks up.
		initView();

		startRegisterReceiver();// 注册网络改变监听

		// Registered before any command can be sent, so TCP answers always reach ResNotification.
		startNotification();// 接受TCP数据

		startSYNNotification();// 同步车辆状态，初始化状态
	}

	/**
	 * 初始化图片、状态信息展示、点击事件监听
	 */
	private void initView() {
		mContext = this;
		warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);

		imgBack = (ImageView) findViewById(R.id.img_btn_back);
		imgBack.setOnClickListener(backClickListener);

		headTitle = (TextView) findViewById(R.id.txt_title);
		imgCar = (ImageView) findViewById(R.id.img_control_car);
		imgDoorLeft = (ImageView) findViewById(R.id.img_control_car_left_door);
		imgDoorRight = (ImageView) findViewById(R.id.img_control_car_right);
		imgEngineOnAnim = (ImageView) findViewById(R.id.img_control_car_engine_on_anim);
		imgControlBackground = (ImageView) findViewById(R.id.img_control_car_background);
		imgControlBattery = (ImageView) findViewById(R.id.img_control_car_battery);
		imgControlGPS = (ImageView) findViewById(R.id.img_control_car_gps);
		imgControlLock = (ImageView) findViewById(R.id.img_control_car_lock);
		imgControlUnlock = (ImageView) findViewById(R.id.img_control_car_unlock);
		imgControlCall = (ImageView) findViewById(R.id.img_control_car_call);
		txtEngineStart = (TextView) findViewById(R.id.txt_control_car_engine_start);
		txtEngineStop = (TextView) findViewById(R.id.txt_control_car_engine_stop);

		headTitle.setText(R.string.remote_control_title);
		imgControlLock.setOnClickListener(this);
		imgControlUnlock.setOnClickListener(this);
		imgControlCall.setOnClickListener(this);
		txtEngineStart.setOnClickListener(this);
		txtEngineStop.setOnClickListener(this);

		txtEngineStart.setOnTouchListener(touchListener);
		txtEngineStop.setOnTouchListener(touchListener);

		isNotLogin = !SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");

		abilitiesMap = new HashMap<Integer, String>();
		smsCommandMap = new HashMap<Integer, String>();

		// Reads the stored Option. If it is null, the credentials, vehicleId and abilitiesMap stay
		// empty, but the SMS command map still loads and refreshStatus still runs (with a null
		// statusInfo, it changes no images).
		Option option = SerializableFileUtil.readerObject();// 同步车辆信息
		if (option != null) {
			serialNumber = option.getControlSeries();
			Customer customer = option.getCustomer();
			username = customer.getCustomerUserName();
			password = customer.getCustomerPassword();
			List<Car> cars = customer.getCars();
			// Only the first car is used. When the car list is null or empty, vehicleId becomes an
			// empty string.
			String defaultVehicleId = (cars == null || cars.size() == 0) ? "" : cars.get(0).getVehicleID();
			vehicleId = defaultVehicleId;
			List<TotalInfo> totalInfos = option.getTotalInfos();
			// With no TotalInfo, the method returns early. This skips both loading the SMS
			// commands and the first refreshStatus.
			if (totalInfos == null || totalInfos.size() < 1) {
				isNotBind = true;
				return;
			}
			TotalInfo totalInfo = totalInfos.get(0);
			VehicleBasicInfo basicInfo = totalInfo.vehicleBasicInfo;
			smsDestNum = basicInfo.msisdn;
			List<Abilitie> abilities = basicInfo.abilities;
			if (abilities != null) {
				for (Abilitie abilitie : abilities) {
					// When a tag appears more than once, the later entry overwrites the earlier
					// value.
					abilitiesMap.put(abilitie.tag, abilitie.value);
				}
			}
			statusInfo = totalInfo.vehicleStatusInfo;
			isNotBind = false;
		}
		// SMS commands are stored as a JSON string and parsed into SMSCommand with fastjson. A
		// null string means no commands were ever stored.
		String smsCommand = SharedPreferenceUtil.getStringValue(mContext, "sms_command");// 从SharedPreferences读取短信指令
		if (smsCommand != null) {
			SMSCommand command = JSONObject.parseObject(smsCommand, SMSCommand.class);
			// String.valueOf lets vehicleID be compared with vehicleId as text, without regard to
			// case, whatever its field type is.
			if (String.valueOf(command.vehicleID).equalsIgnoreCase(vehicleId)) {
				List<Abilitie> coms = command.smsCommandVos;
				for (Abilitie abilitie : coms) {
					smsCommandMap.put(abilitie.tag, abilitie.value);
				}
			}
		}
		// Draws the initial status. The animation started here runs only when the engine is
		// reported on.
		refreshStatus();// 刷新状态（有开始动画第二个图标）
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters all three receivers that onCreate registered. Each was registered exactly
		// once, so each unregister has a matching registration.
		stopNotification();// 注销业务广播
		stopSYNNotification();
		stopRegisterReceiver();// 注销网络状态广播
		// Releases the last player and clears the reference, so a player still in use when the
		// screen closes is freed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 注册网络监听
	 */
	private void startRegisterReceiver() {
		IntentFilter intent = new IntentFilter();
		// Registers for the custom action "broadcast.yx.net.changed". NetStatusReceiver reads the
		// "broadcast.data" extra from it.
		intent.addAction("broadcast.yx.net.changed");
		mContext.registerReceiver(receiver, intent);
		// 初始化网络
		boolean hasNetwork = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
		warningAlertLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
	}

	/**
	 * 注销网络状态监听
	 */
	private void stopRegisterReceiver() {
		mContext.unregisterReceiver(receiver);
	}

	private ResNotification resNofication;

	/**
	 * 注册TCP控制响应广播
	 */
	private void startNotification() {
		resNofication = new ResNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TCP_BROAD_ACTION);
		registerReceiver(resNofication, intentFilter);
	}

	private void stopNotification() {
		unregisterReceiver(resNofication);
	}

	private SYNNotification synNotification;

	/**
	 * 注册同步广播
	 */
	private void startSYNNotification() {
		synNotification = new SYNNotification();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("syn_broad_aciton");
		registerReceiver(synNotification, intentFilter);
	}

	private void stopSYNNotification() {
		unregisterReceiver(synNotification);

	}

	/**
	 * 发送控制指令：有网络且车辆在线时走平台和TCP，否则走短信
	 * 
	 * @param cmd
	 */
	private void sendControlCmd(int cmd) {
		// Drops any pending timeout from an earlier command before a new one is sent.
		mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
		switch (cmd) {
		case CMD_Lock:// 关闭门锁
			// The network path needs both a connected interface and the stored online flag. If the
			// phone has a connection but the vehicle is offline, the SMS path is used.
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Lock)) {// 当前控制的车辆是否有权限操作
					LogClass.WriteLogToSdCard("RemoteControl", "send close lock control");
					// The progress object and the timeout are set up before the HTTP and TCP
					// sends, so an early answer or failure always finds the current
					// controlResultProgress.
					showProgress();
					controlResultProgress = new ControlResultProgress(CMD_Lock, controlResultListener);// 控制结果发送成功后，收到响应
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CONTROL_TCP_TIMEOUT, CMD_Lock, 0),
							CONTROL_TCP_TIMEOUT_LENGTH);

					sendPlatformControl(CMD_Lock);
					// serialNumber is incremented before use. Integer.valueOf(vehicleId) throws
					// NumberFormatException if the ID is not a decimal number.
					PushUtil.sendControlCommand(CMD_Lock, ++serialNumber, Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(mContext, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The SMS path checks the tag that is 256 higher. If the vehicle lacks that
				// permission, only a toast is shown and nothing is sent.
				if (hasAbility(Ability_Lock_SMS)) {
					sendSMSControl(CMD_Lock);
				} else {
					Toast.makeText(mContext, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CMD_Unlock:// 打开门锁
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Unlock)) {
					LogClass.WriteLogToSdCard("RemoteControl", "send open lock control");
					showProgress();
					controlResultProgress = new ControlResultProgress(CMD_Unlock, controlResultListener);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CONTROL_TCP_TIMEOUT, CMD_Unlock, 0),
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(CMD_Unlock);
					PushUtil.sendControlCommand(CMD_Unlock, ++serialNumber, Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(mContext, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_Unlock_SMS)) {
					sendSMSControl(CMD_Unlock);
				} else {
					Toast.makeText(mContext, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CMD_Engine_On:// 发动机开启
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_EngineOn)) {
					LogClass.WriteLogToSdCard("RemoteControl", "send open enginer control");
					showProgress();
					controlResultProgress = new ControlResultProgress(CMD_Engine_On, controlResultListener);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CONTROL_TCP_TIMEOUT, CMD_Engine_On, 0),
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(CMD_Engine_On);
					PushUtil.sendControlCommand(CMD_Engine_On, ++serialNumber, Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(mContext, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_EngineOn_SMS)) {
					sendSMSControl(CMD_Engine_On);
				} else {
					Toast.makeText(mContext, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CMD_Engine_Off:// 发动机关闭
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_EngineOff)) {
					LogClass.WriteLogToSdCard("RemoteControl", "send close enginer control");
					showProgress();
					controlResultProgress = new ControlResultProgress(CMD_Engine_Off, controlResultListener);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CONTROL_TCP_TIMEOUT, CMD_Engine_Off, 0),
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(CMD_Engine_Off);
					PushUtil.sendControlCommand(CMD_Engine_Off, ++serialNumber, Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(mContext, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_EngineOff_SMS)) {
					sendSMSControl(CMD_Engine_Off);
				} else {
					Toast.makeText(mContext, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CMD_Call:// 寻车
			if (isNetwork() && isOnline()) {
				if (hasAbility(Ability_Call)) {
					LogClass.WriteLogToSdCard("RemoteControl", "send look car control");
					showProgress();
					controlResultProgress = new ControlResultProgress(CMD_Call, controlResultListener);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CONTROL_TCP_TIMEOUT, CMD_Call, 0),
							CONTROL_TCP_TIMEOUT_LENGTH);
					sendPlatformControl(CMD_Call);
					PushUtil.sendControlCommand(CMD_Call, ++serialNumber, Integer.valueOf(vehicleId));
				} else {
					Toast.makeText(mContext, "无网络控制权限", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasAbility(Ability_Call_SMS)) {
					sendSMSControl(CMD_Call);
				} else {
					Toast.makeText(mContext, "无短信控制权限", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 先判断是否绑定
		if (isNotBind || vehicleId == null || vehicleId.length() == 0) {
			Builder dialogBuilder = new Builder(mContext);
			dialogBuilder.setTitle(R.string.dialog_title_hint).setMessage("请先绑定终端")
					.setPositiveButton(android.R.string.ok, null);
			dialogBuilder.create().show();
			return;
		}

		switch (v.getId()) {
		case R.id.img_control_car_lock:// 关闭门锁
			// When getControlCarStatus is true, a numeric password field asks for confirmation.
			// The command is sent only if the input equals the stored password; otherwise a toast
			// is shown and nothing is sent.
			if (siginPreferenceUtil.getControlCarStatus()) {
				final EditText editText = new EditText(mContext);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				Builder dialogBuilder = new Builder(mContext);
				dialogBuilder.setTitle(R.string.remote_control_send_confirm).setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 检测输入内容
								String pwd = editText.getText().toString();
								// The text is checked only when OK is pressed. Cancel dismisses
								// the dialog without sending anything.
								if (pwd.equals(password)) {
									sendControlCmd(CMD_Lock);
								} else {
									Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, null);
				dialogBuilder.create().show();
			} else {
				sendControlCmd(CMD_Lock);

			}

			break;
		case R.id.img_control_car_unlock:// 打开门锁
			if (siginPreferenceUtil.getControlCarStatus()) {
				final EditText editText = new EditText(mContext);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				Builder dialogBuilder = new Builder(mContext);
				dialogBuilder.setTitle(R.string.remote_control_send_confirm).setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 检测输入内容
								String pwd = editText.getText().toString();
								if (pwd.equals(password)) {
									sendControlCmd(CMD_Unlock);
								} else {
									Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, null);
				dialogBuilder.create().show();
			} else {
				sendControlCmd(CMD_Unlock);
			}

			break;
		case R.id.img_control_car_call: // 寻车
			if (siginPreferenceUtil.getControlCarStatus()) {
				final EditText editText = new EditText(mContext);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				Builder dialogBuilder = new Builder(mContext);
				dialogBuilder.setTitle(R.string.remote_control_send_confirm).setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 检测输入内容
								String pwd = editText.getText().toString();
								if (pwd.equals(password)) {
									sendControlCmd(CMD_Call);
								} else {
									Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, null);
				dialogBuilder.create().show();

			} else {
				sendControlCmd(CMD_Call);

			}

			break;
		case R.id.txt_control_car_engine_start:// 发动机开启
			if (siginPreferenceUtil.getControlCarStatus()) {
				final EditText editText = new EditText(mContext);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				Builder dialogBuilder = new Builder(mContext);
				dialogBuilder.setTitle(R.string.remote_control_send_confirm).setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 检测输入内容
								String pwd = editText.getText().toString();
								if (pwd.equals(password)) {
									sendControlCmd(CMD_Engine_On);
								} else {
									Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, null);
				dialogBuilder.create().show();
			} else {
				sendControlCmd(CMD_Engine_On);
			}

			break;
		case R.id.txt_control_car_engine_stop:// 发动机关闭
			if (siginPreferenceUtil.getControlCarStatus()) {
				final EditText editText = new EditText(mContext);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				Builder dialogBuilder = new Builder(mContext);
				dialogBuilder.setTitle(R.string.remote_control_send_confirm).setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 检测输入内容
								String pwd = editText.getText().toString();
								if (pwd.equals(password)) {
									sendControlCmd(CMD_Engine_Off);

								} else {
									Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.dialog_btn_cancel, null);
				dialogBuilder.create().show();

			} else {
				sendControlCmd(CMD_Engine_Off);
			}

			break;
		}
	}

	private void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates a new dialog that cannot be cancelled. It stays on screen until showSuccess or
	 * showFaile calls disShowProgress, so a command that never gets a final result leaves it open.
	 */
	public void showProgress() {
		loadDialog = new LoadingDialog(mContext);
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	/**
	 * Safe to call more than once, because the reference is cleared after each dismiss.
	 */
	public void disShowProgress() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}

	}

	/**
	 * 控制失败后响应信息展示
	 */
	private void showFaile() {
		disShowProgress();
		showShortToast(mContext.getString(R.string.remote_control_faile));
	}

	/**
	 * 控制成功后响应展示
	 */
	private void showSuccess() {
		disShowProgress();
		showShortToast(mContext.getString(R.string.remote_control_successful));
	}

	/**
	 * 添加动画+播放寻车音频
	 */
	private void showCallCarAnim() {
		// The selected state marks the find-car animation as running. refreshStatus checks it and
		// leaves imgCar alone meanwhile.
		imgCar.setImageResource(R.drawable.bg_control_car_light_anim);
		imgCar.setSelected(true);
		// The cast expects the light-animation resource to be an AnimationDrawable.
		final AnimationDrawable animationDrawable = (AnimationDrawable) imgCar.getDrawable();
		if (animationDrawable != null) {
			// Starting is posted to the view's queue so that the animation begins after the view
			// has taken the new drawable.
			imgCar.post(new Runnable() {

				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		}

		mediaPlayer = MediaPlayer.create(mContext, R.raw.call);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends, the animation is stopped and the selected flag cleared.
				// refreshStatus then runs on the UI thread to put the normal car image back.
				mp.release();
				imgCar.setSelected(false);
				animationDrawable.stop();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshStatus();
					}
				});
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				imgCar.setSelected(false);
				animationDrawable.stop();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshStatus();
					}
				});
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener afterwards.
				return true;
			}
		});
		mediaPlayer.start();
	}

	private void showDoorAnim() {
		// Lock and unlock only play a sound. The door images change only when a later status sync
		// arrives.
		mediaPlayer = MediaPlayer.create(mContext, R.raw.lock);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				return true;
			}
		});
		mediaPlayer.start();
	}

	/**
	 * 接收TCP控制响应广播
	 */
	public class ResNotification extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the TCP answer. Missing extras become false or 0, so a broadcast without
			// "command" counts as a failure.
			boolean invokeSucc = intent.getBooleanExtra("command", false);
			int vcid = intent.getIntExtra("vehicleId", 0);
			int instructionId = intent.getIntExtra("InstructionID", 0);
			short serialId = intent.getShortExtra("CommandSerialID", (short) 0);

			LogClass.WriteLogToSdCard(TAG,
					String.format("ResNotification vehicleid[%d], instructionId[%d], invokeSucc[%b]", vcid,
							instructionId, invokeSucc));
			// Cancels the pending timeout so that it cannot later mark a command as failed after
			// its answer has already arrived.
			if (mHandler.hasMessages(CONTROL_TCP_TIMEOUT)) {
				mHandler.removeMessages(CONTROL_TCP_TIMEOUT);
			}
			// Passes the answer to the handler with instructionId in arg1 and 1 or 0 in arg2.
			// ControlResultProgress ignores it unless instructionId equals its CMD_ code.
			mHandler.sendMessage(
					mHandler.obtainMessage(CONTROL_TCP_RESPONSE, instructionId, (invokeSucc ? 1 : 0)));
		}
	}

	private OnControlResultListener controlResultListener = new OnControlResultListener() {

		@Override
		public void onControlResult(int type, int responseStatus) {
			// Shows the toast first, then plays the effect: the find-car animation for CMD_Call,
			// the lock sound for lock or unlock. The engine commands get no effect.
			if (responseStatus == CONTROL_STATUS_SUCCESS) {
				showSuccess();
				LogClass.WriteLogToSdCard("RemoteControl", "send control show success. type " + type);
			} else {
				showFaile();
				LogClass.WriteLogToSdCard("RemoteControl", "send control show faile. type " + type);
			}
			if (responseStatus == CONTROL_STATUS_SUCCESS && type == CMD_Call) {
				showCallCarAnim();
			} else if (responseStatus == CONTROL_STATUS_SUCCESS && (type == CMD_Lock || type == CMD_Unlock)) {
				showDoorAnim();
			}
		}
	};
	private ControlResultProgress controlResultProgress;

	/**
	 * Created in a field initializer, so the handler is tied to the looper of the thread that
	 * builds the activity. Both message kinds forward to the current controlResultProgress.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CONTROL_TCP_TIMEOUT) {
				int cmdtype = msg.arg1;
				if (controlResultProgress != null) {
					controlResultProgress.setTcpResponseStatus(cmdtype, CONTROL_STATUS_FAILE);
				}
			} else if (msg.what == CONTROL_TCP_RESPONSE) {
				int cmdtype = msg.arg1;
				int response = msg.arg2;
				if (controlResultProgress != null)
					controlResultProgress.setTcpResponseStatus(cmdtype,
							response == 1 ? CONTROL_STATUS_SUCCESS : CONTROL_STATUS_FAILE);
			}
			return true;
		}
	});

	/**
	 * Combines the HTTP result and the TCP result for one command type and reports the final
	 * outcome once through the listener. Each status starts at 0, meaning no answer yet.
	 */
	public static class ControlResultProgress {
		private int httpResponseStatus;
		private int tcpResponseStatus;
		private int controlType;
		private boolean completedListener;
		private OnControlResultListener listener;

		public ControlResultProgress(int type, OnControlResultListener listener) {
			controlType = type;
			this.listener = listener;
			httpResponseStatus = 0;// 初始0,1，2
			tcpResponseStatus = 0;
			completedListener = false;
		}

		/**
		 * 
		 * @param type
		 * @param status
		 *            1:成功，2失败
		 */
		public void setHttpResponseStatus(int type, int status) {
			// Calls from a different command type are ignored, so a late answer to an earlier
			// command cannot decide the current one.
			if (controlType == type) {
				httpResponseStatus = status;
				compareResult();
			}
		}

		/**
		 * 
		 * @param type
		 * @param status
		 *            1:成功，2失败
		 */
		public void setTcpResponseStatus(int type, int status) {
			if (controlType == type) {
				tcpResponseStatus = status;
				compareResult();
			}
		}

		/**
		 * Outcomes by case: HTTP success means success, whatever TCP says. With HTTP pending, only
		 * a TCP success decides. With HTTP failed, the TCP result decides. For example, HTTP 0
		 * with TCP 2 reports nothing and keeps waiting for HTTP.
		 */
		private void compareResult() {
			if (httpResponseStatus == 0) {// 初始，收到成功就成功
				if (tcpResponseStatus == CONTROL_STATUS_SUCCESS) {
					if (!completedListener && listener != null) {
						listener.onControlResult(controlType, CONTROL_STATUS_SUCCESS);
					}
					// Once it is set, further answers may change the stored statuses but no longer
					// call the listener.
					completedListener = true;
				}
			} else if (httpResponseStatus == 1) {
				if (!completedListener && listener != null) {
					listener.onControlResult(controlType, CONTROL_STATUS_SUCCESS);
				}
				completedListener = true;
			} else if (httpResponseStatus == 2) {
				if (tcpResponseStatus == CONTROL_STATUS_FAILE) {
					if (!completedListener && listener != null) {
						listener.onControlResult(controlType, CONTROL_STATUS_FAILE);
					}
					completedListener = true;
				} else if (tcpResponseStatus == CONTROL_STATUS_SUCCESS) {
					if (!completedListener && listener != null) {
						listener.onControlResult(controlType, CONTROL_STATUS_SUCCESS);
					}
					completedListener = true;
				}
			}
		}
	}

	/**
	 * Returns true only when the tag is present and its value is "1", ignoring case. A missing tag
	 * counts as no permission.
	 */
	private boolean hasAbility(int tag) {
		boolean has = false;
		if (abilitiesMap.containsKey(tag)) {
			if (abilitiesMap.get(tag).equalsIgnoreCase("1"))
				has = true;
		}
		return has;
	}

	private boolean isOnline() {
		boolean res = false;
		// Reads the stored file again on each call, so it sees the latest online flag saved by a
		// sync rather than the statusInfo field.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			List<TotalInfo> totalInfos = option.getTotalInfos();
			if (totalInfos != null && totalInfos.size() > 0) {
				TotalInfo totalInfo = totalInfos.get(0);
				VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
				if (statusInfo.isOnline == 1)
					res = true;
				else
					res = false;
			}
		}
		return res;
	}

	/**
	 * Returns true as soon as any interface reports CONNECTED. A missing service or a null array
	 * gives false.
	 */
	private boolean isNetwork() {
		boolean res = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			res = false;
		else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			} else {
				res = false;
			}
		}
		return res;
	}

	private void refreshStatus() {
		if (statusInfo != null) {
			// Lights up the car when the vehicle is online with the engine or ACC on. The engine
			// animation runs only when engineStatus is 1; ACC alone shows the light with the
			// normal background.
			if (statusInfo.isOnline == 1 && (statusInfo.engineStatus == 1 || statusInfo.ACC == 1)) {
				// Skips changing the image while the find-car animation holds the selected state,
				// so a sync does not cut it short.
				if (!imgCar.isSelected())
					imgCar.setImageResource(R.drawable.ic_control_car_light);
				if (statusInfo.engineStatus == 1) {
					imgControlBackground.setImageResource(R.drawable.bg_control_car_engine_on);
					imgEngineOnAnim.setVisibility(View.VISIBLE);
					mAnimation = (AnimationDrawable) imgEngineOnAnim.getBackground();
					if (mAnimation != null) {
						// Starting is posted so that the background animation begins after the
						// view has become visible.
						imgEngineOnAnim.post(new Runnable() {
							@Override
							public void run() {
								mAnimation.start();
							}
						});
					}
				} else {
					imgControlBackground.setImageResource(R.drawable.bg_control_car_normal);
					imgEngineOnAnim.setVisibility(View.GONE);
					if (mAnimation != null) {
						mAnimation.stop();
						mAnimation = null;
					}
				}
			} else {
				if (!imgCar.isSelected())
					imgCar.setImageResource(R.drawable.ic_control_car_preview);
				imgControlBackground.setImageResource(R.drawable.bg_control_car_normal);
				imgEngineOnAnim.setVisibility(View.GONE);
				if (mAnimation != null) {
					mAnimation.stop();
					mAnimation = null;
				}
			}

			// Shows both door images only when the vehicle is online and doorLock is 2; any other
			// value, or offline, hides them.
			if (statusInfo.isOnline == 1 && statusInfo.doorLock == 2) {
				imgDoorLeft.setVisibility(View.VISIBLE);
				imgDoorRight.setVisibility(View.VISIBLE);
			} else {
				imgDoorLeft.setVisibility(View.GONE);
				imgDoorRight.setVisibility(View.GONE);
			}

			// The selected state marks a battery problem. Being offline also selects it, just like
			// electricityStatus other than 1.
			if (statusInfo.isOnline == 1 && statusInfo.electricityStatus == 1) {
				imgControlBattery.setSelected(false);
			} else {
				imgControlBattery.setSelected(true);
			}

			if (statusInfo.isOnline == 1 && statusInfo.gpsStatus == 1) {
				imgControlGPS.setSelected(false);
			} else {
				imgControlGPS.setSelected(true);
			}
		}
	}

	/**
	 * 监听类，监听同步状态
	 * 
	 */
	public class SYNNotification extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each sync broadcast reloads the stored Option, replaces statusInfo with the first
			// TotalInfo's status and redraws. A null Option or an empty list leaves the display
			// unchanged.
			Option option = SerializableFileUtil.readerObject();// 同步车辆信息
			if (option != null) {
				List<TotalInfo> totalInfos = option.getTotalInfos();
				if (totalInfos == null || totalInfos.size() < 1) {
					return;
				}
				TotalInfo totalInfo = totalInfos.get(0);
				statusInfo = totalInfo.vehicleStatusInfo;
				refreshStatus();
			}
		}

	}

	public class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A true "broadcast.data" extra shows the top warning banner; a false or missing one
			// hides it.
			boolean res = intent.getBooleanExtra("broadcast.data", false);
			if (res) {
				warningAlertLayout.setVisibility(View.VISIBLE);
			} else {
				warningAlertLayout.setVisibility(View.GONE);
			}
		}
	}

	private void sendSMSControl(int control) {
		// A new result object is created for each send, and it reports at once rather than waiting
		// for delivery.
		smsControlResultProgress = new SMSControlResultProgress(control, controlResultListener);
		// Looks up the text by CMD_ code. If the code has no entry, failure is reported at once
		// without sending anything.
		if (smsCommandMap.containsKey(control)) {
			String command = smsCommandMap.get(control);
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits long text into parts that fit a single SMS. Each part goes to
			// smsDestNum with no sent or delivery intents.
			List<String> texts = sms.divideMessage(command);
			for (String text : texts) {
				sms.sendTextMessage(smsDestNum, null, text, null, null);
			}
			Toast.makeText(mContext, "短信指令发送成功", Toast.LENGTH_SHORT).show();
			// Success here only means the parts were handed to SmsManager. It is reported straight
			// away and shows the same toast and effect as a network success.
			smsControlResultProgress.setSMSResponseStatus(control, CONTROL_STATUS_SUCCESS);
		} else {
			smsControlResultProgress.setSMSResponseStatus(control, CONTROL_STATUS_FAILE);
		}

	}

	/**
	 * Reports the SMS outcome to the listener once, immediately, for a matching type. Unlike
	 * ControlResultProgress, it has no second channel to wait for.
	 */
	public static class SMSControlResultProgress {
		private int controlType;
		private OnControlResultListener listener;

		public SMSControlResultProgress(int type, OnControlResultListener listener) {
			controlType = type;
			this.listener = listener;
		}

		/**
		 * 
		 * @param type
		 * @param status
		 *            1:成功，2失败
		 */
		public void setSMSResponseStatus(int type, int status) {
			if (controlType == type) {
				if (listener != null)
					listener.onControlResult(controlType, status);
			}
		}
	}

	/**
	 * 向平台发送控制请求（参数经RSA公钥加密）
	 * 
	 * @param control
	 */
	private void sendPlatformControl(final int control) {
		// Without a connection the method returns before reporting any HTTP status. The command is
		// then decided by the TCP answer or stays pending after the timeout.
		if (NetUtil.isNetworkAvailable(mContext) == false) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		AjaxParams params = new AjaxParams();
		try {
			// Builds the plain text "vehicleId_control_username" with control in decimal. For
			// example, vehicle "12" with CMD_Lock 0x0501 and user "u1" gives "12_1281_u1".
			String controlCommnad = String.format("%s_%d_%s", vehicleId, control, username);
			// Each of the three inputs is encrypted separately with the public key and then
			// Base64-encoded.
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
					controlCommnad.getBytes("UTF-8"), PUB_WEB_KEY));
			String ec_pwd = RSACoder.encryptBASE64(
					RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), PUB_WEB_KEY));
			String ec_uuid = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
					PhoneUtil.getImei(getApplicationContext()).getBytes("UTF-8"), PUB_WEB_KEY));
			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
			params.put("input3", ec_uuid);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			if (controlResultProgress != null) {
				controlResultProgress.setHttpResponseStatus(control, CONTROL_STATUS_FAILE);
			}
			return;
		}
		LogClass.WriteLogToSdCard("RemoteHttp", ConstantUtils.PLATORM_CONTROL_URL);
		FinalHttp fh = new FinalHttp();
		// 30-second HTTP timeout, the same length as the TCP wait.
		fh.configTimeout(30000);
		fh.post(ConstantUtils.PLATORM_CONTROL_URL, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (controlResultProgress != null) {
					// A transport failure only sets the HTTP status to failed. A TCP success for
					// the same command can still make the final result a success.
					controlResultProgress.setHttpResponseStatus(control, CONTROL_STATUS_FAILE);
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogClass.WriteLogToSdCard(TAG, t);
				if (controlResultProgress != null) {
					// Any successful HTTP reply counts as success. The body is logged but not
					// checked, and by compareResult's rules this decides the final result as
					// success.
					controlResultProgress.setHttpResponseStatus(control, CONTROL_STATUS_SUCCESS);
				}
			}

		});
	}

	/**
	 * Callback for a command's final outcome. type is a CMD_ code and responseStatus is
	 * CONTROL_STATUS_SUCCESS or CONTROL_STATUS_FAILE.
	 */
	public interface OnControlResultListener {
		void onControlResult(int type, int responseStatus);
	}

	/**
	 * Base64-encoded public key passed to RSACoder.encryptByPublicKey for the three platform
	 * request inputs.
	 */
	private static final String PUB_WEB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB";
}
