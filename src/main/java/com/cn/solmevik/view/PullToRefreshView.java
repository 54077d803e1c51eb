/*
 * Wraps one list or scroll view in a vertical layout and turns a vertical drag at the content's
 * top or bottom into a refresh or load-more request. onInterceptTouchEvent takes over the gesture
 * once it passes the touch slop, and isRefreshViewScroll picks the direction. onTouchEvent then
 * feeds each move's distance to the header or footer handler, and both handlers only ever change
 * the header's top margin. On up or cancel, release either enters the refreshing state and calls
 * the listener, or slides the content back to the idle margin. While refreshing, no new pull
 * starts until the owner calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.cn.solmevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.solmevik.R;

/**
 * 下拉刷新 / 上拉加载更多. A vertical LinearLayout around one AdapterView or ScrollView: a header
 * above it and a footer below it, both out of sight while idle. The header's top margin moves the
 * whole content: 0 shows the header, -(header + footer height) shows the footer. The content child
 * should fill this view's height, so the footer sits below the visible area.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Each end keeps its own state: PULL_TO_REFRESH until the pull is far enough,
	 * RELEASE_TO_REFRESH after that, and REFRESHING from release until the matching complete call.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	/**
	 * Taken from the layouts' fixed heights, and all margin arithmetic uses them. For example, a
	 * header of 60 and a footer of 50 give an idle margin of -60 and a load margin of -110.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/** 被包裹的列表或滚动视图 **/
	private AdapterView<?> mAdapterView;
	/**
	 * Only one of these is consulted: when an AdapterView was found, the top and bottom checks
	 * never look at mScrollView.
	 */
	private ScrollView mScrollView;

	/**
	 * Y of the last event applied, in this view's coordinates.
	 */
	private int mLastMotionY;
	/**
	 * Smallest drag that counts as a pull, so taps and small jitters still reach the child.
	 */
	private int mTouchSlop;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/** Direction of the pull in progress, PULL_NONE between gestures. **/
	private int mPullState = PULL_NONE;

	/**
	 * A null listener disables pulls in its direction, because isRefreshViewScroll checks it
	 * first.
	 */
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	/**
	 * Only the XML constructor exists, so the view is built by inflation, which later triggers
	 * onFinishInflate.
	 */
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// 头部: the fixed layout height is the pull distance; a negative top margin hides it.
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView.setText("下拉刷新");
		// The cast holds because inflating with this as parent yields LinearLayout.LayoutParams. A
		// match_parent or wrap_content height would read as a negative number here and break every
		// margin computed from it.
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		mHeaderViewHeight = params.height;
		params.topMargin = -mHeaderViewHeight;
		// Index 0 puts the header before the content, so its negative margin pulls the content up
		// to the top edge.
		addView(mHeaderView, 0, params);

		// The scan runs after the header is added, and the header matches neither type. If several
		// candidates exist, the last one of each kind wins.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}

		// 底部: added last, below the content, so it lies past the bottom edge.
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView.setText("上拉加载更多");
		// Read the same way as the header's height; footerPrepareToRefresh and footerRefreshing
		// add the two heights together.
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastMotionY stays at the down point, so onTouchEvent applies the whole distance.
			int deltaY = y - mLastMotionY;
			// Returning true routes this and the later events of the gesture to onTouchEvent and
			// cancels the child's touch. A move still under the slop stays with the child.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Claiming the down event lets this view get the rest of the gesture when no child
		// consumed it, such as a touch on an empty area.
		if (action == MotionEvent.ACTION_DOWN) {
			return true;
		}
		// Pointer and other actions fall back to the default handling.
		if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP
				&& action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(e);
		}
		int y = (int) e.getY();
		int deltaY = y - mLastMotionY;
		// From here on, each event applies only the distance since the previous one.
		mLastMotionY = y;
		// No child took the down event: the direction is decided here.
		if (mPullState == PULL_NONE && deltaY != 0) {
			isRefreshViewScroll(deltaY);
		}
		if (mPullState == PULL_DOWN) {
			headerPrepareToRefresh(deltaY);
		} else if (mPullState == PULL_UP) {
			footerPrepareToRefresh(deltaY);
		}
		// Up and cancel apply their last distance before release, so the final position decides
		// the outcome.
		if (action != MotionEvent.ACTION_MOVE) {
			release();
		}
		return true;
	}

	/**
	 * Whether a move of deltaY starts a pull, and in which direction (kept in mPullState): down
	 * while the content is at its top, up while it is at its bottom or fits.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// A pull during a refresh would move the margin that keeps the header or footer in view.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			// An empty adapter view counts as being at the top. Otherwise the first item must be
			// position 0 and must not be scrolled above the top padding.
			View child = mAdapterView.getChildAt(0);
			return child == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop());
		}
		// With no wrapped view at all, a pull down never starts.
		return mScrollView != null && mScrollView.getScrollY() == 0;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			// Mirrors the top test: an empty view counts, otherwise the last item must be on
			// screen with its bottom inside the padding. For the ScrollView branch, a child 1000
			// high in a 600-high view is at the bottom once scrollY reaches 400.
			View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			return child == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& child.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return false;
	}

	/** 下拉中: the header follows the finger; at margin 0 it is fully shown. **/
	private void headerPrepareToRefresh(int deltaY) {
		// The lower bound stops the header at its hidden position when the finger moves back up.
		// Margin -60 plus a 30 px pull gives -30; 70 px more gives 40, which is at least 0 and
		// arms the refresh.
		int topMargin = Math.max(getHeaderTopMargin() + deltaY, -mHeaderViewHeight);
		setHeaderTopMargin(topMargin);
		mHeaderState = topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		mHeaderTextView.setText(topMargin >= 0 ? "松开后刷新" : "下拉刷新");
	}

	/** 上拉中: the content moves up; past the footer height the footer is fully shown. **/
	private void footerPrepareToRefresh(int deltaY) {
		// The upper bound stops the content at its idle spot when the finger moves back down. With
		// a header of 60 and a footer of 50, the footer is fully shown once the margin reaches
		// -110, which is after 50 px of pulling up.
		int topMargin = Math.min(getHeaderTopMargin() + deltaY, -mHeaderViewHeight);
		setHeaderTopMargin(topMargin);
		boolean shown = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
		mFooterState = shown ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		mFooterTextView.setText(shown ? "松开后加载" : "上拉加载更多");
	}

	/** 松手: refresh when pulled far enough, else hide again. **/
	private void release() {
		if (mPullState == PULL_DOWN && mHeaderState == RELEASE_TO_REFRESH) {
			headerRefreshing();
		} else if (mPullState == PULL_UP && mFooterState == RELEASE_TO_REFRESH) {
			footerRefreshing();
		} else if (mPullState != PULL_NONE) {
			// A short pull slides back to the idle margin and restores both prompts.
			setHeaderTopMargin(-mHeaderViewHeight);
			mHeaderTextView.setText("下拉刷新");
			mFooterTextView.setText("上拉加载更多");
		}
		// This reset runs on every release, so the next gesture chooses its direction again.
		mPullState = PULL_NONE;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderTextView.setText("加载中...");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		// The listener runs synchronously after the header is pinned open, and REFRESHING blocks
		// new pulls until onHeaderRefreshComplete.
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Pins the footer in view while the load runs.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText("加载中...");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	private int getHeaderTopMargin() {
		// The header's top margin is the only position state; both ends read and write just this
		// value.
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/**
	 * 下拉刷新结束: hides the header and shows lastUpdated under its text.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 上拉加载结束: hides the footer. Callers also call it after loads the footer did not start;
	 * then the header position is left alone.
	 */
	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterTextView.setText("上拉加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/** 上次更新时间, shown in the header; null hides it. **/
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/** 下拉刷新的回调 **/
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载的回调 **/
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
