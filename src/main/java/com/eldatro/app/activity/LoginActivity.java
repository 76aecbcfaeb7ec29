/*
 * Signs a user in against a remote login URL and opens the main screen on success. A login click
 * checks for network, user name and password, shows a blocking dialog and runs the request on the
 * application's executor. That worker sends the credentials RSA-encrypted with a public key and
 * Base64-encoded, parses the JSON reply, saves the login state and the returned option object, and
 * reports back through mHandler as failed or successful. A registered receiver shows or hides a
 * network warning bar, starting from the network state at creation. onResume refills the user
 * name, and the password only when a previous login was saved.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.APKUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends AppCompatActivity {

	private static final String TAG = "LoginActivity";
	private String userName;
	private String userPwd;
	public ImageView imgBack;
	public LoadingDialog loadDialog;// 对话框
	private Button btnLogin;
	private EditText etUserName;
	private EditText etPassword;
	private Button btnRegister;
	private Button tvForgetPassword;
	public LinearLayout warningAlertLayout;
	private NetStatusReceiver receiver;
	private Context mContext;
	/**
	 * What codes sent from the login worker to mHandler to drive the dialog and navigation.
	 */
	private static final int LOGIN_START = 17;
	private static final int LOGIN_FAILED = 18;
	private static final int LOGIN_SUCCESS = 19;
	private AppApplication appApplication;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first problem: no network, empty user name,
			// empty password. Each shows a toast and sends nothing.
			if (!NetUtil.isNetworkAvailable(LoginActivity.this)) {
				showShortToast(mContext.getString(R.string.net_not_valid));
			} else {
				userName = etUserName.getText().toString();
				if (userName == null || "".equals(userName)) {
					showShortToast("请输入用户名");
				} else {
					userPwd = etPassword.getText().toString();
					if (userPwd == null || "".equals(userPwd)) {
						showShortToast("请输入密码");
					} else{
						// Shows the loading dialog through the handler before the worker starts,
						// so it is up while the request runs.
						Message message = mHandler.obtainMessage();
						message.what = LOGIN_START;
						message.sendToTarget();
						// The network call and JSON parsing run off the UI thread; every outcome
						// is reported only by posting a message to mHandler.
						appApplication.getExec().execute(new Runnable() {
							@Override
							public void run() {
								String imei = PhoneUtil.getImei(getApplicationContext());
								FinalHttp fh;
								AjaxParams params = new AjaxParams();
								params.put("userName", userName);
								params.put("version", String.valueOf(APKUtil.getAppVersionCode(getApplicationContext())));//插入当前应用程序的版本号
								params.put("phoneType", "2");
								params.put("phoneID", imei);// 手机imei
								// The device IMEI is sent as the phone ID, as part of the push
								// token value and as the condition code.
								params.put("phoneToken", "android_mqtt___" + imei);
								params.put("osVersion", String.valueOf(APKUtil.getOSVersion()));
								params.put("isBackground", "0");
								params.put("exhibition", "false");
								params.put("app", "obdcar");
								params.put("conditionCode", imei);
								String ec_username = null;
								String ec_pwd = null;
								try {
									// Both fields are encoded as UTF-8, encrypted with the public
									// key and Base64-encoded. If either step throws, the request
									// is never sent and the attempt reports failure.
									ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userName.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
									ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(userPwd.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
									params.put("input1", ec_username);
									params.put("input2", ec_pwd);
								} catch (Exception e) {
									e.printStackTrace();
									Message message = mHandler.obtainMessage();
									message.what = LOGIN_FAILED;
									message.sendToTarget();
									return;
								}
								LogClass.WriteLogToSdCard(TAG, ConstantUtils.PHONE_LOGIN_URL);
								// postSync blocks this worker thread for up to 30 seconds, set by
								// configTimeout.
								fh = new FinalHttp();
								fh.configTimeout(30000);
								String response = (String) fh.postSync(ConstantUtils.PHONE_LOGIN_URL, params);
								// An empty or null reply, such as from a timeout or connection
								// error, counts as a failed login.
								if (TextUtils.isEmpty(response)) {
									Message message = mHandler.obtainMessage();
									message.what = LOGIN_FAILED;
									message.sendToTarget();
								} else {
									LogClass.WriteLogToSdCard(TAG, "login response received");
									try {
									// The reply must hold a "result" object whose result code 0
									// means success; any other code fails. A missing field or
									// malformed JSON throws and is caught below as a failure.
									JSONObject obj = JSONObject.parseObject(response);
									ResultInfo res = obj.getObject("result", ResultInfo.class);
									int resultCode = res.getResultCode();
									if (resultCode != 0) {
										Message message = mHandler.obtainMessage();
										message.what = LOGIN_FAILED;
										message.sendToTarget();
									} else {
										Option option = obj.getObject("option", Option.class);
										Customer customer = option.getCustomer();
										// The entered credentials are copied into the returned
										// customer before the option object is written to file.
										customer.setCustomerUserName(userName);
										customer.setCustomerPassword(userPwd);
										SharedPreferenceUtil.saveBoolean(mContext.getApplicationContext(), "isLogin", true);
										SharedPreferenceUtil.saveString(mContext.getApplicationContext(), "UserName", userName);
										SharedPreferenceUtil.saveString(mContext.getApplicationContext(), "UserPwd", userPwd);
										// Preferences and the serialized option are written before
										// LOGIN_SUCCESS is posted, so the main screen can read
										// them when it starts.
										SerializableFileUtil.writerObject(option);
										Message message = mHandler.obtainMessage();
										message.what = LOGIN_SUCCESS;
										message.sendToTarget();
									}
									} catch (Exception e) {
										e.printStackTrace();
										Message message = mHandler.obtainMessage();
										message.what = LOGIN_FAILED;
										message.sendToTarget();
									}
								}
							}
						});
					}
				}
			}
		}
	};
	/**
	 * Created during activity construction on the main thread, so its callbacks run there and may
	 * touch views and dialogs.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
				case LOGIN_START:
					showProgress();
					break;
				case LOGIN_FAILED:
					// Every failure path gives the same service error message and closes the
					// dialog.
					showShortToast(mContext.getString(R.string.service_exception));
					disShowProgress();
					break;
				case LOGIN_SUCCESS:
					LogClass.WriteLogToSdCard(TAG, "startActivity MainActivity");
					disShowProgress();
					Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
					// CLEAR_TOP and the "loginJump" extra are set before MainActivity starts, and
					// this screen then finishes so back does not return to it.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.putExtra("loginJump", true);
					startActivity(mainIntent);
					finish();
					break;

				default:
					break;
			}
			return true;
		}
	});
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
		}
	};
	private View.OnClickListener forgetPwdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
		}
	};
	private View.OnClickListener serviceProtocalClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, ServiceProtocalActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		mContext = this;
		// The receiver is created here, and startRegister, called after initView, registers it and
		// uses warningAlertLayout.
		receiver = new NetStatusReceiver();
		appApplication = AppApplication.getInstance();
		initView();
		startRegister();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.img_btn_back);

		imgBack.setOnClickListener(backClickListener);
		etUserName = (EditText) findViewById(R.id.input_user_name);
		etPassword = (EditText) findViewById(R.id.input_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(loginClickListener);
		btnRegister = (Button) findViewById(R.id.btn_regist);
		btnRegister.setOnClickListener(registerClickListener);
		tvForgetPassword = (Button) findViewById(R.id.forget_password);
		tvForgetPassword.setOnClickListener(forgetPwdClickListener);
		findViewById(R.id.tv_service_protocal).setOnClickListener(serviceProtocalClickListener);
		warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen. The user name is always refilled; the saved
		// password is filled only when the "isLogin" flag is set. The cursor moves to the end of
		// the name.
		boolean autoLogin = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");
		userName = SharedPreferenceUtil.getStringValue(mContext.getApplicationContext(), "UserName");
		userPwd = SharedPreferenceUtil.getStringValue(mContext.getApplicationContext(), "UserPwd");

		etUserName.setText(userName);
		if (autoLogin) {
			etPassword.setText(userPwd);
		}
		etUserName.setSelection(etUserName.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRegister();
	}

	private void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgress() {
		// A new non-cancelable dialog is made on each call; disShowProgress dismisses only the
		// most recent one.
		loadDialog = new LoadingDialog(mContext);
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	public void disShowProgress() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly; other keys get the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public class NetStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A true "broadcast.data" value shows the warning bar and false or missing hides it.
			boolean res = intent.getBooleanExtra("broadcast.data", false);
			if (res) {
				warningAlertLayout.setVisibility(View.VISIBLE);
			} else {
				warningAlertLayout.setVisibility(View.GONE);
			}
		}
	}

	private void startRegister() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.yx.net.changed");
		registerReceiver(receiver, filter);

		// The broadcast arrives only on change, so the bar's first state comes from the network
		// check here.
		boolean isNetOk = NetworkUtil.isNetworkAvailable(AppApplication.getInstance());
		warningAlertLayout.setVisibility(isNetOk == false ? View.VISIBLE : View.GONE);
	}

	private void stopRegister() {
		// Pairs with the registration in startRegister and is called from onDestroy.
		unregisterReceiver(receiver);
	}

}
