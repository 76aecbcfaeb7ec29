/*
 * Lets a signed-in customer edit their name, gender and birthday, then sends the changes to the
 * server. The screen is filled from the Option read through SerializableFileUtil. Gender is chosen
 * in a bottom popup and birthday in a DatePickerDialog; both update the shown TextViews, and the
 * gender choice is also stored in genderSex. Submitting reads the stored Option again and posts
 * the edited fields with the customer's other stored data and RSA-encrypted credentials. A zero
 * result code copies the edits into that Option and hands it to the application. genderSex is
 * shared by initView, the popup listeners and the submit path.
 */
package com.eldatro.app.activity;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Car;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	
	@ViewInject(id =R.id.et_user_info_name)
	public EditText nameEdit;
	
	/**性别**/
	@ViewInject(id =R.id.tv_gender)
	public TextView genderTxt ;
	
	@ViewInject(id =R.id.ll_gender)
	public LinearLayout genderLinear;
	
	/**出生年月 **/
	@ViewInject(id = R.id.tv_birthday)
	public TextView birthdayTxt;
	
	@ViewInject(id = R.id.ll_birthday)
	public LinearLayout birthdayLinear;

	@ViewInject(id =R.id.id_user_info_submit_btn,click="onClickSubmit")
	public Button submitBtn;
	
	@ViewInject(id = R.id.et_user_info_signature_edit)
	public EditText signatureEdit;
	
	@ViewInject(id = R.id.tv_user_info_signature_length)
	public TextView signatureLenghtTxt;
	
	@ViewInject(id = R.id.ll_back,click="goBack")
	public LinearLayout llBack;
	
	/**0-未知，1-先生，女士-2**/
	private int genderSex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		  mContext = this;
		  // Injection must run after setContentView so the annotated ids resolve in the inflated
		  // layout, and before initView, which uses every injected field.
		  FinalActivity.initInjectedView(this);
		  initView();

	}
	
	private void initView()
	{
		
		// With no stored Option, the fields keep their layout defaults and genderSex stays 0.
		Option option = SerializableFileUtil.readerObject();
		if (option != null)
		{
			Customer cusomer = option.getCustomer();
			nameEdit.setText(cusomer.getName());
			genderSex = cusomer.getCustomerSex();
			// Values other than 1 or 2 leave the gender text as the layout set it.
			if (1 == genderSex )
			{
				genderTxt.setText(R.string.gender_m);
			}else if (2 == genderSex )
			{
				genderTxt.setText(R.string.gender_w);
			}
			birthdayTxt.setText(cusomer.getCustomerBirthdayStr());
		}
		
		headTitle.setText(R.string.title_activity_user_info);
		headTitle.setEnabled(false);
		genderLinear.setOnClickListener(this);
		birthdayLinear.setOnClickListener(this);
		
		signatureEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the full length after each edit, for example "hello" gives 5;
				// no limit is enforced here.
				int len = s.length();
				signatureLenghtTxt.setText(""+len);
			}
			
		});
	}
	
	public void goBack(View v)
	{
		finish();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_gender:
			// A new popup is inflated on every tap, so listeners are attached to fresh views each
			// time.
			View emissionUnitView = LayoutInflater.from(mContext).inflate(R.layout.popup_user_info_gender, null);
			// Passing true makes the popup focusable, so it takes touches until a gender button
			// dismisses it.
			final PopupWindow pop = new PopupWindow(emissionUnitView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// ColorDrawable(0) gives the popup a transparent background.
			pop.setBackgroundDrawable(new ColorDrawable(0));
			pop.setOutsideTouchable(false);
			// The popup is anchored to the bottom edge of the root layout.
			pop.showAtLocation((View) findViewById(R.id.ll_user_info_root), Gravity.BOTTOM, 0, 0);
			pop.update();
			pop.getContentView().findViewById(R.id.id_user_info_gender_m).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					genderTxt.setText(R.string.gender_m);
					genderSex = 1;
					pop.dismiss();
				}
			});
			pop.getContentView().findViewById(R.id.id_user_info_gender_w).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					genderTxt.setText(R.string.gender_w);
					genderSex = 2;
					pop.dismiss();
				}
			});
			break;
		case R.id.ll_birthday:
			
			// Empty text, or a parse that returns null, falls back to a new Date, so the picker
			// opens on that date.
			String dateStr = birthdayTxt.getText().toString();
			Date date = null;
			if (dateStr != null && !"".equalsIgnoreCase(dateStr) )
			{
				date =   Date.parseDate(dateStr, new SimpleDateFormat("yyyy-MM-dd"));
			}
			if (null == date)
			{
				date = new Date();
			}
			// DatePickerDialog months are zero-based, so monthInt()-1 goes in and monthOfYear+1
			// comes back; for example, "1990-03-15" opens with month index 2, and picking it
			// writes month 3.
			DatePickerDialog dialog = new DatePickerDialog(mContext, 
					new DatePickerDialog.OnDateSetListener() {
						
				        @Override
				        public void onDateSet(DatePicker view, int year,
				                int monthOfYear, int dayOfMonth) {
				        	Date da = new Date();
				        	da = da.setYearNew(year).setMonthNew(monthOfYear+1).setDayNew(dayOfMonth);
				        	// The text is written in toShortDate form, and the next tap re-parses
				        	// it with the yyyy-MM-dd pattern.
				        	birthdayTxt.setText(da.toShortDate());
				        }
				    }, date.yearInt(), date.monthInt()-1, date.dayInt());
			dialog.show();
			
			break;
		default:
			break;
		}

	}
	
	/**修改资料 **/
	public void onClickSubmit(View view)
	{	
		// Without a network, only a toast is shown and nothing is sent.
		if (!NetUtil.isNetworkAvailable(mContext))
		{
			showShortToast(mContext.getString(R.string.net_not_valid));
		}else
		{
			
			// The Option is read again here rather than reused from initView, and this instance is
			// the one updated on success.
			Option option = SerializableFileUtil.readerObject();
			if (null == option)
			{
				showShortToast("无账号相关信息");
			}else
			{
				Customer cusomer = option.getCustomer();
				String username = cusomer.getCustomerUserName();
				String password = cusomer.getCustomerPassword();
				List<Car> cars = cusomer.getCars();
				Car car = null;
				// Only the first car's serial number is sent; with no cars, Terminal.imei is an
				// empty string.
				if (cars != null && cars.size() != 0)
				{
					car = cars.get(0);
				}
				option.getDepartment();
				
				AjaxParams params = new AjaxParams();
				params.put("name", nameEdit.getText().toString());
				// If no gender was ever chosen or loaded, 0 is sent.
				params.put("customerSex", String.valueOf(genderSex));
				params.put("customerBirthday", birthdayTxt.getText().toString());
				params.put("customerUserName", cusomer.getCustomerUserName());
				params.put("customerPhone", cusomer.getCustomerPhone());
				params.put("customerEmail", cusomer.getCustomerEmail());
				params.put("customerAddress", cusomer.getCustomerAddress());
				params.put("customerIDNumber", cusomer.getCustomerIDNumber());
				params.put("levelCode", cusomer.getLevelCode());
				params.put("Terminal.imei", car == null ? "" : car.getSerialNumber());
				params.put("withEncrypt", "1");
				params.put("conditionCode", getImei());//设备标示符
				try 
				{
					// The stored username and password are UTF-8 encoded, encrypted with the RSA
					// public key, then Base64 encoded. Any exception here shows a toast and
					// returns before a request is made.
					String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				    String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				    
				    params.put("input1", ec_username);
				    params.put("input2", ec_pwd);
				    // customerPassword is built from the same stored password as input2.
				    String ec_new_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				    params.put("customerPassword", ec_new_pwd);
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast(mContext.getString(R.string.request_exception));
					return;
				}

				// params carry the encrypted credentials, so only the URL is logged
				Log.d("BaseActivity", ConstantUtils.UPDATE_CUSTOMER_URL);
				// The URL is also appended to the log on the SD card.
				LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.UPDATE_CUSTOMER_URL);
				FinalHttp fh = new FinalHttp();
				
				fh.post(ConstantUtils.UPDATE_CUSTOMER_URL, params, new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On an HTTP or network failure, only a toast is shown; the stored Option
						// stays unchanged.
						showShortToast(mContext.getString(R.string.service_exception));
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d("BaseActivity", t);
						LogClass.WriteLogToSdCard("BaseActivity", t);
						// The response must be JSON holding a "result" object; a resultCode of 0
						// means success, and any other code shows the server's message.
						JSONObject obj = JSONObject.parseObject(t);
						ResultInfo result = obj.getObject("result", ResultInfo.class);
						if (result.getResultCode() != 0)
						{
							showShortToast(result.getResultMessage());
						}else 
						{
							// On success the activity finishes, and the captured Option gets the
							// edited name, gender and birthday before it is passed to
							// AppApplication.
							showLongToast(mContext.getString(R.string.modify_user_info_sucesse));
							finish();
							Customer cusomer = option.getCustomer();
							cusomer.setName(nameEdit.getText().toString());
							cusomer.setCustomerSex(genderSex);
							cusomer.setCustomerBirthdayStr(birthdayTxt.getText().toString());
							AppApplication.getInstance().setOption(option);
						}
					}
				});
			}
		}

	}

}
