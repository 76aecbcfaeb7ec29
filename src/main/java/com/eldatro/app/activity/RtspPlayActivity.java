/*
 * Shows a live RTSP stream through LibVLC on a TextureView and controls a camera's recording,
 * audio recording, resolution and photo capture with HTTP GET requests. Clicks and the back key
 * start runnables on the application executor. These runnables block on OkHttp, parse the XML
 * replies through Xmlparser and post message codes to myHandler, which updates the UI on the main
 * thread, restarts playback or finishes the activity. LibVLC playback events arrive on
 * playerhandler. The stopBySelf flag, shared by both handlers, separates a stop the activity asked
 * for from one that must trigger a replay. After startup the activity closes through the
 * FINISH_ACTIVITY message, once it has saved the current frame, sent a request, or both, depending
 * on playback and recording state.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * Implements IVideoPlayer so LibVLC can pass the decoded video size and sample aspect ratio to
 * setSurfaceLayout. Implements View.OnClickListener so one onClick method serves every control.
 */
public class RtspPlayActivity extends AppCompatActivity implements View.OnClickListener, IVideoPlayer {

    private static final String TAG = "RtspPlayActivity";
    /**
     * Stays null when init() fails and is set back to null in onDestroy. onDestroy checks it to
     * decide whether there is a player to tear down.
     */
    private LibVLC mLibVLC = null;
    private TextureView surfaceView = null;
    /**
     * The single stream location passed to playMRL, both at startup and on every replay().
     */
    private static final String RTSP_PATH = "rtsp://192.168.1.254/xxxx.mov";
    private RelativeLayout operateLayout;
    /**
     * Mirrors the camera's recording state. It is first set by showPars from the fetched
     * parameters and then flipped only when a record-button request succeeds. While it is true,
     * the photo, file, resolution and settings controls show the note dialog instead of acting.
     */
    private boolean isOnRecord = false;
    /**
     * Camera audio-recording state. It is set from the fetched parameters and inverted on each
     * successful sound-button request. It decides which par value the next sound request sends.
     */
    private boolean isOnAudioRecord = false;
    /**
     * Set when the activity opens the album or settings screen. The next onResume clears it and
     * posts RESTART, which replays the stream and fetches the parameters again.
     */
    private boolean jumped=false;
    private ImageView recordVideoBt;
    private ImageView photoBt;
    private ProgressBar progressBar;
    private ImageView audioRecordIcon;
    /**
     * The recording-time poller. It is kept while recording so onDestroy and the record-stop path
     * can cancel it. The stop path sets it to null so the next start builds a fresh instance,
     * because a cancelled instance's flag stays true.
     */
    private GetRecordTimeRunnable getRecordTimeRunnable;
    /**
     * Message codes handled by myHandler. Worker runnables post them, and so do onResume,
     * setSurfaceLayout and the exit paths.
     */
    private static final int OPERATE_SUCCESS = 0;
    private static final int OPERATE_FAILED = 1;
    private static final int GET_FINISH = 2;
    private static final int RECORD_TIME = 3;
    private static final int SAVE_PICTURE_FINISH = 4;
    private static final int SURFACE_SIZE = 5;
    private static final int RESTART = 6;
    private static final int FINISH_ACTIVITY=7;
    private ImageView back;
    private TextView recordLeftTopTxt;
    private LinearLayout recordHeaderLayout;
    private TextView recordHeaderTxt;
    private TextView systembattery;
    /**
     * Passed to SetCmdRunnable as the id on the exit path. Every outcome of that request, whether
     * success, failure or no reply, becomes FINISH_ACTIVITY instead of the success or failure
     * toast.
     */
    private static final int ID_END_START_RECORD = -1;
    private LinearLayout fileLayout;
    private LinearLayout resolutionLayout;
    private LinearLayout settingLayout;
    private LinearLayout resolutionDetailLayout;
    private LinearLayout audioLayout;
    private TextView bt1080p;
    private TextView bt720p;
    private TextView btwvga;
    /**
     * Cleared just before the frame is captured on the exit path. After that, changeSurfaceSize
     * leaves the view layout alone, including the call made in SAVE_PICTURE_FINISH.
     */
    private boolean isNeedChagneSurface=true;
    /**
     * The frame copied from the TextureView on the main thread, then read by TriggerRAWEncode on a
     * worker thread to write the JPEG.
     */
    private Bitmap mSnapBitmap=null;
    /**
     * True while a stop was requested by the activity itself. The MediaPlayerStopped case in
     * playerhandler replays the stream only when it is false.
     */
    private boolean stopBySelf;
    private PreferenceUtil preferenceUtil;
    /**
     * Command code to status value. GetCurrentParRunnable fills it on a worker thread, and the
     * GET_FINISH case reloads it from preferences before showPars reads it.
     */
    private Map<Integer, Integer> cmdAndStatusMap;
    private LoadingDialog loadDialog;
    /**
     * Created and registered in onResume and unregistered in onPause, so battery updates arrive
     * only while the activity is in the foreground.
     */
    private BatteryBroadcastReceiver reciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so the window flags are set
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rtsp_play);
        // Output, decoding mode and the other settings are set before init(). A failed init() is
        // logged and the activity finishes without a player.
        mLibVLC = new LibVLC();
        mLibVLC.setAout(0);
        mLibVLC.setVout(0);
        mLibVLC.setHardwareAcceleration(2);
        try {
            mLibVLC.init(getApplicationContext());
        } catch (LibVlcException e) {
            e.printStackTrace();
            mLibVLC = null;
            finish();
            return;
        }

        // Registers playerhandler with LibVLC's shared EventHandler so playback events reach this
        // activity. onDestroy removes it before stopping the player.
        EventHandler em = EventHandler.getInstance();
        em.addHandler(playerhandler);

        surfaceView=(TextureView)findViewById(R.id.rtsp_videoview);
        // The listener attaches a Surface to LibVLC once the texture exists and detaches it when
        // the texture is destroyed. playMRL can therefore start before the texture is ready.
        surfaceView.setSurfaceTextureListener(surfaceTextureListener);

        surfaceView.setKeepScreenOn(true);

        operateLayout=(RelativeLayout)findViewById(R.id.rtsp_play_operate_layout);
        recordVideoBt=(ImageView)findViewById(R.id.rtsp_play_record_bt);
        photoBt=(ImageView)findViewById(R.id.rtsp_play_photo_bt);
        progressBar=(ProgressBar)findViewById(R.id.rtsp_load_waiting);
        back=(ImageView)findViewById(R.id.rtsp_play_pre);
        recordLeftTopTxt=(TextView)findViewById(R.id.rtsp_play_lefttop_record_txt);
        recordHeaderLayout=(LinearLayout)findViewById(R.id.rtsp_play_recording_header_layout);
        recordHeaderTxt=(TextView)findViewById(R.id.rtsp_play_recording_header_time);
        systembattery=(TextView)findViewById(R.id.rtsp_play_recording_system_battery);

        fileLayout=(LinearLayout)findViewById(R.id.rtsp_play_file_layout);
        resolutionLayout=(LinearLayout)findViewById(R.id.rtsp_play_resolution_layout);
        settingLayout=(LinearLayout)findViewById(R.id.rtsp_play_setting_layout);
        audioLayout=(LinearLayout)findViewById(R.id.rtsp_play_sound_layout);
        audioRecordIcon=(ImageView)findViewById(R.id.rtsp_play_sound_icon);
        resolutionDetailLayout=(LinearLayout)findViewById(R.id.rtsp_play_resolution);
        bt1080p=(TextView)findViewById(R.id.rtsp_play_resolution_1080p);
        bt720p=(TextView)findViewById(R.id.rtsp_play_resolution_720p);
        btwvga=(TextView)findViewById(R.id.rtsp_play_resolution_wvga);

        // Every clickable view uses the activity as its listener, and onClick tells them apart by
        // view id.
        operateLayout.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        recordVideoBt.setOnClickListener(this);
        fileLayout.setOnClickListener(this);
        resolutionLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        bt1080p.setOnClickListener(this);
        bt720p.setOnClickListener(this);
        btwvga.setOnClickListener(this);
        photoBt.setOnClickListener(this);
        back.setOnClickListener(this);

        preferenceUtil=PreferenceUtil.getInstance(getApplicationContext());

        Log.d(TAG,"play video "+RTSP_PATH);
        // Playback starts at once. The progress bar stays visible until playerhandler receives
        // MediaPlayerPlaying.
        mLibVLC.playMRL(RTSP_PATH);
        // Reads the camera's current settings in the background. The result arrives on the main
        // thread as GET_FINISH, which may call showPars.
        AppApplication.getInstance().getExec().execute(new GetCurrentParRunnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopBySelf=false;
        // A new receiver each time, paired with the unregisterReceiver call in onPause, so the
        // same instance is never registered twice.
        reciver = new BatteryBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(reciver, intentFilter);

        // Returning from the album or settings screen, where playback was stopped before leaving,
        // restarts the stream and refreshes the parameters through the RESTART message.
        if (jumped){
            jumped=false;
            myHandler.sendEmptyMessage(RESTART);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(reciver);
    }



    @Override
    protected void onDestroy() {
        // When LibVLC failed to initialise, onCreate finished early, so no handler, player or
        // poller needs tearing down.
        if(mLibVLC==null){
            super.onDestroy();
            return;
        }
        // Ends the poll loop after its current request and sleep, so it does not keep posting
        // RECORD_TIME to a destroyed activity.
        if(getRecordTimeRunnable!=null){
            getRecordTimeRunnable.setCancel();
        }
        surfaceView.setKeepScreenOn(false);
        // The handler is removed and stopBySelf is set before stop(), so the resulting stopped
        // event cannot call replay() on a player that is about to be destroyed.
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(playerhandler);
        stopBySelf=true;
        mLibVLC.stop();
        mLibVLC.destroy();
        mLibVLC=null;
        super.onDestroy();
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The texture can become available after onCreate has cleared the player because
            // init() failed, so attachment is skipped in that case.
            if (mLibVLC != null) {
                Log.d(TAG,"onSurfaceTextureAvailable");
                // Wraps the texture in a Surface for LibVLC. The activity is passed as the
                // IVideoPlayer that receives setSurfaceLayout callbacks.
                mLibVLC.attachSurface(new Surface(surface), RtspPlayActivity.this);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Copies the view's new size into the same fields that setSurfaceLayout fills with the
            // video size, but only when the width is positive.
            if (width > 0) {
                mVideoHeight = height;
                mVideoWidth = width;
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mLibVLC != null) {
                Log.d(TAG,"onSurfaceTextureDestroyed");
                mLibVLC.detachSurface();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself after LibVLC
            // has detached from it.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Video height and width, and the sample aspect ratio as numerator and denominator.
     * setSurfaceLayout writes them, and changeSurfaceSize reads them to size the view.
     */
    private int mVideoHeight;

    private int mVideoWidth;

    private int mSarNum;

    private int mSarDen;

    /**
     * Sizes the view to the full display width and a height taken from the video's aspect ratio.
     * It runs on the main thread from the SURFACE_SIZE and SAVE_PICTURE_FINISH messages. Example:
     * a 1920 by 1080 landscape decor view with a 1280 by 720 video and a sample aspect ratio of
     * 1/1 gives an aspect ratio of 1.778 and a height of 1920 / 1.778 = 1080.
     */
    private void changeSurfaceSize() {

        if(isNeedChagneSurface){

            int dw = getWindow().getDecorView().getWidth();
            int dh = getWindow().getDecorView().getHeight();

            boolean isPortrait =
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Swaps the decor width and height when their order disagrees with the reported
            // orientation, so dw is always the side along the current orientation's width.
            if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
                int d = dw;
                dw = dh;
                dh = d;
            }

            // The decor view reports zero before its first layout, and the method returns without
            // touching the layout params in that case.
            if (dw * dh == 0) {
                return;
            }

            // fill the width and derive the height from the video's aspect ratio
            double density = (double) mSarNum / mSarDen;
            double ar;

            // With non-square samples the width is stretched first. Example: 1440 by 1080 with a
            // ratio of 4/3 gives vw = 1920 and an aspect ratio of 1.778.
            if (density == 1.0) {
                ar = (double) mVideoWidth / mVideoHeight;
            } else {
                double vw = mVideoWidth * density;
                ar = vw / mVideoHeight;
            }

            // Only the height is derived. The width stays at the full display width computed
            // above.
            dh = (int) (dw / ar);

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = dw;
            lp.height = dh;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit path as the back button in onClick. When the stream is
        // playing, the frame is saved first and SAVE_PICTURE_FINISH decides the rest. Otherwise
        // the activity finishes at once while recording, or sends the par=1 request, whose reply
        // always finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            stopBySelf=true;
            if (mLibVLC.isPlaying()){
                showProgress();
                isNeedChagneSurface=false;
                // TextureView.getBitmap is called on the main thread. Only the compress and write
                // step moves to the worker thread in TriggerRAWEncode.
                mSnapBitmap=surfaceView.getBitmap();
                AppApplication.getInstance().getExec().execute(new TriggerRAWEncode());
            }else{
                if(isOnRecord){
                    myHandler.sendEmptyMessage(FINISH_ACTIVITY);
                }else{
                    String url= "http://192.168.1.254/?custom=1&cmd=2001&par=1";
                    showProgress();
                    AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,ID_END_START_RECORD));
                }
            }
        }
        // Back is consumed, so it never finishes the activity directly. The activity only
        // closes through the FINISH_ACTIVITY message. Other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        String url;
        switch (view.getId()) {
            // Tapping the video shows the control overlay. The recording header replaces the small
            // top-left timer while recording, and any open resolution list is closed.
            case R.id.rtsp_videoview:
                if(operateLayout.getVisibility()== View.GONE){
                    operateLayout.setVisibility(View.VISIBLE);
                    if(isOnRecord){
                        recordLeftTopTxt.setVisibility(View.GONE);
                        recordHeaderLayout.setVisibility(View.VISIBLE);
                    }else{
                        recordHeaderLayout.setVisibility(View.GONE);
                    }
                    if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                        resolutionDetailLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // Tapping the overlay hides it again. The top-left timer becomes visible only while
            // recording.
            case R.id.rtsp_play_operate_layout:
                if(operateLayout.getVisibility()== View.VISIBLE){
                    operateLayout.setVisibility(View.GONE);
                    if(isOnRecord){
                        recordLeftTopTxt.setVisibility(View.VISIBLE);
                    }else{
                        recordLeftTopTxt.setVisibility(View.GONE);
                    }
                }
                break;
            // Mirrors the back-key path in onKeyDown, so both ways out save the frame and send the
            // same request.
            case R.id.rtsp_play_pre:
                stopBySelf=true;
                if (mLibVLC.isPlaying()){
                    showProgress();
                    isNeedChagneSurface=false;
                    mSnapBitmap=surfaceView.getBitmap();
                    AppApplication.getInstance().getExec().execute(new TriggerRAWEncode());
                }else{
                    if(isOnRecord){
                        myHandler.sendEmptyMessage(FINISH_ACTIVITY);
                    }else{
                        url= "http://192.168.1.254/?custom=1&cmd=2001&par=1";
                        showProgress();
                        AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,ID_END_START_RECORD));
                    }
                }
                break;
            // Playback is stopped, with stopBySelf set, while the camera processes the command.
            // The par value is 0 to end recording and 1 otherwise. The reply's OPERATE_SUCCESS or
            // OPERATE_FAILED handling replays the stream, and only success flips isOnRecord.
            case R.id.rtsp_play_record_bt:
                if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                    resolutionDetailLayout.setVisibility(View.GONE);
                }
                stopBySelf=true;
                mLibVLC.stop();
                if(isOnRecord){
                    url= "http://192.168.1.254/?custom=1&cmd=2001&par=0";
                }else{
                    url= "http://192.168.1.254/?custom=1&cmd=2001&par=1";
                }
                showProgress();
                AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,view.getId()));
                break;
            // While recording, a photo is refused with the note dialog. Otherwise playback stops
            // and CapturePhoto runs, showing progress until its result message arrives.
            case R.id.rtsp_play_photo_bt:
                if(isOnRecord){
                    showNoteDialog();
                }else{
                    stopBySelf=true;
                    mLibVLC.stop();
                    photoBt.setHovered(true);
                    if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                        resolutionDetailLayout.setVisibility(View.GONE);
                    }
                    showProgress();
                    AppApplication.getInstance().getExec().execute(new CapturePhoto());
                }
                break;
            // Stops playback before opening the album screen. The jumped flag makes onResume
            // replay when the user returns.
            case R.id.rtsp_play_file_layout:
                if(isOnRecord){
                    showNoteDialog();
                }else{
                    stopBySelf=true;
                    mLibVLC.stop();
                    if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                        resolutionDetailLayout.setVisibility(View.GONE);
                    }
                    Intent intent=new Intent();
                    intent.putExtra("cloud_video_album",true);
                    intent.setClass(this,CloudAlbumVideoActivity.class);
                    startActivity(intent);
                    jumped=true;
                }

                break;
            // Only toggles the resolution list. The three choices below send the actual request.
            case R.id.rtsp_play_resolution_layout:
                if(isOnRecord){
                    showNoteDialog();
                }else{
                    if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                        resolutionDetailLayout.setVisibility(View.GONE);
                    }else{
                        resolutionDetailLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.rtsp_play_setting_layout:
                if(isOnRecord){
                    showNoteDialog();
                }else{
                    stopBySelf=true;
                    mLibVLC.stop();
                    if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                        resolutionDetailLayout.setVisibility(View.GONE);
                    }
                    Intent intent=new Intent();
                    intent.setClass(this,SetMainActivity.class);
                    startActivity(intent);
                    jumped=true;
                }

                break;
            // Unlike the record button, no progress dialog is shown. The reply still replays the
            // stream, and only success inverts isOnAudioRecord.
            case R.id.rtsp_play_sound_layout:
                if(resolutionDetailLayout.getVisibility()== View.VISIBLE){
                    resolutionDetailLayout.setVisibility(View.GONE);
                }
                stopBySelf=true;
                mLibVLC.stop();
                if(isOnAudioRecord){
                    url= "http://192.168.1.254/?custom=1&cmd=2007&par=0";
                }else{
                    url= "http://192.168.1.254/?custom=1&cmd=2007&par=1";
                }
                AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,view.getId()));
                break;
            // The three resolution options differ only in par (0, 1 or 2). Their success handling
            // only toasts and replays and keeps no local resolution state.
            case R.id.rtsp_play_resolution_1080p:
                resolutionDetailLayout.setVisibility(View.GONE);
                stopBySelf=true;
                mLibVLC.stop();
                url= "http://192.168.1.254/?custom=1&cmd=2010&par=0";
                AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,view.getId()));
                break;
            case R.id.rtsp_play_resolution_720p:
                resolutionDetailLayout.setVisibility(View.GONE);
                stopBySelf=true;
                mLibVLC.stop();
                url= "http://192.168.1.254/?custom=1&cmd=2010&par=1";
                AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,view.getId()));
                break;
            case R.id.rtsp_play_resolution_wvga:
                resolutionDetailLayout.setVisibility(View.GONE);
                stopBySelf=true;
                mLibVLC.stop();
                url= "http://192.168.1.254/?custom=1&cmd=2010&par=2";
                AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,view.getId()));
                break;
            default:
                break;
        }
    }

    /**
     * Applies the fetched parameters to the UI. It is called from GET_FINISH only when the map is
     * non-null and non-empty, and a code missing from the map leaves its control unchanged.
     */
    private void showPars() {

        Integer audiostatus=cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_AUDIO);
        if(audiostatus!=null){
            if(audiostatus==1){
                isOnAudioRecord=true;
                audioRecordIcon.setSelected(true);
            }else{
                isOnAudioRecord=false;
                audioRecordIcon.setSelected(false);
            }
        }

        // A status of 1 marks recording as running. The poller starts and the timer shows in the
        // header or the top-left text, depending on overlay visibility.
        Integer videostatus=cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_RECORDING_TIME);
        if(videostatus!=null){
            if(videostatus==1){
                isOnRecord=true;
                // The runnable is kept in the field until recording stops, so onDestroy can cancel
                // it through the field.
                if(getRecordTimeRunnable==null){
                    getRecordTimeRunnable=new GetRecordTimeRunnable();
                }
                AppApplication.getInstance().getExec().execute(getRecordTimeRunnable);
                recordVideoBt.setSelected(true);
                if(operateLayout.getVisibility()==View.VISIBLE){
                    recordHeaderLayout.setVisibility(View.VISIBLE);
                    recordLeftTopTxt.setVisibility(View.GONE);
                }else{
                    recordLeftTopTxt.setVisibility(View.VISIBLE);
                    recordHeaderLayout.setVisibility(View.GONE);
                }
            }else{
                // With recording off, performClick runs the record-button case of onClick while
                // isOnRecord is false. That stops playback and sends the par=1 request, and a
                // successful reply then marks recording as running.
                isOnRecord=false;
                recordVideoBt.setSelected(false);
                recordLeftTopTxt.setVisibility(View.GONE);
                recordHeaderLayout.setVisibility(View.GONE);
                recordVideoBt.performClick();
            }
        }
    }

    /**
     * Receives LibVLC playback events. The event type is read from the message bundle under
     * "event", not from msg.what.
     */
    Handler playerhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int event = msg.getData().getInt("event");
            switch (event) {
                case EventHandler.MediaPlayerPlaying:
                    // The first frame playing hides the loading spinner, which stays hidden until
                    // an unplanned stop shows it again.
                    progressBar.setVisibility(View.GONE);
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    Log.i(TAG, "MediaPlayerStopped");
                    // A stop the activity asked for itself must not restart playback. So every
                    // path that calls mLibVLC.stop() on purpose sets stopBySelf to true first. Any
                    // other stop event shows the spinner and replays the stream. onResume and
                    // replay() clear the flag again.
                    if(!stopBySelf) {
                        progressBar.setVisibility(View.VISIBLE);
                        replay();
                    }
                    break;
                case EventHandler.MediaPlayerEndReached:
                    Log.i(TAG, "MediaPlayerEndReached");
                    break;
                case EventHandler.MediaPlayerVout:
                    Log.i(TAG, "MediaPlayerVout");
                    break;
                case 0:
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    break;
                case EventHandler.MediaPlayerTimeChanged:
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    break;
                default:
                    Log.i(TAG, "MediaPlayer " + msg.getData().getInt("event"));
                    break;
            }
        }
    };

    /**
     * LibVLC reports the video geometry here. The values are stored and SURFACE_SIZE is posted, so
     * changeSurfaceSize touches the view only on the main thread where myHandler was created.
     */
    @Override
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = myHandler.obtainMessage(SURFACE_SIZE);
        myHandler.sendMessage(msg);
    }

    @Override
    public int configureSurface(Surface surface, int width, int height, int hal) {
        return -1;
    }

    @Override
    public void eventHardwareAccelerationError() {
        // A hardware decoding error is only logged. Playback is neither stopped nor restarted
        // here.
        Log.e(TAG, "eventHardwareAccelerationError()!");
    }

    /**
     * Every worker result funnels into this handler, which was created on the main thread, so all
     * view and state changes after a request happen on the UI thread. It returns true for every
     * message.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    disShowProgress();
                    Toast.makeText(RtspPlayActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    // The stream is replayed before the state update, because every command path
                    // stopped playback before its request.
                    replay();
                    // arg1 holds the view id that SetCmdRunnable was given. CapturePhoto never
                    // sets arg1, so a photo success falls through to the toast and replay only.
                    if(msg.arg1==R.id.rtsp_play_record_bt){
                        if(isOnRecord){
                            // Stopping recording cancels the poller and drops the reference, so a
                            // later start builds a new instance with its cancel flag cleared.
                            isOnRecord=false;
                            if(getRecordTimeRunnable!=null){
                                getRecordTimeRunnable.setCancel();
                                getRecordTimeRunnable=null;
                            }
                            recordVideoBt.setSelected(false);
                            recordLeftTopTxt.setVisibility(View.GONE);
                            recordHeaderLayout.setVisibility(View.GONE);
                        }else{
                            // Starting recording reuses or creates the poller and runs it on the
                            // executor. Timer visibility follows the overlay as in showPars.
                            isOnRecord=true;
                            recordVideoBt.setSelected(true);
                            if(getRecordTimeRunnable==null){
                                getRecordTimeRunnable=new GetRecordTimeRunnable();
                            }
                            AppApplication.getInstance().getExec().execute(getRecordTimeRunnable);
                            if(operateLayout.getVisibility()==View.VISIBLE){
                                recordLeftTopTxt.setVisibility(View.GONE);
                                recordHeaderLayout.setVisibility(View.VISIBLE);
                            }else{
                                recordLeftTopTxt.setVisibility(View.VISIBLE);
                                recordHeaderLayout.setVisibility(View.GONE);
                            }
                        }
                    }else if(msg.arg1==R.id.rtsp_play_sound_layout){
                        isOnAudioRecord=!isOnAudioRecord;
                        audioRecordIcon.setSelected(isOnAudioRecord);
                    }
                    break;
                // A failure changes no state. It only dismisses progress, shows the failure toast
                // and restarts the stream that the command had stopped.
                case OPERATE_FAILED:
                    disShowProgress();
                    if(msg.arg1==R.id.rtsp_play_sound_layout){

                    }else if(msg.arg1==R.id.rtsp_play_record_bt){

                    }
                    Toast.makeText(RtspPlayActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    replay();
                    break;
                // GetCurrentParRunnable always posts this message, even after a failed request, so
                // progress is dismissed. The map is reloaded from preferences, which keep the last
                // non-empty set of parameters.
                case GET_FINISH:
                    disShowProgress();
                    cmdAndStatusMap = preferenceUtil.getCmdsAndStatus();
                    if (cmdAndStatusMap != null&&cmdAndStatusMap.size()>0) {
                        showPars();
                    }
                    break;
                // arg1 carries the camera's recording time in seconds, formatted as mm:ss in both
                // timer views.
                case RECORD_TIME:
                    String recordTime=getRecordTimeString(msg.arg1);
                    recordLeftTopTxt.setText(recordTime);
                    recordHeaderTxt.setText(recordTime);
                    break;
                // Runs after TriggerRAWEncode. While recording the activity finishes directly;
                // otherwise it sends the par=1 request tagged ID_END_START_RECORD, whose reply
                // finishes it.
                case SAVE_PICTURE_FINISH:
                    if(isOnRecord){
                        myHandler.sendEmptyMessage(FINISH_ACTIVITY);
                    }else{
                        String url= "http://192.168.1.254/?custom=1&cmd=2001&par=1";
                        showProgress();
                        AppApplication.getInstance().getExec().execute(new SetCmdRunnable(url,ID_END_START_RECORD));
                    }
                    // The exit path cleared isNeedChagneSurface before capturing the frame, so
                    // this call leaves the layout unchanged.
                    changeSurfaceSize();
                    break;
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                // Posted from onResume after returning from another screen. It replays and fetches
                // the parameters again, which may update the UI through GET_FINISH and showPars.
                case RESTART:
                    replay();
                    AppApplication.getInstance().getExec().execute(new GetCurrentParRunnable());
                    break;
                case FINISH_ACTIVITY:
                    disShowProgress();
                    finish();
                    break;
            }
            return true;
        }
    });

    /**
     * Shows the custom note dialog used while recording blocks a control. The layout is set on the
     * window after the first show(). It is sized to 80% of the screen width (for example 864 px on
     * a 1080 px screen) and closes only through its cancel view.
     */
    private void showNoteDialog() {
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        Window window=dialog.getWindow();
        window.setContentView(R.layout.note_note_dialog_layout);
        final TextView cancel=(TextView)window.findViewById(R.id.note_cancel);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=(int)(0.8* AppApplication.getInstance().screenSize.x);
        window.setAttributes(lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears stopBySelf so that a later unplanned stop triggers another replay.
     */
    private void replay() {
        Log.d(TAG,"replay video "+RTSP_PATH);
        stopBySelf=false;
        mLibVLC.playMRL(RTSP_PATH);
    }

    /**
     * Sends one command and converts the parsed status into a message for myHandler. A status of 0
     * means success. Any other status, an exception or an unparsable reply means failure, except
     * with ID_END_START_RECORD, where all three become FINISH_ACTIVITY.
     */
    private class SetCmdRunnable implements Runnable {
        String url;
        int id;

        public SetCmdRunnable(String url, int id) {
            this.url = url;
            this.id = id;
        }

        @Override
        public void run() {

            // call.execute() blocks, so this runnable must run on the executor and never on the
            // main thread.
            OkHttpClient mOkHttpClient= OKHttpManager.getInstance().getOKHttpClient();
            Request request = new Request.Builder().url(url)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            WifiRespCmdAndStatus wifiRespCmdAndStatus = null;
            try {
                Response response = call.execute();
                InputStream inputStream = response.body().byteStream();
                wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = myHandler.obtainMessage();
            if (wifiRespCmdAndStatus != null) {
                if (wifiRespCmdAndStatus.getStatus() == 0) {
                    if(id==ID_END_START_RECORD){
                        msg.what=FINISH_ACTIVITY;
                    }else{
                        msg.what = OPERATE_SUCCESS;
                    }
                } else {
                    if(id==ID_END_START_RECORD){
                        msg.what=FINISH_ACTIVITY;
                    }else{
                        msg.what = OPERATE_FAILED;
                    }
                }
            } else {
                if(id==ID_END_START_RECORD){
                    msg.what=FINISH_ACTIVITY;
                }else{
                    msg.what = OPERATE_FAILED;
                }
            }
            // Returns the id to myHandler so its success branch can tell the record and sound
            // buttons apart.
            msg.arg1 = id;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Fetches the camera's full status list. It saves the list to preferences only when it is
     * non-empty, so a failed or empty reply keeps the previously stored values for GET_FINISH to
     * reload.
     */
    private class GetCurrentParRunnable implements Runnable {

        @Override
        public void run() {

            String url = "http://192.168.1.254/?custom=1&cmd=3014";
            OkHttpClient mOkHttpClient= OKHttpManager.getInstance().getOKHttpClient();
            Request request = new Request.Builder().url(url)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            try {
                Response response = call.execute();
                if(response!=null){
                    InputStream inputStream = response.body().byteStream();
                    cmdAndStatusMap = Xmlparser.parserCmdAndStatuslist(inputStream);
                    if (cmdAndStatusMap != null&&cmdAndStatusMap.size()>0) {
                        preferenceUtil.setCmdsAndStatus(cmdAndStatusMap);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after every attempt, successful or not, so the main thread always gets the
            // chance to dismiss progress and refresh the controls.
            myHandler.sendEmptyMessage(GET_FINISH);
        }
    }

    /**
     * Polls the recording time about every 400 ms until setCancel() is called. The same instance
     * is kept until recording stops.
     */
    private class GetRecordTimeRunnable implements Runnable {

        /**
         * volatile so that setCancel from the main thread is seen by the poll loop on the worker
         * thread.
         */
        volatile boolean isCancel=false;
        @Override
        public void run() {

            String url = "http://192.168.1.254/?custom=1&cmd=2016";
            OkHttpClient mOkHttpClient= OKHttpManager.getInstance().getOKHttpClient();
            while(!isCancel){
                try {
                    // A new request is built on each pass. Cache-Control max-age=0 asks any cache
                    // to revalidate, so each poll returns the current time and not a stored reply.
                    Request request = new Request.Builder().removeHeader("Pragma").header("Cache-Control","max-age=0")
                            .url(url)
                            .build();
                    Call call = mOkHttpClient.newCall(request);
                    Response response = call.execute();
                    if(response!=null){
                        InputStream inputStream = response.body().byteStream();
                        WifiRespCmdStatusAndValue wifiRespCmdStatusAndValue = Xmlparser.parserCmdStatusAndValue(inputStream);
                        // Empty or missing values are skipped. A non-numeric value throws in
                        // parseInt and is caught below, so the loop simply tries again.
                        if (wifiRespCmdStatusAndValue != null&&wifiRespCmdStatusAndValue.getValue()!=null&&!wifiRespCmdStatusAndValue.getValue().equals("")) {
                            int recordTime=Integer.parseInt(wifiRespCmdStatusAndValue.getValue());
                            Message msg=myHandler.obtainMessage();
                            msg.what=RECORD_TIME;
                            msg.arg1=recordTime;
                            myHandler.sendMessage(msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The pause follows every pass, success or failure, so a camera that is not
                    // answering is retried at the same pace. An interrupt is logged and the loop
                    // goes on unless cancelled.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setCancel(){
            isCancel=true;
        }
    }

    /**
     * Formats seconds as two-digit minutes and seconds without wrapping into hours. Examples: 125
     * gives 02:05, 9 gives 00:09 and 3725 gives 62:05.
     */
    private String getRecordTimeString(int recordTime){
        StringBuffer sb=new StringBuffer();
        int mm=recordTime/60;
        int ss=recordTime%60;
        if(mm<10){
            sb.append("0");
        }
        sb.append(mm);
        sb.append(":");
        if(ss<10){
            sb.append("0");
        }
        sb.append(ss);
        return sb.toString();
    }

    /**
     * Runs a chain of requests in order, and each step after the first needs the previous one to
     * report status 0. First comes the par=0 request, then a query whose value must be a number
     * above zero, then the cmd 1001 request, then the par=1 request. Any earlier failure posts
     * OPERATE_FAILED without arg1.
     */
    private class CapturePhoto implements Runnable {

        @Override
        public void run() {

            String url = "http://192.168.1.254/?custom=1&cmd=3001&par=0";
            OkHttpClient mOkHttpClient= OKHttpManager.getInstance().getOKHttpClient();
            Request request = new Request.Builder().url(url)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            WifiRespCmdAndStatus wifiRespCmdAndStatus = null;
            try {
                Response response = call.execute();
                InputStream inputStream = response.body().byteStream();
                wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (wifiRespCmdAndStatus != null) {
                if (wifiRespCmdAndStatus.getStatus() == 0) {
                    url = "http://192.168.1.254/?custom=1&cmd=1003";
                    request = new Request.Builder().url(url)
                            .build();
                    call = mOkHttpClient.newCall(request);
                    WifiRespCmdStatusAndValue wifiRespCmdStatusAndValue= null;
                    try {
                        Response response = call.execute();
                        InputStream inputStream = response.body().byteStream();
                        wifiRespCmdStatusAndValue = Xmlparser.parserCmdStatusAndValue(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (wifiRespCmdStatusAndValue != null) {
                        if (wifiRespCmdStatusAndValue.getStatus() == 0) {
                            // The value must be present, non-empty and parse as a number greater
                            // than zero before the next request is sent.
                            if(wifiRespCmdStatusAndValue.getValue()!=null&&!wifiRespCmdStatusAndValue.getValue().equals("")&&Long.parseLong(wifiRespCmdStatusAndValue.getValue())>0){
                                url = "http://192.168.1.254/?custom=1&cmd=1001";
                                request = new Request.Builder().url(url)
                                        .build();
                                call = mOkHttpClient.newCall(request);
                                try {
                                    Response response = call.execute();
                                    InputStream inputStream = response.body().byteStream();
                                    wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(inputStream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // This request is sent whatever the previous step returned, and
                                // its body is closed without being parsed.
                                url = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
                                request = new Request.Builder().url(url)
                                        .build();
                                call = mOkHttpClient.newCall(request);
                                try {
                                    Response response = call.execute();
                                    response.body().close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The posted result depends only on the status of the cmd 1001
                                // request. The par=1 request sent after it does not affect the
                                // outcome.
                                Message msg = myHandler.obtainMessage();
                                if (wifiRespCmdAndStatus != null) {
                                    if (wifiRespCmdAndStatus.getStatus() == 0) {
                                        msg.what = OPERATE_SUCCESS;
                                    } else {
                                        msg.what = OPERATE_FAILED;
                                    }
                                } else {
                                    msg.what = OPERATE_FAILED;
                                }
                                myHandler.sendMessage(msg);
                            }else{
                                Message msg = myHandler.obtainMessage();
                                msg.what = OPERATE_FAILED;
                                myHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = myHandler.obtainMessage();
                            msg.what = OPERATE_FAILED;
                            myHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = myHandler.obtainMessage();
                        msg.what = OPERATE_FAILED;
                        myHandler.sendMessage(msg);
                    }

                } else {
                    Message msg = myHandler.obtainMessage();
                    msg.what = OPERATE_FAILED;
                    myHandler.sendMessage(msg);
                }
            } else {
                Message msg = myHandler.obtainMessage();
                msg.what = OPERATE_FAILED;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Writes the frame captured on the exit path to a fixed JPEG in the folder returned by
     * FileUtil. It sets AppApplication.isRecordChanged and posts SAVE_PICTURE_FINISH even when
     * nothing was written, so the exit sequence always continues.
     */
    private class TriggerRAWEncode implements Runnable {

        @Override
        public void run() {
            String fileSavePath = FileUtil.createScreennailFileFolder(RtspPlayActivity.this);
            // A fixed name, so each exit replaces the previous snapshot instead of adding a new
            // file.
            String fileName = "ScreenNail.jpg";
            takeSnapShot(fileSavePath+"/"+fileName);
            AppApplication.isRecordChanged=true;
            Message msg=myHandler.obtainMessage();
            msg.what=SAVE_PICTURE_FINISH;
            myHandler.sendMessage(msg);
        }

        /**
         * 应用截图
         * @param fileName
         */
        public void takeSnapShot(String fileName) {
            Bitmap bitmap = null;
            // With no captured bitmap nothing is written, but run() still reports completion.
            if (mSnapBitmap!=null) {
                bitmap=mSnapBitmap;
            }else{
                return;
            }
            File f = new File(fileName);
            // Any existing file is deleted first, so the new JPEG is written into an empty file.
            if(f.exists()){
                f.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                // JPEG at quality 50. A failure to open or write the file is only logged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
                Log.i(TAG, "已经保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading dialog is created lazily and reused. It cannot be cancelled, so the user cannot
     * dismiss it while a request is pending, and it is shown only if not already visible, so
     * repeated calls do not stack.
     */
    public void showProgress() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(this);
        }
        if (!loadDialog.isShowing()) {
            loadDialog.setCancelable(false);
            loadDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so every result message
     * can call it unconditionally.
     */
    public void disShowProgress() {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
    }

    /**
     * Shows the phone's battery percentage. Level is multiplied by 100 before dividing by scale,
     * so the percentage is not truncated to zero. Example: level 45 with scale 50 gives 90%. A
     * missing scale extra counts as 100.
     */
    private class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) { // 监听电量的广播
                int level = intent.getIntExtra("level", 0);
                int total = intent.getIntExtra("scale", 100);
                systembattery.setText("电量：" + (level * 100 / total) + "%");
            }
        }
    }
}
