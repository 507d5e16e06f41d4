/*
 * Drives the splash screen with no database on disk. Setup must write the default settings, copy
 * the bundled database and ask for the background service. After about two seconds it must open
 * HomeActivity and finish itself.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bradavo.news.backstagestart.BackService;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.news.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void splashWritesDefaultsCopiesDbAsksServiceAndOpensHome() {
		// The file is deleted first, so a non-empty file afterwards proves the splash copied it
		// itself.
		new File(Config.DBPATH).delete();
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		assertEquals("0", UserMode.getValueByKey(activity, "auto_login"));
		assertEquals("0", UserMode.getValueByKey(activity, "if_close"));
		assertEquals("yes", UserMode.getValueByKey(activity, "default_sys"));
		assertTrue(new File(Config.DBPATH).length() > 0);
		assertEquals(BackService.class.getName(), shadowOf(activity).getNextStartedService().getAction());

		// Nothing has started at 1900 ms, and home has started by 2100 ms, so the splash delay
		// falls between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The splash finishes as it hands over, so Back from home does not return to it.
		assertTrue(activity.isFinishing());
	}
}
