/*
 * Two helpers shared by the Robolectric tests: bundledDb puts the bundled database where the app
 * reads it, and waitFor pumps the main looper until an asynchronous condition holds. Call
 * bundledDb before building any screen that reads Config.DBPATH.
 */
package com.bradavo.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.config.Config;
import com.framework.wujun.base.unit.FileHelp;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import java.util.function.BooleanSupplier;

/**
 * 测试公用: 等待网络回调投递到主线程
 */
public class TestHelp {

	/** The bundled db at Config.DBPATH, as the splash copies it. */
	public static void bundledDb() throws IOException {
		// The parent directory has to exist before the copy can create the file; mkdirs just
		// returns false when it is already there.
		new File(Config.DBPATHPAR).mkdirs();
		FileHelp.CopyRawResourceFile(RuntimeEnvironment.getApplication(), R.raw.cqtnewsv2, Config.DBPATH);
	}

	/** Idles the main looper until the condition holds (network replies arrive from pool threads). */
	public static void waitFor(BooleanSupplier condition) {
		// One fifteen-second budget for the whole wait, counted from the call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle before checking, so replies already posted by pool threads have run when the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The short sleep gives pool threads time to post their replies between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
