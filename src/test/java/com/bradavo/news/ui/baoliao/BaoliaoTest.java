/*
 * Exercises the tip-off form WriteBaoliaoActivity end to end: the checks on name, phone and text,
 * photos from the camera or the gallery, voice recording with playback, and upload to NewsServer.
 * There is no camera, gallery or microphone, so photo and record write the file to the path the
 * activity asked for and then deliver the result. The last and assertSame helpers read what the
 * server stored and compare the downloaded attachments byte for byte. open builds a fresh activity
 * before each test; a simulated rotation replaces a, so helpers always read the field rather than
 * keeping a copy.
 */
package com.bradavo.news.ui.baoliao;

import static com.bradavo.news.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.NewsServer;

/** 爆料: 姓名电话检查, 拍照, 录音回放, https 上传 */
@RunWith(RobolectricTestRunner.class)
public class BaoliaoTest {

	/**
	 * Kept so that photo can recreate the activity; after a recreate, a must be fetched again from
	 * it.
	 */
	ActivityController<WriteBaoliaoActivity> c;
	WriteBaoliaoActivity a;

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void open() {
		// The form's attachments go to external storage, which needs to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c = Robolectric.buildActivity(WriteBaoliaoActivity.class).setup();
		a = c.get();
	}

	/** 带照片和录音的爆料经 https 到了服务器 */
	@Test
	public void tipOffWithPhotoAndRecordingReachesServer() throws Exception {
		fill("张三", "13800138000", "路口积水严重");
		File photo = photo(R.id.cat, true);
		File sound = record();
		// The shadow player can only play a path whose media info was registered first; here that
		// is a 3000 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView play = a.findViewById(R.id.soundatt);
		play.performClick();
		// The first click starts playback and shows the pause icon; the second stops it and brings
		// back the play icon.
		assertEquals(R.drawable.sound_paus, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.sound_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// 再录一段, 录完就点空白处取消: 先前那段照样发出
		a.findViewById(R.id.sound).performClick();
		a.findViewById(R.id.luying_group).performClick();
		a.findViewById(R.id.luying_group).performClick();
		a.findViewById(R.id.baoliao_luying).performClick();
		// Lets the recorder panel's delayed close run before sending.
		later(1400);
		a.findViewById(R.id.send).performClick();
		// The upload finishes off the main thread; the activity finishing is the sign that it
		// succeeded.
		waitFor(a::isFinishing);
		assertEquals("爆料成功，谢谢您", ShadowToast.getTextOfLatestToast());
		Map<String, Object> got = last();
		assertEquals("张三", got.get("broke_name"));
		assertEquals("13800138000", got.get("broke_tel"));
		assertEquals("路口积水严重", got.get("broke_desc"));
		List<?> files = (List<?>) got.get("files");
		// The photo comes first and the recording second; the server stores each attachment as a
		// URL that assertSame downloads.
		assertEquals(2, files.size());
		assertSame(photo, files.get(0));
		assertSame(sound, files.get(1));
	}

	/** 姓名 1-12 字, 电话 7-15 位, 文字 4-139 字 (或有附件), 不合格的那一栏被标出, 不发送 */
	@Test
	public void eachCheckMarksItsField() {
		// Each row holds a name, phone and text, plus the field expected to fail: an empty name
		// and a 13-character name, 6- and 16-digit phones, and 3-character text with no
		// attachment.
		String[][] cases = { { "", "13800138000", "路口积水严重", "name" }, { "一二三四五六七八九十一二三", "13800138000", "路口积水严重", "name" },
				{ "张三", "123456", "路口积水严重", "phone" }, { "张三", "1234567890123456", "路口积水严重", "phone" },
				{ "张三", "13800138000", "积水了", "text" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			a.findViewById(R.id.send).performClick();
			// Maps the row's label to the id of the EditText that must carry the error.
			int bad = c[3].equals("name") ? R.id.baoliaoren : c[3].equals("phone") ? R.id.phone : R.id.baoliao_conent;
			for (int id : new int[] { R.id.baoliaoren, R.id.phone, R.id.baoliao_conent })
				assertEquals(c[3], id == bad, ((EditText) a.findViewById(id)).getError() != null);
		}
		// No case may be sent, so the form never closes.
		assertFalse(a.isFinishing());
	}

	/** 只有附件 (相册图片), 没有文字, 也能发; 删掉的录音不发 */
	@Test
	public void onlyAnAttachmentIsEnough() throws Exception {
		// Empty text is accepted here only because a gallery photo is attached.
		fill("李四", "13900139000", "");
		File photo = photo(R.id.potos, false);
		record();
		// Closing the recording hides its group and drops it, so only the photo reaches the
		// server.
		a.findViewById(R.id.sound_close).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.sound_group).getVisibility());
		a.findViewById(R.id.send).performClick();
		waitFor(a::isFinishing);
		assertEquals("爆料成功，谢谢您", ShadowToast.getTextOfLatestToast());
		Map<String, Object> got = last();
		assertEquals("", got.get("broke_desc"));
		List<?> files = (List<?>) got.get("files");
		assertEquals(1, files.size());
		assertSame(photo, files.get(0));
	}

