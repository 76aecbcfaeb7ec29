/*
 * Sends a new Wi-Fi name to a device at a fixed local address over HTTP. The edit box is prefilled
 * with the connected SSID, the store button is enabled only while text is present, and saving runs
 * setWifiName on the application's executor. setWifiName sends the name and parses the XML reply;
 * on a non-failure status it sends a second command. It then posts SET_SUCCESS or SET_FAILED to
 * handler, which closes the progress dialog and either exits or shows a toast. showConnectWIFINote
 * builds a dialog that offers to open the system Wi-Fi settings.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.widget.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeWifiNameActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int SET_SUCCESS = 2;
    private static final int SET_FAILED = 3;
    private ImageView back;
    private TextView storeBt;
    private EditText wifiNameEdit;
    private String wifiName;
    public LoadingDialog loadDialog;


    /**
     * Keeps the store button's clickability in step with the text: empty text disables and greys
     * it, and any text enables it. onClick checks isClickable, so this decides whether saving can
     * start.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                storeBt.setClickable(true);
                storeBt.setTextColor(Color.WHITE);
            } else {
                storeBt.setClickable(false);
                storeBt.setTextColor(0xffb1b1b1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_name);
        back = (ImageView) findViewById(R.id.change_wifi_name_pre);
        storeBt = (TextView) findViewById(R.id.change_wifi_name_store);
        wifiNameEdit = (EditText) findViewById(R.id.change_wifi_name_edit);
        back.setOnClickListener(this);
        storeBt.setOnClickListener(this);
        wifiNameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String SSID = wifiInfo.getSSID();
                // getSSID wraps a UTF-8 name in double quotes, so all quotes are stripped before
                // display. setText also fires the watcher, which enables the button for a
                // non-empty name.
                SSID = SSID.replace("\"", "");
                wifiNameEdit.setText(SSID);
                wifiNameEdit.setSelection(SSID.length());
                storeBt.setTextColor(Color.WHITE);
            } else {
                storeBt.setTextColor(0xffb1b1b1);
            }
        } else {
            storeBt.setTextColor(0xffb1b1b1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_wifi_name_pre:
                finish();
                break;
            case R.id.change_wifi_name_store:
                if (storeBt.isClickable()) {
                    wifiName = wifiNameEdit.getText().toString().trim();
                    // Trimming can leave an empty string even when the watcher enabled the button,
                    // for example three spaces, so this check still matters.
                    if (wifiName == null || wifiName.equals("")) {
                        Toast.makeText(this, "请输入wifi名称", Toast.LENGTH_SHORT).show();
                    } else {
                        // The request blocks on network I/O, so it runs on the shared executor
                        // instead of the main thread.
                        AppApplication.getInstance().getExec()
                                .execute(new MyRunnable());
                    }
                }
                break;
        }
    }

    /**
     * Created on the main thread during construction, so its callback runs there and may touch
     * views; every message first dismisses the progress dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            disShowProgress();
            switch (msg.what) {
                case SET_SUCCESS:
                    // On success, exitActivity is called on the application object and this screen
                    // finishes.
                    AppApplication.getInstance().exitActivity();
                    finish();
                    break;
                case SET_FAILED:
                    Toast.makeText(ChangeWifiNameActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            setWifiName();
        }
    }

    /**
     * Runs on a worker thread and reports only through handler. A null parse result or any
     * exception on the first request counts as failure. Status 1 is failure; any other status
     * triggers a second command whose errors are ignored, and SET_SUCCESS is posted regardless.
     */
    private void setWifiName() {
        // The name is percent-encoded and appended to the query string.
        String url = "http://192.168.1.254/?custom=1&cmd=3003&str=" + Uri.encode(wifiName);
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        WifiRespCmdAndStatus resp = null;
        try {
            Response response = call.execute();
            if (response != null) {
                try {
                    InputStream in = response.body().byteStream();
                    resp = Xmlparser.parserCmdAndStatus(in);
                } finally {
                    response.body().close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(SET_FAILED);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(SET_FAILED);
            return;
        }
        if (resp != null) {
            if (resp.getStatus() == 1) {
                handler.sendEmptyMessage(SET_FAILED);
            } else {
                url = "http://192.168.1.254/?custom=1&cmd=3018";
                request = new Request.Builder()
                        .url(url)
                        .build();
                call = mOkHttpClient.newCall(request);
                try {
                    // Only completion matters here; the body is closed unread.
                    call.execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(SET_SUCCESS);
            }
        } else handler.sendEmptyMessage(SET_FAILED);
    }


    public void showProgress() {
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null)
            loadDialog.dismiss();
    }

    /**
     * Shows the dialog before calling setContentView on its window, then gives it a transparent
     * background and 80% of the stored screen width, so a 1080 px screen gives 864 px. Confirm
     * opens the system Wi-Fi settings and dismisses the dialog; cancel only dismisses it.
     */
    private void showConnectWIFINote(String contentStr) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView) window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView) window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView) window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(i);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

}
