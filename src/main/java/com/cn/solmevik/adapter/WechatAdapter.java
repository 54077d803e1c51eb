/*
 * Shows QuestionListItem messages as chat bubbles. Messages whose username contains the "username"
 * value stored in the private "config" preferences use the right-hand layout, and all others use
 * the left. Every getView inflates a fresh view and ignores convertView. Each bubble shows the
 * description and the username cut at its first '@'.
 */
package com.cn.solmevik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.solmevik.R;
import com.cn.solmevik.bean.QuestionListItem;

import java.util.HashMap;
import java.util.LinkedList;

public class WechatAdapter extends MyListBaseAdapter {
	private Context context;
	private LinkedList<QuestionListItem> list;
	private HashMap<View, Integer> lMap;
    private int displayWidth;
    private SharedPreferences sp;

	public WechatAdapter(Context mContext, int displayWidth, LinkedList<QuestionListItem> list) {
		context = mContext;
		this.displayWidth = displayWidth;
		this.list = list;
		lMap = new HashMap<View, Integer>();
		sp=mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the QuestionListItem at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		QuestionListItem question=list.get(position);
		View view;
		System.out.println("getstring:"+ sp.getString("regname", ""));
		System.out.println("list:"+ question.getUsername());
		// The match is a substring test, so a stored "tom" also matches a username "tommy@x".
		if (!question.getUsername().contains(sp.getString("username","")))
		{
			view = View.inflate(context, R.layout.wechat_item_left, null);
			TextView content=(TextView) view.findViewById(R.id.wechat_content);
			TextView name=(TextView) view.findViewById(R.id.wechat_name);
			content.setText(list.get(position).getQst_description());
			 if (question.getUsername().contains("@")) {
				name.setText(question.getUsername().split("@")[0]);
			}else{
				name.setText(question.getUsername());
			}
		}
		else
		{
			view = View.inflate(context, R.layout.wechat_item_right, null);
			TextView content=(TextView) view.findViewById(R.id.wechat_content);
			TextView name=(TextView) view.findViewById(R.id.wechat_name);
			content.setText(list.get(position).getQst_description());
			if (question.getUsername().contains("@")) {
				name.setText(question.getUsername().split("@")[0]);
			}else{
				name.setText(question.getUsername());
			}
		}
		return view;
	}
}
