/*
 * Callback that reports a progress change as the current value and its maximum.
 */
package com.eldatro.app.widget;

/**
 * 进度监听器
 */

public interface OnProgressBarListener {

	public void onProgressChange(int current, int max);

}
