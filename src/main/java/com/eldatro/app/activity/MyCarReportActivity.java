/*
 * Shows a vehicle's fuel report: an all-time summary with a rank dial and medal, and a month or
 * year chart with per-period figures that the user moves through with buttons, a date picker or
 * swipes. At start it reads the stored login details and the first vehicle's id. Each of the three
 * server requests posts them with the credentials RSA-encrypted and, when the reply's result code
 * is 0, passes the parsed entity to a renderer. The selected date and the isMonth flag are shared
 * state: each navigation path changes selectedDate, relabels the date button and requests that
 * period, and the reply rebuilds the chart in the current ViewPager slot. The pager is an endless
 * ring of five reused chart views, started at a middle position so swipes either way map onto the
 * previous and next buttons. A broadcast receiver registered in onCreate and removed in onDestroy
 * shows or hides the network warning bar.
 */
package com.eldatro.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brinotia.pickerview.popwindow.DatePickerPopWin;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.FuelStatistics;
import com.eldatro.app.bean.FuelTotalStatistics;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.FuelStaticticsChart;
import com.eldatro.app.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.achartengine.GraphicalView;

/**
 * 我的车辆报告
 * <p/>
 * 包含统计车辆使用情况的指标
 * 车辆月使用报告
 * <p/>
 * 选定日期指标
 * 时间，时间不可超过当前时间
 * 平均每月里程
 * 总记录数
 * 平均加气量
 * 加气费用
 * 平均耗油
 */
