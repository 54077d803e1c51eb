/*
 * Shows a three-page swipeable guide of full-screen images, then opens the login screen. The pager
 * reports scroll positions, and once it settles on the last page a short-lived thread waits half a
 * second and sends a message to handler. The handler stores true under "pager" in the preferences
 * object sp, starts LoginActivity and finishes this activity. The pages are fragments that draw
 * one drawable id each, sized to the display width and height kept by BaseActivity.
 */
package com.cn.solmevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.solmevik.adapter.MyFragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The inner pages are fragments with argument constructors, which this lint check would otherwise
 * flag.
 */
@SuppressLint("ValidFragment")
public class GuideActivity extends BaseActivity {

	private ViewPager mViewPager;

	/**
	 * The length of this array sets both the number of pages and which position counts as the last
	 * one.
	 */
	int[] arr = new int[] { R.drawable.guide_one, R.drawable.guide_two,
			R.drawable.guide_three };
	int currentPage = 0;
	/** Set once the pager has settled on the last page, so the login screen opens only once. */
	private boolean toLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		FragmentA pageOne = new FragmentA(arr[0]);
		FragmentB pageTwo = new FragmentB(arr[1]);
		FragmentC pageThree = new FragmentC(arr[2]);

		list.add(pageOne);
		list.add(pageTwo);
		list.add(pageThree);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// onPageScrolled reports the left page of the pair in view, so adding 1 gives a
				// count to compare with arr.length: on the third page position is 2 and p is 3.
				int p = position + 1;
				// With three pages, position 2 is the last; offset 0 means the pager has settled
				// there rather than being mid-swipe. The callback repeats there, but only the first
				// one starts the hand-off.
				if (p == arr.length && positionOffset == 0 && !toLogin) {
					toLogin = true;
					// The wait runs off the UI thread so the last image stays visible for half a
					// second, and handler carries the hand-off back to the activity's thread.
					new Thread() {
						public void run() {
							try {
								// 休眠半秒钟
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);

						}
					}.start();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		mViewPager.setAdapter(new MyFragmentStatePagerAdapter(
				getSupportFragmentManager(), list));
		// A limit of 4 is more than the three pages, so no page is ever torn down while swiping.
		mViewPager.setOffscreenPageLimit(4);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// commit writes the flag synchronously before the login screen starts.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("pager", true);
				edit.commit();
				Intent intent = new Intent(GuideActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// Finishing removes the guide, so pressing back from login does not return to it.
				finish();
				break;
			}
		};
	};

	/**
	 * Full-screen image page built from the drawable id passed in; the id is kept in the arguments
	 * so the framework can recreate the page, and the hosting activity creates the view.
	 */
	public static class FragmentA extends Fragment {

		/**
		 * The no-argument constructor lets the framework recreate the page, which then reads its
		 * drawable id back from the arguments.
		 */
		public FragmentA() {
		}

		public FragmentA(int id) {
			Bundle args = new Bundle();
			args.putInt("id", id);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
				Bundle arg2) {

			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(getArguments().getInt("id"));
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ViewGroup.LayoutParams param = img.getLayoutParams();
			// Casting to BaseActivity requires that host; the explicit display size replaces the
			// MATCH_PARENT values set just above.
			param.width = ((BaseActivity) getActivity()).displayWidth;
			param.height = ((BaseActivity) getActivity()).displayHeight;

			return img;
		}

	}

	/**
	 * Same page logic as FragmentA, kept as its own class for the second guide image.
	 */
	public static class FragmentB extends Fragment {

		public FragmentB() {
		}

		public FragmentB(int id) {
			Bundle args = new Bundle();
			args.putInt("id", id);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
				Bundle arg2) {
			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(getArguments().getInt("id"));
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ViewGroup.LayoutParams param = img.getLayoutParams();
			param.width = ((BaseActivity) getActivity()).displayWidth;
			param.height = ((BaseActivity) getActivity()).displayHeight;

			return img;
		}

	}

	/**
	 * Same page logic as FragmentA, kept as its own class for the third guide image.
	 */
	public static class FragmentC extends Fragment {

		public FragmentC() {
		}

		public FragmentC(int id) {
			Bundle args = new Bundle();
			args.putInt("id", id);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
				Bundle arg2) {
			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(getArguments().getInt("id"));
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ViewGroup.LayoutParams param = img.getLayoutParams();
			param.width = ((BaseActivity) getActivity()).displayWidth;
			param.height = ((BaseActivity) getActivity()).displayHeight;

			return img;
		}

	}

	/**
	 * Holds the context and drawable id in fields, not arguments, and as an inner class reads the
	 * enclosing activity's displayWidth and displayHeight directly.
	 */
	private class FragmentD extends Fragment {
		private Context context;
		private int id;

		public FragmentD(Context context, int id) {
			this.context = context;
			this.id = id;
		}

		@Override
		public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
				Bundle arg2) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(id);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ViewGroup.LayoutParams param = img.getLayoutParams();
			param.width = displayWidth;
			param.height = displayHeight;

			return img;
		}

	}
}
