/*
 * Lets a user bind a terminal device to a vehicle model, or change the terminal on a vehicle, by
 * posting the device number, a model or vehicle id, the phone's IMEI and RSA-encrypted saved
 * credentials to a server. The device number is typed or filled in from a QR scan, and the model
 * id starts from the saved customer record and can be replaced by the model selection screen. The
 * switchBind flag picks bind or change mode, and refreshUI shows the matching hints. The OK button
 * checks the inputs, then posts to BIND_TERMINAL_URL or CHANGE_TERMINAL_URL. Only a zero result
 * code opens a dialog that returns to MainActivity and closes this screen.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.zxing.activity.CaptureActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BindTerminalActivity extends AppCompatActivity {
    private static final String TAG = "BindTerminalActivity";

    /**
     * Request code for the model selection screen. onActivityResult matches on it to read the
     * chosen brand and model back.
     */
    public static final int SELECT_CAR_MODEL_REQUEST_CODE = 100;
    /**
     * Request code for the QR capture screen. onActivityResult matches on it to copy the scanned
     * text into the device number field.
     */
    public static final int QR_SCAN_REQUEST_CODE = 31;  //scan qrcode request code

    public ImageView imgBack;
    /**
     * 标题
     */
    public TextView headTitle;
    public ImageView  switchImg;
    public EditText vehicleSerinalEdit;
    public ImageView  scanImg;
    public TextView  selectModelTxt;
    public LinearLayout bindTerminalModelLinear;
    public TextView  scanQrHintTxt;
    public TextView  carModelhintTxt;
    public LinearLayout selectorCarModelLayout;
    public TextView  operationHintTxt;
    public Button  bindOkBtn;

    /**
     * Mode flag. 0, the int default at start, means bind a new terminal. 1 means change the
     * terminal. The switch listener flips it, and both refreshUI and the OK button branch on it.
     */
    private int switchBind;

    /**
     * Loaded from the saved Option in initView. They stay null if nothing was saved.
     */
    private String username;
    private String password;
    private String userPhone;
    private String vehicleBrandId;
    /**
     * Starts from the saved customer's vehicle model id and is replaced by the id returned from
     * the model selection screen. The OK button refuses to proceed while it is null or empty.
     */
    private String vehicleModeId;

    private String vehicleBrandName;
    private String vehicleModeName;

    /**
     * Set in onCreate before initView attaches the listeners that read it, so it is never null
     * when they run.
     */
    private Context mContext;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            finish();
        }
    };

    /**
     * Checks run in order: network, device number, then model id. The first failure shows a toast
     * and stops, so no request is sent.
     */
    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(!NetUtil.isNetworkAvailable(mContext)){
                showShortToast(mContext.getString(R.string.net_not_valid));
                return;
            }

            String serinal = vehicleSerinalEdit.getText().toString();
            // getText().toString() does not return null, so in practice this check only catches an
            // empty field. Whitespace-only input passes.
            if((serinal == null) || ("".equals(serinal))) {
                showShortToast("请输入设备号");
                return;
            }

            if((vehicleModeId == null) || ("".equals(vehicleModeId))) {
                showShortToast("请选择车型");
                return;
            }

            // Mode 0 posts to the bind URL and sends the id as vehicleModelID. Any other value
            // takes the change branch below.
            if(switchBind == 0){   //bind terminal
                AjaxParams params = new AjaxParams();
                params.put("imei", serinal);
                params.put("vehicleModelID", vehicleModeId);
                params.put("conditionCode", PhoneUtil.getImei(BindTerminalActivity.this.getApplicationContext()));

                // Username and password are each UTF-8 encoded, encrypted with the RSA public key,
                // then Base64-encoded. Any exception here, including a NullPointerException when
                // no saved customer was loaded, shows a request error and sends nothing.
                try {
                    String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    params.put("input1", ec_username);
                    params.put("input2", ec_pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(mContext.getString(R.string.request_exception));
                    return;
                }

                Log.d(TAG, ConstantUtils.BIND_TERMINAL_URL);
                LogClass.WriteLogToSdCard(TAG, ConstantUtils.BIND_TERMINAL_URL);

                FinalHttp fh = new FinalHttp();
                // Timeout of 30000 ms, which is 30 seconds, for this request.
                fh.configTimeout(30000);
                fh.post(ConstantUtils.BIND_TERMINAL_URL,
                        params, new AjaxCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);

                                // A transport failure or timeout gets a generic service error
                                // toast, and the screen stays open so the user can retry.
                                showShortToast(mContext.getString(R.string.service_exception));
                            }

                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);

                                Log.d(TAG, t);
                                LogClass.WriteLogToSdCard(TAG, t);

                                // ResultInfo.of turns the raw response text into a result. A null
                                // result is treated the same as a transport failure.
                                ResultInfo result = ResultInfo.of(t);
                                // A non-zero resultCode is a refusal from the server, and its
                                // message is shown as sent. Only code 0 leads to the success
                                // dialog, and only while this screen is still open.
                                if (result == null) {
                                    showShortToast(mContext.getString(R.string.service_exception));
                                } else if(result.getResultCode() != 0) {
                                    showShortToast(result.getResultMessage());
                                }else if (!isFinishing()) {

                                    // The dialog's only button leads to MainActivity, so the user
                                    // cannot dismiss it with this button and stay on this screen.
                                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(BindTerminalActivity.this);
                                    dialogBuilder.setTitle(R.string.dialog_title_hint).setMessage(R.string.bind_terminal_sucesse).setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intentlogin = new Intent(BindTerminalActivity.this, MainActivity.class);
                                            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// 关闭除MainActivity外所有Activity
                                            // The "exit" extra is handed to MainActivity along
                                            // with the clear-top flag. How it is used is decided
                                            // there.
                                            intentlogin.putExtra("exit", true);
                                            startActivity(intentlogin);
                                            finish();
                                        }
                                    });
                                    dialogBuilder.create().show();

                                }
                            }

                        });
            }else {
                // Change mode builds the same parameters as bind mode, except the id goes out as
                // vehicleID and the request goes to the change URL. The car model row is hidden in
                // this mode, so the id normally comes from the saved customer.
                AjaxParams params = new AjaxParams();
                params.put("imei", serinal);
                params.put("vehicleID", vehicleModeId);
                params.put("conditionCode", PhoneUtil.getImei(BindTerminalActivity.this.getApplicationContext()));

                try {
                    String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                    params.put("input1", ec_username);
                    params.put("input2", ec_pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(mContext.getString(R.string.request_exception));
                    return;
                }

                Log.d(TAG, ConstantUtils.CHANGE_TERMINAL_URL);
                LogClass.WriteLogToSdCard(TAG, ConstantUtils.CHANGE_TERMINAL_URL);

                FinalHttp fh = new FinalHttp();
                fh.configTimeout(30000);
                fh.post(ConstantUtils.CHANGE_TERMINAL_URL,
                        params, new AjaxCallBack<String>() {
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

                                Log.d(TAG, t);
                                LogClass.WriteLogToSdCard(TAG, t);

                                // Handled the same way as the bind response: null gives a service
                                // error, a non-zero code shows the server's message, and code 0
                                // shows the success dialog only while the activity is not
                                // finishing.
                                ResultInfo result = ResultInfo.of(t);
                                if (result == null) {
                                    showShortToast(mContext.getString(R.string.service_exception));
                                } else if(result.getResultCode() != 0) {
                                    showShortToast(result.getResultMessage());
                                }else if (!isFinishing()) {

                                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(BindTerminalActivity.this);
                                    // Uses the same success text resource as bind mode.
                                    dialogBuilder.setTitle(R.string.dialog_title_hint).setMessage(R.string.bind_terminal_sucesse).setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intentlogin = new Intent(BindTerminalActivity.this, MainActivity.class);
                                            intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		// 关闭除MainActivity外所有Activity
                                            intentlogin.putExtra("exit", true);
                                            startActivity(intentlogin);
                                            finish();
                                        }
                                    });
                                    dialogBuilder.create().show();

                                }
                            }

                        });
            }

        }
    };

    /**
     * Flips switchBind between 0 and 1. For example, 0 becomes 1, and refreshUI then hides the
     * model selector and shows the change hints.
     */
    private View.OnClickListener switchBindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(switchBind == 1) {
                switchBind = 0;
            }else{
                switchBind = 1;
            }

            refreshUI();
        }
    };

    /**
     * Opens the QR capture screen for a result. The scanned text comes back under "scanQRResult"
     * in onActivityResult.
     */
    private View.OnClickListener scanQRClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(BindTerminalActivity.this, CaptureActivity.class);
            startActivityForResult(intent, QR_SCAN_REQUEST_CODE);
        }
    };

    /**
     * Opens the model selection screen for a result. The choice comes back in the "carData"
     * bundle.
     */
    private View.OnClickListener selectCarModelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BindTerminalActivity.this, MyCarSelectModelActivity.class);
            startActivityForResult(intent, SELECT_CAR_MODEL_REQUEST_CODE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_terminal);

        // Must be set before initView, because the listeners it attaches use mContext.
        mContext = this;
        initView();
    }

    /**
     * Finds the views and attaches the listeners, loads saved credentials and the vehicle model
     * id, then applies the mode-0 layout through refreshUI.
     */
    private void initView(){
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);

        switchImg = (ImageView) findViewById(R.id.img_btn_bind_switch);
        switchImg.setOnClickListener(switchBindClickListener);
        vehicleSerinalEdit = (EditText)findViewById(R.id.bind_terminal_serinal_edit);
        scanImg = (ImageView)findViewById(R.id.bind_terminal_scan_img);
        scanImg.setOnClickListener(scanQRClickListener);
        selectModelTxt = (TextView)findViewById(R.id.bind_terminal_selector_model);
        bindTerminalModelLinear = (LinearLayout) findViewById(R.id.ll_bind_terminal_selector_model);
        bindTerminalModelLinear.setOnClickListener(selectCarModelClickListener);
        scanQrHintTxt = (TextView)findViewById(R.id.bind_terminal_scan_hint);
        carModelhintTxt = (TextView)findViewById(R.id.bind_terminal_car_model_hint);
        // Looks up the same view id as bindTerminalModelLinear, so both fields point to the same
        // row.
        selectorCarModelLayout = (LinearLayout) findViewById(R.id.ll_bind_terminal_selector_model);
        operationHintTxt = (TextView)findViewById(R.id.bind_terminal_operation_hint);
        bindOkBtn = (Button)findViewById(R.id.bind_terminal_ok);
        bindOkBtn.setOnClickListener(bindClickListener);

        headTitle.setText(R.string.title_activity_bind_terminal);

        // With no saved Option, the credentials and model id stay null. The model check then stops
        // any request until a model is chosen.
        Option option = SerializableFileUtil.readerObject();
        if(option != null){
            Customer customer = option.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();
            userPhone = customer.getCustomerPhone();
            // The stored id is converted to text, and it counts as a valid choice for the OK
            // button's model check.
            vehicleModeId = String.valueOf(customer.getVehicleModelID());
        }

        refreshUI();
    }


    /**
     * pop up short message
     *
     * @param msg
     */
    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Mode 0 shows the scan hint, the car model hint and the selector, plus the consult hint. Mode
     * 1 hides the model hint and selector and shows the change and update texts. The device number
     * field and OK button stay visible in both modes.
     */
    private void refreshUI(){
        if(switchBind == 0){
            scanQrHintTxt.setText(R.string.bind_terminal_scan_qr_searial);
            carModelhintTxt.setVisibility(View.VISIBLE);
            selectorCarModelLayout.setVisibility(View.VISIBLE);
            operationHintTxt.setText(R.string.bind_terminal_consult_hint);
        }else{
            scanQrHintTxt.setText(R.string.bind_terminal_change_searial);
            carModelhintTxt.setVisibility(View.GONE);
            selectorCarModelLayout.setVisibility(View.GONE);
            operationHintTxt.setText(R.string.bind_terminal_update_hint);
        }
    }

    /**
     * Handles results from the two screens this activity starts. Any other request code, or a
     * result that is not RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new model replaces the saved id, so a later bind sends the chosen model. The brand
        // id and the two names are kept only for display.
        if((requestCode == SELECT_CAR_MODEL_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)){
            Bundle bundle = data.getBundleExtra("carData");
            vehicleBrandId = bundle.getString("carBrandId");
            vehicleModeId = bundle.getString("carModelId");
            vehicleBrandName = bundle.getString("carBrandName");
            vehicleModeName = bundle.getString("carModelName");

            // Shows brand and model separated by a space. For example, "Foo" and "Bar" are shown
            // as "Foo Bar".
            selectModelTxt.setText(String.format("%s %s", vehicleBrandName, vehicleModeName));
        } else if ((requestCode == QR_SCAN_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            String result = data.getStringExtra("scanQRResult");
            LogClass.WriteLogToSdCard(TAG, "scan qr result " + result);
            // An empty scan result shows a failure toast and keeps the current device number.
            // Otherwise the scanned text replaces whatever was typed.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(this, R.string.scan_qr_result_failed, Toast.LENGTH_SHORT).show();
            } else {
                vehicleSerinalEdit.setText(result);
            }
        }
    }
}
