/*
 * Stacks its children at full size and draws later ones over earlier ones. open() animates the
 * second child's translationX with a Scroller, from where it is to four fifths of the width.
 * computeScroll applies each step and asks for another frame until the Scroller finishes.
 * mScreenState records that open() was called.
 */
package com.framework.wujun.viewgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 两屏布局：第一个子View在下，第二个子View在上；open()把上层滑开露出下层
 */
public class FlipperLayout extends ViewGroup {

	private static final int DURATION = 300;

	public interface OnOpenListener {
		void open();
	}

	private Scroller mScroller;
	// 0 未打开 1 已打开
	private int mScreenState = 0;

	public FlipperLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public int getScreenState() {
		return mScreenState;
	}

	/**
	 * 上层向右滑开，留五分之一宽在屏幕边
	 */
	public void open() {
		// With fewer than two children there is nothing to slide, and the state stays 0.
		if (getChildCount() < 2)
			return;
		mScreenState = 1;
		View top = getChildAt(1);
		int from = (int) top.getTranslationX();
		// Example: a width of 1000 with the top layer at 0 moves it 800 px over 300 ms, leaving
		// 200 px of it on screen.
		mScroller.startScroll(from, 0, getWidth() * 4 / 5 - from, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller serves only as a timer and interpolator; the layout's own scroll never
			// changes.
			getChildAt(1).setTranslationX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly this layout's size, whatever its layout params ask for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
