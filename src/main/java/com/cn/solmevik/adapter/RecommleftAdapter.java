/*
 * Adapts a list of IndexAlbumBean albums to grid rows with picture, title, intro, push and
 * question counts, alternating background colours and a share button. A row is inflated, sized and
 * given its ListItemView holder only when convertView is null; afterwards each getView rebinds it
 * to the requested position. Tapping share reads the row's position tag and runs a ShareSDK
 * one-key share in a ThreadPools task, using the album intro, Contracts.URL and the album
 * picture's file under Contracts.cache.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;

import java.io.File;
import java.util.List;

public class RecommleftAdapter extends MyListBaseAdapter {
	private Context context;
	/**
	 * The list is stored by reference from the constructor, and the share task indexes it only
	 * when it runs, not when the row was bound.
	 */
	private  List<IndexAlbumBean> leftAlbumlist;
    private int displayWidth;

	public RecommleftAdapter(Context mContext, int displayWidth,
			List<IndexAlbumBean> leftAlbum) {
		context = mContext;
		this.displayWidth = displayWidth;
		leftAlbumlist = leftAlbum;
	}

	@Override
	public int getCount() {
		return leftAlbumlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return leftAlbumlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if entries are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A row view is inflated and sized once; a recycled convertView is bound again to the
		// requested position.
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.find_gridview_item, null);
			listItemView.share_rel= (RelativeLayout) convertView
					.findViewById(R.id.share_);
			   listItemView.pic = (ImageView) convertView
					.findViewById(R.id.recomm_im);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.recomm_tv);
			listItemView.intro = (TextView) convertView
					.findViewById(R.id.recomm_item_intro);
			listItemView.zan = (TextView) convertView
					.findViewById(R.id.recomm_item_zan);
			listItemView.msg = (TextView) convertView
					.findViewById(R.id.recomm_item_msg);
			listItemView.share_rel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The share setup runs through ThreadPools. The shared item is the position the
					// row shows now, the share view's tag set in each getView.
					final int shown = (Integer) v.getTag();
					ThreadPools.startThread(new ThreadPool() {
						
						@Override
						public void start() {
							ShareSDK.initSDK(context);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
							oks.setText(leftAlbumlist.get(shown).getIntro());
							oks.setTitleUrl(Contracts.URL);
						    // The substring starts one past the last '/', so "x/y/z.png" yields
						    // "z.png" and a name without '/' is used whole. The image path points
						    // at that name in the Contracts.cache folder, not at the remote
						    // address.
						    String fileName = leftAlbumlist.get(shown).getPic().substring(leftAlbumlist.get(shown).getPic().lastIndexOf("/")+1, leftAlbumlist.get(shown).getPic().length());
						    String imagePath = Contracts.cache+File.separator+fileName;
							oks.setImagePath(imagePath);
							oks.setSilent(false);
							oks.show(context);
						}
					});
				}
			});
			ImageView recomm_im=(ImageView) convertView.findViewById(R.id.recomm_im);
			ViewGroup.LayoutParams params = recomm_im
					.getLayoutParams();
			// The picture takes half of the display width minus 50dp. For 720px with 50dp equal to
			// 100px, the width is 620/2 = 310 and the height is (620/5)*3/2 = 124*3/2 = 186. Only
			// new rows run this, and recycled rows keep the size.
			params.width = (displayWidth - MyUtils.dip2px(context, 50)) / 2;
			params.height = ((displayWidth - MyUtils.dip2px(context, 50)) / 5) * 3 / 2;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		LinearLayout recomm_item_cen = (LinearLayout) convertView
				.findViewById(R.id.recomm_item_cen);
		// Parity chooses the colour, so rows 0, 2, 4 get colorRes[0] and rows 1, 3, 5 get
		// colorRes[1]. Setting it on every bind overwrites a recycled row's old colour.
		if (position%2!=0) {
			 recomm_item_cen.setBackgroundColor(colorRes[1]);
		}else{
			 recomm_item_cen.setBackgroundColor(colorRes[0]);
		}
		listItemView.title.setText(leftAlbumlist.get(position).getTitle());
		listItemView.intro.setText(leftAlbumlist.get(position).getIntro());
		// getPush is appended to "" so setText gets a String.
		listItemView.zan.setText(leftAlbumlist.get(position).getPush()+"");
		listItemView.msg.setText(leftAlbumlist.get(position).getQnum());
		listItemView.pic.setScaleType(ScaleType.FIT_XY);
		imageLoader.displayImage(leftAlbumlist.get(position).getPic(), listItemView.pic);
		// Refreshed on each bind because the listener outlives the position it was created for.
		listItemView.share_rel.setTag(position);
		return convertView;
	}

	/**
	 * Caches the child views found at inflation and is stored as the row's tag.
	 */
	static class ListItemView {

		private ImageView pic;
		private RelativeLayout share_rel;
		private TextView title;
		private TextView intro;
		private TextView zan;
		private TextView share;
		private TextView msg;

	}
}
