/*
 * Lists downloaded albums (IndexAlbumBean) with a cover image and title in each row. An entry's
 * delete icon is shown only when its sign is 2. Tapping the delete icon hands that bean to the
 * owning DownLoadRecordActivity, which shows the confirmation dialog.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.DownLoadRecordActivity;
import com.cn.solmevik.R;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

public class DownLoadRecordListViewAdapter extends MyListBaseAdapter {
	private DownLoadRecordActivity activity;
	private Context context;
	private List<IndexAlbumBean> listVal;

	public DownLoadRecordListViewAdapter(Context context,
			List<IndexAlbumBean> listVal, DownLoadRecordActivity activity) {
		this.context = context;
		this.listVal = listVal;
		this.activity = activity;

	}

	@Override
	public int getCount() {

		return listVal.size();
	}

	@Override
	public Object getItem(int position) {

		return listVal.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		View v = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflates with a null parent, so the item layout's root layout parameters are not
			// applied against the list.
			v = LayoutInflater.from(context).inflate(
					R.layout.down_load_listviewitem_item, null);
			listItemView.delete = (ImageView) v.findViewById(R.id.delete);
			v.setTag(listItemView);
			listItemView.pic = (ImageView) v.findViewById(R.id.play_down_pic);
			listItemView.title = (TextView) v.findViewById(R.id.play_down_title);
			listItemView.intro = (TextView) v.findViewById(R.id.play_down_intro);
			v.setTag(listItemView);
		} else {
			v = convertView;
			listItemView = (ListItemView) convertView.getTag();
		}
		final IndexAlbumBean bean = listVal.get(position);
		listItemView.title.setText(bean.getTitle());
		// The intro text view is always hidden; only the picture and title are shown in these
		// rows.
		listItemView.intro.setVisibility(View.GONE);
		listItemView.pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// The default picture is set before the image load starts, so a recycled row shows the
		// placeholder rather than the previous album's cover while loading.
		listItemView.pic.setImageResource(R.drawable.default_pic);
		MyUtils.getLoadImage(Contracts.cache, bean.getPic(), listItemView.pic);

		// The visibility is set in both branches because a recycled row would otherwise keep the
		// delete icon state of its earlier entry.
		if(bean.getSign() == 2){
			listItemView.delete.setVisibility(View.VISIBLE);
		}else{
			listItemView.delete.setVisibility(View.GONE);
		}
		// The listener is replaced on each bind and captures this row's bean, so a tap on a
		// recycled row acts on the album it now shows.
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.showDialog(bean);
			}
		});
		return v;
	}

	class ListItemView {
		public ImageView pic;
		public TextView title;
		public TextView intro;
		public ImageView delete;
	}
}
