/*
 * Binds a list of IndexAlbumBean albums to grid rows that show a picture, title, intro, push count
 * and question count, with a striped background and a share button. getView inflates a row and its
 * ListItemView holder only when no view is recycled, then rebinds every field for the requested
 * position. The share listener is attached once per inflated row and reads the row's current
 * position from a tag, so getView must refresh that tag on every call.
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

public class RecommRightAdapter extends MyListBaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference. Share clicks read it later, so the tapped position
	 * must still exist in it then.
	 */
	private  List<IndexAlbumBean> rightAlbumlist;
    private int displayWidth;

	public RecommRightAdapter(Context mContext, int displayWidth,
			List<IndexAlbumBean> rightAlbum) {
		context = mContext;
		this.displayWidth = displayWidth;
		rightAlbumlist = rightAlbum;
	}

	@Override
	public int getCount() {
		return rightAlbumlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return rightAlbumlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A row view is inflated and sized once; a recycled convertView is filled again with the
		// content, colour and share target of the requested position.
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.find_gridview_item, null);
			listItemView.share_rel = (RelativeLayout) convertView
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
					// The share dialog is prepared on a ThreadPools thread. The position the row
					// shows now, the share view's tag set in each getView, decides which album is
					// shared.
					final int shown = (Integer) v.getTag();
					ThreadPools.startThread(new ThreadPool() {

						@Override
						public void start() {
							ShareSDK.initSDK(context);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
							oks.setTitleUrl(Contracts.URL);
							oks.setText(rightAlbumlist.get(shown).getIntro());
						    // The file name is the text after the last '/': "img/a/b.jpg" gives
						    // "b.jpg". With no '/', lastIndexOf returns -1, so the whole string is
						    // kept. The shared image is that name under Contracts.cache.
						    String fileName = rightAlbumlist.get(shown).getPic().substring(rightAlbumlist.get(shown).getPic().lastIndexOf("/")+1, rightAlbumlist.get(shown).getPic().length());
						    String imagePath = Contracts.cache+File.separator+fileName;
							oks.setImagePath(imagePath);
							oks.setSilent(false);
							oks.show(context);
						}
					});
				
				}
			});
			ImageView recomm_im=(ImageView) convertView
			.findViewById(R.id.recomm_im);
			ViewGroup.LayoutParams params = recomm_im
					.getLayoutParams();
			// Two columns split the width left after 50dp. If displayWidth is 1080 and 50dp is
			// 150px, the width is (1080-150)/2 = 465 and the height is (930/5)*3/2 = 186*3/2 =
			// 279, using integer division. Recycled rows keep this size because it is only set
			// here.
			params.width = (displayWidth - MyUtils.dip2px(context, 50)) / 2;
			params.height = ((displayWidth - MyUtils.dip2px(context, 50)) / 5) * 3 / 2;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		LinearLayout recomm_item_cen = (LinearLayout) convertView
				.findViewById(R.id.recomm_item_cen);
		// Both branches set a colour, so a recycled row never keeps the stripe of its previous
		// position. Odd positions use colorRes[1] and even positions use colorRes[0].
		if (position%2!=0) {
			recomm_item_cen.setBackgroundColor(colorRes[1]);
		}else{
			recomm_item_cen.setBackgroundColor(colorRes[0]);
		}
		listItemView.title.setText(rightAlbumlist.get(position).getTitle());
		listItemView.intro.setText(rightAlbumlist.get(position).getIntro());
		// Concatenating with "" turns the push count into text for setText.
		listItemView.zan.setText(rightAlbumlist.get(position).getPush()+"");
		listItemView.msg.setText(rightAlbumlist.get(position).getQnum());
		listItemView.pic.setScaleType(ScaleType.FIT_XY);
		MyUtils.getLoadImage(Contracts.cache, rightAlbumlist.get(position).getPic(), listItemView.pic);
		imageLoader.displayImage(rightAlbumlist.get(position).getPic(), listItemView.pic);
		// The click listener was built for whichever position first used this view, so this tag is
		// the only way it learns the current one.
		listItemView.share_rel.setTag(position);
		return convertView;
	}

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