	/** 服务器回了错误: 显示它的消息, 留在本页 */
	@Test
	public void errorReplyShowsItsMessage() throws Exception {
		// A user id the server does not know makes it reply with an error; the unchanged count
		// shows that nothing was stored.
		UserMode.setValueByKey(a, "user_id", "no-such-user");
		fill("王五", "13700137000", "小区门口路灯坏了");
		int before = NewsServer.brokes().size();
		a.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(before, NewsServer.brokes().size());
	}

	private static Map<String, Object> last() {
		List<Map<String, Object>> all = NewsServer.brokes();
		// The most recently stored tip-off; this throws if the server holds none.
		return all.get(all.size() - 1);
	}

	/** 上传到服务器的附件与本地文件一样 */
	private static void assertSame(File local, Object url) throws Exception {
		// url is an attachment address returned by the server, fetched with URL.openStream.
		try (InputStream in = new URL(url.toString()).openStream()) {
			assertTrue(url.toString(), Arrays.equals(Files.readAllBytes(local.toPath()), in.readAllBytes()));
		}
	}

	private void fill(String name, String phone, String text) {
		// Clears errors left by the previous case, so only the marks from this submission are
		// seen.
		for (int id : new int[] { R.id.baoliaoren, R.id.phone, R.id.baoliao_conent })
			((EditText) a.findViewById(id)).setError(null);
		((EditText) a.findViewById(R.id.baoliaoren)).setText(name);
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.baoliao_conent)).setText(text);
	}

	/** 相机/相册是设备: 把图写到它要的位置, 再交回结果 (rotate: 其间转屏, 页面重建) */
	private File photo(int button, boolean rotate) throws Exception {
		a.findViewById(button).performClick();
		// The EXTRA_OUTPUT uri names the file that the activity will read back when the result
		// arrives.
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = new File(((Uri) it.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(f, null);
		if (rotate) {
			// Recreating between the request and the result acts like a rotation: the new instance
			// must still accept the result.
			c.recreate();
			a = c.get();
		}
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_group).getVisibility());
		assertNotNull(((ImageView) a.findViewById(R.id.imageatt)).getDrawable());
		return f;
	}

	/** 点一下开始录音, 一秒多后再点结束; 麦克风是设备, 录音文件由测试写到 app 要的位置 */
	private File record() throws Exception {
		a.findViewById(R.id.sound).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.baoliao_luying).getVisibility());
		a.findViewById(R.id.luying_group).performClick();
		// Both real time and looper time move by 1.7 s before the timer is read, which must then
		// show 00:01.
		Thread.sleep(1700);
		later(1700);
		assertEquals("00:01", ((TextView) a.findViewById(R.id.luying_time)).getText().toString());
		a.findViewById(R.id.luying_group).performClick();
		assertEquals("录音完毕", ((TextView) a.findViewById(R.id.luying_status)).getText().toString());
		// Gives the panel time to close after the "recording finished" status.
		later(1400);
		assertEquals(View.GONE, a.findViewById(R.id.baoliao_luying).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sound_group).getVisibility());
		assertEquals("00:01", ((TextView) a.findViewById(R.id.soud_play_time)).getText().toString());
		// The sound group's tag holds the recording path; with no microphone, the test writes the
		// file there itself.
		File f = new File(a.findViewById(R.id.sound_group).getTag().toString());
		write(f, new byte[] { (byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x7f, (byte) 0xfc });
		return f;
	}

	/**
	 * A null data argument writes an 80x60 JPEG, used for photos; otherwise the given bytes are
	 * written. Parent directories are created first.
	 */
	private static void write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			if (data == null)
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			else
				out.write(data);
		}
	}

	private static void later(long ms) {
		// Advances only the looper clock, running main-thread posts that fall due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
