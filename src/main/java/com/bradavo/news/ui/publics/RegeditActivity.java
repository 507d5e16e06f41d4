/*
 * Runs the registration screen. It checks the name, the password and the repeated password, then
 * posts them with the device id and sex through fromHttpData. The reply comes back on mHandler. On
 * status 0 the new name is stored as Username, the saved password is cleared, the server message
 * is shown and the screen closes. Otherwise only the server message is shown.
 */
package com.bradavo.news.ui.publics;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.Map;

public class RegeditActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RegeditActivity.class.getName();
	int mTitle_bar_color = Color.RED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regedit);
		this.InitView();
		super.onCreate(savedInstanceState);
	}

	private void InitView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.regedit:
			if (CheckData()) {
				showLoading(findViewById(R.id.root), "正在注册");
				SendServiceData();
			}
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure returns. An empty name gets its own message; a
	 * name like "a" (1 character) gets the 2-to-16 message. The password must be 4 to 16
	 * characters, and the confirmation must match it.
	 */
	private boolean CheckData() {
		int username_length = ((EditText) UIS
				.findViewById(this, R.id.reagedit_name)).getText().toString()
				.trim().length();
		
		if (username_length ==0) {
			((EditText) UIS.findViewById(this, R.id.reagedit_name))
					.requestFocus();
					((EditText) UIS.findViewById(
							this, R.id.reagedit_name)).setError("平台帐号长度至少为2位字符");
			return false;
		} else if (username_length < 2 || username_length > 16) {
			((EditText) UIS.findViewById(this, R.id.reagedit_name))
					.requestFocus();
					((EditText) UIS.findViewById(
							this, R.id.reagedit_name)).setError("请输入2至16位字符");
			return false;
		} else {
				String reagedit_pass = ((EditText) UIS.findViewById(this, R.id.reagedit_pass)).getText().toString()
				.trim();
				int reagedit_pass_length = reagedit_pass.length();
			if ((reagedit_pass_length < 4) || (reagedit_pass_length > 16)) {
				((EditText) UIS.findViewById(this, R.id.reagedit_pass))
						.requestFocus();
						((EditText) UIS.findViewById(
								this, R.id.reagedit_pass)).setError("请输入4至16位字符");
				return false;
			} else {
				String reagedit_repass = ((EditText) UIS.findViewById(this,
						R.id.reagedit_repass)).getText().toString().trim();
				
				// Both sides are trimmed, so surrounding spaces do not cause a mismatch.
				if (!reagedit_pass.equals(reagedit_repass)) {
					((EditText) UIS.findViewById(this, R.id.reagedit_repass))
							.requestFocus();
							((EditText) UIS.findViewById(
									this, R.id.reagedit_repass)).setError("两次密码不一致");
					return false;
				} else {
					return true;
				}
			}
		}
	}

	protected void SendServiceData() {
		String reagedit_name = ((EditText) UIS.findViewById(this,
				R.id.reagedit_name)).getText().toString().trim();
		String reagedit_pass = ((EditText) UIS.findViewById(this,
				R.id.reagedit_pass)).getText().toString().trim();
		// Sex is sent as 0 when the man button is checked and 1 otherwise, including when neither
		// button is checked.
		int sex = ((RadioButton) UIS.findViewById(this, R.id.man)).isChecked() ? 0
				: 1;
		String phone_id = AndroidHelp.getDeviceID(this);
		// The 3 is only an initial capacity; the map grows to hold all four entries.
		Map map = new HashMap(3);
		map.put("phone_id", phone_id);
		map.put("user_name", reagedit_name);
		map.put("password", reagedit_pass);
		map.put("sex", sex + "");
		fromHttpData("https://portal.example/micro/sendUserReg.php", map, mHandler, false);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RESULTSERVICE:
				hiddenLoading();
				// A null msg.obj stands for a failed request and is reported as a network error.
				Map map = (Map) msg.obj;
				setHttpDate(map);
				break;

			}
			super.handleMessage(msg);
		};
	};

	protected void setHttpDate(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			// status and msg must be present in the reply, or toString throws. The server's msg is
			// shown in both branches.
			int status = Integer.parseInt(map.get(
					"status").toString());
			if (status == 0) {
				String lastusername = ((EditText) UIS.findViewById(this,
						R.id.reagedit_name)).getText()
						.toString().trim();
				// The trimmed name, matching what was sent, is stored as the Username value.
				UserMode.setValueByKey(this,
						"Username", lastusername);
				// 新帐号: 不留别人保存的密码, 也不替用户保存密码
				UserMode.setValueByKey(this,
						"Userpass", null);
				String msg = map.get("msg")
						.toString();
				showMsg(msg);
				exitActivity();
			} else {
				String msg = map.get("msg")
						.toString();
				showMsg(msg);
			}
		}

	}

	@SuppressLint("NewApi")
	private void exitActivity() {
		finish();
		// Uses the same roll and roll_down exit animation as the login screen.
		overridePendingTransition(R.anim.roll, R.anim.roll_down);

	}

}
