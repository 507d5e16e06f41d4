/*
 * Tests MediaPlayerHelp, which downloads an mp3 URL into a cache file under a given directory and
 * reports each step to a callback. That callback carries status codes, download progress, play
 * position and end. The help then plays the file with Robolectric's shadow MediaPlayer. Each test
 * records the callbacks as strings in calls and asserts their order. The player only receives a
 * file descriptor, so setup maps descriptors back to paths, letting the shadow find the cache
 * file's registered duration.
 */
package com.bradavo.news.ui.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.bradavo.news.TestHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerHelpTest {

	static final String MP3 = "http://news.example/files/sound.mp3";
	/**
	 * Length of the stub file read relative to the working directory; File.length gives 0 if that
	 * file is absent.
	 */
	static final long SIZE = new File("../stubs/files/sound.mp3").length();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	String savedir, cached;
	/**
	 * The instance from getEntity is reused. Each test installs its own callback, and close()
	 * destroys the instance afterwards.
	 */
	MediaPlayerHelp help = MediaPlayerHelp.getEntity();
	/**
	 * A synchronized list, since the test reads it while download callbacks may still be adding to
	 * it.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void speaker() throws Exception {
		// The path is canonical because path() returns the resolved target of a /proc link; a
		// non-canonical temp path would not match the DataSource registered for cached.
		savedir = dir.getRoot().getCanonicalPath() + "/";
		// hashCode can be negative, giving a name like "-123.mp3"; the chunked test builds its
		// file name the same way.
		cached = savedir + MP3.hashCode() + ".mp3"; // 助手的缓存文件名
		// 播放器拿到的是文件描述符: 由 /proc/self/fd 找回文件路径, 缓存文件登记为 1.5 秒的音频
		DataSource.setFileDescriptorTransform((fd, offset) -> path(fd));
		// Registers 1500 ms of audio with no preparation delay; playerErrorIsReported replaces
		// this with 5000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new MediaInfo(1500, 0));
		help.setCall(new MediaPlayerHelp.onMediaPlayerCallBack() {
			public void playStatus(int id) {
				calls.add("status " + id);
			}

			public void downing(long countSumSize, long sumSize) {
				calls.add("down " + countSumSize + "/" + sumSize);
			}

			public void nowPlay(int startPosition, int length) {
				calls.add("now " + startPosition + "/" + length);
			}

			public void playEnd() {
				calls.add("end");
			}
		});
	}

	@After
	public void close() {
		help.onDestroy();
	}

	static String path(FileDescriptor fd) {
		try {
			Field f = FileDescriptor.class.getDeclaredField("fd");
			f.setAccessible(true);
			// Reads FileDescriptor's private fd number by reflection, then resolves the
			// /proc/self/fd symlink, which only exists on Linux; any failure is rethrown so the
			// test fails.
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void downloaded() {
		// The download is complete once a progress call reports count equal to total, e.g. "down
		// N/N" with N equal to SIZE.
		TestHelp.waitFor(() -> calls.contains("down " + SIZE + "/" + SIZE));
	}

	@Test
	public void downloadsWithProgressPlaysEarlyAndEnds() {
		assertTrue(help.play(savedir, MP3));
		// "status -1" comes first, before any progress, while the file is still being fetched.
		assertEquals("status -1", calls.get(0));
		downloaded();
		// 下到 1/40 就开始播: 第一个 "status 0" 之前的进度还没到头
		int play = calls.indexOf("status 0");
		assertTrue(calls.toString(), play > 0 && calls.get(play - 1).startsWith("down ") && !calls.get(play - 1).equals("down " + SIZE + "/" + SIZE));
		assertEquals(SIZE, new File(cached).length());
		// The player was handed the cache file, not the URL.
		assertEquals(DataSource.toDataSource(cached), shadowOf(help.mPlayer).getDataSource());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Advancing the looper 1000 ms should produce the position report "now 1000/1500"; 500 ms
		// more reaches the 1500 ms end.
		TestHelp.waitFor(() -> calls.contains("now 1000/1500"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(calls.contains("end"));
	}

	@Test
	public void cachedFilePlaysAtOnceThenPausesAndResumes() {
		help.play(savedir, MP3);
		downloaded();
		calls.clear();
		MediaPlayer first = help.mPlayer;
		// With the file already cached, the second play reports one full progress call and starts
		// at once, with no "status -1".
		assertTrue(help.play(savedir, MP3));
		assertEquals(State.END, shadowOf(first).getState()); // 换曲时旧播放器被释放
		assertEquals("[down " + SIZE + "/" + SIZE + ", status 0]", calls.toString());
		assertEquals(State.STARTED, shadowOf(help.mPlayer).getState());

		// Puas reports "status 99" and Play reports "status 0" again.
		help.Puas();
		assertEquals(State.PAUSED, shadowOf(help.mPlayer).getState());
		help.Play();
		assertEquals(State.STARTED, shadowOf(help.mPlayer).getState());
		assertEquals("[down " + SIZE + "/" + SIZE + ", status 0, status 99, status 0]", calls.toString());
		// 暂停中退出, 播放器也被释放
		help.Puas();
		// The player is captured while paused to show that onDestroy releases it even in that
		// state.
		MediaPlayer second = help.mPlayer;
		help.onDestroy();
		assertEquals(State.END, shadowOf(second).getState());
	}

	/** 播放一秒后出错 (解码或流出错): 报给调用者, 状态停在出错 */
	@Test
	public void playerErrorIsReported() {
		// The longer 5000 ms length keeps playback running when the error is injected.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new MediaInfo(5000, 0));
		help.play(savedir, MP3);
		downloaded();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestHelp.waitFor(() -> calls.contains("now 1000/5000"));
		// Simulates the player reporting an error; the help must pass on "status -2" and keep
		// SYS_ERROR.
		shadowOf(help.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(calls.toString(), calls.contains("status -2"));
		assertEquals(MediaPlayerHelp.PLAYSTATUS.SYS_ERROR, help.getStatus());
	}

	/** 服务器不报长度 (分块传来): 照样下完、播放 */
	@Test
	public void fileWithoutContentLengthDownloadsAndPlays() {
		String url = "http://news.example/files/chunked/sound.mp3";
		String file = savedir + url.hashCode() + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(1500, 0));
		help.play(savedir, url);
		// Without a content length the total is reported as -1, while the count still reaches the
		// full file size.
		TestHelp.waitFor(() -> calls.contains("down " + SIZE + "/-1"));
		assertTrue(calls.toString(), calls.contains("status 0"));
		assertEquals(SIZE, new File(file).length());
	}

	/** 刚开始下载就退出: 下载停下并删掉, 退出后不再有播放器 */
	@Test
	public void destroyRightAfterPlayLeavesNoPlayer() {
		help.play(savedir, MP3);
		help.onDestroy();
		assertNull(help.mPlayer);
		// Destroying at once must leave no player and no partial cache file.
		assertFalse(new File(cached).exists());
	}

	@Test
	public void urlNotEndingInMp3IsRefused() {
		assertFalse(help.play(savedir, "http://news.example/files/clip.mp4"));
		assertTrue(calls.isEmpty());
		// A URL not ending in .mp3 is refused before any callback or file is created.
		assertEquals(0, dir.getRoot().list().length);
	}
}
