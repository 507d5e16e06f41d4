/*
 * Opens a topic screen through its intent helper and checks topic 301. The header image must be
 * replaced once downloaded, the three rows must come in, and each row's interval mark must be
 * drawn in the colour passed as the title colour. Tapping the image shows a full-screen viewer
 * with a close control, and a row opens its article. An unknown topic id makes the first load fail
 * with the server's message and finishes the screen.
 */
package com.bradavo.news.ui.news;

import static com.bradavo.news.ui.news.ListScreens.list;
import static com.bradavo.news.ui.news.ListScreens.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.ui.IntentManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.NewsServer;

/** Topic 301 (items 103, 107, 201), as a topic row opens it. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
	/**
	 * Colour handed to the screen as its title colour and read back later from a drawn pixel.
	 */
	private static final int TITLE = 0xffc62828;

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	private static TopicActivity open(String special_id) {
		Intent intent = IntentManager.GetNewsTopicActivity(RuntimeEnvironment.getApplication(), TITLE, "专题", special_id);
		return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topicShowsItsImageAndRowsAndOpensThem() {
		TopicActivity topic = open("301");
		ImageView img = (ImageView) topic.findViewById(R.id.topicimg);
		// Kept so the wait can compare by identity, since the download replaces the drawable.
		Drawable placeholder = img.getDrawable();
		load(topic, 3);
		TestHelp.waitFor(() -> img.getDrawable() != placeholder);

		// the interval mark beside each row in the title colour
		View interval = list(topic).getChildAt(0).findViewById(R.id.interval);
		Bitmap drawn = Bitmap.createBitmap(interval.getWidth(), interval.getHeight(), Bitmap.Config.ARGB_8888);
		interval.draw(new Canvas(drawn));
		// The bottom-middle pixel of the mark is sampled, so the mark must cover it in exactly
		// that colour.
		assertEquals(TITLE, drawn.getPixel(interval.getWidth() / 2, interval.getHeight() - 1));

		// a tap shows the image full screen; its close button takes it away
		ViewGroup root = (ViewGroup) topic.findViewById(R.id.root);
		int views = root.getChildCount();
		img.performClick();
		assertEquals(views + 1, root.getChildCount());
		((ViewGroup) root.getChildAt(views)).getChildAt(1).performClick();
		assertEquals(views, root.getChildCount());

		list(topic).performItemClick(null, 0, 0);
		Intent detail = shadowOf(topic).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("newsid"));
	}

	@Test
	public void anErrorOnTheFirstLoadShowsItAndCloses() {
		TopicActivity topic = open("999");
		// The first load is posted 300 ms after onCreate, as the list helpers also assume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestHelp.waitFor(() -> "没有这个专题".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(topic.isFinishing());
	}
}
