/*
 * Runs a three-step flow, inside one activity, that moves the account to a new phone number. Step
 * 0 verifies the stored phone with an SMS code. Step 1 gets a code for the new phone and submits
 * the customer record with the new number. Step 2 confirms and leaves. The step lives in
 * currentStatus, which each nested fragment sets on its host before replacing itself in the shared
 * container and calling refreshStatus to redraw the step bar. All fragments read the account
 * Option loaded once in initView through their host reference, and the back arrow and back key
 * share one handler.
 */
package com.eldatro.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResetPhoneActivity extends AppCompatActivity {

    /**
     * Tag for the lines that the fragments write through LogClass.WriteLogToSdCard; it is also
     * used inside the static nested fragments.
     */
    private static final String TAG = "ResetPhoneActivity";

    /**
     * Activity的上下文
     */
    private Context mContext;

    /**
     * Activity头部的标题
     */
    public TextView headTitle;
    /**
     * Activity头部的左边返回
     */
    public ImageView imgBack;

    /**
     * Activity头部右边的标题
     */
    public TextView headConfirm;

    /**
     * Step-bar icons; refreshStatus swaps their drawables to show which steps have been reached.
     */
    public ImageView verificationImg;
    public ImageView brandImg;
    public ImageView finishImg;

    /**
     * Step-bar labels; their selected state marks the steps reached so far.
     */
    public TextView verificationTxt;
    public TextView brandTxt;
    public TextView finishTxt;

    /**
     * Container that every step fragment is added to or replaced into; the fragments address it by
     * id, not through this field.
     */
    public FrameLayout contentFrame;

    /**
     * Current step: 0 is verify the old phone, 1 is bind the new phone, 2 is finished. The nested
     * fragments write it directly, and both refreshStatus and the back handler branch on it.
     */
    private int currentStatus;

    /**
     * Account snapshot read from the serialized file in initView. When it is null, the SMS and
     * submit paths show a no-account toast and stop.
     */
    private Option option;

    /**
     * Activity头部的左边按钮点击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        // At step 0 this leaves the activity. At step 1 it goes back to a fresh verification
        // fragment. At step 2 it only confirms and exits, because the change is already submitted.
        // Any other value does nothing.
        @Override
        public void onClick(View v) {
            switch (currentStatus) {
                case 0:
                    finish();
                    break;

                case 1:
                    currentStatus = 0;

                    // A new instance starts with a null stored code, so the user must request the
                    // old-phone code again before moving forward.
                    Fragment fragment = new VerificationFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    //替换contentFrame为新的Fragment
                    ft.replace(R.id.id_reset_phone_fragment, fragment);
                    ft.commit();

                    refreshStatus(currentStatus);
                    break;

                case 2:
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResetPhoneActivity.this);
                    dialogBuilder.setTitle(R.string.dialog_title_hint).setMessage(R.string.reset_phone_successful)
                            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dia, int which) {

                                    //退出应用
                                    Intent intentlogin = new Intent(ResetPhoneActivity.this, MainActivity.class);
                                    // Clear-top removes activities above an existing MainActivity
                                    // in the task and delivers this intent, with its exit extra,
                                    // to that activity.
                                    intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentlogin.putExtra("exit", true);
                                    startActivity(intentlogin);

                                    finish();
                                }

                            });
                    dialogBuilder.create().show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);

        // Kept so the nested fragments can resolve string resources through host.mContext.
        mContext = this;

        initView();
    }

    /**
     * Activity界面的初始化
     */
    private void initView(){
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);

        headTitle = (TextView) findViewById(R.id.txt_title);
        headConfirm = (TextView) findViewById(R.id.txt_confirm);

        verificationImg = (ImageView) findViewById(R.id.id_reset_phone_varification);
        brandImg = (ImageView) findViewById(R.id.id_reset_phone_band);
        finishImg = (ImageView) findViewById(R.id.id_reset_phone_finish);

        verificationTxt = (TextView) findViewById(R.id.id_reset_phone_varification_txt);
        brandTxt = (TextView) findViewById(R.id.id_reset_phone_band_txt);
        finishTxt = (TextView) findViewById(R.id.id_reset_phone_finish_txt);

        contentFrame = (FrameLayout) findViewById(R.id.id_reset_phone_fragment);

        headTitle.setText(R.string.title_activity_reset_phone);

        // The account is read once here, so later changes to the stored file are not seen during
        // this flow.
        option = SerializableFileUtil.readerObject();

        currentStatus = 0;
        Fragment fragment = new VerificationFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The first step is added into the empty container; every later step switch uses replace
        // so only one step fragment is shown.
        ft.add(R.id.id_reset_phone_fragment,fragment);
        ft.commit();

        // Draws the step bar for step 0, with only the verification step highlighted.
        refreshStatus(currentStatus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Forcing step 0 before the simulated click makes the shared handler call finish(). So
            // the back key leaves from any step, and at step 2 it skips the confirmation dialog.
            currentStatus = 0;

            imgBack.performClick();

            ret = true;
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Private, but the nested fragments reach it through their host field because they are members
     * of this class.
     */
    private void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each step highlights every step up to and including itself. Verification is always
     * highlighted, and values outside 0 to 2 leave the views unchanged.
     */
    private void refreshStatus(int status) {
        switch (status) {
            case 0:
                verificationImg.setImageResource(R.drawable.icon_reset_varification);
                verificationTxt.setSelected(true);
                brandImg.setImageResource(R.drawable.icon_reset_band_normal);
                brandTxt.setSelected(false);
                finishImg.setImageResource(R.drawable.icon_reset_finish_normal);
                finishTxt.setSelected(false);

                imgBack.setVisibility(View.VISIBLE);
                break;

            case 1:
                verificationImg.setImageResource(R.drawable.icon_reset_varification);
                verificationTxt.setSelected(true);
                brandImg.setImageResource(R.drawable.icon_reset_band_pressed);
                brandTxt.setSelected(true);
                finishImg.setImageResource(R.drawable.icon_reset_finish_normal);
                finishTxt.setSelected(false);

                imgBack.setVisibility(View.VISIBLE);
                break;

            case 2:
                verificationImg.setImageResource(R.drawable.icon_reset_varification);
                verificationTxt.setSelected(true);
                brandImg.setImageResource(R.drawable.icon_reset_band_pressed);
                brandTxt.setSelected(true);
                finishImg.setImageResource(R.drawable.icon_reset_finish_pressed);
                finishTxt.setSelected(true);

                // Hides the header back arrow on the last step; the hardware back key still
                // reaches the handler through onKeyDown.
                imgBack.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Step 0: shows the stored phone, asks the server to send a code to it, and advances only when
     * the typed code equals the code returned in the response.
     */
    @SuppressLint("ValidFragment")
    public static class VerificationFragment extends Fragment {
        private ResetPhoneActivity host;
        private TextView oldPhoneNum;
        private EditText smsCodeEdit;
        private Button getSmsCodeBtn;
        private Button doNetBtn;

        /**
         * Code taken from the last successful response, null until then. Empty input is rejected
         * before the comparison, so "next" cannot pass until a code has arrived.
         */
        private String strSmsCode;

        /**
         * Countdown that locks the get-code button for 60 seconds after each request.
         */
        private TimeCount timeCount;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            host = (ResetPhoneActivity) getActivity();
            View view = inflater.inflate(R.layout.fragment_reset_phone_verification, container, false);

            oldPhoneNum = (TextView) view.findViewById(R.id.id_reset_phone_old_phone);
            smsCodeEdit = (EditText) view.findViewById(R.id.id_reset_phone_smscode_edit);
            getSmsCodeBtn = (Button) view.findViewById(R.id.id_reset_phone_getsms_btn);
            doNetBtn = (Button) view.findViewById(R.id.id_reset_phone_next_btn);

            getSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });

            doNetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed before the exact match, so " 1234 " passes when the stored
                    // code is "1234".
                    String smsCode = smsCodeEdit.getText().toString();
                    smsCode = smsCode.trim(); // 去掉首尾空格
                    if (smsCode != null && !"".equals(smsCode)) {
                        if (!smsCode.equals(strSmsCode)) {
                            host.showShortToast("输入的手机验证码不正确");
                        }
                        else {

                            // The step is set on the host before the swap so that refreshStatus
                            // draws step 1.
                            host.currentStatus = 1;

                            Fragment fragment = new BandFragment();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            //替换contentFrame为新的Fragment
                            ft.replace(R.id.id_reset_phone_fragment, fragment);
                            ft.commit();

                            host.refreshStatus(host.currentStatus);
                        }
                    }
                    else {
                        host.showShortToast("请输入手机验证码");
                    }
                }
            });

            // Without an account, the old-phone view keeps whatever text the layout gives it.
            if (host.option != null) {
                Customer customer = host.option.getCustomer();

                oldPhoneNum.setText(customer.getCustomerPhone());
            }

            // TimeCount is an inner, non-static class of the activity, so it is built through the
            // host instance: 60,000 ms in total, ticking every 1,000 ms.
            timeCount = host.new TimeCount(getSmsCodeBtn, 60 * 1000, 1000);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops the countdown so it no longer updates the button of a view that is being torn
            // down.
            timeCount.cancel();
        }

        //获取短信验证码接口
        public void getSmsCode() {

            // The network and account checks run first, and each failure shows a toast and returns
            // before any request is built.
            boolean isNetValid = NetUtil.isNetworkAvailable(getActivity());
            if (!isNetValid) {
                host.showShortToast(host.mContext.getString(R.string.net_not_valid));
                return;
            }

            if (host.option == null) {
                host.showShortToast("无账户信息");
                return;
            }

            Customer customer = host.option.getCustomer();

            String userPhone = customer.getCustomerPhone();

            AjaxParams params = new AjaxParams();
            // The code is requested for the stored customer phone, with fromRegist "0" and the
            // device IMEI as conditionCode.
            params.put("phone", userPhone);//手机号码
            params.put("fromRegist", "0");
            params.put("conditionCode", PhoneUtil.getImei(host.getApplicationContext()));//imei
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.SEND_AUTHCODE_URL + "-" + params.toString());

            FinalHttp fh = new FinalHttp();
            // The request times out after 30,000 ms, and a timeout reaches onFailure.
            fh.configTimeout(30000);
            fh.post(ConstantUtils.SEND_AUTHCODE_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();

                    // The countdown starts when the request begins, not when it succeeds, so the
                    // button stays locked for 60 seconds even if the request fails.
                    timeCount.start();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    host.showShortToast(host.mContext.getString(R.string.service_exception));
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    // The response is expected to hold a "result" object, where code 0 means
                    // success, and an "option" object that carries the auth code. A non-zero code
                    // shows the server message and keeps any earlier code.
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    if(result.getResultCode() != 0){
                        host.showShortToast(result.getResultMessage());
                    }else{
                        Option option = obj.getObject("option", Option.class);
                        // A later successful request overwrites the stored code, so only the
                        // newest code passes.
                        strSmsCode = option.getAuthCode();
                    }
                }
            });
        }
    }

    /**
     * Step 1: requests a code for the typed new number, then submits the stored customer profile
     * with that number as both username and phone.
     */
    @SuppressLint("ValidFragment")
    public static class BandFragment extends Fragment {
        private ResetPhoneActivity host;
        private EditText smsCodeEdit;
        private EditText newPhoneEdit;
        private Button getSmsCodeBtn;
        private Button doNetBtn;

        private String strSmsCode;
        /**
         * Trimmed number that the current code was sent to; doSubmit requires the typed number to
         * equal it.
         */
        private String strSmsPhone;
        private TimeCount timeCount;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            host = (ResetPhoneActivity) getActivity();
            View view = inflater.inflate(R.layout.fragment_reset_phone_band, container, false);

            newPhoneEdit = (EditText) view.findViewById(R.id.id_reset_phone_new_phone_edit);
            smsCodeEdit = (EditText) view.findViewById(R.id.id_reset_phone_smscode_edit);
            getSmsCodeBtn = (Button) view.findViewById(R.id.id_reset_phone_getsms_btn);
            doNetBtn = (Button) view.findViewById(R.id.id_reset_phone_next_btn);

            getSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BandFragment.this.getSmsCode();
                }
            });

            doNetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BandFragment.this.doSubmit();
                }
            });

            // Same 60-second, 1-second-tick countdown as step 0, bound to this fragment's get-code
            // button.
            timeCount = host.new TimeCount(getSmsCodeBtn, 60 * 1000, 1000);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            timeCount.cancel();
        }

        //获取短信验证码接口
        public void getSmsCode() {

            boolean isNetValid = NetUtil.isNetworkAvailable(getActivity());
            if (!isNetValid) {
                host.showShortToast(host.mContext.getString(R.string.net_not_valid));
                return;
            }

            if (host.option == null) {
                host.showShortToast("无账户信息");
                return;
            }

            host.option.getCustomer();

            // The number is sent exactly as typed, and only a trimmed copy is kept on success. For
            // example, " 555 " is sent with its spaces but stored as "555".
            final String userPhone = newPhoneEdit.getText().toString();

            AjaxParams params = new AjaxParams();
            params.put("phone", userPhone);//手机号码
            params.put("fromRegist", "0");
            params.put("conditionCode", PhoneUtil.getImei(host.getApplicationContext()));//imei
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.SEND_AUTHCODE_URL + "-" + params.toString());

            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30000);
            fh.post(ConstantUtils.SEND_AUTHCODE_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    timeCount.start();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    host.showShortToast(host.mContext.getString(R.string.service_exception));
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);

                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    if(result.getResultCode() != 0){
                        host.showShortToast(result.getResultMessage());
                    }else{
                        Option option = obj.getObject("option", Option.class);
                        strSmsCode = option.getAuthCode();
                        // userPhone is final so this callback can read it, and the number is
                        // recorded only together with a successful code.
                        strSmsPhone = userPhone.trim();
                    }
                }
            });
        }

        /**
         * Checks the network, then the code, then the phone, then the account, and only after all
         * pass does it build and post the update. Each failed check toasts and returns with no
         * request.
         */
        public void doSubmit() {

            boolean isNetValid = NetUtil.isNetworkAvailable(getActivity());
            if (!isNetValid) {
                host.showShortToast(host.mContext.getString(R.string.net_not_valid));
                return;
            }

            String smsCode = smsCodeEdit.getText().toString();
            smsCode = smsCode.trim(); // 去掉首尾空格
            // Same trimmed exact match as step 0; a null stored code never equals non-empty input.
            if (smsCode != null && !"".equals(smsCode)) {
                if (!smsCode.equals(strSmsCode)) {
                    host.showShortToast("输入的手机验证码不正确");
                    return;
                }
            }
            else {
                host.showShortToast("请输入手机验证码");
                return;
            }

            String phone = newPhoneEdit.getText().toString();
            phone = phone.trim(); // 去掉首尾空格
            if (phone == null || "".equals(phone)) {
                host.showShortToast("请输入手机号");
                return;
            }
            // If a code was requested for number A and the field now holds B, submission stops
            // here, so the code and the number always belong together.
            if (!phone.equals(strSmsPhone)) {
                host.showShortToast("手机号与获取验证码的号码不一致");
                return;
            }
            // Final copy so the success callback can save the new number.
            final String newPhone = phone;

            if (host.option == null) {
                host.showShortToast("无账户信息");
                return;
            }

            Customer customer = host.option.getCustomer();

            String username = customer.getCustomerUserName();
            String password = customer.getCustomerPassword();

            //绑定的第一辆车
            List<Car> cars = customer.getCars();
            Car car = null;
            // Only the first car is used; with a null or empty list, car stays null.
            if (cars != null && cars.size() >= 1) {
                car = cars.get(0);
            }

            host.option.getDepartment();

            AjaxParams params = new AjaxParams();

            // Profile fields are copied unchanged from the stored customer; only the username and
            // phone take the new number.
            params.put("name", customer.getName());//真实姓名
            params.put("customerSex", String.valueOf(customer.getCustomerSex()));
            params.put("customerBirthday", customer.getCustomerBirthday());
            params.put("customerUserName", phone);//用户名
            params.put("customerPhone", phone);//手机号码
            params.put("customerEmail", customer.getCustomerEmail());//email
            params.put("customerAddress", customer.getCustomerAddress());
            params.put("customerIDNumber", customer.getCustomerIDNumber());
            params.put("levelCode", customer.getLevelCode());
            // The first car's serial number is sent as the terminal IMEI, or an empty string when
            // there is no car.
            params.put("Terminal.imei", car == null ? "" : car.getSerialNumber());
            params.put("withEncrypt", "1");
            params.put("conditionCode", PhoneUtil.getImei(host.getApplicationContext()));//imei

            // The stored username and password, not the new phone, are each turned into UTF-8
            // bytes, encrypted with the embedded public key and then Base64-encoded.
            try {
                //用RSA公钥加密用户名和密码
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));

                params.put("input1", ec_username);//用户名
                params.put("input2", ec_pwd);//密码
                // The same encrypted password is sent both as input2 and as customerPassword.
                params.put("customerPassword", ec_pwd);//密码
            } catch (Exception e) {
                // Any failure in encoding or encryption aborts with a request-error toast, and no
                // request is sent.
                e.printStackTrace();
                host.showShortToast(host.mContext.getString(R.string.request_exception));
                return;
            }

            // Only the URL is logged here, not the parameters.
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.UPDATE_CUSTOMER_URL);

            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30000);
            fh.post(ConstantUtils.UPDATE_CUSTOMER_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    host.showShortToast(host.mContext.getString(R.string.service_exception));
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // The raw server response is logged before parsing.
                    LogClass.WriteLogToSdCard(TAG, t);

                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    // A non-zero result code shows the server message and leaves the user on step
                    // 1.
                    if(result.getResultCode() != 0){
                        host.showShortToast(result.getResultMessage());
                    }else{
                        //更新SharedPreference用户信息
                        SharedPreferenceUtil.saveString(host.mContext.getApplicationContext(),"UserName", newPhone);

                        // Only the saved UserName preference gets the new number here; host.option
                        // in memory still holds the old customer data.
                        host.currentStatus = 2;

                        Fragment fragment = new FinishFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        //替换contentFrame为新的Fragment
                        ft.replace(R.id.id_reset_phone_fragment, fragment);
                        ft.commit();

                        host.refreshStatus(host.currentStatus);
                    }
                }
            });
        }
    }

    /**
     * Step 2: one button that shows the same success dialog as the back arrow does at step 2, then
     * starts MainActivity with the exit extra and finishes the host.
     */
    @SuppressLint("ValidFragment")
    public static class FinishFragment extends Fragment {
        private ResetPhoneActivity host;
        private Button finishBtn;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            host = (ResetPhoneActivity) getActivity();
            View view = inflater.inflate(R.layout.fragment_reset_phone_finish, container, false);

            finishBtn = (Button) view.findViewById(R.id.id_reset_phone_finish_btn);

            finishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is the dialog context, because the dialog belongs to the
                    // activity's window.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
                    dialogBuilder.setTitle(R.string.dialog_title_hint).setMessage(R.string.reset_phone_successful)
                            .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dia, int which) {
                                    //退出应用
                                    Intent intentlogin = new Intent(host, MainActivity.class);
                                    intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intentlogin.putExtra("exit", true);
                                    startActivity(intentlogin);

                                    host.finish();
                                }
                            });
                    dialogBuilder.create().show();
                }
            });

            return view;
        }
    }

    //计时器定义
    class TimeCount extends CountDownTimer {
        /**
         * The button this countdown disables and relabels; each step fragment owns its own
         * TimeCount.
         */
        private Button viewBtn;

        /**
         * Both arguments are in milliseconds; the fragments pass 60,000 and 1,000.
         */
        public TimeCount(Button view, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,及计时的时间间隔
            viewBtn = view;
        }

        @Override
        public void onFinish() {
            // When time runs out, the button is relabelled as "get again" and re-enabled.
            viewBtn.setText(getResources().getString(R.string.again_get_code));
            viewBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Called shortly after start and then about once a second, so the button is locked at
            // once. Whole seconds come from integer division, so 59,500 ms shows as 59.
            viewBtn.setEnabled(false);
            viewBtn.setText(String.format(getResources().getString(R.string.timer_get_code), millisUntilFinished / 1000));
        }
    }

}
