/*
 * Shows albums (AlbumBean) with a picture and title in each row, reusing the download-record item
 * layout. The intro is set but kept hidden, and each picture starts as the default image before
 * loading from the album's pic address into Contracts.cache.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.AlbumBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

public class MySortClickGrid extends MyGridBaseAdapter {
	private Context context;
	private List<AlbumBean> list;

	public MySortClickGrid(Context context, int displayWidth, int index,
			List<AlbumBean> list) {
		this.context = context;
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
		// New views get a holder stored in their tag; recycled views reuse it, so findViewById
		// runs only once per inflated row.
		if (convertView == null) {
			listItemView = new ListItemView();
			v = LayoutInflater.from(context).inflate(
					R.layout.down_load_listviewitem_item, null);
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
		listItemView.intro.setVisibility(View.GONE);

		// The default image is set before loading so a recycled cell does not briefly show the
		// previous album's picture.
		listItemView.pic.setImageResource(R.drawable.default_pic);
		MyUtils.getLoadImage(Contracts.cache, list.get(position).getPic(),
				listItemView.pic);
		return v;
	}

	private class ListItemView {
		private ImageView pic;
		private TextView title;
		private TextView intro;

	}
}
