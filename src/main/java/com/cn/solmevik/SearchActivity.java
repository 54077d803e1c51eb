/*
 * Shows two areas of wrapped tag buttons: tags supplied by the server and the locally stored
 * search history. onCreate fetches the server tags on a pool thread. onResume reads the history
 * from DBSqliteDao and converts it into the same TagResult shape. Both results reach mHandler,
 * which lays the tags out row by row to fit the container width. Tapping a tag, or submitting the
 * search box, opens SearchTagClassActivity with the text as class_name. A typed search is first
 * added to the history if it is not already stored.
 */
package com.cn.solmevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.bean.TagBean;
import com.cn.solmevik.bean.TagResult;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DrRequestUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private TextView clearTxt;
	private ViewGroup container,hotContainer;
	/**
	 * Horizontal gap after each tag and vertical gap between rows, passed straight to setMargins
	 * as pixels.
	 */
	final int itemMargins = 10;
	final int lineMargins = 10;

	private RelativeLayout title_left, title_right;
	private EditText search_edit;
	private DBSqliteDao dbSql;//数据库类

	private SharedPreferences searchShare;
	/**
	 * SEARCHSIGN carries the server TagResult for hotContainer, SEARCH_TAG the history one for
	 * container; the handler checks both for null.
	 */
	private static final int SEARCHSIGN = 1;
	private static final int SEARCH_TAG = 2;
	/**
	 * Owns the wait dialog shown while the server tags load; SEARCHSIGN closes it whether or not
	 * the result parsed.
	 */
	private DrRequestUser requestUser;

	/**
	 * Both branches run the same greedy wrap. width holds the space left on the current row: an
	 * item that fits is appended; otherwise the row is closed and a new one is started with a top
	 * margin.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCHSIGN://热门标签
				TagResult tagResult = (TagResult) msg.obj;
				requestUser.closeDialog();
				if (tagResult != null) {
					System.out.println(tagResult.toString());
					// If hotContainer has not been measured yet, maxWidth is zero or less. No item
					// then fits, every tag gets its own row, and the first row stays empty.
					int maxWidth = hotContainer.getMeasuredWidth()
							- hotContainer.getPaddingRight()
							- hotContainer.getPaddingLeft();
					int width = maxWidth;
					LayoutInflater inflater = getLayoutInflater();
					Paint paint = new Paint();
					// A throwaway inflated item supplies the text size and compound padding, so
					// the predicted widths match the real items built by addItemView.
					TextView tmp = (TextView) inflater.inflate(
							R.layout.item_textview, null);
					int itemHorizontalPadding = tmp.getCompoundPaddingLeft()
							+ tmp.getCompoundPaddingRight();
					LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Every item gets a right margin; resetTextViewMarginsRight removes it from
					// the last item of each row.
					textLP.setMargins(0, 0, itemMargins, 0);
					paint.setTextSize(tmp.getTextSize());

					// The first row uses lineLP, with no top margin; later rows use lineLP2, with
					// lineMargins on top.
					LinearLayout lineLayout = new LinearLayout(SearchActivity.this);
					LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lineLayout.setLayoutParams(lineLP);
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					hotContainer.addView(lineLayout);
					
					LinearLayout.LayoutParams lineLP2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					lineLP2.setMargins(0, lineMargins, 0, 0);

					for (int i = 0; i < tagResult.getTag().size(); i++) {
						String text = tagResult.getTag().get(i).getTagName();
						final String id = tagResult.getTag().get(i).getTagId();
						float textWidth = paint.measureText(text);
						float itemWidth = textWidth + itemHorizontalPadding;
						// Strictly greater, so an item exactly as wide as the remaining space
						// starts a new row.
						if (width > itemWidth) {
							// 将text加入到当前的line中
							addItemView(inflater, lineLayout, textLP, text, id);
						} else {
							// 将当前的line添加到container中
							resetTextViewMarginsRight(lineLayout);
							lineLayout = new LinearLayout(SearchActivity.this);
							// The new row receives the item that did not fit before it is added to
							// the container.
							lineLayout.setLayoutParams(lineLP2);
							lineLayout.setOrientation(LinearLayout.HORIZONTAL);
							addItemView(inflater, lineLayout, textLP, text, id);
							hotContainer.addView(lineLayout);
							// 另起一行
							width = maxWidth;
						}
						// Rounds the remainder to the nearest pixel, then reserves the item's
						// right margin. Example with maxWidth 300 and items 100 wide: 300 becomes
						// 190, then 80. The third item does not fit (80 > 100 is false), so a new
						// row starts at 300 and leaves 190.
						width = (int) (width - itemWidth + .5f) - itemMargins;
					}
					// 最后一行
					resetTextViewMarginsRight(lineLayout);
				}
				break;
			case SEARCH_TAG://搜索标签
				// History is rebuilt on every onResume, so old rows are removed first, even when
				// the new result is null.
				container.removeAllViews();
				TagResult sTagResult = (TagResult) msg.obj;
				
				if (sTagResult != null) {
					System.out.println(sTagResult.toString());
					if (container.getMeasuredWidth() == 0) {
						// Not laid out yet: measure the window's views at the screen width first.
						container.getRootView().measure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					}
					int maxWidth = container.getMeasuredWidth()
							- container.getPaddingRight()
							- container.getPaddingLeft();
					int width = maxWidth;
					LayoutInflater inflater = getLayoutInflater();
					Paint paint = new Paint();
					TextView tmp = (TextView) inflater.inflate(
							R.layout.item_textview, null);
					int itemHorizontalPadding = tmp.getCompoundPaddingLeft()
							+ tmp.getCompoundPaddingRight();
					LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					textLP.setMargins(0, 0, itemMargins, 0);
					paint.setTextSize(tmp.getTextSize());

					LinearLayout lineLayout = new LinearLayout(SearchActivity.this);
					LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lineLayout.setLayoutParams(lineLP);
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					container.addView(lineLayout);

					LinearLayout.LayoutParams lineLP2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					lineLP2.setMargins(0, lineMargins, 0, 0);

					// Same wrap as the server-tag branch, filling container instead of
					// hotContainer.
					for (int i = 0; i < sTagResult.getTag().size(); i++) {
						String text = sTagResult.getTag().get(i).getTagName();
						final String id = sTagResult.getTag().get(i).getTagId();
						float textWidth = paint.measureText(text);
						float itemWidth = textWidth + itemHorizontalPadding;
						if (width > itemWidth) {

							// 将text加入到当前的line中
							addItemView(inflater, lineLayout, textLP, text, id);
						} else {

							// 将当前的line添加到container中
							resetTextViewMarginsRight(lineLayout);
							lineLayout = new LinearLayout(SearchActivity.this);
							lineLayout.setLayoutParams(lineLP2);
							lineLayout.setOrientation(LinearLayout.HORIZONTAL);
							addItemView(inflater, lineLayout, textLP, text, id);
							container.addView(lineLayout);
							// 另起一行
							width = maxWidth;
						}
						width = (int) (width - itemWidth + .5f) - itemMargins;
					}
					// 最后一行
					resetTextViewMarginsRight(lineLayout);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		searchShare = getSharedPreferences("tag",
				Context.MODE_APPEND);
		requestUser = new DrRequestUser(SearchActivity.this);
		init();
		initListener();
		dbSql = new DBSqliteDao(SearchActivity.this);
		// Server tags are fetched once per creation; with no network the area stays empty and no
		// dialog is shown.
		if (isConnected()) {
			requestUser.showWaitDialog("正在加载");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> tagMap = new HashMap<String, String>();
					// The request carries an empty parameter map.
					String backVal = HttpApi.sendDataByHttpClientPost(	Contracts.SEARCHTAGURL, tagMap);
					TagResult tagResult = JsonTools.searchResult(backVal);
					Message msg = mHandler.obtainMessage();
					msg.obj = tagResult;
					msg.what = SEARCHSIGN;
					mHandler.sendMessage(msg);
				}
			});

		} else {
			Toast.makeText(SearchActivity.this, "请先设置网络", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// History is read on the main thread before the pool job. The captured list is then turned
		// into JSON so that JsonTools.searchResult builds the same TagResult shape used for server
		// tags.
		final ArrayList<String> sTags = dbSql.findAllTag();
		ThreadPools.startThread(new ThreadPool() {

			@Override
			public void start() {
				 try {
					JSONObject js1 = new JSONObject();
					JSONArray ja = new JSONArray();
					for(int i = 0;i<sTags.size();i++){
						JSONObject js = new JSONObject();
						// findAllTag yields only names, so tagId is the list index as text; two
						// entries give ids "0" and "1".
						js.put("tagId", i+"");
						js.put("tagName", sTags.get(i));
						ja.put(js);
					}
					js1.put("tag", ja);
					TagResult tagResult = JsonTools.searchResult(js1.toString());
					Message msg = mHandler.obtainMessage();
					msg.obj = tagResult;
					msg.what = SEARCH_TAG;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 });
	}

	private void initListener() {
		title_left.setOnClickListener(this);
	}

	/**
	 * title_left gets its listener separately, in initListener.
	 */
	private void init() {
		title_left = (RelativeLayout) findViewById(R.id.title_left);
		title_right = (RelativeLayout) findViewById(R.id.title_right);
		title_right.setOnClickListener(this);
		search_edit = (EditText) findViewById(R.id.search_edit);
		clearTxt = (TextView) findViewById(R.id.search_clear_txt);
		clearTxt.setOnClickListener(this);
		container = (ViewGroup) findViewById(R.id.container);
		hotContainer = (ViewGroup) findViewById(R.id.hot_container);
		
	}

	//重设置最后一个元素的右边距（从新设置右边距）
	private void resetTextViewMarginsRight(ViewGroup vg){

		//获取最后一个元素
		TextView tvTemp = (TextView) vg.getChildAt(vg.getChildCount() - 1);
		// getChildAt returns null for an empty row, at index -1; this happens when the first row
		// never received an item.
		if(null != tvTemp){
			// A fresh WRAP_CONTENT params object has zero margins, which drops the trailing
			// itemMargins from the row's last item.
			LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvTemp.setLayoutParams(tvLP);
		}
	}
	

	//添加Item
	private void addItemView(LayoutInflater inflater,ViewGroup viewGroup,ViewGroup.LayoutParams lp,String text,String id){
		// Every tag opens SearchTagClassActivity with its text as class_name and cid fixed at "2".
		TextView tv = (TextView) inflater.inflate(R.layout.item_textview, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, SearchTagClassActivity.class);
				intent.putExtra("class_name", text);
				intent.putExtra("cid", "2");
				startActivity(intent);
			}
		});
		tv.setText(text);
		// lp is the textLP shared by all items; only the last item of each row later gets its own
		// params.
		viewGroup.addView(tv,lp);
	}

	/**
	 * search_clear_txt deletes the stored history and empties its rows, while the server tags are
	 * kept.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			search();
			break;
		case R.id.search_clear_txt:
			dbSql.deleteAllTag();
			container.removeAllViews();
		default:
			break;
		}
	}

	/**
	 * Uses the trimmed text. An existing entry is not stored twice, and onResume shows the updated
	 * history when this screen returns.
	 */
	private void search() {
		String textVals = search_edit.getText().toString().trim();
		if (textVals.length() == 0) {
			Toast.makeText(SearchActivity.this, "请输入搜索关键字",
					Toast.LENGTH_SHORT).show();
		} else {
			if(!dbSql.findTag(textVals)){
				dbSql.addTagRecord(textVals);
			}
			Intent intent = new Intent(SearchActivity.this, SearchTagClassActivity.class);
			intent.putExtra("class_name", textVals);
			intent.putExtra("cid", "2");
			startActivity(intent);
		}
	}

}
