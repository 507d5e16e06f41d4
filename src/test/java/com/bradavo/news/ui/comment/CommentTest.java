/*
 * Tests the comment screens against NewsServer: writing a comment and replying inline from the
 * list, the length checks and server errors in WriteCommentActivity, the login checks in the
 * inline reply box, and separate lists per content type with five-item pages. openList builds the
 * list through IntentManager and then calls waitLoaded, which blanks the total counter and waits
 * for a reload to fill it again. Counts are compared with a value read before each change rather
 * than with fixed numbers.
 */
package com.bradavo.news.ui.comment;

import static com.bradavo.news.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.publics.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	/**
	 * The application context, used for preferences and for building intents.
	 */
	private Context ctx = RuntimeEnvironment.getApplication();

	/** 打开评论列表并等它载入 */
	private ActivityController<NewsCommentListActivity> openList(String newsid, int type) {
		ActivityController<NewsCommentListActivity> c = Robolectric.buildActivity(NewsCommentListActivity.class,
				IntentManager.getNewsCommentActivity(ctx, -1, newsid, type)).setup();
		waitLoaded(c.get());
		return c;
	}

	private void waitLoaded(NewsCommentListActivity list) {
		TextView count = list.findViewById(R.id.totalcomment);
		// Blank the counter first, so a value left by an earlier load can't satisfy the wait.
		count.setText("");
		// Let 300 ms of looper time pass so the posted load starts, then poll until the counter is
		// refilled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> count.getText().length() > 0);
	}

	private TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	@Test
	public void writeACommentThenReplyToIt() {
		UserMode.setValueByKey(ctx, "user_id", "1");
		ActivityController<NewsCommentListActivity> c = openList("1001", 1);
		NewsCommentListActivity list = c.get();
		ListView lv = list.findViewById(R.id.list);
		// Baseline count read from the server's reply, for the +1 and +2 checks further down.
		int before = Integer.parseInt(text(list.getWindow().getDecorView(), R.id.totalcomment).getText().toString());

		list.findViewById(R.id.newcomment).performClick();
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		EditText content = write.findViewById(R.id.comment_conent);
		content.setText("支持");
		// The counter reads length/140; the two-character text gives 2/140.
		assertEquals("2/140", text(write.getWindow().getDecorView(), R.id.content_size).getText().toString());
		write.findViewById(R.id.send).performClick();
		waitFor(write::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

		// 回到列表: onResume 重新载入
		c.pause().resume();
		waitLoaded(list);
		assertEquals(String.valueOf(before + 1), text(list.getWindow().getDecorView(), R.id.totalcomment).getText().toString());
		// The newest comment is at position 0.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("支持", text(row, R.id.comment).getText().toString());
		// A plain comment quotes no source, so its quote area is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.comment_src).getVisibility());

		// 点评论: 内嵌回复
		lv.performItemClick(row, 0, 0);
		EditText reply = list.findViewById(R.id.comment_conent);
		reply.setText("同意");
		list.findViewById(R.id.comment_send).performClick();
		// The inline reply box is removed from the layout once the reply is sent, so looking up
		// its view returns null.
		waitFor(() -> list.findViewById(R.id.comment_conent) == null);
		// A manual header refresh reloads the list; the reply must raise the count to before + 2.
		list.onHeaderRefresh(null);
		waitFor(() -> text(list.getWindow().getDecorView(), R.id.totalcomment).getText().toString()
				.equals(String.valueOf(before + 2)));
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("同意", text(row, R.id.comment).getText().toString());
		assertTrue(text(row, R.id.user).getText().toString().endsWith("回复说:"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_src).getVisibility());
		assertEquals("支持", text(row, R.id.srccomment).getText().toString());
	}

	/** 写评论页: 写上内容发送, 等它关闭 */
	private WriteCommentActivity write(Intent intent, String text) {
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
		((EditText) write.findViewById(R.id.comment_conent)).setText(text);
		// Reset toasts, so the wait sees only the toast from this send.
		ShadowToast.reset();
		write.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return write;
	}

	private static List<Object> comments(ListView lv) {
		List<Object> texts = new ArrayList<Object>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			texts.add(((Map) lv.getAdapter().getItem(i)).get("comment_descs"));
		return texts;
	}

	@Test
	public void lengthBoundsAndErrorReply() {
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
				IntentManager.getWriteCommentActivity(ctx, -1, "1001", 1)).setup().get();
		EditText content = write.findViewById(R.id.comment_conent);
		content.setText("好");
		write.findViewById(R.id.send).performClick();
		// A one-character comment is rejected with an error on the field and is not sent.
		assertEquals("评论字数太少了", content.getError().toString());
		assertFalse(write.isFinishing());
		// 141 characters are typed, but the field keeps only 140, and the counter shows 140/140.
		content.setText(new String(new char[141]).replace('\0', '长'));
		assertEquals(140, content.getText().length());
		assertEquals("140/140", text(write.getWindow().getDecorView(), R.id.content_size).getText().toString());

		// 服务器拒绝: 显示它的提示, 不关闭
		write = write(IntentManager.getWriteCommentActivity(ctx, -1, "9999", 1), "没有的新闻");
		// The unknown news id is rejected by the server; its message is shown as a toast, and the
		// screen stays open.
		assertEquals("没有这条新闻", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	@Test
	public void inlineReplyBranches() {
		NewsCommentListActivity list = openList("101", 1).get();
		ListView lv = list.findViewById(R.id.list);
		// No user_id has been stored in this test, so sending the reply must send the user to
		// login.
		lv.performItemClick(null, 0, 0);
		// 未登录: 打开登录
		((EditText) list.findViewById(R.id.comment_conent)).setText("同意");
		list.findViewById(R.id.comment_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// 注销后 (user_id 为空): 也打开登录
		UserMode.setValueByKey(ctx, "user_id", "");
		list.findViewById(R.id.comment_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// 空回复标记输入框
		UserMode.setValueByKey(ctx, "user_id", "1");
		((EditText) list.findViewById(R.id.comment_conent)).setText(" ");
		list.findViewById(R.id.comment_send).performClick();
		assertEquals("请写填写评论内容", ((EditText) list.findViewById(R.id.comment_conent)).getError().toString());
		// 关闭移除回复框
		list.findViewById(R.id.comment_close).performClick();
		assertNull(list.findViewById(R.id.comment_conent));
	}

	@Test
	public void typesKeepTheirOwnListsAndFooterPages() {
		// The type argument picks the list: 101 as type 1 and type 3 must not share comments, and
		// item 1 as type 2 has its own list.
		List<Object> news = comments(openList("101", 1).get().findViewById(R.id.list));
		List<Object> audio = comments(openList("101", 3).get().findViewById(R.id.list));
		List<Object> photo = comments(openList("1", 2).get().findViewById(R.id.list));
		assertTrue(news.contains("终于通车了！") && !news.contains("听完了，挺好。"));
		assertTrue(audio.contains("听完了，挺好。") && !audio.contains("终于通车了！"));
		assertTrue(photo.contains("拍得真好") && !photo.contains("终于通车了！"));

		// 一页五条, 上拉载入下一页
		for (int i = 1; i <= 6; i++)
			write(IntentManager.getWriteCommentActivity(ctx, -1, "602", 1), "第" + i + "条评论");
		// Six comments were written on 602; with newest first, the first page holds comments 6 to
		// 2.
		NewsCommentListActivity list = openList("602", 1).get();
		ListView lv = list.findViewById(R.id.list);
		assertEquals(5, lv.getAdapter().getCount());
		// A footer refresh loads page two, where the first comment written lands at index 5.
		list.onFooterRefresh(null);
		waitFor(() -> lv.getAdapter().getCount() > 5);
		assertEquals("第1条评论", comments(lv).get(5));
	}
}
