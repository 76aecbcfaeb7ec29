/*
 * Keeps a single process-wide stack of Activity references; finishActivity removes one and
 * finishes it unless it is already finishing.
 */
package com.eldatro.app.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：保存打开的Activity，用于统一结束
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除并结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		// A null argument does nothing.
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
