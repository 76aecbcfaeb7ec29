/*
 * Backs a list view of car brands grouped by first letter. Each SortObject carries a CarBrand in
 * mLinkData, and getView shows its name and a logo loaded by FinalBitmap from a host-prefixed URL.
 * The letter header appears only on a group's first row. That placement depends on the list being
 * in ascending mFirstLetter order. updateListView swaps in a new list and redraws.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.CarBrand;
import com.eldatro.app.utils.ConstantUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SortAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SortObject> list = null;
	/**
	 * One FinalBitmap tied to the adapter's context, reused for every logo load.
	 */
	private FinalBitmap fb;

	public SortAdapter(Context mContext, List<SortObject> list) {
		this.mContext = mContext;
		this.list = list;
		fb = FinalBitmap.create(mContext);
	}
	
	public void setIsScrolling(boolean set){
	}
	
	/**
	 * Stores the given reference without copying it, so later edits to that list appear on the
	 * next refresh.
	 */
	public void updateListView(List<SortObject> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// Child views are looked up once per new row and cached in the tag; recycled rows reuse
		// that holder.
		if(view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.mycar_list_item_brand, null);
			holder.linearLayoutNormal = (LinearLayout) view.findViewById(R.id.linearLayoutNormal);
			holder.linearLayoutCatalog = (LinearLayout) view.findViewById(R.id.linearLayoutCatalog);
			holder.textViewBrandName = (TextView) view.findViewById(R.id.title);
			holder.textViewIndexLetter = (TextView) view.findViewById(R.id.catalog);
			holder.imageViewBrandPic = (ImageView) view.findViewById(R.id.selectorCarImageview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		SortObject sortObject = list.get(position);
		
		// The cast assumes every item links a CarBrand; any other type throws ClassCastException.
		CarBrand brandData = (CarBrand)sortObject.mLinkData;
		
		//the first item of each letter group also shows the letter header
		int nCurFirstItem = getFirstItemByFirstLetter(sortObject.mFirstLetter);
		// Example: with letters A, A, B, position 2 scans to index 2 and shows the B header, while
		// position 1 maps to index 0 and hides it.
		if(position == nCurFirstItem){
			holder.linearLayoutCatalog.setVisibility(View.VISIBLE);
			holder.linearLayoutNormal.setVisibility(View.VISIBLE);
			fb.display(holder.imageViewBrandPic, ConstantUtils.HOST_URL + brandData.getLogoUrl());
			holder.textViewIndexLetter.setText(sortObject.mFirstLetter);
		}else{
			holder.linearLayoutCatalog.setVisibility(View.GONE);
			holder.linearLayoutNormal.setVisibility(View.VISIBLE);
			fb.display(holder.imageViewBrandPic, ConstantUtils.HOST_URL + brandData.getLogoUrl());
		}
		holder.textViewBrandName.setText(brandData.getName());

		return view;
	}
	
	static final class ViewHolder {
		LinearLayout linearLayoutNormal;
		LinearLayout linearLayoutCatalog;
		ImageView imageViewBrandPic;
		TextView textViewBrandName;
		TextView textViewIndexLetter;
	}
	
	public int getFirstItemByFirstLetter(String firstLetter) {
		int count = list.size();
		int n = 0;
		String firstCurItemLetters;
		for(n = 0; n < count; n++){
			firstCurItemLetters = list.get(n).mFirstLetter;
			// The scan stops at the first row whose letter is not below the argument. It returns
			// the list size when no row qualifies, and 0 for an empty list.
			if(firstCurItemLetters.compareTo(firstLetter) >= 0 ){
				break;
			}
		}
		return n;
	}
	
}
