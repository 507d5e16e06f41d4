package com.framework.wujun.ui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.bradavo.news.ui.fromwork.R;
import com.framework.wujun.ui.BaseIntentManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivtyTest {

	static final String PAGE = "http://portal.example/micro/article.php?id=101&tu=&tp=x&ty=android";
	static final String LINK = "http://portal.example/micro/article.php?id=102&tu=&tp=x&ty=android";

	static CommonWebViewActivty open(String url, boolean jump) {
		return Robolectric.buildActivity(CommonWebViewActivty.class,
				BaseIntentManage.getWebActivity(RuntimeEnvironment.getApplication(), url, jump)).setup().get();
	}

	/** 页面里点一个链接 */
	static void follow(CommonWebViewActivty a, String url) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void pageLoadsAndPrevNextRefreshStepThroughIt() {
		CommonWebViewActivty a = open(PAGE, true);
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(PAGE);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next).getVisibility());

		follow(a, LINK);
		assertEquals(LINK, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(LINK);

		a.findViewById(R.id.prev).performClick();
		assertEquals(PAGE, web.getUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.next).getVisibility());
		a.findViewById(R.id.next).performClick();
		assertEquals(LINK, web.getUrl());
		a.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		a.findViewById(R.id.prev).performClick();
		a.findViewById(R.id.prev).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void mediaAndTelLinksGoToOtherApps() {
		CommonWebViewActivty a = open(PAGE, true);
		follow(a, "http://news.example/files/clip.MP4");
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		follow(a, "tel:023-55555");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:023-55555", dial.getDataString());
		assertFalse(a.isFinishing());
		assertEquals(PAGE, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());

		// 直接打开的音频交给播放器, 本页关闭
		CommonWebViewActivty sound = open("http://news.example/files/sound.mp3", true);
		assertEquals("audio/mp3", shadowOf(sound).getNextStartedActivity().getType());
		assertTrue(sound.isFinishing());
	}

	@Test
	public void withoutJumpALinkReloadsTheFirstPage() {
		CommonWebViewActivty a = open(PAGE, false);
		follow(a, LINK);
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		// 首页的服务器重定向由 WebView 自己跟随, 不再重载首页
		WebResourceRequest redirect = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { WebResourceRequest.class },
				(p, m, args) -> m.getName().equals("getUrl") ? Uri.parse(LINK) : m.getName().equals("isRedirect"));
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
	}
}
