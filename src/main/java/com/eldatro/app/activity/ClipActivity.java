/*
 * Crops an image chosen by the caller and returns the saved crop. The source path comes from the
 * "filepath" extra and is decoded by ImageTools with 600 and 600 as arguments, then shown in a
 * ClipImageLayout. The clip button crops on a new thread and writes a PNG under the "path" extra
 * directory. It then returns that file's path as the result under "filepath". A missing file or a
 * failed decode shows a toast and finishes at once.
 */
package com.eldatro.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.eldatro.app.R;
import com.eldatro.app.clip.ClipImageLayout;
import com.eldatro.app.clip.ImageTools;

import java.io.File;

public class ClipActivity extends AppCompatActivity {

	private ClipImageLayout mClipImageLayout;

	private ProgressDialog loadingDialog;
	private String filepath;
	private String fileSavepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// requestWindowFeature has to run before setContentView adds any content, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");

		filepath = getIntent().getStringExtra("filepath");
		fileSavepath=getIntent().getStringExtra("path");

		// An empty path or a file that does not exist takes the same toast-and-finish branch as a
		// failed decode.
		if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
			Bitmap bitmap = ImageTools.convertToBitmap(filepath, 600, 600);
			if (bitmap == null) {
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout); 
				mClipImageLayout.setBitmap(bitmap);
				
				findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						finish();
					}
					
				});
				
				findViewById(R.id.id_action_clip).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = mClipImageLayout.clip();
								// The file name is the current time in milliseconds; for example,
								// directory "/sdcard/x" and time 123456789 give
								// "/sdcard/x/123456789.png".
								String path=fileSavepath+File.separator+System.currentTimeMillis()+".png";
								ImageTools.savePhotoToSDCard(bitmap, path);
								loadingDialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("filepath", path);
								// The caller receives RESULT_OK with the saved file's path under
								// the same "filepath" key it used for input.
								setResult(RESULT_OK, intent);
								finish();
							}
						}) .start();
					}
				});
			}

		} else {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
