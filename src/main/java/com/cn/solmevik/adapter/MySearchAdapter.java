/*
 * Shows video search results (SearchVideoBean) with a picture and title in each row, reusing the
 * download-record item layout. The picture is loaded from the value of getMiddle_ids, trimmed of
 * spaces, after a default image is set.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.SearchVideoBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

public class MySearchAdapter extends MyGridBaseAdapter {
	private List<SearchVideoBean> list;
	private int displayWidth;
	private int index;
	private Context context;

	public MySearchAdapter(Context context, int displayWidth, int index,List<SearchVideoBean> list) {
		this.context = context;
		this.displayWidth = displayWidth;
		this.index = index;
		this.list = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		View v = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			v = LayoutInflater.from(context).inflate(R.layout.down_load_listviewitem_item, null);
			listItemView.pic = (ImageView) v.findViewById(R.id.play_down_pic);
			listItemView.title = (TextView) v.findViewById(R.id.play_down_title);
			listItemView.intro = (TextView) v.findViewById(R.id.play_down_intro);
			v.setTag(listItemView);
		} else {
			v = convertView;
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.title.setText(list.get(position).getTitle());
		listItemView.intro.setText(list.get(position).getIntro());
		// The intro text is filled in but hidden, so only the title shows.
		listItemView.intro.setVisibility(View.GONE);
		// The placeholder replaces any picture left from a recycled row before the new load
		// starts.
		listItemView.pic.setImageResource(R.drawable.default_pic);
		
		// getMiddle_ids() must not be null, since trim is called on it; surrounding spaces are
		// removed before the value is used as the image address.
		MyUtils.getLoadImage(Contracts.cache, list.get(position).getMiddle_ids().trim(), listItemView.pic);
		
		return v;
	}

	static class ListItemView {
		private ImageView pic;
		private TextView title;
		private TextView intro;
	}
}