public class MyCarReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 图表页卡的初始位置
     */
    private static final int MAX_PAGES = 65535;

    /**
     * Tag passed with each logged request URL and raw response to LogClass.WriteLogToSdCard.
     */
    private static final String TAG = "MyCarReportActivity";

    /**
     * 加密用户名与密码的RSA公钥
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB";

    /**
     * 网络异常提示布局
     */
    public LinearLayout warningAlertLayout;

    /**
     * Needle image rotated by updateIndicator; the rotation pivots at half its width and three
     * quarters of its height.
     */
    public ImageView medalNeedle;
    /**
     * 表盘
     */
    public ImageView medalPanel;

    /**
     * Shows the rank sentence built in updateTotalInfo, with the number and percent sign coloured.
     */
    public TextView totalReportRank;
    /**
     * 车主勋章图标
     */
    public ImageView medalImg;
    /**
     * 勋章类型提示
     */
    public TextView medalHintTxt;
    /**
     * 清除统计数据图标
     */
    public ImageView cleanStaticsImg;
    /**
     * 油价类型
     */
    public TextView totalReportOilType;
    /**
     * 油价
     */
    public TextView totalReportOilPirce;
    /**
     * 总里程
     */
    public TextView totalReportMilleage;
    /**
     * 总加气量
     */
    public TextView totalReportFuel;
    /**
     * 平均耗油量
     */
    public TextView totalReportAverageFuel;

    /**
     * 图表页卡
     */
    public ViewPager reportChartViewpager;

    /**
     * Month/year switch; its checked-change listener sets isMonth and reloads the selected period.
     */
    public RadioGroup statisticsRadioGroup;

    /**
     * Checked during initView, which fires the group listener, sets isMonth to true and sends the
     * first period request before the pager adapter is built.
     */
    public RadioButton statisticsRadioMonth;

    /**
     * 按年统计
     */
    public RadioButton statisticsRadioYear;

    /**
     * 时间前翻页
     */
    public ImageButton preStatistics;

    /**
     * 时间后翻页
     */
    public ImageButton nextStatistics;

    /**
     * 当前统计日期
     */
    public Button statisticsTime;

    /**
     * 统计页卡标题域
     */
    public TextView averageMilleage;

    /**
     * Filled with the reply's day count; this and the other period fields below are refreshed
     * together by updateMonthYearInfo.
     */
    public TextView totalCount;

    public TextView averageFee;

    public TextView fuelFee;

    public TextView fuel;

    public TextView averageConsume;

    public TextView averageFuel;

    /**
     * Shows the period mileage truncated to a whole number, unlike the one-decimal fields above
     * it.
     */
    public TextView milleage;

    /**
     * 返回按钮
     */
    public ImageView imgBack;

    public TextView headTitle;

    /**
     * Replaced by a new LoadingDialog on every showProgress call, so disShowProgress dismisses
     * only the latest one.
     */
    public LoadingDialog loadDialog;

    /**
     * The activity itself, used for dialogs, toasts, the date picker and receiver registration.
     */
    private Context mContext;

    /**
     * 车辆ID
     */
    private String vehicleId;

    /**
     * Read from the stored Option; together with the password it is RSA-encrypted into every
     * request.
     */
    private String username;

    private String password;

    /**
     * Date of the period shown; it starts as now, is moved by the buttons, picker and swipes, and
     * is formatted per mode for both the label and the request.
     */
    private Date selectedDate;

    /**
     * Created with the activity, so the instance registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private NetStatusReceiver receiver = new NetStatusReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_report);

        mContext = this;

        initView();
        // Runs after initView because registration reads warningAlertLayout at once to set its
        // first visibility.
        startRegisterReceiver();
    }

    /**
     * 初始化界面相关控件
     */
    private void initView() {
        warningAlertLayout = (LinearLayout) this.findViewById(R.id.ll_net_warning);
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        medalNeedle = (ImageView) findViewById(R.id.img_indicator_needle);
        medalPanel = (ImageView) findViewById(R.id.img_dashboard_panel);
        totalReportRank = (TextView) findViewById(R.id.tv_my_car_report_rank);
        medalImg = (ImageView) findViewById(R.id.img_my_car_report_medal);
        medalHintTxt = (TextView) findViewById(R.id.txt_my_car_report_medal_hint);
        cleanStaticsImg = (ImageView) findViewById(R.id.img_my_car_report_clean);
        // A tap on the clean icon sends the clear request at once, with no confirmation step.
        cleanStaticsImg.setOnClickListener(cleanStaticClickListener);
        totalReportOilType = (TextView) findViewById(R.id.tv_my_car_report_oil_type);
        totalReportOilPirce = (TextView) findViewById(R.id.tv_my_car_report_oil_value);
        totalReportMilleage = (TextView) findViewById(R.id.tv_my_car_report_total_milleage_value);
        totalReportFuel = (TextView) findViewById(R.id.tv_my_car_report_total_fuel_value);
        totalReportAverageFuel = (TextView) findViewById(R.id.tv_my_car_report_average_fuel_value);

        reportChartViewpager = (ViewPager) findViewById(R.id.my_car_report_viewPager);
        statisticsRadioGroup = (RadioGroup) findViewById(R.id.my_car_report_radiogroup);
        statisticsRadioMonth = (RadioButton) findViewById(R.id.radiobutton_my_car_report_month);
        statisticsRadioYear = (RadioButton) findViewById(R.id.radiobutton_my_car_report_year);
        preStatistics = (ImageButton) findViewById(R.id.btn_my_car_report_pre);
        nextStatistics = (ImageButton) findViewById(R.id.btn_my_car_report_next);
        statisticsTime = (Button) findViewById(R.id.btn_my_car_report_datepick);
        averageMilleage = (TextView) findViewById(R.id.txt_my_car_report_average_milleage);
        totalCount = (TextView) findViewById(R.id.txt_my_car_report_total_count);
        averageFee = (TextView) findViewById(R.id.txt_my_car_report_average_fee);
        fuelFee = (TextView) findViewById(R.id.txt_my_car_report_fuel_fee);
        fuel = (TextView) findViewById(R.id.txt_my_car_report_fuel);
        averageConsume = (TextView) findViewById(R.id.txt_my_car_report_average_consume);
        averageFuel = (TextView) findViewById(R.id.txt_my_car_report_average_fuel);
        milleage = (TextView) findViewById(R.id.txt_my_car_report_milleage);

        headTitle.setText(R.string.title_activity_my_car_report);
        // Every view starts on the current month.
        selectedDate = new Date();

        // 读取username/password
        Option option = SerializableFileUtil.readerObject();
        // Without stored data, vehicleId, username and password stay null.
        if (option != null) {
            Customer customer = option.getCustomer();
            username = customer.getCustomerUserName();
            password = customer.getCustomerPassword();

            List<TotalInfo> totalInfos = option.getTotalInfos();
            // With no vehicle entry, initView stops here, before the listeners, the adapter and
            // the first requests are set up.
            if (totalInfos == null || totalInfos.size() < 1) {
                return;
            }
            TotalInfo totalInfo = totalInfos.get(0);
            final VehicleBasicInfo basicInfo = totalInfo.vehicleBasicInfo;
            // Only the first vehicle's id is used in all requests.
            vehicleId = String.valueOf(basicInfo.vehicleID);
        }

        // Selecting a new page makes onPageSelected turn the swipe direction into a previous or
        // next click.
        reportChartViewpager.setOnPageChangeListener(pageChangeListener);
        statisticsRadioGroup.setOnCheckedChangeListener(radioGroupListener);
        preStatistics.setOnClickListener(this);
        nextStatistics.setOnClickListener(this);
        statisticsTime.setOnClickListener(this);
        averageMilleage.setOnClickListener(this);
        totalCount.setOnClickListener(this);
        averageFee.setOnClickListener(this);
        fuelFee.setOnClickListener(this);
        fuel.setOnClickListener(this);
        averageConsume.setOnClickListener(this);
        averageFuel.setOnClickListener(this);
        milleage.setOnClickListener(this);

        // Starts the needle at zero with no animation; value 0 maps to -135 degrees, the left end
        // of the dial.
        updateIndicator(0, false);
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_report_pan_white);
        Bitmap front = BitmapFactory.decodeResource(getResources(), R.drawable.bg_report_pan_blue);
        // A zero sweep leaves only the background dial.
        medalPanel.setImageBitmap(clipBitmap(background, front, 0));

        // The summary request runs once here; its reply fills the dial, medal and totals.
        getTotalStatisticsData();
        // Checking month fires radioGroupListener, which sets isMonth and sends the first period
        // request.
        statisticsRadioMonth.setChecked(true);
        // Built after isMonth is set, so its five blank charts are month charts; its constructor
        // also fixes width and height through createBlankChartView.
        reportChartViewpager.setAdapter(new GraphPagerAdapter());
        // 65535 is divisible by 5, so the start page maps to slot 0 and leaves many pages on both
        // sides to swipe to.
        reportChartViewpager.setCurrentItem(MAX_PAGES);

        mGestureDetector = new GestureDetector(this, onGestureListener);
        // Touches pass through the gesture detector first, so a forward drag can be swallowed when
        // the next period would be in the future.
        reportChartViewpager.setOnTouchListener(pageTouchListener);
        statisticsTime.setText(new SimpleDateFormat(isMonth ? "yyyy年MM月" : "yyyy年").format(selectedDate));
        // Passes an empty statistics object; renderChart draws only if the trend array for the
        // mode is non-null.
        renderChart(isMonth, new FuelStatistics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        stopRegisterReceiver();
    }

    private void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        loadDialog = new LoadingDialog(mContext);
        // Not cancelable, so it stays until disShowProgress dismisses it.
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 指示标初始的方向
     */
    private float fromDegrees = 0;

    /**
     * 整个进度条范围
     */
    private final int FULL_DEGRESS = 270;

    /**
     * 完成度最大值
     */
    private final int FULL_VALUE = 100;

    /**
     * 更新指示标
     *
     * @param value 指示标指向的值
     */
    private void updateIndicator(int value, boolean animation) {
        // The value maps linearly onto the 270 degree sweep: 50 gives 135 and 100 gives 270. The
        // clamp then pins values outside 0 to 100 to an end.
        float toDegrees = FULL_DEGRESS * (value * 1.0f) / FULL_VALUE;

        if (toDegrees < 0) {
            toDegrees = 0;
        } else if (toDegrees > FULL_DEGRESS) {
            toDegrees = FULL_DEGRESS;
        }

        // 动画时长 每度所需时间
        int PERIOD = 5;

        AnimationSet mAnimationSet = new AnimationSet(false);
        // 转换以校正中线
        toDegrees = (toDegrees - (FULL_DEGRESS / 2)) * 270 / FULL_DEGRESS;
        // Shifts the angle so the dial centre is 0: 135 becomes 0, 0 becomes -135 and 270 becomes
        // 135, since FULL_DEGRESS / 2 is the integer 135 and the factor 270 / 270 is 1.
        RotateAnimation mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.75F);
        // Five milliseconds per whole degree turned; from -135 to 0 takes 675 ms. The difference
        // is cast to int before multiplying.
        long duration = Math.abs((int) (toDegrees - fromDegrees) * PERIOD);
        // Animated turns last at least 200 ms; non-animated ones jump at once.
        if (animation) {
            if (duration <= 200) {
                duration = 200;
            }
        } else {
            duration = 0;
        }
        mRotateAnimation.setDuration(duration);
        // Fill-after keeps the needle at its end angle instead of snapping back when the animation
        // ends.
        mRotateAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.setFillAfter(true);
        medalNeedle.startAnimation(mAnimationSet);
        // Remembered so the next call rotates from where this one stopped.
        fromDegrees = toDegrees;
    }

    /**
     * 按比例裁剪前景图为扇形，并叠加到背景图上
     *
     * @param perValue 完成度
     */
    private Bitmap clipBitmap(Bitmap bmpBg, Bitmap bmpFront, int perValue) {

        int fWidth = bmpFront.getWidth();
        int fHeight = bmpFront.getHeight();
        // 扇形遮罩画布
        Bitmap arcMap = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888);
        Canvas arcCanvas = new Canvas(arcMap);
        // 新建画笔
        Paint mXferPaint = new Paint();
        // 防止边缘锯齿
        mXferPaint.setAntiAlias(true);
        // 进度条矩形
        RectF mOval = new RectF(0, 0, fWidth, fWidth);

        // Plain drawing for the mask pass; the oval above uses the width for both sides, so the
        // pie is circular.
        mXferPaint.setXfermode(null);

        // Sweep in degrees: 80 gives 216 and 100 the full 270. Canvas angles run clockwise from
        // three o'clock, so a start at -225 is the lower left and a full sweep ends at the lower
        // right.
        float mSwipeDegrees = perValue * FULL_DEGRESS * 1.0f / FULL_VALUE;

        // 指定弧度绘制扇形
        arcCanvas.drawArc(mOval, -225, mSwipeDegrees, true, mXferPaint);

        // SRC_IN keeps the foreground only where the pie mask already has pixels, so it shows
        // inside the wedge and nowhere else.
        mXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        arcCanvas.drawBitmap(bmpFront, 0, 0, mXferPaint);

        int bWidth = bmpBg.getWidth();
        int bHeight = bmpBg.getHeight();

        // 创建与背景图同样大小的位图
        Bitmap newmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newmap);

        // 把前景与背景画到上面
        canvas.drawBitmap(bmpBg, 0, 0, null);
        // The masked wedge goes over the background, both anchored at the top-left corner.
        canvas.drawBitmap(arcMap, 0, 0, null);

        return newmap;
    }

    private View.OnClickListener cleanStaticClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks the server to clear the totals; on success the summary resets to zeros.
            cleanStatisticsData();
        }
    };

    /**
     * 是否是月统计
     */
    private boolean isMonth;

    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // isMonth is a shared field read by every other path, so it is set before relabelling
            // and requesting; selectedDate is kept, so a mode switch re-queries the same month or
            // its year.
            isMonth = R.id.radiobutton_my_car_report_month == radioGroup.getCheckedRadioButtonId();
            String dateFormat = isMonth ? "yyyy年MM月" : "yyyy年";
            String strDate = new SimpleDateFormat(dateFormat).format(selectedDate);
            statisticsTime.setText(strDate);
            getFuelStatisticsData(isMonth, selectedDate);
        }
    };

    @Override
    public void onClick(View view) {
        // A fresh calendar for each click; each moving branch copies selectedDate into it.
        Calendar cal = Calendar.getInstance();
        switch (view.getId()) {
            case R.id.btn_my_car_report_pre:
                // 按月统计时月-1，按年统计时年-1
                cal.setTime(selectedDate);
                // Going back has no lower limit.
                cal.add(isMonth ? Calendar.MONTH : Calendar.YEAR, -1);
                selectedDate = cal.getTime();
                String dateFormat = isMonth ? "yyyy年MM月" : "yyyy年";
                String strDate = new SimpleDateFormat(dateFormat).format(selectedDate);
                statisticsTime.setText(strDate);
                getFuelStatisticsData(isMonth, selectedDate);
                break;
            case R.id.btn_my_car_report_datepick:
                showDatePicker(view);
                break;
            case R.id.btn_my_car_report_next:
                cal.setTime(selectedDate);
                // In year mode the copy moves to January first, so the check compares the start of
                // next year with now. With now in March of year Y and June of Y-1 selected, plain
                // adding would give June of Y and block it; January of Y passes.
                if (!isMonth) {
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                }
                cal.add(isMonth ? Calendar.MONTH : Calendar.YEAR, +1);
                // Rejects a next period that falls after now; in month mode, moving on from any
                // day of the current month is always refused.
                if (cal.getTime().after(new Date())) {
                    showShortToast("不能查看未来的数据");
                    return;
                }

                // In year mode the stored date now sits in January.
                selectedDate = cal.getTime();
                String dateFormat2 = isMonth ? "yyyy年MM月" : "yyyy年";
                String strDate2 = new SimpleDateFormat(dateFormat2).format(selectedDate);
                statisticsTime.setText(strDate2);
                getFuelStatisticsData(isMonth, selectedDate);
                break;
        }
    }

    private void showDatePicker(View view) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        DatePickerPopWin.Builder pickerPopBuilder = new DatePickerPopWin.Builder(mContext, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                Calendar cal = Calendar.getInstance();
                // Picker months are 1-based and Calendar months 0-based, hence minus one.
                cal.set(year, month - 1, day);
                Date dt = cal.getTime();
                // The full picked day is checked against now before only its year, or year and
                // month, is kept.
                if (dt.after(new Date())) {
                    showShortToast("不能查看未来的数据");
                    return;
                }

                // Only the year, plus the month in month mode, is copied onto selectedDate; its
                // day becomes the 1st so the month cannot roll over, and its time of day stays.
                cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if (isMonth) {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month - 1);
                } else {
                    cal.set(Calendar.YEAR, year);
                }
                selectedDate = cal.getTime();
                String dateFormat = isMonth ? "yyyy年MM月" : "yyyy年";
                String strDate = new SimpleDateFormat(dateFormat).format(selectedDate);
                statisticsTime.setText(strDate);
                getFuelStatisticsData(isMonth, selectedDate);
            }
        });

        // Year mode shows only the year wheel; month mode shows year and month.
        if (!isMonth) {
            pickerPopBuilder.hideDayMonth(true);
        } else {
            pickerPopBuilder.hideDay(true);
        }
        pickerPopBuilder.textTitle("请选择时间").textCancel("取消").textConfirm("确定");

        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Preselects the current selectedDate in the wheels.
        pickerPopBuilder.dateChose(mFormat.format(selectedDate));
        DatePickerPopWin pickerPop = new DatePickerPopWin(pickerPopBuilder);
        pickerPop.showPopWin(MyCarReportActivity.this);
    }

    private void renderChart(boolean isMonth, FuelStatistics detail) {
        // A reply without a trend array for the mode draws nothing and leaves the pager unchanged.
        if (isMonth && detail.getDayFuelTrendData() == null) {
            return;
        }
        if (!isMonth && detail.getMonthFuelTrendData() == null) {
            return;
        }
        final GraphPagerAdapter adapter = (GraphPagerAdapter) reportChartViewpager.getAdapter();
        List<Map<String, String>> statisticsData;
        try {
            // A date string that fails to parse aborts the whole render.
            statisticsData = generateData(isMonth, detail);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // Logs the pager position and the ring slot it maps to.
        Log.e("TAG", reportChartViewpager.getCurrentItem() + "|" + reportChartViewpager.getCurrentItem() % adapter.getGraphViewList().size());

        FuelStaticticsChart chartView = new FuelStaticticsChart();
        GraphicalView mGraphicalView = chartView.getFuelStaticticsChartGraphicalView(this, statisticsData, isMonth, selectedDate);
        // width and height were set by createBlankChartView when the adapter built its blank
        // charts.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        mGraphicalView.setLayoutParams(layoutParams);
        // Only the slot under the current page gets the new chart; the neighbours keep the blanks
        // that onPageSelected put there.
        adapter.getGraphViewList().set(reportChartViewpager.getCurrentItem() % adapter.getGraphViewList().size(), mGraphicalView);
        // getItemPosition returns POSITION_NONE, so this makes the pager drop and re-add each page
        // from the list.
        adapter.notifyDataSetChanged();
        reportChartViewpager.invalidate();

        // Only for the first chart drawn on the starting page, one extra refresh runs a second
        // later; isInitialized keeps it from repeating.
        if (reportChartViewpager.getCurrentItem() == MAX_PAGES && !isInitialized) {
            isInitialized = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportChartViewpager.invalidate();
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Turns the trend array for the mode into points. x is the two-digit day in month mode or
     * month in year mode, parsed from the entry's date string, and y is the entry's value as text;
     * a day string ending in -05 gives x 05.
     */
    private List<Map<String, String>> generateData(boolean isMonth, FuelStatistics detail) throws ParseException {

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        int length;
        if (isMonth){
            length = detail.getDayFuelTrendData().length;
        }else{
            length = detail.getMonthFuelTrendData().length;
        }
        String formatStr = isMonth ? "yyyy-MM-dd" : "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        for (int i = 0; i < length; ++i) {
            Map<String, String> map = new HashMap<String, String>();
            String strTime = "";
            if (isMonth){
                strTime = detail.getDayFuelTrendData()[i].getDay();
            }else{
                strTime = detail.getMonthFuelTrendData()[i].getMonth();
            }

            Date time = sdf.parse(strTime);
            // %td and %tm give the zero-padded two-digit day and month.
            map.put("x", String.valueOf(isMonth ? String.format("%td", time) : String.format("%tm", time)));
            map.put("y", String.valueOf(isMonth ? detail.getDayFuelTrendData()[i].getValue() : detail.getMonthFuelTrendData()[i].getValue()));
            data.add(map);
        }

        return data;
    }

    /**
     * 记录当前页面
     */
    private int prePage = MAX_PAGES;

    //图表页卡切换监听器ViewPager.onPageChangeListener
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        //页面滚动时调用，返回3个参数
        //1.position :当前页面以及滑动页面位置
        //2.positionOffset:当前页面偏移百分比
        //3.positionOffsetPixels:当前页面已经偏移的像素个数
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A higher position means a forward swipe and acts as a next click; a lower one acts
            // as previous; an equal one does nothing.
            if (prePage < position) {
                // performClick runs onClick, which moves selectedDate and requests the new period.
                nextStatistics.performClick();
            } else if (prePage > position) {
                preStatistics.performClick();
            }
            // Updated after the click, so the next selection compares against this page.
            prePage = position;
            final GraphPagerAdapter adapter = (GraphPagerAdapter) reportChartViewpager.getAdapter();
            // Slot in the five-view ring for the page now shown.
            int index = ((reportChartViewpager.getCurrentItem()) % adapter.getGraphViewList().size());

            // The neighbouring slots get blank charts, so the page swiped to next does not show an
            // older chart before its data arrives; wrapping keeps both indexes inside the list.
            adapter.getGraphViewList().set((index + 1) % adapter.getGraphViewList().size(), createBlankChartView(isMonth));
            // For index 0 this is (0 + 5 - 1) % 5 = 4; adding the size first keeps the left
            // operand non-negative.
            adapter.getGraphViewList().set((index + adapter.getGraphViewList().size() - 1) % adapter.getGraphViewList().size(), createBlankChartView(isMonth));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 滑动辨识
     */
    private GestureDetector mGestureDetector;

    /**
     * Set by renderChart after its one delayed refresh for the starting page.
     */
    private boolean isInitialized = false;

    /**
     * Chart size in pixels, computed once by createBlankChartView and reused by renderChart and
     * instantiateItem.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Returning true consumes the touch so the ViewPager never sees it; false lets the pager
     * scroll as usual.
     */
    private View.OnTouchListener pageTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only a leftward drag of more than one pixel, toward the next page, is considered.
            if (e1.getX() - e2.getX() > 1 && Math.abs(distanceX) > 0) {
                Calendar cal = Calendar.getInstance();
                // In year mode the month of the copy is set to January before the check, as the
                // next button does.
                cal.setTime(selectedDate);
                if (!isMonth) {
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                }
                cal.add(isMonth ? Calendar.MONTH : Calendar.YEAR, +1);
                // True, so the drag is swallowed, when the next period would fall after now; the
                // same January rule as the next button applies in year mode.
                return cal.getTime().after(new Date());
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event to the pager, and the listener still receives
            // the moves that follow.
            return false;
        }
    };


    private GraphicalView createBlankChartView(boolean isMonth) {

        // Size is computed on the first call only; later calls reuse it.
        if (height == 0 || width == 0) {
            int dp = 220;
            float scale = this.getResources().getDisplayMetrics().density;
            // Converts 220 dp to pixels with rounding: density 2.0 gives 440.5, cast to 440.
            height = (int) (dp * scale + 0.5f);
            // Full width of the default display.
            width = getDisplayMetrics(this).widthPixels;
        }
        FuelStaticticsChart chartView = new FuelStaticticsChart();
        // Null data gives an empty chart for the mode and selectedDate.
        GraphicalView mGraphicalView = chartView.getFuelStaticticsChartGraphicalView(this, null, isMonth, selectedDate);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        mGraphicalView.setLayoutParams(layoutParams);

        return mGraphicalView;
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * Endless pager over five reused chart views: position maps to slot position % 5, so pages
     * five apart share a view.
     */
    private class GraphPagerAdapter extends PagerAdapter {
        /**
         * Slots are replaced in place by renderChart and onPageSelected; the list keeps five
         * entries.
         */
        private ArrayList<GraphicalView> graphViewList = new ArrayList<GraphicalView>();

        public ArrayList<GraphicalView> getGraphViewList() {
            return graphViewList;
        }

        public GraphPagerAdapter() {
            super();
            // Five slots are more than the three pages a ViewPager keeps by default: the current
            // one and one on each side.
            for (int i = 0; i < 5; i++) {
                graphViewList.add(createBlankChartView(isMonth));
            }
        }

        @Override
        public int getCount() {
            // Effectively unbounded, so from the start position of 65535 the user can swipe far in
            // both directions.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the added view itself as the key, so a view matches when it
            // is that key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets it be added again when its slot is instantiated later.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so replaced slot views are
            // picked up.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 65535 % 5 = 0, so the start page shows slot 0.
            int i = position % graphViewList.size();
            GraphicalView view = graphViewList.get(i);
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            container.addView(view);
            return view;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

    /**
     * 根据月/年向服务器查询数据
     *
     * @param isMonth 是否按月查询
     * @param date    查询日期
     */
    private void getFuelStatisticsData(boolean isMonth, Date date) {

        // 参数传递
        AjaxParams params = new AjaxParams();
        params.put("vehicleID", vehicleId);
        String dateFormat = isMonth ? "yyyy-MM" : "yyyy";
        String strDate = new SimpleDateFormat(dateFormat).format(date);
        // Month mode sends a month key formatted yyyy-MM; year mode sends a year key formatted
        // yyyy.
        params.put(isMonth ? "month" : "year", strDate);
        // The value from PhoneUtil.getImei goes with every request.
        params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

        try {
            // Each credential is UTF-8 encoded, RSA-encrypted with the fixed public key, then
            // Base64-encoded; any failure shows a toast and nothing is sent.
            String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((username).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((password).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            params.put("input1", ec_username);
            params.put("input2", ec_pwd);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(this.mContext.getString(R.string.request_exception));
            return;
        }

        // Month and year queries go to different endpoints.
        String url = isMonth ? ConstantUtils.MONTH_STATISTICS_URL : ConstantUtils.YEAR_STATISTICS_URL;
        LogClass.WriteLogToSdCard(TAG, url);

        // 发送请求
        FinalHttp fh = new FinalHttp();
        // 30000 ms timeout.
        fh.configTimeout(30000);
        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network or HTTP failure only shows a toast; the chart and figures stay as they
                // were.
                showShortToast(mContext.getString(R.string.service_exception));
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                LogClass.WriteLogToSdCard(TAG, t);
                JSONObject jsonObject = JSONObject.parseObject(t);
                ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                // resultCode 0 means success; any other code shows the server's message and leaves
                // the screen unchanged.
                if (resultInfo.getResultCode() != 0) {
                    // 请求失败
                    showShortToast(resultInfo.getResultMessage());
                } else {
                    FuelStatistics entity = jsonObject.getObject("entity", FuelStatistics.class);
                    // Uses the isMonth parameter captured with this request, not the field, so the
                    // reply is drawn in the mode it was requested for.
                    renderChart(isMonth, entity);
                    updateMonthYearInfo(entity);
                }
            }
        });
    }

    private void getTotalStatisticsData() {
        // Unlike the period query, this one checks connectivity first and stops with a toast when
        // offline.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
            return;
        }
        // 参数传递
        AjaxParams params = new AjaxParams();
        params.put("vehicleID", vehicleId);
        params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

        try {
            String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((username).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((password).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            params.put("input1", ec_username);
            params.put("input2", ec_pwd);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(this.mContext.getString(R.string.request_exception));
            return;
        }

        LogClass.WriteLogToSdCard(TAG, ConstantUtils.TOTAL_STATISTICS_URL);

        // 发送请求
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30000);
        fh.post(ConstantUtils.TOTAL_STATISTICS_URL, params, new AjaxCallBack<String>() {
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

                LogClass.WriteLogToSdCard(TAG, t);
                JSONObject jsonObject = JSONObject.parseObject(t);
                ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                if (resultInfo.getResultCode() != 0) {
                    // 请求失败
                    showShortToast(resultInfo.getResultMessage());
                } else {
                    // Fills the totals, rank, medal and dial.
                    FuelTotalStatistics entity = jsonObject.getObject("entity", FuelTotalStatistics.class);
                    updateTotalInfo(entity);
                }
            }
        });
    }

    /**
     * Same request shape as the summary query, sent to the clean endpoint.
     */
    private void cleanStatisticsData() {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
            return;
        }
        // 参数传递
        AjaxParams params = new AjaxParams();
        params.put("vehicleID", vehicleId);
        params.put("conditionCode", PhoneUtil.getImei(getApplicationContext()));

        try {
            String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((username).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey((password).getBytes("UTF-8"), RSA_PUBLIC_KEY));
            params.put("input1", ec_username);
            params.put("input2", ec_pwd);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(this.mContext.getString(R.string.request_exception));
            return;
        }

        LogClass.WriteLogToSdCard(TAG, ConstantUtils.CLEAN_STATISTICS_URL);

        // 发送请求
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30000);
        fh.post(ConstantUtils.CLEAN_STATISTICS_URL, params, new AjaxCallBack<String>() {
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

                LogClass.WriteLogToSdCard(TAG, t);
                JSONObject jsonObject = JSONObject.parseObject(t);
                ResultInfo resultInfo = jsonObject.getObject("result", ResultInfo.class);
                if (resultInfo.getResultCode() != 0) {
                    // 请求失败
                    showShortToast(resultInfo.getResultMessage());
                } else {
                    // A null entity makes updateTotalInfo show zeros and a bronze medal with the
                    // dial at zero.
                    updateTotalInfo(null);
                }
            }
        });
    }

    private void updateMonthYearInfo(FuelStatistics fuelStatistics) {
        // Most fields show one decimal; the day count uses %d and the mileage is cast to int,
        // which truncates, so 123.9 shows as 123.
        averageMilleage.setText(String.format("%.1f", fuelStatistics.getAvgMileage()));
        totalCount.setText(String.format("%d", fuelStatistics.getCountDays()));
        averageFee.setText(String.format("%.1f", fuelStatistics.getAvgFee()));
        fuelFee.setText(String.format("%.1f", fuelStatistics.getFee()));
        fuel.setText(String.format("%.1f", fuelStatistics.getFuel()));
        averageConsume.setText(String.format("%.1f", fuelStatistics.getAvgMileageFee()));
        averageFuel.setText(String.format("%.1f", fuelStatistics.getAvgFuel()));
        milleage.setText(String.format("%d", (int) fuelStatistics.getMileage()));
    }

    private void updateTotalInfo(FuelTotalStatistics fuelTotalStatistics) {
        // Null means cleared: a zero-valued object is built so the labels and the dial show zero.
        if (fuelTotalStatistics == null) {
            fuelTotalStatistics = new FuelTotalStatistics();
            fuelTotalStatistics.setOilType(0);
            fuelTotalStatistics.setPrice(0.0);
            fuelTotalStatistics.setTotalMileage(0.0);
            fuelTotalStatistics.setTotalFee(0.0);
            fuelTotalStatistics.setAverFuelCons(0.0);
            fuelTotalStatistics.setRank(0);
        }

        // 油价类型
        totalReportOilType.setText(String.format("(%d#)", fuelTotalStatistics.getOilType()));
        // 油价
        totalReportOilPirce.setText(String.format("%.1f元", fuelTotalStatistics.getPrice()));
        // 总里程
        totalReportMilleage.setText(String.format("%.1fkm", fuelTotalStatistics.getTotalMileage()));
        // 总加气量
        totalReportFuel.setText(String.format("%.1fL", fuelTotalStatistics.getTotalFuel()));
        // 平均耗油量
        totalReportAverageFuel.setText(String.format("%.1fL/百公里", fuelTotalStatistics.getAverFuelCons()));
        // Rank 85 gives a ten-character string; the span from index 4 to length - 3 covers 85%,
        // skipping the four leading and three trailing characters.
        String rank = String.format("你已击败%d%%的车主", fuelTotalStatistics.getRank());
        SpannableStringBuilder style = new SpannableStringBuilder(rank);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#13b8f5")), 4, rank.length() - 3,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        totalReportRank.setText(style);
        // The rank doubles as dial progress on the 0 to 100 scale.
        dashBoardWithProgress(fuelTotalStatistics.getRank());
    }

    private void dashBoardWithProgress(int progress) {
        // 90 and up gives gold, 70 to 89 silver, below 70 bronze.
        if (progress >= 90) {
            medalImg.setImageResource(R.drawable.ic_report_gold);
            medalHintTxt.setText("(恭喜你获得冠军)");
        } else if (progress >= 70) {
            medalImg.setImageResource(R.drawable.ic_report_silver);
            medalHintTxt.setText("(恭喜你获得亚军)");
        } else {
            medalImg.setImageResource(R.drawable.ic_report_bronze);
            medalHintTxt.setText("(恭喜你获得季军)");
        }
        // The needle jumps without animation, and the panel is redrawn with a wedge for the same
        // value.
        updateIndicator(progress, false);
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_report_pan_white);
        Bitmap front = BitmapFactory.decodeResource(getResources(), R.drawable.bg_report_pan_blue);
        medalPanel.setImageBitmap(clipBitmap(background, front, progress));
    }

    private void startRegisterReceiver() {
        IntentFilter intent = new IntentFilter();
        // Listens only for this app-defined action.
        intent.addAction("broadcast.yx.net.changed");

        mContext.registerReceiver(receiver, intent);

        // Sets the warning bar from the current state at once, since the receiver only reacts to
        // later broadcasts.
        boolean isNetConnected = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
        warningAlertLayout.setVisibility(isNetConnected ? View.GONE : View.VISIBLE);
    }

    private void stopRegisterReceiver() {
        mContext.unregisterReceiver(receiver);
    }

    public class NetStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true extra shows the warning bar; false or a missing extra hides it.
            boolean res = intent.getBooleanExtra("broadcast.data", false);

            if (res) {
                warningAlertLayout.setVisibility(View.VISIBLE);
            } else {
                warningAlertLayout.setVisibility(View.GONE);
            }
        }
    }
}
