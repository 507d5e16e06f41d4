/*
 * Opens category 1 from Home's first button tile and checks its paging: five rows come first, two
 * more are appended by pulling at the end, and pulling at the top puts the first page back. A row
 * click opens the article, or the topic screen for a row with a topic id. The second test stops
 * the server during a footer pull to check that the error keeps the rows. It then restarts the
 * server and checks that a reply arriving after the screen is paused still adds the page.
 */
package com.bradavo.news.ui.news;

import static com.bradavo.news.ui.news.ListScreens.list;
import static com.bradavo.news.ui.news.ListScreens.load;
import static com.bradavo.news.ui.news.ListScreens.pull;
import static com.bradavo.news.ui.news.ListScreens.row;
import static com.bradavo.news.ui.news.ListScreens.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.NewsServer;

/** A category's list (cat 1 has seven items: pages of five and two; 105 is topic 301). */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void categoryTilePagesOnAndOpensItsRows() throws Exception {
		HomeActivity home = ListScreens.home();
		((ScrollLayout) home.findViewById(R.id.scrollLayout_button)).getChildAt(0).findViewById(R.id.item1).performClick();
		NewsListActivity news = ListScreens.next(home, NewsListActivity.class).get();
		assertEquals("1", news.getIntent().getStringExtra("newsid"));
		load(news, 5);
		Map first = row(news, 0);

		pull(news, -300); // footer: page 1 appended
		waitRows(news, 7);
		// Appending a page leaves the existing row objects in place, so the first row is still the
		// same instance.
		assertSame(first, row(news, 0));

		pull(news, 300); // header: page 0 again, in place of the rows
		waitRows(news, 5);
		// The header refresh replaces the rows instead of appending, so the count falls back from
		// 7 to 5.
		assertEquals("101", row(news, 0).get("news_id"));

		// special_id -1 opens the article, another opens its topic
		int topic = -1;
		// Keeps the last row whose special_id is not -1, which the class comment says is item 105
		// in this category.
		for (int i = 0; i < 5; i++)
			if (!"-1".equals(row(news, i).get("special_id")))
				topic = i;
		list(news).performItemClick(null, 0, 0);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("newsid"));
		list(news).performItemClick(null, topic, 0);
		Intent special = shadowOf(news).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("301", special.getStringExtra("newsid"));
	}

	@Test
	public void aFailedReplyKeepsThePage() {
		// Builds the list screen for category 1 straight from its intent helper, without going
		// through Home.
		Intent intent = IntentManager.getNewsListActivity(RuntimeEnvironment.getApplication(), Color.GRAY, "要闻", "", "1", null);
		ActivityController<NewsListActivity> c = Robolectric.buildActivity(NewsListActivity.class, intent).setup();
		NewsListActivity news = c.get();
		load(news, 5);
		// The server is stopped only after the first page is in, so only the footer request fails.
		NewsServer.stop();
		try {
			ShadowToast.reset();
			pull(news, -300);
			String error = news.getString(R.string.net_error);
			TestHelp.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(5, list(news).getAdapter().getCount());
		} finally {
			NewsServer.start();
		}
		pull(news, -300); // page 1 is asked for again; the user leaves before the reply, which still lands
		// Pausing right after the pull checks that the late reply is still applied to the list.
		c.pause();
		waitRows(news, 7);
	}
}
