/*
 * Shows one car's image, title and text, all taken from the starting intent's CarSimpleImgUrl,
 * CarSimpleTitle and CarSimpleContent extras. The image is loaded through FinalBitmap, with one
 * placeholder drawable used both while loading and on failure.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.utils.ConstantUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarSimpleInfoActivity extends BaseActivity{
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	
	@ViewInject(id = R.id.car_simple_big_img)
	public ImageView imgPic;
	@ViewInject(id = R.id.car_simple_title)
	public TextView titleTxt;
	@ViewInject(id = R.id.car_simple_content)
	public TextView contentTxt;
	private Context mContext;
	private FinalBitmap fb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_simple_info);
		
		FinalActivity.initInjectedView(this);
		mContext = this;
		innitView();
	}
	
	private void innitView(){
		// FinalBitmap is set up before display is called, so the placeholder applies to this image
		// load.
		fb = FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.second_car_df_pic);
		fb.configLoadfailImage(R.drawable.second_car_df_pic);
		
		headTitle.setText(R.string.title_activity_marketing_activities);
		headTitle.setEnabled(false);
		
		Intent intent = getIntent();
		if(intent != null){
			String url = intent.getStringExtra("CarSimpleImgUrl");
			String title = intent.getStringExtra("CarSimpleTitle");
			String content = intent.getStringExtra("CarSimpleContent");
			
			// The image address is the host URL, then the image base path, then the relative path
			// from the extra, joined with no separator added.
			fb.display(imgPic, new StringBuilder(String.valueOf(ConstantUtils.ONLINE_HOST_URL)).append(ConstantUtils.ONLINE_IMG_BASE_URL).append(url).toString());
			titleTxt.setText(title);
			contentTxt.setText(content);
		}
	}
	
	public void goBack(View view) {
		finish();
	}
}
