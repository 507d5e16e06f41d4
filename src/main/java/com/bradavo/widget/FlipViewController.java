/*
 * Shows one adapter page at a time as the only child of this frame, building each page with
 * getView and no recycled view. A touch that moves mostly sideways past the touch slop is taken
 * from the page. onTouchEvent slides the page with the finger; on release it flips to a neighbour,
 * sliding in from the right for next and from the left for previous, or springs back. A data
 * change returns to the first page through mObserver; the flip listener hears every flip but not
 * these resets.
 */
package com.bradavo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 翻页控件：一次显示Adapter的一页，左右滑动翻到下一页或上一页
 */
public class FlipViewController extends FrameLayout {

	/**
	 * Fling speed in pixels per second, matching computeCurrentVelocity(1000) below.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int DURATION = 250;

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private Adapter mAdapter;
	private ViewFlipListener mViewFlipListener;
	/**
	 * Index of the page shown; showCurrent clamps it into 0..count-1.
	 */
	private int mCurrent = 0;
	private View mCurrentView;

	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;

	// 数据改变时从第一页重新显示
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mCurrent = 0;
			showCurrent();
		}

		@Override
		public void onInvalidated() {
			// Keeps the index but clamps it, so an adapter that now has fewer items shows its last
			// page.
			showCurrent();
		}
	};

	public FlipViewController(Context context) {
		this(context, null);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// The old adapter's changes no longer reset this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCurrent = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		showCurrent();
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		mViewFlipListener = listener;
	}

	public void onResume() {
		// 没有翻页渲染线程，无需恢复
	}

	public void onPause() {
		// 离开时结束拖动和动画，当前页归位
		mDragging = false;
		if (mCurrentView != null) {
			mCurrentView.animate().cancel();
			mCurrentView.setTranslationX(0);
		}
	}

	private void showCurrent() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			setPage(null);
			return;
		}
		// Example: at page 7 with the adapter shrunk to 5 items, page 4 is shown.
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		setPage(mAdapter.getView(mCurrent, null, this));
	}

	private void setPage(View view) {
		if (mCurrentView != null) {
			// Cancels any running slide before the old page is removed.
			mCurrentView.animate().cancel();
			removeView(mCurrentView);
		}
		mCurrentView = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 翻到position页，新页从滑动方向进入
	 */
	private void flipTo(int position) {
		boolean next = position > mCurrent;
		mCurrent = position;
		setPage(mAdapter.getView(position, null, this));
		// The new page starts one full width off screen, then slides to 0 in DURATION
		// milliseconds.
		mCurrentView.setTranslationX(next ? getWidth() : -getWidth());
		mCurrentView.animate().translationX(0).setDuration(DURATION);
		if (mViewFlipListener != null) {
			mViewFlipListener.onViewFlipped(mCurrentView, position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值且大于纵向移动时接管触摸
			float xDiff = Math.abs(ev.getX() - mDownX);
			if (xDiff > mTouchSlop && xDiff > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent; a mostly vertical move stays
		// with the page.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCurrentView == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Offset from the down point; it is computed before ACTION_DOWN can reset mDownX.
		float dx = event.getX() - mDownX;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 当前页跟随手指
			mCurrentView.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			boolean up = event.getAction() == MotionEvent.ACTION_UP;
			// 快速滑动或拖过三分之一宽度即翻页
			boolean toNext = up && (velocityX < -SNAP_VELOCITY || dx < -getWidth() / 3);
			boolean toPrev = up && (velocityX > SNAP_VELOCITY || dx > getWidth() / 3);
			// At the first or last page the flip is refused and the page springs back.
			if (toNext && mCurrent < mAdapter.getCount() - 1) {
				flipTo(mCurrent + 1);
			} else if (toPrev && mCurrent > 0) {
				flipTo(mCurrent - 1);
			} else {
				mCurrentView.animate().translationX(0).setDuration(DURATION);
			}
			break;
		}
		return true;
	}
}
