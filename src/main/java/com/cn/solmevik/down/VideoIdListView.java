/*
 * A RelativeLayout row that shows a video id as single-line black 16sp text, vertically centred at
 * the left, with a 25dp icon from the given drawable resource pinned to the right edge and
 * vertically centred. The row is at least 48dp tall.
 */
package com.cn.solmevik.down;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.solmevik.utils.MyUtils;

public class VideoIdListView extends RelativeLayout {

	private TextView videoIdView = null;
	private ImageView imageView = null;
	/**
	 * A fixed id for the text view inside this row, so RelativeLayout rules can refer to it.
	 */
	private final int VIDEOIDVIEW_ID = 5000001;

	public VideoIdListView(Context context, String videoId, int mimeTypeIconId) {
		super(context);

		// videoId
		videoIdView = new TextView(context);
		videoIdView.setText(videoId);
		videoIdView.setId(VIDEOIDVIEW_ID);
		videoIdView.setTextSize(16);
		videoIdView.setTextColor(0xff000000);
		// Paddings here are raw pixels, while the icon size and minimum height go through dip2px.
		videoIdView.setPadding(0, 10, 0, 0);
		videoIdView.setSingleLine();

		imageView = new ImageView(context);
		imageView.setImageResource(mimeTypeIconId);
		imageView.setPadding(0, 10, 10, 0);

		// Wrap-content on both axes, so the text takes only the width of the id.
		LayoutParams videoIdLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		videoIdLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(videoIdView, videoIdLayoutParams);

		LayoutParams imageLayoutParams = new LayoutParams(
				MyUtils.dip2px(context, 25), MyUtils.dip2px(context, 25));
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(imageView, imageLayoutParams);

		this.setMinimumHeight(MyUtils.dip2px(context, 48));
		setPadding(10, 10, 10, 10);
	}
}
