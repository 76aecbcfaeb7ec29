/*
 * Settings hub screen with a back button and three rows, each opening its own activity. initView
 * looks up the layout views and attaches listeners, and one shared listener tells the rows apart
 * by view id.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;

public class SecuritySettingActivity extends AppCompatActivity {

    public ImageView imgBack;
    public TextView headTitle;
    public LinearLayout tripManagerLayout;
    public LinearLayout diagnosisSettingLayout;
    public LinearLayout pwdVerifyLayout;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        mContext = this;
        initView();
    }

    /**
     * The views are found in the layout set in onCreate, so this must run after setContentView.
     */
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        tripManagerLayout = (LinearLayout) findViewById(R.id.trip_manager_layout);
        diagnosisSettingLayout = (LinearLayout) findViewById(R.id.diagnosis_setting_layout);
        pwdVerifyLayout = (LinearLayout) findViewById(R.id.pwd_verify_layout);
        headTitle.setText(R.string.title_activity_security_setting);
        tripManagerLayout.setOnClickListener(clickListener);
        diagnosisSettingLayout.setOnClickListener(clickListener);
        pwdVerifyLayout.setOnClickListener(clickListener);
    }

    /**
     * Ends this activity with finish, which returns to the screen below it on the back stack.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SecuritySettingActivity.this.finish();

        }
    };

    /**
     * One listener serves all three rows: the switch on getId picks the target activity, and a
     * view with any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trip_manager_layout:
                    startActivity(new Intent(SecuritySettingActivity.this, TripManagerActivity.class));
                    break;
                case R.id.diagnosis_setting_layout:
                    startActivity(new Intent(SecuritySettingActivity.
                            this, DiagnosisSettingActivity.class));
                    break;
                case R.id.pwd_verify_layout:
                    startActivity(new Intent(SecuritySettingActivity.this, PwdVerifyActivity.class));
                    break;
            }
        }
    };
}
