/*
 * Shows no layout: it starts MainActivity and finishes at once, so pressing Back does not return
 * here.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：打开主界面后结束
 */
public class WelecomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
