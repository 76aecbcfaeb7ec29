/*
 * Shows a page bundled with the app in a WebView, under a titled header with a back button.
 * initView loads the page once, when the screen is created.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;

public class ServiceProtocalActivity extends AppCompatActivity {

    public ImageView imgBack;
    public TextView headTitle;
    public WebView webView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_protocal);
        mContext = this;
        initView();
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.img_btn_back);
        imgBack.setOnClickListener(backClickListener);
        headTitle = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.web_system_help);
        headTitle.setText(R.string.title_activity_service_protocal);
        webView.loadUrl("file:///android_asset/html/serviceprotocal.html");
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ServiceProtocalActivity.this.finish();

        }
    };

}
