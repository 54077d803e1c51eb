/*
 * Collects free-text feedback, posts it to the feedback endpoint on a pool thread, and reports the
 * outcome on the main thread. The submit listener checks the trimmed text and the connection. The
 * worker sends the text with the member id stored in shared preferences under "val", and passes
 * the raw reply to mHandler as an ADVICESING message. The handler ends the pool thread first, then
 * shows one of three toasts: one for a null reply, one for an unparsed or non-1 result, and one
 * for a result of 1.
 */
package com.cn.solmevik;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;

import java.util.HashMap;

public class AdviceActivity extends BaseActivity {
	
	/**
	 * Message code shared by the worker and mHandler to mark a feedback reply.
	 */
	private static final int ADVICESING = 1;
	private EditText editTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_activity);
		
		TextView centerText = (TextView) findViewById(R.id.title_center_text);
		RelativeLayout backText = (RelativeLayout) findViewById(R.id.title_left);
		
		TextView adviceSubmit = (TextView) findViewById(R.id.advice_submit);
		editTxt = (EditText) findViewById(R.id.advice_edit);
		
		centerText.setText("意见反馈");
		backText.setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		
		backText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		adviceSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Whitespace-only input counts as empty, so "   " shows the prompt toast and sends
				// nothing.
				if(editTxt.getText().toString().trim().length() == 0){
					Toast.makeText(AdviceActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}else{
					if(isConnected()){
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								
								HashMap<String, String> map = new HashMap<String, String>();
								// The text is read again here on the worker thread instead of
								// being captured at tap time, and it is trimmed the same way as in
								// the check.
								map.put("value", editTxt.getText().toString().trim());
								// When no "val" preference is stored, an empty string is sent as
								// mid.
								map.put("mid", sp.getString("val", ""));
								
								String backVal = HttpApi.sendDataByHttpClientPost(Contracts.ADVICEURL, map);
								// The message goes out once the post call returns, with the reply
								// (null when the post failed).
								Message msg = mHandler.obtainMessage();
								msg.what = ADVICESING;
								msg.obj = backVal;
								mHandler.sendMessage(msg);
								
							}
						});
					}else{
						Toast.makeText(AdviceActivity.this, "请先设置网络", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * The no-argument Handler constructor binds this handler to the thread that builds the
	 * activity, so the toasts run on the main thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADVICESING:
				// Releases the pool thread before any reply is looked at, so every outcome branch
				// frees it.
				ThreadPools.endThread();
				// The server answers {"result":1} for stored feedback and {"result":0} when it rejects it.
				SimpleBean result = msg.obj == null ? null : JsonTools.unBindResult((String) msg.obj);
				if (msg.obj == null) {
					Toast.makeText(AdviceActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				} else if (result == null || result.getResult() == null || result.getResult().intValue() != 1) {
					Toast.makeText(AdviceActivity.this, "反馈提交失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AdviceActivity.this, "反馈提交成功...", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

}
