/*
 * Runs the login screen. It checks account and password lengths, posts them through fromHttpData,
 * and receives the reply on mHandler as a RESULTSERVICE message. On success it stores the profile
 * fields in the "sys" preferences, returns user_id with RESULT_OK and closes. onResume refills the
 * fields from the saved Username and Userpass. If the saved auto_login flag is "0", a delayed
 * message triggers a login click.
 */
package com.bradavo.news.ui.publics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.SharedPreferencesHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();
	/**
	 * Title bar color passed on to the registration screen.
	 */
	int mTitle_bar_color = Color.RED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		this.InitView();
		
		String auto_login = SharedPreferencesHelp.getKey(getBaseContext(),
				"sys", "auto_login");
		// Only a one-character flag is parsed. "0" starts auto login, and any other digit does
		// nothing.
		if ((auto_login != null) && (auto_login.length()==1)) {
			int al = Integer.parseInt(auto_login);
			if (al == 0) {
				// The delayed message runs after onResume has filled in the saved credentials, so
				// the simulated click submits them.
				mHandler.sendEmptyMessageDelayed(4444, 500);
			}
		}
		super.onCreate(savedInstanceState);
	}

	private void InitView(){
		
	}
	
	/**
	 * The handler is created with the activity, so its messages are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTSERVICE:
				hiddenLoading();
				// A null msg.obj stands for a failed request, and resultService reports it as a
				// network error.
				Map map = (Map) msg.obj;
				resultService(map);
				break;
			case 4444:
				((Button) UIS.findViewById(LoginActivity.this, R.id.login))
						.performClick();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.login:

			if (CheckDate()) {
				showLoading(findViewById(R.id.root), "正在登录..");
				sendServiceLogin();
			}

			break;
		case R.id.regedit:
			Intent intent= IntentManager.getRegeditActivity(this, mTitle_bar_color);
			startActivity(intent);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
			break;
		}
	}

	private void sendServiceLogin() {
		String username = ((EditText) UIS.findViewById(this, R.id.username))
				.getText().toString().trim();
		String userpass = ((EditText) UIS.findViewById(this, R.id.userpass))
				.getText().toString().trim();
		Map map = new HashMap();
		// The account text is sent under the card_id key.
		map.put("card_id", username);
		map.put("password", userpass);
		fromHttpData("https://portal.example/micro/login.php", map, mHandler, true);
	}

	/**
	 * Checks the trimmed lengths: account 2 to 16, password 4 to 16. Only the first failing field
	 * gets focus and an error; for example, account "a" is reported even when the password is also
	 * empty.
	 */
	private boolean CheckDate() {
		int username_length = ((EditText) UIS.findViewById(this, R.id.username))
				.getText().toString().trim().length();
		int userpass_length = ((EditText) UIS.findViewById(this, R.id.userpass))
		.getText().toString().trim().length();
		if (username_length < 2) {
			((EditText) UIS.findViewById(this, R.id.username)).requestFocus();
			((EditText) UIS.findViewById(
					this, R.id.username)).setError("平台帐号长度至少为2位");
		} else if (username_length > 16) {
			((EditText) UIS.findViewById(this, R.id.username)).requestFocus();
			((EditText) UIS.findViewById(
					this, R.id.username)).setError("帐号长度不合法");
		} else if (userpass_length < 4) {
			((EditText) UIS.findViewById(this, R.id.userpass))
					.requestFocus();
					((EditText) UIS.findViewById(
							this, R.id.userpass)).setError("密码长度不合法");
		} else if (userpass_length > 16) {
			((EditText) UIS.findViewById(this, R.id.userpass))
					.requestFocus();
					((EditText) UIS.findViewById(
							this, R.id.userpass)).setError("密码长度不合法");
		} else {
			return true;
		}
			return false;
	}

	protected void resultService(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			// status and msg must both be present. Status 0 means success, and any other value
			// shows the server's msg.
			int status = Integer.parseInt(map.get(
					"status").toString());
			String msg = map.get("msg").toString();
			if (status == 0) {
				// The entered credentials are saved before the fields are read for the profile and
				// the screen closes.
				saveLoginInfo();
				String user_id = map.get("user_id")
						.toString();
				String sex = map.get("sex").toString();
				String visit_count = map.get("visit_count")
						.toString();
				String last_login = map.get("last_login")
						.toString();
				String integration = map.get(
						"integration").toString();
				String user_nick = map.get("nick").toString();
				String user_type = map.get("type").toString();
				LOG.e(TAG, "username=" + user_nick );
				LOG.e(TAG, "user_type=" + user_type );
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "user_id", user_id);
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "sex", sex);
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "visit_count",
						visit_count);
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "last_login",
						DateHelp.formatTime(last_login, true));
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "integration",
						integration);
				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "user_nick",
						user_nick);

				SharedPreferencesHelp.saveKey(getBaseContext(),
						"sys", "user_type",
						user_type);
				// The caller gets the new user_id in the result intent.
				Intent data = new Intent();
				data.putExtra("user_id", user_id);
				setResult(Activity.RESULT_OK, data);
				showMsg("登录成功");
				exitActivity();
			} else {
				showMsg(msg);
			}
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so saved values replace whatever is typed in the fields when the
		// screen comes back.
		fromSystemDate();
		super.onResume();
	}

	/** 从系统中获取上次保存的用户名和密码 */
	private void fromSystemDate() {
		String lastusername = SharedPreferencesHelp.getKey(this,
				"sys",
				"Username");
		if (lastusername != null) {
			((EditText) UIS.findViewById(this, R.id.username))
					.setText(lastusername);
		}
		String lastuserpass = SharedPreferencesHelp.getKey(this,
				"sys",
				"Userpass");
		// The save-password box is only ever ticked here, never cleared, when a saved password
		// exists.
		if (lastuserpass != null) {
			((EditText) UIS.findViewById(this, R.id.userpass))
					.setText(lastuserpass);
			((CheckBox) UIS.findViewById(this, R.id.savepass)).setChecked(true);
		}
	}

	/** 保存登录信息 */
	private void saveLoginInfo() {

		String lastusername = ((EditText) UIS
				.findViewById(this, R.id.username)).getText().toString()
				.trim();
		SharedPreferencesHelp.saveKey(getBaseContext(),
				"sys",
				"Username", lastusername);

		// The password is kept only when the box is ticked. Otherwise it is cleared through
		// UserMode.
		if (((CheckBox) UIS.findViewById(this, R.id.savepass)).isChecked()) {
			String lastuserpass = ((EditText) UIS.findViewById(this,
					R.id.userpass)).getText().toString().trim();
			SharedPreferencesHelp.saveKey(getBaseContext(),
				"sys",
					"Userpass", lastuserpass);
		} else {
			UserMode.setValueByKey(this,
					"Userpass", null);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void exitActivity() {
		finish();
		// The exit animation is the reverse of the roll_up entry used when opening the
		// registration screen.
		overridePendingTransition(R.anim.roll, R.anim.roll_down);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 limits this to the first back press. The default handling then
		// closes the screen with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			setResult(Activity.RESULT_CANCELED, null);
		}
		return super.onKeyDown(keyCode, event);
	}

}
