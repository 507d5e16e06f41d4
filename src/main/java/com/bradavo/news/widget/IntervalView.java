/*
 * Draws a vertical bar down the middle of the view and a filled dot near its top, both in one
 * paint color that setColor changes and redraws.
 */
package com.bradavo.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 专题列表每行左边的间隔标记：一条竖线和上端一个圆点
 */
public class IntervalView extends View {
	private Paint mPaint;

	public IntervalView(Context context) {
		super(context);
		init();
	}

	public IntervalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GRAY);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		// Example: a 20 by 60 view gives r = 5, a bar about 1.7 px wide over the full height, and
		// a dot of radius 5 centered at y = 10; the bar is never thinner than 1 px.
		float r = Math.min(getWidth(), getHeight()) / 4f;
		float line = Math.max(1f, r / 3);
		canvas.drawRect(cx - line / 2, 0, cx + line / 2, getHeight(), mPaint);
		canvas.drawCircle(cx, r * 2, r, mPaint);
	}
}
