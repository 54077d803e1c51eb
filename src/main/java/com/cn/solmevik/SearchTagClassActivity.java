/*
 * Shows search results for a tag in a grid, loaded one page at a time. onCreate reads the tag name
 * from the intent and, if the device is online, fetches page 1 on a pool thread. Each fetch,
 * including later pages asked for by pulling up the footer, posts its parsed SearchResultBean to
 * mHandler on the main thread. The handler appends the rows, advances page and chooses between the
 * results layout and the empty-results layout. Tapping a result records it through DBSqliteDao if
 * it is not already stored, then opens AlbumActivity.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.MySearchAdapter;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.SearchResultBean;
import com.cn.solmevik.bean.SearchVideoBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.view.PullToRefreshView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchTagClassActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
   private TextView title_center_text,title_back,class_name;
   private GridView pubpro_gridview;
   private LinearLayout class_top_bg,searLayout;
   private RelativeLayout ssLayout;
   private DrRequestUser requestUser;
   private PullToRefreshView mPullToRefreshView;
   /**
    * Message code used by every fetch, so one handler branch serves both the first load and footer
    * refreshes.
    */
   private static final int VIDEOLISTSIGN=1;
   /**
    * Number of the next page to request; only the handler changes it.
    */
   private int page=1;
   private String keyVal,cid;
   private DBSqliteDao dao;
   private int classColor;
   private List<SearchVideoBean> dataList;
   private MySearchAdapter adapter;
   /**
    * Created while the activity is built on the main thread, so handleMessage runs there and can
    * touch views and the adapter that worker threads must not touch.
    */
   private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEOLISTSIGN:
				// Runs for every result, empty or not, so the pool thread, the wait dialog and the
				// footer spinner are all released even when nothing new arrives.
				ThreadPools.endThread();
				requestUser.closeDialog();
				mPullToRefreshView.onFooterRefreshComplete();
				// A null result leaves both layouts and the page counter as they are.
				SearchResultBean videoListResult=(SearchResultBean)msg.obj;
				if (videoListResult!=null) {
					if (videoListResult.getDataList()!=null&&videoListResult.getDataList().size()!=0) {
						// Only a page that brought rows moves the counter on. After the first load it
						// is 2, so the next footer refresh asks for page 2. The first request sends "1"
						// itself and does not read this field.
						page++;
						searLayout.setVisibility(View.GONE);
	    				ssLayout.setVisibility(View.VISIBLE);
						for(SearchVideoBean beans:videoListResult.getDataList()){
	    					dataList.add(beans);
	    				}
						adapter.notifyDataSetChanged();
					}else {
						// page is still 1 only if no page has ever brought rows, so the empty
						// layout shows only for a search with no results at all; an empty later
						// page keeps the rows already shown.
						if (page==1) {
							searLayout.setVisibility(View.VISIBLE);
		    				ssLayout.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.search_pro_pub);
		requestUser=new DrRequestUser(this);
		dao=new DBSqliteDao(this);
		class_top_bg=(LinearLayout)findViewById(R.id.class_top_bg);
		title_center_text=(TextView)findViewById(R.id.title_center_text);
		class_name=(TextView)findViewById(R.id.class_name);
		title_back=(TextView)findViewById(R.id.title_back);
		searLayout=(LinearLayout)findViewById(R.id.search_pub_txt);
		title_center_text.setText("搜索结果");
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center_text.setOnClickListener(this);
		// Falls back to opaque black when the caller passes no colour; the value is handed on to
		// the adapter.
		classColor=getIntent().getIntExtra("class_color",0xff000000);
		class_name.setText(getIntent().getStringExtra("class_name"));
		
		ssLayout=(RelativeLayout)findViewById(R.id.search_tag_relayout);
		ssLayout.setVisibility(View.GONE);
		
		pubpro_gridview=(GridView)findViewById(R.id.pubpro_gridview);
		mPullToRefreshView=(PullToRefreshView)findViewById(R.id.pub_pull_refresh_view);
		pubpro_gridview.setOnItemClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        // The tag name is both the visible heading and the search key sent to the server.
        keyVal=getIntent().getStringExtra("class_name");
        cid=getIntent().getStringExtra("cid");
        if(isConnected()){
        	requestUser.showWaitDialog("正在加载");
		    ThreadPools.startThread(new ThreadPool() {
			
				@Override
				public void start() {
					HashMap<String,String> map=new HashMap<String, String>();
			    	// The trimmed tag name is the key; the first request always asks for page "1".
			    	map.put("key",keyVal.trim());
			    	map.put("page","1");
			    	String backVal=HttpApi.sendDataByHttpClientPost(Contracts.SEARCHCONTENTTAGURL, map);
					SearchResultBean videoListResult=JsonTools.searchVideoResult(backVal);
					Message msg=mHandler.obtainMessage();
					msg.obj=videoListResult;
					msg.what=VIDEOLISTSIGN;
					mHandler.sendMessage(msg);
				}
			});
        }else{
        	Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
        }
        // Safe to create after the request starts: the handler's message is only processed once
        // onCreate returns to the main looper, and by then dataList and the adapter exist.
        dataList=new ArrayList<SearchVideoBean>();
		adapter=new MySearchAdapter(this, displayWidth, classColor, dataList);
		pubpro_gridview.setAdapter(adapter);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before fetching; the request itself runs on a pool thread and its
		// result ends up in mHandler.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isConnected()){
                	 ThreadPools.startThread(new ThreadPool() {
             			
                    	@Override
                    	public void start() {
                    	    HashMap<String,String> map=new HashMap<String, String>();
                    	    map.put("key",keyVal.trim());
                    	    // Reads the page field here; after the first load with rows it is 2.
                    	    map.put("page",page+"");
                    	    String backVal=HttpApi.sendDataByHttpClientPost(Contracts.SEARCHCONTENTTAGURL, map);
                    		SearchResultBean videoListResult=JsonTools.searchVideoResult(backVal);
                    		Message msg=mHandler.obtainMessage();
                    		msg.obj=videoListResult;
                    		msg.what=VIDEOLISTSIGN;
                    		mHandler.sendMessage(msg);
                    	}
                    });
                }else{
                	Toast.makeText(SearchTagClassActivity.this, "请先设置网络", Toast.LENGTH_SHORT).show();
                	// No message will reach the handler on this path, so the footer spinner has to
                	// be closed here.
                	mPullToRefreshView.onFooterRefreshComplete();
                }
            }
        }, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull does not fetch again; after one second it only stamps the refresh time
		// shown in the header.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String reTime = format.format(new Date());
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + reTime);
            }
        }, 1000);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_center_text:
			// Opens the search screen on top of this one; this screen stays on the back stack.
			Intent intent=new Intent(this,SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opening an album needs the network; offline taps only show a toast.
		if (isConnected()) {
			// Takes the row from the adapter; a null row is ignored.
			SearchVideoBean searchBean=(SearchVideoBean)parent.getItemAtPosition(position);
			if (searchBean!=null) {
				// Copies the search row into an IndexAlbumBean, the form the dao stores; the
				// picture comes from middle_ids and the weight becomes qnum.
				IndexAlbumBean indexBean=new IndexAlbumBean();
				indexBean.setId(searchBean.getId());
				indexBean.setTitle(searchBean.getTitle());
				indexBean.setIntro(searchBean.getIntro());
				indexBean.setPic(searchBean.getMiddle_ids());
				indexBean.setCategory(searchBean.getCategory());
				indexBean.setScore(searchBean.getScore());
				indexBean.setPush("");
				indexBean.setQnum(searchBean.getWeight());
				// Adds the play record only if none exists for this id, so tapping the same result
				// again does not store it twice.
				if (!dao.findPlay(searchBean.getId())) {
					dao.addPlay(indexBean);
				}
				dao.findDownVideoId(searchBean.getId());
				Intent intent = new Intent(this, AlbumActivity.class);
				intent.putExtra("pic", searchBean.getMiddle_ids().trim());
				intent.putExtra("intro", indexBean.getIntro());
				// The album screen gets a fixed cid of "2" along with the album id, picture and
				// intro.
				intent.putExtra("cid", "2");
				intent.putExtra("aid", searchBean.getId());
				startActivity(intent);
			}
			
		}else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
}
