/*
 * Runs a one-key vehicle diagnosis screen. A timed progress animation plays while one OBD
 * monitoring request fetches fault codes for the user's first car. onCreate sets up the views and
 * sends the request at once, but the animation starts only when the progress button is tapped. The
 * Handler then steps the progress from 0 to 100 in fives, every 200 ms. Animation and request meet
 * through the shared resultString and animFinished fields: whichever finishes second shows the
 * fault text in failureArea. onDestroy removes queued progress messages so the loop stops with the
 * screen.
 */
package com.eldatro.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.DTCInfoError;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.TotalInfo;
import com.eldatro.app.bean.VehicleBasicInfo;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.ProgressButton;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 一键诊断
 */
public class OneKeyScansActivity extends BaseActivity{

	@ViewInject(id=R.id.head_title)
	public TextView headTitle;
	
	/**动画显示区域*/
	@ViewInject(id=R.id.auto_dection_anim_area)
	public LinearLayout animArea;
	
	/**失败显示区域*/
	@ViewInject(id=R.id.auto_dection_failure_area)
	public LinearLayout failureArea;
	
	/**失败文字显示区域*/
	@ViewInject(id=R.id.auto_dection_result_failure_txt)
	public TextView failureTxt;
	
	/**
	 * Tapping it starts the animation. After a successful request, setResultGood receives the
	 * diagnosis outcome.
	 */
	@ViewInject(id=R.id.auto_dection_progress)
	public ProgressButton progressBtn;
	/**发动机变速箱-诊断结果*/
	@ViewInject(id=R.id.engine_gearbox_auto_detection_result)
	public TextView engineGearboxStatus;
	/**底盘控制-诊断结果*/
	@ViewInject(id=R.id.chassis_control_auto_detection_result)
	public TextView chassisControlStatus;
	/**车身控制-诊断结果*/
	@ViewInject(id=R.id.body_control_auto_detection_result)
	public TextView bodyControlStatus;
	/**网络-诊断结果*/
	@ViewInject(id=R.id.network_connection_voltate_real_car_result)
	public TextView networkConnectionStatus;
	/**保养里程-诊断结果*/
	@ViewInject(id=R.id.current_mileage_real_car_value)
	public TextView mileageTxt;
	
	
	@ViewInject(id = R.id.ll_back , click = "goBack")
	public LinearLayout llBack;
	
