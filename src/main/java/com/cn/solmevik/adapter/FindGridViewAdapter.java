/*
 * Fills a two-column grid of recommended albums, each cell with a picture, title, intro, like
 * count and message count. Picture size comes from the screen width passed in. The share control's
 * listener is attached once per inflated cell and reads the cell's current position from its tag,
 * which getView refreshes on every bind. On tap, a OneKeyShare dialog is built on a worker thread
 * with the album's intro and the cached image file for its picture.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Gridview 适配
 */
public class FindGridViewAdapter extends MyGridBaseAdapter {
	private Context context;
	private List<IndexAlbumBean> list;
	private int displayWidth;

	public FindGridViewAdapter(Context context, List<IndexAlbumBean> list,
			int displayWidth) {
		this.context = context;
		this.list = list;
		this.displayWidth = displayWidth;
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
			v = LayoutInflater.from(context).inflate(
					R.layout.find_gridview_item, null);
			
			listItemView.share_rel = (RelativeLayout) v.findViewById(R.id.share_);
			listItemView.pic = (ImageView) v.findViewById(R.id.recomm_im);
			listItemView.title = (TextView) v.findViewById(R.id.recomm_tv);
			listItemView.intro = (TextView) v
					.findViewById(R.id.recomm_item_intro);
			listItemView.zan = (TextView) v.findViewById(R.id.recomm_item_zan);
			listItemView.msg = (TextView) v.findViewById(R.id.recomm_item_msg);

			// The listener outlives any single bind because cells are recycled, so it takes the
			// position from the view's tag instead of capturing it.
			listItemView.share_rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the position the cell shows now, set as the share view's tag in each getView
					final int shown = (Integer) v.getTag();
					// The ShareSDK set-up and dialog are run through ThreadPools.startThread, so
					// they run as a ThreadPool task rather than directly inside onClick.
					ThreadPools.startThread(new ThreadPool() {

						@Override
						public void start() {
							ShareSDK.initSDK(context);
							OnekeyShare oks = new OnekeyShare();
							oks.disableSSOWhenAuthorize();
							oks.setNotification(R.drawable.icon, context
									.getString(R.string.app_name));
							oks.setTitleUrl(Contracts.URL);
							
							oks.setText(list.get(shown).getIntro());
							
							// Takes the text after the last "/" of the picture address. For
							// example, ".../img/a1.jpg" gives "a1.jpg"; with no "/", lastIndexOf
							// returns -1 and the whole string is kept.
							String fileName = list.get(shown).getPic()
									.substring(list.get(shown).getPic().lastIndexOf("/") + 1,
											 list.get(shown).getPic().length());
							
							// The share image is expected under Contracts.cache with that same
							// file name.
							String imagePath = Contracts.cache + File.separator
									+ fileName;

							oks.setImagePath(imagePath);
							oks.setSilent(false);
							oks.show(context);
						}
					});

				}
			});

			ImageView recomm_im = (ImageView) v.findViewById(R.id.recomm_im);
			ViewGroup.LayoutParams params = recomm_im.getLayoutParams();
			// For example, if the screen is 1080 px wide and 50 dp is 150 px, the width is
			// (1080-150)/2 = 465 and the height is (930/5*3)/2 = 279, giving a 5:3 frame split
			// across two columns.
			params.width = (displayWidth - MyUtils.dip2px(context, 50)) / 2;
			// The params object is changed in place and is not reassigned to the view with
			// setLayoutParams.
			params.height = ((displayWidth - MyUtils.dip2px(context, 50)) / 5 * 3) / 2;
			v.setTag(listItemView);
		} else {
			v = convertView;
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.title.setText(list.get(position).getTitle());
		listItemView.intro.setText(list.get(position).getIntro());

		listItemView.zan.setText(String.valueOf(list.get(position).getPush()));
		listItemView.msg.setText(list.get(position).getQnum());
		listItemView.pic.setScaleType(ImageView.ScaleType.FIT_XY);
		MyUtils.getLoadImage(Contracts.cache, list.get(position).getPic(),
				listItemView.pic);
		// Refreshed on every bind so the share listener set at inflation sees the position this
		// cell shows now.
		listItemView.share_rel.setTag(position);
		return v;
	}

	class ListItemView {
		public ImageView pic;
		public TextView title;
		public TextView intro;
		public TextView zan;
		public TextView msg;
		public TextView share;
		private RelativeLayout share_rel;

	}

}
