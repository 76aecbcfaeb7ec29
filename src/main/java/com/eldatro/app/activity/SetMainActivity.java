/*
 * Shows and edits the settings of a device reached over HTTP on the local network, with background
 * requests and main-thread updates. Each network action runs as a MyRunnable on the application's
 * executor, selected by a view id or GET_FINISH, while a LoadingDialog blocks input. Results come
 * back through two main-thread Handlers: handler refreshes the screen from the status map saved in
 * PreferenceUtil or finishes the activity, and sethandler reports a command's success or failure.
 * The fields map, totalSize and availableSize are written by the background methods and read by
 * showPars after a message arrives.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.bean.WifiRespCmdStatusAndValue;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.utils.ParsStatusShowText;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.utils.StoreSize;
import com.eldatro.app.widget.LoadingDialog;
import com.eldatro.app.widget.SwitchButton;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SetMainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SetMainActivity";
    private ImageView back;
    private RelativeLayout wifiNameItem, wifiPWDItem, photoSizeItem, recordSizeItem, recordLengthItem, moreSetItem;
    private TextView photoSizeTxt, recordSizeTxt, recordLengthTxt, availableCapacity, tfCardTotalSize, formatBt, restoreDefaultBt;
    private SwitchButton recordMoveDetection, recordAudio, waterMark;
    private PreferenceUtil preferenceUtil;
    /**
     * Latest status snapshot, keyed by CommandCode constants. It is replaced on the main thread
     * from preferences and on the worker thread by setCheckChanged and setSystemReset.
     */
    private Map<Integer, Integer> map;
    /**
     * Storage sizes from the device. Each stays at its previous value, 0 at first, when a request
     * or a number parse fails.
     */
    private long totalSize = 0, availableSize = 0;
    /**
     * True only when the last loaded status map had at least one entry. The photo size, record
     * size and record length pickers open only while it is true.
     */
    private boolean isConnect = false;
    /**
     * Used both as the MyRunnable id for the initial load and as the handler message meaning
     * "status is stored, refresh the screen".
     */
    private static final int GET_FINISH = 0;
    private static final int FINISH_ACTIVITY = 1;
    /**
     * Set by getCurrentPar when the status list reports a recording value of 1, so that the
     * request with par=0 on the same cmd as startRecord is sent before sizes are read.
     */
    private boolean isNeedStopRecord;
    private Map<Integer, Integer> cmdAndStatusMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_main);
        // Registered under TAG so the FINISH_ACTIVITY branch can remove the same entry when the
        // screen closes.
        AppApplication.getInstance().addActivity(TAG, this);
        back = (ImageView) findViewById(R.id.set_main_pre);
        wifiNameItem = (RelativeLayout) findViewById(R.id.set_main_wifi_name_item);
        wifiPWDItem = (RelativeLayout) findViewById(R.id.set_main_wifi_pwd_item);
        photoSizeItem = (RelativeLayout) findViewById(R.id.set_main_photo_size_item);
        photoSizeTxt = (TextView) findViewById(R.id.set_main_photo_size_txt);
        recordSizeItem = (RelativeLayout) findViewById(R.id.set_main_record_size_item);
        recordSizeTxt = (TextView) findViewById(R.id.set_main_record_size_txt);
        recordLengthItem = (RelativeLayout) findViewById(R.id.set_main_record_length_item);
        recordLengthTxt = (TextView) findViewById(R.id.set_main_length_size_txt);
        recordMoveDetection = (SwitchButton) findViewById(R.id.record_move_detection_sb);
        recordAudio = (SwitchButton) findViewById(R.id.record_audio_sb);
        waterMark = (SwitchButton) findViewById(R.id.record_watermark_sb);
        moreSetItem = (RelativeLayout) findViewById(R.id.set_main_more_set_item);
        tfCardTotalSize = (TextView) findViewById(R.id.set_main_tfcard_total_size_txt);
        availableCapacity = (TextView) findViewById(R.id.set_main_available_capacity_txt);
        formatBt = (TextView) findViewById(R.id.set_main_format_bt);
        restoreDefaultBt = (TextView) findViewById(R.id.set_main_restore_default_bt);

        back.setOnClickListener(this);
        wifiNameItem.setOnClickListener(this);
        wifiPWDItem.setOnClickListener(this);
        photoSizeItem.setOnClickListener(this);
        recordSizeItem.setOnClickListener(this);
        recordLengthItem.setOnClickListener(this);
        formatBt.setOnClickListener(this);
        restoreDefaultBt.setOnClickListener(this);
        moreSetItem.setOnClickListener(this);
        // The three switches share one listener that sends a request per toggle. showPars and
        // sethandler therefore change them with setCheckedImmediatelyNoEvent so that they do not
        // send a request of their own.
        recordMoveDetection.setOnCheckedChangeListener(onCheckedChangeListener);
        recordAudio.setOnCheckedChangeListener(onCheckedChangeListener);
        waterMark.setOnCheckedChangeListener(onCheckedChangeListener);
        preferenceUtil = PreferenceUtil.getInstance(this.getApplicationContext());
        // Loads device state on the worker thread. The progress dialog shown here is dismissed
        // when getCurrentPar posts GET_FINISH.
        AppApplication.getInstance().getExec().execute(new MyRunnable(null, GET_FINISH));
        showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from preferences only while the application-wide flag is set, then clears it, so
        // each change causes one reload on return to this screen.
        if (AppApplication.isSetChanged) {
            map = preferenceUtil.getCmdsAndStatus();
            if (map != null && map.size() >= 1) {
                isConnect = true;
                showPars();
            } else {
                isConnect = false;
            }
            AppApplication.isSetChanged = false;
        }
    }

    /**
     * Back is redirected through startRecord, so the activity finishes only after the record
     * command has been attempted. Only back is consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppApplication.getInstance().getExec().execute(new MyRunnable(null, R.id.set_main_pre));
            showProgress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the stored status onto the views. Each value is applied only when it is non-null and
     * within the range its display helper accepts; otherwise the view keeps its current text or
     * state.
     */
    private void showPars() {
        tfCardTotalSize.setText(StoreSize.formatFileSize(totalSize, false));
        availableCapacity.setText(StoreSize.formatFileSize(availableSize, false));
        Integer photoSizeStatus = map.get(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
        // For example, a stored photo size of 5 updates the text, while 8 or a missing key leaves
        // the previous text in place.
        if (photoSizeStatus != null && photoSizeStatus >= 0 && photoSizeStatus <= 7) {
            photoSizeTxt.setText(ParsStatusShowText.getPhotoParsStatusShowText(photoSizeStatus));
        }

        Integer recordSizeStatus = map.get(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
        if (recordSizeStatus != null && recordSizeStatus >= 0 && recordSizeStatus <= 3) {
            recordSizeTxt.setText(ParsStatusShowText.getVideoParsStatusShowText(recordSizeStatus));
        }

        Integer recordLengthStatus = map.get(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
        if (recordLengthStatus != null && recordLengthStatus >= 0 && recordLengthStatus <= 3) {
            recordLengthTxt.setText(ParsStatusShowText.getRecordLengthParsStatusShowText(recordLengthStatus));
        }

        Integer recordMoveDetectionSt = map.get(CommandCode.WIFIAPP_CMD_MOTION_DET);
        if (recordMoveDetectionSt != null && recordMoveDetectionSt >= 0 && recordMoveDetectionSt <= 1) {
            // 0 means unchecked and 1 means checked. The NoEvent setter keeps the shared listener
            // from treating this refresh as a user toggle and sending a request.
            if (recordMoveDetectionSt == 0) {
                recordMoveDetection.setCheckedImmediatelyNoEvent(false);
            } else {
                recordMoveDetection.setCheckedImmediatelyNoEvent(true);
            }
        }

        Integer recordAudioSt = map.get(CommandCode.WIFIAPP_CMD_MOVIE_AUDIO);
        if (recordAudioSt != null && recordAudioSt >= 0 && recordAudioSt <= 1) {
            if (recordAudioSt == 0) {
                recordAudio.setCheckedImmediatelyNoEvent(false);
            } else {
                recordAudio.setCheckedImmediatelyNoEvent(true);
            }
        }

        Integer watermarkSt = map.get(CommandCode.WIFIAPP_CMD_DATEIMPRINT);
        if (watermarkSt != null && watermarkSt >= 0 && watermarkSt <= 1) {
            if (watermarkSt == 0) {
                waterMark.setCheckedImmediatelyNoEvent(false);
            } else {
                waterMark.setCheckedImmediatelyNoEvent(true);
            }
        }
        tfCardTotalSize.setText(StoreSize.formatFileSize(totalSize, false));
        availableCapacity.setText(StoreSize.formatFileSize(availableSize, false));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_main_pre://返回到预览主界面
                AppApplication.getInstance().getExec().execute(new MyRunnable(null, R.id.set_main_pre));
                showProgress();
                break;
            case R.id.set_main_wifi_name_item://跳转到wifi更改名字页面
                Intent intent = new Intent();
                intent.setClass(this, ChangeWifiNameActivity.class);
                startActivity(intent);
                break;
            case R.id.set_main_wifi_pwd_item://跳转到wifi更改密码页面
                Intent intent1 = new Intent();
                intent1.setClass(this, ChangeWifiPwdActivity.class);
                startActivity(intent1);
                break;
            case R.id.set_main_photo_size_item://跳转到选择分辨率界面
                // A null map, an offline state or an out-of-range value makes the tap do nothing.
                Integer photoSizeStatus = map != null ? map.get(CommandCode.WIFIAPP_CMD_CAPTURESIZE) : null;
                if (isConnect && photoSizeStatus != null && photoSizeStatus >= 0 && photoSizeStatus <= 7) {
                    Intent intent11 = new Intent();
                    // The picker receives which of three lists to show (1 photo, 2 record size, 3
                    // record length) and the current index. For example, a stored record size of 2
                    // sends which=2 and selectedId=2.
                    intent11.putExtra("which", 1);
                    intent11.putExtra("selectedId", photoSizeStatus.intValue());
                    intent11.setClass(this, ResolutionRatioActivity.class);
                    startActivity(intent11);
                }
                break;
            case R.id.set_main_record_size_item://跳转到选择录像大小界面
                Integer recordSizeStatus = map != null ? map.get(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE) : null;
                if (isConnect && recordSizeStatus != null && recordSizeStatus >= 0 && recordSizeStatus <= 3) {
                    Intent intent12 = new Intent();
                    intent12.putExtra("which", 2);
                    intent12.putExtra("selectedId", recordSizeStatus.intValue());
                    intent12.setClass(this, ResolutionRatioActivity.class);
                    startActivity(intent12);
                }
                break;
            case R.id.set_main_record_length_item://跳转到选择录像长度界面
                Integer recordLengthStatus = map != null ? map.get(CommandCode.WIFIAPP_CMD_CYCLIC_REC) : null;
                if (isConnect && recordLengthStatus != null && recordLengthStatus >= 0 && recordLengthStatus <= 3) {
                    Intent intent13 = new Intent();
                    intent13.putExtra("which", 3);
                    intent13.putExtra("selectedId", recordLengthStatus.intValue());
                    intent13.setClass(this, ResolutionRatioActivity.class);
                    startActivity(intent13);
                }
                break;
            case R.id.set_main_more_set_item://跳转到更多设置界面
                Intent intent2 = new Intent();
                intent2.setClass(this, MoreSetMainActivity.class);
                startActivity(intent2);

                break;
            case R.id.set_main_format_bt://格式化tf卡
                // Formatting and reset run only after the user confirms in the dialog, which
                // passes this view id on to MyRunnable.
                showFormatAndResetNote("是否格式化记录仪的SD卡", R.id.set_main_format_bt);
                break;
            case R.id.set_main_restore_default_bt://恢复默认设置
                showFormatAndResetNote("是否恢复默认设置", R.id.set_main_restore_default_bt);
                break;
        }
    }

    /**
     * Builds the command URL from the new checked state and runs it on the worker thread. The view
     * id travels with the task, so the reply can be matched back to the same switch in sethandler.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.record_move_detection_sb:
                    String movedetectionURL;
                    if (isChecked) {
                        // par=1 is sent for checked and par=0 for unchecked; the same pattern
                        // holds for the audio and watermark switches below.
                        movedetectionURL = "http://192.168.1.254/?custom=1&cmd=2006&par=1";
                    } else {
                        movedetectionURL = "http://192.168.1.254/?custom=1&cmd=2006&par=0";
                    }
                    AppApplication.getInstance().getExec().execute(new MyRunnable(movedetectionURL, buttonView.getId()));
                    showProgress();

                    break;
                case R.id.record_audio_sb:
                    String audioURL;
                    if (isChecked) {
                        audioURL = "http://192.168.1.254/?custom=1&cmd=2007&par=1";
                    } else {
                        audioURL = "http://192.168.1.254/?custom=1&cmd=2007&par=0";
                    }
                    AppApplication.getInstance().getExec().execute(new MyRunnable(audioURL, buttonView.getId()));
                    showProgress();
                    break;
                case R.id.record_watermark_sb:
                    String watermarkURL;
                    if (isChecked) {
                        watermarkURL = "http://192.168.1.254/?custom=1&cmd=2008&par=1";
                    } else {
                        watermarkURL = "http://192.168.1.254/?custom=1&cmd=2008&par=0";
                    }
                    AppApplication.getInstance().getExec().execute(new MyRunnable(watermarkURL, buttonView.getId()));
                    showProgress();
                    break;
            }
        }
    };

    /**
     * Receives command results on the main thread. msg.what is the view id that started the
     * command, and arg1 is the device status, with 0 counted as success.
     */
    private Handler sethandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every reply ends the progress shown when the command began, whether it succeeded or
            // not.
            disShowProgress();
            switch (msg.what) {
                case R.id.record_move_detection_sb:
                    if (msg.arg1 == 0) {
                        Toast.makeText(SetMainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetMainActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        // On failure the switch is flipped back without an event. For example, if
                        // audio was turned on and no status came back, arg1 is 1, so the switch is
                        // set back to off and no new request is sent.
                        recordMoveDetection.setCheckedImmediatelyNoEvent(recordMoveDetection.isChecked() ? false : true);
                    }
                    break;
                case R.id.record_audio_sb:
                    if (msg.arg1 == 0) {
                        Toast.makeText(SetMainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetMainActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        recordAudio.setCheckedImmediatelyNoEvent(recordAudio.isChecked() ? false : true);
                    }
                    break;
                case R.id.record_watermark_sb:
                    if (msg.arg1 == 0) {
                        Toast.makeText(SetMainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetMainActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        waterMark.setCheckedImmediatelyNoEvent(waterMark.isChecked() ? false : true);
                    }
                    break;
                // Format and reset have no control state to roll back, so only the outcome toast
                // is shown.
                case R.id.set_main_format_bt:
                    if (msg.arg1 == 0) {
                        Toast.makeText(SetMainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetMainActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.set_main_restore_default_bt:
                    if (msg.arg1 == 0) {
                        Toast.makeText(SetMainActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SetMainActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            return true;
        }
    });

    /**
     * Sends one switch command, then re-reads the full status list and saves it to preferences.
     * The reply reaches sethandler as a message whose what is which and whose arg1 is the parsed
     * status.
     */
    private void setCheckChanged(String url, int which) {
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        WifiRespCmdAndStatus cmdAndStatu = null;
        Response response;
        try {
            response = call.execute();
            if (response != null) {
                cmdAndStatu = Xmlparser.parserCmdAndStatus(response.body().byteStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reuses the url parameter for the status-list request, so the saved map reflects the
        // device after the change.
        url = "http://192.168.1.254/?custom=1&cmd=3014";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                map = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
                if (map != null && map.size() > 0) {
                    preferenceUtil.setCmdsAndStatus(map);

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or unparsable reply yields arg1 = 1, which sethandler reports as failure.
        Message msg = new Message();
        if (cmdAndStatu != null) {
            msg.arg1 = cmdAndStatu.getStatus();
        } else {
            msg.arg1 = 1;
        }

        msg.what = which;
        sethandler.sendMessage(msg);
    }

    /**
     * Initial load, run on the worker thread in a fixed order: the status list first, because its
     * recording entry decides whether the par=0 request is sent, then free space and total space,
     * and GET_FINISH last.
     */
    private void getCurrentPar() {
        String url = "http://192.168.1.254/?custom=1&cmd=3014";
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();
            if (response != null) {
                Map<Integer, Integer> cmdAndStatusMap = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
                if (cmdAndStatusMap != null && cmdAndStatusMap.size() > 0) {
                    preferenceUtil.setCmdsAndStatus(cmdAndStatusMap);
                    // Only an exact value of 1 sets the flag; a missing key or any other value
                    // leaves it unchanged.
                    Integer recordingStatus = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_RECORDING_TIME);
                    if (recordingStatus != null && recordingStatus == 1) {
                        isNeedStopRecord = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isNeedStopRecord) {//判断是否需要停止当前状态录像文件
            url = "http://192.168.1.254/?custom=1&cmd=2001&par=0";
            request = new Request.Builder().url(url).build();
            call = mOkHttpClient.newCall(request);
            try {
                response = call.execute();
                if (response != null) {
                    // The body of this reply is not parsed and is only closed.
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This reply's value is read as the available size; a value that Long.parseLong rejects
        // falls into the generic catch and keeps the old number.
        url = "http://192.168.1.254/?custom=1&cmd=3017";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                WifiRespCmdStatusAndValue cmdStatusValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
                if (cmdStatusValue != null) {
                    availableSize = Long.parseLong(cmdStatusValue.getValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取总的空间
        url = "http://192.168.1.254/?custom=1&cmd=3028";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                WifiRespCmdStatusAndValue cmdStatusValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
                if (cmdStatusValue != null) {
                    totalSize = Long.parseLong(cmdStatusValue.getValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler reads the map back from preferences rather than from this method, so screen
        // data flows through PreferenceUtil.
        handler.sendEmptyMessage(GET_FINISH);

    }

    /**
     * Sends the format command, re-reads free and total space, and then posts two messages.
     * GET_FINISH refreshes the size labels, and the which message shows the format result.
     */
    private void setFormat(int which) {
        String url = "http://192.168.1.254/?custom=1&cmd=3010&par=1";
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        WifiRespCmdAndStatus cmdAndStatus = null;
        Response response;
        try {
            response = call.execute();
            if (response != null) {
                cmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = "http://192.168.1.254/?custom=1&cmd=3017";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                WifiRespCmdStatusAndValue cmdStatusValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
                if (cmdStatusValue != null) {
                    availableSize = Long.parseLong(cmdStatusValue.getValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取总的空间
        url = "http://192.168.1.254/?custom=1&cmd=3028";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                WifiRespCmdStatusAndValue cmdStatusValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
                if (cmdStatusValue != null) {
                    totalSize = Long.parseLong(cmdStatusValue.getValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both messages dismiss the progress dialog, because each handler calls disShowProgress
        // before it acts on the message.
        handler.sendEmptyMessage(GET_FINISH);
        Message msg = new Message();
        if (cmdAndStatus != null) {
            msg.arg1 = cmdAndStatus.getStatus();
        } else {
            msg.arg1 = 1;
        }
        msg.what = which;
        sethandler.sendMessage(msg);

    }

    /**
     * Called for both back paths. It sends the par=1 request and then finishes the activity
     * through FINISH_ACTIVITY. The parsed reply is discarded, so the screen closes whether the
     * request succeeds or fails.
     */
    private void startRecord() {
        String url = "http://192.168.1.254/?custom=1&cmd=2001&par=1";
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();
            if (response != null) {
                Xmlparser.parserCmdAndStatus(response.body().byteStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(FINISH_ACTIVITY);

    }

    /**
     * Sends the reset command, re-reads and stores the status list, then posts GET_FINISH to
     * redraw from it and the which message to report the result. A failed reset still triggers the
     * refresh, using whatever status was stored.
     */
    private void setSystemReset(int which) {
        String url = "http://192.168.1.254/?custom=1&cmd=3011";
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        WifiRespCmdAndStatus cmdAndStatus = null;
        Response response;
        try {
            response = call.execute();
            if (response != null) {
                cmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = "http://192.168.1.254/?custom=1&cmd=3014";
        request = new Request.Builder().url(url).build();
        call = mOkHttpClient.newCall(request);
        try {
            response = call.execute();
            if (response != null) {
                // Replaces the field with the post-reset status; the GET_FINISH handler then
                // reloads it from preferences.
                map = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
                if (map != null && map.size() > 0) {
                    preferenceUtil.setCmdsAndStatus(map);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(GET_FINISH);
        Message msg = new Message();
        if (cmdAndStatus != null) {
            msg.arg1 = cmdAndStatus.getStatus();
        } else {
            msg.arg1 = 1;
        }
        msg.what = which;
        sethandler.sendMessage(msg);
    }

    /**
     * One background task per action. url is used only by the switch commands; the other ids carry
     * null and build their URLs themselves.
     */
    private class MyRunnable implements Runnable {
        String url;
        int id;

        public MyRunnable(String url, int id) {
            this.url = url;
            this.id = id;
        }

        @Override
        public void run() {
            // Ids other than those listed fall to default and do nothing.
            switch (id) {

                case GET_FINISH://获取各个属性值
                    getCurrentPar();
                    break;
                case R.id.record_move_detection_sb://移动侦测录像开关
                case R.id.record_audio_sb://录像录音开关
                case R.id.record_watermark_sb://水印开关
                    setCheckChanged(url, id);
                    break;
                case R.id.set_main_format_bt://格式化tf卡
                    setFormat(id);

                    break;
                case R.id.set_main_restore_default_bt://恢复默认设置
                    setSystemReset(id);
                    break;
                case R.id.set_main_pre:
                    startRecord();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the load-complete and close messages on the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            disShowProgress();
            switch (msg.what) {
                case GET_FINISH://获取各个属性值
                    // A non-empty stored map marks the device as reachable and redraws every view.
                    // An empty or null map only clears isConnect and leaves the views as they are.
                    map = preferenceUtil.getCmdsAndStatus();
                    if (map != null && map.size() >= 1) {
                        isConnect = true;
                        showPars();
                    } else {
                        isConnect = false;
                    }
                    break;
                case FINISH_ACTIVITY:
                    //从管理器移除一个Activity同时结束当前Activity
                    AppApplication.getInstance().removeActiviy(TAG);
                    SetMainActivity.this.finish();
                    break;
            }
            return true;
        }
    });

    /**
     * Shows a confirm or cancel prompt built from a custom layout. Only confirm starts the task
     * for id; cancel, back and a tap outside close the prompt without sending anything.
     */
    private void showFormatAndResetNote(String contentStr1, final int id) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // AlertDialog sets up its own content when it is first shown, so the custom layout is
        // applied after show() to replace it.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        //设置布局
        window.setContentView(R.layout.wifi_note_dialog_layout);

        TextView contentText = (TextView) window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView) window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView) window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr1);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 80 percent of the stored screen width; for example, a width of 1080 pixels
        // gives 864.
        lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is queued before the prompt is dismissed, and the progress dialog then
                // covers the screen until a handler message arrives.
                AppApplication.getInstance().getExec().execute(new MyRunnable(null, id));
                alertDialog.dismiss();
                showProgress();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    public LoadingDialog loadDialog;

    /**
     * Each call creates a new non-cancelable dialog and overwrites loadDialog. disShowProgress
     * therefore dismisses only the most recently shown one.
     */
    public void showProgress() {
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * Safe to call before any dialog exists, because it checks loadDialog for null first.
     */
    public void disShowProgress() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

}
