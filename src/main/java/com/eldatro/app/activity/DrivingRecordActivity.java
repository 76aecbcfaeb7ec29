/*
 * Lists the driving trips of the first stored vehicle for one chosen day, fetched from the server
 * page by page into an XListView. onCreate builds the views, reads the stored customer, then
 * starts the list refresh, registers a network-status receiver and sets the warning banner.
 * Pull-to-refresh and a calendar pick both reset page to 1 and set isResetRefresh, so the next
 * successful response replaces the list. Load-more increments page and appends, and
 * undoPageAdvance takes the increment back when that request never succeeds. Tapping a row opens
 * DrivingRecordDetailMapActivity with the trip's ID.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.DrivingRecordAdapter;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.DrivingRecord;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.DateUtil;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.LoadingDialog;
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

//行程记录
public class DrivingRecordActivity extends AppCompatActivity implements XListView.IXListViewListener {
    private static final String TAG = "DrivingRecordActivity";
    private Context mContext;

    //返回，标题，日历选择
    public ImageView imgBack;
    public TextView headTitle;
    public ImageView imgCalendar;//选择日历图标


    public XListView mListview;
    private DrivingRecordAdapter adapter;
    /**
     * 1-based index sent as pageIndex; onRefresh and a calendar pick set it to 1, onLoadMore
     * increments it before requesting.
     */
    private int page = 1;
    /**
     * Also decides whether more pages exist: a response with fewer than 10 entries turns load-more
     * off.
     */
    private int pagesize = 10;//分页的大小
    public LoadingDialog loadDialog;

    /**
     * Day whose trips are listed; only its date part reaches the request, which covers that whole
     * local day.
     */
    private Date selectedTime;//选择的时间

    /**
     * UI主动设置
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_record);
        mContext = this;
        initView();
        startRegisterReceiver();
    }

    /**
     * Gets the row from the parent's adapter at the clicked position and sends its trip ID under
     * the key "TripID", which DrivingRecordDetailMapActivity reads in its own initView.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            DrivingRecord item = (DrivingRecord) adapter.getItem(position);
            String tripID = item.getTripID();
            Intent intent = new Intent();
            intent.setClass(DrivingRecordActivity.this, DrivingRecordDetailMapActivity.class);
            intent.putExtra("TripID", tripID);
            startActivity(intent);
        }
    };


    /**
     * First car's ID, or "" when the stored customer has no cars; stays null when no Option is
     * stored.
     */
    private String vehicleId;

    /**
     * Read once from the stored Option; getDrivingRecords encrypts both again for every request.
     */
    private String username;
    private String password;

    /**
     * Must run before startRegisterReceiver, which sets the visibility of warningAlertLayout found
     * here.
     */
    private void initView() {
        warningAlertLayout = (LinearLayout) findViewById(R.id.ll_net_warning);
        mListview = (XListView) findViewById(R.id.list_driving_record);
        mListview.setOnItemClickListener(itemClickListener);
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        imgCalendar = (ImageView) findViewById(R.id.img_btn_calendar);
        imgCalendar.setOnClickListener(calendarSelectorClickListener);

        //从文件中获取账号和密码
        Option o = SerializableFileUtil.readerObject();
        if (o != null) {
            Customer customer = o.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();

            List<Car> cars = customer.getCars();
            // An empty or null car list still yields a vehicleID value, so the request is still
            // built.
            if (cars != null && cars.size() != 0) {
                vehicleId = cars.get(0).getVehicleID();
            } else {
                vehicleId = "";
            }
        }

        headTitle.setText(R.string.title_activity_driving_record);
        adapter = new DrivingRecordAdapter(this, mListview);
        mListview.setAdapter(adapter);
        mListview.setPullRefreshEnable(true);
        mListview.setXListViewListener(this);
        mListview.setPullLoadEnable(true);

        // Defaults to today and is set before the refresh below, so the first request asks for
        // today's trips.
        selectedTime = new Date();
        // initView sends no request itself; the first load comes from the list refresh, with this
        // activity registered above as the list listener.
        mListview.startRefresh();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate through startRegisterReceiver.
        stopRegisterReceiver();
    }

    private void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Makes a new dialog on every call and keeps only the newest reference, which is the one
        // disShowProgress can dismiss.
        loadDialog = new LoadingDialog(mContext);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void disShowProgress() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * 获取行程记录
     */

    private void getDrivingRecords(Date time) {
        // Snapshot of the page this request is for, so a failure only rolls back if page has not
        // moved since. Example: load-more moves page 2 to 3, the request fails, page returns to 2;
        // if a refresh set page to 1 meanwhile, nothing changes.
        final int requestedPage = page;
        if (!NetUtil.isNetworkAvailable(mContext)) {
            undoPageAdvance(requestedPage);
            showShortToast(mContext.getString(R.string.net_not_valid));
        } else {
            // Builds a whole-day window from the chosen date: day D becomes "D 00:00:00" to "D
            // 23:59:59" local time, and each bound is passed through DateUtil.local2Utc before
            // sending.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateFormat = sdf.format(time);
            String startTime = String.format("%s 00:00:00", dateFormat);
            String endTime = String.format("%s 23:59:59", dateFormat);

            AjaxParams params = new AjaxParams();
            params.put("vehicleID", vehicleId);
            params.put("startTime", DateUtil.local2Utc(startTime));
            params.put("endTime", DateUtil.local2Utc(endTime));
            params.put("pageIndex", page + "");
            params.put("pageSize", pagesize + "");
            params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));
            try {
                // Username and password are each RSA-encrypted with the public key from
                // ConstantUtils and Base64-encoded into input1 and input2. On any exception the
                // page advance is undone and no request is sent, so onStart never shows the
                // progress dialog.
                String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);

            } catch (Exception e) {
                e.printStackTrace();
                undoPageAdvance(requestedPage);
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
            LogClass.WriteLogToSdCard(TAG, ConstantUtils.DRIVING_RECORD_URL);
            FinalHttp fh = new FinalHttp();
            // Requests time out after 30 seconds (30 * 1000 ms).
            fh.configTimeout(30 * 1000);
            fh.post(ConstantUtils.DRIVING_RECORD_URL, params, new AjaxCallBack<String>() {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A failed request rolls the load-more page back so the next load-more asks
                    // for the same page again.
                    undoPageAdvance(requestedPage);
                    showShortToast(mContext.getString(R.string.service_exception));
                    disShowProgress();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog is opened only once the request has actually started.
                    showProgress();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    LogClass.WriteLogToSdCard(TAG, t);
                    disShowProgress();
                    JSONObject jsonObject = JSONObject.parseObject(t);
                    ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                    // A non-zero result code shows the server's message and leaves the list and
                    // page as they are.
                    if (resultInfo.getResultCode() != 0) {
                        showShortToast(resultInfo.getResultMessage());
                    } else {
                        DrivingRecord record = jsonObject.getObject("pageResult", DrivingRecord.class);
                        List<DrivingRecord> entityList = record.getEntityList();
                        // Load-more stays on only after a full page: 10 entries keep it enabled, 7
                        // or a null list turn it off.
                        mListview.setPullLoadEnable(entityList != null && entityList.size() >= pagesize);


                        // A refresh or date pick clears the old rows and stamps the refresh time;
                        // load-more skips this and appends.
                        if (isResetRefresh == true) {
                            adapter.clearDateInList();
                            net.maxt.util.Date date = new net.maxt.util.Date();
                            mListview.setRefreshTime(date.shortTime());
                        }
                        if (resultInfo != null)
                            adapter.addDataToList(entityList);
                    }
                }
            });
        }
    }


    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Marks the next response as a replacement; the list indicators stop at once, and the
        // progress dialog covers the request instead.
        isResetRefresh = true;
        // Re-enabled here so the response can decide again from its entry count.
        mListview.setPullLoadEnable(true);
        mListview.stopRefresh();
        mListview.stopLoadMore();
        page = 1;
        getDrivingRecords(selectedTime);
    }


    /**
     * 加载更多数据
     */
    @Override
    public void onLoadMore() {
        // Marks the response as an append to the rows already shown.
        isResetRefresh = false;
        mListview.stopRefresh();
        mListview.stopLoadMore();
        page++;
        getDrivingRecords(selectedTime);
    }

    /**
     * Rolls page back by one only during load-more, only if page still equals the requested value,
     * and never below 1.
     */
    private void undoPageAdvance(int requestedPage) {
        if (!isResetRefresh && page == requestedPage && page > 1) {
            page--;
        }
    }

    private NetStatusReceiver receiver = new NetStatusReceiver();//创建广播接收者对象
    public LinearLayout warningAlertLayout;//网络不顺畅提示层

    /**
     * 注册广播接收者,开启广播运行
     */
    private void startRegisterReceiver() {
        IntentFilter intent = new IntentFilter();
        // Listens only for this custom action; the receiver reads its boolean extra
        // "broadcast.data".
        intent.addAction("broadcast.yx.net.changed");//只有持有相同的action的接受者才能接收此广播
        mContext.registerReceiver(receiver, intent);//注册广播

        // Sets the banner from current connectivity so it is correct before any broadcast arrives.
        boolean isNet = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        warningAlertLayout.setVisibility(isNet ? View.GONE : View.VISIBLE);//网络状态显示

    }

    /**
     * 取消广播的注册,销毁广播
     */
    private void stopRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    private boolean isResetRefresh = false;

    public class NetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // True shows the network warning; false, or a missing extra (default false), hides it.
            boolean res = intent.getBooleanExtra("broadcast.data", false);
            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);//显示网络异常提示层
            } else {
                warningAlertLayout.setVisibility(View.GONE);//不显示网络异常提示层
            }
        }
    }

    private View.OnClickListener calendarSelectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View layout = LayoutInflater.from(DrivingRecordActivity.this).inflate(R.layout.popup_calendar_selector, null);
            // A focusable popup, full width and as tall as its content, holding the calendar.
            final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);

            MaterialCalendarView widget = (MaterialCalendarView) layout.findViewById(R.id.selector_calendarView);
            widget.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
            widget.setTopbarVisible(true);
            widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
            widget.setArrowColor(Color.parseColor("#12b7f5"));
            widget.setSelectionColor(Color.parseColor("#12b7f5"));
            // Highlights the current day; today is the maximum, so future days cannot be chosen.
            widget.setSelectedDate(selectedTime);
            widget.state().edit().setMaximumDate(new Date()).commit();
            widget.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
                    // Sets the new day, marks a replacement and resets page to 1 before fetching,
                    // so the old day's rows are cleared when the result arrives.
                    selectedTime = calendarDay.getDate();//得到选择的日期
                    isResetRefresh = true;
                    page = 1;
                    getDrivingRecords(selectedTime);

                    popupWindow.dismiss();//销毁当前显示的窗口
                }
            });


            LinearLayout layoutNavBar = (LinearLayout) findViewById(R.id.navigation_bar);
            // Shown as a drop-down anchored below the navigation bar.
            popupWindow.showAsDropDown(layoutNavBar);//显示在导航栏下面
        }
    };
}
