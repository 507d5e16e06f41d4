/*
 * Starts from the top scroll layout on Home, whose second child holds the search box and whose
 * first child shows a headline. A keyword with spaces around it finds the two matching seed
 * articles. Tapping the headline sends a new intent with a news id and no key, which the open
 * search list handles by searching again from page 0. A keyword made only of spaces sets an error
 * on the field and starts nothing.
 */
package com.bradavo.news.ui.news;

import static com.bradavo.news.ui.news.ListScreens.load;
import static com.bradavo.news.ui.news.ListScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.NewsServer;

/** Search from Home's search page, and the headline's news id. */
@RunWith(RobolectricTestRunner.class)
public class SerchListActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void keywordListsMatchesAndTheHeadlineSearchesAgain() throws Exception {
		HomeActivity home = ListScreens.home();
		ScrollLayout top = (ScrollLayout) home.findViewById(R.id.scrollLayout_top);
		View serch = top.getChildAt(1);
		((EditText) serch.findViewById(R.id.serch_text)).setText(" 城市 ");
		serch.findViewById(R.id.serch_button).performClick();
		ActivityController<SerchListActivity> list = ListScreens.next(home, SerchListActivity.class);
		load(list.get(), 2); // 101 and 105 name it
		assertEquals("105", row(list.get(), 1).get("news_id"));

		// the headline opens the list by its news id; arriving again, it searches from page 0
		View shake = top.getChildAt(0);
		// The headline text loads asynchronously, so the tap waits until it has arrived.
		TestHelp.waitFor(() -> ((TextView) shake.findViewById(R.id.title)).length() > 0);
		shake.findViewById(R.id.shake_group).performClick();
		Intent headline = shadowOf(home).getNextStartedActivity();
		// The headline's intent carries no key, only a news id.
		assertNull(headline.getStringExtra("key"));
		// The new intent goes to the running list instead of building a new one, so the list must
		// replace its rows; the exact count of 1 below fails if they were appended.
		list.newIntent(headline);
		load(list.get(), 1);
		assertEquals(headline.getStringExtra("newsid"), row(list.get(), 0).get("news_id"));
	}

	@Test
	public void aBlankKeywordMarksTheFieldAndOpensNothing() throws Exception {
		HomeActivity home = ListScreens.home();
		View serch = ((ScrollLayout) home.findViewById(R.id.scrollLayout_top)).getChildAt(1);
		EditText text = (EditText) serch.findViewById(R.id.serch_text);
		text.setText("   ");
		serch.findViewById(R.id.serch_button).performClick();
		assertNotNull(text.getError());
		// A null result means no screen was started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
