/*
 * Shows the device's media list as videos or photos, downloads items with at most two running at
 * once, and deletes selected items on the device over HTTP. On start a worker thread reads the
 * device status and may send the command-2001 request with par=0. It then fetches the file list,
 * which the main-thread Handler copies into listShowData, sorts and shows. Download taps reach
 * downloadIconClickCallBack, which starts a ProgressFileDownloader (with this activity as
 * listener) or queues the row position; the listener callbacks update rows and drain the queue.
 * Selection state lives in choiceOrCancelBt's text and the position map that MyDeleteRunnable
 * consumes on a pool thread.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.adapter.CloudAlbumVideoAdapter;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.callback.ItemDownloadIconClickCallBasck;
import com.eldatro.app.callback.ItemPictureClickCallBack;
import com.eldatro.app.network.ProgressFileDownloader;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.network.okhttputils.listeners.ProgressListener;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.widget.LoadingDialog;
import com.eldatro.app.widget.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Row positions in listShowData serve as ids in every download path: in downloadMap, in the queue,
 * in the listener callbacks and in uiOperate, so the list order must not change while downloads
 * are pending.
 */
public class CloudAlbumVideoActivity extends AppCompatActivity implements ItemDownloadIconClickCallBasck,
        ItemPictureClickCallBack,ProgressListener{

    private static final String TAG = "CloudAlbumVideoActivity";

    /**
     * Message codes for myHandler. Worker threads send them so that every view and list change
     * runs on the main thread.
     */
    private static final int GET_FILE_LIST_SUCCESS = 0;
    private static final int GET_FILE_LIST_FAILED = 1;
    private static final int START_DELETE = 2;
    private static final int END_DELETE = 3;
    private static final int FILE_DELETE_SUCCESS =4;
    private static final int FILE_DELETE_FAILED = 5;
    private static final int FINISH_ACTIVITY = 6;

    private LinearLayout backBt;
    private TextView title;
    private TextView choiceOrCancelBt;
    private ListView listView;

    private RelativeLayout deleteChoiceLayout;
    private ImageView shareBt;
    private TextView allOrNoneChoiceBt;
    private ImageView deleteBt;

    private CloudAlbumVideoAdapter adapter;
    /**
     * Read from the intent extra with a default of true. It picks the save folder, the parser
     * mode, the title and what a row tap opens.
     */
    private boolean cloudVideoAlbum = false;//true表示云视频相册，false表示云相册

    /**
     * Written by a network or worker thread, then read, cleared and set to null by the
     * GET_FILE_LIST_SUCCESS handler on the main thread.
     */
    private ArrayList<CloudVideoAlbumBean> tempData;
    private String fileSavePath;//下载文件存储文件夹路径
    private ArrayList<CloudVideoAlbumBean> listShowData;//显示的数据
    /**
     * Keys are row positions in listShowData. MyDeleteRunnable reads and removes entries on a pool
     * thread while the dialog blocks further selection.
     */
    private HashMap<Integer,CloudVideoAlbumBean> map;//选中删除数据集合

    /**
     * Scratch holder for button text. Several methods overwrite it before they compare it, so it
     * carries no state between calls.
     */
    private String bottomText;
    /**
     * The button's current text doubles as the mode flag: CANCEL means selection mode is on and
     * CHOICE means normal mode.
     */
    public static final String CHOICE = "选择";
    public static final String CANCEL = "取消";
    /**
     * Same pattern for the select-all toggle: its text decides whether the next tap selects every
     * row or clears the selection.
     */
    private static final String ALL_CHOOSE = "全选";
    private static final String NONE_CHOOSE = "全不选";
    private NumberProgressBar deleteProgressBar;
    private AlertDialog dialog;
    private LoadingDialog loadDialog;
    /**
     * Kept so the progress dialog's cancel button can flag the running delete loop. END_DELETE
     * clears it.
     */
    private MyDeleteRunnable deleteRunnable;

    /**
     * Holds each started downloader under its row id so the cancel dialog can stop it. Entries are
     * removed only on cancel.
     */
    private ConcurrentHashMap<Integer,ProgressFileDownloader> downloadMap;//下载Map
    /**
     * Created lazily on the first tap that finds two downloads already counted. Ids are polled in
     * FIFO order when a slot frees up.
     */
    private LinkedBlockingQueue<Integer> queue;//下载阻塞队列
    /**
     * Incremented when a download is handed to the executor, decremented on completion or failure.
     */
    private AtomicInteger downloadingNum;    //记录当前是否有正在下载的影片数量
    /**
     * Set on the worker thread by CloseRecordRunnable when the status query reports the
     * recording-time entry as 1, and read by that same thread.
     */
    private boolean isNeedStopRecord;       //记录是否需要关闭行车记录仪

    /**
     * The empty view and init() must run before the status thread starts, because the list result
     * is applied to the adapter that init() creates. The loading dialog is dismissed by
     * GET_FILE_LIST_SUCCESS or GET_FILE_LIST_FAILED.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_album_video_layout);

        backBt = (LinearLayout)findViewById(R.id.cloud_album_video_pre);
        title = (TextView) findViewById(R.id.cloud_album_video_title);
        choiceOrCancelBt = (TextView) findViewById(R.id.cloud_album_video_choice);
        listView = (ListView)findViewById(R.id.cloud_album_video_listview);

        deleteChoiceLayout = (RelativeLayout)findViewById(R.id.cloud_album_video_delete_choice_layout);
        shareBt = (ImageView)findViewById(R.id.cloud_album_video_share);
        allOrNoneChoiceBt = (TextView)findViewById(R.id.cloud_album_video_all_choice);
        deleteBt = (ImageView)findViewById(R.id.cloud_album_video_delete);

        downloadingNum = new AtomicInteger(0);

        backBt.setOnClickListener(backClick);
        choiceOrCancelBt.setOnClickListener(choiceOrCancelClick);
        allOrNoneChoiceBt.setOnClickListener(allOrNoneChooseClick);
        deleteBt.setOnClickListener(deleteBtClick);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        addEmptyViewForListView();
        init();
        new Thread(new CloseRecordRunnable()).start();
        showProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in selection mode only leaves selection mode. Otherwise exit is refused while a
        // download runs or waits. Returning true for back means the activity closes only
        // through FINISH_ACTIVITY, after the start-recording request. Other keys get the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // CANCEL on the button means selection mode, so back only restores the normal buttons
            // and clears the selection.
            bottomText = choiceOrCancelBt.getText().toString().trim();
            if(bottomText.equals(CANCEL)){
                switchStatus();
            }else{
                // A null counter or queue counts as idle. Exit goes ahead only when no download is
                // counted and no id is waiting.
                if(downloadingNum != null){
                    if(downloadingNum.intValue() > 0){
                        Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                    }else{
                        if(queue != null){
                            if(queue.size() > 0){
                                Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                            }else{
                                showProgress();
                                new Thread(new StartRecordRunnable()).start();
                            }
                        }else{
                            showProgress();
                            new Thread(new StartRecordRunnable()).start();
                        }
                    }
                }else{
                    if(queue != null){
                        if(queue.size() > 0){
                            Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                        }else{
                            showProgress();
                            new Thread(new StartRecordRunnable()).start();
                        }
                    }else{
                        showProgress();
                        new Thread(new StartRecordRunnable()).start();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Falls back to the FileUtil creator and uses the path it returns when the shared folder path
     * does not exist yet. The adapter is bound to listShowData itself, so later changes to the
     * list show after notifyDataSetChanged.
     */
    private void init(){
        Intent intent = getIntent();
        choiceOrCancelBt.setText(CHOICE);
        allOrNoneChoiceBt.setText(ALL_CHOOSE);
        cloudVideoAlbum = intent.getBooleanExtra("cloud_video_album",true);
        if(cloudVideoAlbum){
            title.setText(getString(R.string.cloud_video));
            fileSavePath = AppApplication.videoFileFolder;
            File file = new File(fileSavePath);
            if(!file.exists()){
                fileSavePath = FileUtil.createVideoFileFolder(this);
            }
        }else{
            title.setText(getString(R.string.cloud_album));
            fileSavePath = AppApplication.photoFileFolder;
            File file = new File(fileSavePath);
            if(!file.exists()){
                fileSavePath = FileUtil.createPhotoFileFolder(this);
            }
        }
        listShowData = new ArrayList<>();
        adapter = new CloudAlbumVideoAdapter(this,listShowData,this,this);
        listView.setAdapter(adapter);
        downloadMap = new ConcurrentHashMap<>();
    }

    /**
     * ListView.setEmptyView only toggles the visibility of a view that is already in the
     * hierarchy, so the text view is added to the list's parent first. It starts GONE and the
     * ListView shows it while the adapter is empty.
     */
    private void addEmptyViewForListView(){
        TextView addEmptyTextView = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addEmptyTextView.setLayoutParams(params);
        addEmptyTextView.setTextColor(0xffb3b3b3);
        addEmptyTextView.setText(getString(R.string.no_content));
        addEmptyTextView.setTextSize(18);
        addEmptyTextView.setVisibility(View.GONE);
        addEmptyTextView.setGravity(Gravity.CENTER);

        ((ViewGroup)listView.getParent()).addView(addEmptyTextView);
        listView.setEmptyView(addEmptyTextView);
    }

    /**
     * Created during field initialisation of the activity, so it is bound to the main looper. Each
     * case runs on the UI thread no matter which thread sent it.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case GET_FILE_LIST_SUCCESS:
                    // An empty or null parse result leaves the current rows untouched; only the
                    // loading dialog closes.
                    if(tempData != null && tempData.size() > 0){
                        listShowData.clear();
                        listShowData.addAll(tempData);
                        // Sorted before notify so that the first layout already shows the final
                        // order, which the download ids depend on.
                        sortListShowData();
                        adapter.notifyDataSetChanged();
                        tempData.clear();
                        tempData = null;
                    }
                    disShowProgress();
                    break;

                case GET_FILE_LIST_FAILED:
                    disShowProgress();
                    break;
                case START_DELETE:
                    if(map != null && map.size() > 0){
                        showDeleteProgressDialog();
                    }
                    break;
                // Cleanup runs only while the progress dialog is still showing; the adapter is
                // refreshed either way to drop rows removed by FILE_DELETE_SUCCESS.
                case END_DELETE:
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                        deleteProgressBar = null;
                        deleteRunnable = null;
                        map.clear();
                        map = null;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // arg1 is the running count of attempts. The row is removed by object
                // (List.remove(Object)), so every later row shifts up by one index.
                case FILE_DELETE_SUCCESS:
                    deleteProgressBar.setProgress(msg.arg1);
                    listShowData.remove((CloudVideoAlbumBean)msg.obj);
                    break;

                case FILE_DELETE_FAILED:
                    deleteProgressBar.setProgress(msg.arg1);
                    break;
                // Sent only by StartRecordRunnable, so the activity finishes whether or not that
                // request succeeded.
                case FINISH_ACTIVITY:
                    disShowProgress();
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Same exit rule as the back key, except that selection mode is not checked. The loading
     * dialog stays up until FINISH_ACTIVITY arrives.
     */
    private View.OnClickListener  backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(downloadingNum != null){
                if(downloadingNum.intValue() > 0){
                    Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                }else{
                    if(queue != null){
                        if(queue.size() > 0){
                            Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                        }else{
                            showProgress();
                            new Thread(new StartRecordRunnable()).start();
                        }
                    }else{
                        showProgress();
                        new Thread(new StartRecordRunnable()).start();
                    }
                }
            }else{
                if(queue != null){
                    if(queue.size() > 0){
                        Toast.makeText(CloudAlbumVideoActivity.this,"正在下载，请稍后",Toast.LENGTH_SHORT).show();;
                    }else{
                        showProgress();
                        new Thread(new StartRecordRunnable()).start();
                    }
                }else{
                    showProgress();
                    new Thread(new StartRecordRunnable()).start();
                }
            }
        }
    };

    /**
     * The request is enqueued, so both callbacks run on an OkHttp thread. The parsed list goes
     * back to the main thread only through tempData and GET_FILE_LIST_SUCCESS.
     */
    private void getFileList(){
        String url = "http://192.168.1.254/?custom=1&cmd=3015";
        OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
        final Request request = new Request.Builder().url(url).build();
        Call deCall = mOkHttpClient.newCall(request);
        deCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{
                    // A parse error or a missing body ends in the catch block, which reports
                    // failure the same way as a network error.
                    tempData = Xmlparser.parserFilelist(response.body().byteStream(),cloudVideoAlbum);
                    Message msg = myHandler.obtainMessage();
                    msg.what = GET_FILE_LIST_SUCCESS;
                    myHandler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
                }
            }
        });
    }
    /**
     * Same hand-off as getFileList, but it parses a stream the caller supplies on a new thread of
     * its own.
     */
    private void parseResult(final InputStream inputStream){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    tempData = Xmlparser.parserFilelist(inputStream,cloudVideoAlbum);
                    Message msg = myHandler.obtainMessage();
                    msg.what = GET_FILE_LIST_SUCCESS;
                    myHandler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
                }
            }
        }).start();

    }

    @Override
    public void pictureClickCallBack(String url, int id) {

    }

    /**
     * At most two downloads count at once. Example: with two running, a third tap raises the
     * counter to 3, which is over 2, so it drops back to 2, the id is queued and the row shows
     * waiting. Otherwise the downloader starts at offset 0, is registered for cancel, and runs on
     * the application executor with the slot already counted. A false flag asks to cancel instead.
     */
    @Override
    public void downloadIconClickCallBack(String url, String fileName, int id,boolean isDowloadOrCancel) {
        if(isDowloadOrCancel){
            if(downloadingNum.incrementAndGet() > 2){
                downloadingNum.decrementAndGet();
                if(queue == null){
                    queue = new LinkedBlockingQueue<>();
                }
                queue.offer(id);
                uiOperate(id,0,false,false,false,true);
            }else{
                ProgressFileDownloader downloader = new ProgressFileDownloader(url,id,fileSavePath,fileName,this);
                downloader.setStartPoint(0L);
                downloadMap.put(id,downloader);
                AppApplication.getInstance().getExec().execute(downloader);
            }
        }else{
            // Cancelling asks for confirmation first; the dialog decides whether the id is queued
            // or running.
            showCancelDownloadNote("亲：是否取消下载记录影片？",id);
        }
    }

    @Override
    public void onPreExecute(long contentLength,int id) {
        // The slot was counted when the download was handed over. Each start hides the select
        // button, so selection mode cannot begin while any download runs.
        if(downloadingNum.intValue() > 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    choiceOrCancelBt.setVisibility(View.GONE);
                }
            });
        }
        runOnUiThread(new MyUIThrread(id,0,false,true,false,false));
    }

    /**
     * Progress is computed in long arithmetic, so 100 * totalBytes does not overflow an int.
     * Example: 3,000,000 of 12,000,000 bytes gives 25. An unknown size of 0 shows 50. The flag one
     * marks the final call: a final byte count that differs from fileSize goes to onFailure rather
     * than showing done.
     */
    @Override
    public void update(long totalBytes, long fileSize, int id,boolean one) {
        Log.d(TAG,"fileSize = "+fileSize);
        int progress = 0;
        if(fileSize == 0){
            progress = 50;
        }else{
              progress = (int)(100 * totalBytes / fileSize);
        }
        if(one && totalBytes != fileSize){
            onFailure("下载失败了",id);
        }else{
            runOnUiThread(new MyUIThrread(id,progress,one,false,false,false));
        }
        // On a complete file it broadcasts the file name and album type, and records the local
        // path so that a later tap plays the local copy.
        if(one && totalBytes == fileSize){
            Intent intent = new Intent();
            intent.setAction("com.abd.app.downloadFinish");
            intent.putExtra("fileName",listShowData.get(id).getName());
            intent.putExtra("cloudVideoAlbum",cloudVideoAlbum);
            sendBroadcast(intent);
            listShowData.get(id).setLocalPath(fileSavePath+ File.separator+listShowData.get(id).getName());
            // When the last download ends, the select button comes back. Then, if fewer than
            // two are running, the head of the queue starts through the same path a tap uses.
            if(downloadingNum.decrementAndGet() == 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        choiceOrCancelBt.setVisibility(View.VISIBLE);
                    }
                });
            }
            if(queue != null && queue.size() > 0 && downloadingNum.intValue() < 2){
                Integer mid = queue.poll();
                downloadIconClickCallBack(listShowData.get(mid).getFpath(),listShowData.get(mid).getName(),mid,true);
            }
        }
    }

    /**
     * Called from update on a size mismatch as well as by the downloader, so a failed download
     * releases its slot exactly once through this path.
     */
    @Override
    public void onFailure(String errorString, int id) {
        // Mirrors the completion path: releases a slot, restores the select button at zero, and
        // starts a queued id.
        if(downloadingNum.decrementAndGet() == 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    choiceOrCancelBt.setVisibility(View.VISIBLE);
                }
            });
        }
        if(queue != null && queue.size() > 0 && downloadingNum.intValue() < 2){
            Integer mid = queue.poll();
            downloadIconClickCallBack(listShowData.get(mid).getFpath(),listShowData.get(mid).getName(),mid,true);
        }
        // Resets the row to undownloaded with zero progress on the UI thread, after any queued id
        // has been started.
        runOnUiThread(new MyUIThrread(id,0,false,false,true,false));
        //删除文件夹里面下载失败的文件
        String localFilePath;
        // The partial file is looked up by the row's name in the album folder that AppApplication
        // holds.
        if(cloudVideoAlbum){
            localFilePath = AppApplication.getInstance().videoFileFolder;
        }else{
            localFilePath = AppApplication.getInstance().photoFileFolder;
        }
        File file = new File(localFilePath,listShowData.get(id).getName());
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Carries one uiOperate call onto the UI thread. Every call site sets at most one of the four
     * flags; with none set, only the progress changes.
     */
    private class MyUIThrread implements Runnable{

        private int id;
        private int progress;
        private boolean done;
        private boolean start;
        private boolean failed;
        private boolean waitting;
        public MyUIThrread(int id,int progress,boolean done,boolean start,boolean failed,boolean waitting){
            this.id = id;
            this.progress = progress;
            this.done = done;
            this.start = start;
            this.failed = failed;
            this.waitting = waitting;
        }

        @Override
        public void run() {
            uiOperate(id,progress,done,start,failed,waitting);
        }
    }
    /**
     * Always stores the progress and, when a flag is set, the status on the bean, so rows rebuilt
     * later by the adapter show the same state. Only a visible row is changed directly. Its child
     * index is the offset from the first visible position: with first visible 5 and id 7, child 2
     * is used. Flag precedence is done, then start, then failed, then waiting.
     */
    private void uiOperate(int id,int progress,boolean done,boolean start,boolean failed,boolean waitting){
        CloudVideoAlbumBean onedata = listShowData.get(id);
        onedata.setProgress(progress);
        if((listView.getFirstVisiblePosition() <= id) && (listView.getLastVisiblePosition() >= id)){
            View view = listView.getChildAt(id-listView.getFirstVisiblePosition());
            NumberProgressBar progressBar = (NumberProgressBar) view.findViewById(R.id
                    .cloud_album_video_item_download_progress);
            progressBar.setProgress(progress);
            // A finished row hides both the bar and the download icon and marks the status text as
            // selected.
            if(done){
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal());
                progressBar.setVisibility(View.GONE);
                TextView downloadStatusText = (TextView)view.findViewById(R.id.cloud_album_video_item_status);
                ImageView downloadBt = (ImageView)view.findViewById(R.id
                        .cloud_album_video_item_download_icon);
                downloadStatusText.setText(getString(R.string.downloaded));
                downloadStatusText.setSelected(true);
                downloadBt.setVisibility(View.GONE);
            }else if(start){
                if(progressBar.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }

                TextView downloadStatusText = (TextView)view.findViewById(R.id.cloud_album_video_item_status);
                downloadStatusText.setText(getString(R.string.downloading));
                downloadStatusText.setSelected(false);
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADING.ordinal());
            }else if(failed){
                // The bar stays visible at progress 0, and the icon's selected state is cleared so
                // the next tap starts a download again.
                progressBar.setVisibility(View.VISIBLE);

                TextView downloadStatusText = (TextView)view.findViewById(R.id.cloud_album_video_item_status);
                downloadStatusText.setText(getString(R.string.undownload));
                downloadStatusText.setSelected(false);
                ((ImageView)view.findViewById(R.id.cloud_album_video_item_download_icon)).setSelected(false);
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal());
            }else if(waitting){
                if(progressBar.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }

                TextView downloadStatusText = (TextView)view.findViewById(R.id.cloud_album_video_item_status);
                downloadStatusText.setText(getString(R.string.waitting_download));
                downloadStatusText.setSelected(false);
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.WAITINGDOWNLOAD.ordinal());
            }
        }else{
            // Off-screen rows get only the bean status; the adapter applies it when the row
            // scrolls into view.
            if(done){
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal());
            }else if(start){
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADING.ordinal());
            }else if(failed){
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal());
            }else if(waitting){
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.WAITINGDOWNLOAD.ordinal());
            }
        }
    }

    /**
     * Taps do nothing while any download is counted. In selection mode a tap toggles the row.
     * Otherwise a video with no remote path shows a toast and stops; a downloaded video opens its
     * local path, and any other video streams the remote path. A photo opens the pager with the
     * whole list and the tapped position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(downloadingNum.intValue() <= 0){
                bottomText = choiceOrCancelBt.getText().toString().trim();
                if(bottomText.equals(CANCEL)){
                    choiceOneItem(view,position);
                }else{
                    Intent intent = new Intent();
                    if(cloudVideoAlbum){
                        String path = listShowData.get(position).getFpath();
                        if(path == null){
                            Toast.makeText(CloudAlbumVideoActivity.this,"没有播放地址",Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(listShowData.get(position).getDownloadStatus() == CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal()){
                            intent.putExtra("path",listShowData.get(position).getLocalPath());
                            intent.setClass(CloudAlbumVideoActivity.this,LocalVideoPlayActivity.class);
                        }else{
                            intent.putExtra("path",listShowData.get(position).getFpath());
                            intent.setClass(CloudAlbumVideoActivity.this,CloudVideoPlayActivity.class);
                        }

                    }else{
                        intent.putExtra("data",listShowData);
                        intent.putExtra("position", position);
                        intent.setClass(CloudAlbumVideoActivity.this,CloudAlbumViewPagerActivity.class);
                    }
                    startActivity(intent);
                }
            }
        }

    };

    /**
     * The arguments are compared in reverse, so rows are ordered by descending getTime() in that
     * type's natural order.
     */
    private void sortListShowData(){
        Collections.sort(listShowData, new Comparator<CloudVideoAlbumBean>() {
            @Override
            public int compare(CloudVideoAlbumBean cloudVideoAlbumBean, CloudVideoAlbumBean t1) {
                return t1.getTime().compareTo(cloudVideoAlbumBean.getTime());
            }
        });
    }

    /**
     * The event is consumed in every case, so no click follows the long press. Only from normal
     * mode does it enter selection mode and select the pressed row; while a download is counted it
     * does nothing.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(downloadingNum.intValue() <= 0) {
                bottomText = choiceOrCancelBt.getText().toString().trim();
                if (bottomText.equals(CHOICE)) {
                    switchStatus();
                    choiceOneItem(view, position);
                }
                return true;
            }else{
                return true;
            }
        }
    };

    /**
     * Toggles one row, greying its thumbnail and showing the check mark. Any deselection resets
     * the toggle to select-all. Selecting the last unselected row flips it, for example when the
     * map reaches 5 entries for a 5-row list.
     */
    private void choiceOneItem(View view,int position){
        CloudVideoAlbumBean item = listShowData.get(position);
        ImageView mImageView = (ImageView) view.findViewById(R.id.cloud_album_video_item_pic);
        ImageView checkImg = (ImageView) view.findViewById(R.id.cloud_album_video_item_pic_check);
        if (item.isSelected()) {
            item.setSelected(false);
            checkImg.setVisibility(View.GONE);
            mImageView.clearColorFilter();
            if(map != null){
                map.remove(position);
            }
            allOrNoneChoiceBt.setText(ALL_CHOOSE);
        } else {
            item.setSelected(true);
            checkImg.setVisibility(View.VISIBLE);
            //变灰
            mImageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            if(map == null){
                map = new HashMap<>();
            }
            map.put(position,item);
            if(map.size() == listShowData.size()){
                allOrNoneChoiceBt.setText(NONE_CHOOSE);
            }
        }
    }
    //切换选择和全选各按钮的状态

    private void switchStatus(){
        // Leaving selection mode clears the selected flag only on mapped rows, then empties the
        // map. Entering it shows the delete bar, tells the adapter the mode and starts with an
        // empty selection.
        bottomText = choiceOrCancelBt.getText().toString().trim();
        if(bottomText.equals(CANCEL)){
            deleteChoiceLayout.setVisibility(View.GONE);
            choiceOrCancelBt.setText(CHOICE);
            adapter.setChoiceOrCancelBtText(CHOICE);
            if(map != null && map.size() > 0) {
                Iterator<Map.Entry<Integer, CloudVideoAlbumBean>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, CloudVideoAlbumBean> entry = iterator.next();
                    Integer position = entry.getKey();
                    listShowData.get(position).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                map.clear();
            }
        }else{
            choiceOrCancelBt.setText(CANCEL);
            deleteChoiceLayout.setVisibility(View.VISIBLE);
            adapter.setChoiceOrCancelBtText(CANCEL);
            allOrNoneChoiceBt.setText(ALL_CHOOSE);
            if(map == null){
                map = new HashMap<>();
            }else{
                map.clear();
            }
        }
    }

    //实现全选，还是全不选
    private void chooseAllOrChooseNone(){
        // Select-all rebuilds the map from scratch, keyed by index, so it matches the whole list.
        // Select-none clears only the rows that are mapped.
        bottomText = allOrNoneChoiceBt.getText().toString().trim();
        if(bottomText.equals(ALL_CHOOSE)){
            allOrNoneChoiceBt.setText(NONE_CHOOSE);
            if(map == null){
                map = new HashMap<>();
            }else{
                map.clear();
            }
            for(int i=0;i<listShowData.size();i++){
                CloudVideoAlbumBean item = listShowData.get(i);
                item.setSelected(true);
                map.put(i,item);
            }
            adapter.notifyDataSetChanged();
        }else{
            allOrNoneChoiceBt.setText(ALL_CHOOSE);
            if(map != null && map.size() > 0){
                Iterator<Map.Entry<Integer,CloudVideoAlbumBean>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<Integer,CloudVideoAlbumBean> entry = iterator.next();
                    Integer position = entry.getKey();
                    listShowData.get(position).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                map.clear();
            }
        }
    }

    private View.OnClickListener choiceOrCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchStatus();
        }
    };

    private View.OnClickListener allOrNoneChooseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseAllOrChooseNone();
        }
    };

    /**
     * The confirmation dialog opens only when at least one row is selected; otherwise a toast asks
     * for a selection.
     */
    private View.OnClickListener deleteBtClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(map != null && map.size() >0){
                showDeleteNoteDialog(getString(R.string.delete_item_confirm_text));
            }else{
                Toast.makeText(CloudAlbumVideoActivity.this,R.string.select_item_delete,Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * The custom layout is set on the window after show(), when the AlertDialog's own content is
     * already installed. Width is 80% of the stored screen width, for example 864 px of 1080.
     * Confirm posts START_DELETE rather than starting at once, so this dialog is dismissed and the
     * shared field is cleared before the progress dialog reuses it.
     */
    private void showDeleteNoteDialog(String contentStr){
        dialog = new  AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView)window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView)window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView)window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(AppApplication.getInstance().screenSize.x*0.8);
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
                myHandler.sendEmptyMessage(START_DELETE);
                dialog.dismiss();
                dialog = null;
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The bar's maximum is the selection size at this moment, and each attempt moves the bar one
     * step. The delete loop runs on the application executor.
     */
    private void showDeleteProgressDialog(){
        deleteRunnable = new MyDeleteRunnable();
        dialog = new  AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.ondelete_note_dialog_layout);
        deleteProgressBar = (NumberProgressBar)window.findViewById(R.id.ondelete_note_progress);
        TextView cancel = (TextView)window.findViewById(R.id.ondelete_note_cancel);
        deleteProgressBar.setMax(map.size());
        deleteProgressBar.setProgress(0);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(AppApplication.getInstance().screenSize.x*0.8);
        window.setAttributes(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRunnable.setCancel(true);
            }
        });

        dialog.show();
        // Neither touching outside nor back can close it. Cancel only sets a flag, so the
        // request in flight finishes first.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AppApplication.getInstance().getExec().execute(deleteRunnable);
    }

    /**
     * Each pass sends one blocking delete request for the first entry the map yields, reports it,
     * and removes that entry, so the next pass gets the next one. The loop stops when the map is
     * empty or cancel is set. Example: with 3 selected and the second failing, progress goes 1, 2,
     * 3 and only two rows leave the list.
     */
    private class MyDeleteRunnable implements Runnable{
        private AtomicBoolean isCancel = new AtomicBoolean(false);
        public MyDeleteRunnable(){

        }

        @Override
        public void run() {
            String urlPartOne = "http://192.168.1.254/?custom=1&cmd=4003&str=";
            String url;
            int progress = 0;
            OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
            // Cancel is checked only between items, so a request already sent always completes and
            // is reported.
            while (!isCancel.get()){
                Iterator<Map.Entry<Integer,CloudVideoAlbumBean>> iterator = map.entrySet().iterator();
                if(iterator.hasNext()){
                    Map.Entry<Integer,CloudVideoAlbumBean> entry = iterator.next();
                    Integer position = entry.getKey();
                    CloudVideoAlbumBean item = entry.getValue();
                    url = urlPartOne + item.getOriginalPath();
                    WifiRespCmdAndStatus wifiRespCmdAndStatus= null;
                    Call deleteCall;
                    Message msg = myHandler.obtainMessage();
                    Request request = new Request.Builder().url(url).build();
                    deleteCall = mOkHttpClient.newCall(request);
                    try{
                        Response response = deleteCall.execute();
                        if(response != null){
                            wifiRespCmdAndStatus =  Xmlparser.parserCmdAndStatus(response.body().byteStream());
                            // Only a parsed reply with status 0 counts as deleted; a null reply or
                            // any other status is reported as a failure.
                            if(wifiRespCmdAndStatus != null && wifiRespCmdAndStatus.getStatus() == 0){
                                msg.what = FILE_DELETE_SUCCESS;
                                msg.obj = item;
                            }else{
                                msg.what = FILE_DELETE_FAILED;
                            }
                        }else{
                            msg.what = FILE_DELETE_FAILED;
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                        msg.what = FILE_DELETE_FAILED;
                    }catch (Exception e) {
                        e.printStackTrace();
                        msg.what = FILE_DELETE_FAILED;
                    }
                    // Successes and failures both advance the count, so the bar reaches its
                    // maximum when every item has been tried.
                    progress ++;
                    msg.arg1 = progress;
                    myHandler.sendMessage(msg);
                    map.remove(position);
                }else{
                    isCancel.set(true);
                }
            }
            // Sent after a normal end and after cancel alike, so the dialog is always closed and
            // the selection cleared.
            myHandler.sendEmptyMessage(END_DELETE);
        }

        public void setCancel(boolean isCancel){
            this.isCancel.set(isCancel);
        }
    }

    /**
     * Each call builds a new dialog and replaces the reference, so disShowProgress closes only the
     * most recent one.
     */
    public void showProgress(){
        loadDialog = new LoadingDialog(this);
        loadDialog.setCancelable(false);
        loadDialog.show();
    }

    public void disShowProgress(){
        if(loadDialog != null){
            loadDialog.dismiss();
        }
    }

    /**
     * Sends the command-2001 request with par=1 and ignores the parsed reply. Errors are only
     * logged, so FINISH_ACTIVITY is sent in every case.
     */
    private class StartRecordRunnable implements Runnable{

        @Override
        public void run() {
            OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
            String url = "http://192.168.1.254/?custom=1&cmd=2001&par=1";
            Request request = new Request.Builder().url(url).build();
            Call call = mOkHttpClient.newCall(request);
            try{
                Response response = call.execute();
                Xmlparser.parserCmdAndStatus(response.body().byteStream());
            }catch (IOException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            myHandler.sendEmptyMessage(FINISH_ACTIVITY);
        }
    }

    /**
     * Reads the device's command/status list and stops recording when the recording-time entry
     * equals 1. A failed or empty status query leaves the flag false and goes straight to the file
     * list.
     */
    private class CloseRecordRunnable implements Runnable{

        @Override
        public void run() {
            String url = "http://192.168.1.254/?custom=1&cmd=3014";
            OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
            Request request = new Request.Builder().url(url).build();
            Call call = mOkHttpClient.newCall(request);
            try{
                Response response = call.execute();
                if(response != null){
                    Map<Integer,Integer> cmdAndStatusMap = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
                    if (cmdAndStatusMap != null && cmdAndStatusMap.size() > 0) {
                        Integer status = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_RECORDING_TIME);
                        if(status != null && status == 1){
                            isNeedStopRecord = true;
                        }
                    }
                }

            }catch (IOException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(isNeedStopRecord){
                url = "http://192.168.1.254/?custom=1&cmd=2001&par=0";
                request = new Request.Builder().url(url).build();
                Call call1 = mOkHttpClient.newCall(request);
                WifiRespCmdAndStatus wifiRespCmdAndStatus = null;
                try{
                    Response response = call1.execute();
                    wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
                }catch (IOException e){
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // After the par=0 request the list is fetched only when the reply parses with
                // status 0; otherwise the loading dialog closes and the list stays empty.
                if(wifiRespCmdAndStatus != null && wifiRespCmdAndStatus.getStatus() == 0){
                    getFileList();
                }else{
                    myHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
                }
            }else{
                getFileList();
            }
        }
    }
    /**
     * 显示正在下载是否取消记录的提示对话框
     */
    private void showCancelDownloadNote(String contentStr, final int id){
        // On confirm a waiting id leaves the queue; otherwise its running downloader is cancelled
        // and unregistered. The row view is located by its offset from the first visible position,
        // and the bean is set to undownloaded so the adapter redraws it that way.
        final AlertDialog alertDialog = new  AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.wifi_note_dialog_layout);
        TextView contentText = (TextView)window.findViewById(R.id.note_content_text);
        TextView cancel = (TextView)window.findViewById(R.id.note_cancel);
        TextView confirm = (TextView)window.findViewById(R.id.note_confirm);
        contentText.setText(contentStr);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int)(AppApplication.getInstance().screenSize.x*0.8);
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
                // The queue is a Collection, so remove(id) boxes the int and removes by value, not
                // by index.
                if(queue != null && queue.size() > 0 && queue.contains(id)){
                    queue.remove(id);
                }else{
                    ProgressFileDownloader downloader = downloadMap.get(id);
                    if(downloader != null){
                        downloader.cancel();
                        downloadMap.remove(id);
                    }
                }
                CloudVideoAlbumBean onedata = listShowData.get(id);
                View itemview =  listView.getChildAt(id-listView.getFirstVisiblePosition());
                NumberProgressBar progressBar = (NumberProgressBar)itemview.
                        findViewById(R.id.cloud_album_video_item_download_progress);
                progressBar.setVisibility(View.GONE);
                TextView downloadStatusText = (TextView)itemview.findViewById(R.id.cloud_album_video_item_status);
                downloadStatusText.setText(getString(R.string.undownload));
                downloadStatusText.setSelected(false);
                ImageView downloadBt = (ImageView)itemview.findViewById(R.id.cloud_album_video_item_download_icon);
                downloadBt.setSelected(false);
                onedata.setDownloadStatus(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }
}
