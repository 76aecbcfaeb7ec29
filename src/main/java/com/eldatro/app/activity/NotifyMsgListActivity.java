/*
 * Shows a paged list of server messages of one type, with pull-to-refresh and load-more. initView
 * reads the stored credentials and the message type from the launching Intent, wires the list to
 * this activity as its listener, then triggers onRefresh. onRefresh and onLoadMore set the shared
 * page and isResetRefresh fields and call getSystemTypeMsgs. That method posts the RSA-encrypted
 * credentials with the paging parameters. Its callback either replaces the adapter's rows
 * (refresh) or appends to them (load more). Failed load-more paths step page back so the next
 * attempt asks for the same page again.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.SystemMsgListAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemMsgListItem;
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
 * 消息列表
 */
public class NotifyMsgListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * The itemClick string must match the handler method's name below, since the binding is made
	 * by that name.
	 */
	@ViewInject(id=R.id.list_system_msg ,itemClick="mListviewItemClick")
	public XListView mListview;
	/**
	 * Created in initView with msgType; it accumulates rows across pages until a successful
	 * refresh clears it.
	 */
	private SystemMsgListAdapter adapter;
	/**消息类型*/
	private int msgType;
	/**加载更多index*/
	private int page = 1;
	/**加载更多的size*/
	private int pagesize = 10;
	/**用户名*/
	private String username;
	/**密码*/
	private String password;
	
	/**是否重新刷新*/
	private boolean isResetRefresh = false;
	
	@ViewInject(id=R.id.head_title)
	public TextView headTitle;
	
	@ViewInject(id = R.id.ll_back , click = "goBack")
	public LinearLayout llBack;
	
	/*
	 * (non-Javadoc)
	 * @see com.eldatro.app.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msglist);
		mContext = this;
		// The @ViewInject fields are resolved from the layout set just above, so they stay null
		// until this runs; initView uses them and must come after.
		FinalActivity.initInjectedView(this);
		initView();
	}
	
	private void initView() {
		// With no stored Option, username and password stay null. The encryption step in
		// getSystemTypeMsgs then throws inside its try, and the request is dropped with a
		// request_exception toast.
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		
		//接收消息类型
		Intent intent = getIntent();
		if (intent!=null) {
			// Defaults to 0 when the extra is absent, which getCurrentTitle maps to the same title
			// as type 3.
			msgType = intent.getIntExtra("msgType", 0);
		}
		//设置标题
		headTitle.setText(getCurrentTitle(msgType));
		headTitle.setEnabled(false);
		
		adapter = new SystemMsgListAdapter(this,msgType);
		mListview.setAdapter(adapter);
		mListview.setPullRefreshEnable(true);
		mListview.setXListViewListener(this);
		mListview.setPullLoadEnable(true);
		// The first load uses the refresh path, so it starts at page 1 and clears the list before
		// adding rows.
		onRefresh();
	}
	
	public void  mListviewItemClick(AdapterView<?> parent, View view,int position,long id){
	
	}
	
	public void goBack(View view){
		finish();
	}
	
	/**
	 * 获取当前页面的标题
	 * @param type
	 * @return
	 */
	private int getCurrentTitle(int type){
		// Maps the server's message-type codes to a title resource; any code not listed, e.g. 0 or
		// 5, falls to the default launch-open title.
		int res = R.string.set_system_launch_open;
		switch (type) {
			case 3:
				res = R.string.set_system_launch_open;
				break;
			case 4:
				res = R.string.set_system_guzhang;
				break;
			case 6:
				res = R.string.set_system_didianya;
				break;
			case 7:
				res = R.string.set_system_duandian;
				break;
			case 8:
				res = R.string.set_system_baoyan;
				break;
			default:
				res = R.string.set_system_launch_open;
				break;
		}
		return res;
	}
	
	/**
	 * 获取用户相关消息
	 * @param msgType
	 */
	private void getSystemTypeMsgs(int msgType){
		if(!NetUtil.isNetworkAvailable(mContext)){
            showShortToast(mContext.getString(R.string.net_not_valid));
            // A refresh keeps page at 1, but onLoadMore has already incremented it, so it is
            // rolled back: a failed request for page 3 leaves page at 2, and the next load-more
            // asks for 3 again.
            if (!isResetRefresh) page--;
            return;
		}
		 AjaxParams params = new AjaxParams();
		 params.put("msgType", msgType+"");//消息类型 3-系统启动通知　4-故障提醒　6-低电压提醒　7-断电报警　8-报烟报警
		 params.put("pageIndex", page+"");//请求第几页
		 params.put("pageSize", pagesize+"");//每页显示多少条
         params.put("conditionCode", getImei());//用户手机IMEI
	        try {
            	// Both credentials are RSA-encrypted with the embedded public key, Base64-encoded,
            	// and sent as input1 and input2.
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
        Log.d("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL);
        LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_LIST_BY_TYPE_URL);
        FinalHttp fh = new FinalHttp();
        // The post is asynchronous: onStart shows the loading dialog, and each completion callback
        // either hides it or handles the result.
        fh.post(ConstantUtils.MSG_LIST_BY_TYPE_URL, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showShortToast(mContext.getString(R.string.service_exception));
                if (!isResetRefresh) page--;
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
                // A missing result object is treated like a service failure and rolls page back; a
                // non-zero resultCode only shows the server's message and keeps page advanced.
                if (result == null) {
                    showShortToast(mContext.getString(R.string.service_exception));
                    if (!isResetRefresh) page--;
                } else if (result.getResultCode() != 0) {
                    showShortToast(result.getResultMessage());
                } else {
                	SystemMsgListItem pageResult = obj.getObject("pageResult", SystemMsgListItem.class);
                	List<SystemMsgListItem> msgs = pageResult == null ? null : pageResult.entityList;
                	//加载更多
                	mListview.setPullLoadEnable(msgs != null&&(msgs == null|| msgs.size() >= pagesize));
              		 
                	// Old rows are cleared only once a refresh succeeds, so a failed refresh
                	// leaves the previous list on screen.
                	if (isResetRefresh) {
                  		 adapter.clearDateInList();
                  		 Date date = new Date();
                  		 mListview.setRefreshTime(date.shortTime());
                  	}

                  	if (msgs!=null) {
                  		adapter.addDataToList(msgs);
    				}
                }
            }
        });
	}
	@Override
	public void onRefresh() {
		//刷新 加载更多复位
		isResetRefresh = true;
		mListview.setPullLoadEnable(true);
		// Both list indicators are closed before the request starts; the progress dialog shown in
		// onStart gives the loading feedback instead.
		mListview.stopRefresh();
		mListview.stopLoadMore();
		page = 1;
		getSystemTypeMsgs(msgType);
	}
	@Override
	public void onLoadMore() {
		isResetRefresh = false;
		mListview.stopRefresh();
		mListview.stopLoadMore();
		// Incremented before the request; the failure paths in getSystemTypeMsgs undo this when no
		// page was loaded.
		page++;
		getSystemTypeMsgs(msgType);
	}
	
	
	
}
