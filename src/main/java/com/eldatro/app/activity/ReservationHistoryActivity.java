/*
 * Shows the signed-in customer's reservation history as a paged list. initView reads the saved
 * credentials, wires the XListView to this activity and calls onRefresh, which resets to page 1,
 * while onLoadMore advances the page. Both go through getSecondCars, which posts page, rows, a
 * device code and RSA-encrypted credentials, then clears the adapter on a refresh and appends the
 * returned rows. The page, isOnRefresh and pagesize fields are shared between these calls and the
 * asynchronous callbacks, which roll page back when a load fails.
 */
package com.eldatro.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.ReservationHistoryAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ReservationHistoryInfo;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.XListView;

import java.util.List;

import net.maxt.util.Date;
import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * <br>
 * 预约历史<Reservation history>
 * <br>
 */
public class ReservationHistoryActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private ReservationHistoryAdapter adapter;
	/**
	 * One-based page number sent to the server; onRefresh sets it to 1, onLoadMore raises it, and
	 * it is lowered again when that step fails.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * True while the current request came from onRefresh, so a successful answer replaces the list
	 * instead of appending to it.
	 */
	private boolean isOnRefresh = false;
	private String username;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_history);
		FinalActivity.initInjectedView(this);
		mContext = this;
		
		initView();
	}
	
	@ViewInject(id=R.id.list,click="")
	public XListView mXListView;
	
	/**
     * 返回
     */
    @ViewInject(id=R.id.ll_back,click="goBack")
    public LinearLayout llBack;
    
    /**
     * 标题
     */
    @ViewInject(id=R.id.head_title,click="")
    public TextView headTitle;
	
	private void initView(){
		// If no saved option is read, username and password stay null; the encryption in
		// getSecondCars then throws, and the request is dropped with a toast.
		Option option = SerializableFileUtil.readerObject();
    	if(option != null){
    		Customer cusomer = option.getCustomer();
    		username = cusomer.getCustomerUserName();
    		password = cusomer.getCustomerPassword();
    	}
		
		headTitle.setText(R.string.title_activity_reservation_history);
		headTitle.setEnabled(false);
		
		// Load-more starts off; onRefresh turns it on, and each successful page then decides
		// whether it stays on.
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(false);
		adapter = new ReservationHistoryAdapter(this);
		mXListView.setAdapter(adapter);

		onRefresh();
		
	}
	
	public void goBack(View v){
		finish();
	}
	
	/**
	 * 
	 *<br>Description: <br>
	 *获取预约历史列表
	 *<br>
	 */
	private void getSecondCars() {
        // When offline only a toast is shown. The list keeps whatever it already holds, and a
        // load-more step of page is rolled back.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            showShortToast(mContext.getString(R.string.net_not_valid));
            if (!isOnRefresh && page > 1) {
            	page--;
            }
        }  else {
        	AjaxParams params = new AjaxParams();
        	// Captured so the callbacks roll back only the page they asked for. If page 3 fails
        	// while page is still 3, it goes back to 2, but if a refresh has since reset page to
        	// 1, it is left alone.
        	final int requestedPage = page;
        	params.put("page", String.valueOf(page));
    		params.put("rows", String.valueOf(pagesize));
    		params.put("conditionCode", getImei());
    		// 日志中不包含登录凭据
    		String paramsLog = params.toString();
        	try {
				String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"), ConstantUtils.RSA_PUBLIC_KEY));
				params.put("input1", ec_username);
				params.put("input2", ec_pwd);
			} catch (Exception e1) {
				e1.printStackTrace();
				showShortToast(mContext.getString(R.string.request_exception));
				if (!isOnRefresh && page > 1) {
					page--;
				}
				return;
			}
        	Log.d("BaseActivity", ConstantUtils.QUERY_RESERVATION_SERVICE_URL + "-" + paramsLog);
			LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.QUERY_RESERVATION_SERVICE_URL + "-" + paramsLog);
        	FinalHttp fh = new FinalHttp();  
			fh.post(ConstantUtils.QUERY_RESERVATION_SERVICE_URL, params, new AjaxCallBack<String>() {
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {  
					super.onFailure(t, errorNo, strMsg);
					showShortToast(mContext.getString(R.string.service_exception));
					if (page == requestedPage && requestedPage > 1) {
						page = requestedPage - 1;
					}
					disShowProgress();
				}  
				
				@Override
				public void onStart() {
					super.onStart();
					showProgress(mContext.getString(R.string.loading));
				}

				@Override
				public void onSuccess(String t) {  
					super.onSuccess(t);  
					Log.d("BaseActivity", t);
					LogClass.WriteLogToSdCard("BaseActivity", t);
					disShowProgress();
					
					JSONObject obj = JSONObject.parseObject(t);
					ResultInfo result = obj.getObject("result", ResultInfo.class);
					if(result == null){
						showShortToast(mContext.getString(R.string.service_exception));
						if (page == requestedPage && requestedPage > 1) {
							page = requestedPage - 1;
						}
					} else if(result.getResultCode() != 0){
						showShortToast(result.getResultMessage());
					} else {
						// 当查询的内容的数量小于每页的pagenum的时候，这个时候降低footview
						ReservationHistoryInfo pageResult = obj.getObject("pageResult", ReservationHistoryInfo.class);
						List<ReservationHistoryInfo> cars = pageResult == null ? null : pageResult.getEntityList();
						// Load-more stays on only when a non-null list of at least pagesize rows
						// came back. With pagesize 10, 10 rows keep it on, while 7 rows or no list
						// turn it off.
						mXListView.setPullLoadEnable(cars != null && ((cars == null) || (cars.size() >= pagesize)));

						// The list is cleared only here, after a good answer, so a refresh that
						// fails or happens offline keeps the old rows.
						if(isOnRefresh){
							adapter.clearDateInList();
							Date date = new Date();
							mXListView.setRefreshTime(date.shortTime());
						}
						
						if(cars != null){
							adapter.addDataToList(cars);
						}
					}
				}
			});
        }
	}
	
	@Override
	public void onRefresh() {
		isOnRefresh = true;
		// The XListView header and footer are stopped right away rather than when the answer
		// arrives; the progress dialog shown in onStart covers the wait.
		mXListView.setPullLoadEnable(true);
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		
		page = 1;
		getSecondCars();
	}

	@Override
	public void onLoadMore() {
		isOnRefresh = false;
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		
		// Raised before the request; getSecondCars and its callbacks lower it again if this page
		// cannot be fetched.
		page ++;
		getSecondCars();
	}
	
}
