/*
 * Lays its children side by side, one screen wide each, and moves between them by scrolling this
 * layout horizontally. A horizontal drag past the touch slop is taken from the children.
 * onTouchEvent scrolls with the finger; on release it snaps to a neighbour after a fast fling, and
 * otherwise to the nearest screen. mScroller animates each snap through computeScroll, and
 * mCurScreen changes only in changeScreen, which calls the listener only on a real change.
 */
package com.framework.wujun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏控件：每个子View占满一屏，左右滑动切换
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * In pixels per second, because velocity is computed per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * 当前屏改变时回调
	 */
	public interface OnScreenChangeListener {
		void onScreenChange(int screen);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	/**
	 * REST while idle; SCROLLING once this layout owns the gesture, after which every move is
	 * intercepted.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private OnScreenChangeListener mOnScreenChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener l) {
		mOnScreenChangeListener = l;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact height spec is used as given; otherwise the tallest child decides, limited by
		// the spec.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// 第i个子View放在第i屏
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: in a 480 px wide layout the child with i = 2 spans x 960 to 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Only while no snap runs, the scroll jumps to the current screen; this also applies a
		// setToScreen made before the width was known.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 按滑过的位置选最近的一屏
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0)
			return;
		// Adding half a width rounds to the nearest screen: width 480 and scrollX 250 give (250 +
		// 240) / 480 = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/**
	 * 滑动到指定屏
	 */
	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes are clamped, and the listener hears of the new screen at once,
		// before the animation ends.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Takes 2 ms per pixel, so a full 480 px screen takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		changeScreen(whichScreen);
	}

	/**
	 * 直接显示指定屏
	 */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (!mScroller.isFinished()) {
			// Stops a running snap so it cannot carry the scroll away from the chosen screen.
			mScroller.abortAnimation();
		}
		scrollTo(whichScreen * getWidth(), 0);
		changeScreen(whichScreen);
	}

	private void changeScreen(int whichScreen) {
		if (whichScreen == mCurScreen)
			return;
		mCurScreen = whichScreen;
		if (mOnScreenChangeListener != null) {
			mOnScreenChangeListener.onScreenChange(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down during a running snap takes over at once, so the user can catch a moving
			// screen.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值且大于纵向移动时接管触摸
			float xDiff = Math.abs(x - mLastMotionX);
			if (xDiff > mTouchSlop && xDiff > Math.abs(y - mLastMotionY)) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Follows the finger with no limit at the edges; on release the snap clamps back into
			// range.
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which shows the previous screen; a
			// cancel always snaps to the nearest screen.
			if (event.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (event.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}
}
