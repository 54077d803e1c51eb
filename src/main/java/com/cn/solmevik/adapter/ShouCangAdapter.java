/*
 * Lists saved ShouCangBean entries with a picture and title, and shows a delete icon only on
 * entries whose sign is 2. Each getView reuses a ViewHolder cached on the row and rebinds every
 * view, including the delete listener, to the current bean. Pressing delete hands that bean to the
 * owning ShouCangListActivity's showDialog.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.ShouCangListActivity;
import com.cn.solmevik.bean.ShouCangBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.utils.MyUtils;

import java.util.List;

public class ShouCangAdapter extends MyListBaseAdapter {

	private Context context ;
	private List<ShouCangBean> listData ;
	private ShouCangListActivity activity;
	
	private int selectedPosition = -1;  
	
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  
	
	public ShouCangAdapter(Context context , List<ShouCangBean> listData ,ShouCangListActivity activity) {
		this.context = context ;
		this.listData = listData;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.down_load_listviewitem_item, null);
			viewHolder =new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.play_down_pic);
			viewHolder.delete= (ImageView) convertView.findViewById(R.id.delete);
			viewHolder.title = (TextView) convertView.findViewById(R.id.play_down_title);
			viewHolder.intro = (TextView) convertView.findViewById(R.id.play_down_intro);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both cases set visibility, so a recycled row that showed the icon hides it again for
		// entries with another sign.
		if(listData.get(position).getSign()==2){
			viewHolder.delete.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.delete.setVisibility(View.GONE);
		}
		final ShouCangBean bean = listData.get(position);
		// Resetting to the default picture first keeps a recycled row from showing the previous
		// entry's image until the new one loads.
		viewHolder.pic.setImageResource(R.drawable.default_pic);
		MyUtils.getLoadImage(Contracts.cache, bean.getPic(), viewHolder.pic);
		viewHolder.title.setText(bean.getTitle());
		viewHolder.intro.setText(bean.getIntro());
		// The intro text is filled but always hidden in this list.
		viewHolder.intro.setVisibility(View.GONE);
		
		// A new listener is set on every bind and captures this bean. A recycled row therefore
		// deletes the entry it shows now, not the one it was first created for.
		viewHolder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.showDialog(bean);
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView pic;
		public ImageView delete;
		private TextView intro;
		private TextView title;
	}
}
