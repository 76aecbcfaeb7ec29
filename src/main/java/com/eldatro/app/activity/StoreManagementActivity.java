/*
 * Shows SD card usage, estimates how many more photos and videos will fit, and lets the user
 * delete every photo or every video. onCreate reads the card sizes, the saved reserved space and a
 * saved map of command codes to status values, then draws a pie chart and the counts. Editing the
 * reserved field saves the new value and recomputes the estimates. A deletion passes from the
 * confirm dialog to a START_DELETE message, then to a progress dialog and a background
 * MyDeleteRunnable. The runnable posts per-file progress and a final END_DELETE through myHandler,
 * which rescans and redraws on the UI thread. The shared dialog field holds whichever dialog is
 * open, and deleteWhat tells the worker which folder to clear.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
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

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.utils.StoreSize;
import com.eldatro.app.views.PieView;
import com.eldatro.app.widget.LoadingDialog;
import com.eldatro.app.widget.NumberProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreManagementActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back, picDeleteBt, videoDeleteBt;
    private TextView totalSpace, restSpace, picCountTxt, videoCountTxt;
    private EditText reservedSpace;
    /**
     * Counts of files found in the photo and video folders, and the estimated number of each that
     * still fit after the reserve; both rest counts are zero when no command statuses are saved.
     */
    private int picCount, videoCount, restPicCount, restVideoCount;
    /**
     * Total and free bytes of the SD card, refreshed by getStroeSize; every size calculation here
     * reads these two values.
     */
    private long totalSize, avalabeSize;
    /**
     * Reserved space in megabytes, since it is scaled by 1024*1024 when subtracted; the initial
     * 300 is replaced by the saved value in onCreate.
     */
    private float reservedSize = 300;
    private PieView pieView;
    private NumberProgressBar deleteProgressBar;
    /**
     * Holds the confirm dialog and later the progress dialog; each path assigns a new dialog, and
     * the confirm path sets it to null after dismissing.
     */
    private AlertDialog dialog;
    /**
     * Maps a command code to its status value, read once from preferences; getPicSize and
     * getVideoSize derive their size estimates from it.
     */
    private Map<Integer, Integer> cmdsAndStatusMap;
    private MyDeleteRunnable deleteRunnable;
    private PreferenceUtil preferenceUtil;
    private static final int FILE_DELETE_SUCCESS = 0, START_DELETE = 1, END_DELETE = 2;
    /**
     * 0 means nothing pending, 1 photos, 2 videos; onClick sets it, showDeleteProgressDialog and
     * the worker read it, and END_DELETE resets it to 0.
     */
    private int deleteWhat = 0;
    public LoadingDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_management_layout);
        pieView = (PieView) findViewById(R.id.store_management_pie_view);
        back = (ImageView) findViewById(R.id.store_management_pre);
        reservedSpace = (EditText) findViewById(R.id.reserved_Space);
        totalSpace = (TextView) findViewById(R.id.store_management_total_size);
        restSpace = (TextView) findViewById(R.id.store_management_rest_space);
        picCountTxt = (TextView) findViewById(R.id.store_management_pic_count);
        videoCountTxt = (TextView) findViewById(R.id.store_management_video_count);
        picDeleteBt = (ImageView) findViewById(R.id.store_management_pic_delete_bt);
        videoDeleteBt = (ImageView) findViewById(R.id.store_management_video_delete_bt);

        back.setOnClickListener(this);
        picDeleteBt.setOnClickListener(this);
        videoDeleteBt.setOnClickListener(this);
        preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
        reservedSize = preferenceUtil.getReservedSpace() ;
        cmdsAndStatusMap = preferenceUtil.getCmdsAndStatus();
        String sizeText = reservedSize + "";
        reservedSpace.setText(sizeText);
        reservedSpace.setSelection(sizeText.length());  //光标移动到末尾
        // The listener is attached only after setText, so filling in the saved value does not fire
        // afterTextChanged and write it straight back.
        reservedSpace.addTextChangedListener(textWatcher);  //添加监听
        // Must run before showPieView and initRestPicAndVideoCount, because both read totalSize
        // and avalabeSize.
        getStroeSize();
        totalSpace.setText(StoreSize.formatFileSize(totalSize,false));
        showPieView();

        initStoredPicAndVideoCount();
        initRestPicAndVideoCount();
        showCount();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty or non-numeric text leaves reservedSize at its previous value, which is then
            // saved again; the estimates are recomputed either way.
            try {
                reservedSize = Float.parseFloat(s.toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            preferenceUtil.setReservedSpace(reservedSize);
            initRestPicAndVideoCount();
            showCount();
        }
    };

    /**
     * 获得sd卡空间大小
     */
    private void getStroeSize() {
        //获取SD卡总空间
        totalSize = StoreSize.getTotalSDCardSize();
        //获取SD卡可用空间
        avalabeSize = StoreSize.getAvailableSDCardSize();
    }

    /**
     * 显示图形控件
     */
    private void showPieView() {
        // The used fraction is computed in double so the long values are not integer-divided: 32
        // GB total with 8 GB free gives 0.75.
        float restSizePercent = (float) ((totalSize - avalabeSize)/(1.0*totalSize));
        pieView.setColor(0xFFFF8000, 0xFF58ACF3);
        pieView.setUsedPercentage(restSizePercent);
        pieView.show();

        String restSizeStr = StoreSize.formatFileSize(avalabeSize,false);
        restSpace.setText(String.format(getString(R.string.rest_space_size),restSizeStr));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_management_pre:
                finish();
                break;
            case R.id.store_management_pic_delete_bt:
                // Opens the confirm dialog only when the last scan found photos; with a zero count
                // the tap is ignored.
                if(picCount > 0) {
                    deleteWhat = 1;
                    showDeleteNoteDialog(getString(R.string.delete_all_pic_text));
                }
                break;
            case R.id.store_management_video_delete_bt:
                if(videoCount > 0){
                    deleteWhat = 2;
                    showDeleteNoteDialog(getString(R.string.delete_all_video_text));
                }
                break;
        }
    }

    /**
     * 显示已有的照片、视频个数及还可保存的个数
     */
    private void showCount(){
        picCountTxt.setText(String.format(getString(R.string.pic_count_and_total),picCount,restPicCount));
        videoCountTxt.setText(String.format(getString(R.string.video_count_and_total),videoCount,restVideoCount));
    }

    /**
     * 初始化，已有的照片个数和视频个数
     */
    private void initStoredPicAndVideoCount(){
        String dirsPath = AppApplication.photoFileFolder;
        File photoFolder = new File(dirsPath);
        // Counts every entry returned by listFiles, subdirectories included; a missing folder or a
        // null listing gives 0.
        if(photoFolder.exists()){
            File[] photoFiles = photoFolder.listFiles();
            picCount = photoFiles != null ? photoFiles.length : 0;
        }else{
            picCount = 0;
        }
        dirsPath = AppApplication.videoFileFolder;
        File videoFolder = new File(dirsPath);
        if(videoFolder.exists()){
            File[] videoFiles = videoFolder.listFiles();
            videoCount = videoFiles != null ? videoFiles.length : 0;
        }else{
            videoCount = 0;
        }
    }

    /**
     * 根据设置算出，还可以继续保持的照片个数和视频个数
     * 可用空间 （减） 预留空间 = 剩余空间
     * 剩余空间 / 照片（视频）大小 = 剩余照片（视频）数目
     */
    private void initRestPicAndVideoCount(){
        // With no saved statuses no estimate is attempted, and both counts show 0.
        if(cmdsAndStatusMap == null || cmdsAndStatusMap.size() < 1){
            restPicCount = 0;
            restVideoCount = 0;
            return;
        }
        // Free bytes minus the reserve in bytes: 2048 MB free with 300 MB reserved leaves 1748 MB,
        // which at 5 MB per photo gives 349 photos. When the reserve exceeds the free space, this
        // value and both counts come out negative.
        float size = avalabeSize - reservedSize * 1024 * 1024;
        int picSize = getPicSize();
        int videoSize = getVideoSize();

        // The cast truncates toward zero, so any partial photo or clip is dropped.
        restPicCount = (int) (size / picSize);
        restVideoCount = (int) (size / videoSize);
    }

    /**
     * 根据照片分辨率计算照片大小
     * @return 返回照片大小
     */
    private int getPicSize(){
        // Status codes 0x00 to 0x07 map to estimated bytes per photo, from 12 MB down to 1 MB; a
        // missing entry or any other code falls back to 3 MB.
        Integer statusObj = cmdsAndStatusMap.get(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
        int size;
        if(statusObj == null){
            size = 1024*1024*3;
        }else {
            switch (statusObj) {
                case 0x00:
                    size = 1024 * 1024 * 12;
                    break;
                case 0x01:
                    size = 1024 * 1024 * 10;
                    break;
                case 0x02:
                    size = 1024 * 1024 * 8;
                    break;
                case 0x03:
                    size = 1024 * 1024 * 5;
                    break;
                case 0x04:
                    size = 1024 * 1024 * 3;
                    break;
                case 0x05:
                    size = 1024 * 1024 * 2;
                    break;
                case 0x06:
                    size = 1024 * 1024 * 1;
                    break;
                case 0x07:
                    size = 1024 * 1024 * 1;
                    break;
                default:
                    size = 1024 * 1024 * 3;
                    break;
            }
        }
        return size;
    }

    /**
     * 根据视频分辨率和录制时长计算视频片段的大小
     * @return 返回视频片段大小
     */
    private int getVideoSize(){
        Integer statusObj = cmdsAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
        int size;
        if (statusObj == null) {
            size = 1024 * 1000 * 48;
        }else {
            // Both the size status and the cycle status are needed; if either is missing, the
            // estimate is 1024*1000*48 = 49,152,000 bytes.
            Integer timeObj = cmdsAndStatusMap.get(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
            if (timeObj == null) {
                size = 1024 * 1000 * 48;
            } else {
                int time;
                int videoStatus = statusObj;
                int timeStatus = timeObj;
                // The cycle status maps to clip length in seconds: 2 gives 180, 3 gives 300, and
                // 0, 1 or any other value gives 60.
                if (timeStatus == 0) {
                    time = 1 * 60;
                } else if (timeStatus == 1) {
                    time = 1 * 60;
                } else if (timeStatus == 2) {
                    time = 3 * 60;
                } else if (timeStatus == 3) {
                    time = 5 * 60;
                } else {
                    time = 1 * 60;
                }
                // Bytes per clip = 1024 * rate * seconds, so status 0x01 with a 180 s clip gives
                // 1024*800*180 = 147,456,000 bytes. The largest case, 1024*1450*300 = 445,440,000,
                // still fits in an int.
                switch (videoStatus) {
                    case 0x00:
                        size = 1024 * 1450 * time;
                        break;
                    case 0x01:
                        size = 1024 * 800 * time;
                        break;
                    case 0x02:
                    case 0x03:
                        size = 1024 * 400 * time;
                        break;
                    default:
                        size = 1024 * 800 * time;
                        break;
                }
            }
        }
        return size;
    }

    /**
     * 是否删除
     * @param contentStr
     */
    private void showDeleteNoteDialog(String contentStr){
        dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the AlertDialog builds its own window content
        // first, which the custom layout then replaces.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView) window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView) window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView) window.findViewById(R.id.note_confirm);

        contentText.setText(contentStr);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the dialog width to 80 percent of the screen width held by the application.
        lp.width = (int) (AppApplication.getInstance().screenSize.x*0.8);
        window.setAttributes(lp);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a message instead of calling directly because both dialogs share the
                // dialog field. The message runs only after this click handler returns, so the
                // nulling below cannot wipe out the progress dialog that START_DELETE creates.
                myHandler.sendEmptyMessage(START_DELETE);
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Created on the thread that builds the activity, so messages sent from the worker thread are
     * handled on the UI thread, where views may be touched.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case FILE_DELETE_SUCCESS:
                    // arg1 carries the number of files deleted so far, measured against the max
                    // set from the scanned count.
                    deleteProgressBar.setProgress(msg.arg1);
                    break;
                case START_DELETE :
                    showDeleteProgressDialog();
                    break;
                case END_DELETE :   //当所有文件删除结束时，关闭进度条对话框，刷新图形界面
                    // The dialog is dismissed only if it is still showing. deleteWhat is then
                    // cleared, and the counts, free space and pie are refreshed from disk, so
                    // after a cancel the screen shows whatever files remain.
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                        deleteProgressBar = null;
                        deleteRunnable = null;
                    }
                    deleteWhat = 0;
                    initStoredPicAndVideoCount();
                    showCount();
                    getStroeSize();
                    showPieView();
                    break;
            }
            return true;
        }
    });

    /**
     * 开始删除文件，显示删除进度和取消删除操作、
     */
    private void showDeleteProgressDialog(){
        // Takes the progress max from the scanned count of the chosen folder; any other deleteWhat
        // value shows nothing and starts no worker.
        int progressLength=0;
        if(deleteWhat == 1){
            progressLength = picCount;
        }else if(deleteWhat == 2){
            progressLength = videoCount;
        }else{
            return;
        }
        // Each run gets a new worker, so its cancel flag starts out false.
        deleteRunnable = new MyDeleteRunnable();

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.ondelete_note_dialog_layout);
        deleteProgressBar = (NumberProgressBar) window.findViewById(R.id.ondelete_note_progress);
        TextView cancel = (TextView) window.findViewById(R.id.ondelete_note_cancel);
        deleteProgressBar.setMax(progressLength);
        deleteProgressBar.setProgress(0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (AppApplication.getInstance().screenSize.x*0.8);
        window.setAttributes(lp);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRunnable.setCancel(true);
            }
        });

        dialog.show();
        // Neither touching outside nor back closes it. Only the cancel button stops the worker,
        // and it stops after the file in progress.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The worker runs on the application's executor, and every exit path of its run() posts
        // END_DELETE.
        AppApplication.getInstance().getExec().execute(deleteRunnable);
    }

    /**
     * Deletes each file in the chosen folder, one per loop pass, along with any thumbnail of the
     * same name in the matching thumbnail folder. It reads deleteWhat: 1 selects photos and any
     * other value selects videos. The AtomicBoolean carries a cancel from the UI thread and also
     * ends the loop once the list is used up.
     */
    private class MyDeleteRunnable implements Runnable{
        private AtomicBoolean isCancel = new AtomicBoolean(false);
        @Override
        public void run() {
            String dirsPath, dirsThumbnail;
            File filesList[] = null, thumbnailFileList[] = null;
            if(deleteWhat == 1){
                dirsPath = AppApplication.photoFileFolder;
                dirsThumbnail = AppApplication.photoThumbnailFileFolder;
            }else{
                dirsPath = AppApplication.videoFileFolder;
                dirsThumbnail = AppApplication.videoThumbnailFileFolder;
            }

            File file = new File(dirsPath);
            if(file.exists()){
                filesList = file.listFiles();   //文件夹下文件列表
            }
            File fileThumbnail = new File(dirsThumbnail);
            if(fileThumbnail.exists()){
                thumbnailFileList = fileThumbnail.listFiles();   //文件夹下文件列表
            }
            // With nothing to delete, END_DELETE is still posted so the progress dialog closes.
            if(filesList == null || filesList.length < 1){  //如果有详细数据，删除掉。如果没文件，直接返回
                myHandler.sendEmptyMessage(END_DELETE);
                return;
            }
            Map<String, Integer> map = null;
            // Thumbnails are indexed by file name so each main file finds its thumbnail with a
            // single lookup; a thumbnail is deleted only on an exact name match.
            if(thumbnailFileList != null && thumbnailFileList.length > 0){  //将缩略图文件名称和索引存储起来
                map = new HashMap<String, Integer>();
                for (int i = 0; i < thumbnailFileList.length; i++) {
                    map.put(thumbnailFileList[i].getName(), i);
                }
            }

            int length = 0, progressLength = 0;
            // The flag is checked before each file, so a cancel takes effect once the current file
            // is done; length and progressLength always advance together.
            while(!isCancel.get()){
                if(length < filesList.length){
                    File tempFile = filesList[length];
                    tempFile.delete();
                    Integer index = map != null ? map.get(tempFile.getName()) : null;    //用文件名来查找缩略图文件索引
                    if(index != null && index >= 0 && index < thumbnailFileList.length){
                        File thumbnailFile = thumbnailFileList[index];
                        thumbnailFile.delete();
                    }
                    length++;
                    progressLength++;
                    Message msg = myHandler.obtainMessage();
                    msg.what = FILE_DELETE_SUCCESS;
                    msg.arg1 = progressLength;
                    myHandler.sendMessage(msg);
                }else {
                    // Once the list is exhausted, the same flag is set to leave the loop, which
                    // then posts END_DELETE.
                    isCancel.set(true);
                }
            }
            myHandler.sendEmptyMessage(END_DELETE);
        }

        public void setCancel(boolean isDelete){
            isCancel.set(isDelete);
        }
    }

    /**
     * Shows a loading dialog that the back key cannot dismiss; disShowProgress closes it.
     */
    public void showProgress(){
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void disShowProgress(){
        // Does nothing when showProgress has never been called.
        if(loadDialog!=null){
            loadDialog.dismiss();
        }
    }
}
