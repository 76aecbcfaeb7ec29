/*
 * Runs a one-shot vehicle check screen. On creation it loads the saved customer and vehicle data
 * and shows the remaining distance to the next maintenance. It then posts the vehicle ID, the
 * PhoneUtil.getImei value and RSA-encrypted credentials to the OBD monitor endpoint, and the reply
 * sets isCheckFine and checkError. Tapping the result text posts STARTING_CHECK to mHandler, which
 * spins the loading image and schedules END_CHECK ten seconds later. END_CHECK renders whatever
 * verdict the request has stored by then, and a receiver registered in onCreate and unregistered
 * in onDestroy toggles a network warning bar.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.DTCInfoError;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CarCheckActivity extends AppCompatActivity {
    private static final String TAG = "CarCheckActivity";
    public LoadingDialog loadDialog;
    public LinearLayout warningAlertLayout;
    public ImageView imgxBack;
    public TextView mileageTxt;
    public ImageView imgLoadingAnim;
    public TextView txtCheckResult;
    private Context mContext;
    public ImageView imgCheckBg;
    private NetStatusReceiver receiver = new NetStatusReceiver();
    private String username;
    private String password;
    private String vehicleId;
    /**
     * Text shown in the failure dialog, either the server's result message or one line per item of
     * the reply's entity list; it stays null when the reply has no entity or the request fails.
     */
    private String checkError;
    /**
     * Verdict read by END_CHECK. It is false until a successful reply with result code 0 and no
     * entity sets it true, so a check that ends before the reply arrives shows as abnormal.
     */
    private boolean isCheckFine;
    /**
     * What codes for mHandler; the result text's tag mirrors them, holding 1 while a check
     * animates and 2 when idle.
     */
    private static final int STARTING_CHECK = 1;
    private static final int END_CHECK = 2;

    /**
     * Created during construction on the main thread, so its callback runs there and may touch
     * views. STARTING_CHECK turns the text red, starts the rotation and queues END_CHECK 10 * 1000
     * ms ahead. END_CHECK stops the animation and picks the normal or abnormal text and background
     * from isCheckFine.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STARTING_CHECK:
                    // Tag 1 makes the click listener ignore taps until END_CHECK resets it to 2,
                    // so only one END_CHECK is queued at a time.
                    txtCheckResult.setTag(1);
                    txtCheckResult
                            .setTextColor(Color.parseColor("#fd0302"));
                    imgLoadingAnim.setVisibility(View.VISIBLE);
                    Animation rotateAnim = AnimationUtils.loadAnimation(
                            mContext, R.anim.rotate_check_car_loading);
                    imgLoadingAnim.startAnimation(rotateAnim);
                    mHandler.sendEmptyMessageDelayed(END_CHECK, 10 * 1000);
                    break;
                case END_CHECK:
                    txtCheckResult.setTag(2);
                    if (isCheckFine) {
                        txtCheckResult
                                .setTextColor(Color.parseColor("#00c925"));
                        txtCheckResult.setText(R.string.check_car_normal);
                        imgLoadingAnim.setVisibility(View.GONE);
                        imgLoadingAnim.clearAnimation();
                        imgCheckBg
                                .setImageResource(R.drawable.bg_check_car_normal);
                    } else {
                        txtCheckResult
                                .setTextColor(Color.parseColor("#fd0302"));
                        txtCheckResult.setText(R.string.check_car_abnormal);
                        imgLoadingAnim.setVisibility(View.GONE);
                        imgLoadingAnim.clearAnimation();
                        imgCheckBg
                                .setImageResource(R.drawable.bg_check_car_abnormal);
                        // The dialog appears only when a message was stored; otherwise only the
                        // abnormal text and background are shown.
                        if(!TextUtils.isEmpty(checkError)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.dialog_title_hint)
                                    .setMessage(checkError)
                                    .setPositiveButton(R.string.dialog_btn_ok, null);
                            builder.create().show();
                        }
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Drops any queued check messages before finishing, so END_CHECK is not handled after the
     * screen closes; onKeyDown routes the back key here too.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHandler.removeMessages(STARTING_CHECK);
            mHandler.removeMessages(END_CHECK);
            finish();
        }
    };

    /**
     * Each call creates a new non-cancelable dialog and stores it in loadDialog, which
     * disShowProgress later dismisses.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null)
            loadDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_car_check);
        mContext = this;
        initView();
        startRegisterReceiver();
    }


    private void initView() {
        warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);
        imgxBack = (ImageView) findViewById(R.id.img_btn_back);
        imgxBack.setOnClickListener(backClickListener);
        mileageTxt = (TextView) findViewById(R.id.txt_check_car_remain_mileage);
        imgLoadingAnim = (ImageView) findViewById(R.id.img_check_car_checking);
        imgCheckBg = (ImageView) findViewById(R.id.img_check_car_bg);
        txtCheckResult = (TextView) findViewById(R.id.txt_check_car);

        // The saved Option holds the logged-in customer and cached vehicle data; when it is null
        // no request is sent and username and password stay null.
        Option option = SerializableFileUtil.readerObject();
        if(option!=null)
        { Customer currentCustomer = option.getCustomer();
            username = currentCustomer.getCustomerUserName();
            password = currentCustomer.getCustomerPassword();
            List<Car> carList = currentCustomer.getCars();
            // Only the first car is checked; an empty or null list sends an empty vehicleID.
            vehicleId = (carList==null||carList.size()==0)? "":carList.get(0).getVehicleID();
            List<TotalInfo> totalInfos = option.getTotalInfos();
            // Without cached totals the method returns here, which also skips the start text and
            // click listener set up below, so tapping the result text does nothing.
            if(totalInfos == null || totalInfos.size() < 1) {
                return;
            }
            TotalInfo totalInfo = totalInfos.get(0);
            VehicleStatusInfo vehicleStatusInfo = totalInfo.vehicleStatusInfo;
            VehicleBasicInfo vehicleBasicInfo  = totalInfo.vehicleBasicInfo;
            float nextMaintenMileage =vehicleBasicInfo.nextMaintenMileage;
            if (vehicleStatusInfo != null) {
                float mileAge = vehicleStatusInfo.mileAge;
                // The remaining distance is truncated toward zero: nextMaintenMileage 5000 and
                // mileAge 3200.5 give 1799.5, shown as 1799, and the value goes negative once the
                // service mileage is passed.
                mileageTxt.setText(String.format("%d", (int) (nextMaintenMileage - mileAge)));
            }
            getOBDMonitor();
        }
        // Tag 2 marks the idle state the click listener requires before it posts STARTING_CHECK.
        txtCheckResult.setText(getString(R.string.check_car_start));
        txtCheckResult.setTag(2);
        txtCheckResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer current = (Integer) v.getTag();
                if (current == 2) {
                    Message msg = mHandler.obtainMessage(STARTING_CHECK);
                    msg.sendToTarget();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(STARTING_CHECK);
        mHandler.removeMessages(END_CHECK);
        super.onDestroy();
        stopRegisterReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is handled through the back button's listener, so pending check messages are
        // cleared the same way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imgxBack.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 监测仪表
     */
    private void getOBDMonitor() {
        // Without a network only a toast is shown; isCheckFine stays false, so a later check ends
        // as abnormal.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_not_valid),
                    Toast.LENGTH_LONG).show();
        } else {
            AjaxParams params = new AjaxParams();
            params.put("vehicleID", vehicleId);
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                // Each credential is UTF-8 encoded, encrypted with the public key in ConstantUtils
                // and Base64-encoded before it is sent as input1 or input2. Any failure here,
                // including a null credential, shows a toast and sends nothing.
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),ConstantUtils.RSA_PUBLIC_KEY));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.request_exception), Toast.LENGTH_LONG).show();
                return ;
            }
            LogClass.WriteLogToSdCard(TAG,ConstantUtils.OBD_MONITOR_URL);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30 * 1000);
            // The progress dialog is shown in onStart and dismissed in both onSuccess and
            // onFailure.
            fh.post(ConstantUtils.OBD_MONITOR_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    disShowProgress();
                    Toast.makeText(mContext,
                            getString(R.string.service_exception),
                            Toast.LENGTH_LONG).show();
                    isCheckFine = false;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    disShowProgress();
                    LogClass.WriteLogToSdCard(TAG,content);
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                    // A non-zero result code fails the check, and its message becomes the dialog
                    // text.
                    if (resultInfo.getResultCode() != 0) {
                        checkError = resultInfo.getResultMessage();
                        isCheckFine = false;
                    } else {
                        // With code 0, any entity object marks the check abnormal. Each item in
                        // its entityList adds one CRLF-terminated line of code, system and
                        // message; an item with code 12 gives a line starting "12 ".
                        DTCInfoError entityFirst = jsonObject.getObject("entity", DTCInfoError.class);
                        if (entityFirst != null) {
                            List<DTCInfoError> entityList = entityFirst.entityList;
                            if(entityList != null) {
                                StringBuilder sb =new StringBuilder();
                                for (DTCInfoError entity : entityList) {
                                    sb.append(String.format("%d %s %s\r\n",entity.dtcCode,entity.errorSystem,entity.errorMessage));
                                }
                                LogClass.WriteLogToSdCard(TAG,sb.toString());
                                checkError = sb.toString();
                            }
                            isCheckFine = false;
                        } else {
                            // Only a missing entity counts as a normal result.
                            isCheckFine = true;
                        }
                    }
                }
            });
        }
    }

    //广播接收器
    public class NetStatusReceiver extends BroadcastReceiver {
        /**
         * A broadcast.data extra of true shows the warning bar; false or a missing extra hides it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean res = intent.getBooleanExtra("broadcast.data", false);
            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);
            } else {
                warningAlertLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注册网络监听
     */
    private void startRegisterReceiver() {
        // Listens for the app's broadcast.yx.net.changed action, and sets the bar's first
        // visibility from current connectivity so it is correct before any broadcast arrives.
        IntentFilter intent = new IntentFilter();
        intent.addAction("broadcast.yx.net.changed");
        mContext.registerReceiver(receiver, intent);
        boolean isHasNetwork = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        warningAlertLayout.setVisibility(isHasNetwork ? View.GONE
                : View.VISIBLE);
    }

    /**
     * 取消注册网络监听器
     */
    private void stopRegisterReceiver() {
        // This must pair with the registration in onCreate, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        mContext.unregisterReceiver(receiver);
    }
}
