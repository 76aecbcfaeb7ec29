/*
 * Shows a single switch that mirrors a boolean saved through `SiginPreferenceUtil` for controlling
 * the car. The switch starts at the saved value, and every change the user makes is written back
 * at once, with no confirmation step. The back arrow closes the screen.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.utils.SiginPreferenceUtil;
import com.eldatro.app.widget.SlipButton;

public class PwdVerifyActivity extends AppCompatActivity {
    private Context mContext;
    private SiginPreferenceUtil siginPreferenceUtil;
    public ImageView imgBack;
    public SlipButton slipButton;
    public TextView headTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_verify);
        mContext = this;
        // Created before `initView`, because `initView` reads the saved value through it.
        siginPreferenceUtil = SiginPreferenceUtil.getInstance(getApplicationContext());
        initView();

    }
    private void initView() {
        imgBack = (ImageView) this.findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);

        headTitle = (TextView) this.findViewById(R.id.txt_title);
        slipButton=(SlipButton)this.findViewById(R.id.setting_switch);
        headTitle.setText(R.string.title_activity_pwd_verify);
        slipButton.SetOnChangedListener(onChangedListener);
        // The switch starts from the saved value, so the screen reflects the last choice across
        // launches.
        boolean controlPwd=siginPreferenceUtil.getControlCarStatus();
        slipButton.setCheck(controlPwd);
    }

    private SlipButton.OnChangedListener onChangedListener=new  SlipButton.OnChangedListener (){

        @Override
        public void OnChanged(SlipButton view, boolean checkState) {
            // Each change is saved immediately; there is no separate save or cancel.
            siginPreferenceUtil.setControlCarStatus(checkState);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaving does not need to save anything, because every change was already stored.
            finish();
        }
    };

}
