/*
 * Full-screen bottom popup that lets the user pick a licence-plate province abbreviation and a
 * letter from two LoopView wheels, then reports the pair to a listener. A Builder collects texts,
 * initial picks and the listener; the constructor inflates the views, fills both wheels and then
 * applies any initial province and letter. Wheel scrolls keep provincePos and cityPos current, and
 * confirm turns those positions back into strings with getVulue. showPopWin slides the picker in
 * from the bottom, and dismissPopWin slides it out and closes the window only when that animation
 * ends.
 */
package com.brinotia.pickerview.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotia.pickerview.LoopScrollListener;
import com.brinotia.pickerview.LoopView;
import com.brinotia.pickerview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：车牌省市选择的自定义底部弹出框，需要滑动效果
 * <br/>
 */
public class CarPlatPickerPopWin extends PopupWindow implements View.OnClickListener {

    /**
     * Root inflated view, sized to fill the window; a click that reaches this view itself counts
     * as cancel in onClick.
     */
    public View contentView;

    public Button cancelBtn;

    public Button confirmBtn;

    public TextView titleTxt;

    public LoopView provinceLoopView;

    public LoopView cityLoopView;

    /**
     * Only this inner container is animated on show and dismiss, so the full-screen root stays in
     * place while the picker slides.
     */
    public View pickerContainerV;

    private Context mContext;

    /**
     * Wheel indexes of the current province and letter, set by the scroll listeners and the
     * setSelected methods and read on confirm; both start at the first entry.
     */
    private int provincePos = 0;
    private int cityPos = 0;

    /**
     * Filled only by initPickerDates, and getIndex and getVulue look values up in these lists, so
     * they stay empty until initView has run.
     */
    List<String> provinceList = new ArrayList<>();

    List<String> cityList = new ArrayList<>();

    private OnCarPlatPickedListener mListener;



    private String textConfirm, textCancel, textTitle;
    private int colorCancel, colorConfirm;
    private int btnTextsize, viewTextSize;

    /**
     * The order matters: initView must fill the lists and create the wheels before the initial
     * province and letter are looked up and applied.
     */
    public CarPlatPickerPopWin(Builder builder) {
        this.textCancel = builder.textCancel;
        this.textConfirm = builder.textConfirm;
        this.textTitle = builder.textTitle;
        this.mContext = builder.context;
        this.mListener = builder.listener;

        this.colorCancel = builder.colorCancel;
        this.colorConfirm = builder.colorConfirm;
        this.btnTextsize = builder.btnTextSize;
        this.viewTextSize = builder.viewTextSize;

        initView();

        setSelectedProvinceDate(builder.dateProvinceChose);
        setSelectedCityDate(builder.dateCityChose);

    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_car_plat_picker, null);
        cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        titleTxt = (TextView) contentView.findViewById(R.id.txt_title);
        provinceLoopView = (LoopView) contentView.findViewById(R.id.picker_province);
        cityLoopView = (LoopView) contentView.findViewById(R.id.picker_city);
        pickerContainerV = contentView.findViewById(R.id.container_picker);

