/*
 * Shows a video's title split across two text views, plus an intro text. setTitle and setAlbumInfo
 * must be called before onActivityCreated runs, because the values are only applied there.
 */
package com.cn.solmevik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.solmevik.fragment.BaseFragment;

/**
 * @Description 视频简介
 */

public class VideoIntroFragment extends BaseFragment {
	private TextView titleOne, titleTwo, intro;
	private String title, albumInfo;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a title the host activity is finished, but the empty fallback lets the rest
		// still run without a null error.
		if (title == null) {
			getActivity().finish();
			title = "";
		}
		// Splits at the first space: "Math Intro" gives "Math" and " Intro", with the second
		// keeping its leading space. A title with no space is shown whole in both views.
		if (title.indexOf(' ') != -1) {
			titleOne.setText(title.substring(0, title.indexOf(' ')));
			titleTwo.setText(title.substring(title.indexOf(' ')));
		} else {
			titleOne.setText(title);
			titleTwo.setText(title);
		}
		intro.setText(albumInfo == null ? "" : albumInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_intro, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		titleOne = (TextView) view.findViewById(R.id.title_one);
		titleTwo = (TextView) view.findViewById(R.id.title_two);
		intro = (TextView) view.findViewById(R.id.intro);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlbumInfo(String albumInfo) {
		this.albumInfo = albumInfo;
	}
}
