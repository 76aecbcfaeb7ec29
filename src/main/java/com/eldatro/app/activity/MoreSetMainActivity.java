/*
 * Shows a device's current video settings, fetched over Wi-Fi, and lets the user open a detail
 * screen per setting or flip the HDR switch. On create, a worker on the app executor fetches the
 * status list, saves it through PreferenceUtil, then posts GET_FINISH; `handler` on the main
 * thread reloads the saved map, sets `isConnect` and fills the rows. Flipping the switch runs
 * `setCheckChanged` on the executor: it sends one set command, refetches and saves the list, and
 * `sethandler` reports the result. `onResume` reloads from the saved map only when
 * `AppApplication.isMoreSetChanged` is set, then clears it. Row taps are gated by `isConnect` and
 * by the values in `cmdAndStatusMap`.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.utils.ParsStatusShowText;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.widget.SwitchButton;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description：Wifi设置主页<br>
 */
public class MoreSetMainActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private RelativeLayout baoguangItem, tvzhishiItem, guangyuanItem,
			tingceItem, gsensorItem;
	private SwitchButton hdrSb;
	private TextView baoguangTxt, tvzhishiTxt, guangyuanTxt, tingceTxt,
			gsensorTxt;

	private PreferenceUtil preferenceUtil;

	/**
	 * True only after a load found a non-empty saved map; every row tap except back checks it
	 * first.
	 */
	private boolean isConnect = false;

	/**
	 * Maps a command code to its current status value as last saved; stays null until the first
	 * load, which the tap handlers guard against.
	 */
	private Map<Integer, Integer> cmdAndStatusMap;

	
	/**
	 * Used both as `Message.what` for `handler` and as the `MyRunnable` id that selects the fetch
	 * task, so it must stay distinct from the switch's view id.
	 */
	private static final int GET_FINISH = 0;

	/**
	 * Built in a field initializer without a Looper, so it binds to the looper of the thread
	 * creating the activity (the main thread); that lets the worker hand results to code that
	 * touches views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FINISH:

				// Reads the saved map, not the list the worker parsed. A failed fetch leaves
				// earlier saved values, and those are shown.
				cmdAndStatusMap = preferenceUtil.getCmdsAndStatus();
				// A missing or empty map marks the screen as not connected and leaves every row
				// showing its previous text.
				if (cmdAndStatusMap == null || cmdAndStatusMap.size() < 1) {
					isConnect = false;

				} else {
					isConnect = true;
					showPars();
				}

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
		setContentView(R.layout.activity_more_set_main);
		back = (ImageView) findViewById(R.id.more_set_main_pre);
		baoguangItem = (RelativeLayout) findViewById(R.id.more_set_main_baoguang_item);
		baoguangTxt = (TextView) findViewById(R.id.more_set_main_baoguang_txt);
		hdrSb = (SwitchButton) findViewById(R.id.more_set_main_hdr_sb);
		tvzhishiItem = (RelativeLayout) findViewById(R.id.more_set_main_tv_zhishi_item);
		tvzhishiTxt = (TextView) findViewById(R.id.more_set_main_tv_zhishi_txt);
		guangyuanItem = (RelativeLayout) findViewById(R.id.more_set_main_guanyuan_frequency_item);
		guangyuanTxt = (TextView) findViewById(R.id.more_set_main_guanyuan_frequency_txt);
		tingceItem = (RelativeLayout) findViewById(R.id.more_set_main_tingce_jiankong_item);
		tingceTxt = (TextView) findViewById(R.id.more_set_main_tingce_jiankong_txt);
		gsensorItem = (RelativeLayout) findViewById(R.id.more_set_main_gsensor_item);
		gsensorTxt = (TextView) findViewById(R.id.more_set_main_gsensor_txt);
		back.setOnClickListener(this);
		baoguangItem.setOnClickListener(this);
		tvzhishiItem.setOnClickListener(this);
		guangyuanItem.setOnClickListener(this);
		tingceItem.setOnClickListener(this);
		gsensorItem.setOnClickListener(this);
		hdrSb.setOnCheckedChangeListener(onCheckedChangeListener);

		// Must be set before the fetch starts, because both the worker and `handler` read and
		// write through it.
		preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
		
		AppApplication.getInstance().getExec()
		.execute(new MyRunnable(null, GET_FINISH));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the shared flag is set; clearing it afterwards makes later resumes
		// skip the reload until it is set again.
		if (AppApplication.isMoreSetChanged) {
			cmdAndStatusMap = preferenceUtil.getCmdsAndStatus();
			if (cmdAndStatusMap == null || cmdAndStatusMap.size() < 1) {
				isConnect = false;

			} else {
				isConnect = true;
				showPars();
			}
			AppApplication.isMoreSetChanged = false;
		}
	}

	/**
	 * Each value is shown only when present and inside its accepted range, otherwise the row keeps
	 * its old text; for example an exposure value of 12 is shown, while 13 or a missing key is
	 * ignored.
	 */
	private void showPars() {
		Integer baoguangStatus = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_EV);
		if (baoguangStatus != null && baoguangStatus >= 0 && baoguangStatus <= 12) {
			baoguangTxt
					.setText(ParsStatusShowText.getBaoguangParsStatusShowText(baoguangStatus));
		}
		Integer hdrStatus = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_HDR);
		if (hdrStatus != null && hdrStatus >= 0 && hdrStatus <= 1) {
			if (hdrStatus == 0) {
				// The no-event setter keeps `onCheckedChangeListener` from firing, so showing the
				// device's value does not send a set command back.
				hdrSb.setCheckedImmediatelyNoEvent(false);
			} else {
				hdrSb.setCheckedImmediatelyNoEvent(true);
			}
		}
		Integer tvzhishiStatus = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_TVFORMAT);
		if (tvzhishiStatus != null && tvzhishiStatus >= 0 && tvzhishiStatus <= 1) {
			tvzhishiTxt
					.setText(ParsStatusShowText.getTVzhishiParsStatusShowText(tvzhishiStatus));
		}
		// Keys 3037 and 3038 are raw literals here and in `onClick`; both places must change
		// together.
		Integer guangyuanfrequencyStatus = cmdAndStatusMap.get(3037);
		if (guangyuanfrequencyStatus != null && guangyuanfrequencyStatus >= 0
				&& guangyuanfrequencyStatus <= 1) {
			guangyuanTxt
					.setText(ParsStatusShowText.getGuangyuanFrequencyParsStatusShowText(guangyuanfrequencyStatus));
		}
		Integer tingceStatus = cmdAndStatusMap.get(3038);
		if (tingceStatus != null && tingceStatus >= 0 && tingceStatus <= 3) {
			tingceTxt.setText(ParsStatusShowText.getTinceParsStatusShowText(tingceStatus));
		}

		Integer gsensorStatus = cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS);
		if (gsensorStatus != null && gsensorStatus >= 0 && gsensorStatus <= 3) {
			gsensorTxt.setText(ParsStatusShowText
					.getGsensorParsStatusShowText(gsensorStatus));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.more_set_main_pre:
			finish();
			break;
		case R.id.more_set_main_baoguang_item:
			// The map may still be null if the row is tapped before the first fetch finishes.
			Integer baoguangStatus = cmdAndStatusMap != null ? cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_EV) : null;
			if (isConnect && baoguangStatus != null && baoguangStatus >= 0 && baoguangStatus <= 12) {
				intent = new Intent();
				// `which` numbers the row (1 to 5) and `selectedId` carries its current value for
				// the detail screen.
				intent.putExtra("which", 1);
				intent.putExtra("selectedId", baoguangStatus.intValue());
				intent.setClass(MoreSetMainActivity.this, MoreSetDetailActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.more_set_main_tv_zhishi_item:
			Integer tvzhishiStatus = cmdAndStatusMap != null ? cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_TVFORMAT) : null;
			if (isConnect && tvzhishiStatus != null && tvzhishiStatus >= 0 && tvzhishiStatus <= 1) {
				intent = new Intent();
				intent.putExtra("which", 2);
				intent.putExtra("selectedId", tvzhishiStatus.intValue());
				intent.setClass(MoreSetMainActivity.this, MoreSetDetailActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.more_set_main_guanyuan_frequency_item:
			Integer guangyuanfrequencyStatus = cmdAndStatusMap != null ? cmdAndStatusMap.get(3037) : null;
			if (isConnect && guangyuanfrequencyStatus != null
					&& guangyuanfrequencyStatus >= 0 && guangyuanfrequencyStatus <= 1) {
				intent = new Intent();
				intent.putExtra("which", 3);
				intent.putExtra("selectedId", guangyuanfrequencyStatus.intValue());
				intent.setClass(MoreSetMainActivity.this,
						MoreSetDetailActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.more_set_main_tingce_jiankong_item:
			Integer tingceStatus = cmdAndStatusMap != null ? cmdAndStatusMap.get(3038) : null;
			if (isConnect && tingceStatus != null && tingceStatus >= 0 && tingceStatus <= 3) {
				intent = new Intent();
				intent.putExtra("which", 4);
				intent.putExtra("selectedId", tingceStatus.intValue());
				intent.setClass(MoreSetMainActivity.this, MoreSetDetailActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.more_set_main_gsensor_item:
			Integer gsensorStatus = cmdAndStatusMap != null ? cmdAndStatusMap.get(CommandCode.WIFIAPP_CMD_MOVIE_GSENSOR_SENS) : null;
			if (isConnect && gsensorStatus != null && gsensorStatus >= 0 && gsensorStatus <= 3) {
				intent = new Intent();
				intent.putExtra("which", 5);
				intent.putExtra("selectedId", gsensorStatus.intValue());
				intent.setClass(MoreSetMainActivity.this, MoreSetDetailActivity.class);
				startActivity(intent);

			}
			break;
		}
	}

	/**
	 * A user flip sends `par=1` when checked and `par=0` when unchecked; the request runs on the
	 * executor because Android forbids network calls on the main thread.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String cmdUrl;
			if (isChecked) {
				cmdUrl = "http://192.168.1.254/?custom=1&cmd=2004&par=1";
			} else {
				cmdUrl = "http://192.168.1.254/?custom=1&cmd=2004&par=0";
			}
			AppApplication.getInstance()
					.getExec()
					.execute(new MyRunnable(cmdUrl, buttonView.getId()));

		}
	};

	/**
	 * `id` picks the task: the switch's view id sends `url` as a set command, GET_FINISH runs the
	 * plain fetch with `url` left null.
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
			switch (id) {
			case R.id.more_set_main_hdr_sb:
				setCheckChanged(url, id);
				break;
			case GET_FINISH:
				getCurrentPar();
				break;
			}

		}
	}

	/**
	 * Reads `what` as the view id, `arg1` as the device status (0 is success) and `arg2` as the
	 * value that was requested.
	 */
	private Handler sethandler = new Handler(new Handler.Callback() {// 这个Handler处理由于设置消息返回的handler
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case R.id.more_set_main_hdr_sb:
				if (msg.arg1 == 0) { // 设置成功
					Toast.makeText(MoreSetMainActivity.this, "设置成功", Toast.LENGTH_SHORT)
							.show();
				} else { // 设置失败
					Toast.makeText(MoreSetMainActivity.this, "设置失败", Toast.LENGTH_SHORT)
							.show();
					// Sets the switch back to its state before the tap without firing the
					// listener, so no new command is sent.
					hdrSb.setCheckedImmediatelyNoEvent(msg.arg2 == 0);
				}
				break;
			}

			return true;
		}
	});

	/**
	 * Runs on a worker and makes two blocking requests in order: the set command, then a
	 * status-list refetch whose non-empty result is saved. The refetch happens whatever the first
	 * result was, so the saved values follow the device. `cmdAndStatusMap` itself is not reloaded
	 * here.
	 */
	private void setCheckChanged(String url, int id) {

		OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
		Request.Builder builder = new Request.Builder();
		Request request = builder.url(url).build();
		Call call = mOkHttpClient.newCall(request);

		// Stays null if the request throws or the reply does not parse, and later becomes a
		// failure result.
		WifiRespCmdAndStatus status = null;
		try {
			Response response = call.execute();
			if (response != null) {
				try {
					status = Xmlparser.parserCmdAndStatus(response.body()
							.byteStream());
				} finally {
					response.body().close();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		builder = new Request.Builder();
		request = builder.url("http://192.168.1.254/?custom=1&cmd=3014")
				.build();
		call = mOkHttpClient.newCall(request);
		try {
			Response response = call.execute();
			if (response != null) {
				try {
					Map<Integer, Integer> map = Xmlparser.parserCmdAndStatuslist(response.body()
							.byteStream());
					// A null or empty parse leaves the previously saved map untouched.
					if (map != null && map.size() > 0) {
						preferenceUtil.setCmdsAndStatus(map);
					}
				} finally {
					response.body().close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = new Message();
		if (status != null) {
			msg.arg1 = status.getStatus();
		} else {
			// No parsed reply counts as failure, because any nonzero `arg1` takes the failure
			// branch.
			msg.arg1 = 1;
		}
		msg.what = id;
		// The requested value is recovered from the URL suffix. Example: the switch is turned on,
		// the URL ends `par=1`, so `arg2` is 1; on failure `sethandler` sets the switch to `1 ==
		// 0`, which is false (back to off).
		msg.arg2 = url.endsWith("par=1") ? 1 : 0;
		sethandler.sendMessage(msg);
	}

	/**
	 * Blocking fetch of the status list; a non-empty result replaces the saved map, and anything
	 * else keeps the old one.
	 */
	private void getCurrentPar() {
		String url = "http://192.168.1.254/?custom=1&cmd=3014";
		OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
		Request.Builder builder = new Request.Builder();
		Request request = builder.url(url).build();
		Call call = mOkHttpClient.newCall(request);
		try {
			Response response = call.execute();
			if (response != null) {
				try {
					Map<Integer, Integer> map = Xmlparser.parserCmdAndStatuslist(response.body()
							.byteStream());
					if(map!=null&&map.size()>0){
						preferenceUtil.setCmdsAndStatus(map);
					}
				} finally {
					response.body().close();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent after the try block so `handler` runs even when the fetch failed, and it then shows
		// whatever was saved before.
		handler.sendEmptyMessage(GET_FINISH);
	}
}
