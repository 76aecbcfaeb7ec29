/*
 * Shows a badge count for each category of car alert and opens the alert detail screen for a
 * category when its row is tapped. On each resume, getMsgCount reads the saved login through
 * SerializableFileUtil, encrypts the user name and password, and posts them with the device IMEI.
 * The parsed per-type counts then go to cleanMsgCount and refreshMegCount, which hide every badge
 * and show only the non-zero ones. The numeric message types in clickListener and refreshMegCount
 * must stay in step, because the same number selects both the detail filter and the badge. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, shows or hides the network
 * warning banner.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemListItem;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CarAlertHintActivity extends AppCompatActivity {

    private final static String TAG = "CarAlertHintActivity";

    /**
     * Set to this in onCreate and used for toasts, intents and receiver registration, so every
     * method that uses it must run after onCreate has assigned it.
     */
    private Context mContext;

    /**
     * Network warning banner whose visibility is set first by startRegisterReceiver's direct check
     * and afterwards by each NetStatusReceiver broadcast.
     */
    public LinearLayout warningAlertLayout;

    public ImageView imgxBack;

    public RelativeLayout rlEngine;

    public RelativeLayout rlDoor;

    public RelativeLayout rlAnnualCheck;

    public RelativeLayout rlPower;

    public RelativeLayout rlInsurance;

    public RelativeLayout rlBattery;

    public RelativeLayout rlMaintain;

    public RelativeLayout rlTrouble;

    public RelativeLayout rlTirePressure;

    /**
     * Each badge shows the count for one message type and is GONE whenever the latest successful
     * response gave that type no positive count.
     */
    public TextView txtEngine;

    public TextView txtDoor;

    public TextView txtAnnualCheck;

    public TextView txtPower;

    public TextView txtInsurance;

    public TextView txtBattery;

    public TextView txtMaintain;

    public TextView txtTrouble;

    public TextView txtTirePressure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_car_alert);
        mContext = this;

        // initView must run before startRegisterReceiver, which reads warningAlertLayout; in the
        // reverse order that field would still be null.
        initView();

        startRegisterReceiver();

    }

    private void initView() {

        warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);

        imgxBack = (ImageView) findViewById(R.id.img_btn_back);
        imgxBack.setOnClickListener(backClickListener);

        rlEngine = (RelativeLayout) findViewById(R.id.rl_alert_engine);
        txtEngine = (TextView) findViewById(R.id.txt_alert_engine);

        rlDoor = (RelativeLayout) findViewById(R.id.rl_alert_door);
        txtDoor = (TextView) findViewById(R.id.txt_alert_door);

        rlBattery = (RelativeLayout) findViewById(R.id.rl_alert_battery);
        txtBattery = (TextView) findViewById(R.id.txt_alert_battery);

        rlPower = (RelativeLayout) findViewById(R.id.rl_alert_power);
        txtPower = (TextView) findViewById(R.id.txt_alert_power);

        rlTrouble = (RelativeLayout) findViewById(R.id.rl_alert_trouble);
        txtTrouble = (TextView) findViewById(R.id.txt_alert_trouble);

        rlAnnualCheck = (RelativeLayout) findViewById(R.id.rl_alert_annual_check);
        txtAnnualCheck = (TextView) findViewById(R.id.txt_alert_annual_check);

        rlInsurance = (RelativeLayout) findViewById(R.id.rl_alert_insurance);
        txtInsurance = (TextView) findViewById(R.id.txt_alert_insurance);

        rlMaintain = (RelativeLayout) findViewById(R.id.rl_alert_maintain);
        txtMaintain = (TextView) findViewById(R.id.txt_alert_maintain);

        rlTirePressure = (RelativeLayout) findViewById(R.id.rl_alert_tire_pressure);
        txtTirePressure = (TextView) findViewById(R.id.txt_alert_tire_pressure);


        rlEngine.setOnClickListener(clickListener);
        rlDoor.setOnClickListener(clickListener);
        rlBattery.setOnClickListener(clickListener);
        rlPower.setOnClickListener(clickListener);
        rlTrouble.setOnClickListener(clickListener);
        rlAnnualCheck.setOnClickListener(clickListener);
        rlInsurance.setOnClickListener(clickListener);
        rlMaintain.setOnClickListener(clickListener);
        rlTirePressure.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays 0 for any view id not listed, so an unlisted row still opens the detail screen
            // with type 0. The mapping is engine 3, trouble 4, battery 6, power 7, maintain 8,
            // annual check 9, insurance 10, door 30 and tire pressure 31, the same numbers
            // refreshMegCount uses to pick a badge.
            int msgType = 0;
            switch (v.getId()) {
                case R.id.rl_alert_engine:
                    msgType = 3;
                    break;
                case R.id.rl_alert_door:
                    msgType = 30;
                    break;
                case R.id.rl_alert_battery:
                    msgType = 6;
                    break;
                case R.id.rl_alert_power:
                    msgType = 7;
                    break;
                case R.id.rl_alert_trouble:
                    msgType = 4;
                    break;
                case R.id.rl_alert_annual_check:
                    msgType = 9;
                    break;
                case R.id.rl_alert_insurance:
                    msgType = 10;
                    break;
                case R.id.rl_alert_maintain:
                    msgType = 8;
                    break;
                case R.id.rl_alert_tire_pressure:
                    msgType = 31;
                    break;
                default:
                    break;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, AlertMsgDetailActivity.class);
            // The chosen type travels to the detail screen under the key "msgType".
            intent.putExtra("msgType", msgType);
            startActivity(intent);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so banner updates keep arriving while the
        // screen sits in the background and stop only when it is destroyed.
        stopRegisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the detail screen, so badges are queried
        // again each time the screen comes back into view.
        getMsgCount();

    }

    /**
     * Builds and sends the count request asynchronously; the badges change only later, inside the
     * success callback, never in this method itself.
     */
    private void getMsgCount() {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_not_valid), Toast.LENGTH_LONG).show();
            return;
        }

        // With no saved Option the method returns without a request or a message, and the badges
        // keep whatever they last showed.
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            Customer user = option.getCustomer();
            String truename = user.getCustomerUserName();
            String pwd = user.getCustomerPassword();

            AjaxParams params = new AjaxParams();
            // The device IMEI goes in as conditionCode next to the encrypted credentials.
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {

                // Each credential is encoded as UTF-8 and RSA-encrypted with the embedded public
                // key. It is then Base64-encoded into input1 for the name and input2 for the
                // password. Any exception along the way shows a toast and aborts before anything
                // is sent.
                byte[] usernameBytes = truename.getBytes("UTF-8");
                byte[] pwdBytes = pwd.getBytes("UTF-8");

                usernameBytes = RSACoder.encryptByPublicKey(usernameBytes,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB");
                pwdBytes = RSACoder.encryptByPublicKey(pwdBytes,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB");

                String ec_username = RSACoder.encryptBASE64(usernameBytes);
                String ec_pwd = RSACoder.encryptBASE64(pwdBytes);
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.request_exception), Toast.LENGTH_LONG).show();
                return;
            }

            LogClass.WriteLogToSdCard(TAG, ConstantUtils.MSG_QUERY_COUNT_URL);

            FinalHttp fh = new FinalHttp();
            // Timeout in milliseconds, so 30000 gives the request 30 seconds.
            fh.configTimeout(30000);
            fh.post(ConstantUtils.MSG_QUERY_COUNT_URL, params,
                    new AjaxCallBack<String>() {

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // A failed request only shows a toast; the badges keep their earlier
                            // values.
                            Toast.makeText(mContext, getString(R.string.service_exception), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            LogClass.WriteLogToSdCard(TAG, t);

                            // The reply is expected to be a JSON object whose "result" holds a
                            // ResultInfo and whose "entity" holds a JSON array of SystemListItem.
                            // A non-zero resultCode shows the server's message and leaves the
                            // badges untouched.
                            JSONObject obj = JSONObject.parseObject(t);

                            ResultInfo info = obj.getObject("result", ResultInfo.class);
                            if (info.getResultCode() != 0) {
                                Toast.makeText(mContext, info.getResultMessage(), Toast.LENGTH_SHORT).show();

                            } else {
                                String str = obj.getObject("entity", String.class);
                                List<SystemListItem> list = new ArrayList<SystemListItem>(JSONArray.parseArray(str, SystemListItem.class));

                                // Clearing first means a type missing from this reply ends up
                                // hidden rather than keeping a stale number. For example, if the
                                // engine badge showed 2 earlier and the reply has no type 3 item,
                                // the engine badge is now GONE.
                                cleanMsgCount();
                                refreshMegCount(list);
                            }

                        }
                    });

        }

    }

    /**
     * Only items with msgCount above 0 and one of the nine known types change a badge; any other
     * type is ignored. The item {msgType 31, msgCount 4} sets txtTirePressure to "4" and makes it
     * visible. If one type appears twice, the later item's count is what remains shown.
     */
    private void refreshMegCount(List<SystemListItem> list) {
        if (list != null) {
            for (SystemListItem item : list) {
                if (item.msgCount > 0) {
                    switch (item.msgType) {
                        case 3:
                            txtEngine.setText(String.valueOf(item.msgCount));
                            txtEngine.setVisibility(View.VISIBLE);
                            break;
                        case 30:
                            txtDoor.setText(String.valueOf(item.msgCount));
                            txtDoor.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            txtBattery.setText(String.valueOf(item.msgCount));
                            txtBattery.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            txtPower.setText(String.valueOf(item.msgCount));
                            txtPower.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            txtTrouble.setText(String.valueOf(item.msgCount));
                            txtTrouble.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            txtAnnualCheck.setText(String.valueOf(item.msgCount));
                            txtAnnualCheck.setVisibility(View.VISIBLE);
                            break;
                        case 10:
                            txtInsurance.setText(String.valueOf(item.msgCount));
                            txtInsurance.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            txtMaintain.setText(String.valueOf(item.msgCount));
                            txtMaintain.setVisibility(View.VISIBLE);
                            break;
                        case 31:
                            txtTirePressure.setText(String.valueOf(item.msgCount));
                            txtTirePressure.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }
        }

    }

    /**
     * Resets each of the nine badges to "0" and GONE, the blank state that refreshMegCount then
     * fills in.
     */
    private void cleanMsgCount() {
        txtEngine.setText("0");
        txtEngine.setVisibility(View.GONE);

        txtDoor.setText("0");
        txtDoor.setVisibility(View.GONE);

        txtBattery.setText("0");
        txtBattery.setVisibility(View.GONE);

        txtPower.setText("0");
        txtPower.setVisibility(View.GONE);

        txtTrouble.setText("0");
        txtTrouble.setVisibility(View.GONE);

        txtAnnualCheck.setText("0");
        txtAnnualCheck.setVisibility(View.GONE);

        txtInsurance.setText("0");
        txtInsurance.setVisibility(View.GONE);

        txtMaintain.setText("0");
        txtMaintain.setVisibility(View.GONE);

        txtTirePressure.setText("0");
        txtTirePressure.setVisibility(View.GONE);
    }


    /**
     * Reads the boolean extra "broadcast.data". True shows the warning banner, while false or a
     * missing extra, which defaults to false, hides it.
     */
    public class NetStatusReceiver extends BroadcastReceiver {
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
     * A single instance made with the activity, so the same object is both registered and
     * unregistered.
     */
    private NetStatusReceiver receiver = new NetStatusReceiver();

    private void startRegisterReceiver() {
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intent = new IntentFilter();
        // Only broadcasts with this exact action string reach the receiver, so the sender must use
        // the same string.
        intent.addAction("broadcast.yx.net.changed");
        mContext.registerReceiver(receiver, intent);

        // The banner is set directly here because the receiver reacts only to broadcasts sent
        // after registration. An available network hides the banner; no network shows it.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        warningAlertLayout.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }

    private void stopRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }
}
