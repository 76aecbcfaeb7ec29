/*
 * Supplies a ViewPager with a fixed list of page fragments handed in by the caller, where page i
 * is list element i.
 */
package com.eldatro.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页的fragment管理
 * 
 * 
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> pageFragments;

	public MainPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		// Keeps the caller's list itself, so the page count and pages follow that list.
		this.pageFragments = list;
	}

	/**
	 * 返回指定位置的页面Fragment
	 * 
	 * @param position
	 * @return Fragment
	 */
	@Override
	public Fragment getItem(int position) {
		return pageFragments.get(position);
	}

	/**
	 * 返回页面Fragment的数量
	 */
	@Override
	public int getCount() {
		return pageFragments.size();
	}

}
