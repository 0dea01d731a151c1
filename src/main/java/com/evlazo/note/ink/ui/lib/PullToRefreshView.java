package com.evlazo.note.ink.ui.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlazo.note.R;

/**
 * A vertical layout around one AdapterView, with a header above it and a footer below it, both
 * hidden. Pulling down while the list is at its top shows the header; released past the header's
 * height it asks for newer items. Pulling up while the list is at its end shows the footer the
 * same way and asks for older items. Each indicator stays until its refresh is completed.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	/** Header and footer height in pixels; the header's top margin is -mIndicatorHeight at rest. */
	private int mIndicatorHeight;
	private AdapterView<?> mAdapterView;
	private int mLastMotionY;
	private int mTouchSlop;
	private int mPullState;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mIndicatorHeight = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView = buildIndicator(R.string.ptr_pull_down);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
		params.topMargin = -mIndicatorHeight;
		addView(mHeaderView, 0, params);
	}

	private TextView buildIndicator(int textId) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(textId);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = buildIndicator(R.string.ptr_pull_up);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRefreshViewScroll(y - mLastMotionY)) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * True when the move starts a pull: down with the list at its top, or up with the list at its
	 * end. An empty list counts as both.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mAdapterView == null
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (deltaY > 0 && mOnHeaderRefreshListener != null) {
			View first = mAdapterView.getChildAt(0);
			if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
		} else if (deltaY < 0 && mOnFooterRefreshListener != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom())) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - mLastMotionY;
				if (mPullState == 0) {
					// No child took the gesture, so the pull starts here instead of in
					// onInterceptTouchEvent.
					if (isRefreshViewScroll(deltaY)) {
						mLastMotionY = y;
					}
					return true;
				}
				if (mPullState == PULL_DOWN) {
					headerPrepareToRefresh(deltaY);
				} else if (mPullState == PULL_UP) {
					footerPrepareToRefresh(deltaY);
				}
				mLastMotionY = y;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int topMargin = getHeaderTopMargin();
				if (mPullState == PULL_DOWN) {
					if (topMargin >= 0) {
						headerRefreshing();
					} else {
						setHeaderTopMargin(-mIndicatorHeight);
					}
				} else if (mPullState == PULL_UP) {
					if (Math.abs(topMargin) >= 2 * mIndicatorHeight) {
						footerRefreshing();
					} else {
						setHeaderTopMargin(-mIndicatorHeight);
					}
				}
				mPullState = 0;
				return true;
		}
		return super.onTouchEvent(e);
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderView.setText(R.string.ptr_release);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderView.setText(R.string.ptr_pull_down);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= 2 * mIndicatorHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterView.setText(R.string.ptr_release);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < 2 * mIndicatorHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterView.setText(R.string.ptr_pull_up);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header (and with it everything below) by half the finger's move, never past the
	 * rest position in the direction opposite to the pull.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		int newTopMargin = (int) (params.topMargin + deltaY * 0.5f);
		if (mPullState == PULL_DOWN && newTopMargin < -mIndicatorHeight) {
			newTopMargin = -mIndicatorHeight;
		} else if (mPullState == PULL_UP && newTopMargin > -mIndicatorHeight) {
			newTopMargin = -mIndicatorHeight;
		}
		params.topMargin = newTopMargin;
		mHeaderView.setLayoutParams(params);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderView.setText(R.string.ptr_loading);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		setHeaderTopMargin(-2 * mIndicatorHeight);
		mFooterView.setText(R.string.ptr_loading);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** Hides the header again after a pull-down refresh. */
	public void onHeaderRefreshComplete() {
		if (mHeaderState == REFRESHING) {
			setHeaderTopMargin(-mIndicatorHeight);
		}
		mHeaderView.setText(R.string.ptr_pull_down);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** Hides the footer again after a pull-up load. */
	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			setHeaderTopMargin(-mIndicatorHeight);
		}
		mFooterView.setText(R.string.ptr_pull_up);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}
}
