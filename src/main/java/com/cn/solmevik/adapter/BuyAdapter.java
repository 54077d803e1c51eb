/*
 * Fills each row of the bought-course list from a BuyBean, reusing inflated rows through a
 * ViewHolder kept in the row's tag. The list passed in is stored as given, not copied, so the
 * caller's later changes show on the next redraw.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.BuyBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

/**
 * Adapter for the bought courses: picture, title and intro of each album.
 */
public class BuyAdapter extends MyListBaseAdapter {

	private Context context;
	private List<BuyBean> listData;

	public BuyAdapter(Context context, List<BuyBean> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position also serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when none is recycled; the holder saves the findViewById
		// lookups on later calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.buy_catalog_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.buy_pic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.buy_title);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.buy_intro);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BuyBean bean = listData.get(position);
		// The default picture is set first, so a recycled row does not show the previous image.
		viewHolder.pic.setImageResource(R.drawable.default_pic);
		// The picture comes from bean.getPic through MyUtils.getLoadImage, with Contracts.cache as
		// the directory.
		MyUtils.getLoadImage(Contracts.cache, bean.getPic(), viewHolder.pic);
		viewHolder.title.setText(bean.getTitle());
		viewHolder.intro.setText(bean.getIntro());
		return convertView;
	}

	static class ViewHolder {
		public ImageView pic;
		private TextView title;
		private TextView intro;
	}
}
