/*
 * Runs a two-step phone registration screen. A tap on the code button posts the number and a
 * PhoneUtil device value to the auth-code endpoint, starts a 60-second countdown on that button
 * and keeps the code returned in the reply. A tap on the register button checks the typed code
 * against that kept code and checks both password fields, then posts the form to the register
 * endpoint. A broadcast receiver, registered in onCreate after initData has found the views and
 * unregistered in onDestroy, shows or hides a network warning bar.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends AppCompatActivity {

    public static final int RESULT_SELECT_MODEL = 200;

    /* 日志Tag */
    private static final String TAG = "RegisterActivity";

    private Context mContext;

    // 服务访问类
    private FinalHttp fh;

    private ImageView img_btn_back;

    private EditText etPhoneNum;

    private Button btnGetSmsCode;

    private EditText etSmsCode;

    private EditText password;

    private EditText confirmPassword;

    private Button btnRegist;

    /**
     * Set from the phone field only on a code request, not at register time, so registration sends
     * the number as it was when the last code was requested.
     */
    private String strPhoneNum;

    /**
     * Stays null until a code reply succeeds, and while null the comparison in the register
     * listener fails for every input, so registration cannot pass before a code has arrived.
     */
    private String strSmsCode;

    private NetStatusReceiver receiver;

    public LoadingDialog loadDialog;

    public LinearLayout warningAlertLayout;

    private TimeCount time;

    /**
     * Both objects are built here, before onCreate, so they exist when startRegister registers the
     * receiver and when either listener posts a request.
     */
    public RegisterActivity() {
        fh = new FinalHttp();
        receiver = new NetStatusReceiver();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // 获取验证码
    private View.OnClickListener getSmsCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetUtil.isNetworkAvailable(mContext)) {
                showShortToast(mContext.getString(R.string.net_not_valid));
                return;
            }

            // 获取手机号码
            strPhoneNum = etPhoneNum.getText().toString();
            // Only an empty field is rejected here; any other text, spaces included, is sent as
            // the phone number.
            if (strPhoneNum == null || "".equals(strPhoneNum)) {
                showShortToast("请输入正确的手机号码");
                return;
            }

            AjaxParams params = new AjaxParams();
            params.put("phone", strPhoneNum);
            params.put("fromRegist", "1");
            // conditionCode carries the value from PhoneUtil.getImei, and the register request
            // sends the same key.
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

            LogClass.WriteLogToSdCard("Register", ConstantUtils.SEND_AUTHCODE_URL + "-" + params.toString());

            // The 30-second timeout is set on the shared FinalHttp before each post, so both
            // requests use it.
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.SEND_AUTHCODE_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The countdown starts when the request starts, not when it succeeds, so the
                    // button stays disabled for the full minute even if the request fails.
                    time.start();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showShortToast(mContext.getString(R.string.service_exception));
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    // the reply holds the code: not written to the log
                    LogClass.WriteLogToSdCard("Register", "auth code response received");
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    // A result code of 0 means success; any other code shows the server's message
                    // and leaves strSmsCode and the phone field as they were.
                    if (result.getResultCode() != 0) {
                        showShortToast(result.getResultMessage());
                    } else {
                        // 获取返回的验证码
                        Option option = obj.getObject("option", Option.class);
                        // The code is kept for a local check at register time, and the phone field
                        // is then made unfocusable so the number matching this code cannot be
                        // edited.
                        strSmsCode = option.getAuthCode();
                        // 不可编辑手机号码
                        etPhoneNum.setFocusable(false);
                    }
                }
            });
        }
    };

    // 注册
    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!NetUtil.isNetworkAvailable(mContext)) {
                showShortToast(mContext.getString(R.string.net_not_valid));
                return;
            }

            // 获取手机验证码
            final String smsCode = etSmsCode.getText().toString();
            if (smsCode == null || "".equals(smsCode)) {
                showShortToast("请输入手机验证码");
                return;
            }
            // Spaces are removed from the typed code only, so "12 34" matches a kept code of
            // "1234", but a kept code with spaces would never match.
            if (!smsCode.replace(" ", "").equals(strSmsCode)) {
                // 输入的验证码不正确
                showShortToast("输入的手机验证码不正确");
                return;
            }
            // 获取密码
            String pwd = password.getText().toString();
            if (pwd == null || "".equals(pwd)) {
                showShortToast("请输入密码");
                return;
            }
            // 获取确认密码
            String cpwd = confirmPassword.getText().toString();
            if (cpwd == null || "".equals(cpwd)) {
                showShortToast("请输入确认密码");
                return;
            }

            // 两次密码不一致
            if (!pwd.equals(cpwd)) {
                showShortToast("两次密码不一致");
                return;
            }

            // The phone number doubles as the user name, and both password fields are sent even
            // though they were already found to be equal.
            AjaxParams params = new AjaxParams();
            params.put("customerPhone", strPhoneNum);
            params.put("customerUserName", strPhoneNum);
            params.put("authcode", smsCode);
            params.put("customerPassword", pwd);
            params.put("customerConfirmPassword", cpwd);

            params.put("app", "obdcar");  // app appId
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

            // 参数中含有密码，不写入日志
            LogClass.WriteLogToSdCard("Register", ConstantUtils.REGISTER_URL);

            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.REGISTER_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showShortToast(mContext.getString(R.string.service_exception));
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    LogClass.WriteLogToSdCard("Register", t);
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    // On a zero result code the screen shows a toast, saves the phone number under
                    // the "UserName" key in shared preferences and closes; otherwise the form
                    // stays open with the server's message.
                    if (result.getResultCode() != 0) {
                        showShortToast(result.getResultMessage());
                    } else {
                        // 注册成功
                        showShortToast(mContext.getString(R.string.regist_sucesse));

                        // 设置用户名
                        SharedPreferenceUtil.saveString(mContext.getApplicationContext(), "UserName", strPhoneNum);

                        // 退出注册页面
                        RegisterActivity.this.finish();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // mContext must be set before any click, since both listeners use it for the network check
        // and string lookups.
        mContext = this;

        // 初始化数据
        initData();

        // 注册网络状态变化的广播接收器
        startRegister();
    }

    private void initData() {

        mContext = this;

        // 返回
        img_btn_back = (ImageView) findViewById(R.id.img_btn_back);
        img_btn_back.setOnClickListener(backClickListener);

        // 手机号码
        etPhoneNum = (EditText) findViewById(R.id.input_phone_num);

        // 获取短信验证码
        btnGetSmsCode = (Button) findViewById(R.id.get_sms_code);
        btnGetSmsCode.setOnClickListener(getSmsCodeClickListener);

        // 手机验证码
        etSmsCode = (EditText) findViewById(R.id.input_sms_code);

        // 密码
        password = (EditText) findViewById(R.id.input_password);

        // 确认密码
        confirmPassword = (EditText) findViewById(R.id.input_confirm_password);

        // 注册
        btnRegist = (Button) findViewById(R.id.btn_regist_ok);
        // Only the back, code and register views get listeners; the other fields are read when
        // register is tapped.
        btnRegist.setOnClickListener(registerClickListener);

        // 无网络关闭等操作提示
        warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);

        // 60000 ms in total with a tick every 1000 ms, so the code button stays disabled for about
        // one minute after each request starts.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from changing the button after the screen
        // is destroyed.
        super.onDestroy();

        // 取消广播接收器
        stopRegister();

        // 取消倒计时
        time.cancel();
    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new dialog that the back key cannot close, and disShowProgress dismisses
     * only the one held in loadDialog.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * The receiver listens for the app-defined action "broadcast.yx.net.changed", so the bar is
     * set once from the current network state, since only later broadcasts reach the receiver.
     */
    private void startRegister() {
        //定义一个IntentFilter对象
        IntentFilter filter = new IntentFilter();
        //配置filter ,本例配上本应用的Action字符串
        filter.addAction("broadcast.yx.net.changed");
        //注册广播接收者
        registerReceiver(receiver, filter);

        boolean hasNetwork = NetworkUtil.isNetworkAvailable(AppApplication.getInstance());
        // With no network the warning bar is shown; with a network it is hidden.
        warningAlertLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }

    private void stopRegister() {
        // This must pair with the single registration in onCreate, because Android throws when
        // asked to unregister a receiver that is not registered.
        unregisterReceiver(receiver);
    }

    public class NetStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "broadcast.data" extra shows the warning bar, and false or a missing extra
            // hides it, which is the reverse sense of hasNetwork in startRegister.
            boolean res = intent.getBooleanExtra("broadcast.data", false);
            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);
            } else {
                warningAlertLayout.setVisibility(View.GONE);
            }
        }
    }

    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the minute ends the button shows the "get again" text and accepts taps again.
            btnGetSmsCode.setText(getResources().getString(R.string.again_get_code));
            btnGetSmsCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // The button is disabled again on every tick, so it stays locked for the whole
            // countdown.
            btnGetSmsCode.setEnabled(false);
            // Seconds are found by integer division, so 5400 ms left shows as 5 in the
            // timer_get_code format.
            btnGetSmsCode.setText(String.format(getResources().getString(R.string.timer_get_code), millisUntilFinished / 1000));
        }
    }
}
