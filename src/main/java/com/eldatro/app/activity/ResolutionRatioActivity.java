/*
 * Lets the user pick one option from a fixed list (photo size, video size, or a third list for any
 * other "which" value) and sends the choice to a device over HTTP. A row tap moves the check mark
 * at once, marks a request as pending and hands setCMD to the application's executor. setCMD makes
 * its blocking calls and reports through handler, whose callback either confirms the choice or
 * rolls the check mark back. selectedId holds the confirmed row, newSelectedId holds the row being
 * sent, and requestPending blocks new taps until handler answers.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.adapter.ResolutionRatioAdapter;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CommandCode;
import com.eldatro.app.bean.ResolutionRatioBean;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.bean.WifiRespCmdStatusAndValue;
import com.eldatro.app.network.Xmlparser;
import com.eldatro.app.network.okhttputils.OKHttpManager;
import com.eldatro.app.utils.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResolutionRatioActivity extends Activity {
	/**
	 * setCMD posts one of these codes to handler to end a request; the callback turns them into a
	 * toast and the state changes.
	 */
	private static final int OPERATE_SUCCESS = 0;
	private static final int OPERATE_FAILED = 1;
	private ImageView back;
	private TextView title;
	private ListView listView;
	private List<ResolutionRatioBean> listData;
	private ResolutionRatioAdapter adapter;
	/**
	 * 1代表照相，2代表录像
	 */
	private int which = 1;
	/**
	 * Index of the row the device last confirmed. It is seeded from the "selectedId" intent extra
	 * (default 0) and changes only when handler gets OPERATE_SUCCESS.
	 */
	private int selectedId = 0;
	/**
	 * Row whose par is being sent to the device. It is set on tap and reset to 0 once handler
	 * answers.
	 */
	private int newSelectedId = 0;
	/**
	 * True while a setCMD request is in flight; read and written on the UI thread only.
	 */
	private boolean requestPending = false;
	/**
	 * Built without a Looper, so it binds to the thread that creates the activity (the UI thread).
	 * Its callback can therefore touch views even though setCMD posts from the executor.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Rolls back the early tap: the confirmed row gets its flag and icon back, and the
				// tapped row loses both. Example: with row 2 confirmed and row 5 tapped, row 2 is
				// marked again, row 5 is cleared and newSelectedId returns to 0.
				case OPERATE_FAILED:
					Toast.makeText(ResolutionRatioActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					requestPending = false;
					if (selectedId >= 0 && selectedId < listData.size()) {
						listData.get(selectedId).setSelected(true);
					}
					// Only rows between the first and last visible positions have a child view,
					// and getChildAt takes an index counted from the first visible one. So row 7
					// with row 4 at the top is child 3. Rows off screen only get their bean flag
					// changed.
					if (selectedId >= listView.getFirstVisiblePosition() &&
									selectedId <= listView.getLastVisiblePosition()) {
						View mview = listView.getChildAt(selectedId - listView.getFirstVisiblePosition());
						mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.VISIBLE);
					}
					ResolutionRatioBean oneData = listData.get(newSelectedId);
					oneData.setSelected(false);
					if (newSelectedId >= listView.getFirstVisiblePosition() &&
									newSelectedId <= listView.getLastVisiblePosition()) {
						View mview = listView.getChildAt(newSelectedId - listView.getFirstVisiblePosition());
						mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.GONE);
					}
					newSelectedId = 0;
					break;
				// Commits the pending row as the confirmed one and raises the application-wide
				// isSetChanged flag.
				case OPERATE_SUCCESS:
					Toast.makeText(ResolutionRatioActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					requestPending = false;
					selectedId = newSelectedId;
					newSelectedId = 0;
					AppApplication.isSetChanged = true;
					break;
				default:
					break;
			}
			return true;
		}
	});
	/**
	 * Applies the change to the UI before the device answers; handler undoes it if the request
	 * fails.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Tapping the already confirmed row, or any row while a request is in flight, sends nothing.
			if (position != selectedId && !requestPending) {
				// Clears the old flag only when selectedId indexes into the list, since it comes
				// from an intent extra that may hold any value.
				if (selectedId >= 0 && selectedId < listData.size()) {
					ResolutionRatioBean oneData = listData.get(selectedId);
					oneData.setSelected(false);
				}
				if (selectedId >= listView.getFirstVisiblePosition() &&
								selectedId <= listView.getLastVisiblePosition()) {
					View mview = listView.getChildAt(selectedId - listView.getFirstVisiblePosition());
					mview.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.GONE);
				}
				// The tapped row gets its flag and icon right away. Setting requestPending before
				// calling the executor keeps a second tap from starting a parallel request.
				listData.get(position).setSelected(true);
				view.findViewById(R.id.resolution_ration_selected_icon).setVisibility(View.VISIBLE);
				newSelectedId = position;
				requestPending = true;
				AppApplication.getInstance().getExec().execute(new MyRunnable());
			}
		}
	};
	private View.OnClickListener backclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ResolutionRatioActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolution_ratio);
		back = (ImageView) findViewById(R.id.resolution_ratio_pre);
		title = (TextView) findViewById(R.id.resolution_ratio_title);
		listView = (ListView) findViewById(R.id.resolution_ratio_listview);
		listView.setOnItemClickListener(itemClick);
		back.setOnClickListener(backclick);
		initData();
	}

	private void initData() {
		// Both values come from the launching intent, with defaults 1 and 0. Any "which" other
		// than 1 or 2 falls through to the third list.
		which = getIntent().getIntExtra("which", 1);
		selectedId = getIntent().getIntExtra("selectedId", 0);
		if (which == 1) {
			title.setText(R.string.photo_size);
			initPhotoSizeList();
		} else if (which == 2) {
			title.setText(R.string.video_size);
			initVideoSizeList();
		} else {
			title.setText(R.string.circle_record_length);
			initRecordLengthPhotoSizeList();
		}
		// The adapter gets the same list object that the click listener and handler change later.
		adapter = new ResolutionRatioAdapter(this, listData);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds eight photo options whose par runs 0 to 7 in list order, so a row's position equals
	 * the par sent for it. The bounds check marks the starting row only when selectedId fits.
	 */
	private void initPhotoSizeList() {
		listData = new ArrayList<ResolutionRatioBean>();
		ResolutionRatioBean oneData = new ResolutionRatioBean();
		oneData.setName("12M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(0);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("10M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(1);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("8M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(2);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("5M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(3);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("3M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(4);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("2MHD");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(5);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("VGA");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(6);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("1M");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CAPTURESIZE);
		oneData.setPar(7);
		listData.add(oneData);
		if (selectedId >= 0 && selectedId < listData.size()) {
			listData.get(selectedId).setSelected(true);
		}
	}

	/**
	 * Four video options; par again matches the position, 0 to 3.
	 */
	private void initVideoSizeList() {
		listData = new ArrayList<ResolutionRatioBean>();
		ResolutionRatioBean oneData = new ResolutionRatioBean();
		oneData.setName("1080P");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
		oneData.setPar(0);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("720P");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
		oneData.setPar(1);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("WVGA");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
		oneData.setPar(2);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("VGA");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_MOVIE_REC_SIZE);
		oneData.setPar(3);
		listData.add(oneData);
		if (selectedId >= 0 && selectedId < listData.size()) {
			listData.get(selectedId).setSelected(true);
		}
	}

	/**
	 * Four options for the third list, with par 0 to 3 in position order. setCMD sends them with
	 * its cmd=2003 request.
	 */
	private void initRecordLengthPhotoSizeList() {
		listData = new ArrayList<ResolutionRatioBean>();
		ResolutionRatioBean oneData = new ResolutionRatioBean();
		oneData.setName("关闭");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
		oneData.setPar(0);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("1分钟");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
		oneData.setPar(1);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("3分钟");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
		oneData.setPar(2);
		listData.add(oneData);
		oneData = new ResolutionRatioBean();
		oneData.setName("5分钟");
		oneData.setCmd(CommandCode.WIFIAPP_CMD_CYCLIC_REC);
		oneData.setPar(3);
		listData.add(oneData);
		if (selectedId >= 0 && selectedId < listData.size()) {
			listData.get(selectedId).setSelected(true);
		}
	}

	/**
	 * Runs on the executor and makes up to three blocking OkHttp calls in order. For which 1 or 2
	 * it first sends a query whose XML reply must give status 0 and a value above 0. It then sends
	 * the set request carrying the tapped row's par, and finally a refresh whose parsed status map
	 * is saved to PreferenceUtil. A failure in either of the first two calls posts OPERATE_FAILED;
	 * once the set succeeds, the result is OPERATE_SUCCESS whatever the refresh does.
	 */
	private void setCMD() {
		WifiRespCmdAndStatus wifiRespCmdAndStatus = null;
		WifiRespCmdStatusAndValue wifiRespCmdStatusAndValue = null;
		int status = -1;
		long value = -1;
		String url = null;
		OkHttpClient mOkHttpClient = OKHttpManager.getInstance().getOKHttpClient();
		switch (which) {
			case 1:
				url = "http://192.168.1.254/?custom=1&cmd=1003";
				break;
			case 2:
				url = "http://192.168.1.254/?custom=1&cmd=2009";
				break;
		}
		// The third list skips the pre-check and goes straight to the set request.
		if (which != 3) {
			Request request = new Request.Builder().url(url).build();
			Call call = mOkHttpClient.newCall(request);
			try {
				Response response = call.execute();
				if (response == null) {
					handler.sendEmptyMessage(OPERATE_FAILED);
					return;
				} else {
					wifiRespCmdStatusAndValue = Xmlparser.parserCmdStatusAndValue(response.body().byteStream());
					if (wifiRespCmdStatusAndValue == null) {
						handler.sendEmptyMessage(OPERATE_FAILED);
						return;
					} else {
						status = wifiRespCmdStatusAndValue.getStatus();
						// A null or non-numeric value makes parseLong throw, and the catch below
						// turns that into OPERATE_FAILED.
						value = Long.parseLong(wifiRespCmdStatusAndValue.getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(OPERATE_FAILED);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(OPERATE_FAILED);
				return;
			}
			// Example: a reply with status 0 and value 0 fails here, while status 0 and value 3
			// goes on.
			if (status != 0 || value <= 0) {
				handler.sendEmptyMessage(OPERATE_FAILED);
				return;
			}
		}
		// Reads the row captured by the tap. requestPending blocks further taps, so newSelectedId
		// does not change while this run is in progress.
		ResolutionRatioBean resolutionRatioBean = listData.get(newSelectedId);
		switch (which) {
			case 1:
				// par comes from the bean, so picking 8M (row 2) on the photo list sends par=2.
				url = "http://192.168.1.254/?custom=1&cmd=1002&par=" + resolutionRatioBean.getPar();
				break;
			case 2:
				url = "http://192.168.1.254/?custom=1&cmd=2002&par=" + resolutionRatioBean.getPar();
				break;
			case 3:
				url = "http://192.168.1.254/?custom=1&cmd=2003&par=" + resolutionRatioBean.getPar();
				break;
			default:
				break;
		}
		Request request = new Request.Builder().url(url).build();
		Call call = mOkHttpClient.newCall(request);
		try {
			Response response = call.execute();
			if (response == null) {
				handler.sendEmptyMessage(OPERATE_FAILED);
				return;
			} else {
				wifiRespCmdAndStatus = Xmlparser.parserCmdAndStatus(response.body().byteStream());
				if (wifiRespCmdAndStatus == null) {
					handler.sendEmptyMessage(OPERATE_FAILED);
					return;
				} else {
					status = wifiRespCmdAndStatus.getStatus();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(OPERATE_FAILED);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(OPERATE_FAILED);
			return;
		}
		if (status != 0) {
			handler.sendEmptyMessage(OPERATE_FAILED);
			return;
		} else {
			// The setting has already been applied at this point, so this refresh never turns the
			// result into a failure. It only stores the returned command-to-status map when the
			// map is non-empty.
			url = "http://192.168.1.254/?custom=1&cmd=3014";
			Request request1 = new Request.Builder().url(url).build();
			Call call1 = mOkHttpClient.newCall(request1);
			try {
				Response response = call1.execute();
				if (response == null) {
					handler.sendEmptyMessage(OPERATE_SUCCESS);
					return;
				} else {
					Map<Integer, Integer> map = Xmlparser.parserCmdAndStatuslist(response.body().byteStream());
					if (map == null || map.size() <= 0) {
						handler.sendEmptyMessage(OPERATE_SUCCESS);
						return;
					} else {
						PreferenceUtil.getInstance(getApplicationContext()).setCmdsAndStatus(map);
						handler.sendEmptyMessage(OPERATE_SUCCESS);
						return;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(OPERATE_SUCCESS);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(OPERATE_SUCCESS);
				return;
			}
		}
	}

	/**
	 * Wraps setCMD so the executor can run it.
	 */
	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			setCMD();
		}
	}
}
