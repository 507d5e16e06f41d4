package com.framework.wujun.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.news.TestHelp;
import com.bradavo.news.ui.fromwork.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class UpdataActivityTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void card() {
		// 设备上的存储卡: 已插入, 带 Android 目录
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
	}

	private static UpdataActivity open(String url) {
		Intent intent = new Intent().putExtra("apkurl", url).putExtra("apkname", "示例新闻2.0")
				.putExtra("apkdesc", "修复了一些问题");
		return Robolectric.buildActivity(UpdataActivity.class, intent).setup().get();
	}

	private static String text(UpdataActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsWithProgressThenAsksToInstall() {
		UpdataActivity a = open("http://news.example/files/app.apk");
		assertEquals("准备示例新闻2.0", text(a, R.id.installation_title));
		assertEquals("修复了一些问题", text(a, R.id.desc));

		a.findViewById(R.id.submit).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
		TestHelp.waitFor(a::isFinishing);
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());
		assertEquals("下载进度为:100%", text(a, R.id.progress_info));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android"), apk.getParentFile());
		assertEquals(new File("../stubs/files/app.apk").length(), apk.length());
	}

	@Test
	public void failedDownloadSaysSoAndShowsTheButton() {
		UpdataActivity a = open("http://news.example/files/none.apk");
		a.findViewById(R.id.submit).performClick();
		TestHelp.waitFor(() -> a.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		assertEquals("下载失败请重新尝试", text(a, R.id.installation_info));
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void missingUrlOrNameCloses() {
		assertTrue(open(null).isFinishing());
		Intent noName = new Intent().putExtra("apkurl", "http://news.example/files/app.apk");
		assertTrue(Robolectric.buildActivity(UpdataActivity.class, noName).setup().get().isFinishing());
	}

	@Test
	public void noCardOrNoNetworkSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpdataActivity a = open("http://news.example/files/app.apk");
		assertEquals("无存储卡,请先插入存储卡", text(a, R.id.installation_info));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.submit).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("请注意您的网络不可用", text(open("http://news.example/files/app.apk"), R.id.installation_info));

		// 只有 wifi 的平板: 没有移动网络
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("", text(open("http://news.example/files/app.apk"), R.id.installation_info));
	}

	@Test
	public void downloadDoneWhileAwayInstallsOnReturn() {
		Intent intent = new Intent().putExtra("apkurl", "http://news.example/files/app.apk").putExtra("apkname", "示例新闻2.0");
		ActivityController<UpdataActivity> c = Robolectric.buildActivity(UpdataActivity.class, intent).setup();
		UpdataActivity a = c.get();
		a.findViewById(R.id.submit).performClick();
		c.pause().stop();
		TestHelp.waitFor(() -> a.mRunable == null);
		assertFalse(a.isFinishing());
		c.start().resume();
		assertTrue(a.isFinishing());
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
	}
}
