/*
 * Opens the hot list from home's search page and checks its rows. A news row opens
 * NewsDetailActivity with that row's id, and the topic row opens TopicActivity with the topic's
 * items. ListScreens supplies the home screen, the next started activity and the waits for rows to
 * load.
 */
package com.bradavo.news.ui.hot;

import static com.bradavo.news.ui.news.ListScreens.list;
import static com.bradavo.news.ui.news.ListScreens.load;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.news.HomeActivity;
import com.bradavo.news.ui.news.ListScreens;
import com.bradavo.news.ui.news.NewsDetailActivity;
import com.bradavo.news.ui.news.TopicActivity;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.NewsServer;

/** The hot list (101, 301, 601, 701, and 105, a row of topic 301) from Home's search page. */
@RunWith(RobolectricTestRunner.class)
public class HotListAcitvityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void hotListFromHomeOpensItsRows() throws Exception {
		HomeActivity home = ListScreens.home();
		((ScrollLayout) home.findViewById(R.id.scrollLayout_top)).getChildAt(1).findViewById(R.id.item1).performClick();
		HotListAcitvity hot = ListScreens.next(home, HotListAcitvity.class).get();
		// 5 matches the five rows named in the class comment.
		load(hot, 5);
		// Position 1 is the second row, so the detail must be opened for 301.
		list(hot).performItemClick(null, 1, 0);
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("301", detail.getStringExtra("newsid"));

		// the topic row opens the topic with its items
		list(hot).performItemClick(null, 4, 0);
		load(ListScreens.next(hot, TopicActivity.class).get(), 3);
	}
}
