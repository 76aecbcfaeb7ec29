/*
 * Lists the user's settings entries and routes taps to other screens, and handles replacing the
 * account logo. A logo comes from the camera, written to a file in the cache folder, or from the
 * gallery, resolved to a file path. Either path is sent to ClipActivity, and the clipped path it
 * returns is uploaded together with the encrypted stored credentials. After a successful upload
 * the clipped file replaces the cached userlogo file, a broadcast goes out, and the handler
 * reloads the logo row. photoSaveName survives recreation through the instance state, so a camera
 * result arriving in a new instance still finds its file.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.UserSettingsAdapter;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.CircleImageViewDisplayer;
import com.eldatro.app.widget.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.maxt.util.FileUtil;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.utils.Utils;

/**
 * 用户设置列表页
 *
 */
public class MyInfoActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	
	@ViewInject(id = R.id.list_user_settings,itemClick="mListviewItemClick")
	public XListView mListview;
	
	@ViewInject(id = R.id.ll_back,click="goBack")
	public LinearLayout llBack;
	
	private UserSettingsAdapter adapter;
	private AlertDialog.Builder dialogBuilder;
	private LayoutInflater layoutInflater;

	
	//拍照
	private TextView photograph;
	//相册
	private TextView albums;
	//取消
	private LinearLayout cancel;
	/**
	 * Created on first use and reused for later shows.
	 */
	private PopupWindow popWindow;

	//拍照
	private String photoSavePath;
	/**
	 * File name the camera writes to; a new timestamped name is set before each capture.
	 */
	private String photoSaveName;
	/**
	 * Last source image path handed to ClipActivity.
	 */
	private String fullPath;
	
	//请求码
	public static final int PHOTOZOOM = 0; // 相册
	/**
	 * Request codes telling onActivityResult which step returned.
	 */
	public static final int PHOTOTAKE = 1; // 拍照
	public static final int IMAGE_COMPLETE = 2; // 结果
	public static final int CROPREQCODE = 3; // 请求码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_settings);
		mContext=this;
		FinalActivity.initInjectedView(this);
		initView();
		// This runs after initView, which always assigns a fresh name, so the saved name must be
		// restored afterwards to match a pending camera result.
		if (savedInstanceState != null && savedInstanceState.getString("photoSaveName") != null) {
			photoSaveName = savedInstanceState.getString("photoSaveName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that PHOTOTAKE can rebuild the path after the activity is recreated during
		// capture.
		outState.putString("photoSaveName", photoSaveName);
	}


	private void initView() {
		List<Object> listData=new ArrayList<Object>();
		listData.add(getString(R.string.set_user_logo));
		listData.add(getString(R.string.set_user_info));
		listData.add(getString(R.string.set_pass_word));
		// A plain Object entry, unlike the strings, marks a separator row; these sit at indices 3,
		// 6 and 9.
		listData.add(new Object());
		listData.add(getString(R.string.set_reset_phone));
		listData.add(getString(R.string.set_bound_device));
		listData.add(new Object());
		listData.add(getString(R.string.set_car_info));
		listData.add(getString(R.string.set_insurance_info));
		listData.add(new Object());
		listData.add(getString(R.string.set_sale_consultant));
		listData.add(getString(R.string.set_customer_service));
		headTitle.setText(R.string.title_activity_user_settings);
		headTitle.setEnabled(false);
		// Both pull refresh and load more are off, so onRefresh and onLoadMore stay empty.
		mListview.setPullRefreshEnable(false);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(false);
		adapter=new UserSettingsAdapter(this, listData);
		mListview.setAdapter(adapter);
		dialogBuilder=new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示")
		   .setMessage("此业务暂未开放")
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String state = Environment.getExternalStorageState();//获取存储设备的存储状态
        File fileDir;
        // External cache when storage is mounted, otherwise internal cache; the same folder holds
        // camera photos and is passed to ClipActivity.
        if (Environment.MEDIA_MOUNTED.equals(state)) {//storage是否安装
            fileDir = AppApplication.getInstance().getExternalCacheDir();//手机存储卡中的空间
        } else {
            fileDir = AppApplication.getInstance().getCacheDir();//获取手机本身空间
        }
        if (!fileDir.exists()) {//目录是否存在
            fileDir.mkdirs();//创建
        }
        photoSavePath = fileDir.getPath();//获取手机空间目录路径
        photoSaveName = System.currentTimeMillis() + ".png";
	}
	
	
	public void mListviewItemClick(AdapterView<?> parent, View view, final int position, long id){
		// Positions run one ahead of listData indices: position 1 is set_user_logo at index 0, and
		// the separators at indices 3, 6 and 9 fall on positions 4, 7 and 10, which have no case.
		switch (position){
		case 1:
			showPopupWindow(view);
			break;
		case 2:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, ResetPhoneActivity.class));
			break;
		case 6:
			startActivity(new Intent(this, BindTerminalActivity.class));
			break;
		case 8:
            // Car info opens only when a stored Option has at least one TotalInfo; otherwise a
            // toast explains there is no car.
            Option temp = SerializableFileUtil.readerObject();
            if (temp == null || temp.getTotalInfos() == null || temp.getTotalInfos().size() == 0) {
                Toast.makeText(this, R.string.no_car_info, Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, CarArchivesActivity.class));
            }
			break;
		case 9:
            Option option = SerializableFileUtil.readerObject();
			// Without a stored Option nothing happens and no toast is shown, unlike case 8.
			if(option==null){
			    break;
			}
            List<TotalInfo> totals = option.getTotalInfos();
            if (totals == null || totals.size() <= 0) {
                Toast.makeText(this, R.string.no_car_info, Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, InsuranceInfoActivity.class));
            }
			break;
		case 11:
            // Cases 11 and 12 open the same activity and differ only in the CustomerManagerType
            // extra, "1" or "3".
            Intent intent = new Intent(this, SalesConsultantActivity.class);
            intent.putExtra("CustomerManagerType", "1");
            startActivity(intent);
			break;
		case 12:
            Intent customerServiceIntent = new Intent(this, SalesConsultantActivity.class);
            customerServiceIntent.putExtra("CustomerManagerType", "3");
            startActivity(customerServiceIntent);
			break;
		default : 
		}
	}

	public void goBack(View view){
		finish();
	}
	
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}	
	
	
	private void showPopupWindow(View parent) {
        if (popWindow == null) {
            View view = layoutInflater.inflate(R.layout.pop_select_photo, null);
            popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

            initPop(view);
        }
        // These settings are applied on every show. A background drawable is set because a
        // PopupWindow without one does not dismiss on outside touches on older Android versions.
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent,Gravity.CENTER,0,0);
    }
    public void initPop(View view){
        photograph = (TextView)view.findViewById(R.id.photograph);
        albums = (TextView)view.findViewById(R.id.albums);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				// Each capture gets a new file name, so an earlier photo is never overwritten.
				photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
				//启动相机程序
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
				openCameraIntent.putExtra("orientation", 0);
				// With EXTRA_OUTPUT the camera writes to this file instead of returning the image,
				// so PHOTOTAKE rebuilds the path from photoSaveName.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				//启动系统相册
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
            }
        });
    }


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips every step, including the call to super.
        if (resultCode == Activity.RESULT_OK) { //是否选择，没选择就不会继续  
            switch (requestCode) {
            case PHOTOZOOM:
            	
            	if (null == data){//处理未选择相册
                	LogClass.WriteLogToSdCard("BaseActivity", "select from gallery data is null");
                    return;  
                }
                android.net.Uri uri = data.getData();  
                String[] proj = {MediaStore.Images.Media.DATA};  
                // The gallery Uri is queried for its DATA column to get a file path; each missing
                // step logs and returns without clipping.
                Cursor cursor = uri == null ? null : managedQuery(uri, proj, null, null, null);  
                if (cursor == null || !cursor.moveToFirst()) {
                	LogClass.WriteLogToSdCard("BaseActivity", "select from gallery cursor is empty");
                    return;
                }
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
                fullPath = column_index < 0 ? null : cursor.getString(column_index);
                if (fullPath == null) {
                	LogClass.WriteLogToSdCard("BaseActivity", "select from gallery path is null");
                    return;
                }
                
                
                // ClipActivity gets the source file and the folder for its output; its result
                // comes back as IMAGE_COMPLETE.
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("filepath", fullPath);
                intent.putExtra("path", photoSavePath);
                startActivityForResult(intent, IMAGE_COMPLETE);
                
                break;
            case PHOTOTAKE:
                 fullPath = photoSavePath + File.separator + photoSaveName;
                 Intent intent2 = new Intent(this, ClipActivity.class);
                 intent2.putExtra("filepath", fullPath);
                 intent2.putExtra("path", photoSavePath);
                 startActivityForResult(intent2, IMAGE_COMPLETE);
                break;
            //截切完成后的回调；
            case IMAGE_COMPLETE:
                // The clipped image's path is read from the returned extra.
                String temppath = data.getStringExtra("filepath");
                uploadIcon(temppath);
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }  
    }
	
	
	
	public void uploadIcon(String filepath){		
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
		} else {
			// Credentials come from the stored Option; without one only a toast is shown.
			Option option = SerializableFileUtil.readerObject();			
			if(option==null){
				showShortToast("无账号相关信息");
			}else{
				Customer cusomer = option.getCustomer();
				String username = cusomer.getCustomerUserName();
				String password = cusomer.getCustomerPassword();
				
				AjaxParams params = new AjaxParams();
				params.put("conditionCode", getImei());
				String input1;
				String input2;
				try {
					// Any exception from attaching the file or encrypting shows a toast and
					// returns before anything is sent.
					params.put("headIcon", new File(filepath));
					String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
											ConstantUtils.RSA_PUBLIC_KEY));
					String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(
							password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
					params.put("input1", ec_username);
					params.put("input2", ec_pwd);
					input1 = new String(ec_username);
					input2 = new String(ec_pwd);
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast(mContext.getString(R.string.request_exception));	
					return;
				}
				
				// Base64 output can contain '+', which reads as a space in a URL query, so it is
				// percent-encoded before going into the URL; the same values go unescaped in
				// params.
				input1 = input1.replaceAll("\\+", "%2B");
				input2 = input2.replaceAll("\\+", "%2B");
				
				Log.d("BaseActivity", ConstantUtils.SET_HEAD_ICON_URL);
				LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.SET_HEAD_ICON_URL);
				
				FinalHttp fh=new FinalHttp();
				fh.post(ConstantUtils.SET_HEAD_ICON_URL+"?input1="+input1+"&input2="+input2, params, new AjaxCallBack<String>(){
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast(mContext.getString(R.string.service_exception));
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d("BaseActivity", t);
						LogClass.WriteLogToSdCard("BaseActivity", t);
						JSONObject obj=JSONObject.parseObject(t);
						ResultInfo result=obj.getObject("result", ResultInfo.class);
						// A nonzero result code shows the server message; the cached logo is left
						// as it was.
						if(result.getResultCode()!=0){
							showShortToast(result.getResultMessage());
						}else{
							showLongToast(mContext.getString(R.string.set_head_icon_sucesse));
							//更新缓存图片
							try {
								// The clipped file overwrites the userlogo cache file, which
								// CarArchivesActivity and the handler below load. The toast,
								// broadcast and handler message still follow if the copy fails.
								FileUtil.copy(new File(filepath), new File(Utils.getDiskCacheDir(MyInfoActivity.this, "afinalCache"), "userlogo"), true);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// the drawer reloads both logos on this broadcast
							sendBroadcast(new Intent("car_logo_broad_aciton"));
							// Defers the row refresh to the handler.
							handler.sendEmptyMessage(0);
						}
					}
				});
			}
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Child views are indexed from the first visible position, so the logo at position 1
			// is child 1 minus that position; when the row is scrolled off, the lookup yields null
			// and nothing is reloaded.
			View logoRow = mListview.getChildAt(1 - mListview.getFirstVisiblePosition());
			ImageView headimg = logoRow == null ? null : (ImageView) logoRow.findViewById(R.id.img_forward_circle);
			if(headimg!=null){
				FinalBitmap fb = FinalBitmap.create(MyInfoActivity.this);
				fb.configLoadingImage(R.drawable.logo);
				fb.configLoadfailImage(R.drawable.logo);
				fb.configDisplayer(new CircleImageViewDisplayer());
				// Clears the cached bitmap for this URI first, otherwise the old logo stored under
				// the same URI would be shown again.
				fb.clearCache(Uri.fromFile(new File(Utils.getDiskCacheDir(MyInfoActivity.this, "afinalCache"), "userlogo")).toString());
				fb.display(headimg, Uri.fromFile(new File(Utils.getDiskCacheDir(MyInfoActivity.this, "afinalCache"), "userlogo")).toString());
			}
			
			return true;
		}
    });	

}