        // Each scroll selection overwrites the stored position, so confirm reports whatever the
        // wheels last settled on.
        provinceLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                provincePos = item;
            }
        });

        cityLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                cityPos = item;
            }
        });

        //初始化省份和城市数据
        initPickerDates();

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        contentView.setOnClickListener(this);

        // A null or empty text from the builder keeps the layout's own text.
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

        // The window fills the screen, which lets the root view receive clicks around the picker.
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Rebuilds both lists and re-seats both wheels at the stored positions; it runs once from
     * initView and again after each successful setSelected call, which is why the lists are
     * cleared first. The province list ends with 31 entries and the letter list with the 26
     * letters A to Z.
     */
    private void initPickerDates() {
        //构造省份和城市数据，重复调用时先清空
        provinceList.clear();
        cityList.clear();
        provinceList.add("京");
        provinceList.add("津");
        provinceList.add("沪");
        provinceList.add("渝");
        provinceList.add("冀");
        provinceList.add("豫");
        provinceList.add("云");
        provinceList.add("辽");
        provinceList.add("黑");
        provinceList.add("湘");
        provinceList.add("皖");
        provinceList.add("鲁");
        provinceList.add("新");
        provinceList.add("苏");
        provinceList.add("浙");
        provinceList.add("赣");
        provinceList.add("鄂");
        provinceList.add("桂");
        provinceList.add("甘");
        provinceList.add("晋");
        provinceList.add("蒙");
        provinceList.add("陕");
        provinceList.add("吉");
        provinceList.add("闽");
        provinceList.add("贵");
        provinceList.add("粤");
        provinceList.add("青");
        provinceList.add("藏");
        provinceList.add("川");
        provinceList.add("宁");
        provinceList.add("琼");

        cityList.add("A");
        cityList.add("B");
        cityList.add("C");
        cityList.add("D");
        cityList.add("E");
        cityList.add("F");
        cityList.add("G");
        cityList.add("H");
        cityList.add("I");
        cityList.add("J");
        cityList.add("K");
        cityList.add("L");
        cityList.add("M");
        cityList.add("N");
        cityList.add("O");
        cityList.add("P");
        cityList.add("Q");
        cityList.add("R");
        cityList.add("S");
        cityList.add("T");
        cityList.add("U");
        cityList.add("V");
        cityList.add("W");
        cityList.add("X");
        cityList.add("Y");
        cityList.add("Z");

        //省份
        provinceLoopView.setDataList((ArrayList) provinceList);
        provinceLoopView.setInitPosition(provincePos);

        cityLoopView.setDataList((ArrayList) cityList);
        cityLoopView.setInitPosition(cityPos);
    }

    /**
     * Null or empty input is ignored; otherwise the position becomes the string's index in the
     * list, or -1 if it is absent, and both wheels are rebuilt to show it.
     */
    public void setSelectedProvinceDate(String provinceStr) {
        if (!TextUtils.isEmpty(provinceStr)) {
            provincePos = getIndex(provinceStr, provinceList);
            initPickerDates();
        }
    }

    public void setSelectedCityDate(String cityStr) {
        if (!TextUtils.isEmpty(cityStr)) {
            cityPos = getIndex(cityStr, cityList);
            initPickerDates();
        }
    }


    /**
     * Scales by the display's scaledDensity and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 15 sp at 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int spToPx(Context context, int spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 获取值的索引，以便于在LoopView中定位
     */
    public static int getIndex(String cVlue, List<String> datas) {
        // Returns -1 for a null or empty list, and indexOf also gives -1 when the value is not
        // present.
        if (datas == null || datas.size() < 1) {
            return -1;
        }
        return datas.indexOf(cVlue);
    }

    /**
     * 获取对应index的value
     */
    public static String getVulue(int index, List<String> datas) {
        // Null for a null or empty list or an index at or past the end; a negative index, such as
        // the -1 from getIndex for an unknown value, falls back to the first entry.
        if (datas == null || datas.size() < 1 || datas.size() <= index) {
            return null;
        }
        if (index < 0) {
            return datas.get(0);
        }
        return datas.get(index);
    }

    /**
     * 显示弹窗
     */
    public void showPopWin(Activity activity) {
        if (null != activity) {
            // Deltas are relative to the container's own size: Y goes from 1, one full height
            // below, to 0, so the picker rises into place.
            TranslateAnimation trans = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0
            );

            // The window is shown over the activity's decor view, anchored at the bottom, and the
            // container's 400 ms slide starts after it.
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
        // Y goes from 0 to 1, moving the picker down by its own height and speeding up as it goes.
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

            // dismiss runs only once the slide ends, so the window stays visible for the whole 400
            // ms.
            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        pickerContainerV.startAnimation(trans);
    }

    @Override
    public void onClick(View v) {
        // Cancel and a click on the root both close the popup without calling the listener.
        if (v == contentView || v == cancelBtn) {
            dismissPopWin();
        } else if (v == confirmBtn) {
            if (null != mListener) {
                // Reports the chosen strings, not indexes; getVulue gives null only for a position
                // at or past the end of its list.
                mListener.onCarPlatPickCompleted(getVulue(provincePos, provinceList), getVulue(cityPos, cityList));
            }
            dismissPopWin();
        }
    }


    public interface OnCarPlatPickedListener {
        void onCarPlatPickCompleted(String province, String city);
    }

    /**
     * Context and listener come in through the constructor and every other setting has a default;
     * each setter returns the builder for chaining. A null listener is allowed, and confirm then
     * just closes.
     */
    public static class Builder {
        //context
        private Context context;
        //回调接口
        private OnCarPlatPickedListener listener;
        //按钮和标题的文字内容
        private String textCancel = "Cancel";
        private String textConfirm = "Confirm";
        private String textTitle = "Hint";
        //按钮颜色
        private int colorCancel = Color.parseColor("#999999");
        private int colorConfirm = Color.parseColor("#303F9F");
        private int btnTextSize = 16;//text btnTextsize of cancel and confirm button
        private int viewTextSize = 25;
        //初始化选中的省份和城市
        private String dateProvinceChose,dateCityChose;


        public Builder(Context context, OnCarPlatPickedListener listener) {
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

        public Builder dateProvinceChose(String dateProvinceChose) {
            this.dateProvinceChose = dateProvinceChose;
            return this;
        }

        public Builder dateCityChose(String dateCityChose) {
            this.dateCityChose = dateCityChose;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder btnTextSize(int textSize) {
            this.btnTextSize = textSize;
            return this;
        }

        public Builder viewTextSize(int textSize) {
            this.viewTextSize = textSize;
            return this;
        }

        public CarPlatPickerPopWin build() {
            return new CarPlatPickerPopWin(this);
        }


    }
}
