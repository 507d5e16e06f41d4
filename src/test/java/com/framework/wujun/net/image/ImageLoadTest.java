package com.framework.wujun.net.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bradavo.news.TestHelp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {

	private Application app;
	private String dir;

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void cache() {
		app = RuntimeEnvironment.getApplication();
		dir = app.getCacheDir() + "/";
		// 内存缓存是静态的, 每个测试从空开始
		ImageCache.getEntity(dir);
		ImageCache.reMoveAll();
	}

	private static Bitmap shown(ImageView v) {
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void downloadsThenShowsFromMemoryAndSetsAPlainViewsBackground() throws Exception {
		String url = "http://news.example/files/thumb.png";
		HttpImageView first = new HttpImageView(app);
		first.setImageUrl(url);
		assertNull(shown(first));
		TestHelp.waitFor(() -> shown(first) != null);
		assertEquals(48, shown(first).getWidth());
		assertTrue(new File(dir + url.hashCode() + ".jpg").exists());

		HttpImageView second = new HttpImageView(app);
		second.setImageUrl(url);
		assertEquals(shown(first), shown(second));

		View plain = new View(app);
		new ViewImageHelp(plain, "http://news.example/files/catbg.jpg", dir).start();
		TestHelp.waitFor(() -> plain.getBackground() instanceof BitmapDrawable);
		assertEquals(96, ((BitmapDrawable) plain.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void cacheFileIsUsedWithoutTheNetwork() throws Exception {
		String url = "http://news.example/files/gone.jpg";
		Files.copy(new File("../stubs/files/photo1.jpg").toPath(), new File(dir + url.hashCode() + ".jpg").toPath());
		ImageView view = new ImageView(app);
		new ImageViewHelp(view, url, dir).start();
		assertEquals(64, shown(view).getWidth());
	}

	@Test
	public void httpsLoadsAndOtherSchemesLoadNothing() throws Exception {
		HttpImageView secure = new HttpImageView(app);
		secure.setImageUrl("https://broke-service.example/files/cat.png");
		ImageView helped = new ImageView(app);
		new ImageViewHelp(helped, "https://broke-service.example/files/topic.png", dir).start();
		TestHelp.waitFor(() -> shown(secure) != null && shown(helped) != null);
		assertEquals(48, shown(secure).getWidth());
		assertEquals(96, shown(helped).getWidth());

		String url = "ftp://news.example/files/cat.png";
		HttpImageView view = new HttpImageView(app);
		view.setImageUrl(url);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(view));
		assertFalse(new File(dir + url.hashCode() + ".jpg").exists());
	}
}
