/*
 * Tests the audio news screen. It is opened from the home screen's listen entry with the bundled
 * database and the local server, which supplies three items whose mp3 is registered with the
 * shadow player as 2 s long. Pages in the pager each carry a play button tagged with their index
 * and a status label. Tests tap those buttons and wait for the label, because playback state
 * changes after the click returns. Other checks cover the timing label, per-item comment counts,
 * comment and share intents, the reload on resume, background preparation and error recovery.
 */
package com.bradavo.news.ui.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.ui.comment.NewsCommentListActivity;
import com.bradavo.news.ui.news.HomeActivity;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {

	static final String MP3 = "http://news.example/files/sound.mp3";
	ActivityController<SoundActivity> mController;

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void speaker() {
		// 替身扬声器: 服务器给出的 mp3 地址, 2 秒
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new MediaInfo(2000, 0));
	}

	@After
	public void close() {
		// mController is set only by open(), so every test must call open() or this teardown fails
		// with NullPointerException.
		mController.pause().stop().destroy(); // 停掉计时器, 释放播放器
	}

	/** 首页"听新闻"打开音频页, 等列表到来 */
	private SoundActivity open() throws Exception {
		TestHelp.bundledDb();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ScrollLayout) home.findViewById(R.id.scrollLayout_top)).getChildAt(2).findViewById(R.id.item1).performClick();
		// The intent the home screen started is used to build the sound screen, so it gets the
		// same extras.
		Intent intent = shadowOf(home).getNextStartedActivity();
		mController = Robolectric.buildActivity(SoundActivity.class, intent).setup();
		final SoundActivity sound = mController.get();
		// Idling 300 ms runs delayed main-looper work; the adapter is set only when the item list
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestHelp.waitFor(() -> sound.mViewPager.getAdapter() != null);
		return sound;
	}

	/** 第 n 页: 播放键的 tag 是页号 */
	private static View page(SoundActivity sound, int n) {
		// Pager children are not assumed to be in page order, and only created pages are children,
		// so pages are found by the play button's tag.
		for (int i = 0; i < sound.mViewPager.getChildCount(); i++) {
			View v = sound.mViewPager.getChildAt(i);
			// Comparing from Integer.valueOf(n) tolerates a null tag.
			if (Integer.valueOf(n).equals(v.findViewById(R.id.play).getTag()))
				return v;
		}
		throw new AssertionError("no page " + n);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void tap(final SoundActivity sound, int page, final String load) {
		final View v = page(sound, page);
		v.findViewById(R.id.play).performClick();
		TestHelp.waitFor(() -> text(v, R.id.sound_load).equals(load));
	}

	@Test
	public void audioPageListsServerItemsAndPlaysOne() throws Exception {
		final SoundActivity sound = open();
		assertEquals(3, sound.mViewPager.getAdapter().getCount());
		final View page = page(sound, 0);
		assertEquals("城市新地铁线路今日开通", text(page, R.id.title));
		assertEquals("示例日报", text(page, R.id.sound_info));
		assertTrue(text(page, R.id.sound_content).startsWith("今天上午"));
		// The total 00:02 comes from the 2000 ms registered in speaker().
		assertEquals("00:00/00:02", text(page, R.id.sound_time));
		assertEquals("1", text(sound.getWindow().getDecorView(), R.id.comment_count));

		tap(sound, 0, "播放中...");
		assertEquals(State.STARTED, shadowOf(sound.mPlayer).getState());
		assertEquals(DataSource.toDataSource(MP3), shadowOf(sound.mPlayer).getDataSource());
		// The status animation runs while playing and stops on pause.
		assertTrue(((AnimationDrawable) ((ImageView) sound.findViewById(R.id.sound_play_status)).getDrawable()).isRunning());
		// 时间标签跟着播放走
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One second of looper time should move the label to 00:01.
		TestHelp.waitFor(() -> text(page, R.id.sound_time).equals("00:01/00:02"));
	}

	@Test
	public void secondTapPausesThirdResumes() throws Exception {
		SoundActivity sound = open();
		tap(sound, 0, "播放中...");
		tap(sound, 0, "暂停中...");
		assertEquals(State.PAUSED, shadowOf(sound.mPlayer).getState());
		assertEquals("暂停中......", text(sound.getWindow().getDecorView(), R.id.sound_paly_text));
		assertFalse(((AnimationDrawable) ((ImageView) sound.findViewById(R.id.sound_play_status)).getDrawable()).isRunning());
		tap(sound, 0, "播放中...");
		assertEquals(State.STARTED, shadowOf(sound.mPlayer).getState());
	}

	@Test
	public void anotherPageShowsItsCountAndCommentsAndShareAreItsOwn() throws Exception {
		SoundActivity sound = open();
		tap(sound, 0, "播放中...");
		// Switching pages updates the header counts to the second item's. The page that is playing
		// keeps its label, and the other page stays waiting.
		sound.mViewPager.setCurrentItem(1);
		assertEquals("0", text(sound.getWindow().getDecorView(), R.id.sound_comment));
		assertEquals("0", text(sound.getWindow().getDecorView(), R.id.comment_count));
		assertEquals("播放中...", text(page(sound, 0), R.id.sound_load));
		assertEquals("等待播放", text(page(sound, 1), R.id.sound_load));

		sound.findViewById(R.id.comment).performClick();
		Intent comment = shadowOf(sound).getNextStartedActivity();
		assertEquals(NewsCommentListActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen receives the current item's id and type.
		assertEquals("301", comment.getStringExtra("newsid"));
		assertEquals(3, comment.getIntExtra("type", 0));

		sound.findViewById(R.id.share).performClick();
		// Share goes through a chooser, so the actual send intent is inside EXTRA_INTENT.
		Intent send = shadowOf(sound).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("多地迎来今冬首场降雪  http://portal.example/micro/article.php?type=1&id=301&"));
	}

	@Test
	public void anotherItemPlaysAfterOneEndedAndComingBackKeepsOnePagePerItem() throws Exception {
		SoundActivity sound = open();
		tap(sound, 0, "播放中...");
		// 2000 ms of looper time covers the whole track, so the first page shows completed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("播放完成...", text(page(sound, 0), R.id.sound_load));
		sound.mViewPager.setCurrentItem(1);
		tap(sound, 1, "播放中...");
		assertEquals(State.STARTED, shadowOf(sound.mPlayer).getState());

		// 去评论再回来: 列表重新载入
		Object before = sound.mViewPager.getAdapter();
		// Pause and resume stand in for returning from comments; the list is fetched again, so the
		// adapter is replaced by a new object.
		mController.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestHelp.waitFor(() -> sound.mViewPager.getAdapter() != before);
		assertEquals(3, sound.mViewPager.getAdapter().getCount());
		sound.mViewPager.setCurrentItem(2);
		// After the reload, the third item's own count is shown.
		assertEquals("0", text(sound.getWindow().getDecorView(), R.id.comment_count));
	}

	/** 流在后台准备: 点了播放页面照常响应, 显示缓冲中, 准备好(1 秒)才播 */
	@Test
	public void streamIsPreparedWithoutHoldingTheScreen() throws Exception {
		// The second value adds a 1000 ms preparation delay, overriding the one from speaker() for
		// this test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new MediaInfo(2000, 1000));
		SoundActivity sound = open();
		page(sound, 0).findViewById(R.id.play).performClick();
		// idle() runs only tasks already due, so the player is still preparing and the screen
		// shows buffering instead of blocking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PREPARING, shadowOf(sound.mPlayer).getState());
		assertEquals("缓冲中......", text(sound.getWindow().getDecorView(), R.id.sound_paly_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("播放中...", text(page(sound, 0), R.id.sound_load));
	}

	/** 播放出错: 页面显示出错; 换一条照样能播 */
	@Test
	public void streamErrorIsShownAndAnotherItemStillPlays() throws Exception {
		SoundActivity sound = open();
		tap(sound, 0, "播放中...");
		// Simulates the stream's server dying mid-play; the page then shows the error label.
		shadowOf(sound.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals("播放出错...", text(page(sound, 0), R.id.sound_load));
		sound.mViewPager.setCurrentItem(1);
		tap(sound, 1, "播放中...");
		// After the error, another item still plays on a working player.
		assertEquals(State.STARTED, shadowOf(sound.mPlayer).getState());
	}
}
