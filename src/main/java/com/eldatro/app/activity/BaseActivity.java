/*
 * Shared base for the app's screens: each subclass is locked to portrait and registered with
 * AppManager on creation, and removed from it on destroy. It owns two kinds of blocking indicator:
 * a ProgressDialog driven through the two handlers, and a LoadingDialog driven through the show
 * and dismiss methods. Both are dismissed at lifecycle points so they do not outlive the window.
 * Toast helpers either post to the main-thread handler or reuse one Toast instance. A back-key
 * hook lets a subclass register a view that sees the back press and can keep the activity open.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.eldatro.app.widget.LoadingDialog;

public abstract class BaseActivity extends Activity {

	public static final String TAG = "BaseActivity";
	public Context mContext;
	public LoadingDialog loadDialog;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread even when posted from a network callback.
	 */
	public Handler handler = new Handler();
	public ProgressDialog progress;
	private boolean allowDestroy = true;
	private View view;
	private Toast mToast;
	/**
	 * Send a Message whose obj is the text to show; obj must be non-null because toString is
	 * called on it. Any earlier ProgressDialog is dismissed first so only one is on screen, and
	 * none is created once the activity is finishing.
	 */
	public Handler progressHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null)
				progress.dismiss();
			if (!isFinishing()) {
				progress = new ProgressDialog(BaseActivity.this);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setMessage(msg.obj.toString());
				progress.setCancelable(false);
				progress.show();
			}
		};
	};

	public Handler disProgressHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progress != null)
				progress.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏显示
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
	}

	public void setAllowDestroy(boolean isAllow) {
		this.allowDestroy = isAllow;
	}

	/**
	 * The registered view receives back presses in onKeyDown; pass false to keep the activity from
	 * finishing on back.
	 */
	public void setAllowDestroy(boolean isAllow, View view) {
		this.allowDestroy = isAllow;
		this.view = view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// The allowDestroy flag only takes effect when a view was registered; without one,
			// back always goes to the default Activity handling.
			if (view != null) {
				view.onKeyDown(keyCode, event);
				if (!allowDestroy) {
					// Returning false without calling super skips the default back handling, so
					// the activity stays open.
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null)
			progress.dismiss();
		if (loadDialog != null)
			loadDialog.dismiss();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		// Only the ProgressDialog is dismissed here; a LoadingDialog stays until destroy or an
		// explicit dismiss.
		super.onPause();
		if (progress != null)
			progress.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progress != null)
			progress.dismiss();
	}

	@SuppressWarnings("deprecation")
	public void showProgress(String msg) {
		if (progress != null)
			progress.dismiss();
		if (loadDialog != null)
			loadDialog.dismiss();
		// Keeps a new dialog off a window that is closing, while the old dialogs are still
		// dismissed above.
		if (!isFinishing()) {
			loadDialog = new LoadingDialog(this);
			loadDialog.setCancelable(false);
			loadDialog.show();
		}
	}

	public void disShowProgress() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * Unlike showProgress, this neither checks isFinishing nor touches the ProgressDialog.
	 */
	public void showLoadingDialog() {
		if (loadDialog != null)
			loadDialog.dismiss();
		loadDialog = new LoadingDialog(this);
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	public void disShowLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	public void showErrorMsg(final String str) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), str,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	public void showMsgAndDisProgress(final String str) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), str,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				disShowProgress();
			}
		});

	}

	/**
	 * One Toast is reused, so a new message replaces the text of the toast on screen instead of
	 * queuing behind it. An Integer is taken as a string resource id; the int overloads reach here
	 * autoboxed.
	 */
	private void showToast(Object msg, int duration) {
		if (msg instanceof String) {
			if (mToast == null) {
				mToast = Toast.makeText(BaseActivity.this, (String) msg,
						duration);
			} else {
				mToast.setText((String) msg);
				mToast.setDuration(duration);
			}
		} else if (msg instanceof Integer) {
			if (mToast == null) {
				mToast = Toast.makeText(BaseActivity.this, (Integer) msg,
						duration);
			} else {
				mToast.setText((Integer) msg);
				mToast.setDuration(duration);
			}
		}
		mToast.show();
	}

	/**
	 * 显示短时的Toast
	 * 
	 * @param msg
	 *            提示消息内容
	 */
	public void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示长时的Toast
	 * 
	 * @param msg
	 *            提示消息内容
	 */
	public void showLongToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 显示短时的Toast
	 * 
	 * @param msg
	 *            提示消息内容
	 */
	public void showShortToast(int msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示长时的Toast
	 * 
	 * @param msg
	 *            提示消息内容
	 */
	public void showLongToast(int msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	// 获取imei号码
	public String getImei() {
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		return TelephonyMgr.getDeviceId();
	}

	// 获取系统版本
	public int getOSVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

}
