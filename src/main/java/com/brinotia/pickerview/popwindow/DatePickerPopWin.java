package com.brinotia.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.brinotia.pickerview.LoopScrollListener;
import com.brinotia.pickerview.LoopView;
import com.brinotia.pickerview.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Description：年月日选择的自定义底部弹出框，需要滑动效果
 * <br/>
 * Three wheels (year, month, day); the day wheel follows the number of days of the chosen year
 * and month. The month or both month and day can be hidden; the hidden wheels keep the preset
 * values and are still reported on confirm.
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

    private static final int MIN_YEAR = 1900;

    public View contentView;

    public Button cancelBtn;

    public Button confirmBtn;

    public TextView titleTxt;

    public LoopView yearLoopView;

    public LoopView monthLoopView;

    public LoopView dayLoopView;

    public View pickerContainerV;

    private Context mContext;

    private int maxYear;

    private int yearPos = 0;
    private int monthPos = 0;
    private int dayPos = 0;

    ArrayList<String> yearList = new ArrayList<>();

    ArrayList<String> monthList = new ArrayList<>();

    ArrayList<String> dayList = new ArrayList<>();

    private OnDatePickedListener mListener;

    private String textConfirm, textCancel, textTitle;
    private boolean hideDay, hideDayMonth;

    /**
     * The preset date decides the starting positions, so it is read before the wheels are filled.
     */
    public DatePickerPopWin(Builder builder) {
        this.textCancel = builder.textCancel;
        this.textConfirm = builder.textConfirm;
        this.textTitle = builder.textTitle;
        this.mContext = builder.context;
        this.mListener = builder.listener;
        this.hideDay = builder.hideDay;
        this.hideDayMonth = builder.hideDayMonth;
        this.maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

        setSelectedDate(builder.dateChose);
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_date_picker, null);
        cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        titleTxt = (TextView) contentView.findViewById(R.id.txt_title);
        yearLoopView = (LoopView) contentView.findViewById(R.id.picker_year);
        monthLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
        dayLoopView = (LoopView) contentView.findViewById(R.id.picker_day);
        pickerContainerV = contentView.findViewById(R.id.container_picker);

        // A new year or month can change the number of days, so both re-fill the day wheel.
        yearLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                yearPos = item;
                initDayPickerView();
            }
        });

        monthLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                monthPos = item;
                initDayPickerView();
            }
        });

        dayLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                dayPos = item;
            }
        });

        initPickerViews();
        initDayPickerView();

        if (hideDayMonth) {
            monthLoopView.setVisibility(View.GONE);
            dayLoopView.setVisibility(View.GONE);
        } else if (hideDay) {
            dayLoopView.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The content view fills the whole screen, so a tap outside the buttons cancels.
        contentView.setOnClickListener(this);

        if (!TextUtils.isEmpty(textConfirm)) {
            confirmBtn.setText(textConfirm);
        }
        if (!TextUtils.isEmpty(textCancel)) {
            cancelBtn.setText(textCancel);
        }
        if (!TextUtils.isEmpty(textTitle)) {
            titleTxt.setText(textTitle);
        }

        setTouchable(true);
        setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.FadeInPopWin);

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Years MIN_YEAR to next year, months 01 to 12.
     */
    private void initPickerViews() {
        yearList.clear();
        for (int i = MIN_YEAR; i <= maxYear; i++) {
            yearList.add(String.valueOf(i));
        }
        monthList.clear();
        for (int i = 1; i <= 12; i++) {
            monthList.add(format2LenStr(i));
        }
        yearLoopView.setDataList(yearList);
        yearLoopView.setInitPosition(yearPos);
        monthLoopView.setDataList(monthList);
        monthLoopView.setInitPosition(monthPos);
    }

    /**
     * Fills the day wheel with the days of the chosen month; a day past its end moves to the last
     * day (31 March to February gives 28 or 29).
     */
    private void initDayPickerView() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(MIN_YEAR + yearPos, monthPos, 1);
        int dayMaxInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        dayList.clear();
        for (int i = 1; i <= dayMaxInMonth; i++) {
            dayList.add(format2LenStr(i));
        }
        if (dayPos >= dayMaxInMonth) {
            dayPos = dayMaxInMonth - 1;
        }
        dayLoopView.setDataList(dayList);
        dayLoopView.setInitPosition(dayPos);
    }

    /**
     * Sets the starting positions from a "yyyy-MM-dd" date. An empty or unparsable value means
     * today; a year outside the wheel's range is moved to its nearest end.
     */
    private void setSelectedDate(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = Math.max(MIN_YEAR, Math.min(maxYear, calendar.get(Calendar.YEAR)));
        yearPos = year - MIN_YEAR;
        monthPos = calendar.get(Calendar.MONTH);
        dayPos = calendar.get(Calendar.DAY_OF_MONTH) - 1;
    }

    /**
     * 两位数字的字符串，不足两位前面补0
     */
    private static String format2LenStr(int num) {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * 显示弹窗
     */
    public void showPopWin(Activity activity) {
        if (null != activity) {
            // The container slides up from one full height of its own below its resting place.
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0
            );

            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            trans.setDuration(400);
            trans.setInterpolator(new AccelerateDecelerateInterpolator());
            pickerContainerV.startAnimation(trans);
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismissPopWin() {
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1
        );

        trans.setDuration(400);
        trans.setInterpolator(new AccelerateInterpolator());
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss waits for the slide-out to finish.
                dismiss();
            }
        });
        pickerContainerV.startAnimation(trans);
    }

    @Override
    public void onClick(View v) {
        if (v == contentView || v == cancelBtn) {
            dismissPopWin();
        } else if (v == confirmBtn) {
            if (null != mListener) {
                int year = MIN_YEAR + yearPos;
                int month = monthPos + 1;
                int day = dayPos + 1;
                String dateDesc = year + "-" + format2LenStr(month) + "-" + format2LenStr(day);
                mListener.onDatePickCompleted(year, month, day, dateDesc);
            }
            dismissPopWin();
        }
    }

    /**
     * month and day count from 1; dateDesc is the same date as "yyyy-MM-dd".
     */
    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    /**
     * The context and listener are required; the texts have defaults, no wheel is hidden and the
     * preset date defaults to null, meaning today.
     */
    public static class Builder {
        //context
        private Context context;
        //回调接口
        private OnDatePickedListener listener;
        //按钮和标题的文字内容
        private String textCancel = "Cancel";
        private String textConfirm = "Confirm";
        private String textTitle = "Hint";
        //隐藏日，或者隐藏月和日
        private boolean hideDay = false;
        private boolean hideDayMonth = false;
        //初始化选中的日期 yyyy-MM-dd
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textTitle(String textTitle) {
            this.textTitle = textTitle;
            return this;
        }

        public Builder hideDay(boolean hideDay) {
            this.hideDay = hideDay;
            return this;
        }

        public Builder hideDayMonth(boolean hideDayMonth) {
            this.hideDayMonth = hideDayMonth;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }
    }
}
