/*
 * Tests the background push service against the local NewsServer. Started from the splash screen's
 * request, it fetches the newest push, posts exactly one notification that opens the article, and
 * stores the push key under "back"/"last_key". Started again with nothing newer on the server, it
 * posts nothing and keeps the key. Other tests cover the auto_push switch and the boot receiver,
 * which asks for the service only while a network is reported. Every test creates the service
 * through startService, and the @After hook destroys it, so the next test starts fresh.
 */
package com.bradavo.news.backstagestart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.StartActivity;
import com.bradavo.news.ui.news.NewsDetailActivity;
import com.framework.wujun.base.unit.SharedPreferencesHelp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class BackServicesTest {

	private ServiceController<BackServices> mService;

	@BeforeClass
	public static void server() {
		// Every test here talks to this server, so it is started once for the whole class.
		NewsServer.start();
	}

	@After
	public void stopService() {
		// isRun 是静态的: 每个测试结束都要停掉服务
		if (mService != null)
			mService.destroy();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager nm() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void startService(Intent intent) {
		// create() runs onCreate, which is where the tested service does its work; the service is
		// not bound here.
		mService = Robolectric.buildService(BackServices.class, intent).create();
	}

	/** The service's replies can't be seen when nothing comes of them: give them time. */
	private static void idleFor(long ms) throws InterruptedException {
		// Unlike TestHelp.waitFor, this always spends the full time, because the tests that use it
		// assert that nothing happened, and absence can't be polled for.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void newerPushBecomesOneNotificationThatOpensTheArticle() throws Exception {
		UserMode.setValueByKey(app(), UserMode.USERNAME, "demo");
		UserMode.setValueByKey(app(), UserMode.USERPASS, "demo123");
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The splash asks for the service by intent; resolving that intent through the package
		// manager checks that the manifest maps it to BackServices.
		Intent asked = shadowOf(start).getNextStartedService();
		assertEquals(BackServices.class.getName(),
				app().getPackageManager().resolveService(asked, 0).serviceInfo.name);
		startService(asked);
		// onBind must return a binder that asInterface turns into a local Stub, meaning the
		// in-process implementation.
		assertTrue(BackService.Stub.asInterface(mService.get().onBind(asked)) instanceof BackService.Stub);

		// Exactly one notification is expected: the newest push only, not one per item on the
		// server.
		TestHelp.waitFor(() -> shadowOf(nm()).size() == 1);
		Notification n = shadowOf(nm()).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_launcher, n.icon);
		assertEquals("示例新闻", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新地铁线路今日开通", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("newsid"));
		// The second round relies on this stored "2": the server has nothing newer than it.
		assertEquals("2", SharedPreferencesHelp.getKey(app(), "back", "last_key"));

		// 第二轮: 服务器没有比 2 更新的推送
		mService.destroy();
		// Cleared so that the zero count below reflects only the second run.
		nm().cancelAll();
		startService(asked);
		idleFor(1500);
		assertEquals(0, shadowOf(nm()).size());
		assertEquals("2", SharedPreferencesHelp.getKey(app(), "back", "last_key"));
	}

	@Test
	public void autoPushOffAsksNothing() throws Exception {
		// A value of "1" in auto_push turns pushing off; the still-null last_key shows that no
		// reply was handled.
		UserMode.setValueByKey(app(), "auto_push", "1");
		startService(new Intent(BackService.class.getName()));
		idleFor(1000);
		assertEquals(0, shadowOf(nm()).size());
		assertNull(SharedPreferencesHelp.getKey(app(), "back", "last_key"));
	}

	@Test
	public void bootStartsTheServiceOnlyWithANetwork() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With the shadow's default network state, a boot broadcast yields a start request
		// carrying the BackService action.
		assertEquals(BackService.class.getName(), shadowOf(app()).getNextStartedService().getAction());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mark both mobile and wifi as disconnected; after that, neither boot nor a configuration
		// change may ask for the service.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
