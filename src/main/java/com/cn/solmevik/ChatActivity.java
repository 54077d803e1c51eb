/*
 * Shows a course's question-and-answer thread and lets the user post a new question or a reply to
 * one. onCreate starts a pool load for the cid and aid extras; the handler parses the shared
 * backVal into list and builds a ChatAdapter on it. The map field holds the post parameters.
 * getPushMsgMap rebuilds it for a new question with qid 0, or, after a row's reply callback clears
 * isAsk, with that row's id and the list's cid and aid. A send adds content to that map and posts
 * it; the handler checks the reply and then appends a local item built from the map. Touching the
 * list or a row resets to question mode.
 */
package com.cn.solmevik;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.ChatAdapter;
import com.cn.solmevik.bean.QuestionList;
import com.cn.solmevik.bean.QuestionListItem;
import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;

@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener  {
	
	/**
	 * MSGLIST follows the initial list load; MSGSEND follows a send.
	 */
	private final int MSGLIST = 1;
	private final int MSGSEND = 2;
	
	private TextView title_back;
	private TextView title_center_text;
	private ListView message_listview;
	private ChatAdapter adapter;
	private QuestionList list;
	private TextView sendBtn;
	private EditText inputEdt;
	private LinearLayout inputLayout;
	/**
	 * Written by both the load worker and the send worker, and read in the handler for either
	 * message code.
	 */
	private String backVal;
	/**
	 * Post parameters for sends. getPushMsgMap replaces the whole map, and a send adds content on
	 * top of its cid, aid, qid and mid.
	 */
	private HashMap<String, String> map;
	private DrRequestUser requestUser;
	/**
	 * True for a new question, false once a reply target is chosen; getPushMsgMap uses it to pick
	 * where cid, aid and qid come from.
	 */
	private boolean isAsk = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		requestUser = new DrRequestUser(this);
		map = new HashMap<String, String>();
		title_back = (TextView) findViewById(R.id.title_back);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("师生问答");
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		message_listview = (ListView) findViewById(R.id.message_listview);
		message_listview.setOnItemClickListener(this);
		message_listview.setOnTouchListener(this);
		message_listview.setCacheColorHint(0);
		message_listview.setDivider(null);
		inputLayout = (LinearLayout) findViewById(R.id.input);
		inputEdt = (EditText) findViewById(R.id.input_edt);
		inputEdt.setHint("请输入问题");
		sendBtn = (TextView) findViewById(R.id.send);
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String sendContent = inputEdt.getText().toString().trim();
				// A whitespace-only entry is rejected with a toast before any network work.
				if(sendContent == null || sendContent.isEmpty()){
					MyUtils.ShowToastShort(ChatActivity.this, "内容不能为空");
					return;
				}else{
					// An offline send shows no message and leaves the text in place.
					if(isConnected()){
						requestUser.showWaitDialog("正在发送");
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								// content goes into the shared map on the worker thread, and
								// getQItem reads it back from the same map, so the local item
								// shows the text that was posted.
								map.put("content", inputEdt.getText().toString().trim());
							   	backVal = HttpApi.sendDataByHttpClientPost(Contracts.BAIDU_PUSH_QUES, map);
							   	Message msg = Message.obtain();
							   	msg.obj = getQItem();
							   	msg.what = MSGSEND;
							   	handler.sendMessage(msg);
							}
						});
					}
				}
				
			}
		});
		
		if(isConnected()){
			requestUser.showWaitDialog("正在加载");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					// A local map, so loading leaves the post parameters in the field untouched.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", getIntent().getStringExtra("cid"));
					map.put("aid", getIntent().getStringExtra("aid"));
					backVal = HttpApi.sendDataByHttpClientPost(Contracts.BAIDU_PUSH_QUES_LIST, map);
					Message msg = Message.obtain();
	    			msg.what = MSGLIST;
	    			handler.sendMessage(msg);
				}
			});
		}else{
    		Toast.makeText(ChatActivity.this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
		
		// Builds the question-mode map once, so a send made before any row is tapped already has
		// cid, aid, qid 0 and mid.
		getPushMsgMap(-1);
	}
	
	/**
	 * 构造提问消息
	 */
	private QuestionListItem getQItem(){
		QuestionListItem item = new QuestionListItem();
		item.setQst_description(map.get("content"));
		item.setType("ask");
		item.setUsername(sp.getString("username", ""));
		// ctime is whole seconds: 12,345,678 ms becomes "12345".
		item.setCtime(String.valueOf(System.currentTimeMillis()/1000));
		// Fields only the server could fill are left empty in this local copy.
		item.setId("");
		item.setParent_id("");
		item.setStrtime("");
		item.setUid(sp.getString("val", ""));
		
		return item;
		
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSGLIST:
				ThreadPools.endThread();
				requestUser.closeDialog();
				// A null or empty reply closes the dialog without any toast.
				if(backVal != null && !"".equals(backVal)){
					list = JsonTools.baiduQuestionList(backVal);
					// An empty error string is the success case; any other error text is shown as
					// it is.
					if("".equals(list.getError())){
						if(list.getDatalist() != null){
							adapter = new ChatAdapter(ChatActivity.this, list.getDatalist(), new ClickListItemListener());
							message_listview.setAdapter(adapter);
							if(list.getDatalist().size() != 0){
								// Scrolls to the last entry of the loaded list.
								message_listview.setSelection(list.getDatalist().size()-1);
							}
						}else{
							Toast.makeText(ChatActivity.this, "还没有消息!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ChatActivity.this, list.getError(), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case MSGSEND:
				ThreadPools.endThread();
				requestUser.closeDialog();
				// The server answers {"result":1} for a stored message, the shape unBindResult reads.
				// Anything else, or no answer, keeps the text and appends nothing.
				SimpleBean sendResult = JsonTools.unBindResult(backVal);
				if (sendResult == null || sendResult.getResult() == null || sendResult.getResult().intValue() != 1) {
					Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					break;
				}
				inputEdt.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The adapter exists only when the MSGLIST load brought a list; it shares that list,
				// so the notify call shows the appended item.
				if (adapter != null) {
					list.getDatalist().add((QuestionListItem)msg.obj);
					adapter.notifyDataSetChanged();
					message_listview.setSelection(list.getDatalist().size()-1);
				}
				break;

			default:
				break;
			}
			
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				resetInput();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * position is read only when isAsk is false; question mode passes -1, which is ignored.
	 */
	private void getPushMsgMap(int position){
		map = new HashMap<String, String>();
		if(isAsk){
			map.put("cid", getIntent().getStringExtra("cid"));
			map.put("aid", getIntent().getStringExtra("aid"));
			map.put("qid", "0");
		}else{
			// Reply mode takes cid and aid from the loaded list, not from the intent, so list must
			// already be loaded.
			map.put("cid", list.getCid());
			map.put("aid", list.getAid());
			map.put("qid", list.getDatalist().get(position).getId());
		}
		map.put("mid", sp.getString("val", ""));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		resetInput();
	}
	
	/**
	 * Returns to question mode and rebuilds the map, which drops the content key until the next
	 * send adds it again.
	 */
	private void resetInput(){
		inputEdt.setHint("请输入问题");
		isAsk = true;
		getPushMsgMap(-1);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.message_listview:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetInput();
			}
			break;

		default:
			break;
		}
		// Returning false lets the list handle the same touch, so scrolling and row clicks still
		// work.
		return false;
	}

	/**
	 * Handed to ChatAdapter when the list is built; OnClickListItem switches to reply mode for the
	 * row at the given position.
	 */
	public class ClickListItemListener{
		public void OnClickListItem(int position){
			message_listview.setSelection(list.getDatalist().size()-1);
			isAsk = false;
			
			inputLayout.requestFocus();
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's shown state, opening it when it is hidden.
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			// For example, a row whose username is tom sets the hint to 回复:tom.
			inputEdt.setHint("回复:"+ list.getDatalist().get(position).getUsername());
			// Runs after isAsk has been cleared, so the rebuilt map uses the row's id as qid.
			getPushMsgMap(position);
		}
	}


}
