/*
 * Backs a settings list that mixes SystemListItem rows with header rows, and sends switch changes
 * to the server off the UI thread. When a row's SlipButton changes, the listener set in getView
 * builds an AsynSwitchItem from the row's stored state; startAsyn stores it in switchMap under its
 * title and submits a SetSwitchTask to a three-thread pool. The task posts the config
 * synchronously, flips the item's isOpend only when the server returns code 0, and sends the item,
 * changed or not, to mHandler. The handler copies that state into list and redraws the row's
 * switch if it is on screen.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.AsynSwitchItem;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.bean.SystemListItem;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.widget.SlipButton;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class AsynSwitchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference from the caller; holds SystemListItem rows and header objects of other
	 * types, indexed by list position.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	/**
	 * Used in the shown code only by updateView, to find on-screen rows.
	 */
	private ListView listView;
	/**
	 * Holds the latest AsynSwitchItem per row title. A new toggle of the same title replaces the
	 * entry, which affects SetTripTask because it reads the map when it runs.
	 */
	private HashMap<String, AsynSwitchItem> switchMap;
	/**
	 * Three worker threads run the tasks, so several toggles can be in flight at once and finish
	 * in any order.
	 */
	private ExecutorService executorService;

	/**
	 * The task takes its item by title when it is created. It sends config as "msgType:state", where
	 * state is the requested value: 0 when the row is currently open, 1 when it is closed. For
	 * example, type 8 that is open sends "8:0".
	 */
	class SetSwitchTask implements Runnable {
		private boolean isWorking = false;
		private String request;

		private AsynSwitchItem item;

		public SetSwitchTask(String title) {
			this.isWorking = true;
			this.request = title;
			this.item = switchMap.get(title);
		}

		/**
		 * Clearing the flag before run reaches its check makes the task skip all work, including
		 * the handler update; after that check it has no effect.
		 */
		public void stopTask() {
			this.isWorking = false;
		}

		/**
		 * Called on the worker thread; the message carries the item to mHandler, which applies it
		 * on the handler's own thread.
		 */
		public void update(AsynSwitchItem item) {
			Message msg = mHandler.obtainMessage();
			msg.obj = item;
			msg.sendToTarget();
		}

		@Override
		public void run() {

			if (isWorking) {
				// The item is taken when the task is created, so a second toggle of the same row
				// does not change the item that an earlier task sends.
				AsynSwitchItem asynitem = item;
				// Credentials are re-read from the stored Option on each run; with no Option the
				// item goes back to the handler unchanged.
				Option option = SerializableFileUtil.readerObject();
				if (option != null) {
					Customer cusomer = option.getCustomer();
					String username = cusomer.getCustomerUserName();
					String password = cusomer.getCustomerPassword();

					AjaxParams params = new AjaxParams();
					String value = String.format("%d:%d", asynitem.msgType,
							asynitem.isOpend ? 0 : 1);
					params.put("config", value);
					params.put("conditionCode", getImei());
					try {
						String ec_username = RSACoder.encryptBASE64(RSACoder
								.encryptByPublicKey(
										username.getBytes("UTF-8"),
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
						String ec_pwd = RSACoder.encryptBASE64(RSACoder
								.encryptByPublicKey(
										password.getBytes("UTF-8"),
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
						params.put("input1", ec_username);
						params.put("input2", ec_pwd);
					} catch (Exception e) {
						e.printStackTrace();
						// Toasts cannot be shown from this worker thread, so the failure message
						// is posted to the handler instead.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.request_exception),
										Toast.LENGTH_SHORT).show();
							}
						});
						// The unchanged item is still sent so the handler resets the switch to the
						// stored state, undoing the visual toggle.
						update(asynitem);
						return;
					}
					// The request parameters carry the login credentials, so only the URL is logged
					Log.d("SystemSettingsActivity",
							ConstantUtils.MSG_SWITCH_SET_URL);
					LogClass.WriteLogToSdCard("SystemSettingsActivity",
							ConstantUtils.MSG_SWITCH_SET_URL);

					FinalHttp fh = new FinalHttp();
					// postSync blocks this worker thread until the response arrives; a null result
					// is handled like the encryption failure, returning the item unchanged.
					String t = (String) fh.postSync(
							ConstantUtils.MSG_SWITCH_SET_URL, params);
					if (t == null) {
						update(asynitem);
						return;
					}
					Log.d("SystemSettingsActivity", t);
					LogClass.WriteLogToSdCard("SystemSettingsActivity", t);

					JSONObject resobj = JSONObject.parseObject(t);
					ResultInfo result = resobj.getObject("result",
							ResultInfo.class);
					if (result.getResultCode() != 0) {
						Log.d("SystemSettingsActivity",
								result.getResultMessage());
					} else {
						// Only a zero resultCode flips the state. For example, an open row
						// (isOpend true) that succeeds becomes closed, and the handler then stores
						// isOpend 0 in the list.
						asynitem.isOpend = !asynitem.isOpend;
					}
				}
				update(asynitem);
			}
		}

		/**
		 * Supplies the conditionCode parameter from the device identifier that TelephonyManager
		 * reports.
		 */
		public String getImei() {
			TelephonyManager TelephonyMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyMgr.getDeviceId();
		}
	};

	/**
	 * Follows the same flow as SetSwitchTask but posts to the trip URL, sending msgType as
	 * vehicleID and isHidden as 0 when the row is open and 1 when it is closed.
	 */
	class SetTripTask implements Runnable {
		private boolean isWorking = false;
		private String request;

		public SetTripTask(String title) {
			this.isWorking = true;
			this.request = title;
		}

		public void stopTask() {
			this.isWorking = false;
		}

		public void update(AsynSwitchItem item) {
			Message msg = mHandler.obtainMessage();
			msg.obj = item;
			msg.sendToTarget();
		}

		@Override
		public void run() {

			if (isWorking) {
				// Looked up when the task runs, so if the same title was toggled again before this
				// task started, it sends the newer item.
				AsynSwitchItem asynitem = switchMap.get(request);
				Option option = SerializableFileUtil.readerObject();
				if (option != null) {
					Customer cusomer = option.getCustomer();
					String username = cusomer.getCustomerUserName();
					String password = cusomer.getCustomerPassword();

					AjaxParams params = new AjaxParams();
					params.put("vehicleID",
							String.format("%d", asynitem.msgType));
					params.put("isHidden",
							String.format("%d", asynitem.isOpend ? 0 : 1));
					params.put("conditionCode", getImei());
					try {
						String ec_username = RSACoder.encryptBASE64(RSACoder
								.encryptByPublicKey(
										username.getBytes("UTF-8"),
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
						String ec_pwd = RSACoder.encryptBASE64(RSACoder
								.encryptByPublicKey(
										password.getBytes("UTF-8"),
										"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDgFGdDEn7ZPGVk8OOrnakY9Z+N8D9GF3o29rX/tnFj+iSbZw+h7tLQmWaMZOvi+UIfDQGMZgosnSN6eEIXtNtUWo0anWuiLx0S/U6dDTuTHFxLU+5pLiWUa4hk+bOGTxAszv5PJ3j2ye51n/3TPOCY1TciJa6BJ1+8KRFv9ejOWwIDAQAB"));
						params.put("input1", ec_username);
						params.put("input2", ec_pwd);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										mContext,
										mContext.getString(R.string.request_exception),
										Toast.LENGTH_SHORT).show();
							}
						});
						update(asynitem);
						return;
					}
					// The request parameters carry the login credentials, so only the URL is logged
					Log.d("SystemSettingsActivity",
							ConstantUtils.MSG_SWITCH_TRIP_URL);
					LogClass.WriteLogToSdCard("SystemSettingsActivity",
							ConstantUtils.MSG_SWITCH_TRIP_URL);

					FinalHttp fh = new FinalHttp();
					String t = (String) fh.postSync(
							ConstantUtils.MSG_SWITCH_TRIP_URL, params);
					if (t == null) {
						update(asynitem);
						return;
					}
					Log.d("SystemSettingsActivity", t);
					LogClass.WriteLogToSdCard("SystemSettingsActivity", t);

					JSONObject resobj = JSONObject.parseObject(t);
					ResultInfo result = resobj.getObject("result",
							ResultInfo.class);
					if (result.getResultCode() != 0) {
						Log.d("SystemSettingsActivity",
								result.getResultMessage());
					} else {
						asynitem.isOpend = !asynitem.isOpend;
					}
				}
				update(asynitem);
			}
		}

		public String getImei() {
			TelephonyManager TelephonyMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return TelephonyMgr.getDeviceId();
		}
	};

	/**
	 * Created without a Looper, so it runs on the looper of the thread that built the adapter. It
	 * writes the result back into the list as 1 or 0 so later calls to getView and updateView
	 * match the server's answer.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			AsynSwitchItem asynitem = (AsynSwitchItem) msg.obj;
			int index = asynitem.position;
			SystemListItem dataitem = (SystemListItem) list.get(index);
			if (asynitem.isOpend) {
				dataitem.isOpend = 1;
			} else {
				dataitem.isOpend = 0;
			}

			if (index != -1) {
				updateView(index);
			}
			return true;
		}
	});

	/**
	 * Returning false lets isEnabled decide per row, so header rows do not take clicks.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object obj = getItem(position);
		if (obj instanceof SystemListItem) {
			return true;
		}

		return false;
	}

	public AsynSwitchAdapter(Context context, ListView listview, List<Object> list) {
		this.mContext = context;
		this.listView = listview;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		executorService = Executors.newFixedThreadPool(3);
		switchMap = new HashMap<String, AsynSwitchItem>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches getItemViewType, 1 for SystemListItem rows and 0 for headers, so a recycled view
	 * always has the layout and holder its row expects.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		if (obj instanceof SystemListItem) {
			return 1;
		}

		return 0;
	}

	// Message types whose row shows the "more" arrow
	private boolean hasMore(int type) {
		boolean res = false;
		switch (type) {
		case 8:
		case 10:
		case 6:
		case 7:
		case 9:
		case 3:
		case 4:
		case 23:
		case 25:
			res = true;
			break;
		}

		return res;
	}

	// Message types whose row can be toggled with a switch
	private boolean hasSwitch(int type) {
		boolean res = false;
		switch (type) {
		case 8:
		case 10:
		case 6:
		case 7:
		case 9:
		case 3:
		case 4:
			res = true;
			break;
		case 23:
		case 25:
			res = false;
			break;
		}

		return res;
	}

	/**
	 * Types not listed fall back to the logo drawable.
	 */
	private int getIcon(int type) {
		int res = R.drawable.logo;
		switch (type) {
		case 3:
			res = R.drawable.ico_launch_open;
			break;
		case 4:
			res = R.drawable.ico_guzhang;
			break;
		case 6:
			res = R.drawable.ico_didianya;
			break;
		case 7:
			res = R.drawable.ico_duandian;
			break;
		case 8:
			res = R.drawable.ico_baoyan;
			break;
		case 9:
			res = R.drawable.ico_niansheng;
			break;
		case 10:
			res = R.drawable.ico_baoxiang;
			break;
		case 23:
			res = R.drawable.ico_about;
			break;
		case 25:
			res = R.drawable.ico_logout;
			break;
		}
		return res;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Object objitem = list.get(position);
		if (objitem instanceof SystemListItem) {

			// Only new views are inflated and given a holder; a recycled view of this type already
			// carries one as its tag.
			if (view == null) {
				view = inflater.inflate(R.layout.activity_system_listview_item,
						parent, false);
				ViewHoler holder = new ViewHoler();

				holder.iconImg = (ImageView) view
						.findViewById(R.id.system_item_icon);
				holder.titleTxt = (TextView) view
						.findViewById(R.id.system_item_title_txt);
				holder.switchButton = (SlipButton) view
						.findViewById(R.id.system_item_switch);
				holder.moreImg = (ImageView) view
						.findViewById(R.id.system_item_more_img);
				holder.count = (TextView) view
						.findViewById(R.id.system_item_count);
				view.setTag(holder);
			}

			ViewHoler holer = (ViewHoler) view.getTag();

			SystemListItem item = (SystemListItem) objitem;
			holer.iconImg.setImageResource(getIcon(item.msgType));
			holer.titleTxt.setText(item.msgTitle);
			// The count badge appears only for a positive msgCount; zero or a negative count hides
			// it.
			if (item.msgCount > 0) {
				holer.count.setText(String.valueOf(item.msgCount));
				holer.count.setVisibility(View.VISIBLE);
			} else {
				holer.count.setVisibility(View.GONE);
			}

			// With isShowSwitch set and a type that hasSwitch accepts, the switch replaces the
			// arrow; otherwise the arrow shows for types in hasMore. So types 23 and 25 always
			// show the arrow, and types in neither method show neither control.
			if (item.isShowSwitch) {
				if (hasSwitch(item.msgType)) {
					holer.switchButton.setVisibility(View.VISIBLE);
					holer.moreImg.setVisibility(View.GONE);
					holer.switchButton.setCheck(item.isOpend == 1);
				} else {
					holer.switchButton.setVisibility(View.GONE);
					if (hasMore(item.msgType)) {
						holer.moreImg.setVisibility(View.VISIBLE);
					} else {
						holer.moreImg.setVisibility(View.GONE);
					}
				}
			} else {
				holer.switchButton.setVisibility(View.GONE);
				if (hasMore(item.msgType)) {
					holer.moreImg.setVisibility(View.VISIBLE);
				} else {
					holer.moreImg.setVisibility(View.GONE);
				}
			}

			// The position is stored on the button because views are recycled; the listener reads
			// it back so it acts on the row this view shows now.
			holer.switchButton.setTag(Integer.valueOf(position));
			holer.switchButton
					.SetOnChangedListener(new SlipButton.OnChangedListener() {
						@Override
						public void OnChanged(SlipButton view, boolean checkState) {
							int index = (Integer) view.getTag();
							SystemListItem itemIndex = (SystemListItem) list
									.get(index);
							Log.d("", String.format("index %d, title %s", index,
									itemIndex.msgTitle));
							// The request is built from the stored isOpend, not from checkState,
							// so the server is asked to invert the state the list holds.
							AsynSwitchItem asynitem = new AsynSwitchItem();
							asynitem.position = index;
							asynitem.msgType = itemIndex.msgType;
							asynitem.msgTitle = itemIndex.msgTitle;
							asynitem.isOpend = (itemIndex.isOpend == 1);
							startAsyn(asynitem);
						}
					});
		} else {
			if (view == null) {
				// Header rows get their fixed layout and no data binding.
				view = inflater.inflate(
						R.layout.activity_user_settings_headeritem, parent,
						false);
			}
		}

		return view;
	}

	/**
	 * The map entry is written before the task is created, so the task's constructor finds it by
	 * title.
	 */
	public void startAsyn(AsynSwitchItem asynitem) {
		switchMap.put(asynitem.msgTitle, asynitem);
		SetSwitchTask task = new SetSwitchTask(asynitem.msgTitle);
		executorService.submit(task);
	}
	
	/**
	 * Same as startAsyn, but for the trip task, which reads the map entry again when it runs.
	 */
	public void startTripAysn(AsynSwitchItem asynitem) {
		switchMap.put(asynitem.msgTitle, asynitem);
		SetTripTask task = new SetTripTask(asynitem.msgTitle);
		executorService.submit(task);
	}
	
	/**
	 * Redraws only the switch of one visible row instead of notifying the whole list. For example,
	 * with positions 5 to 12 on screen, index 7 is child 2; an index outside that range is drawn
	 * by getView when it scrolls into view.
	 */
	private void updateView(int index) {
		int firstVisiblePos = listView.getFirstVisiblePosition();
		int lastVisiblePos = listView.getLastVisiblePosition();

		if (index <= lastVisiblePos && index >= firstVisiblePos) {
			int offset = index - firstVisiblePos;
			View view = listView.getChildAt(offset);
			SystemListItem dataitem = (SystemListItem) list.get(index);
			SlipButton slipBtn = (SlipButton) view.findViewById(R.id.system_item_switch);
			slipBtn.setCheck(dataitem.isOpend == 1);
		}
	}

	/**
	 * Caches the child views of a SystemListItem row and is stored as the row view's tag.
	 */
	private class ViewHoler {
		ImageView iconImg;
		TextView titleTxt;
		SlipButton switchButton;
		ImageView moreImg;
		TextView count;
	}
}
