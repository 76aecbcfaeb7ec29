/*
 * Lets the user choose a province and then one of its cities from a server list, and returns the
 * choice to the calling screen. initView loads the stored credentials, creates the empty city list
 * and the adapter, and wires the child-click and group-expand listeners before requesting the
 * data. getProvinceCityList sends the device code and RSA-encrypted, Base64-encoded credentials in
 * one GET. On success, the "entity" array becomes provinceSeriesList and each province's cities
 * are appended to cityList in the same order, so index i in both lists describes one province. The
 * inner adapter reads these two lists directly, and a child click returns the codes and names with
 * RESULT_OK.
 */
package com.eldatro.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.Customer;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.ProvinceCity;
import com.eldatro.app.bean.ProvinceSeries;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.RSACoder;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: ProvinceCitySelectActivity
 * @Description: 省份城市选择界面
 */
public class ProvinceCitySelectActivity extends BaseActivity {
	@ViewInject(id = R.id.expandableListViewModel)
	public ExpandableListView mExpandableListView;
	/**
	 * Group data, one entry per province; stays null until the request succeeds, so the adapter
	 * reports zero groups.
	 */
	public List<ProvinceSeries> provinceSeriesList = null;
	/**
	 * Parallel to provinceSeriesList: cityList.get(i) holds the cities of
	 * provinceSeriesList.get(i).
	 */
	private List<List<ProvinceCity>> cityList = null;

	private ExpandableListAdapter mExpandableListAdapter;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_city_select);
		// mContext comes from BaseActivity; it must be set before the adapter, the toasts and the
		// callbacks use it.
		mContext = this;

		// Must run after setContentView so the injected id can be found in the inflated layout.
		FinalActivity.initInjectedView(this);

		initView();
	}

	private void initView() {
		// 读取出用户名和密码
		Option option = SerializableFileUtil.readerObject();
		if (option != null) {
			Customer cusomer = option.getCustomer();
			username = cusomer.getCustomerUserName();
			password = cusomer.getCustomerPassword();
		}
		// Created empty before the request so getChildrenCount and the success callback can use it
		// without a null check.
		cityList = new ArrayList<List<ProvinceCity>>();
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListViewModel);
		mExpandableListAdapter = new ExpandableListAdapter(mContext);
		mExpandableListView.setAdapter(mExpandableListAdapter);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Both lists are indexed by groupPosition, which relies on their parallel order.
				ProvinceCity city = cityList.get(groupPosition).get(
						childPosition);
				ProvinceSeries province = provinceSeriesList.get(groupPosition);
				Intent intent = new Intent();
				// The caller reads these four extra keys from the result; returning true marks the
				// click as consumed.
				intent.putExtra("ProvinceCode", province.getProvinceCode());
				intent.putExtra("CityCode", city.getCityCode());
				intent.putExtra("ProvinceName", province.getProvinceName());
				intent.putExtra("CityName", city.getCityName());
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}

		});

		// 只保留一个省份展开
		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Expanding group 2 of 5 collapses groups 0, 1, 3 and 4, leaving only one
						// province open.
						for (int i = 0; i < mExpandableListAdapter
								.getGroupCount(); i++) {
							if (groupPosition != i) {
								mExpandableListView.collapseGroup(i);
							}
						}
					}
				});

		getProvinceCityList();
	}

	/**
	 * 
	 * @Title: getProvinceCityList
	 * @Description: 从后台获取省份城市信息
	 */
	private void getProvinceCityList() {
		AjaxParams params = new AjaxParams();
		// No paging parameters: the whole province and city list comes back in one response.
		params.put("conditionCode", getImei());
		try {
			// Encryption failures, including null credentials, show a toast and return before any
			// request is sent.
			String ec_username = RSACoder
					.encryptBASE64(RSACoder.encryptByPublicKey(username
							.getBytes("UTF-8"),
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
		// 参数中含加密后的账号密码，不写入日志
		Log.d("BaseActivity", ConstantUtils.VIOLATION_PROVINCE_CITY_URL);
		LogClass.WriteLogToSdCard("BaseActivity",
				ConstantUtils.VIOLATION_PROVINCE_CITY_URL);

		FinalHttp fh = new FinalHttp();
		// Sent as a GET carrying the same parameters; progress is shown in onStart and hidden in
		// onFailure and onSuccess.
		fh.get(ConstantUtils.VIOLATION_PROVINCE_CITY_URL, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast(mContext
								.getString(R.string.service_exception));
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
						ResultInfo result = obj.getObject("result",
								ResultInfo.class);
						// Code 0 means success; any other code shows the server's message and
						// leaves both lists as they were.
						if (result.getResultCode() != 0) {
							showShortToast(result.getResultMessage());
						} else {
							// The "entity" string is parsed as a JSON array of provinces, each
							// carrying its own city list.
							provinceSeriesList = JSON.parseArray(
									obj.getString("entity"),
									ProvinceSeries.class);
							// Appending in iteration order keeps cityList index-aligned with
							// provinceSeriesList.
							for (ProvinceSeries carSeriesData : provinceSeriesList) {
								cityList.add(carSeriesData.getCities());
							}
							// Makes the list read the group and child counts again now that data
							// exists.
							mExpandableListAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Groups are provinces and children are their cities, both read from the outer activity's
	 * lists, so it holds no data of its own.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context m_context;
		private LayoutInflater m_Inflater;

		public ExpandableListAdapter(Context context) {
			m_context = context;
			m_Inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, unique only within one group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused, and its text is overwritten on every call so it never
				// shows a stale city.
				convertView = m_Inflater.inflate(
						R.layout.list_item_carmodel, null);
			}
			TextView carModel = (TextView) convertView
					.findViewById(R.id.vehicle_model);
			carModel.setText(cityList.get(groupPosition).get(childPosition)
					.getCityName());
			// Left-aligns the city name within the shared item layout.
			carModel.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Zero children while cityList is null; otherwise the size of that province's city
			// list.
			return cityList == null ? 0 : cityList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceSeriesList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Reports zero groups until provinceSeriesList has been filled, so the list is empty
			// before the response arrives.
			return provinceSeriesList == null ? 0 : provinceSeriesList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			if (view == null) {
				view = m_Inflater.inflate(
						R.layout.mycar_list_item_series, null);
			}
			ImageView arrawImageView = (ImageView) view
					.findViewById(R.id.imageView_arrow);
			// The arrow points down while the group is collapsed and up while it is expanded, set
			// again on every bind because views are recycled.
			if (!isExpanded) {
				arrawImageView
						.setImageResource(R.drawable.app_mgr_pri_arrow_down);
			} else {
				arrawImageView
						.setImageResource(R.drawable.app_mgr_pri_arrow_up);
			}
			TextView text = (TextView) view.findViewById(R.id.vehicle_series);
			text.setText(provinceSeriesList.get(groupPosition).getProvinceName());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
