/*
 * Builds a list of message categories plus About and Logout entries, shows it through
 * AsynSwitchAdapter, and keeps it in step with the server. The rows in settings are built locally
 * with every category switched on. Two POST requests then overwrite fields in place: getMsgSwitch
 * copies each category's on/off state once per creation, and getMsgCount copies counts on every
 * resume. Both match rows by msgType, so the numbers in createData, the click switch and the
 * server replies must agree. Tapping the title shows or hides the switches on all rows, and
 * tapping Logout posts a logout request and returns to MainActivity.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.adapter.AsynSwitchAdapter;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemListItem;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.tcp.comm.PushUtil;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.NetUtil;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @类名 ： SystemSettingsActivity
 * @介绍 ： 系统设置(系统切换设置)Activity
 */
public class SystemSettingsActivity extends BaseActivity {
	/**
	 * Item taps go to mListviewItemClick, which picks a screen from the tapped row's msgType.
	 */
	@ViewInject(id = R.id.list_system_settings, itemClick = "mListviewItemClick")
	public ListView mListview;
	/**
	 * Tapping the title calls goShowControl. Its Integer tag records whether switches are shown
	 * (1) or hidden (0). initView must set the tag before any tap, because goShowControl unboxes
	 * it.
	 */
	@ViewInject(click = "goShowControl", id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;

	/**
	 * Rows behind the adapter: SystemListItem entries mixed with plain Object placeholders between
	 * groups. The adapter and both server callbacks share this one list, so edits show after
	 * notifyDataSetChanged.
	 */
	private List<Object> settings;

	/**
	 * Cached account read from file in initView. When it is null there is no stored account, and
	 * every server call stops with a toast.
	 */
	private Option option;

	private AsynSwitchAdapter adapter;

	/**
	 * 功能描述 ：生命周期的方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		mContext = this;
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		headTitle.setText(R.string.set_system_switch_setting);
		headTitle.setEnabled(true);
		// Starts in the hidden state, so the first title tap shows the switches.
		headTitle.setTag(0);

		settings = new ArrayList<Object>();

		option = SerializableFileUtil.readerObject();

		// Must fill settings before getMsgSwitch, because its reply only updates rows already
		// present.
		createData();

		adapter = new AsynSwitchAdapter(this, mListview, settings);

		mListview.setAdapter(adapter);

		// Runs once per creation. Counts are fetched in onResume instead, which also runs right
		// after this first creation.
		getMsgSwitch();
	}

	/**
	 * 功能描述 ： 创建数据
	 */
	private void createData() {
		// 1
		{

			// Rows end up in this order, 12 in all: types 3, 4, 6, 7, a placeholder, 8, 9, 10, a
			// placeholder, 23, a placeholder, 25. For example, the type 23 row sits at index 9.
			// Each category starts with isOpend 1 until the server says otherwise.
			SystemListItem item = new SystemListItem();
			item.msgType = 3;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_launch_open));
			settings.add(item);
		}
		// 2
		{

			SystemListItem item = new SystemListItem();
			item.msgType = 4;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_guzhang));
			settings.add(item);
		}
		// 3
		{

			SystemListItem item = new SystemListItem();
			item.msgType = 6;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_didianya));
			settings.add(item);
		}
		// 4
		{
			SystemListItem item = new SystemListItem();
			item.msgType = 7;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_duandian));
			settings.add(item);
		}

		// Placeholders are plain Objects, not SystemListItem. The click handler, both reply loops
		// and showSwitch all skip them.
		settings.add(new Object());

		// 5
		{
			SystemListItem item = new SystemListItem();
			item.msgType = 8;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_baoyan));
			settings.add(item);
		}
		// 6
		{
			SystemListItem item = new SystemListItem();
			item.msgType = 9;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_nianshengdaoqi));
			settings.add(item);
		}
		// 7
		{
			SystemListItem item = new SystemListItem();
			item.msgType = 10;
			item.isOpend = 1;
			item.msgTitle = (getString(R.string.set_system_baoxiangdaoqi));
			settings.add(item);
		}

		settings.add(new Object());

		// 8
		{
			// Types 23 and 25 leave isOpend at its default. They are handled by their own cases in
			// the click switch.
			SystemListItem item = new SystemListItem();
			item.msgType = 23;
			item.msgTitle = (getString(R.string.set_system_about));
			settings.add(item);
		}

		settings.add(new Object());

		// 9
		{
			SystemListItem item = new SystemListItem();
			item.msgType = 25;
			item.msgTitle = (getString(R.string.set_system_logout));
			settings.add(item);
		}

	}

	/**
	 * 功能描述 ：获取消息,并更新interface
	 */
	@Override
	protected void onResume() {
		// Refreshes counts each time the screen comes to the front, including after returning from
		// a message list opened here.
		getMsgCount();
		super.onResume();
	}

	/**
	 * 功能描述 ：mListview item 点击事件
	 */
	public void mListviewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row through the parent's adapter, so position follows the adapter's order.
		// Placeholder rows fail the instanceof check and do nothing.
		Adapter adapter = parent.getAdapter();
		Object obj = adapter.getItem(position);

		if (obj instanceof SystemListItem) {

			SystemListItem item = (SystemListItem) obj;
			switch (item.msgType) {
			// logouut only starts an asynchronous request. Stopping the push service, clearing
			// isLogin and the jump to MainActivity all happen without waiting for its reply, even
			// when the request is skipped or fails.
			case 25:
				logouut();
				PushUtil.stopPushService();
				SharedPreferenceUtil.saveBoolean(this, "isLogin", false);
				Intent intentlogin = new Intent(this, MainActivity.class);
				// With an existing MainActivity in the task, FLAG_ACTIVITY_CLEAR_TOP removes the
				// activities above it. The exit extra is left for MainActivity to read.
				intentlogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentlogin.putExtra("exit", true);
				startActivity(intentlogin);
				finish();
				break;

			case 23:
				Intent intentabout = new Intent(this, SystemAboutActivity.class);
				startActivity(intentabout);
				break;

			case 3:
				Intent intent1 = new Intent();
				intent1.setClass(this, LauncherMessageActivity.class);
				startActivity(intent1);
				break;
			// These six types share one list screen and are told apart by the msgType extra. Type
			// 3 alone opens LauncherMessageActivity.
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				Intent intent = new Intent();
				intent.setClass(this, SystemMsgListActivity.class);
				intent.putExtra("msgType", item.msgType);
				startActivity(intent);
				break;

				default:

			}
		}

	}

	/**
	 * 功能描述 ：获取消息通知开关状态
	 */
	private void getMsgSwitch() {
		// Guards run in order: network first, then the cached account. Either failure shows a
		// toast and sends nothing.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		if (option == null) {
			showShortToast("\u65e0\u7f13\u5b58\u7684\u8d26\u6237\u4fe1\u606f");
			return;
		}
		Customer cusomer = option.getCustomer();
		String username = cusomer.getCustomerUserName();
		String password = cusomer.getCustomerPassword();

		AjaxParams params = new AjaxParams();
		params.put("conditionCode", getImei());
		// Username and password are each encrypted with the embedded RSA public key, then
		// Base64-encoded. Any exception here, including one from a null username or password,
		// shows a request error toast and sends nothing.
		try {
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));

			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		Log.d("BaseActivity", ConstantUtils.MSG_SWITCH_GET_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_SWITCH_GET_URL);

		FinalHttp fh = new FinalHttp();
		// FinalHttp calls these methods once the request ends. onSuccess changes settings and the
		// adapter directly.
		fh.post(ConstantUtils.MSG_SWITCH_GET_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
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
				LogClass.WriteLogToSdCard("BaseActivity", t);

				// Expects a JSON object. Its result holds resultCode and resultMessage, and its
				// entity is a JSON array string of items. A resultCode of 0 means success; any
				// other value shows resultMessage.
				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				if (result.getResultCode() == 0) {
					String entity = obj.getObject("entity", String.class);

					List<SystemListItem> list = new ArrayList<SystemListItem>(JSONArray.parseArray(entity, SystemListItem.class));
					// For each server item, every local row with the same msgType takes its
					// isOpend. Server types not in settings are ignored, and if a type appears
					// twice the later value wins. Example: a reply item with msgType 6 and isOpend
					// 0 turns off the row at index 2.
					for (SystemListItem item : list) {
						for (Object setting : settings) {

							if (setting instanceof SystemListItem && ((SystemListItem) setting).msgType == item.msgType) {
								((SystemListItem) setting).isOpend = item.isOpend;
							}
						}
					}
					// Redraws once, after all rows are patched.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SystemSettingsActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 功能描述 ：获取消息数量
	 */
	private void getMsgCount() {
		// Same guards and credential encoding as getMsgSwitch, sent to the count URL.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		if (option == null) {
			showShortToast("\u65e0\u7f13\u5b58\u7684\u8d26\u6237\u4fe1\u606f");
			return;
		}
		Customer cusomer = option.getCustomer();
		String username = cusomer.getCustomerUserName();
		String password = cusomer.getCustomerPassword();

		AjaxParams params = new AjaxParams();
		params.put("conditionCode", getImei());
		try {
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));

			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		Log.d("BaseActivity", ConstantUtils.MSG_QUERY_COUNT_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_QUERY_COUNT_URL);

		FinalHttp fh = new FinalHttp();
		fh.post(ConstantUtils.MSG_QUERY_COUNT_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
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
				LogClass.WriteLogToSdCard("BaseActivity", t);

				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				if (result.getResultCode() == 0) {
					String entity = obj.getObject("entity", String.class);
					List<SystemListItem> list = new ArrayList<SystemListItem>(JSONArray.parseArray(entity, SystemListItem.class));
					// Copies only msgCount, so switch states set by getMsgSwitch stay as they are.
					for (SystemListItem item : list) {
						for (Object setting : settings) {

							if (setting instanceof SystemListItem && ((SystemListItem) setting).msgType == item.msgType) {
								((SystemListItem) setting).msgCount = (item.msgCount);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SystemSettingsActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 功能描述 ：注销登陆
	 */

	private void logouut() {
		if (!NetUtil.isNetworkAvailable(mContext)) {
			showShortToast(mContext.getString(R.string.net_not_valid));
			return;
		}
		if (option == null) {
			showShortToast("\u65e0\u7f13\u5b58\u7684\u8d26\u6237\u4fe1\u606f");
			return;
		}
		Customer cusomer = option.getCustomer();
		String username = cusomer.getCustomerUserName();
		String password = cusomer.getCustomerPassword();

		AjaxParams params = new AjaxParams();
		params.put("conditionCode", getImei());
		try {
			String ec_username = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(username.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
			String ec_pwd = RSACoder.encryptBASE64(RSACoder.encryptByPublicKey(password.getBytes("UTF-8"),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));

			params.put("input1", ec_username);
			params.put("input2", ec_pwd);
		} catch (Exception e) {
			e.printStackTrace();
			showShortToast(mContext.getString(R.string.request_exception));
			return;
		}
		// Unlike the other two requests, logout also sends the stored phone token as phoneID.
		params.put("phoneID", cusomer.getPhoneToken());

		Log.d("BaseActivity", ConstantUtils.MSG_LOGOUT_URL);
		LogClass.WriteLogToSdCard("BaseActivity", ConstantUtils.MSG_LOGOUT_URL);

		FinalHttp fh = new FinalHttp();
		fh.post(ConstantUtils.MSG_LOGOUT_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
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
				LogClass.WriteLogToSdCard("BaseActivity", t);

				JSONObject obj = JSONObject.parseObject(t);
				ResultInfo result = obj.getObject("result", ResultInfo.class);
				// Success needs no action here, because the click handler has already navigated
				// away.
				if (result.getResultCode() != 0) {
					Toast.makeText(SystemSettingsActivity.this, result.getResultMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 功能描述 ：点击左上角返回，finish
	 */
	public void goBack(View view) {

		finish();
	}

	/**
	 * 功能描述 ：切换标题，显示或隐藏各条目的开关
	 */
	public void goShowControl(View view) {
		TextView txtView = (TextView) view;
		int tag = (Integer) txtView.getTag();
		// A tag of 1 means the switches are shown, so a tap hides them and restores the
		// switch-setting title. Any other value shows them and sets the done title.
		if (tag == 1) {// 正显示，将要消失
			txtView.setTag(0);
			txtView.setText(R.string.set_system_switch_setting);
			showSwitch(false);

		} else {// 正消失,将要显示
			txtView.setTag(1);
			txtView.setText(R.string.set_system_switch_done);
			showSwitch(true);
		}
		// Needed because showSwitch only changes the row objects.
		adapter.notifyDataSetChanged();

	}

	/**
	 * 功能描述 ：设置所有条目是否显示开关
	 */
	private void showSwitch(boolean show) {
		// Placeholders are skipped, but the About and Logout rows get the flag too.
		for (Object item : settings) {
			if (item instanceof SystemListItem) {
				((SystemListItem) item).isShowSwitch = (show);
			}
		}
	}
}
