/*
 * Checks the feedback screen: a valid message is sent to the local server and the screen closes
 * with a thank-you toast. Too-empty or too-short input is refused on the spot. Over-long input is
 * cut to 140 characters, and the counter shows it.
 */
package com.bradavo.news.ui.publics;

import static com.bradavo.news.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	@Test
	public void feedbackIsSentAndCloses() {
		SendBugActivity bug = Robolectric.buildActivity(SendBugActivity.class).setup().get();
		assertEquals("意见反馈", ((TextView) bug.findViewById(R.id.title)).getText().toString());
		EditText content = bug.findViewById(R.id.comment_conent);
		content.setText("很好用");
		bug.findViewById(R.id.send).performClick();
		// Sending happens off the click, so the test waits for the screen to finish before reading
		// the toast.
		waitFor(bug::isFinishing);
		assertEquals("反馈成功，衷心的谢谢您", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lengthChecks() {
		SendBugActivity bug = Robolectric.buildActivity(SendBugActivity.class).setup().get();
		EditText content = bug.findViewById(R.id.comment_conent);
		bug.findViewById(R.id.send).performClick();
		assertEquals("输入内容不为空", content.getError().toString());
		content.setText("好用");
		bug.findViewById(R.id.send).performClick();
		// Two characters are still refused as too few, while the screen stays open.
		assertEquals("评论字数太少了", content.getError().toString());
		assertFalse(bug.isFinishing());
		// 粘贴 141 字: 留下前 140 字
		String first140 = new String(new char[140]).replace('\0', '长');
		content.setText(first140 + "尾");
		assertEquals(first140, content.getText().toString());
		// Pasting 141 characters leaves 140, and the counter reads 140/140.
		assertEquals("140/140", ((TextView) bug.findViewById(R.id.content_size)).getText().toString());
	}
}
