/*
 * Lets the user choose a car brand from a list sorted by pinyin spelling, with a side letter bar
 * to jump between letters. initViews wires the sidebar, item clicks and scroll state, then calls
 * getCarBrand. That sends an HTTP GET with the device IMEI and shows a loading dialog while it
 * runs. On a zero result code it builds and sorts SortObject entries and installs the SortAdapter.
 * A tapped brand's entity ID and name go to the registered OnBrandCallListener; the adapter exists
 * only after a successful response, which the sidebar listener checks for.
 */
package com.eldatro.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.bean.CarBrand;
import com.eldatro.app.bean.Entity;
import com.eldatro.app.bean.ResultInfo;
import com.eldatro.app.log.LogClass;
import com.eldatro.app.utils.ConstantUtils;
import com.eldatro.app.utils.PhoneUtil;
import com.eldatro.app.widget.CharacterToPinyin;
import com.eldatro.app.widget.ClearEditText;
import com.eldatro.app.widget.LoadingDialog;
import com.eldatro.app.widget.SortAdapter;
import com.eldatro.app.widget.SortObject;
import com.eldatro.app.widget.SortObjectComparator;
import com.eldatro.app.widget.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FragmentMyCarSelectBrand extends Fragment 
{
	
	public final static String TAG = "FragmentSelectBrand";
	public LoadingDialog progress;
	private OnBrandCallListener listener;
	/**
	 * Filled from the response entity; each brand becomes one SortObject in mListSortFull.
	 */
	private List<CarBrand> mListCarBrand;
	private List<SortObject> mListSortFull ;
	private Context mContext;
	private SortAdapter mSortAdapter;
	private SortSideBar mSortSideBar;
	private ListView sortListView;
	private ClearEditText mEditTextFilter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
	    // Defines the xml file for the fragment
		View view = inflater.inflate(R.layout.activity_car_type, container, false);
		mContext = getActivity();
		initViews(view);
	    return view;
	}

	/**
	 * Rebuilds the whole list on each call. For each brand the spelling from getSelling is
	 * uppercased, and its first character becomes mFirstLetter; a spelling of "abc" gives
	 * mStrLetters "ABC" and mFirstLetter "A". substring(0,1) needs a non-empty spelling.
	 */
	private void getSortObjectList(){
		mListSortFull = new ArrayList<SortObject>();
		for(int i=0;i<mListCarBrand.size();++i){
			SortObject sortObject = new SortObject();
			sortObject.mLinkData = mListCarBrand.get(i);
			sortObject.mType = 1;
			sortObject.mStrLetters = CharacterToPinyin.getInstance().getSelling(mListCarBrand.get(i).getName()).toUpperCase(Locale.CHINA);
			sortObject.mFirstLetter = sortObject.mStrLetters.substring(0,1).toUpperCase(Locale.CHINA);
			mListSortFull.add(sortObject);
		}
		
		SortObjectComparator comparator = new SortObjectComparator();
		// Sorted before it reaches the adapter, so positions returned for a letter refer to this
		// order.
		Collections.sort(mListSortFull, comparator);
		
		mSortAdapter = new SortAdapter(getActivity(), mListSortFull);
		sortListView.setAdapter(mSortAdapter);
	}
	
	public void initViews(View view) 
	{
		mSortSideBar = (SortSideBar)view.findViewById(R.id.sidrbar);
		TextView textViewCenterLetter = (TextView)view.findViewById(R.id.dialog);
		mSortSideBar.setTextView(textViewCenterLetter);
		mSortSideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// the brand list may not have been loaded yet
				if(mSortAdapter == null)
					return;
				int position = mSortAdapter.getFirstItemByFirstLetter(s);
				// -1 means no brand starts with that letter; the list stays where it is.
				if(position != -1)
					sortListView.setSelection(position);
			}
		});
		
		sortListView = (ListView)view.findViewById(R.id.sortListView);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				CarBrand brandData =
						(CarBrand)((SortObject)mSortAdapter.getItem(position)).mLinkData;
				if(listener != null){
					listener.OnBrandCall(brandData.getEntityID(), brandData.getName());
				}
			}
		});
		
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// The values are AbsListView's idle (0), touch scroll (1) and fling (2) states;
				// only a fling marks the adapter as scrolling.
				switch (scrollState)
				{
					case 0:
						//停止滚动
						mSortAdapter.setIsScrolling(false);
						break;
					case 1:
						//触摸滚动
						mSortAdapter.setIsScrolling(false);
						break;
					case 2:
						//惯性滚动
						mSortAdapter.setIsScrolling(true);
						break;
					default:
						break;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		// The request is asynchronous; views bound below are ready before any callback runs on the
		// main thread.
		getCarBrand();
		mEditTextFilter =  (ClearEditText)view.findViewById(R.id.filter_edit);
		mEditTextFilter.addTextChangedListener(new TextWatcher() 
	    {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {
	        }
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        }
	    });
	}

	// 品牌选定回调
	public interface OnBrandCallListener {
		void OnBrandCall(String brandId, String brandName);
	}
	/**
	 * With no listener set, taps on brands are ignored.
	 */
	public void setOnBrandCallListener(OnBrandCallListener listener){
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

	private void getCarBrand() {

		AjaxParams params = new AjaxParams();

		// The device IMEI is sent as conditionCode, and the URL and parameters are logged before
		// sending.
		params.put("conditionCode", PhoneUtil.getImei(getContext().getApplicationContext()));

		LogClass.WriteLogToSdCard(TAG, ConstantUtils.GET_BRANDS_URL + "-" + params.toString());

		FinalHttp fh = new FinalHttp();
		// 30 seconds, given in milliseconds.
		fh.configTimeout(30*1000);
		fh.get(ConstantUtils.GET_BRANDS_URL, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() 
					{
						super.onStart();
						showProgress(mContext.getString(R.string.loading));
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						
						// On failure the user sees a generic service error and the loading dialog
						// is closed.
						showShortToast(mContext.getString(R.string.service_exception));
						disShowProgress();
					}
					
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						
						LogClass.WriteLogToSdCard(TAG, t);
						disShowProgress();

						// The body is expected to hold a "result" object and, on success, an
						// "entity" carrying the brand list.
						JSONObject obj = JSONObject.parseObject(t);
						ResultInfo result = obj.getObject("result", ResultInfo.class);

						// A non-zero code shows the server's message and leaves any existing list
						// unchanged.
						if(result.getResultCode() != 0){
							showShortToast(result.getResultMessage());
						}else {
							Entity entity = obj.getObject("entity", Entity.class);
							mListCarBrand = entity.getBrands();

							getSortObjectList();
						}
						
					}
				});
	}
		
}
