/*
 * Shows a brand's vehicle series as expandable groups whose children are that series' models.
 * changeVehicleModel stores the brand and starts the HTTP fetch, so it needs onCreateView to have
 * created carModelList and the adapter first. On success carSeriesList is replaced and
 * carModelList is rebuilt at the same indices, then the adapter is notified. Tapping a model
 * passes the stored brand and the model's ID and name to OnModelCallListener. Expanding one group
 * collapses every other, so at most one stays open.
 */
package com.eldatro.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.CarModel;
import com.eldatro.app.bean.CarSeries;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FragmentMyCarSelectModel extends Fragment
{
    public final static String TAG = "FragmentSelectModel";
	public LoadingDialog progress;
	private OnModelCallListener listener;
	private ExpandableListAdapter mExpandableListAdapter;
	/**
	 * Group data; null until the first successful fetch.
	 */
	public List<CarSeries> carSeriesList = null;
	/**
	 * Parallel to carSeriesList: entry i holds the models of series i, and getChild and the click
	 * handler depend on that.
	 */
	private List<List<CarModel>> carModelList = null;
	public ExpandableListView mExpandableListView = null;
    public String brandId;
	public String brandName;
	private Context mContext;
	public View view = null;
	int indicatorGroupId;
	int indicatorGroupHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mycar_select_model, container, false);
		mContext = getActivity();

		// Created empty here so onSuccess can clear and refill it without a null check.
		carModelList = new ArrayList<>();

		mExpandableListView = (ExpandableListView)view.findViewById(R.id.expandableListViewModel);
		mExpandableListAdapter = new ExpandableListAdapter(view.getContext());
		mExpandableListView.setAdapter(mExpandableListAdapter);
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent,
										View v,
										int groupPosition,
										int childPosition,
										long id) {

				if(listener != null) {
					// The group and child positions index straight into the parallel lists.
					CarModel model = carModelList.get(groupPosition).get(childPosition);
					listener.OnModelCall(brandId, brandName, model.getVehicleModelID(), model.getVehicleName());
				}

				// Returning true marks the click as handled.
				return true;
			}
		});

		// 监听一个分组是否展开。
		// 如果是处于关闭状态的分组被展开，那么之前已经展开过的那个分组被关闭。
		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// 如果选中的分组 不是当前展开的分组
				for (int i = 0; i < mExpandableListAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						mExpandableListView.collapseGroup(i);        // 关闭其他分组
					}
				}
			}
		});

		return view;
	}

	/**
	 * Stores the brand for both the request and later child-click callbacks, then reloads the
	 * series for it.
	 */
	public void changeVehicleModel(String brandId, String brandName){
		this.brandId = brandId;
		this.brandName  = brandName;

		getSeriesModelTreeList();
	}

	// 车型选定回调
	public interface OnModelCallListener {
		void OnModelCall(String brandId, String brandName, String modelId, String modelName);
	}
	/**
	 * With no listener set, model taps are still consumed but report nothing.
	 */
	public void setOnModelCallListener(OnModelCallListener listener){
		this.listener = listener;
	}

	public void showProgress(String message)
	{
		// Dismisses any earlier dialog first, so at most one loading dialog stays open.
		if (progress != null)
			progress.dismiss();

		/*
		 * android.view.WindowManager$BadTokenException: Unable to add window --
		 * token android.os.BinderProxy@437597c8 is not valid; is your activity
		 * running?
		 */
		if (!getActivity().isFinishing())
		{
			progress = new LoadingDialog(getActivity());
			progress.setCancelable(false);
			progress.show();
		}
	}

	public void disShowProgress()
	{
		if (progress != null)
			progress.dismiss();
	}


	public void showShortToast(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context m_context;
		private LayoutInflater m_Inflater;

		public ExpandableListAdapter(Context context)
		{
			m_context = context;
			m_Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Object getChild(int groupPosition, int childPosition)
		{
			return carModelList.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when one is given and inflates only when none is.
			if (convertView == null)
			{
				convertView = m_Inflater.inflate(
						R.layout.list_item_carmodel, null);
			}
			TextView carModel = (TextView) convertView.findViewById(R.id.vehicle_model);
			carModel.setText(carModelList.get(groupPosition).get(childPosition).getVehicleName());
			carModel.setGravity(Gravity.START
                    | Gravity.CENTER_VERTICAL);

			return convertView;
		}

		public int getChildrenCount(int groupPosition)
		{
			return (carModelList == null ? 0 : carModelList.get(groupPosition).size());
		}

		public Object getGroup(int groupPosition)
		{
			return carSeriesList.get(groupPosition);
		}

		public int getGroupCount()
		{
			// Zero groups before the first response, so the list is empty rather than throwing.
			return (carSeriesList == null ? 0 : carSeriesList.size());
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
                                 View view, ViewGroup parent) {
			if (view == null) {
				view = m_Inflater.inflate(R.layout.mycar_list_item_series, null);
			}
			ImageView arrawImageView = (ImageView) view.findViewById(R.id.imageView_arrow);
			// The arrow points down for a collapsed group and up for an expanded one.
			if (!isExpanded) {
				arrawImageView.setImageResource(R.drawable.app_mgr_pri_arrow_down);
			} else {
				arrawImageView.setImageResource(R.drawable.app_mgr_pri_arrow_up);
			}
			TextView text = (TextView) view
					.findViewById(R.id.vehicle_series);
			text.setText(carSeriesList.get(groupPosition).getSeriesName());
			return view;
		}

		public boolean hasStableIds()
		{
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	private void getSeriesModelTreeList() {

		AjaxParams params = new AjaxParams();

		params.put("conditionCode", PhoneUtil.getImei(getContext().getApplicationContext()));
		// brandID comes from the last changeVehicleModel call.
		params.put("brandID", brandId);

		// The URL and parameters are logged before sending.
		LogClass.WriteLogToSdCard(TAG, ConstantUtils.GET_SERIES_MODEL_TREE_LIST_URL + "-" + params.toString());

		FinalHttp fh = new FinalHttp();
		// 30 seconds, given in milliseconds.
		fh.configTimeout(30*1000);
		fh.get(ConstantUtils.GET_SERIES_MODEL_TREE_LIST_URL, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						// On failure the user sees a generic service error and the loading dialog
						// is closed.
						showShortToast(mContext.getString(R.string.service_exception));
						disShowProgress();
					}

					public void onStart()
					{
						super.onStart();
						showProgress(mContext.getString(R.string.loading));
					}

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);

						LogClass.WriteLogToSdCard("MyCarSelectModel", t);
						disShowProgress();

						JSONObject obj = JSON.parseObject(t);
						ResultInfo result = obj.getObject("result", ResultInfo.class);

						// A non-zero code shows the server's message and keeps the previous series
						// and models.
						if(result.getResultCode() != 0){
							showShortToast(result.getResultMessage());
						}else {
							// Here "entity" is a JSON array of series, each carrying its own model
							// list.
							carSeriesList = JSON.parseArray(obj.getString("entity"), CarSeries.class);
							// one model list per series of the current brand
							carModelList.clear();
							for (CarSeries carSeriesData : carSeriesList) {
								carModelList.add(carSeriesData.getVehicleModelVOs());
							}

							// Notified only after both lists are rebuilt, so group and child
							// counts match when the view redraws.
							mExpandableListAdapter.notifyDataSetChanged();
						}
					}
				});
	}
}
