/*
 * Shows the account page: the user's avatar, their name and a network warning banner. onCreateView
 * binds the views, registers a receiver for the "broadcast.yx.net.changed" action and sets the
 * banner from the current connectivity; onDestroyView unregisters that same receiver. Each
 * onResume reads the "isLogin" preference to either load the cached avatar and saved customer name
 * or reset both to defaults. Tapping the avatar checks the same flag, then either offers a login
 * dialog or opens MyInfoActivity.
 */
package com.eldatro.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.eldatro.app.R;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MyInfoActivity;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.tcp.comm.NetworkUtil;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.CircleImageView;

import java.io.File;

import net.tsz.afinal.utils.Utils;

public class CarMyFragment extends Fragment implements View.OnClickListener{

	private Context mContext;
	/**
	 * A single instance is created with the fragment, so the object registered in onCreateView is
	 * the same one unregisterReceiver later removes.
	 */
	private NetStatusReceiver receiver = new NetStatusReceiver();
	public CircleImageView carUserLogo;
	public TextView nameTxt;
	public LinearLayout warningAlertLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_car_my, container, false);
		// Kept for onResume, onClick and the receiver calls, which all run after the view exists.
		mContext = getContext();

		initView(viewRoot);
		// Must follow initView, because registration also sets warningAlertLayout's visibility and
		// needs the view already bound.
		startRegisterReceiver();

		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Balances the registration made in onCreateView; leaving it registered would leak the
		// receiver and let it touch the layout of a destroyed view.
		stopRegisterReceiver();
	}

	public void initView(View view){
		warningAlertLayout = (LinearLayout) view.findViewById(R.id.ll_net_warning);
		carUserLogo = (CircleImageView) view.findViewById(R.id.my_logo);
		nameTxt = (TextView) view.findViewById(R.id.my_name);

		// Only the avatar gets this listener, which is why onClick's switch handles just my_logo.
		carUserLogo.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		//判断是否登录
		boolean logged = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");
		// Re-read on every resume, so coming back from LoginActivity refreshes the avatar and name
		// without recreating the fragment.
		if (logged) {
			File userlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "userlogo");
			// The signature is the file's modify time, so rewriting "userlogo" changes Glide's
			// cache key and loads the new image. A missing or unreadable file falls back to
			// ic_user_logo through error().
			Glide.with(mContext).load(Uri.fromFile(userlogofile).toString()).asBitmap().centerCrop().placeholder(R.drawable.ic_user_logo)
					.error(R.drawable.ic_user_logo).signature(new StringSignature(FileUtil.getFileModifyTime(userlogofile))).into(new BitmapImageViewTarget(carUserLogo) {
				@Override
				protected void setResource(Bitmap resource) {
					// Wraps the decoded bitmap in a circular drawable instead of letting the
					// target set it square.
					RoundedBitmapDrawable circularBitmapDrawable =
							RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					carUserLogo.setImageDrawable(circularBitmapDrawable);
				}
			});

			//更新用户信息
			Option option = SerializableFileUtil.readerObject();
			// With no saved Option the name text is left as it was.
			if(option != null){
				Customer customer = option.getCustomer();
				nameTxt.setText(customer.getName());
			}
		}else {
			// Logged out: restore the default avatar and clear the name so a previous user's data
			// isn't shown.
			carUserLogo.setImageResource(R.drawable.ic_user_logo);
			nameTxt.setText(null);
		}
	}

	public void onClick(View v){
		//判断是否登录
		boolean logged = SharedPreferenceUtil.getBooleanValue(mContext.getApplicationContext(), "isLogin");
		if (!logged) {
			// The cancel button has a null listener, so it only dismisses; OK opens LoginActivity.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.dialog_title_hint).setMessage(R.string.dialog_login_hint)
					.setNegativeButton(R.string.dialog_btn_cancel, null)
					.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getContext(), LoginActivity.class);
							startActivity(intent);
						}
					});
			builder.create().show();
		}else {
			switch(v.getId()){
				case R.id.my_logo:
					startActivity(new Intent(getActivity(), MyInfoActivity.class));
					break;
				default:
					break;
			}
		}
	}

	//开启广播接收器
	private void startRegisterReceiver() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("broadcast.yx.net.changed");
		mContext.registerReceiver(receiver, intent);

		boolean hasNetwork = NetworkUtil.isNetworkAvailable(mContext.getApplicationContext());
		// Hidden when a network is available, shown when none is.
		warningAlertLayout.setVisibility(hasNetwork == true ? View.GONE:View.VISIBLE);
	}

	//关闭广播接收器
	private void stopRegisterReceiver() {
		mContext.unregisterReceiver(receiver);
	}


	public class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false, which hides the banner.
			boolean res = intent.getBooleanExtra("broadcast.data", false);
			if(res){
				warningAlertLayout.setVisibility(View.VISIBLE);
			}else{
				warningAlertLayout.setVisibility(View.GONE);
			}
		}
	}

}
