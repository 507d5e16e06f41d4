/*
 * Checks that picking a theme on the selection screen stores its index under "them" and opens
 * HomeActivity, and that home is then drawn with that theme's resources. A tap on the second child
 * of the third screen picks theme "2", so home must use home_bg2, home_top_item_bg2 and
 * QinHuaThem's first tip colour.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.news.HomeActivity;
import com.bradavo.news.ui.them.QinHuaThem;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.widget.ScrollLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.NewsServer;

/**
 * 选择主题后首页按主题显示
 */
@RunWith(RobolectricTestRunner.class)
public class SelectThemTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void chosenThemeIsSavedAndHomeOpensInIt() throws Exception {
		// Home reads its categories from the database, so the file must be in place before
		// HomeActivity is built.
		TestHelp.bundledDb();
		SelectThemAcitvity select = Robolectric.buildActivity(SelectThemAcitvity.class).setup().get();
		ScrollLayout screens = (ScrollLayout) select.findViewById(R.id.scrollLayout);
		assertEquals(3, screens.getChildCount());
		// Snap first so the third screen (index 2, theme "2") is current when its button is
		// clicked.
		screens.snapToScreen(2);
		((ViewGroup) screens.getChildAt(2)).getChildAt(1).performClick();

		assertEquals("2", UserMode.getValueByKey(select, "them"));
		Intent intent = shadowOf(select).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// getCreatedFromResId reports which drawable resource a background was inflated from, so
		// each theme's image can be told apart.
		assertEquals(R.drawable.home_bg2, shadowOf(home.findViewById(R.id.root).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.home_top_item_bg2,
				shadowOf(home.findViewById(R.id.shake_group).getBackground()).getCreatedFromResId());
		assertEquals(QinHuaThem.home_tip_font_color[0], ((TextView) home.findViewById(R.id.ticp)).getCurrentTextColor());
		// 声音页背景在此主题下是图片, 没有颜色
		assertTrue(ThemManager.isBackImag(home, ThemManager.SOUND_ITME_BG));
	}
}
