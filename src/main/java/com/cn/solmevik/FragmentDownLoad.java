/*
 * Shows a grid of numbered videos and lets the user start downloads of them through
 * VideoDownloadService, but only after setBuy(true). A tap puts the video id into map with
 * progress 0 and sends the service an intent. The service's "demo.service.downloading" broadcasts
 * then update map through DownloadedReceiver. A Timer posts a message every second, and mHandler
 * redraws the grid from map while it holds any entry. The list, intro, pic and purchase flag are
 * set through setters before the fragment's activity is created, and the timer and receiver live
 * from onActivityCreated to onDestroyView.
 */
package com.cn.solmevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.PlayListDataBean;
import com.cn.solmevik.down.VideoDownloadService;
import com.cn.solmevik.fragment.BaseFragment;
import com.cn.solmevik.utils.DataSet;
import com.cn.solmevik.utils.MyUtils;
import com.cn.solmevik.view.DownloadTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentDownLoad extends BaseFragment {

	private GridView mGridView;
	private GridViewAdapter mAdapter;
	private List<PlayListDataBean> mList;
	private DownloadedReceiver receiver;
	private String intro;
	private String pic;
	/**
	 * Progress per video id while a download is tracked: 0 right after a tap, 1–99 while running,
	 * 100 when done, and -1 and -2 drawn as cancelled and as an error; getView removes an entry
	 * once it has drawn 100.
	 */
	private Map<String,Integer> map;
	private Timer timer;
	private TimerTask task;
	/**
	 * While false, a tap only shows a toast and starts nothing.
	 */
	private boolean isBuy;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps a list handed in through setList before this point; without one the grid starts
		// empty.
		if(mList == null)
			mList = new ArrayList<PlayListDataBean>();
		map = new HashMap<String, Integer>();
		mAdapter = new GridViewAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!isBuy){
					MyUtils.ShowToastShort(getActivity(), "购买专辑后才可下载");
				}else{
				String vid = mList.get(position).getVideo_id();
				if(DataSet.findDownVideoByVid(vid)){
					MyUtils.ShowToastShort(getActivity(), "该视频已经下载");
				}else if(map.containsKey(vid) && map.get(vid) != 100 || !map.containsKey(vid)){
					map.put(mList.get(position).getVideo_id(), 0);
					Intent intent = new Intent(getActivity(), VideoDownloadService.class);
					intent.putExtra("videoId", mList.get(position).getVideo_id());
					IndexAlbumBean indexBean = new IndexAlbumBean();
					indexBean.setId(mList.get(position).getVideo_id()); // 视频的id需要从反列表里边获取
					indexBean.setTitle(mList.get(position).getTitle());
					indexBean.setIntro(intro);
					indexBean.setPic(pic);
					// The service gets the id and a bean carrying the title plus the intro and pic
					// given to this fragment, which setIntro and setPic turn from null into empty
					// strings.
					intent.putExtra("indexBean", indexBean);
					getActivity().startService(intent);
				}}
			}
		});
		// 注册一个监听下载服务的广播
		receiver = new DownloadedReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter(
				"demo.service.downloading"));
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
				
			}
		};
		// No initial delay, then every 1000 ms until onDestroyView cancels the timer.
		timer.schedule(task, 0, 1000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_download, null);
		// onCreateView runs before onActivityCreated, so the grid exists when the adapter and
		// click listener are attached.
		mGridView = (GridView) view.findViewById(R.id.download_grid);
		return view;
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.download_grid_item, null);
				holder = new ViewHolder();
				holder.tv = (DownloadTextView) convertView
						.findViewById(R.id.download_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String id = mList.get(position).getVideo_id();
			// A video DataSet already reports as downloaded is drawn as done even if map still
			// holds a value for it.
			if(DataSet.findDownVideoByVid(id)){
				holder.tv.setText(String.valueOf(position + 1));
				holder.tv.setBackgroundResource(R.drawable.video_download);
			}else if(map.containsKey(id)){
				int progress = map.get(mList.get(position).getVideo_id());
				if(progress == 100){
					holder.tv.stopDownload();
					holder.tv.setBackgroundResource(R.drawable.video_download);
					holder.tv.setText(String.valueOf(position + 1));
					// Dropping the finished entry lets map drain, so the one-second tick stops
					// redrawing once nothing is pending.
					map.remove(id);
				}else if(progress > 0 && progress < 100){
					holder.tv.setText(progress + "%");	
					holder.tv.setBackgroundResource(R.drawable.jt0012);
				}else if(progress == 0){
					holder.tv.setText("0%");
					holder.tv.setBackgroundResource(R.drawable.jt0012);
				}else if(progress == -1){
					holder.tv.setBackgroundResource(R.drawable.grid_item_text);
					holder.tv.cancelDownload();
					holder.tv.setText(String.valueOf(position + 1));
				}else if(progress == -2){
					holder.tv.setBackgroundResource(R.drawable.grid_item_text);
					holder.tv.cancelDownload();
					holder.tv.setText("异常");
				}
			}else{
				holder.tv.setText(String.valueOf(position + 1));
			}
			
			return convertView;
		}

	}

	private class ViewHolder {
		public DownloadTextView tv;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(timer != null)
			timer.cancel();
		// Pairs with the registration in onActivityCreated, which runs again for a new view.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Stores the reference as given; the adapter is not notified, so call this before
	 * onActivityCreated.
	 */
	public void setList(List<PlayListDataBean> mList) {
		this.mList = mList;
	}

	public void setIntro(String intro) {
		this.intro = intro;
		if(intro == null )
			this.intro = "";
	}

	public void setPic(String pic) {
		this.pic = pic;
		if(pic == null)
			this.pic = "";
	}
	
	private class DownloadedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String videoId = intent.getStringExtra("videoId");
			// A missing progress extra reads as 0, and 0 is never stored, so a broadcast that only
			// carries a toast message leaves map unchanged.
			int progress = intent.getIntExtra("progress", 0);
			if (intent.getStringExtra("extra") != null
					&& !intent.getStringExtra("extra").isEmpty()) {
				MyUtils.ShowToastShort(getActivity(), intent.getStringExtra("extra"));
			}
			if(progress != 0)
				map.put(videoId, progress);
		}

	}
	/**
	 * Takes the Timer's message on the thread that created the fragment, so map and the adapter
	 * are touched there and not on the Timer thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				if(!map.isEmpty()){
					Log.e("mHandler", "mAdapter.notifyDataSetInvalidated()");
					mAdapter.notifyDataSetInvalidated();
				}
				break;
			}
		}
	};
	public void setBuy(boolean isBuy){
		this.isBuy = isBuy;
	}

}
