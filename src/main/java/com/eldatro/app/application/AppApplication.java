package com.eldatro.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.eldatro.app.R;
import com.eldatro.app.bean.Option;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.SerializableFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application entry: shared executor, cached Option, screen size, dashcam folders, a tag-keyed
 * registry of dashcam screens and the "broadcast.yx.net.changed" network notice.
 */
public class AppApplication extends Application {
	private static final String TAG = "AppApplication";

	/** Action and extra of the network notice; the extra is true when there is no network. */
	public static final String ACTION_NET_CHANGED = "broadcast.yx.net.changed";
	public static final String EXTRA_NET_DATA = "broadcast.data";

	private static AppApplication instance;

	/** Activities started and not yet stopped; above 0 means the app is in the foreground. */
	private static int startedActivities = 0;

	// 行车记录仪本地文件夹（无可写存储时为 ""）
	public static String videoFileFolder;
	public static String photoFileFolder;
	public static String videoThumbnailFileFolder;
	public static String photoThumbnailFileFolder;

	// 行车记录仪设置是否已修改
	public static boolean isSetChanged = false;
	public static boolean isMoreSetChanged = false;
	public static boolean isRecordChanged = false;

	/** Screen size in pixels, read at start. */
	public Point screenSize = new Point();

	/** Local path of the image handed to the share dialog. */
	public String TEST_IMAGE;

	private ExecutorService exec;

	private Option option;

	private final Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>();

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		exec = Executors.newCachedThreadPool();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);

		videoFileFolder = FileUtil.createVideoFileFolder(this);
		photoFileFolder = FileUtil.createPhotoFileFolder(this);
		videoThumbnailFileFolder = FileUtil.createVideoThumbnailFileFolder(this);
		photoThumbnailFileFolder = FileUtil.createPhotoThumbnailFileFolder(this);

		initImagePath();

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});

		registerReceiver(netChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Passes every connectivity change on to the screens as "broadcast.yx.net.changed", with
	 * "broadcast.data" = true when no network is available.
	 */
	private final BroadcastReceiver netChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent notice = new Intent(ACTION_NET_CHANGED);
			notice.putExtra(EXTRA_NET_DATA, !NetUtil.isNetworkAvailable(context));
			sendBroadcast(notice);
		}
	};

	/**
	 * Writes the app logo once to <externalFilesDir|filesDir>/share_logo.png for the share dialog.
	 */
	private void initImagePath() {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		File file = new File(dir, "share_logo.png");
		TEST_IMAGE = file.getAbsolutePath();
		if (file.exists()) {
			return;
		}
		FileOutputStream out = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				file.delete();
			}
		} catch (Exception e) {
			LogClass.WriteLogToSdCard(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ExecutorService getExec() {
		return exec;
	}

	public static boolean isAppOnForeground() {
		return startedActivities > 0;
	}

	/**
	 * Rereads the Option from the "option" file and keeps it in memory: login, logout and push
	 * updates write that file directly, so the file is the current state (null when logged out).
	 */
	public Option getOption() {
		option = SerializableFileUtil.readerObject();
		return option;
	}

	/**
	 * Keeps the Option in memory and writes it to the "option" file.
	 */
	public void setOption(Option option) {
		this.option = option;
		SerializableFileUtil.writerObject(option);
	}

	public void addActivity(String tag, Activity activity) {
		activityMap.put(tag, activity);
	}

	public void removeActiviy(String tag) {
		activityMap.remove(tag);
	}

	/**
	 * Finishes every activity registered with addActivity and empties the registry.
	 */
	public void exitActivity() {
		for (Activity activity : new ArrayList<Activity>(activityMap.values())) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityMap.clear();
	}
}
