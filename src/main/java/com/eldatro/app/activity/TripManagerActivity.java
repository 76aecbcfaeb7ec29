/*
 * Lets the user turn hiding of the vehicle's trips on or off with a switch. initView reads the
 * saved Option from file, takes the first TotalInfo's VehicleBasicInfo, and turns the switch on
 * when its tripHidden is 1 or 2. Each toggle posts the vehicle ID, the requested value (1 or 0),
 * the device IMEI and the encrypted username and password to the trip-switch URL. A zero result
 * code, or a reply that does not parse, stores the new value and writes the whole Option back to
 * the file. A nonzero code or an HTTP failure flips the switch back.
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

/**
 * 隐藏行踪
 */
public class TripManagerActivity extends AppCompatActivity {
    /**
     * Tag for the log line written to the SD card before each request.
     */
    private static final String TAG = "TripManagerActivity";
    public TextView headTitle;
    public ImageView imgBack;
    public SlipButton slipButton;
    private Context mContext;
    /**
     * Loaded once in initView; supplies the customer credentials for every request and is written
     * back whole after each accepted change.
     */
    private Option option;
    /**
     * 取消隐藏行踪
     */
    private static final int Trip_Unhidden = 0;
    /**
     * 隐藏行踪仅自己查看
     */
    private static final int Trip_Hidden_Self = 1;
    /**
     * Value 2 also counts as hidden when initView restores the switch, although a toggle only ever
     * sends 0 or 1.
     */
    private static final int Trip_Hidden_Others = 2;
    private static final int Trip_Hidden_Reserved = 3;

    /**
     * Set only when option and its first TotalInfo exist, so a non-null basicInfo implies a
     * non-null option; stays null otherwise, and every toggle then only shows a toast.
     */
    private VehicleBasicInfo basicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_manager);
        // Kept for toasts and resource lookups inside the anonymous listeners.
        mContext = this;
        initView();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        slipButton = (SlipButton) findViewById(R.id.setting_switch);

        headTitle.setText(R.string.title_activity_trip_manager);
        slipButton.SetOnChangedListener(onChangedListener);
        // May be null, for example when nothing has been saved yet; then option and basicInfo both
        // stay null.
        option = SerializableFileUtil.readerObject();
        if (option != null) {
            List<TotalInfo> totalInfos = option.getTotalInfos();
            // Only the entry at index 0 is used; with two vehicles saved, the second never affects
            // this screen.
            if (totalInfos != null && totalInfos.size() >= 1) {
                TotalInfo totalInfo = totalInfos.get(0);
                basicInfo = totalInfo.vehicleBasicInfo;
                /**
                 * 恢复开关状态
                 */
                if (basicInfo != null && (basicInfo.tripHidden == 1 || basicInfo.tripHidden == 2)) {
                    slipButton.setCheck(true);
                }
            }
        }
    }

    private SlipButton.OnChangedListener onChangedListener = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(SlipButton view, final boolean checkState) {
            // Because basicInfo is only set when option is non-null, passing this check also
            // guarantees option can be dereferenced below.
            if (basicInfo == null){
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.no_car_info),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Customer cusomer = option.getCustomer();
            String username = cusomer.getCustomerUserName();
            String password = cusomer.getCustomerPassword();
            AjaxParams params = new AjaxParams();
            // Sent as a decimal string, e.g. vehicleID 1024 becomes "1024".
            params.put("vehicleID", String.format("%d", basicInfo == null ? 0 : basicInfo.vehicleID));
            // Checked sends 1 and unchecked sends 0.
            params.put("isHidden", String.format("%d", checkState ? Trip_Hidden_Self : Trip_Unhidden));
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                // Both credentials are encoded as UTF-8, RSA-encrypted with the embedded public
                // key, and Base64-encoded. Any exception shows a toast and returns before any
                // request is made.
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                return;
            }
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.MSG_SWITCH_TRIP_URL);
            FinalHttp fh = new FinalHttp();
            // The timeout is in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.MSG_SWITCH_TRIP_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // A reply that does not parse gives null and falls through to the success path
                    // below.
                    ResultInfo result = ResultInfo.of(s);
                    if (result != null && result.getResultCode() != 0) {
                        // Refused: the switch goes back to the last state the server accepted.
                        Toast.makeText(mContext, result.getResultMessage(), Toast.LENGTH_SHORT).show();
                        slipButton.setCheck(!checkState);
                        return;
                    }
                    // The toast reads "trip hiding turned on" (开启) or "turned off" (关闭), depending
                    // on the state that was sent.
                    Toast.makeText(mContext, String.format("隐藏行踪已%s", checkState ? "开启" : "关闭"), Toast.LENGTH_SHORT).show();
                    // The stored value follows the state sent in this request, and is
                    // written to the file so the next initView restores it.
                    basicInfo.tripHidden = checkState ? Trip_Hidden_Self : Trip_Unhidden;
                    SerializableFileUtil.writerObject(option);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // HTTP errors and timeouts revert the switch; nothing is stored or written.
                    slipButton.setCheck(!checkState);
                }
            });
        }
    };
}
