/*
 * Home screen for a device reached over Wi-Fi. While the screen is not marked connected, each
 * resume runs a background task on the application executor, and so does the refresh button. That
 * task sends a fixed sequence of five HTTP commands to the device. The handler turns the result
 * into the connected flag, the label text and the icon state on the UI thread. The flag gates live
 * stream, cloud video, cloud album and settings; when it is off these show a dialog leading to the
 * system Wi-Fi settings, while local video, local album and storage management open regardless.
 * The screen also starts ThumbnailService, shows a cached preview image, and registers itself with
 * the application under TAG, unregistering on exit.
 */
package com.eldatro.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.bean.WifiRespCmdStatusAndValue;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.service.ThumbnailService;
import com.eldatro.app.utils.BitmapUtils;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TachographMainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Key under which this activity is added to and removed from the application's activity
	 * registry.
	 */
	private static final String TAG = "TachographMainActivity";
	/**
	 * Message codes posted by SendInitCmds: SUCCESS only after all five commands pass, FAILED on
	 * the first one that does not.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;
	private ImageView pre;
	private ImageView refresh;
	private LinearLayout setting;
	private LinearLayout cloudVideo;
	private LinearLayout cloudAlbum;
	private LinearLayout localVideo;
	private LinearLayout localAlbum;
	private LinearLayout storeManagement;
	private TextView clickConncet;
	private ImageView disconnectIcon;
	private ImageView videoPrePic;
	/**
	 * Written only by the handler: true after a fully successful command sequence, false after any
	 * failure. It decides whether onResume re-checks and which buttons open their screens.
	 */
	private boolean iSConnectWIFI = false;
	private Context context;
	private LoadingDialog loadDialog;
	/**
	 * Created during activity construction on the main thread, so it uses that thread's looper,
	 * and messages sent from the executor thread are handled here on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Dismisses the refresh spinner first; when the check came from onResume no spinner
			// exists and this does nothing.
			disShowProgress();
			switch (message.what) {
				case SUCCESS:
					clickConncet.setText(getString(R.string.connected));
					iSConnectWIFI = true;
					disconnectIcon.setSelected(true);
					break;
				case FAILED:
					clickConncet.setText(getString(R.string.click_connect));
					iSConnectWIFI = false;
					disconnectIcon.setSelected(false);
					break;
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tachograph_main);
		AppApplication.getInstance().addActivity(TAG, this);
		context = this;

		pre = (ImageView) findViewById(R.id.tachograh_main_pre);
		refresh = (ImageView) findViewById(R.id.tachograh_main_refresh);
		videoPrePic = (ImageView) findViewById(R.id.tachograh_main_video_preview_pic);
		disconnectIcon = (ImageView) findViewById(R.id.tachograh_main_disconnect_icon);
		setting = (LinearLayout) findViewById(R.id.tachograh_main_setting);
		cloudVideo = (LinearLayout) findViewById(R.id.tachograh_main_cloud_video);
		cloudAlbum = (LinearLayout) findViewById(R.id.tachograh_main_cloud_album);
		localVideo = (LinearLayout) findViewById(R.id.tachograh_main_local_video);
		localAlbum = (LinearLayout) findViewById(R.id.tachograh_main_local_album);
		storeManagement = (LinearLayout) findViewById(R.id.tachograh_main_storemanagement);
		clickConncet = (TextView) findViewById(R.id.tachograh_main_click_connect);

		pre.setOnClickListener(this);
		setting.setOnClickListener(this);
		cloudVideo.setOnClickListener(this);
		cloudAlbum.setOnClickListener(this);
		localVideo.setOnClickListener(this);
		storeManagement.setOnClickListener(this);
		localAlbum.setOnClickListener(this);
		clickConncet.setOnClickListener(this);
		disconnectIcon.setOnClickListener(this);
		refresh.setOnClickListener(this);

		// Started on every create; starting a service that is already running only delivers
		// another start command to it.
		Intent itent = new Intent();
		itent.setClass(this, ThumbnailService.class);
		startService(itent);

		// The preview is loaded once here; onResume reloads it only when the application flags a
		// change.
		showPic();
	}

	/**
	 * Reads ScreenNail.jpg from the folder FileUtil returns. When the bitmap is null or reading
	 * throws IOException, the preview keeps the image it already shows.
	 */
	private void showPic() {
		String fileSavePath = FileUtil.createScreennailFileFolder(this);
		String fileName = "ScreenNail.jpg";
		try {
			Bitmap bitmap = BitmapUtils.getBitmap(fileSavePath, fileName);
			if (bitmap != null) {
				videoPrePic.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While not connected, every resume (including the first one after onCreate) starts a
		// background check without a spinner; the label shows the not-connected text until the
		// handler reports.
		if (!iSConnectWIFI) {
			clickConncet.setText(getString(R.string.click_connect));
			AppApplication.getInstance().getExec().execute(new MyRunnable());
		} else {
			clickConncet.setText(getString(R.string.connected));
		}
		// The static flag is cleared before reloading, so one change leads to one reload.
		if (AppApplication.isRecordChanged) {
			AppApplication.isRecordChanged = false;
			showPic();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen. When connected, the phone's Wi-Fi is switched off entirely, then
		// the activity unregisters and finishes. Returning true consumes the key so default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (iSConnectWIFI) {
				WifiManager wifiManager = (WifiManager) super.getSystemService(WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
			}
			AppApplication.getInstance().removeActiviy(TAG);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Same exit path as the back key in onKeyDown.
			case R.id.tachograh_main_pre:
				if (iSConnectWIFI) {
					WifiManager wifiManager = (WifiManager) super.getSystemService(WIFI_SERVICE);
					if (wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(false);
					}
				}
				AppApplication.getInstance().removeActiviy(TAG);
				finish();
				break;
			case R.id.tachograh_main_refresh:
				// The spinner is non-cancelable; only the handler's dismissal removes it once a
				// result arrives.
				showProgress();
				AppApplication.getInstance().getExec().execute(new MyRunnable());
				break;
			case R.id.tachograh_main_disconnect_icon:
				if (iSConnectWIFI) {
					Intent intent = new Intent();
					intent.setClass(this, RtspPlayActivity.class);
					startActivity(intent);
				} else {
					showConnectWIFINote(getString(R.string.rtsp_video));
				}
				break;
			case R.id.tachograh_main_storemanagement:
				Intent intent = new Intent();
				intent.setClass(this, StoreManagementActivity.class);
				startActivity(intent);
				break;
			case R.id.tachograh_main_cloud_video:
				if (iSConnectWIFI) {
					Intent intent4 = new Intent();
					intent4.putExtra("cloud_video_album", true);
					intent4.setClass(this, CloudAlbumVideoActivity.class);
					startActivity(intent4);
				} else {
					showConnectWIFINote(getString(R.string.cloud_video));
				}
				break;
			case R.id.tachograh_main_cloud_album:
				if (iSConnectWIFI) {
					Intent intent3 = new Intent();
					intent3.putExtra("cloud_video_album", false);
					intent3.setClass(this, CloudAlbumVideoActivity.class);
					startActivity(intent3);
				} else {
					showConnectWIFINote(getString(R.string.cloud_album));
				}
				break;
			case R.id.tachograh_main_local_video:
				Intent intent2 = new Intent();
				intent2.putExtra("titleText", getString(R.string.local_video));
				intent2.setClass(this, LocalAlbumActivity.class);
				startActivity(intent2);
				break;
			case R.id.tachograh_main_local_album:
				Intent intent1 = new Intent();
				intent1.putExtra("titleText", getString(R.string.local_album));
				intent1.setClass(this, LocalAlbumActivity.class);
				startActivity(intent1);
				break;
			// Acts only while disconnected; when connected, tapping the label does nothing.
			case R.id.tachograh_main_click_connect:
				if (!iSConnectWIFI) {
					Intent intent5 = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(intent5);
				}
				break;
			case R.id.tachograh_main_setting:
				if (iSConnectWIFI) {
					Intent intent6 = new Intent();
					intent6.setClass(this, SetMainActivity.class);
					startActivity(intent6);
				} else {
					showConnectWIFINote(getString(R.string.setting));
				}
				break;
		}
	}

	/**
	 * Builds the not-connected dialog; contentStr names the blocked feature and is inserted into
	 * the note_content_text format string.
	 */
	private void showConnectWIFINote(String contentStr) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView because AlertDialog installs its own content during
		// its first show, which would replace a layout set earlier.
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		window.setContentView(R.layout.wifi_note_dialog_layout);
		TextView contentText = (TextView) window.findViewById(R.id.note_content_text);
		TextView cancel = (TextView) window.findViewById(R.id.note_cancel);
		TextView confirm = (TextView) window.findViewById(R.id.note_confirm);
		contentText.setText(String.format(getString(R.string.note_content_text), contentStr));
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dialog width is 80% of the screen width stored by the application, e.g. 1080 px gives
		// (int) 864.0 = 864.
		lp.width = (int) (AppApplication.getInstance().screenSize.x * 0.8);
		window.setAttributes(lp);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// Confirm opens the system Wi-Fi settings and closes the dialog; cancel only closes it.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intent);
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Runs on an executor thread and blocks on each request. Five commands go out in a fixed
	 * order, each only after the previous one passed. A reply passes when it parses to a non-null
	 * bean whose status is not 1; any other status, including 0, passes. The first failure or
	 * exception posts FAILED and returns, so later commands are not sent. SUCCESS is posted only
	 * after the fifth command passes.
	 */
	private void SendInitCmds() {
		String url = "http://192.168.1.254/?custom=1&cmd=3039";
		// A single shared client from OKHttpManager is reused for every request below.
		OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
		Request request = new Request.Builder().url(url).build();
		Call call = mOkHttpClient.newCall(request);
		Response response = null;
		try {
			response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}

			// The first reply is read with the status-and-value parser; the other four use the
			// status-only parser.
			WifiRespCmdStatusAndValue wifiRespCmdStatusAndValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
			if (wifiRespCmdStatusAndValue == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}

			if (wifiRespCmdStatusAndValue.getStatus() == 1) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} finally {
			// Closes the body on every exit from this block, including the early returns.
			if (response != null) response.body().close();
		}

		// The second command carries the phone's current date as yyyy-MM-dd, formatted in the
		// default time zone when it is sent.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		url = "http://192.168.1.254/?custom=1&cmd=3005&str=" + format.format(date);
		request = new Request.Builder().url(url).build();
		call = mOkHttpClient.newCall(request);
		WifiRespCmdAndStatus wifiRespCmdAndStatus;
		try {
			response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus( response.body().byteStream());
			if (wifiRespCmdAndStatus == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			if(wifiRespCmdAndStatus.getStatus() == 1){
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} finally {
			if (response != null) response.body().close();
		}

		// The third command carries the current time as HH:mm:ss on a 24-hour clock, read from a
		// new Date.
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
		Date date1 = new Date();
		url = "http://192.168.1.254/?custom=1&cmd=3006&str=" + format1.format(date1);
		request = new Request.Builder().url(url).build();
		call = mOkHttpClient.newCall(request);
		try {
			response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
			if (wifiRespCmdAndStatus == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			if(wifiRespCmdAndStatus.getStatus() == 1){
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} finally {
			if (response != null) response.body().close();
		}

		// The fourth and fifth commands take no argument and are checked the same way as the
		// others.
		url = "http://192.168.1.254/?custom=1&cmd=3016";
		request = new Request.Builder().url(url).build();
		call = mOkHttpClient.newCall(request);
		try {
			response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
			if (wifiRespCmdAndStatus == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			if(wifiRespCmdAndStatus.getStatus() == 1){
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} finally {
			if (response != null) response.body().close();
		}

		url = "http://192.168.1.254/?custom=1&cmd=3023";
		request = new Request.Builder().url(url).build();
		call = mOkHttpClient.newCall(request);
		try {
			response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
			if (wifiRespCmdAndStatus == null) {
				handler.sendEmptyMessage(FAILED);
				return;
			}
			if(wifiRespCmdAndStatus.getStatus() == 1){
				handler.sendEmptyMessage(FAILED);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAILED);
			return;
		} finally {
			if (response != null) response.body().close();
		}

		// Reached only when every one of the five commands passed.
		handler.sendEmptyMessage(SUCCESS);
	}

	/**
	 * Creates a new non-cancelable dialog and keeps it in loadDialog so that disShowProgress can
	 * dismiss it.
	 */
	public void showProgress() {
		loadDialog = new LoadingDialog(this);
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	/**
	 * Dismisses and clears loadDialog only while it is showing; a null or hidden dialog is left as
	 * it is.
	 */
	public void disShowProgress() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Wraps SendInitCmds so it can run on the application executor.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			SendInitCmds();
		}
	}
}
