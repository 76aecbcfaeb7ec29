/*
 * Lets the user view and edit the insurance policy for the first vehicle stored for the customer.
 * On creation it reads the saved Option for the credentials and the vehicle ID. It then fires two
 * independent asynchronous requests: one fills the insurer list behind the company chooser, and
 * the other loads any existing policy into the form. The company row and the two date rows open
 * pickers that write into the text fields, and the submit button posts the fields back with the
 * selected company ID. Each request carries the device IMEI and the username and password passed
 * through RSACoder, and each JSON reply holds a "result" object whose code 0 means success.
 */
package com.eldatro.app.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.InsuranceCompanyInfo;
import com.eldatro.app.bean.InsuranceInfo;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class InsuranceInfoActivity extends AppCompatActivity implements
        View.OnClickListener {
    private static final String TAG = "InsuranceInfoActivity";
    private Context mContext;
    public ImageView imgBack;
    public TextView headTitle;
    public TextView insuranceSubmit;

    public TextView companyTxt;
    public EditText servicePhoneTxt;
    public EditText numEidt;
    public TextView startDateTxt;
    public TextView endDateTxt;

    public LinearLayout companyLinear;
    public LinearLayout startDateLinear;
    public LinearLayout endDateLinear;

    /**
     * Stays null when no Option is stored; password and vehicleId behave the same way.
     */
    private String username;
    private String password;
    private String vehicleId;
    private LoadingDialog loadDialog;
    /**
     * Starts at 0 and is set only by picking from the company dialog or by a loaded policy; submit
     * sends it as a decimal string, so an untouched form sends "0".
     */
    private int insuranceCompanyId;

    /**
     * Its order is the order shown in the chooser, so a dialog index maps straight onto an entry
     * here.
     */
    private LinkedList<InsuranceCompanyInfo> insuranceCompanyInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_info);
        mContext = this;
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        insuranceSubmit = (TextView) findViewById(R.id.txt_insurance_submit);
        insuranceSubmit.setOnClickListener(submitClickListener);

        companyTxt = (TextView) findViewById(R.id.tv_insurance_company);
        servicePhoneTxt = (EditText) findViewById(R.id.tv_customer_service_phone);
        numEidt = (EditText) findViewById(R.id.et_insurance_num);
        startDateTxt = (TextView) findViewById(R.id.tv_insurance_start_date);
        endDateTxt = (TextView) findViewById(R.id.tv_insurance_end_date);

        companyLinear = (LinearLayout) findViewById(R.id.ll_insurance_company);
        startDateLinear = (LinearLayout) findViewById(R.id.ll_insurance_start_date);
        endDateLinear = (LinearLayout) findViewById(R.id.ll_insurance_end_date);

        // With no stored Option, username and password stay null, so username.getBytes throws
        // inside each request's try block. The exception is caught, a request_exception toast
        // appears, and nothing is sent.
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            Customer customer = option.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();

            List<Car> cars = customer.getCars();

            // Only the first car is used; an empty or missing car list yields an empty vehicle ID
            // rather than null.
            vehicleId = (cars == null || cars.size() == 0) ? "" : cars.get(0).getVehicleID();

        }
        headTitle.setText(R.string.title_activity_insurance_info);

        companyLinear.setOnClickListener(this);
        startDateLinear.setOnClickListener(this);
        endDateLinear.setOnClickListener(this);
        // Created before either request starts, so the callbacks and the chooser never see a null
        // list.
        insuranceCompanyInfoList = new LinkedList<>();
        // Both calls return at once and their replies may arrive in either order; neither depends
        // on the other.
        getInsuranceCompanyList();
        getInsurance();
    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a fresh dialog on every call and keeps only the latest one; it cannot be cancelled,
     * so the user waits until the query's callback dismisses it.
     */
    private void showProgress() {
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * The null check covers a dismiss call made before any progress dialog was created.
     */
    private void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }


    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Sends whatever the fields hold, with no validation; empty fields go out as empty strings and
     * no progress dialog is shown.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            if (!NetUtil.isNetworkAvailable(mContext)) {
                showShortToast(mContext.getString(R.string.net_not_valid));
            } else {

                AjaxParams params = new AjaxParams();
                params.put("vehicleID", vehicleId);
                params.put("insuranceCompanyName", companyTxt.getText().toString());
                params.put("insuranceNo", numEidt.getText().toString());
                params.put("effectTime", startDateTxt.getText().toString());
                params.put("endTime", endDateTxt.getText().toString());
                // Concatenating with an empty string turns the int into its decimal text, e.g. 12
                // becomes "12".
                params.put("insuranceCompanyID", insuranceCompanyId + "");
                params.put("customerServicePhone", servicePhoneTxt.getText().toString());
                params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
                // Any failure here, including null credentials, returns before the request is
                // built, so nothing reaches the server.
                try {
                    String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                    String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                    params.put("input1", ec_username);
                    params.put("input2", ec_pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(mContext.getString(R.string.request_exception));
                    return;
                }
                LogClass.WriteLogToSdCard(TAG, ConstantUtils.SET_INSURANCE_URL);
                FinalHttp fh = new FinalHttp();
                // Timeout is 30000 ms, i.e. 30 seconds.
                fh.configTimeout(30000);
                fh.post(ConstantUtils.SET_INSURANCE_URL, params, new AjaxCallBack<String>() {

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
                        JSONObject obj = JSONObject.parseObject(t);
                        ResultInfo result = obj.getObject("result", ResultInfo.class);
                        // A nonzero code shows the server's own message and keeps the screen open
                        // so the user can correct the form and resubmit.
                        if (result.getResultCode() != 0) {
                            showShortToast(result.getResultMessage());
                        } else {
                            showShortToast(mContext.getString(R.string.insurance_sucesse));
                            // The screen closes only after the server confirms the save with code
                            // 0.
                            finish();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_insurance_company:
                // Names are copied in list order; if the company list has not loaded or its
                // request failed, the array is empty and the dialog shows only the cancel button.
                String[] companyNames = new String[insuranceCompanyInfoList.size()];
                for (int i = 0; i < insuranceCompanyInfoList.size(); i++) {
                    companyNames[i] = insuranceCompanyInfoList.get(i).getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Passing -1 opens the dialog with no item preselected.
                builder.setSingleChoiceItems(companyNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a company also overwrites the service phone field with that
                        // insurer's number, replacing anything the user typed.
                        insuranceCompanyId = insuranceCompanyInfoList.get(which).getInsuranceCompanyID();
                        companyTxt.setText(insuranceCompanyInfoList.get(which).getName());
                        servicePhoneTxt.setText(insuranceCompanyInfoList.get(which).getCustomerServicePhone());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
                break;
            case R.id.ll_insurance_start_date:
                // Reopens the picker on the date already shown, parsed as yyyy-MM-dd; an empty
                // field or a null parse result falls back to the current date.
                String dateStr = startDateTxt.getText().toString();
                net.maxt.util.Date date = null;
                if (dateStr != null && !"".equalsIgnoreCase(dateStr)) {
                    date = Date.parseDate(dateStr, new SimpleDateFormat("yyyy-MM-dd"));
                }
                if (date == null) {
                    date = new net.maxt.util.Date();
                }
                DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date da = new Date();
                        // Each setter returns the Date that the next call uses, and the result
                        // replaces da; the picker's zero-based month is shifted back to one-based
                        // here.
                        da = da.setYearNew(year).setMonthNew(monthOfYear + 1).setDayNew(dayOfMonth);
                        startDateTxt.setText(da.toShortDate());
                    }
                }, date.yearInt(), date.monthInt() - 1, date.dayInt());
                dialog.show();
                break;

            case R.id.ll_insurance_end_date:
                // Same flow as the start date, writing into the end-date field instead.
                dateStr = endDateTxt.getText().toString();
                date = null;
                if (dateStr != null && !"".equalsIgnoreCase(dateStr)) {
                    date = Date.parseDate(dateStr, new SimpleDateFormat("yyyy-MM-dd"));
                }
                if (date == null) {
                    date = new net.maxt.util.Date();
                }
                DatePickerDialog dialog1 = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date da = new Date();
                        da = da.setYearNew(year).setMonthNew(monthOfYear + 1).setDayNew(dayOfMonth);
                        endDateTxt.setText(da.toShortDate());
                    }
                }, date.yearInt(), date.monthInt() - 1, date.dayInt());
                dialog1.show();
                break;

            default:
                break;
        }

    }


    /**
     * Loads the saved policy for vehicleId; unlike the company-list request, it shows a toast when
     * offline and a blocking progress dialog while it waits.
     */
    private void getInsurance() {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
        } else {

            AjaxParams params = new AjaxParams();
            params.put("vehicleID", vehicleId);
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.QUERY_INSURANCE_URL);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30000);
            fh.post(ConstantUtils.QUERY_INSURANCE_URL, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog appears only once the request actually starts, so the
                    // offline and encryption-failure paths never leave a spinner behind.
                    showProgress();
                }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    showShortToast(mContext
                            .getString(R.string.service_exception));
                    // Dismissed on failure as well, because the dialog cannot be cancelled by the
                    // user.
                    disShowProgress();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // Dismissed before the body is parsed, so the spinner closes whatever the
                    // reply contains.
                    disShowProgress();
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    if (result.getResultCode() != 0) {
                        showShortToast(result.getResultMessage());
                    } else {
                        InsuranceInfo entity = obj.getObject("entity", InsuranceInfo.class);
                        // With no entity the fields keep their current, initially empty, contents.
                        if (entity != null) {
                            companyTxt.setText(entity.getInsuranceCompanyName());
                            servicePhoneTxt.setText(entity.getCustomerServicePhone());
                            numEidt.setText(entity.getInsuranceNo());
                            startDateTxt.setText(entity.getEffectTimeStr());
                            endDateTxt.setText(entity.getEndTimeStr());
                            // Keeps the ID in step with the displayed company name, so
                            // resubmitting without using the chooser sends the same company.
                            insuranceCompanyId = entity.getInsuranceCompanyID();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the insurers for the chooser with a GET; offline it does nothing at all, with no
     * toast, and the list stays empty.
     */
    private void getInsuranceCompanyList() {
        if (NetUtil.isNetworkAvailable(mContext)) {
            AjaxParams params = new AjaxParams();
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.QUERY_INSURANCE_COMPANY_URL);
            FinalHttp fh = new FinalHttp();
            fh.configTimeout(30000);
            fh.get(ConstantUtils.QUERY_INSURANCE_COMPANY_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    // A failed request is not reported to the user; the chooser simply stays
                    // empty.
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    JSONObject obj = JSONObject.parseObject(t);
                    ResultInfo result = obj.getObject("result", ResultInfo.class);
                    if (result.getResultCode() != 0) {
                        showShortToast(result.getResultMessage());
                    } else {
                        // The entity is read back as raw JSON text and parsed as an array of
                        // insurer records.
                        List<InsuranceCompanyInfo> lists = JSON.parseArray(obj.getString("entity"), InsuranceCompanyInfo.class);
                        // The list is replaced only when parsing produced a list; clearing first
                        // keeps entries from doubling if a reply is ever handled twice.
                        if (lists != null && insuranceCompanyInfoList != null) {
                            insuranceCompanyInfoList.clear();
                            insuranceCompanyInfoList.addAll(lists);
                        }
                    }
                }
            });
        }
    }
}
