package com.framework.wujun.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.TestHelp;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.SelectThemAcitvity;
import com.bradavo.news.ui.news.HomeActivity;
import com.bradavo.news.ui.publics.JoinNewsActivity;
import com.bradavo.news.ui.publics.LoginActivity;
import com.bradavo.news.ui.publics.SendBugActivity;
import com.bradavo.news.ui.publics.UpdateNickActivity;
import com.bradavo.news.ui.publics.UpdatePassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

/**
 * 设置页 R.raw.mode 各类行
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void homeMoreOpensSettingsWhereEveryRowDoesItsPart() throws Exception {
		NewsServer.start();
		TestHelp.bundledDb();
		UserMode.setValueByKey(app, "user_nick", "小明");
		UserMode.setValueByKey(app, "Userpass", "secret");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.more).performClick();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();

		assertEquals(3, ((ViewGroup) set.findViewById(R.id.setting_group)).getChildCount());
		assertEquals("小明", desc(set, "昵称"));
		assertEquals("未登录", desc(set, "积分"));
		assertEquals("******", desc(set, "记住的密码"));
		row(set, "记住的密码").performClick();
		assertNull(shadowOf(set).getNextStartedActivity());

		Object[][] jumps = { { "修改昵称", UpdateNickActivity.class }, { "修改密码", UpdatePassActivity.class },
				{ "主题", SelectThemAcitvity.class }, { "意见反馈", SendBugActivity.class },
				{ "加入我们", JoinNewsActivity.class } };
		for (Object[] jump : jumps) {
			row(set, (String) jump[0]).performClick();
			assertEquals(((Class) jump[1]).getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}
		row(set, "推荐给朋友").performClick();
		Intent sms = shadowOf(set).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("推荐一个新闻客户端给你", sms.getStringExtra("sms_body"));
		row(set, "客服电话").performClick();
		assertEquals("tel:12345678", shadowOf(set).getNextStartedActivity().getDataString());
		row(set, "联系我们").performClick();
		Intent email = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("news@news.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		set.findViewById(R.id.back).performClick();
		assertEquals(true, set.isFinishing());
	}

	@Test
	public void selectOneShowsAndStoresTheIndex() {
		UserMode.setValueByKey(app, "auto_login", "0");
		UserMode.setValueByKey(app, "sound_index", "3");
		SettingActivity set = open();
		assertEquals("开启", desc(set, "自动登录"));
		assertEquals("大", desc(set, "提示音量"));

		row(set, "自动登录").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("1", UserMode.getValueByKey(app, "auto_login"));
		assertEquals("关闭", desc(set, "自动登录"));
	}

	@Test
	public void inputSavesOnlyLengthsInsideTheBounds() {
		SettingActivity set = open();
		assertEquals("未设置", desc(set, "帐号"));
		input(set, "a");
		assertEquals("长度不合法", ShadowToast.getTextOfLatestToast());
		input(set, "abcdefghijklmnopq");
		assertNull(UserMode.getValueByKey(app, "Username"));
		input(set, "ab");
		assertEquals("ab", UserMode.getValueByKey(app, "Username"));
		assertEquals("ab", desc(set, "帐号"));
	}

	@Test
	public void toggleOpensLoginOrClearsTheKey() {
		SettingActivity set = open();
		assertEquals("点击登录", desc(set, "登录"));
		row(set, "登录").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		UserMode.setValueByKey(app, "user_id", "7");
		UserMode.setValueByKey(app, "Userpass", "secret");
		set = open();
		assertEquals("已登录 点击退出", desc(set, "登录"));
		row(set, "登录").performClick();
		assertEquals("", UserMode.getValueByKey(app, "user_id"));
		assertEquals("点击登录", desc(set, "登录"));
		assertNull(shadowOf(set).getNextStartedActivity());

		assertEquals("点击清除", desc(set, "忘记密码"));
		row(set, "忘记密码").performClick();
		assertEquals("", UserMode.getValueByKey(app, "Userpass"));
	}

	private SettingActivity open() {
		Intent intent = new Intent(app, SettingActivity.class).putExtra("raw_xml_id", R.raw.mode);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private void input(SettingActivity set, String text) {
		row(set, "帐号").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String desc(SettingActivity set, String name) {
		return ((TextView) row(set, name).findViewById(R.id.desc)).getText().toString();
	}

	/** 按标题找到设置行 */
	private static View row(SettingActivity set, String name) {
		ViewGroup groups = (ViewGroup) set.findViewById(R.id.setting_group);
		for (int i = 0; i < groups.getChildCount(); i++) {
			ViewGroup rows = (ViewGroup) groups.getChildAt(i).findViewById(R.id.setting_item_group);
			for (int j = 0; j < rows.getChildCount(); j++) {
				View row = rows.getChildAt(j);
				if (name.equals(((TextView) row.findViewById(R.id.title)).getText().toString()))
					return row;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