	/**
	 * Filled from the stored Option in initView and only sent encrypted in getOBDMonitor.
	 */
	private String username;
	private String password;
	/**动画是否已播放到100*/
	private boolean animFinished;
	/**判断诊断结果是否正常*/
	private boolean isGood;
	/**诊断后的结果参数*/
	private String resultString;
	/**当前登录的用户的车辆Id*/
	private String vehicleId; 
	
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity. Each
	 * message carries the progress in arg1 with what 0. handleMessage re-posts itself, so one run
	 * is 21 messages (0, 5, …, 100), each delayed 200 ms, about 4.2 seconds in all.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int progress = msg.arg1;
			progressBtn.setProgress(progress);
			// The rows turn done by quarter: below 25 all are checking; from 25 the engine row is
			// done; from 50 chassis is too; from 75 body is too. The network row stays checking until
			// 100.
			if (progress<25) {
				engineGearboxStatus.setText(R.string.auto_detection_result_checking);
				engineGearboxStatus.setSelected(false);
				chassisControlStatus.setText(R.string.auto_detection_result_checking);
				chassisControlStatus.setSelected(false);
				bodyControlStatus.setText(R.string.auto_detection_result_checking);
				bodyControlStatus.setSelected(false);
				networkConnectionStatus.setText(R.string.auto_detection_result_checking);
				networkConnectionStatus.setSelected(false);
			}else if (progress<50) {
				engineGearboxStatus.setText(R.string.auto_detection_result_done);
				engineGearboxStatus.setSelected(true);
				chassisControlStatus.setText(R.string.auto_detection_result_checking);
				chassisControlStatus.setSelected(false);
				bodyControlStatus.setText(R.string.auto_detection_result_checking);
				bodyControlStatus.setSelected(false);
				networkConnectionStatus.setText(R.string.auto_detection_result_checking);
				networkConnectionStatus.setSelected(false);
			}else if (progress<75) {
				engineGearboxStatus.setText(R.string.auto_detection_result_done);
				engineGearboxStatus.setSelected(true);
				chassisControlStatus.setText(R.string.auto_detection_result_done);
				chassisControlStatus.setSelected(true);
				bodyControlStatus.setText(R.string.auto_detection_result_checking);
				bodyControlStatus.setSelected(false);
				networkConnectionStatus.setText(R.string.auto_detection_result_checking);
				networkConnectionStatus.setSelected(false);
			}else {
				engineGearboxStatus.setText(R.string.auto_detection_result_done);
				engineGearboxStatus.setSelected(true);
				chassisControlStatus.setText(R.string.auto_detection_result_done);
				chassisControlStatus.setSelected(true);
				bodyControlStatus.setText(R.string.auto_detection_result_done);
				bodyControlStatus.setSelected(true);
				networkConnectionStatus.setText(R.string.auto_detection_result_checking);
				networkConnectionStatus.setSelected(false);
			}
			// 95 posts a final 100 message; at 100 the loop stops and the else branch settles the
			// screen.
			if (progress < 100) {
				progress += 5;
				// The message uses what 0 so that stopAnim's removeMessages(0) can drop it if the
				// screen is destroyed mid-run.
				Message msg1 = handler.obtainMessage();
				msg1.arg1 = progress;
				msg1.what = 0;
				handler.sendMessageDelayed(msg1, 200);
			}else{
				// The button was made unclickable in startAnim and is enabled again only here, so
				// a tap cannot start a second loop on top of a running one.
				progressBtn.setClickable(true);
				networkConnectionStatus.setText(R.string.auto_detection_result_done);
				networkConnectionStatus.setSelected(true);
				animFinished = true;
				// At 100 the outcome depends on resultString, which only the OBD request sets. If
				// no fault list has arrived by then, both areas are hidden until the request
				// delivers it.
				if (resultString == null) {
					failureArea.setVisibility(View.GONE);
					animArea.setVisibility(View.GONE);
				} else {
					animArea.setVisibility(View.GONE);
					failureArea.setVisibility(View.VISIBLE);
					failureTxt.setText(resultString);
				}
			}
			return true;
		}
	});
	
	/*
	 * (non-Javadoc)
	 * @see com.eldatro.app.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_key_scans);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
		// The request does not wait for the button, so its result may arrive before, during or
		// after the animation.
		getOBDMonitor();
	}
	
	private void initView() {
		mContext = this;
		headTitle.setText(R.string.auto_detection_title);
		headTitle.setEnabled(false);
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
			List<Car> cars = cusomer.getCars();
			// Only the first car is diagnosed; with no cars the request sends an empty vehicleID.
			vehicleId = cars == null || cars.size() == 0 ? "" : cars.get(0).getVehicleID();
			List<TotalInfo> totalInfos = option.getTotalInfos();
			// This early return also skips attaching the button's click listener below, while a
			// null Option still reaches it.
			if (totalInfos == null || totalInfos.size()<1) {
				return;
			}
			TotalInfo totalInfo = totalInfos.get(0);
			VehicleStatusInfo statusInfo = totalInfo.vehicleStatusInfo;
			VehicleBasicInfo basicInfo = totalInfo.vehicleBasicInfo;
			float nextMaintenMileage = basicInfo.nextMaintenMileage;
			if (statusInfo != null) {
				float currentMileage = statusInfo.mileAge;
				// Remaining distance to service is next-maintenance minus current mileage,
				// truncated: 15000.0 − 12345.6 = 2654.4 gives "2654KM", and the value is negative
				// once the service point is passed.
				mileageTxt.setText(String.format("%dKM", (int)(nextMaintenMileage - currentMileage)));
			}
		}
		progressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAnim();
			}
		});
	}
	
	/**
	 * Decodes the dot image and tiles it horizontally with REPEAT, so the dots repeat across the
	 * view's width instead of stretching.
	 */
	private BitmapDrawable getWaitLoadBg() {
		Bitmap bitmap = BitmapFactory.decodeResource(
				getResources(),R.drawable.ico_auto_detection_load_wait_dot);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}
	
	
	@Override
	protected void onDestroy() {
		// Queued progress messages are removed before teardown so the handler stops updating this
		// activity's views.
		stopAnim();
		super.onDestroy();
	}
	
	public void goBack(View view){
		finish();
	}
	
	/**
	 * 获取车辆的OBD监测数据(一键诊断)
	 */
	private void getOBDMonitor(){
		// Without a network no request is made and resultString stays null, so the animation ends
		// with both areas hidden.
		if(!NetUtil.isNetworkAvailable(mContext)){
            showShortToast(mContext.getString(R.string.net_not_valid));
            return;
		}
		 AjaxParams params = new AjaxParams();
		 params.put("vehicleID", vehicleId);
         params.put("conditionCode", getImei());
	        try {
            	String ec_username = RSACoder.encryptBASE64(RSACoder
                        .encryptByPublicKey(username.getBytes("UTF-8"),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
            	String ec_pwd = RSACoder.encryptBASE64(RSACoder
                        .encryptByPublicKey(password.getBytes("UTF-8"),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
                params.put("input1", ec_username);
                params.put("input2", ec_pwd);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(mContext.getString(R.string.request_exception));
                return;
            }
        // 请求参数含登录凭据, 只记录地址
        Log.d("BaseActivity", ConstantUtils.OBD_MONITOR_URL);
        LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.OBD_MONITOR_URL);
        FinalHttp fh = new FinalHttp();
        fh.post(ConstantUtils.OBD_MONITOR_URL, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Failure only shows a toast; resultString stays null and setResultGood is not
                // called, so the button keeps its previous state.
                showShortToast(mContext.getString(R.string.service_exception));
            }
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d("BaseActivity", t);
                LogClass.WriteLogToSdCard("OneKeyScan", t);
                JSONObject obj = JSONObject.parseObject(t);
                ResultInfo result = obj.getObject("result", ResultInfo.class);
                // A non-zero resultCode shows the server message and leaves resultString and the
                // result state unchanged.
                if (result.getResultCode() != 0) {
                    showShortToast(result.getResultMessage());
                } else {
                	//返回的实体类
                	DTCInfoError entity = obj.getObject("entity", DTCInfoError.class);
                	//有数据
                	if (entity!=null) {
                		// Any entity, even one without a list, counts as a fault result; isGood
                		// goes to progressBtn.setResultGood after either branch.
                		isGood = false;
						List<DTCInfoError> errors = entity.entityList;
						if (errors != null) {
							StringBuilder sb = new StringBuilder();
							for (DTCInfoError error : errors) {
								// Each fault becomes one line, code then system then message,
								// ended by CRLF; code 123 would give "123 <system> <message>".
								sb.append(String.format("%d %s %s\r\n", error.dtcCode,
										error.errorSystem,error.errorMessage));
							}
							resultString = sb.toString();
							// Once the animation has passed 100 the handler will not run again, so
							// the request shows the text itself; otherwise the handler's final
							// step will show it.
							if (animFinished) {
								animArea.setVisibility(View.GONE);
								failureArea.setVisibility(View.VISIBLE);
								failureTxt.setText(resultString);
							}
						}
					}else{
						//没有数据
						isGood = true;
					}
                	//设置诊断结果
                	progressBtn.setResultGood(isGood);
                }
            }
        });
	}
	
	/**
	 * 开始动画
	 */
	private void startAnim(){
		// Resets animFinished and the areas so a repeat run hides the previous fault text.
		// resultString is kept, so the same text returns at 100.
		Message msg = handler.obtainMessage();
		msg.arg1 = 0;
		msg.what = 0;
		handler.sendMessageDelayed(msg, 200);
		progressBtn.setClickable(false);
		animFinished = false;
		failureArea.setVisibility(View.GONE);
		animArea.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 停止动画
	 */
	private void stopAnim(){
		// Drops every pending progress step at once, whatever its progress value.
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		
	}
	
	
}
