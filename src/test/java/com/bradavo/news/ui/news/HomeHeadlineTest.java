/*
 * Covers the headline card and shake-to-refresh on home. With an accelerometer registered, a
 * strong reading plays the shake sound, animates the icon and replaces the headline with another
 * one from the server; a tap then opens SerchListActivity. Other tests check the toast shown for a
 * tap before any headline has loaded, and that pages under theme 1 still show icons and can
 * animate.
 */
package com.bradavo.news.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.adapter.HomeOnePage;
import com.bradavo.news.ui.adapter.HomeSerchPage;
import com.bradavo.news.ui.adapter.HomeSoundPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.NewsServer;

/**
 * 头条与摇一摇
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHeadlineTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void shakeBringsAnotherHeadlineAndTapOpensIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TestHelp.bundledDb();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer until one is added; home's listener needs
		// one to receive events.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(acc);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final TextView title = (TextView) home.findViewById(R.id.title);
		// Wait for the first headline to arrive from the server before shaking.
		TestHelp.waitFor(() -> title.getText().length() > 0);
		final String first = title.getText().toString();

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 20, 0, 9.8f }).build());
		// soundPool is a private field of home.mSoundHelp, so it is read by reflection to check
		// which sounds were played.
		SoundPool pool = ReflectionHelpers.getField(home.mSoundHelp, "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake_ongoing));
		ImageView icon = (ImageView) home.findViewById(R.id.shake_icon);
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		// The shake succeeded once the title differs from the first headline; the "got" sound
		// follows.
		TestHelp.waitFor(() -> !title.getText().toString().equals(first));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake_get));

		home.findViewById(R.id.shake_group).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(SerchListActivity.class.getName(), list.getComponent().getClassName());
		assertNotNull(list.getStringExtra("newsid"));
	}

	@Test
	public void tapBeforeHeadlineSaysNetworkSlow() {
		// A page built on its own loads no headline, so a tap has nothing to open and must show
		// the "network slow" toast.
		HomeOnePage page = new HomeOnePage(RuntimeEnvironment.getApplication(), null);
		page.getView().findViewById(R.id.shake_group).performClick();
		assertEquals("网络慢,请稍后...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void themeWithoutOwnIconsKeepsLayoutIconsAndShakes() {
		Context app = RuntimeEnvironment.getApplication();
		// Theme 1 is stored before the pages are built, so each page reads it as it is
		// constructed.
		UserMode.setValueByKey(app, "them", "1");
		HomeOnePage one = new HomeOnePage(app, null);
		// The animation is started first, and the shake icon must still have a drawable
		// afterwards.
		one.startSheckIconAnim();
		assertNotNull(((ImageView) one.getView().findViewById(R.id.shake_icon)).getDrawable());
		assertNotNull(((ImageView) new HomeSerchPage(app).getView().findViewById(R.id.serch_button)).getDrawable());
		assertNotNull(((ImageView) new HomeSoundPage(app).getView().findViewById(R.id.img1)).getDrawable());
	}
}
