/*
 * Drives the article screen against the test server. Article 101 has an image page, a text page
 * and a video page, read by swiping a flip view whose page label tracks the page shown. The tests
 * cover full-screen image viewing, reloading on resume, video playback, the share and comment
 * intents, the adapter binding each video row to its own clip, a guide popup that shows once, and
 * the web button choosing between the web view and the join page from stored settings. open keeps
 * the last controller in a static field, so a test can pause and resume the screen it opened.
 */
package com.bradavo.news.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.adapter.NewsDetailAdapter;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.comment.NewsCommentListActivity;
import com.bradavo.news.ui.publics.JoinNewsActivity;
import com.framework.wujun.ui.net.CommonWebViewActivty;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

	/**
	 * Title of article 101 in the seed data; the saved-list tests reuse it to check the local save
	 * record.
	 */
	static final String TITLE = "城市新地铁线路今日开通";

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	/** 打开101号新闻(三页: 图片, 文字, 视频), 等文章到达 */
	static NewsDetailActivity open() {
		return open(IntentManager.getNewsDetailActivity(RuntimeEnvironment.getApplication(), -1, TITLE, "101"));
	}

	/**
	 * Replaced on every open call, so it refers only to the most recently opened screen.
	 */
	static ActivityController<NewsDetailActivity> controller;

	static NewsDetailActivity open(Intent intent) {
		controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		return waitLoaded(controller.get());
	}

	/** 等文章载入(每次 onResume 800 毫秒后) */
	static NewsDetailActivity waitLoaded(NewsDetailActivity a) {
		// Idling past the delay lets the request start; the wait then polls until the page label
		// is filled, which the tests take as the sign the article arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		TestHelp.waitFor(() -> text(a, R.id.page).length() > 0);
		return a;
	}

	static String text(NewsDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 pixels in from the right edge, at half the view's height.
		int y = v.getHeight() / 2, x = v.getWidth() - 10;
		// The finger moves right to left: it goes down near the right edge, takes a 40-pixel step
		// to start the drag, then moves to x 20 and lifts at x 10; on a 320-wide view that is 310,
		// 270, 20, 10.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 40 },
				{ MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 10 } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
	}

	/**
	 * The guide counts as showing only if the latest popup is up and is not the loading popup,
	 * which is told apart by its loading_text view.
	 */
	static boolean guideShowing() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() && p.getContentView().findViewById(R.id.loading_text) == null;
	}

	@Test
	public void articleReadsPageByPageWithImageVideoAndShare() {
		NewsDetailActivity a = open();
		assertEquals("1/3", text(a, R.id.page));
		// 种子时间在另一年 (2024): 显示完整日期
		assertTrue(text(a, R.id.time), text(a, R.id.time).matches("示例日报   2024-12-1\\d \\d\\d:\\d\\d"));
		assertTrue(Integer.parseInt(text(a, R.id.comment_count)) >= 2); // 种子数据两条, 其他测试可能再加

		// 图片页: 点图全屏, 关闭按钮回来
		View flip = a.findViewById(R.id.flipviewcontroller);
		View img = flip.findViewById(R.id.img);
		assertEquals(View.VISIBLE, img.getVisibility());
		ViewGroup root = (ViewGroup) a.findViewById(R.id.root);
		int children = root.getChildCount();
		img.performClick();
		img.performClick(); // 连点两下: 只有一个看图层
		assertEquals(children + 1, root.getChildCount());
		// The viewer is appended as the last child of root, so it sits at the old child count.
		ViewGroup viewer = (ViewGroup) root.getChildAt(children);
		// The viewer's second child is used as its close control; clicking it must remove the
		// viewer.
		viewer.getChildAt(1).performClick();
		assertEquals(children, root.getChildCount());

		// 翻页到视频页并播放
		swipeLeft(flip);
		assertEquals("2/3", text(a, R.id.page));
		// 离开再回来: 文章重新载入, 显示的页与页码都回到第一页, 再一起往后翻
		((TextView) a.findViewById(R.id.page)).setText("");
		controller.pause().resume();
		waitLoaded(a);
		assertEquals("1/3", text(a, R.id.page));
		// Checks the content as well as the label, so the flip view itself must be back on the
		// first page.
		assertTrue(((TextView) flip.findViewById(R.id.news_content)).getText().toString().contains("今天上午"));
		swipeLeft(flip);
		assertEquals("2/3", text(a, R.id.page));
		assertTrue(((TextView) flip.findViewById(R.id.news_content)).getText().toString().contains("开通首日"));
		swipeLeft(flip);
		assertEquals("3/3", text(a, R.id.page));
		flip.findViewById(R.id.playstaut).performClick();
		ShadowVideoView video = shadowOf((VideoView) flip.findViewById(R.id.video));
		assertEquals("http://news.example/files/clip.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		a.findViewById(R.id.share).performClick();
		// Sharing goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith(TITLE) && shared.contains("http://portal.example/micro/article.php?id=101&tu=&tp="));

		a.findViewById(R.id.comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsCommentListActivity.class.getName(), comments.getComponent().getClassName());
		// Type 1 marks news comments; the photo tests expect 2 for photo comments.
		assertEquals(1, comments.getIntExtra("type", 0));
	}

	/** 两个视频行都已绑定: 各自播放自己的视频; 视频行复用给文字行时不留播放层 */
	@Test
	public void eachVideoRowPlaysItsOwnVideo() {
		// Three pages: two with distinct clips, and a last one with an empty video field that
		// should bind as a text-only row.
		List<Map> pages = new ArrayList<Map>();
		for (String video : new String[] { "http://news.example/files/a.mp4", "http://news.example/files/b.mp4", "" }) {
			Map<String, String> page = new HashMap<String, String>();
			page.put("news_descs", "页");
			page.put("news_img", "");
			page.put("news_video", video);
			pages.add(page);
		}
		NewsDetailAdapter adapter = new NewsDetailAdapter(RuntimeEnvironment.getApplication(), 320, 480, null);
		adapter.setList(pages);
		// Both rows are bound before either one plays, so a shared player would give the first row
		// the second clip.
		View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
		first.findViewById(R.id.playstaut).performClick();
		assertEquals("http://news.example/files/a.mp4", shadowOf((VideoView) first.findViewById(R.id.video)).getVideoURIString());
		second.findViewById(R.id.playstaut).performClick();
		assertEquals("http://news.example/files/b.mp4", shadowOf((VideoView) second.findViewById(R.id.video)).getVideoURIString());
		// Passing the first row as convertView makes the adapter reuse it for the text page, and
		// its play group must then be hidden.
		assertEquals(View.GONE, adapter.getView(2, first, null).findViewById(R.id.playgroup).getVisibility());
	}

	@Test
	public void guideShowsOnlyOnce() {
		NewsDetailActivity a = open();
		assertTrue(guideShowing());
		// Clicking the popup's content dismisses the guide.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		assertFalse(guideShowing());
		// Opening a second screen checks that the first showing is remembered beyond the activity
		// that showed it.
		open();
		assertFalse(guideShowing());
	}

	@Test
	public void webOpensWebViewOrJoinPageByIfCloseAndUserType() {
		NewsDetailActivity a = open();
		// With if_close 0, the web button opens the web view with the article link and the jump
		// flag set.
		UserMode.setValueByKey(a, "if_close", "0");
		a.findViewById(R.id.web).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebViewActivty.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith("http://portal.example/micro/article.php?id=101&tu=&tp="));
		assertTrue(web.getBooleanExtra("jump", false));

		// With if_close 1 and the default user type, the join page opens instead; the next
		// assertion confirms that the default is 0.
		UserMode.setValueByKey(a, "if_close", "1");
		a.findViewById(R.id.web).performClick();
		assertEquals(JoinNewsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", UserMode.getValueByKey(a, "user_type"));

		// With user_type 1, the web view opens again even though if_close is still 1.
		UserMode.setValueByKey(a, "user_type", "1");
		a.findViewById(R.id.web).performClick();
		assertEquals(CommonWebViewActivty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
