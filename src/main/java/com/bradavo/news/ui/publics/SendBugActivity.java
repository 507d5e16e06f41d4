/*
 * Runs the feedback screen. The text box is capped at 140 characters, with a live counter kept by
 * a TextWatcher. Send hides the keyboard, requires 3 to 140 trimmed characters, then posts the
 * text with app version, phone description, device id and the stored user_id, if there is one. The
 * reply arrives on mHandler. Status 0 shows a fixed thank-you and closes. Otherwise the server's
 * msg is shown.
 */
package com.bradavo.news.ui.publics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.units.KeyboardHelp;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.Map;

public class SendBugActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SendBugActivity.class.getName();
	int mTitle_bar_color = Color.WHITE;
	EditText mComment_conent;
	private static final int MAXLENGTH = 140;
	private static final int MINLENGTH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_writecomment);
		initView();
		super.onCreate(savedInstanceState);
	}

	

	private void initView() {
		
		mComment_conent = (EditText) findViewById(R.id.comment_conent);
		mComment_conent.requestFocus();
		mComment_conent.setHint("谢谢您的反馈，我们将为您不断改进。");
		// Attaching the watcher here makes the counter and cap apply from the first keystroke.
		mComment_conent.addTextChangedListener(mTextWatcher);
		
		((TextView) UIS.findViewById(SendBugActivity.this, R.id.title)).setText("意见反馈");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.send:
			// The keyboard is hidden before validation, whether or not the check passes.
			KeyboardHelp.KeyboardHelpHidden(this, mComment_conent);
			if (CheckSendInfo()) {
				showLoading(findViewById(R.id.root), "正在提交....");
				SendService();
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.roll, R.anim.roll_down);
	}

	private void SendService() {
		// The untrimmed text is sent, even though CheckSendInfo measures the trimmed text.
		String comment = mComment_conent.getText().toString();
		Map map = new HashMap();
		String user_id = UserMode.getValueByKey(getBaseContext(), "user_id");
		// user_id is sent only when a non-empty value is stored, so feedback without a login still
		// goes through.
		if ((user_id != null) && (user_id.length() > 0)) {
			map.put("user_id", user_id);
		}
		map.put("user_app_version", AndroidHelp.getAPPVersion(getBaseContext(), null));
		map.put("user_phone_desc", AndroidHelp.getPhoneDesc());
		map.put("suggest_content", comment + "");
		map.put("user_equiment", "2");

		map.put("phone_id", AndroidHelp.getDeviceID(this));

		fromHttpData("http://portal.example/micro/sendSuggest.php", map, mHandler, true);
	}

	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTSERVICE:
				hiddenLoading();
				Map map = (Map) msg.obj;
				sendStatus(map);
				break;
			}
			super.handleMessage(msg);
		}

	};

	protected void sendStatus(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			// A missing status or msg key makes toString throw.
			int status = Integer.parseInt(map.get(
					"status").toString());
			if (status == 0) {
				String msg = map.get("msg")
						.toString();
				// On success a fixed thank-you is shown instead of the server's msg.
				showMsg("反馈成功，衷心的谢谢您");
				exitActivity();
			} else {
				String msg = map.get("msg")
						.toString();
				showMsg(msg);
			}

		}
	}

	/**
	 * Length is measured after trimming, so "  ab  " counts as 2 and is rejected as too short.
	 */
	private boolean CheckSendInfo() {
		String comment = mComment_conent.getText().toString().trim();
		int conetnt_length = comment.length();
		
		if (conetnt_length == 0) {
			mComment_conent.setError("输入内容不为空");
		}else if (conetnt_length < MINLENGTH) {
			mComment_conent.setError("评论字数太少了");
		} else if (conetnt_length > MAXLENGTH) {
			mComment_conent.setError("评论字数太长了");
		} else {
			return true;
		}
		return false;
	}

	
	private TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Within the cap, the counter reads like "12/140".
			if (s.length() <= MAXLENGTH) {
				((TextView) UIS.findViewById(SendBugActivity.this, R.id.content_size))
						.setText(s.length() + "/" + MAXLENGTH);
			} else {
				int selectionEnd = SendBugActivity.this.mComment_conent
						.getText().toString().length();
				// Over the cap, for example after pasting 150 characters, characters 140 to 150
				// are deleted. setText then runs this watcher again with 140 characters, which
				// updates the counter.
				s.delete(MAXLENGTH, selectionEnd);
				SendBugActivity.this.mComment_conent.setText(s);
				// After trimming, the cursor is placed before the last kept character.
				SendBugActivity.this.mComment_conent
						.setSelection(MAXLENGTH - 1);
			}
			
		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a screen started with request code 2000 returns RESULT_OK, send is clicked again
		// and goes through the same checks.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2000:
				findViewById(R.id.send).performClick();
				break;
			default:
				break;
			}
		}
		
	}
}
