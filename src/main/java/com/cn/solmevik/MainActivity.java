/*
 * Shows the main screen: it starts Baidu push, puts three fragments in a ViewPager, and keeps the
 * bottom tabs and the title bar in step with the current page. Tab clicks and swipes both go
 * through clickRec, clickSoft and clickMine, which restyle the title and tab icons and then move
 * the pager. A stored "isNotification" flag sends the user straight on to MessageActivity once.
 * The back key exits only on a second press within two seconds.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cn.solmevik.adapter.MyFragmentStatePagerAdapter;
import com.cn.solmevik.app.App;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.fragment.MineFragment;
import com.cn.solmevik.fragment.RecommendFragment;
import com.cn.solmevik.fragment.SortFragment;
import com.cn.solmevik.utils.DataSet;

import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private RelativeLayout recomm, soft, mine;
	private TextView recomm_text, soft_text, mine_text,timeView;
	private EditText title_center_iv;
	private TextView  title_center_text, title_set;
	private RelativeLayout title_left, title_right;
	private ViewPager mViewPager;
	/**
	 * Indexed by page position in onPageSelected, so its order must match the fragment list built
	 * in init.
	 */
	private String[] name = { "推荐", "分类", "我的" };
	private View title;
	private ImageView title_center_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers for Baidu push with the key from Contracts each time this activity is created.
		PushManager.startWork(getApplicationContext(),
				0,
				Contracts.BAIDU_PUSH_API_KEY);
		DataSet.init(this);
		init();
		initListener();

		// 判断是否要进行跳转
		if (sp.getBoolean("isNotification", false) == true) {
			// The flag is cleared and committed before MessageActivity starts, so a later
			// re-creation does not jump there again.
			SharedPreferences.Editor loginEditor = sp.edit();
			loginEditor.putBoolean("isNotification", false);
			loginEditor.commit();
			Intent intentGoTo = new Intent(MainActivity.this,
					MessageActivity.class);
			startActivity(intentGoTo);
		}
		Log.i("MainActivity", "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("MainActivity", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("MainActivity", "onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("MainActivity", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("MainActivity", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("MainActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("MainActivity", "onDestroy");
	}

	private void init() {
		title = findViewById(R.id.main_title);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_set = (TextView) findViewById(R.id.title_set);
		title_set.setVisibility(View.VISIBLE);
		timeView = (TextView) findViewById(R.id.title_back);
		timeView.setBackgroundResource(R.drawable.first_time);
		title_center_iv = (EditText) findViewById(R.id.title_center_iv);
		title_center_img = (ImageView) findViewById(R.id.title_center_img);
		recomm_text = (TextView) findViewById(R.id.recomm_text);
		soft_text = (TextView) findViewById(R.id.soft_text);
		mine_text = (TextView) findViewById(R.id.mine_text);

		recomm = (RelativeLayout) findViewById(R.id.recomm);
		soft = (RelativeLayout) findViewById(R.id.soft);
		mine = (RelativeLayout) findViewById(R.id.mine);
		// These visibilities are provisional; clickRec at the end of init sets the final state of
		// the title bar.
		title_center_iv.setVisibility(View.VISIBLE);
		title_center_text.setVisibility(View.GONE);
		title_left = (RelativeLayout) findViewById(R.id.title_left);
		title_right = (RelativeLayout) findViewById(R.id.title_right);

		recomm_text.setBackgroundResource(R.drawable.index_pressed);
		soft_text.setBackgroundResource(R.drawable.classify_normal);
		mine_text.setBackgroundResource(R.drawable.mine_normal);

		RecommendFragment recommendFragment = new RecommendFragment();
		SortFragment sortFragment = new SortFragment();
		MineFragment mineFragment = new MineFragment();

		// This list order sets the page indexes: 0 is recommend, 1 is sort and 2 is mine, which
		// the click handlers and name rely on.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(recommendFragment);
		list.add(sortFragment);
		list.add(mineFragment);
		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager(), list));
		// A limit of 4 is more than the three pages, so every fragment stays alive while the user
		// swipes.
		mViewPager.setOffscreenPageLimit(4);

		recomm_text.setBackgroundResource(R.drawable.index_pressed);
		soft_text.setBackgroundResource(R.drawable.classify_normal);
		mine_text.setBackgroundResource(R.drawable.mine_normal);
		mViewPager.setCurrentItem(0, false);
		clickRec();
	}

	private void initListener() {
		mViewPager.setOnPageChangeListener(this);
		recomm.setOnClickListener(this);
		soft.setOnClickListener(this);
		mine.setOnClickListener(this);
		title_center_iv.setOnClickListener(this);

		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The title text is set from name before the page is restyled; on page 0, clickRec hides
		// this text again.
		title_center_text.setText(name[arg0]);
		switch (arg0) {
		case 0:
			clickRec();
			break;
		case 1:
			clickSoft();
			break;
		case 2:
			clickMine();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomm:
			clickRec();
			break;
		case R.id.soft:
			clickSoft();
			break;
		case R.id.mine:
			clickMine();
			break;

		case R.id.title_left:
			// The left title button opens the play record screen only while the first page is
			// showing.
			if (mViewPager.getCurrentItem() == 0) {
				Intent intentLeft = new Intent(this, PlayRecordActivity.class);
				startActivity(intentLeft);
			}
			break;
		case R.id.title_right:
			// The right title button and the search box both open SearchActivity.
			Intent intentRight = new Intent(this, SearchActivity.class);
			startActivity(intentRight);
			break;
		case R.id.title_center_iv:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the time icon and the center image, puts the search icon on title_set, and highlights
	 * the first tab.
	 */
	private void clickRec() {// 推荐
		Log.i("main", "clickRec");
		timeView.setVisibility(View.VISIBLE);
		title_center_iv.setVisibility(View.GONE);
		title_center_img.setVisibility(View.VISIBLE);
		title_center_text.setVisibility(View.GONE);
		title_set.setBackgroundResource(R.drawable.search);
		title.setVisibility(View.VISIBLE);
		recomm_text.setBackgroundResource(R.drawable.index_pressed);
		soft_text.setBackgroundResource(R.drawable.classify_normal);
		mine_text.setBackgroundResource(R.drawable.mine_normal);
		mViewPager.setCurrentItem(0, false);
	}

	/**
	 * Swaps the center image for the text title, hides the time icon and highlights the second
	 * tab.
	 */
	private void clickSoft() {// 分类
		title.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.GONE);
		title_center_iv.setVisibility(View.GONE);
		title_center_text.setVisibility(View.VISIBLE);
		title_center_img.setVisibility(View.GONE);
		title_center_text.setBackgroundResource(R.color.backcolor);
		recomm_text.setBackgroundResource(R.drawable.index_normal);
		soft_text.setBackgroundResource(R.drawable.classify_pressed);
		mine_text.setBackgroundResource(R.drawable.mine_normal);
		mViewPager.setCurrentItem(1, false);
	}

	/**
	 * Hides the search box, shows the text title and resets all three tab icons to normal.
	 */
	private void clickFind() {// 发现
		title_center_iv.setVisibility(View.GONE);
		title_center_text.setVisibility(View.VISIBLE);
		recomm_text.setBackgroundResource(R.drawable.index_normal);
		soft_text.setBackgroundResource(R.drawable.classify_normal);
		mine_text.setBackgroundResource(R.drawable.mine_normal);
		mViewPager.setCurrentItem(2, false);
	}

	/**
	 * Hides the whole title bar and highlights the third tab.
	 */
	private void clickMine() {// 我的
		title.setVisibility(View.GONE);
		recomm_text.setBackgroundResource(R.drawable.index_normal);
		soft_text.setBackgroundResource(R.drawable.classify_normal);
		mine_text.setBackgroundResource(R.drawable.mine_pressed);
		mViewPager.setCurrentItem(3, false);

	}

	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
	 * the toast.
	 */
	long mLastBackTime = 0;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so a first back press is consumed and the activity stays open.
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				long now=new Date().getTime();
				// Example: a press at 10000 ms after one at 9000 ms gives a gap of 1000, less than
				// 2000, so the app exits. A gap of 2500 instead shows the toast and records 10000
				// as the new time.
				if (now - mLastBackTime < (2 * 1000)) {
					App.exitApp();
					System.out.println(1);
					ret = super.onKeyDown(keyCode, event);
				} else {
					System.out.println(2);
					mLastBackTime = now;
					Toast.makeText(this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	    }else{
	    	// Keys other than back keep their default handling.
	    	ret =super.onKeyDown(keyCode, event);
	    }
        return ret;
    }
}
