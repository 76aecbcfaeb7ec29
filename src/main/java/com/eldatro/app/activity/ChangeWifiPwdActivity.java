/*
 * Lets the user enter and confirm a new Wi-Fi password, then sends it to the device over HTTP. Two
 * text watchers keep the save button clickable only while both fields hold at least eight
 * characters and match. The click handler checks the trimmed input again, stores it in wifiPwd,
 * shows a loading dialog the user cannot cancel, and runs setWifiPWD on the application's
 * executor. That worker parses the XML reply and posts SET_SUCCESS or SET_FAILED to a main-thread
 * handler, which dismisses the dialog and either finishes or shows a toast.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeWifiPwdActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes the worker thread posts to handler; handleMessage ignores any other value,
     * apart from dismissing the dialog.
     */
    private static final int SET_SUCCESS = 0x2;
    private static final int SET_FAILED = 0x3;
    private ImageView back;
    private TextView storeBt;
    private EditText wifiPwdInputEdit;
    private EditText wifiPwdConfirmEdit;
    private String inputPwd = "";
    private String confirmPwd = "";
    /**
     * Written on the main thread just before the executor task is queued, and read by setWifiPWD
     * on the worker thread.
     */
    public String wifiPwd = null;
    public LoadingDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_pwd);
        back = (ImageView) findViewById(R.id.change_wifi_pwd_pre);
        storeBt = (TextView) findViewById(R.id.change_wifi_pwd_store);
        wifiPwdInputEdit = (EditText) findViewById(R.id.change_wifi_pwd_edit);
        wifiPwdConfirmEdit = (EditText) findViewById(R.id.change_wifi_pwd_confirm_edit);

        back.setOnClickListener(this);
        storeBt.setOnClickListener(this);
        wifiPwdInputEdit.addTextChangedListener(inputTextWatcher);
        wifiPwdConfirmEdit.addTextChangedListener(confirmTextWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_wifi_pwd_pre:
                this.finish();
                break;
            case R.id.change_wifi_pwd_store:
                // setOnClickListener makes the button clickable, so it stays clickable until
                // either watcher first runs; the checks below still reject empty, short or
                // mismatched input.
                if (storeBt.isClickable()) {
                    inputPwd = wifiPwdInputEdit.getText().toString().trim();

                    // The input is trimmed here, unlike in the watchers, so "  abc1234 " enables
                    // the button by length but trims to seven characters and is rejected.
                    if (inputPwd == null || inputPwd.equals("")) {
                        Toast.makeText(ChangeWifiPwdActivity.this, "请输入新wifi密码", Toast.LENGTH_SHORT).show();
                    } else if (inputPwd.length() < 8) {
                        Toast.makeText(ChangeWifiPwdActivity.this, "输入的新wifi密码长度必须大于8", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmPwd = wifiPwdConfirmEdit.getText().toString().trim();
                        if (confirmPwd == null || confirmPwd.equals("")) {
                            Toast.makeText(ChangeWifiPwdActivity.this, "请确认新wifi密码", Toast.LENGTH_SHORT).show();
                        } else if (!confirmPwd.equals(inputPwd)) {
                            Toast.makeText(ChangeWifiPwdActivity.this, "两次输入密码不同", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is shown before the task is queued, so the handler always
                            // has a dialog to dismiss when the result arrives.
                            wifiPwd = confirmPwd;
                            showProgress();
                            // The blocking HTTP call runs on the shared executor, because
                            // synchronous network I/O is not allowed on the main thread.
                            AppApplication.getInstance().getExec().execute(new MyRunnable());
                        }
                    }
                }
                break;
        }
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // More than seven means at least eight characters. Each watcher reads the other field,
            // so the button reflects both fields whichever one changed: input "12345678" with
            // confirm "1234567" stays disabled until the eighth matching character is typed.
            if (editable.length() > 7) {
                // This overwrites the shared confirmPwd field, but onClick reads it again before
                // use.
                confirmPwd = wifiPwdConfirmEdit.getText().toString();
                if (confirmPwd == null || confirmPwd.length() <= 7 || !(editable.toString().equals(confirmPwd))) {
                    storeBt.setClickable(false);
                    storeBt.setTextColor(0xFFB1B1B1);
                } else {
                    storeBt.setClickable(true);
                    storeBt.setTextColor(0xFFFFFFFF);
                }
            } else {
                storeBt.setClickable(false);
                storeBt.setTextColor(0xFFB1B1B1);
            }
        }
    };

    private TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This mirrors inputTextWatcher with the roles of the two fields swapped.
            if (editable.length() > 7) {
                inputPwd = wifiPwdInputEdit.getText().toString();
                if (inputPwd == null || inputPwd.length() <= 7 || !(editable.toString().equals(inputPwd))) {
                    storeBt.setClickable(false);
                    storeBt.setTextColor(0xFFB1B1B1);
                } else {
                    storeBt.setClickable(true);
                    storeBt.setTextColor(0xFFFFFFFF);
                }
            } else {
                storeBt.setClickable(false);
                storeBt.setTextColor(0xFFB1B1B1);
            }
        }
    };

    /**
     * This wraps setWifiPWD so it can be handed to the application's executor.
     */
    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            setWifiPWD();
        }
    }
    /*
		设置wifi密码
		http://192.168.1.254/?custom=1&cmd=3004&str=wifi_password
     */

    private void setWifiPWD() {
        // Uri.encode percent-encodes the password so that characters such as & or spaces cannot
        // break the query string; for example, "a&b c" becomes "a%26b%20c".
        String url = "http://192.168.1.254/?custom=1&cmd=3004&str=" + Uri.encode(wifiPwd);
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        final Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        WifiRespCmdAndStatus wifiRespCmdAndStatus = null;
        try {
            // execute() blocks this worker thread until the reply arrives, and the finally block
            // closes the body even if parsing throws.
            Response response = call.execute();
            if (response != null) {
                try {
                    wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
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

        // A null result (no response, or a parse that yields null) counts as failure. A status of
        // 1 also means failure, and every other status value leads to the follow-up request.
        if (wifiRespCmdAndStatus != null) {
            if (wifiRespCmdAndStatus.getStatus() == 0x1) {
                handler.sendEmptyMessage(SET_FAILED);
            } else {
                // The second command reuses the same client, and its outcome does not matter: its
                // errors are only printed and SET_SUCCESS is posted regardless.
                url = "http://192.168.1.254/?custom=1&cmd=3018";
                final Request request2 = new Request.Builder().url(url).build();
                final Call call2 = mOkHttpClient.newCall(request2);
                try {
                    call2.execute().body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(SET_SUCCESS);
            }
        } else {
            handler.sendEmptyMessage(SET_FAILED);
        }

    }

    /**
     * The handler is built when the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may touch views. It dismisses the dialog before acting on the
     * result.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            disShowProgress();
            switch (message.what) {
                case SET_SUCCESS:
                    // On success the application's exitActivity is called, and then this screen
                    // closes itself as well.
                    AppApplication.getInstance().exitActivity();
                    ChangeWifiPwdActivity.this.finish();
                    break;
                case SET_FAILED:
                    Toast.makeText(ChangeWifiPwdActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Each call creates a new dialog, and disShowProgress dismisses only the most recent one.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Shows a custom note dialog whose confirm button opens the system Wi-Fi settings.
     */
    private void showConnectWIFINote(String contentStr) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() comes first because AlertDialog installs its own layout on first show. Setting
        // the window content afterwards replaces that layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView) window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView) window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView) window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the stored screen width; for example, 1080 gives 864 pixels.
        lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                ChangeWifiPwdActivity.this.startActivity(intent);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }
}
