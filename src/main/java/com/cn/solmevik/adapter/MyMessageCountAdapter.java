/*
 * Lists message summaries (MsgListItem) in the same row layout the chat screen uses, but shows
 * only the left-side bubble. Each row shows the question text, the formatted time, the album title
 * and the sender name.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.MsgListItem;
import com.cn.solmevik.utils.MyUtils;

import java.util.ArrayList;

/**
 * 消息数量Adapter
 */
public class MyMessageCountAdapter extends MyListBaseAdapter {
	private Context context;
	ArrayList<MsgListItem> qidlist;

	public MyMessageCountAdapter(Context context,
			ArrayList<MsgListItem> qidlist) {
		this.context = context;
		this.qidlist = qidlist;
	}

	@Override
	public int getCount() {
		return qidlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the MsgListItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mymessage_count, null);
			holder.right = (LinearLayout) convertView.findViewById(R.id.chat_right);
			holder.question_text = (TextView) convertView.findViewById(R.id.question_text);
			holder.question_time = (TextView) convertView.findViewById(R.id.question_time);
			holder.question_class = (TextView) convertView.findViewById(R.id.question_class);
			holder.msgAccount = (TextView) convertView.findViewById(R.id.msg_acount_val);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The right-side container is hidden so only the left bubble is visible in every row.
		holder.right.setVisibility(View.GONE);
		MsgListItem msgListItem = qidlist.get(position);
		
		holder.question_text.setText(msgListItem.getQst_description());
		// ctime must be whole-number text; an empty or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		holder.question_time.setText(MyUtils.formatTime(Long.valueOf(msgListItem.getCtime())));
		holder.question_class.setText(msgListItem.getAlbum_title());
		holder.msgAccount.setText(msgListItem.getUname());
		return convertView;
	}
	private class ViewHolder{
		public LinearLayout right;
		public TextView question_text;
		public TextView question_time;
		public TextView question_class;
		public TextView msgAccount;
	}
}
