/*
 * Shows a paged list of alert messages of one type, taken from the msgType intent extra, for a
 * single chosen day. Every load goes through getSystemTypeMsgs, which posts the type, page, day
 * and the stored credentials encrypted, then either replaces the list (pull to refresh or a new
 * calendar date) or appends to it (load more). The fields page, isResetRefresh and selectedTime
 * are shared by the list listener, the calendar popup and the request callbacks, and each caller
 * sets them before it starts a request. When a load-more request fails, page is stepped back so
 * the same page is asked for next time.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.SystemMsgListAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemMsgListItem;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.XListView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AlertMsgDetailActivity extends AppCompatActivity {

    private static final String TAG = "AlertMsgDetailActivity";
    public TextView headTitle;
    public ImageView llBack;
    public XListView mListview;
    public ImageView calendarImg;

    private Context mContext;
    /**
     * Read from the intent with a default of 0; it picks the title and is sent with every request.
     */
    private int msgType;
    private String username;
    private String password;
    /**
     * One-based page index sent as pageIndex; refresh and date changes reset it to 1.
     */
    private int page = 1;
    /**
     * Both the requested page size and the full-page test: a result shorter than this turns load
     * more off.
     */
    private int pagesize = 10;
    private SystemMsgListAdapter adapter;
    /**
     * Formats the chosen day as eight digits of year, month and day for the request's time range.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private Date selectedTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_msg_detail);
        mContext = this;
        initView();
    }

    private void initView() {
        mListview = (XListView) findViewById(R.id.list_alert_msg);
        mListview.setOnItemClickListener(itemClickListener);

        llBack = (ImageView) findViewById(R.id.img_btn_back);
        llBack.setOnClickListener(backClickListener);

        headTitle = (TextView) findViewById(R.id.txt_title);
        calendarImg = (ImageView) findViewById(R.id.img_btn_calendar);
        calendarImg.setOnClickListener(calendarClickListener);

        // The stored option supplies the login credentials; if none is stored they stay null,
        // getBytes then throws inside getSystemTypeMsgs, and the catch there reports a request
        // error.
        Option option = SerializableFileUtil.readerObject();
        if (option != null) {
            Customer customer = option.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();
        }

        Intent intent = getIntent();
        if (intent != null) {
            msgType = intent.getIntExtra("msgType", 0);
        }

        headTitle.setText(getCurrentTitle(msgType));

        adapter = new SystemMsgListAdapter(this, msgType);
        mListview.setAdapter(adapter);
        mListview.setPullRefreshEnable(true);
        mListview.setXListViewListener(listViewListener);
        mListview.setPullLoadEnable(true);

        // selectedTime is set before the first refresh because every request formats it.
        selectedTime = new Date();
        mListview.startRefresh();
    }

    /**
     * Item clicks are accepted but do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Maps a message type code to a title string resource, for example 31 to the tire-pressure
     * title; any code not listed returns 0.
     */
    private int getCurrentTitle(int msgType) {
        int title_txt = 0;
        switch (msgType) {
            case 3:
                title_txt = R.string.alert_hint_engine;
                break;
            case 4:
                title_txt = R.string.alert_hint_trouble;
                break;
            case 6:
                title_txt = R.string.alert_hint_battery;
                break;
            case 7:
                title_txt = R.string.alert_hint_power;
                break;
            case 8:
                title_txt = R.string.alert_hint_maintain;
                break;
            case 9:
                title_txt = R.string.alert_hint_annual_check;
                break;
            case 10:
                title_txt = R.string.alert_hint_insurance;
                break;
            case 30:
                title_txt = R.string.alert_hint_door;
                break;
            case 31:
                title_txt = R.string.alert_hint_tire_pressure;
                break;

        }
        return title_txt;

    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens a focusable calendar popup below the navigation bar, with the current day preselected
     * and no date later than today.
     */
    private View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //在导航栏下方弹出日历选择框
            View contentView = LayoutInflater.from(AlertMsgDetailActivity.this).inflate(R.layout.popup_calendar_selector, null);
            final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);

            MaterialCalendarView mcv = (MaterialCalendarView) contentView.findViewById(R.id.selector_calendarView);
            mcv.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
            mcv.setTopbarVisible(true);
            mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
            mcv.setArrowColor(Color.parseColor("#12b7f5"));
            mcv.setSelectionColor(Color.parseColor("#12b7f5"));
            mcv.setSelectedDate(selectedTime);
            mcv.state().edit().setMaximumDate(new Date()).commit();
            mcv.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
                    selectedTime = calendarDay.getDate();
                    // Treated like a pull refresh: the flag and page 1 make a successful result
                    // replace the list, and a failure leaves page as it is.
                    isResetRefresh = true;
                    page = 1;
                    getSystemTypeMsgs(msgType, dateFormat.format(selectedTime));
                    popupWindow.dismiss();
                }
            });
            LinearLayout barView = (LinearLayout) findViewById(R.id.navigation_bar);
            popupWindow.showAsDropDown(barView);

        }
    };

    /**
     * True for a refresh or a date pick and false for load more; it decides whether results
     * replace or extend the list and whether a failure steps page back.
     */
    private boolean isResetRefresh = false;
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            isResetRefresh = true;
            // A refresh turns load more back on; the result may turn it off again.
            mListview.setPullLoadEnable(true);
            // Both list indicators stop at once, before the request even starts.
            mListview.stopRefresh();
            mListview.stopLoadMore();
            page = 1;
            getSystemTypeMsgs(msgType, dateFormat.format(selectedTime));
        }

        @Override
        public void onLoadMore() {
            isResetRefresh = false;
            mListview.stopRefresh();
            mListview.stopLoadMore();
            // The page is advanced before the request. A failed request steps it back, so the
            // next load more asks for the same page again.
            page = page + 1;
            getSystemTypeMsgs(msgType, dateFormat.format(selectedTime));
        }
    };


    /**
     * Steps back only after a load more and never below page 1: if the request for page 3 fails,
     * page returns to 2 and the next load more asks for 3 again.
     */
    private void undoLoadMorePage() {
        if (!isResetRefresh && page > 1) {
            page = page - 1;
        }
    }

    /**
     * Without a network, this returns before building any request. The list stays as it is, and
     * a load more's page advance is undone.
     */
    private void getSystemTypeMsgs(int msgType, String selectedtime) {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            undoLoadMorePage();
            Toast.makeText(mContext, getString(R.string.net_not_valid), Toast.LENGTH_LONG).show();
            return;
        }
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("msgType", msgType + "");
        ajaxParams.put("pageIndex", page + "");
        ajaxParams.put("pageSize", pagesize + "");
        // Start and end are the same day, so the request covers only the selected date.
        ajaxParams.put("startTime", selectedtime);
        ajaxParams.put("endTime", selectedtime);
        ajaxParams.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
        try {
            // Each credential is encrypted as UTF-8 bytes with the RSA public key and then
            // Base64-encoded before it is sent.
            String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
                    username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
            String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
                    password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
            ajaxParams.put("input1", ec_username);
            ajaxParams.put("input2", ec_pwd);
        } catch (Exception e) {
            e.printStackTrace();
            undoLoadMorePage();
            Toast.makeText(mContext, getString(R.string.request_exception), Toast.LENGTH_LONG).show();
            return;
        }
        //参数中含有加密后的登录凭证，不写入日志
        LogClass.WriteLogToSdCard(TAG, ConstantUtils.MSG_LIST_BY_TYPE_URL);
        FinalHttp fh = new FinalHttp();
        // Timeout of 30000 ms, that is 30 seconds.
        fh.configTimeout(30000);
        fh.post(ConstantUtils.MSG_LIST_BY_TYPE_URL, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                undoLoadMorePage();
                Toast.makeText(mContext, getString(R.string.service_exception),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, content);
                LogClass.WriteLogToSdCard(TAG, content);
                JSONObject obj = JSONObject.parseObject(content);
                // The result object carries the status code and message; without it the response
                // is treated as a service error.
                ResultInfo info = obj.getObject("result", ResultInfo.class);
                // A non-zero resultCode shows the server message, leaves the list unchanged and
                // undoes a load more's page advance.
                if (info == null) {
                    undoLoadMorePage();
                    Toast.makeText(mContext, getString(R.string.service_exception), Toast.LENGTH_LONG).show();
                } else if (info.getResultCode() != 0) {
                    undoLoadMorePage();
                    Toast.makeText(mContext, info.getResultMessage(), Toast.LENGTH_LONG).show();
                } else {
                    SystemMsgListItem msgItem = obj.getObject("pageResult", SystemMsgListItem.class);
                    List<SystemMsgListItem> msgs = msgItem == null ? null : msgItem.entityList;
                    // With pagesize 10, a page of 7 items turns load more off; exactly 10 keeps it
                    // on, and a later empty or null page turns it off.
                    if (msgs == null || (msgs != null && msgs.size() < pagesize)) {
                        mListview.setPullLoadEnable(false);
                    } else {
                        mListview.setPullLoadEnable(true);
                    }

                    // Only a reset clears the old entries and updates the shown refresh time, so
                    // load more appends after the existing items.
                    if (isResetRefresh) {
                        //下拉刷新需要清除数据
                        adapter.clearDateInList();
                        net.maxt.util.Date date = new net.maxt.util.Date();
                        mListview.setRefreshTime(date.shortTime());
                    }
                    // A null list adds nothing; after a reset the list is then left empty.
                    if (msgs != null) {
                        adapter.addDataToList(msgs);
                    }
                }

            }

        });
    }


}
