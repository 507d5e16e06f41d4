/*
 * Drives the account screens (login, registration, nickname change and password change) against
 * the local news server, checking field errors, toasts, whether each screen finishes, and what
 * UserMode keeps under keys such as "Username", "Userpass", "user_id" and "auto_login". Field
 * validation runs without a request, so those steps click and assert at once. Steps that reach the
 * server go through clickAndWait and end on a toast. The first test follows one new account from
 * registration through a password change to a second login, so its steps must stay in that order.
 */
package com.bradavo.news.ui.publics;

import static com.bradavo.news.TestHelp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Started once for the class; the login, registration and update requests below all go to this
	 * server.
	 */
	@BeforeClass
	public static void server() {
		NewsServer.start();
	}

	/**
	 * Application context used to read and set UserMode keys directly, without going through a
	 * screen.
	 */
	private Context ctx = RuntimeEnvironment.getApplication();

	private static EditText field(Activity a, int id) {
		// The cast throws ClassCastException if the id names a view that is not an EditText.
		return (EditText) a.findViewById(id);
	}

	/** 点击后等回复: 结束或出了提示 */
	private static void clickAndWait(Activity a, int id) {
		// Resetting first matters: a toast left from an earlier step would end the wait at once,
		// before this click's reply arrives.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Both accepted and refused requests use this helper, so each outcome is expected to show
		// some toast; a reply with no toast would leave the wait running.
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	private static String error(Activity a, int id) {
		CharSequence e = field(a, id).getError();
		// Returns null when the field has no error, so callers can assertNull or compare the
		// message text.
		return e == null ? null : e.toString();
	}

	@Test
	public void registerLoginChangeNickAndPasswordLoginAgain() {
		// The controller is kept so this same login screen can be paused and resumed later, as
		// when coming back from registration.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		// Robolectric only records started activities, so the registration screen is built from
		// the intent the login screen tried to start.
		login.findViewById(R.id.regedit).performClick();
		RegeditActivity reg = Robolectric.buildActivity(RegeditActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// 服务器可能已在别的测试进程里跑着: 名字每次不同
		String name = "新" + System.currentTimeMillis() % 100000000;
		// The time-based name is at most eight digits after one character, e.g. millis ending in
		// 00012345 gives "新12345", which stays inside the 2 to 16 character rule checked in
		// registerChecksAndTakenName.
		field(reg, R.id.reagedit_name).setText(name);
		field(reg, R.id.reagedit_pass).setText("pass1");
		field(reg, R.id.reagedit_repass).setText("pass1");
		clickAndWait(reg, R.id.regedit);
		// A successful registration finishes the registration screen.
		assertTrue(reg.isFinishing());

		// 回到登录: 注册的帐号已填好, 密码没替用户保存
		c.pause().resume();
		// After the resume the login form should hold the new name, with the password empty and
		// nothing stored under "Userpass".
		assertEquals(name, field(login, R.id.username).getText().toString());
		assertEquals("", field(login, R.id.userpass).getText().toString());
		assertNull(UserMode.getValueByKey(ctx, "Userpass"));
		field(login, R.id.userpass).setText("wrong1");
		// A wrong password must keep the screen open and must not store any user_id.
		clickAndWait(login, R.id.login);
		assertFalse(login.isFinishing());
		assertNull(UserMode.getValueByKey(ctx, "user_id"));
		field(login, R.id.userpass).setText("pass1");
		clickAndWait(login, R.id.login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// isLogin turning true is what lets the update screens below skip the login prompt.
		assertTrue(UserMode.isLogin(ctx));

		// No result-returning login intent is needed here because the session from the login above
		// is still stored.
		UpdateNickActivity nick = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
		field(nick, R.id.newnick).setText("小新");
		// The nickname screen's submit button reuses the id updata_pass_button.
		clickAndWait(nick, R.id.updata_pass_button);
		assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
		assertTrue(nick.isFinishing());

		UpdatePassActivity pass = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		field(pass, R.id.old_pass).setText("pass1");
		field(pass, R.id.news_pass).setText("pass2");
		field(pass, R.id.news_repass).setText("pass2");
		clickAndWait(pass, R.id.updata_pass_button);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pass.isFinishing());

		// 用新密码登录, 昵称来自服务器; 没选保存密码, 新密码也不保存
		assertNull(UserMode.getValueByKey(ctx, "Userpass"));
		// Only the password is typed; the name is expected to be filled in already from the stored
		// account.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		field(login, R.id.userpass).setText("pass2");
		clickAndWait(login, R.id.login);
		assertTrue(login.isFinishing());
		// The nickname is read back after a fresh login, so the change must have reached the
		// server.
		assertEquals("小新", UserMode.getValueByKey(ctx, "user_nick"));
	}

	@Test
	public void loginLengthChecks() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds a name, a password and the field that must show an error: "a" is 1
		// character (under 2), the digit string is 17 (over 16), "123" is 3 (under 4), and the
		// last password is 17 (over 16).
		String[][] cases = { { "a", "1234", "username" }, { "12345678901234567", "1234", "username" },
				{ "demo", "123", "userpass" }, { "demo", "12345678901234567", "userpass" } };
		for (String[] k : cases) {
			// Errors are cleared each round so a leftover error from the previous row cannot
			// satisfy this row's assertion.
			field(login, R.id.username).setError(null);
			field(login, R.id.userpass).setError(null);
			field(login, R.id.username).setText(k[0]);
			field(login, R.id.userpass).setText(k[1]);
			// A plain click with no wait: these checks are expected to fail before any request is
			// sent.
			login.findViewById(R.id.login).performClick();
			int id = k[2].equals("username") ? R.id.username : R.id.userpass;
			assertTrue(k[0] + "/" + k[1], error(login, id) != null);
		}
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerChecksAndTakenName() {
		RegeditActivity reg = Robolectric.buildActivity(RegeditActivity.class).setup().get();
		reg.findViewById(R.id.regedit).performClick();
		// Each step fixes the field that just failed and submits again, so the errors come one at
		// a time in field order: empty name, short name, short password, mismatched repeat.
		assertEquals("平台帐号长度至少为2位字符", error(reg, R.id.reagedit_name));
		field(reg, R.id.reagedit_name).setText("a");
		reg.findViewById(R.id.regedit).performClick();
		assertEquals("请输入2至16位字符", error(reg, R.id.reagedit_name));
		field(reg, R.id.reagedit_name).setText("demo");
		field(reg, R.id.reagedit_pass).setText("123");
		reg.findViewById(R.id.regedit).performClick();
		assertEquals("请输入4至16位字符", error(reg, R.id.reagedit_pass));
		field(reg, R.id.reagedit_pass).setText("1234");
		field(reg, R.id.reagedit_repass).setText("1235");
		reg.findViewById(R.id.regedit).performClick();
		assertEquals("两次密码不一致", error(reg, R.id.reagedit_repass));
		// 已有的帐号: 服务器的提示
		field(reg, R.id.reagedit_repass).setText("1234");
		// Every local check now passes, so the request goes out; "demo" is expected to exist
		// already, and the server refuses it.
		clickAndWait(reg, R.id.regedit);
		assertFalse(reg.isFinishing());
		// A refused registration must not store the name.
		assertNull(UserMode.getValueByKey(ctx, "Username"));
	}

	@Test
	public void rememberedVersusForgottenPasswordAndAutoLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		field(login, R.id.username).setText("demo");
		field(login, R.id.userpass).setText("demo123");
		((CheckBox) login.findViewById(R.id.savepass)).setChecked(true);
		clickAndWait(login, R.id.login);
		// With the checkbox ticked, the password is kept under "Userpass".
		assertEquals("demo123", UserMode.getValueByKey(ctx, "Userpass"));

		// 记住的密码填回, auto_login "0" 时半秒后自己登录
		UserMode.setValueByKey(ctx, "user_id", null);
		// Clearing user_id makes the next login screen act as logged out, and the "0" flag arms
		// its delayed self-login.
		UserMode.setValueByKey(ctx, "auto_login", "0");
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo123", field(auto, R.id.userpass).getText().toString());
		assertTrue(((CheckBox) auto.findViewById(R.id.savepass)).isChecked());
		// Advancing the main looper by 500 ms runs the delayed login; waitFor then covers the
		// server reply that finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(auto::isFinishing);
		// user_id holds the id the server returns for the demo account.
		assertEquals("1", UserMode.getValueByKey(ctx, "user_id"));

		// 不勾选: 密码被忘掉
		UserMode.setValueByKey(ctx, "auto_login", null);
		// With auto_login cleared, this screen does not log in by itself. The remembered name and
		// password are still filled in, which is why nothing is typed before the click.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.savepass)).setChecked(false);
		clickAndWait(login, R.id.login);
		// Logging in with the box unticked removes the stored password.
		assertNull(UserMode.getValueByKey(ctx, "Userpass"));
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", field(login, R.id.username).getText().toString());
		assertEquals("", field(login, R.id.userpass).getText().toString());
		// A new screen shows the name but an empty password and an unticked box, so forgetting
		// lasts beyond this login.
		assertFalse(((CheckBox) login.findViewById(R.id.savepass)).isChecked());
	}

	@Test
	public void loginAskedFirstThenPasswordChecks() {
		// 未登录: 先要登录, 取消则关闭
		UpdateNickActivity nick = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
		nick.findViewById(R.id.updata_pass_button).performClick();
		// Local validation runs even while logged out, so the empty-nickname error shows before
		// the login prompt.
		assertEquals("请输入新的昵称", error(nick, R.id.newnick));
		// The login prompt is posted with a delay; idling 800 ms lets it run, showing the toast
		// and starting login for a result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Returning RESULT_CANCELED to the nickname screen makes it close.
		shadowOf(nick).receiveResult(shadowOf(nick).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(nick.isFinishing());

		// 登录成功则留下
		UpdatePassActivity pass = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// The delayed prompt's intent is kept so that the login screen is built as if started for
		// a result, and the same intent is used when handing the result back.
		Intent toLogin = shadowOf(pass).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		field(login, R.id.username).setText("editor");
		field(login, R.id.userpass).setText("editor123");
		clickAndWait(login, R.id.login);
		// The login screen's own result code and data are passed back, and a successful login
		// leaves the password screen open.
		shadowOf(pass).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertFalse(pass.isFinishing());

		pass.findViewById(R.id.updata_pass_button).performClick();
		// The password checks fail in field order: empty current password, empty new password, new
		// password under 4, mismatched repeat.
		assertEquals("当前密码不能为空", error(pass, R.id.old_pass));
		// A wrong current password is not caught locally; it only fails at the server in the
		// request below.
		field(pass, R.id.old_pass).setText("wrong");
		pass.findViewById(R.id.updata_pass_button).performClick();
		assertEquals("新密码不能为空", error(pass, R.id.news_pass));
		field(pass, R.id.news_pass).setText("123");
		pass.findViewById(R.id.updata_pass_button).performClick();
		assertEquals("密码长度至少4位", error(pass, R.id.news_pass));
		field(pass, R.id.news_pass).setText("1234");
		field(pass, R.id.news_repass).setText("4321");
		pass.findViewById(R.id.updata_pass_button).performClick();
		assertEquals("两次密码不一致", error(pass, R.id.news_repass));
		// 当前密码错: 服务器的提示, 不改
		field(pass, R.id.news_repass).setText("1234");
		clickAndWait(pass, R.id.updata_pass_button);
		assertFalse(pass.isFinishing());
		// A refused change stores no password.
		assertNull(UserMode.getValueByKey(ctx, "Userpass"));
	}
}
