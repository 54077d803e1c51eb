/*
 * Lists play-history entries (VideoIdBean) with a cover and title in each row. A delete icon is
 * shown only for entries whose sign is 2. Tapping that icon passes the entry to
 * PlayRecordActivity.showDialog.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.PlayRecordActivity;
import com.cn.solmevik.R;
import com.cn.solmevik.bean.VideoIdBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

public class PlayRecordListViewAdapter extends MyListBaseAdapter {
	private Context context;
	private List<VideoIdBean> listVal;
	private PlayRecordActivity activity;
	public PlayRecordListViewAdapter(Context context, List<VideoIdBean> listVal,PlayRecordActivity activity) {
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
		ViewHolder holder;
		// The row is inflated only when no recycled view is offered; the holder then caches the
		// four child views in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.down_load_listviewitem_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.play_down_pic);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.title = (TextView) convertView.findViewById(R.id.play_down_title);
			holder.intro = (TextView) convertView.findViewById(R.id.play_down_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row would keep the delete icon state of the
		// entry it showed before.
		if(listVal.get(position).getSign() == 2){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		final VideoIdBean bean = listVal.get(position);
		// The image is loaded only when pic is neither null nor empty; otherwise the default shows.
		if (bean.getPic() != null && !bean.getPic().isEmpty()) {
			//设置图片
			holder.pic.setImageResource(R.drawable.default_pic);
			MyUtils.getLoadImage(Contracts.cache, bean.getPic(), holder.pic);
		} else {
			holder.pic.setImageResource(R.drawable.default_pic);
		}
		holder.title.setText(bean.getTitle());
		// The intro view is hidden on every bind, so these rows show only the picture and title.
		holder.intro.setVisibility(View.GONE);
		// The listener is set again on each bind and captures this row's bean, so the dialog
		// always concerns the entry currently shown.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除
				activity.showDialog(bean);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView pic;
		public ImageView delete;
		private TextView title;
		private TextView intro;
	}
}
