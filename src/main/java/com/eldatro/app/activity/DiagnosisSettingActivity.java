/*
 * Lets the user switch diagnosis (the openObd flag) on or off for the vehicle stored in the cached
 * Option object. The screen reads that object from a serialized file and sets the switch from the
 * first TotalInfo's vehicle info. Toggling posts the vehicle ID, the new flag, the device IMEI and
 * the RSA-encrypted, Base64-encoded customer credentials. On success the cached flag is updated
 * and the file is written back; a refusal from the server or a network failure flips the switch
 * back.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.SlipButton;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DiagnosisSettingActivity extends AppCompatActivity {

    private static final String TAG = "DiagnosisSetting";
    public ImageView imgBack;
    public TextView headTitle;
    public SlipButton slipButton;
    private Context mContext;
    /**
     * Null when no cached option exists or its info list is empty; OnChanged checks it before
     * sending anything.
     */
    private VehicleBasicInfo basicInfo;
    private Option option;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_setting);
        mContext = this;
        initView();

    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        slipButton = (SlipButton) findViewById(R.id.setting_switch);
        headTitle.setText(R.string.title_activity_pwd_verify);

        slipButton.SetOnChangedListener(onChangedListener);

        option = SerializableFileUtil.readerObject();
        if (option != null) {
            List<TotalInfo> totalInfos = option.getTotalInfos();
            if (totalInfos != null && totalInfos.size() >= 1) {
                TotalInfo totalInfo = totalInfos.get(0);
                basicInfo = totalInfo.vehicleBasicInfo;
                // The switch is only set when openObd is 1; otherwise it keeps its layout default.
                if (basicInfo.openObd == 1) slipButton.setCheck(true);
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private SlipButton.OnChangedListener onChangedListener = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(SlipButton view, final boolean checkStatus) {
            if (basicInfo == null) {
                // Without vehicle info nothing is sent, and the switch stays where the user moved
                // it.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_car_info),
                        Toast.LENGTH_SHORT).show();
            } else {
                Customer cusomer = option.getCustomer();
                String username = cusomer.getCustomerUserName();
                String password = cusomer.getCustomerPassword();

                AjaxParams params = new AjaxParams();
                params.put("vehicleID", String.format("%d", basicInfo == null ? 0 : basicInfo
                        .vehicleID));
                // The flag goes out as "1" or "0".
                params.put("openObd", String.format("%d", checkStatus ? 1 : 0));
                params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
                // Both credentials are encrypted with the same public key; any exception ends the
                // handler before the request, without reverting the switch.
                try {
                    String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey
                            (username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey
                            (password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    params.put("input1", ec_username);
                    params.put("input2", ec_pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.request_exception),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                LogClass.WriteLogToSdCard(TAG, ConstantUtils.MSG_SWITCH_DIAGNOSIS_URL);

                FinalHttp fh = new FinalHttp();
                // Requests time out after 30 seconds.
                fh.configTimeout(30 * 1000);
                fh.post(ConstantUtils.MSG_SWITCH_DIAGNOSIS_URL, params, new AjaxCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        ResultInfo result = ResultInfo.of(s);
                        // A non-zero result code is a refusal; a null result falls through to the
                        // success path.
                        if (result != null && result.getResultCode() != 0) {
                            // Refused: the switch goes back to the state it had before the tap.
                            Toast.makeText(mContext, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                            slipButton.setCheck(!checkStatus);
                            return;
                        }
                        // The message reflects the state sent in this request.
                        Toast.makeText(mContext, String.format("诊断设置已%s", checkStatus
                                ? "开启" : "关闭"), Toast.LENGTH_SHORT).show();
                        // basicInfo is a reference into option, so writing the whole option
                        // persists the new flag for the next visit.
                        basicInfo.openObd = checkStatus ? 1 : 0;
                        SerializableFileUtil.writerObject(option);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // On a network failure the switch is restored to its state before the tap.
                        slipButton.setCheck(!checkStatus);
                    }
                });
            }

        }
    };
}
