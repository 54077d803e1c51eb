/*
 * Backs a list of catalog entries with one title row per PlayListDataBean and marks a single
 * chosen row. Callers pass the current index to setSelectedPosition; the next getView pass draws
 * that row's title in green and every other title in gray. Rows are recycled through a
 * ListItemView holder kept in each view's tag.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.PlayListDataBean;
import com.cn.solmevik.down.DownloadService;

import java.util.HashMap;
import java.util.List;

public class CataAdapter extends MyListBaseAdapter {
	
	private Context context;
	List<PlayListDataBean> listData;
	private HashMap<View, Integer> lMap;
	private int displayWidth;
	
	@SuppressWarnings("unused")
	private DownloadService.DownloadBinder binder;//下载管理
	public CataAdapter(Context context,int displayWidth,List<PlayListDataBean> listData,DownloadService.DownloadBinder binder){
		this.context = context;
		this.displayWidth = displayWidth;
		lMap = new HashMap<View, Integer>();
		this.listData = listData;
		this.binder = binder;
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
	
	
	/**
	 * Starts at -1, which no list position matches, so no row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	/**
	 * Only stores the index and does not ask the list to redraw, so the colour change appears the
	 * next time getView runs for the affected rows.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		View v = null;
		// A null convertView means a fresh row: it is inflated and its child views are stored in a
		// holder. Otherwise the holder is read back from the recycled view's tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			v = LayoutInflater.from(context).inflate(R.layout.catalog_item, null);
			listItemView.title = (TextView) v.findViewById(R.id.video_catelog_item_title);
			listItemView.downImg = (RelativeLayout) v.findViewById(R.id.category_play_down);
			v.setTag(listItemView);	
		} else {
			v = convertView;
			listItemView  = (ListItemView)convertView.getTag();
		}
		 listItemView.title.setText(listData.get(position).getTitle());
		// Both branches set a colour because a recycled row keeps the colour of the entry it
		// showed before. For example, a row reused after showing the selected entry would stay
		// green without the else branch.
		if(selectedPosition == position){
			listItemView.title.setTextColor(context.getResources().getColor(R.color.green));
		}else{
			listItemView.title.setTextColor(context.getResources().getColor(R.color.graygraygray));
		}
		
		return v;
	}
	      
	class ListItemView {
		public TextView title;
		public RelativeLayout downImg;
	}
	
}
