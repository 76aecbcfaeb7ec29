/*
 * Plays the media location passed in the "path" intent extra through LibVLC on a full-screen
 * TextureView. The player's surface is attached when the texture becomes available and detached
 * when it is destroyed. Player events come back through playerhandler; the first Playing event
 * starts a one-second loop on myHandler that refreshes the seek bar and time labels. LibVLC
 * reports the video geometry through setSurfaceLayout, which posts a message so the view is
 * resized on myHandler's thread. A tap toggles the control panels, and they hide themselves 3
 * seconds after the last interaction.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.utils.Strings;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class CloudVideoPlayActivity extends Activity implements View.OnClickListener,
        IVideoPlayer {

    private final static String TAG = "LocalVideoPlayActivity";

    /**
     * Message codes for myHandler; each value selects one branch in its callback.
     */
    private static final int SURFACE_SIZE = 5;
    private static final int HIDDEN_PANEL = 6;
    private static final int UPDATE_SEEKBAR = 7;

    /**
     * Stays null when init() fails and is set back to null in onDestroy, so the listeners check it
     * before touching the player.
     */
    private LibVLC mLibVLC = null;
    private TextureView surfaceView = null;

    /**
     * Gate for changeSurfaceSize; while it is false, resize requests are ignored.
     */
    private boolean isNeedChagneSurface = true;

    /**
     * Sample aspect ratio from setSurfaceLayout; both are zero until the first call.
     */
    private int mSarDen;
    private int mSarNum;

    /**
     * Written by setSurfaceLayout with the video size and by onSurfaceTextureSizeChanged with the
     * view size; changeSurfaceSize uses whichever came last.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    private LinearLayout topPanel;
    private LinearLayout bottomPanel;

    /**
     * Lets one tap toggle the panels instead of only showing them.
     */
    private boolean isPanelShow = false;

    private ImageView back;
    private TextView playTime;
    private SeekBar seekBar;
    private TextView videoLength;
    private ImageView playPauseStart;
    private ProgressBar progressBar;

    /**
     * Kept so replay() can restart the same location.
     */
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.activity_local_video_play);
        
        surfaceView = (TextureView) findViewById(R.id.local_videoview);
        progressBar = (ProgressBar) findViewById(R.id.local_load_waiting);
        topPanel = (LinearLayout) findViewById(R.id.top_panel);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);

        back = (ImageView) findViewById(R.id.play_back);
        playPauseStart = (ImageView) findViewById(R.id.pause_start_bt);
        playTime = (TextView) findViewById(R.id.play_time);
        seekBar = (SeekBar) findViewById(R.id.play_seekbar);
        videoLength = (TextView) findViewById(R.id.video_length);

        // Output, audio and acceleration settings are applied before init(). An init failure is
        // printed and the activity finishes without a player.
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
        
        // Events arrive as Messages whose data bundle carries an int under "event"; the handler is
        // removed again in onDestroy.
        final EventHandler em = EventHandler.getInstance();
        em.addHandler(playerhandler);

        surfaceView.setSurfaceTextureListener(surfaceTextureListener);
        surfaceView.setKeepScreenOn(true);
        surfaceView.setOnTouchListener(mTouchListener);
        // Playback starts here, possibly before the texture exists; video output only begins once
        // onSurfaceTextureAvailable attaches a surface.
        initVideoView();
        seekBar.setOnSeekBarChangeListener(mSeekBarListener);
        seekBar.setEnabled(true);
        back.setOnClickListener(this);
        playPauseStart.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered first so no player event reaches an activity that is being
        // torn down, and the player is stopped before it is destroyed.
        EventHandler.getInstance().removeHandler(playerhandler);
        if (mLibVLC != null) {
            mLibVLC.stop();
            mLibVLC.destroy();
        }
        mLibVLC = null;
        super.onDestroy();
    }
    Handler playerhandler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle b = msg.getData();
            switch (b.getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    progressBar.setVisibility(View.GONE);
                    // Starts the seek-bar refresh loop; setVideoProgress reposts itself every
                    // second while the player reports playing.
                    myHandler.sendEmptyMessage(UPDATE_SEEKBAR);
                    
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case EventHandler.MediaPlayerPaused:
                    
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    
                    Log.i(TAG, "MediaPlayerStopped");
                    // The loading spinner comes back while nothing is playing.
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case EventHandler.MediaPlayerEndReached:
                    
                    Log.i(TAG, "MediaPlayerEndReached");
                    // Reaching the end closes the player screen.
                    finish();

                    break;
                case EventHandler.MediaPlayerVout:
                    
                    Log.i(TAG, "MediaPlayerVout");
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    break;
                // Time and position events are ignored because the refresh loop polls the player
                // instead.
                case EventHandler.MediaPlayerTimeChanged:
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    break;
                case 0:
                    break;
                default:
                    
                    Log.i(TAG, "MediaPlayer " + b.getInt("event"));
            }
        }
    };


    private TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (mLibVLC != null) {
                Log.d(TAG, "onSurfaceTextureAvailable");
                // Passing this activity as the IVideoPlayer lets LibVLC call back setSurfaceLayout
                // on it.
                mLibVLC.attachSurface(new Surface(surface), CloudVideoPlayActivity.this);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Zero-width updates are skipped so they cannot overwrite the last known size.
            if (width > 0){
                mVideoHeight = height;
                mVideoWidth = width;
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mLibVLC != null) {
                Log.d(TAG, "onSurfaceTextureDestroyed");
                mLibVLC.detachSurface();
            }
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private void initVideoView(){
        url = getIntent().getStringExtra("path");
        mLibVLC.playMRL(url);
    }

    private void replay(){
        Log.d(TAG, "replay video " + url);
        // Restarts from the start of the stored location rather than resuming.
        mLibVLC.playMRL(url);
    }


    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN toggles; returning true consumes the whole gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isPanelShow) {
                    showPanel(false);
                    // The pending auto-hide is cancelled because the panels are already hidden.
                    myHandler.removeMessages(HIDDEN_PANEL);
                } else {
                    showPanel(true);
                    Message msg = new Message();
                    msg.what = HIDDEN_PANEL;
                    // The panels hide themselves after 3000 ms unless another interaction resets
                    // the timer.
                    myHandler.sendMessageDelayed(msg, 3000);
                }
            }
            return true;
        }
    };

    private synchronized void showPanel(boolean isShow) {
        isPanelShow = isShow;
        if (isShow) {
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            topPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play_back: {
            this.finish();
        }
            break;
        case R.id.pause_start_bt: {
            // Removing and then reposting restarts the 3-second hide timer, so each press keeps
            // the panels up.
            myHandler.removeMessages(HIDDEN_PANEL);
            Message msg = new Message();
            msg.what = HIDDEN_PANEL;
            myHandler.sendMessageDelayed(msg, 3000);

            // The button's selected state means paused: selected resumes playback, unselected
            // pauses it.
            if (playPauseStart.isSelected()) {
                playPauseStart.setSelected(false);
                mLibVLC.play();
            } else {
                playPauseStart.setSelected(true);
                mLibVLC.pause();
            }
        }
            break;
        default:
            break;
        }

    }

    /**
     * Created on the activity's thread, so every branch may touch views; it returns true for every
     * message.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case SURFACE_SIZE:
                changeSurfaceSize();
                break;
            case HIDDEN_PANEL:
                showPanel(false);
                break;
            case UPDATE_SEEKBAR:
                // An argument of 0 makes setVideoProgress read the current time from the player.
                setVideoProgress(0);
                break;
            }
            return true;
        }

    });

    @SuppressWarnings("deprecation")
    private void changeSurfaceSize() {
        if (!isNeedChagneSurface) {
            return;
        }
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // Corrects a decor size that disagrees with the orientation; for example, 1920x1080
        // reported in portrait becomes dw 1080, dh 1920.
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }

        // sanity check
        if (dw * dh == 0) {
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        // For example, sar 4/3 with a 720x576 video gives vw 960 and ar about 1.667.
        double density = (double) mSarNum / (double) mSarDen;
        if (density == 1.0) {
            /* No indication about the density, assuming 1:1 */
            ar = (double) mVideoWidth / (double) mVideoHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoWidth * density;
            ar = vw / mVideoHeight;
        }

        // fit the height to the screen width
        dh = (int) ((double) dw / ar);

        final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }
    
    @Override
    public void setSurfaceLayout(int width, int height, int visible_width,
            int visible_height, int sar_num, int sar_den) {
        // Only stores the geometry and posts SURFACE_SIZE; the resize itself runs in myHandler's
        // callback.
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = myHandler.obtainMessage(SURFACE_SIZE);
        myHandler.sendMessage(msg);
    }

    @Override
    public int configureSurface(Surface surface, int width, int height,
                                int hal) {
        // Returns -1 for every call and does no surface configuration here.
        return -1;
    }

    @Override
    public void eventHardwareAccelerationError() {
        Log.e(TAG, "eventHardwareAccelerationError()!");
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last position the user dragged to, in milliseconds, because the bar's
            // max is the media length in milliseconds.
            mLibVLC.setTime(mVideoProgress);
            setVideoProgress(mVideoProgress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Programmatic setProgress calls from the refresh loop are ignored; only drags update
            // mVideoProgress and reset the hide timer.
            if (fromUser) {
                mVideoProgress = progress;
                myHandler.removeMessages(HIDDEN_PANEL);
                Message msg = new Message();
                msg.what = HIDDEN_PANEL;
                myHandler.sendMessageDelayed(msg, 3000);
            }
        }
    };

    private int mVideoProgress = 0;

    public void setVideoProgress(int currentProgress) {
        // Returning without reposting ends the refresh loop while paused or stopped; the next
        // Playing event starts it again.
        if (mLibVLC == null || !mLibVLC.isPlaying()) {
            return;
        }
        // A positive argument wins over the player clock; 0 falls back to getTime().
        long time = currentProgress > 0 ? currentProgress : mLibVLC.getTime();
        final long progress = time;

        final long length = mLibVLC.getLength();
        // Max and progress are both in milliseconds, narrowed from long to int.
        seekBar.setMax((int) length);
        seekBar.setProgress((int) progress);
        // A negative time leaves both labels unchanged.
        if (time >= 0) {
            playTime.setText(Strings.millisToString(progress));
            videoLength.setText(Strings.millisToString(length));
        }

        Message msg = new Message();
        msg.what = UPDATE_SEEKBAR;
        // Schedules the next refresh in 1000 ms, which keeps the loop going.
        if (myHandler != null)
            myHandler.sendMessageDelayed(msg, 1000);
    }
}
