/*
 * Shows seven on/off switches, each tied to a numeric message type, and keeps them in step with a
 * server. onCreate calls initView, which gives all switches one shared listener and then calls
 * getMsgSwitch. getMsgSwitch posts the cached account's RSA-encrypted credentials with the device
 * id, turns every switch on, then applies each state the server lists. Flipping a switch runs the
 * listener, which maps the view id to a type and calls setMsgSwitch to post that one type and its
 * new state. Both requests read the account from the serialized Option file and stop when it is
 * absent.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.LoadingDialog;
import com.eldatro.app.widget.SlipButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AlertMsgSwitchActivity extends AppCompatActivity {

    private static final String TAG = "AlertMsgSwitchActivity";
    private Context mContext;
    /**
     * Each showProgress call replaces this with a new dialog, so disShowProgress only dismisses
     * the latest one; before the first call it is null and dismissing does nothing.
     */
    public LoadingDialog loadDialog;
    public TextView headTitle;
    public ImageView imgBack;

    public SlipButton slipButtonLaunchOpen;
    public SlipButton slipButtonLowBattery;
    public SlipButton slipButtonDuandian;
    public SlipButton slipButtonGuzhang;
    public SlipButton slipButtonBaoyan;
    public SlipButton slipButtonNianshengdaoqi;
    public SlipButton slipButtonBaoxiangdaoqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_msg_switch);
        // Kept for string lookups, the network check, the dialog and toasts inside the
        // asynchronous HTTP callbacks.
        mContext = AlertMsgSwitchActivity.this;
        initView();
    }

    private void initView(){
        imgBack = (ImageView)findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);

        headTitle = (TextView)findViewById(R.id.txt_title);

        slipButtonLaunchOpen = (SlipButton)findViewById(R.id.switch_launch_open);
        slipButtonLowBattery = (SlipButton)findViewById(R.id.switch_low_battery);
        slipButtonDuandian = (SlipButton)findViewById(R.id.switch_duandian);
        slipButtonGuzhang = (SlipButton)findViewById(R.id.switch_guzhang);
        slipButtonBaoyan = (SlipButton)findViewById(R.id.switch_baoyan);
        slipButtonNianshengdaoqi = (SlipButton)findViewById(R.id.switch_nianshengdaoqi);
        slipButtonBaoxiangdaoqi = (SlipButton)findViewById(R.id.switch_baoxiangdaoqi);

        headTitle.setText(R.string.title_activity_alert_msg_switch);

        // One listener serves all seven switches and tells them apart by view id. A new switch
        // therefore needs a case in the listener's id switch and a matching msgType case in
        // getMsgSwitch's onSuccess.
        slipButtonLaunchOpen.SetOnChangedListener(slipButtonChangedListener);
        slipButtonLowBattery.SetOnChangedListener(slipButtonChangedListener);
        slipButtonDuandian.SetOnChangedListener(slipButtonChangedListener);
        slipButtonGuzhang.SetOnChangedListener(slipButtonChangedListener);
        slipButtonBaoyan.SetOnChangedListener(slipButtonChangedListener);
        slipButtonNianshengdaoqi.SetOnChangedListener(slipButtonChangedListener);
        slipButtonBaoxiangdaoqi.SetOnChangedListener(slipButtonChangedListener);

        // Runs after all seven fields are assigned, because its response callback writes to each
        // of them.
        getMsgSwitch();
    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);// 创建自定义样式dialog
        loadDialog.setCancelable(false); // 不可以用“返回键”取消
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null)
            loadDialog.dismiss();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private SlipButton.OnChangedListener slipButtonChangedListener = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(SlipButton slipButton, boolean checkState) {
            // map the switch to its server-side message type
            int msg_type = 0;
            // The id-to-type numbers must match the msgType cases in getMsgSwitch's onSuccess. For
            // example, turning the low battery switch on gives type 6, and setMsgSwitch sends
            // "6:1".
            switch(slipButton.getId()){
                case R.id.switch_launch_open:
                    msg_type = 3;
                    break;
                case R.id.switch_low_battery:
                    msg_type = 6;
                    break;
                case R.id.switch_guzhang:
                    msg_type = 4;
                    break;
                case R.id.switch_duandian:
                    msg_type = 7;
                    break;
                case R.id.switch_baoyan:
                    msg_type = 8;
                    break;
                case R.id.switch_nianshengdaoqi:
                    msg_type = 9;
                    break;
                case R.id.switch_baoxiangdaoqi:
                    msg_type = 10;
                    break;
                default:
                    break;
            }
            // Each flip sends its own request carrying only this type and its new state.
            setMsgSwitch(msg_type, checkState);
        }
    };

    private void getMsgSwitch() {
        // Checked before the cache is read and before any dialog appears, so with no network only
        // a toast is shown.
        if(! NetUtil.isNetworkAvailable(mContext))
        {
            showShortToast(mContext.getString(R.string.net_not_valid));
            return ;
        }

        // A null Option means no stored account, so no request is built.
        Option option = SerializableFileUtil.readerObject();
        if(null == option) {
            showShortToast("无缓存的账户信息");
            return ;
        }

        Customer customer = option.getCustomer();
        String user_name = customer.getCustomerUserName();
        String password = customer.getCustomerPassword();

        AjaxParams ajaxParams = new AjaxParams();
        // conditionCode carries the value PhoneUtil.getImei returns for this device.
        ajaxParams.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
        try {
            // Each credential is encrypted on its own with the app's RSA public key, then
            // Base64-encoded. input1 holds the user name and input2 the password.
            byte[] ec_user_name = RSACoder.encryptByPublicKey(user_name.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY);
            byte[] ec_password = RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY);

            String str_ec_user_name = RSACoder.encryptBASE64(ec_user_name);
            String str_ec_password = RSACoder.encryptBASE64(ec_password);

            ajaxParams.put("input1", str_ec_user_name);
            ajaxParams.put("input2", str_ec_password);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(mContext.getString(R.string.request_exception));
            return ;
        }

        LogClass.WriteLogToSdCard(TAG, ConstantUtils.MSG_SWITCH_GET_URL);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30 * 1000);// 30秒
        // The post runs asynchronously. onStart shows the non-cancelable progress dialog, and both
        // onFailure and onSuccess dismiss it before showing anything else.
        fh.post(ConstantUtils.MSG_SWITCH_GET_URL, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                disShowProgress();
                showShortToast(mContext.getString(R.string.service_exception));
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                disShowProgress();
                LogClass.WriteLogToSdCard(TAG, t);
                // The response is a JSON object whose "result" holds a ResultInfo. A nonzero
                // resultCode means failure and only its message is shown, leaving the switches as
                // they were.
                JSONObject jSONObject = JSONObject.parseObject(t);
                ResultInfo resultobj = jSONObject.getObject("result", ResultInfo.class);
                if( resultobj.getResultCode() != 0 ){
                    showShortToast(resultobj.getResultMessage());
                }
                else {
                    // entity is read as a string and then parsed on its own as a JSON array of
                    // SystemListItem.
                    String entity = jSONObject.getObject("entity", String.class);

                    // Every switch is turned on first, so a type the server leaves out of the list
                    // shows as on. If entity holds only msgType 6 with isOpend 0, only the low
                    // battery switch ends up off.
                    slipButtonLaunchOpen.setCheck(true);
                    slipButtonLowBattery.setCheck(true);
                    slipButtonGuzhang.setCheck(true);
                    slipButtonDuandian.setCheck(true);
                    slipButtonBaoyan.setCheck(true);
                    slipButtonNianshengdaoqi.setCheck(true);
                    slipButtonBaoxiangdaoqi.setCheck(true);

                    List<SystemListItem> systemListItemList = new ArrayList<>(JSONArray.parseArray(entity, SystemListItem.class));
                    for (SystemListItem listItem : systemListItemList) {
                        // isOpend equal to 1 turns the switch on and any other value turns it off.
                        // A msgType outside 3, 4 and 6 to 10 is skipped.
                        switch( listItem.msgType ) {
                            case 3: // 启动
                                slipButtonLaunchOpen.setCheck( 1 == listItem.isOpend );
                                break;
                            case 4:// 故障提醒
                                slipButtonGuzhang.setCheck( 1 == listItem.isOpend );
                                break;
                            case 6: // 低电压
                                slipButtonLowBattery.setCheck( 1 == listItem.isOpend );
                                break;
                            case 7: // 断电
                                slipButtonDuandian.setCheck( 1 == listItem.isOpend );
                                break;
                            case 8:
                                slipButtonBaoyan.setCheck( 1 == listItem.isOpend );
                                break;
                            case 9: // 年审到期
                                slipButtonNianshengdaoqi.setCheck( 1 == listItem.isOpend );
                                break;
                            case 10: // 保险到期
                                slipButtonBaoxiangdaoqi.setCheck( 1 == listItem.isOpend );
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends one type's on/off state. Unlike getMsgSwitch, it makes no network check, shows no
     * progress dialog, and returns with no toast when no account is cached.
     */
    private void setMsgSwitch(int msgType, boolean check) {
        Option option = SerializableFileUtil.readerObject();
        if(null == option) {
            return ;
        }
        Customer customer = option.getCustomer();
        String user_name = customer.getCustomerUserName();
        String password = customer.getCustomerPassword();

        AjaxParams ajaxParams = new AjaxParams();
        // The config value is "type:state". For example, msgType 9 with check true gives "9:1",
        // and with check false gives "9:0".
        String strConfig = String.format("%d:%d",
                msgType,
                (check == true)? 1: 0
        );
        ajaxParams.put("config", strConfig);
        // The credentials are encoded the same way as in getMsgSwitch, so the server sees the same
        // input1, input2 and conditionCode fields on both requests.
        ajaxParams.put("conditionCode", PhoneUtil.getImei(mContext));
        try {
            byte[] ec_user_name = RSACoder.encryptByPublicKey(user_name.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY);
            byte[] ec_password = RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY);

            String str_ec_user_name = RSACoder.encryptBASE64(ec_user_name);
            String str_ec_password = RSACoder.encryptBASE64(ec_password);

            ajaxParams.put("input1", str_ec_user_name);
            ajaxParams.put("input2", str_ec_password);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
            return ;
        }

        LogClass.WriteLogToSdCard("SystemSettingsActivity", ConstantUtils.MSG_SWITCH_SET_URL);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30 * 1000);// 30秒
        fh.post(ConstantUtils.MSG_SWITCH_SET_URL, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                // Nothing is shown while the update is in flight, so the user can keep flipping
                // other switches.
                super.onStart();

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                LogClass.WriteLogToSdCard(TAG, s);
                JSONObject resobj = JSONObject.parseObject(s);
                ResultInfo resultobj = resobj.getObject("result", ResultInfo.class);
                // A resultCode of 0 gives no feedback; only a nonzero code shows the server's
                // message.
                if( resultobj.getResultCode() != 0 ) {
                    showShortToast(resultobj.getResultMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure only the service_exception toast appears; the switch keeps the state
                // the user set.
                showShortToast(mContext.getString(R.string.service_exception));
            }
        });

    }
}
