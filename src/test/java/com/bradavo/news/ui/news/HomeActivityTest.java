/*
 * Checks HomeActivity's two pagers. The top pager has three screens, and the bottom one splits the
 * category rows from the bundled database into screens sized by Number.splitNumber. The test
 * repeats that split from the same table and checks that each screen's last tile shows the right
 * category. It also checks that tapping the first tile opens that category's list, and that the
 * bottom screen is restored when home is built again.
 */
package com.bradavo.news.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.config.Config;
import com.bradavo.news.units.Number;
import com.framework.wujun.base.db.BaseModeMap;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void db() throws Exception {
		// Copied before each test, because home builds its category screens from the database.
		TestHelp.bundledDb();
	}

	@Test
	public void homeBuildsCategoryScreensAndTileOpensItsList() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		ScrollLayout top = (ScrollLayout) home.findViewById(R.id.scrollLayout_top);
		assertEquals(3, top.getChildCount());

		// The same table that home reads, so the expected titles follow the database order.
		List<Map> types = BaseModeMap.getListMap(Config.DBPATH, "select * from " + Config.NEWS_TYPE_TABLENAME);
		Integer[] numbers = Number.splitNumber(home, types.size());
		ScrollLayout button = (ScrollLayout) home.findViewById(R.id.scrollLayout_button);
		assertEquals(numbers.length, button.getChildCount());
		// Indexed by how many tiles a screen has: a screen of n tiles shows its last category in
		// title n. Only screens of two to four tiles are looked up.
		int[] lastTitle = { 0, 0, R.id.title2, R.id.title3, R.id.title4 };
		// the last tile of each screen shows the category at its place in the db
		int start = 0;
		for (int i = 0; i < numbers.length; i++) {
			// For example, a split of {4, 4, 2} gives running totals of 4, 8 and 10, so the
			// screens end at rows 3, 7 and 9.
			start += numbers[i];
			TextView title = (TextView) button.getChildAt(i).findViewById(lastTitle[numbers[i]]);
			assertEquals(types.get(start - 1).get("cat_title"), title.getText().toString());
		}

		button.getChildAt(0).findViewById(R.id.item1).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), list.getComponent().getClassName());
		// The first tile of the first screen carries the first row's cat_id as the "newsid" extra.
		assertEquals(types.get(0).get("cat_id"), list.getStringExtra("newsid"));
	}

	@Test
	public void lastBottomScreenIsShownAgain() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ScrollLayout button = (ScrollLayout) home.findViewById(R.id.scrollLayout_button);
		button.snapToScreen(1);
		// A second home must open on the bottom screen that was current when the first one was
		// left.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(1, ((ScrollLayout) again.findViewById(R.id.scrollLayout_button)).getCurScreen());
	}
}
