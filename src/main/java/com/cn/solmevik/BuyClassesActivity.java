/*
 * Loads the member's purchased courses on a pool thread and shows them in a list, or shows a
 * no-data panel instead. onCreate builds the views first. When connected, it shows a wait dialog
 * and posts the member id; the worker parses the reply into a BuyResult and sends it to mHandler
 * as BUYSIGN. The handler ends the pool thread, closes the dialog, and fills the list through a
 * new BuyAdapter. Tapping a row opens AlbumActivity with that course's cid, id, pic and intro as
 * extras.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.BuyAdapter;
import com.cn.solmevik.bean.BuyBean;
import com.cn.solmevik.bean.BuyResult;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.DrRequestUser;

import java.util.HashMap;
import java.util.List;

/**
 * 已购买课程列表
 * 
 */
public class BuyClassesActivity extends BaseActivity {
	

	/** 标题栏的设置、返回和标题 **/
	private TextView set, back, titleCenter;
	/** 无数据提示/课程列表/课程数据 **/
	private LinearLayout noDataLayout;
	private ListView listView;
	private List<BuyBean> albumlist;
	/** 课程列表适配器 **/
	private BuyAdapter buyAdapter;
	
	/**
	 * Message code that links the load worker to mHandler.
	 */
	private static final int BUYSIGN=1;
	
	/**
	 * The handler closes this object's dialog, so it is created before the load starts.
	 */
	private DrRequestUser requestUser;

	@Override
	public void onResume() {
		super.onResume();
	}
	
	 private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BUYSIGN:
					ThreadPools.endThread();
					requestUser.closeDialog();
					BuyResult buyResult = (BuyResult)msg.obj;
					// A null result and an empty album list both show the no-data panel. For
					// example, a reply whose album list has zero entries hides the list view.
					if(buyResult!=null&& buyResult.getAlbumlist().size()!=0){
						albumlist=buyResult.getAlbumlist();
						noDataLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						buyAdapter=new BuyAdapter(BuyClassesActivity.this,albumlist);
						listView.setAdapter(buyAdapter);
					}else{
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}; 
	  };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_classes_activity);
		// Runs before the load so the list and no-data views exist when BUYSIGN arrives.
		initView();
		
		requestUser = new DrRequestUser(this);
		
		// Without a connection no request is sent and only a toast appears.
		if(isConnected()){
			requestUser.showWaitDialog("正在加载");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mid", sp.getString("val", ""));
				   	// Unlike the handler's view updates, parsing happens here on the worker
				   	// thread; the message carries the parsed BuyResult, or null.
				   	String backVal = HttpApi.sendDataByHttpClientPost(Contracts.BUYLISTURL, map);
				   	Log.e("main", "buy..back...="+backVal);
				   	BuyResult buyResult = JsonTools.buyResult(backVal);
				   	Message msg = mHandler.obtainMessage();
	    			msg.obj = buyResult;
	    			msg.what = BUYSIGN;
	    			mHandler.sendMessage(msg);
				}
			});
		}else{
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Makes the list give focus to its children before itself.
				parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				// getItemAtPosition returns the adapter's BuyBean for that row, so the extras come
				// from the data that was shown.
				BuyBean buyBean = (BuyBean) parent.getItemAtPosition(position);
				if(buyBean!=null){
					Intent intent = new Intent(BuyClassesActivity.this, AlbumActivity.class);
					intent.putExtra("cid", buyBean.getCid());
					intent.putExtra("aid", buyBean.getId());
					intent.putExtra("pic", buyBean.getPic());
					intent.putExtra("intro", buyBean.getIntro());
					startActivity(intent);
				}
			}
		});
	}

	/** 初始化标题栏和列表 **/
	private void initView() {
		back = (TextView) findViewById(R.id.title_back);
		set=(TextView) findViewById(R.id.title_set);
		titleCenter=(TextView) findViewById(R.id.title_center_text);
		back.setVisibility(View.VISIBLE);
		set.setVisibility(View.GONE);
		titleCenter.setText("购买课程");
		
		/** 课程列表及无数据提示 **/
		listView = (ListView) findViewById(R.id.buyclass_record_listview);
		noDataLayout = (LinearLayout) findViewById(R.id.buy_nodata_layout);
		
		// Both listeners are ViewClick objects, but only title_left has a case, so the hidden set
		// view does nothing when tapped.
		findViewById(R.id.title_left).setOnClickListener(new ViewClick());
		set.setOnClickListener(new ViewClick());
	}

	private class ViewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.title_left:
				finish();
				break;
			}
		}
	}

}
