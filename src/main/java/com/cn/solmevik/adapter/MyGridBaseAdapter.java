/*
 * Shared base for the grid adapters. It keeps abstract declarations of the four BaseAdapter
 * methods and gives each adapter a Universal Image Loader instance with one set of display
 * options.
 */
package com.cn.solmevik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn.solmevik.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class MyGridBaseAdapter extends BaseAdapter {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disk. The app icon shows while an image loads, EXIF data
	 * is taken into account, and bitmaps are decoded as RGB_565, which uses 2 bytes per pixel.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.icon)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
