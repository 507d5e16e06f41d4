/*
 * Shared helpers for the list-screen tests: they open Home on the bundled database, follow the
 * last started intent into the next screen, let the main looper run past the first-page delay and
 * poll until the adapter holds an expected row count, and drive pull-to-refresh with synthetic
 * touches. Every helper reads the list through the view with id list, so a screen must use that id
 * for load, waitRows, row and pull to work. The expected order is to build the screen, load it,
 * then pull and waitRows.
 */
package com.bradavo.news.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * 列表界面测试公用: 打开下一个界面, 等第一页, 拉动列表
 */
public class ListScreens {

	/**
	 * The bundled database has to be in place before Home is built, because setup runs the
	 * activity through onResume at once.
	 */
	public static HomeActivity home() throws Exception {
		TestHelp.bundledDb();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The screen that from asked for last, started with that intent. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen asked for a different activity than the test expects, rather
		// than building the wrong one.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The lists ask for their first page 300 ms after onCreate; waits for rows rows. */
	public static void load(Activity a, int rows) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitRows(a, rows);
	}

	public static void waitRows(Activity a, int rows) {
		// The count must match exactly, so a list that overshoots, for example 10 rows where 7
		// were expected, never satisfies the wait.
		TestHelp.waitFor(() -> list(a).getAdapter().getCount() == rows);
		// The extra 100 ms lets work posted to the main looper after the adapter change run before
		// the test looks at rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	public static Map row(Activity a, int i) {
		return (Map) list(a).getAdapter().getItem(i);
	}

	/** Scrolls to the list's top (dy &gt; 0) or end (dy &lt; 0), then a finger on the PullToRefreshView moves by dy and lifts. */
	public static void pull(Activity a, int dy) {
		// Selecting the first or last row puts the list at the edge the drag starts from; the 100
		// ms idle lets that selection lay out.
		list(a).setSelection(dy > 0 ? 0 : list(a).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View v = a.findViewById(R.id.pulltorefreshview);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Worked through with dy = -300 and a centre y of 400, the finger goes 400, 370, 100, 100:
		// the first 30-pixel step sets the direction, the second carries the full distance, and
		// the lift happens where it ended.
		float[] ys = { y, y + Math.signum(dy) * 30, y + dy, y + dy };
		// All events share the down time t and are 20 ms apart, so the view sees them as one
		// gesture.
		for (int i = 0; i < actions.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0));
	}
}
