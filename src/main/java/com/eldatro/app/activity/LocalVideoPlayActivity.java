/*
 * Plays a local video file through LibVLC into a TextureView, with control panels that a tap shows
 * or hides, a play/pause button and a seek bar. onCreate configures and initializes the LibVLC
 * instance, registers playerhandler for its playback events and starts playing the "path" extra.
 * The video surface is attached and detached as the TextureView's texture appears and goes away.
 * LibVLC layout callbacks and UI timers all go through myHandler, which resizes the view, hides
 * the panels after 3 seconds and refreshes the seek bar once a second while playing. End of
 * playback or the back button finishes the activity, and onDestroy unregisters events before
 * stopping and destroying the player.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.Intent;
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

public class LocalVideoPlayActivity extends Activity implements View.OnClickListener, IVideoPlayer {

	private final static String TAG = "LocalVideoPlayActivity";
	private String url;
	private LibVLC mLibVLC = null;
	private TextureView surfaceView = null;
	private ProgressBar progressBar; // 播放时等待图标
	private LinearLayout topPanel;// 最上方标题栏
	private LinearLayout bottomPanel;// 播放暂停、进度条
	/**
	 * Sample aspect ratio numerator and denominator, set by setSurfaceLayout and combined in
	 * changeSurfaceSize to correct non-square pixels.
	 */
	private int mSarDen;
	private int mSarNum;
	/**
	 * Written both by setSurfaceLayout with the decoded frame size and by
	 * onSurfaceTextureSizeChanged with the view size, so changeSurfaceSize uses whichever came
	 * last.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Only ever true here, so changeSurfaceSize always runs.
	 */
	private boolean isNeedChagneSurface = true;
	private ImageView back;
	private ImageView playPauseStart;// 用户控制播放和暂停按钮
	private TextView playTime;// 视频当前的播放时间
	private SeekBar seekBar;
	private TextView videoLength;// 视频长度
	/**
	 * What codes for myHandler: SURFACE_SIZE resizes the view, HIDDEN_PANEL hides the panels,
	 * UPDATE_SEEKBAR refreshes the seek bar.
	 */
	private static final int SURFACE_SIZE = 5;
	private static final int HIDDEN_PANEL = 6;
	private static final int UPDATE_SEEKBAR = 7;
	// 用户控制播放和暂停按钮是否可见
	private boolean isPanelShow = false;

	/**
	 * Receives LibVLC playback events; the event kind is read from the "event" int in the
	 * message's data bundle, not from msg.what.
	 */
	Handler playerhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.getData().getInt("event")) {
			// Playing hides the buffering spinner and starts the once-a-second seek bar loop,
			// which setVideoProgress keeps rescheduling while the player reports playing.
			case EventHandler.MediaPlayerPlaying:
				progressBar.setVisibility(View.GONE);
				myHandler.sendEmptyMessage(UPDATE_SEEKBAR);
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				progressBar.setVisibility(View.VISIBLE);
				break;
			// Reaching the end closes the player screen; there is no automatic replay.
			case EventHandler.MediaPlayerEndReached:
				Log.i(TAG, "MediaPlayerEndReached");
				finish();
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				break;
			case EventHandler.MediaPlayerVout:
				Log.i(TAG, "MediaPlayerVout");
				break;
			// Time and position events arrive often and are dropped here so they do not flood the
			// log.
			case 0:
			case EventHandler.MediaPlayerTimeChanged:
			case EventHandler.MediaPlayerPositionChanged:
				break;
			default:
				Log.i(TAG, "MediaPlayer " + msg.getData().getInt("event"));
				break;
			}
		};
	};
	/**
	 * 点击显示和隐藏topPanel和bottomPanel
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the press starts a toggle, so one tap flips the panels once. Showing them also
			// arms a 3-second auto-hide, and hiding early cancels that pending hide.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isPanelShow) { // 隐藏
					showPanel(false);
					myHandler.removeMessages(HIDDEN_PANEL);
				} else { // 显示
					showPanel(true);
					Message msg = new Message();
					msg.what = HIDDEN_PANEL;
					myHandler.sendMessageDelayed(msg, 3000);
				}

			}
			// Returns true so the view keeps getting the rest of the gesture's events.
			return true;
		}
	};

	/**
	 * Ties the LibVLC output to the TextureView's lifetime: a Surface is attached when the texture
	 * exists and detached when it is destroyed.
	 */
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
			if (width > 0) {
				mVideoHeight = height;
				mVideoWidth = width;
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			if (mLibVLC != null) {
				Log.d(TAG, "onSurfaceTextureDestroyed");
				mLibVLC.detachSurface();
			}
			// Returning true lets the TextureView release the SurfaceTexture itself once LibVLC
			// has been detached.
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			if (mLibVLC != null) {
				Log.d(TAG, "onSurfaceTextureAvailable");
				// Passes this activity as the IVideoPlayer, so LibVLC reports layout changes back
				// through setSurfaceLayout.
				mLibVLC.attachSurface(new Surface(surfaceTexture), LocalVideoPlayActivity.this);

			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so posting here moves LibVLC callbacks onto
	 * the UI thread before any views are touched.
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
				// An argument of 0 makes setVideoProgress read the current time from the player
				// instead of using a seek target.
				setVideoProgress(0);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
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

		// Audio and video output module 0 with hardware acceleration mode 2 are set before init,
		// which reads these settings.
		mLibVLC = new LibVLC();
		mLibVLC.setAout(0);
		mLibVLC.setVout(0);
		mLibVLC.setHardwareAcceleration(2);
		try {
			mLibVLC.init(getApplicationContext());
		} catch (LibVlcException e) {
			e.printStackTrace();
			// On init failure the field is nulled and onCreate returns before any listener is
			// registered, so onDestroy skips stop and destroy.
			mLibVLC = null;
			finish();
			return;
		}
		// Registered only after a successful init, so events never reach a half-built player.
		EventHandler em = EventHandler.getInstance();// LibVLC初始化完毕后注册回调事件
		em.addHandler(playerhandler);

		surfaceView.setSurfaceTextureListener(surfaceTextureListener);// 设置视图的Surface监听器
		surfaceView.setKeepScreenOn(true);
		surfaceView.setOnTouchListener(mTouchListener);// 设置点击事件

		// Playback can start before the texture is available; frames have a surface once
		// onSurfaceTextureAvailable attaches it.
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
		// Unregistered before stop so the stop event does not reach playerhandler during teardown.
		EventHandler.getInstance().removeHandler(playerhandler);
		if (mLibVLC != null) {
			mLibVLC.stop();
			mLibVLC.destroy();
		}
		mLibVLC = null;
		super.onDestroy();
	}

	/**
	 * 初始化视频的播放
	 */
	private void initVideoView() {
		Intent intent = getIntent();
		url = "file://" + intent.getStringExtra("path");
		mLibVLC.playMRL(url);
	}

	/**
	 * 重新播放
	 */
	private void replay() {
		Log.d(TAG, "replay video " + url);
		mLibVLC.playMRL(url);
	}

	/**
	 * Keeps isPanelShow in step with the panels' visibility, which the touch listener reads to
	 * decide whether a tap shows or hides.
	 */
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.play_back: {
			finish();
			break;
		}
		case R.id.pause_start_bt:
			// Any press on this button restarts the 3-second auto-hide so the panels stay up while
			// in use.
			myHandler.removeMessages(HIDDEN_PANEL);
			Message msg = new Message();
			msg.what = HIDDEN_PANEL;
			myHandler.sendMessageDelayed(msg, 3000);

			// The selected state means paused: pressing while selected resumes and clears it, and
			// otherwise pauses and sets it.
			if (playPauseStart.isSelected()) {
				playPauseStart.setSelected(false);
				mLibVLC.play();
			} else {
				playPauseStart.setSelected(true);
				mLibVLC.pause();

			}
			break;
		}

	}

	/**
	 * 适应视频分辨率
	 */
	private void changeSurfaceSize() {
		// Resizes the TextureView to the screen width, with a height that keeps the video's
		// display aspect ratio.
		if (!isNeedChagneSurface) {
			return;
		}
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Decor view size can lag behind a rotation, so width and height are swapped whenever they
		// disagree with the current orientation.
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			int d = dw;
			dw = dh;
			dh = d;
		}
		// sanity check
		if (dw * dh == 0) {
			return;
		}
		// Example: screen 1920x1080 in landscape with a 720x576 video and sample ratio 4:3 gives a
		// density of 1.333, a width of 960 and an aspect ratio of 1.667, so the height is
		// 1920/1.667 = 1152. A 1280x720 video with 1:1 gives 1080. The height is not clamped to
		// the screen.
		double density = (double) mSarNum / mSarDen;
		double ar;
		// sar == 1, just take the ratio
		if (density == 1.0) {
			ar = (double) mVideoWidth / (double) mVideoHeight;
		}
		// sar != 1, compute and normalize vw
		else {
			double vw = mVideoWidth * density;
			ar = vw / mVideoHeight;
		}

		// fit the video to the screen width
		dh = (int) (dw / ar);

		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	@Override
	public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num,
			int sar_den) {
		// LibVLC reports the frame size and sample aspect ratio here; the resize itself is posted
		// to myHandler so view changes happen on the UI thread.
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = myHandler.obtainMessage(SURFACE_SIZE);
		myHandler.sendMessage(msg);
	}

	@Override
	public int configureSurface(Surface surface, int width, int height, int hal) {
		// Returns -1 and configures nothing.
		return -1;
	}

	@Override
	public void eventHardwareAccelerationError() {
		Log.e(TAG, "eventHardwareAccelerationError()!");
	}

	/**
	 * 播放进度控制
	 */
	private int mVideoProgress = 0;
	/**
	 * While the user drags, the automatic refresh is stopped so it does not move the thumb back.
	 * The dragged value, in milliseconds, is applied as a seek when the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks to the dragged time, then restarts the refresh loop with that time shown at
			// once instead of the player's possibly stale time.
			mLibVLC.setTime(mVideoProgress);
			setVideoProgress(mVideoProgress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			myHandler.removeMessages(UPDATE_SEEKBAR);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are recorded, because the refresh loop's own setProgress calls also
			// trigger this callback with fromUser false.
			if (fromUser) {
				myHandler.removeMessages(UPDATE_SEEKBAR);
				mVideoProgress = progress;

				myHandler.removeMessages(HIDDEN_PANEL);
				Message msg = new Message();
				msg.what = HIDDEN_PANEL;
				myHandler.sendMessageDelayed(msg, 3000);

			}
		}
	};

	/**
	 * 设置视频进度
	 */
	public void setVideoProgress(int currentProgress) {
		if (mLibVLC != null && mLibVLC.isPlaying()) {
			// A positive argument is a seek target shown as is; 0 falls back to the player's
			// current time in milliseconds.
			long mCurrentPosition = currentProgress > 0 ? currentProgress : mLibVLC.getTime();
			long length = mLibVLC.getLength();
			// Max and progress are both in milliseconds; the long values are cast to int.
			seekBar.setMax((int) length);
			seekBar.setProgress((int) mCurrentPosition);
			if (mCurrentPosition >= 0) {
				playTime.setText(Strings.millisToString(mCurrentPosition));
				videoLength.setText(Strings.millisToString(length));
			}
			// Reschedules itself after 1 second only while playing, so the loop stops on pause and
			// restarts on the next Playing event.
			Message msg = new Message();
			msg.what = UPDATE_SEEKBAR;
			if (myHandler != null)
				myHandler.sendMessageDelayed(msg, 1000);
		}
	}
}
