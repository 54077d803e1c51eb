/*
 * Base class for the list adapters. It gives subclasses a shared ImageLoader and the row colours,
 * and restates BaseAdapter's four data methods as abstract.
 */
package com.cn.solmevik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the list adapters. It shares one ImageLoader and the two row background colours.
 */
public abstract class MyListBaseAdapter extends BaseAdapter {
	/**
	 * This is the singleton from ImageLoader.getInstance, which App initialises when the
	 * application starts.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row backgrounds as ARGB values: [0] for even rows (white), [1] for odd rows (light gray).
	 */
	public int[] colorRes = { 0xFFFFFFFF, 0xFFF2F2F2 };

	/**
	 * These are restated as abstract so that every subclass must supply its own count, items, ids
	 * and views.
	 */
	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
