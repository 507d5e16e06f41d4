/*
 * Covers the photo section: the list screen, writing and uploading a photo, the photo detail
 * screen and the detail fragment. Photos reach WritePotoActivity through a picker or camera intent
 * that names a file in EXTRA_OUTPUT. The tests play the device by writing a JPEG there and handing
 * back the result, then check the preview, the text limits and the upload against the test server.
 * Uploaded bytes are compared with the file's bytes to show that the original file is sent. Each
 * test starts with external storage reported as mounted.
 */
package com.bradavo.news.ui.poto;

import static com.bradavo.news.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.framework.wujun.base.net.HttpHelp;
import com.framework.wujun.net.Analyze;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

/** 随手拍: 列表、详情、碎片、发图 */
@RunWith(RobolectricTestRunner.class)
public class PotoTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Before
	public void sdcard() {
		// Runs before each test, so the screens always see external storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 从相册发一张照片: 下拉后它在列表第一条, 打开它 (可看大图), 顶一下 */
	@Test
	public void postFromPickerThenOpenAndVote() throws Exception {
		PotoListActivity list = Robolectric.buildActivity(PotoListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.list);
		// The list's first page is requested after a delay on the main looper, so the looper is
		// idled past it before polling.
		later(300);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		list.findViewById(R.id.send).performClick();
		// send shows the choice of photo source; choosing the album hides that choice and starts
		// the write screen.
		assertEquals(View.VISIBLE, list.findViewById(R.id.poto_type).getVisibility());
		list.findViewById(R.id.potos).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.poto_type).getVisibility());

		// The write screen is built from the intent the list started, so it gets the extras the
		// list chose.
		WritePotoActivity write = open(WritePotoActivity.class, shadowOf(list).getNextStartedActivity());
		File photo = pick(write, Activity.RESULT_OK);
		((EditText) write.findViewById(R.id.comment_conent)).setText("雨后的彩虹");
		// The counter shows characters typed out of 140, and the text here is 5 characters.
		assertEquals("5/140", ((TextView) write.findViewById(R.id.content_size)).getText().toString());
		write.findViewById(R.id.send).performClick();
		// The screen finishing after the upload reply is the sign that the upload succeeded.
		waitFor(write::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// Calls the header-refresh callback directly instead of dragging.
		list.onHeaderRefresh(list.findViewById(R.id.pulltorefreshview));
		waitFor(() -> "雨后的彩虹".equals(((Map) lv.getAdapter().getItem(0)).get("photo_descs")));
		Map item = (Map) lv.getAdapter().getItem(0);
		// Downloads the stored photo and compares it byte for byte with the picked file, so the
		// upload must send the file unchanged.
		try (InputStream in = new URL(item.get("photo_url").toString()).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
		}
		lv.performItemClick(null, 0, 0);

		PotoDitealActivity detail = open(PotoDitealActivity.class, shadowOf(list).getNextStartedActivity());
		later(300);
		TextView desc = detail.findViewById(R.id.desc);
		TextView good = detail.findViewById(R.id.totalgood);
		waitFor(() -> "雨后的彩虹".equals(desc.getText().toString()));
		assertEquals("0", good.getText().toString());
		assertEquals("0", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
		ImageView img = detail.findViewById(R.id.img);
		img.performClick();
		// Two children: the screen itself and the viewer just added by the tap.
		assertEquals(2, ((RelativeLayout) detail.findViewById(R.id.root)).getChildCount());
		detail.findViewById(R.id.vote).performClick();
		// The vote count updates from the server reply, from 0 to 1.
		waitFor(() -> "1".equals(good.getText().toString()));
		detail.findViewById(R.id.comments).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(item.get("photo_id"), comments.getStringExtra("newsid"));
		// Type 2 marks photo comments, and the photo id travels as newsid.
		assertEquals(2, comments.getIntExtra("type", 0));
	}

	/** 碎片给了照片 id, 挂到页面上就显示这张照片 */
	@Test
	public void fragmentShowsAPhoto() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PotoDitealFragment fragment = new PotoDitealFragment();
		// The photo id is given before the fragment is committed, so it is in place when the
		// fragment loads.
		fragment.setPotoid("2");
		// commitNow attaches the fragment synchronously, so getView is ready on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View v = fragment.getView();
		ImageView img = v.findViewById(R.id.img);
		Drawable placeholder = img.getDrawable();
		// The fragment's request runs after an 800 ms delay on the main looper.
		later(800);
		waitFor(() -> img.getDrawable() != placeholder);
		assertEquals("雪后的公园", ((TextView) v.findViewById(R.id.desc)).getText().toString());
		assertEquals("1", ((TextView) v.findViewById(R.id.totalgood)).getText().toString());
	}

	/** 碎片在它的请求前、或在回复前离开页面: 不出错, 加载框收起 */
	@Test
	public void fragmentLeftBeforeItsRequestOrReply() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A wait of 0 removes the fragment before its delayed request; a wait of 800 removes it
		// after the request and before the reply is handled.
		for (int wait : new int[] { 0, 800 }) {
			PotoDitealFragment fragment = new PotoDitealFragment();
			fragment.setPotoid("2");
			host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
			later(wait);
			host.getFragmentManager().beginTransaction().remove(fragment).commitNow();
			later(800);
		}
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The loading popup must close even when no fragment remains to take the reply.
		waitFor(() -> !loading.isShowing());
	}

	/** 文字 3 到 139 个字才发 */
	@Test
	public void textMustBe3To139() throws Exception {
		WritePotoActivity write = open(WritePotoActivity.class, null);
		pick(write, Activity.RESULT_OK);
		EditText text = write.findViewById(R.id.comment_conent);
		// "ab" is 2 characters and the other string is 140, one more than the limit; both must set
		// an error.
		for (String s : new String[] { "ab", new String(new char[140]).replace('\0', '字') }) {
			text.setText(s);
			// Clearing the error first means that any error after the click comes from this
			// attempt.
			text.setError(null);
			write.findViewById(R.id.send).performClick();
			assertNotNull(s.length() + "", text.getError());
		}
		// Rejected text never reaches the server, so no toast appears.
		assertNull(ShadowToast.getLatestToast());
		// Three characters is the shortest text that is sent.
		text.setText("abc");
		text.setError(null);
		write.findViewById(R.id.send).performClick();
		assertNull(text.getError());
		waitFor(write::isFinishing);
	}

	/** 相机开着时转屏: 不再开相机, 照片照样回来; 大照片抽样预览; 写字时再转屏, 照片还在, 传的是原文件 */
	@Test
	public void cameraPhotoSurvivesRotationAndIsSampledForThePreview() throws Exception {
		ActivityController<WritePotoActivity> c = Robolectric.buildActivity(WritePotoActivity.class, new Intent().putExtra("type", 1)).setup();
		// Type 1 selects the camera, and setup has already launched the capture.
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Recreating while the camera is open acts as a rotation; the new instance must not launch
		// a second capture.
		c.recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		// This is the path the camera was told to write to; the test writes a 2400×1800 JPEG
		// there, as a camera would.
		File f = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result goes to the recreated instance, which must still know the output file.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		Bitmap shown = ((BitmapDrawable) ((ImageView) c.get().findViewById(R.id.att)).getDrawable()).getBitmap();
		// A 2400-wide photo shown 600 wide means the preview was decoded with sampling, here by a
		// factor of 4.
		assertEquals(600, shown.getWidth());
		((EditText) c.get().findViewById(R.id.comment_conent)).setText("转屏后的照片");
		c.get().findViewById(R.id.send).performClick();
		waitFor(c.get()::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Reads page 0 of the photo list from the server directly; the newest photo is its first
		// item.
		Map list = Analyze.AnalyzeResult(HttpHelp.GET("http://news.example/micro/getPhotoList.php?page=0"));
		try (InputStream in = new URL(((Map) ((List) list.get("item_list")).get(0)).get("photo_url").toString()).openStream()) {
			// Compares the upload with the full-size file, which shows that the sampled preview is
			// not what was sent.
			assertTrue(Arrays.equals(Files.readAllBytes(f.toPath()), in.readAllBytes()));
		}
	}

	/** 选图回来但没有能解码的图: 发送后显示服务器的回答, 不卡在加载中 */
	@Test
	public void sendWithoutADecodedPhotoShowsTheReply() throws Exception {
		WritePotoActivity write = open(WritePotoActivity.class, null);
		Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
		// The result is OK but no file was written, so there is nothing to decode.
		shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent());
		((EditText) write.findViewById(R.id.comment_conent)).setText("没有照片");
		write.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
	}

	/** 取消选图就关闭 */
	@Test
	public void cancelledPickCloses() throws Exception {
		WritePotoActivity write = open(WritePotoActivity.class, null);
		// On cancel no file is written and no preview change is checked.
		pick(write, Activity.RESULT_CANCELED);
		assertTrue(write.isFinishing());
	}

	/** 上传回了错误: 显示它的消息, 留在本页 */
	@Test
	public void uploadErrorReplyShowsItsMessage() throws Exception {
		WritePotoActivity write = open(WritePotoActivity.class, null);
		// A user id the server does not know makes the upload reply with an error.
		UserMode.setValueByKey(write, "user_id", "no-such-user");
		pick(write, Activity.RESULT_OK);
		((EditText) write.findViewById(R.id.comment_conent)).setText("街角的猫");
		write.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// An error reply leaves the screen open.
		assertFalse(write.isFinishing());
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 相册是设备: 把图写到它要的位置, 再交回结果 */
	private static File pick(WritePotoActivity write, int result) throws Exception {
		// The picker must be the next activity started for result, so pick is called once for each
		// picker that was started.
		Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The picker, like the camera, names its output file in EXTRA_OUTPUT.
		File f = new File(((Uri) picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (result == Activity.RESULT_OK) {
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				// A small 60×45 JPEG is enough for the preview and the upload.
				Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Kept so the check after the result can compare by identity and see that a new preview
		// was set.
		Drawable before = ((ImageView) write.findViewById(R.id.att)).getDrawable();
		shadowOf(write).receiveResult(picker, result, new Intent());
		if (result == Activity.RESULT_OK)
			assertNotSame(before, ((ImageView) write.findViewById(R.id.att)).getDrawable());
		// The file is returned even on cancel, when nothing was written to it.
		return f;
	}

	private static void later(long ms) {
		// Idles only the main looper; work on other threads still needs waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
