/*
 * Checks the main screen: its FlipperLayout holds two children, and the second matches the
 * layout's width. The first back press slides to screen state 1 without finishing. After the slide
 * has run and a frame is drawn, the second child sits at four fifths of the width. A second back
 * press finishes the activity.
 */
package com.example.appfromwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.framework.wujun.viewgroup.FlipperLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTwoScreensBackOpensThenLeaves() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		FlipperLayout root = (FlipperLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, root.getChildCount());
		// A non-zero width confirms that layout has run before widths are compared.
		assertTrue(root.getChildAt(0).getWidth() > 0);
		assertEquals(root.getWidth(), root.getChildAt(1).getWidth());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, root.getScreenState());
		assertFalse(a.isFinishing());
		// 屏幕下一帧: 滑动结束后绘制一次
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View decor = a.getWindow().getDecorView();
		// The decor view is drawn into a bitmap of its own size to stand in for a frame.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// The offset uses integer division, e.g. a 480 px wide layout gives 480 * 4 / 5 = 384.
		assertEquals(root.getWidth() * 4 / 5, (int) root.getChildAt(1).getTranslationX());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// From the opened state, back finishes the activity instead of sliding.
		assertTrue(a.isFinishing());
	}
}
