/*
 * Serves a fixed list of fragments to a ViewPager; the page count is the list size.
 */
package com.cn.solmevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments (the guide pages and the main tabs).
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> list;

	public MyFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem returns the stored instance rather than a new one, so each page keeps the data
		// its creator set on it.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
