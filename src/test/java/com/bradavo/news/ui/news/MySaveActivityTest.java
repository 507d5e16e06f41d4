/*
 * Exercises saving an article from the detail screen. A user who is not logged in is sent to
 * login; once logged in, the save button switches its icon, toasts and records the save locally.
 * The article then appears exactly once in the saved list and is gone from it after unsaving. A
 * second test starts with a save recorded only locally and checks that the server's refusal to
 * unsave leaves both the local record and the icon untouched. Each test starts from the bundled
 * database, while the news server is started once for the class.
 */
package com.bradavo.news.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.db.user.action.UserAction;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.publics.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MySaveActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void db() throws Exception {
		TestHelp.bundledDb();
	}

	/**
	 * Reads which drawable resource the save button was last given, so the tests can tell the
	 * saved icon from the unsaved one.
	 */
	static int saveIcon(NewsDetailActivity a) {
		return shadowOf(((ImageButton) a.findViewById(R.id.save)).getDrawable()).getCreatedFromResId();
	}

	/** 列表中这条新闻的位置, 没有为 -1 */
	static int row(ListView list, String news_id) {
		// Scans every adapter row and returns the first match, so callers can look past it for
		// duplicates.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (news_id.equals(((Map) list.getAdapter().getItem(i)).get("news_id")))
				return i;
		return -1;
	}

	@Test
	public void saveAfterLoginShowsInSavedListAndUnsaveRemovesIt() {
		NewsDetailActivity a = NewsDetailActivityTest.open();
		// 未登录: 收藏打开登录页
		a.findViewById(R.id.save).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.username)).setText("demo");
		((EditText) l.findViewById(R.id.userpass)).setText("demo123");
		l.findViewById(R.id.login).performClick();
		// The login reply arrives asynchronously, and the next click needs the logged-in state the
		// detail screen reads.
		TestHelp.waitFor(() -> UserMode.isLogin(a));

		a.findViewById(R.id.save).performClick();
		// The icon changes only after the server replies, so the test waits on it before checking
		// the toast and the local record.
		TestHelp.waitFor(() -> saveIcon(a) == R.drawable.save_ok);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserAction.isSave(a, NewsDetailActivityTest.TITLE));

		// The saved list is built straight from its intent helper rather than from an activity the
		// detail screen started.
		ActivityController<MySaveActivity> c = Robolectric.buildActivity(MySaveActivity.class,
				IntentManager.getMySaveActivity(a, -1)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		// 打开时第一页只取一次, 不会接成两遍
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestHelp.waitFor(() -> row(list, "101") >= 0);
		// Waits a further 500 ms after the row shows up, so that a second copy of the first page,
		// if one were fetched, would have time to be appended before the duplicate check.
		long settled = System.currentTimeMillis() + 500;
		TestHelp.waitFor(() -> System.currentTimeMillis() > settled);
		// Starting just after the first match, any later row with the same id would mean the page
		// was appended twice.
		for (int i = row(list, "101") + 1; i < list.getAdapter().getCount(); i++)
			assertNotEquals("101", ((Map) list.getAdapter().getItem(i)).get("news_id"));
		// The clicked view may be null here; the list needs only the position to start the detail
		// screen.
		list.performItemClick(null, row(list, "101"), 0);
		Intent row = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("101", row.getStringExtra("newsid"));

		// 再点: 取消收藏, 回到收藏列表时已没有这条
		a.findViewById(R.id.save).performClick();
		TestHelp.waitFor(() -> saveIcon(a) == R.drawable.save);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(UserAction.isSave(a, NewsDetailActivityTest.TITLE));
		// Pausing and resuming the saved list makes it fetch again, so the unsaved article must
		// drop out.
		c.pause().resume();
		TestHelp.waitFor(() -> row(list, "101") == -1);
	}

	@Test
	public void refusedUnsaveKeepsTheLocalSave() {
		// A stored user id lets the unsave request go to the server without the login step the
		// first test needed.
		UserMode.setValueByKey(RuntimeEnvironment.getApplication(), "user_id", "1");
		String title = "江边步道改造完工";
		// The save exists only in the local record, so the detail screen opens with the saved
		// icon.
		UserAction.SaveNews(RuntimeEnvironment.getApplication(), title);
		NewsDetailActivity a = NewsDetailActivityTest.open(
				IntentManager.getNewsDetailActivity(RuntimeEnvironment.getApplication(), -1, title, "103"));
		assertEquals(R.drawable.save_ok, saveIcon(a));

		a.findViewById(R.id.save).performClick();
		// The refusal toast comes from the server reply; after it, the local record and the icon
		// must both still say saved.
		TestHelp.waitFor(() -> "没有收藏这条新闻".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UserAction.isSave(a, title));
		assertEquals(R.drawable.save_ok, saveIcon(a));
	}
}
