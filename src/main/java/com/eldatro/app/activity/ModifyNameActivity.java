/*
 * Lets the user edit their name and sends the change to the customer-update endpoint. On creation
 * the serialized Option record prefills the field with the stored name. On confirm, onClickSubmit
 * checks the network and the input, rebuilds the full customer profile from that record with the
 * new name, RSA-encrypts the credentials and posts them with FinalHttp. A non-cancelable loading
 * dialog covers the request. A zero result code writes the name back into the same record, saves
 * it and closes the screen.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.eldatro.app.widget.LoadingDialog;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改姓名
 */
public class ModifyNameActivity extends AppCompatActivity {
    /**
     * Tag under which the request URL and the raw response body are written to the SD-card log.
     */
    private static final java.lang.String TAG = "ModifyNameActivity";

    // 头部
    public TextView headTitle;
    public TextView txtConfirm;
    public ImageView imgBack;
    private Context mContext;
    private EditText nameEdit;

    /**
     * Set from the stored record in initView, then overwritten with the field text in
     * onClickSubmit; onSuccess reads it to store the submitted name.
     */
    private String name;

    /**
     * Back only finishes the screen, so nothing typed is kept.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();// 返回
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        mContext = this;
        initView();
    }

    private void initView() {

        //获取头部
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        txtConfirm = (TextView) findViewById(R.id.txt_confirm);

        nameEdit = (EditText) findViewById(R.id.modify_name);

        headTitle.setText("姓名");

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                onClickSubmit(v);
            }
        });

        // A null record means no stored account, so the field stays empty; a present record is
        // assumed to hold a customer.
        Option option = SerializableFileUtil.readerObject();
        if(option!=null)
        {
            Customer customer = option.getCustomer();
            name = customer.getName();
            nameEdit.setText(name);
        }

    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    //加载框
    public LoadingDialog loadDialog;
    /**
     * Creates a fresh dialog on each call and replaces the reference; non-cancelable so it stays
     * up until a callback dismisses it.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * The null check covers a dismiss request arriving before any dialog was created.
     */
    public void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Checks run in order (network, non-empty name, stored record), and each failure shows a toast
     * and returns before any request is built.
     */
    public void onClickSubmit(View view) {
        // 确定
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
            return;
        }

        name = nameEdit.getText().toString();
        // TextUtils.isEmpty rejects only an empty string, so a name of spaces passes.
        if(TextUtils.isEmpty(name)) {
            showShortToast("请输入姓名");
            return;
        }

        Option option = SerializableFileUtil.readerObject();
        if(option==null)
        {
            showShortToast("无账号相关信息");
            return;
        }

        Customer customer = option.getCustomer();
        String username = customer.getCustomerUserName();
        String password = customer.getCustomerPassword();
        List<Car> cars = customer.getCars();
        Car car = null;
        // Only the first car is used; a null or empty list leaves car null and sends an empty
        // Terminal.imei.
        if(cars!=null && cars.size()!=0){
            car = cars.get(0);
        }
        option.getDepartment();

        AjaxParams params = new AjaxParams();
        // The remaining fields are copied unchanged from the record, so the update carries the
        // whole profile and only the name differs.
        params.put("name", nameEdit.getText().toString());
        params.put("customerSex", String.valueOf(customer.getCustomerSex()));
        params.put("customerBirthday", customer.getCustomerBirthdayStr());
        params.put("customerUserName", customer.getCustomerUserName());
        params.put("customerPhone", customer.getCustomerPhone());
        params.put("customerEmail", customer.getCustomerEmail());
        params.put("customerAddress", customer.getCustomerAddress());
        params.put("customerIDNumber", customer.getCustomerIDNumber());
        params.put("levelCode", customer.getLevelCode());
        params.put("Terminal.imei", null==car?"":car.getSerialNumber());

        //对需加密的字段进行加密处理
        params.put("withEncrypt", "1");
        params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
        // Each value is encoded as UTF-8 bytes, encrypted with the RSA public key and
        // Base64-encoded; any exception aborts with a toast and no request is sent.
        try {
            String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
            String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
            params.put("input1", ec_username);
            params.put("input2", ec_pwd);

            // The stored password is encrypted again here, so customerPassword resends the current
            // password unchanged.
            String ec_new_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
            params.put("customerPassword", ec_new_pwd);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(mContext.getString(R.string.request_exception));
            return;
        }

        LogClass.WriteLogToSdCard(TAG, ConstantUtils.UPDATE_CUSTOMER_URL);
        FinalHttp fh = new FinalHttp();
        // 30 * 1000 gives a 30000 ms timeout.
        fh.configTimeout(30 * 1000);
        fh.post(ConstantUtils.UPDATE_CUSTOMER_URL, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Both onFailure and onSuccess dismiss this dialog before doing anything else.
                showProgress();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                disShowProgress();
                showShortToast(mContext.getString(R.string.service_exception));
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                disShowProgress();
                LogClass.WriteLogToSdCard(TAG, t);
                // The body must be JSON with a "result" object; resultCode 0 is success, and any
                // other code shows the server message and keeps the screen open.
                JSONObject obj = JSONObject.parseObject(t);
                ResultInfo result = obj.getObject("result", ResultInfo.class);
                if (result.getResultCode() != 0) {
                    // 失败
                    showShortToast(result.getResultMessage());

                } else {
                    // 成功
                    showShortToast(mContext.getString(R.string.modify_user_info_sucesse));
                    //保存序列化数据

                    Customer cusomer = option.getCustomer();
                    // Mutates the option read at submit time and persists that instance, so the
                    // stored record matches what was sent.
                    cusomer.setName(name);
                    SerializableFileUtil.writerObject(option);

                    finish();
                }

            }
        });

    }


}
