/*
 * Shows the user's message list from the server and lets the user reply to one entry. onCreate
 * posts the stored "val" preference as "mid" to Contracts.MSGLIST on a pool thread, stores the raw
 * answer in clientPost and sends MSGLIST to the handler, which parses it into list and binds the
 * adapter on the main thread. Tapping a row opens the input bar and binds the send button to that
 * row's aid, cid and qid. The send posts to Contracts.BAIDU_PUSH_QUES, stores the answer in
 * backVal and sends MSGREPLY. Each worker writes its shared field before sending its message, so
 * the handler always reads the finished answer.
 */
package com.cn.solmevik;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.MyMessageCountAdapter;
import com.cn.solmevik.bean.MsgList;
import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;

public class MessageActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private TextView title_back;
	private TextView title_center_text;
	private ListView message_listview;
	private MyMessageCountAdapter adapter;
	private LinearLayout inputLayout;
	private EditText inputEdt;
	private TextView sendBtn;
	/**
	 * Raw reply answer, written by the send thread and read only under MSGREPLY.
	 */
	private String backVal;
	/**
	 * Parsed message list, set only when MSGLIST arrives with a non-empty answer. onItemClick
	 * indexes its qid list by row position, which matches because the adapter is built from this
	 * same list.
	 */
	private MsgList list;

	/**
	 * Handler codes: MSGLIST marks the list-load result and MSGREPLY marks the reply result.
	 */
	private final int MSGLIST = 1;
	private final int MSGREPLY = 2;
	/**
	 * Raw list answer, written by the load thread and read only under MSGLIST.
	 */
	private String clientPost;
	/**
	 * Shows the wait dialog before each request; the matching handler case closes it.
	 */
	private DrRequestUser requestUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
        requestUser=new DrRequestUser(this);
		
		title_back = (TextView) findViewById(R.id.title_back);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("消息记录");

		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		message_listview = (ListView) findViewById(R.id.message_listview);
		// A cache color hint of 0 is fully transparent, so scrolling rows keep the window
		// background.
		message_listview.setCacheColorHint(0);
		message_listview.setDivider(null);
		message_listview.setOnItemClickListener(this);

		inputLayout = (LinearLayout) findViewById(R.id.input);
		inputLayout.setVisibility(View.GONE);
		inputEdt = (EditText) findViewById(R.id.input_edt);

		sendBtn = (TextView) findViewById(R.id.send);

		
		// With no connection no request is sent, so the list view stays empty and list stays null.
		if (isConnected()) {
			requestUser.showWaitDialog("正在加载");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					// The member id comes from the preference key "val"; an empty string is sent
					// when the key is absent.
					map.put("mid", sp.getString("val", ""));
					clientPost = HttpApi.sendDataByHttpClientPost(
							Contracts.MSGLIST, map);
					Message msg = Message.obtain();
					msg.what = MSGLIST;
					handler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only gets touches no view consumed, so a press outside the widgets
		// hides the keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The bar is shown and focused before the keyboard is toggled, so typing lands in the
		// reply field.
		inputLayout.setVisibility(View.VISIBLE);
		inputLayout.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// The row's ids are copied into finals for the send closure. Each row tap replaces the
		// send listener, so a send always uses the most recently tapped row.
		final String aid = list.getQidlist().get(position).getAid();
		final String cid = list.getQidlist().get(position).getCid();
		final String qid = list.getQidlist().get(position).getQid();
		 
		inputEdt.setHint("回复:"+list.getQidlist().get(position).getUname());
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sendContent = inputEdt.getText().toString().trim();
				// Empty or whitespace-only text only shows a toast and sends nothing.
				if (sendContent == null || sendContent.isEmpty()) {
					MyUtils.ShowToastShort(MessageActivity.this, "内容不能为空");
				} else {

					// When offline, the send tap does nothing visible.
					if (isConnected()) {
						requestUser.showWaitDialog("正在发送");
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("cid", cid);
								map.put("aid", aid);
								map.put("qid", qid);
								map.put("mid", sp.getString("val", ""));
								map.put("content", inputEdt.getText().toString().trim());
								backVal = HttpApi.sendDataByHttpClientPost(
										Contracts.BAIDU_PUSH_QUES, map);
								Message msg = Message.obtain();
								msg.what = MSGREPLY;
								handler.sendMessage(msg);
							}
						});
					}

				}
			}
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
		
			case MSGLIST:
                ThreadPools.endThread();
                requestUser.closeDialog();
				// A null or empty answer closes the dialog and shows nothing.
				if (clientPost != null && !"".equals(clientPost)) {
					list = JsonTools.msgList(clientPost);
					// An empty error string marks success; any other error text is shown as a
					// toast.
					if ("".equals(list.getError())) {
						if (list.getQidlist() != null) {
							// An empty list still gets an adapter, so the view is bound and shows
							// no rows. A null list leaves the current adapter in place.
							if (list.getQidlist().size() == 0) {
								MyUtils.ShowToastShort(MessageActivity.this,
										"还没有消息!");
							}
							adapter = new MyMessageCountAdapter(MessageActivity.this,
									list.getQidlist());
							message_listview.setAdapter(adapter);
						} else {
							MyUtils.ShowToastShort(MessageActivity.this,
									"还没有消息!");
						}
					} else {
						MyUtils.ShowToastShort(MessageActivity.this,
								list.getError());
					}
				}
				break;

			case MSGREPLY:
				ThreadPools.endThread();
				requestUser.closeDialog();
				// The server answers {"result":1} for a stored reply, the shape unBindResult reads.
				// Anything else, or no answer, keeps the input bar open to send the reply again.
				SimpleBean replyResult = JsonTools.unBindResult(backVal);
				if (replyResult == null || replyResult.getResult() == null || replyResult.getResult().intValue() != 1) {
					MyUtils.ShowToastShort(MessageActivity.this, "回复失败");
					break;
				}
				MyUtils.ShowToastShort(MessageActivity.this, "已回复");
				inputLayout.setVisibility(View.GONE);
				//隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				// Hiding the bar has just taken the focus from the field, so the field gives the token.
				inputMethodManager.hideSoftInputFromWindow(inputEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				break;
			}
		};
	};
}
