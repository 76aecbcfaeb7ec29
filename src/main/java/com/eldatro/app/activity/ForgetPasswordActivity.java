/*
 * Lets a user reset a forgotten password in two steps: first it requests an SMS code for the
 * entered phone number, then it sends that code with the new password. The first request's success
 * callback stores the returned code in strSmsCode and locks the phone field. The second click
 * handler checks the typed code against that stored value before sending anything, so the two
 * steps must run in that order. A 60-second TimeCount starts when the first request begins and
 * keeps the code button disabled meanwhile. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows or hides the network warning bar.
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
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.LoadingDialog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ForgetPasswordActivity extends AppCompatActivity {
    private static final String TAG = "ForgetPasswordActivity";
    /**
     * One FinalHttp client is shared by both requests, and each request sets its own timeout
     * before posting.
     */
    private FinalHttp fh = new FinalHttp();
    private Context mContext;
    private Button btnFinish, btnGetSmsCode;
    private ImageView img_btn_back;
    public LoadingDialog loadDialog;
    public LinearLayout warningAlertLayout;
    /**
     * Created in initData and cancelled in onDestroy, so its ticks stop touching the button once
     * the activity is gone.
     */
    private TimeCount time;
    /**
     * strPhoneNum is captured when the code is requested and reused for the reset, so later edits
     * to the field are not sent. strSmsCode stays null until a code reply succeeds.
     */
    private String strPhoneNum, strSmsCode;
    private EditText etPhoneNum, etSmsCode, password, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mContext = this;
        // Must run before startRegister, which reads warningAlertLayout that initData assigns.
        initData();
        // 注册网络连接变化广播接收器
        startRegister();
    }

    private void initData() {
        mContext = this;
        img_btn_back = (ImageView) findViewById(R.id.img_btn_back);
        img_btn_back.setOnClickListener(backClickListener);
        etPhoneNum = (EditText) findViewById(R.id.input_phone_num);
        btnGetSmsCode = (Button) findViewById(R.id.get_sms_code);
        btnGetSmsCode.setOnClickListener(getSmsCodeClickListener);

        etSmsCode = (EditText) findViewById(R.id.input_sms_code);

        password = (EditText) findViewById(R.id.input_password);
        confirmPassword = (EditText) findViewById(R.id.input_confirm_password);

        btnFinish = (Button) findViewById(R.id.btn_forget_ok);
        btnFinish.setOnClickListener(forgetClickListener);
        warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);
        // The countdown runs 60000 ms with a tick every 1000 ms, and onTick shows
        // millisUntilFinished / 1000 with truncation, so 59999 ms displays as 59.
        time = new TimeCount(60000, 1000);
        // Pre-fills the phone field with the value saved under "UserName".
        String userName = SharedPreferenceUtil.getStringValue(mContext
                .getApplicationContext(), "UserName");
        etPhoneNum.setText(userName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, because each registration must be
        // undone before the activity is destroyed.
        stopRegister();
        time.cancel();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener getSmsCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetUtil.isNetworkAvailable(mContext)){
                showShortToast(mContext.getString(R.string.net_not_valid));
                return;
            }
            strPhoneNum = etPhoneNum.getText().toString();
            // getText().toString() yields an empty string rather than null for an empty field, so
            // only emptiness is rejected here and the number's format is not checked.
            if (strPhoneNum == null || "".equals(strPhoneNum)) {
                showShortToast("请输入正确的手机号码");
                return;
            }

            AjaxParams params = new AjaxParams();
            params.put("userName", strPhoneNum);
            // The device IMEI from PhoneUtil goes out as conditionCode on both requests.
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.SEND_BINGDING_AUTHCODE_URL + "-" + params.toString());
            // Sets the timeout to 30 * 1000 = 30000 ms.
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.SEND_BINGDING_AUTHCODE_URL, params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The countdown starts when the request starts, not when it succeeds,
                            // so the button stays locked for the full minute even if the request
                            // fails.
                            time.start();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            showShortToast(mContext
                                    .getString(R.string.service_exception));
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // the reply holds the code: not written to the log
                            LogClass.WriteLogToSdCard(TAG, "auth code response received");
                            // The reply is parsed as a JSON object with a "result" holding a code
                            // and message. Code 0 means success, and then "option" carries the
                            // auth code.
                            JSONObject obj = JSONObject.parseObject(t);
                            ResultInfo result = obj.getObject("result",
                                    ResultInfo.class);

                            if (result.getResultCode() != 0) {
                                showShortToast(result.getResultMessage());
                            } else {
                                Option option = obj.getObject("option", Option.class);
                                strSmsCode = option.getAuthCode();
                                // After a code arrives the phone field can no longer take focus,
                                // which keeps the number that the code was sent to.
                                etPhoneNum.setFocusable(false);
                            }
                        }
                    });
        }
    };

    private View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NetUtil.isNetworkAvailable(mContext)){
                showShortToast(mContext.getString(R.string.net_not_valid));
                return;
            }
            String smsCode = etSmsCode.getText().toString();
            if (smsCode == null || "".equals(smsCode)) {
                showShortToast("请输入手机验证码");
                return;
            }

            // If no code has been received yet, strSmsCode is null, equals returns false, and the
            // user gets the mismatch message.
            if (!smsCode.equals(strSmsCode)) {
                showShortToast("请输入的手机验证码不正确");
                return;
            }

            String pwd = password.getText().toString();
            if (pwd == null || "".equals(pwd)) {
                showShortToast("请输入密码");
                return;
            }

            String cpwd = confirmPassword.getText().toString();
            if (cpwd == null || "".equals(cpwd)) {
                showShortToast("请输入确认密码");
                return;
            }

            // Exact, case-sensitive comparison of the two entries.
            if (!pwd.equals(cpwd)) {
                showShortToast("两次密码不一致");
                return;
            }

            AjaxParams params = new AjaxParams();
            // Sends the stored code and the phone number captured in the code step.
            params.put("authCode", strSmsCode);
            params.put("userName", strPhoneNum);
            try {
                // The password's UTF-8 bytes are encrypted by RSACoder with the embedded public
                // key string and then base64-encoded. Any exception shows a toast and returns, so
                // no request is sent.
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(pwd.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("password", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
            // "1" marks the password parameter as the encrypted form.
            params.put("withEncrypt", "1");
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            // 参数中含验证码和密码，不写入日志
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.CHANGE_PASSWORD_AFTER_RETRIEVE_URL);
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.CHANGE_PASSWORD_AFTER_RETRIEVE_URL, params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            showShortToast(mContext
                                    .getString(R.string.service_exception));
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Logs the whole reply body before parsing it.
                            LogClass.WriteLogToSdCard(TAG, t);
                            JSONObject obj = JSONObject.parseObject(t);
                            ResultInfo result = obj.getObject("result",
                                    ResultInfo.class);
                            // A nonzero code shows the server's message. Zero shows the success
                            // text and closes the screen.
                            if (result.getResultCode() != 0) {
                                showShortToast(result.getResultMessage());
                            } else {
                                showShortToast(mContext.getString(R.string.changed_sucesse));
                                finish();
                            }
                        }
                    });
        }
    };

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drives the code button's label and enabled state for the countdown started in the code
     * request's onStart.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the count ends, the button shows the retry text and becomes clickable again.
            btnGetSmsCode.setText(getResources().getString(R.string.again_get_code));
            btnGetSmsCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling the button on every tick keeps it off for the whole countdown. Only
            // onFinish enables it again.
            btnGetSmsCode.setEnabled(false);
            btnGetSmsCode.setText(String.format(getResources()
                            .getString(R.string.timer_get_code),
                    millisUntilFinished / 1000));
        }
    }

    /**
     * Each call creates a new non-cancelable dialog and stores only the latest in loadDialog,
     * which is the one disShowProgress dismisses.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        // Guards against a call made before showProgress has created a dialog.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * start to register network status changed broadcast receiver
     */
    private void startRegister() {
        IntentFilter intent = new IntentFilter();
        // Listens for this custom action. The boolean extra "broadcast.data" on it decides whether
        // the warning bar shows.
        intent.addAction("broadcast.yx.net.changed");
        registerReceiver(receiver, intent);
        // Sets the bar from current connectivity at once, since the receiver only reacts to later
        // broadcasts.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(AppApplication.getInstance());
        warningAlertLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }

    private void stopRegister() {
        unregisterReceiver(receiver);
    }

    private NetStatusReceiver receiver = new NetStatusReceiver();

    public class NetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, which hides the warning. true shows it.
            boolean res = intent.getBooleanExtra("broadcast.data", false);
            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);
            } else {
                warningAlertLayout.setVisibility(View.GONE);
            }
        }
    }
}
