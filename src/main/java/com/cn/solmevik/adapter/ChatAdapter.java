/*
 * Draws question-and-answer messages as chat bubbles, with each QuestionListItem on the left or
 * the right. A message goes on the right when its uid contains the "val" string saved in the
 * "config" preferences. Left-side bubbles pass their position to the ChatActivity listener when
 * tapped. Both sides share one recycled row layout whose child views are cached in a ViewHolder.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solmevik.ChatActivity;
import com.cn.solmevik.R;
import com.cn.solmevik.bean.QuestionListItem;
import com.cn.solmevik.utils.MyUtils;

import java.util.LinkedList;

public class ChatAdapter extends MyListBaseAdapter {
	private Context context;
	private LinkedList<QuestionListItem> list;
	private SharedPreferences sp;
	private ChatActivity.ClickListItemListener mListener;
	public ChatAdapter(Context context,LinkedList<QuestionListItem> list,ChatActivity.ClickListItemListener listener){
		this.context = context;
		this.list = list;
		// Read once at construction; the stored "val" entry is compared against each message's uid
		// in getView.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		mListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself rather than the QuestionListItem.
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
			holder.left = (LinearLayout) convertView.findViewById(R.id.chat_left);
			holder.right = (LinearLayout) convertView.findViewById(R.id.chat_right);
			holder.content = (LinearLayout) convertView.findViewById(R.id.chat_content);
			
			holder.question_text_left = (TextView) convertView.findViewById(R.id.question_text);
			holder.question_time = (TextView) convertView.findViewById(R.id.question_time);
			holder.question_class_left = (TextView) convertView.findViewById(R.id.question_class);
			holder.msgAccount_left = (TextView) convertView.findViewById(R.id.msg_acount_val);
			
			holder.question_text_right = (TextView) convertView.findViewById(R.id.question_text_right);
			holder.question_class_right = (TextView) convertView.findViewById(R.id.question_class_right);
			holder.msgAccount_right = (TextView) convertView.findViewById(R.id.msg_acount_val_right);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		QuestionListItem questionListItem = list.get(position);
		
		// When ctime is not empty it must be whole-number text, or Long.valueOf throws
		// NumberFormatException. An empty ctime clears the time a recycled row may still show.
		if (!questionListItem.getCtime().isEmpty()) {
			holder.question_time.setText(MyUtils.formatTime(Long.valueOf(questionListItem.getCtime())));
		} else {
			holder.question_time.setText("");
		}
		
		

		// The class labels on both sides are hidden for every row, whatever that row showed before
		// it was recycled.
		holder.question_class_left.setVisibility(View.GONE);

		holder.question_class_right.setVisibility(View.GONE);
		
		
		String userName;
		// A null username becomes "", so the later contains and split calls never run on null.
		if(questionListItem.getUsername() == null)
		{
			userName = "";
		}else{
			userName = questionListItem.getUsername();
		}
		// This is a substring test, not equality. For example, a uid of "1234" with a stored "23"
		// counts as the user's own message and goes on the right.
		if (!questionListItem.getUid().contains(sp.getString("val", ""))) {
			
			// Both side containers are set on every bind, so a recycled row never shows the other
			// side's bubble left over from its earlier entry.
			holder.left.setVisibility(View.VISIBLE);
			holder.right.setVisibility(View.GONE);
			
			holder.question_text_left.setText(questionListItem.getQst_description());
			// This text is replaced just below by either the part before "@" or the full name.
			holder.msgAccount_left.setText(userName);

			if (userName.contains("@")) {
				String[] split = questionListItem.getUsername().split("@");
				holder.msgAccount_left.setText(split[0]);
			} else {
				holder.msgAccount_left.setText(userName);
			}
			
			// The listener is created on each bind and captures this call's final position, so a
			// tap reports the entry the row shows now.
			holder.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mListener.OnClickListItem(position);
				}
			});
			
			
			
		}else{
			
			holder.left.setVisibility(View.GONE);
			holder.right.setVisibility(View.VISIBLE);
			
			holder.question_text_right.setText(questionListItem.getQst_description());
			holder.msgAccount_right.setText(userName);

			if (userName.contains("@")) {
				String[] split = userName.split("@");
				holder.msgAccount_right.setText(split[0]);
			} else {
				holder.msgAccount_right.setText(userName);
			}
			
		}
		
		
		return convertView;
	}
	private class ViewHolder{
		
		//left
		public LinearLayout left;
		
		public TextView question_text_left;
		public TextView question_time ;
		public TextView question_class_left;
		public TextView msgAccount_left;
		public LinearLayout content;
		
		//right
		public LinearLayout right;
		public TextView question_text_right;
		public TextView question_class_right;
		public TextView msgAccount_right;
	}
}
