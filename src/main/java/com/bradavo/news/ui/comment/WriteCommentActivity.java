/*
 * Lets the user write a new comment on a news item and posts it, using the news id, type and title
 * colour passed in the intent. A TextWatcher keeps a live character counter and cuts input at
 * MAXLENGTH. Send hides the keyboard, checks the length with CheckSendInfo, and then SendService
 * posts the text. The reply reaches mHandler, and sendStatus closes the screen only on status 0,
 * which returns control to the list's onResume reload.
 */
package com.bradavo.news.ui.comment;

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
import com.bradavo.news.ui.them.ThemManager;
import com.bradavo.news.units.KeyboardHelp;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.Map;

public class WriteCommentActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = WriteCommentActivity.class.getName();
	EditText mComment_conent;
	int mTitle_bar_color = -1;
	/**
	 * Bounds on the raw character count, spaces included; the counter shows count over MAXLENGTH.
	 */
	private static final int MINLENGTH = 2;
	private static final int MAXLENGTH = 140;
	private String mNews_id = "";
	/**
	 * Stays -1 when the intent has no "type" and is sent to the server as is.
	 */
	private int mType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_writecomment);
		this.mNews_id = getIntent().getStringExtra("newsid");
		this.mType = getIntent().getIntExtra("type", -1);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mComment_conent = (EditText) findViewById(R.id.comment_conent);
		mComment_conent.requestFocus();
		mComment_conent.addTextChangedListener(mTextWatcher);
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		if (mTitle_bar_color != -1) {
			findViewById(R.id.top_title).setBackgroundColor(mTitle_bar_color);
		}
		
		int them = ThemManager.getCurrentThemIndex(this);
		int tilte_bg = AndroidHelp.getResID(this, "news_list_title_bg" + them, getPackageName());
		// A themed drawable found for the current theme overrides the colour set from "titlebg".
		if (tilte_bg != 0) {
			findViewById(R.id.top_title).setBackgroundResource(tilte_bg);
			findViewById(R.id.title).setBackgroundColor(Color.WHITE);
			((TextView) UIS.findViewById(this, R.id.title))
			.setTextColor(0xff1e3278);
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// At or under the limit only the counter updates. Pasting 150 characters cuts the text
			// to its first 140; setText re-enters this method with length 140, which takes the
			// first branch and shows "140/140", and the cursor moves to the end.
			if (s.length() <= MAXLENGTH) {
				((TextView) UIS.findViewById(WriteCommentActivity.this,
						R.id.content_size)).setText(s.length() + "/"
						+ MAXLENGTH);
			} else {
				String nows = mComment_conent.getText().toString()
						.substring(0, MAXLENGTH);
				mComment_conent.setText(nows);
				mComment_conent.setSelection(MAXLENGTH);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.send:
			KeyboardHelp.KeyboardHelpHidden(this, mComment_conent);
			// Invalid text leaves the loading view hidden and sends nothing.
			if (CheckSendInfo()) {
				showLoading(findViewById(R.id.root), "正在发布....");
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
		String comment = mComment_conent.getText().toString();
		Map map = new HashMap();
		map.put("news_id", mNews_id + "");
		map.put("comment_type", this.mType + "");
		map.put("comment_descs", comment);
		map.put("user_id",
				UserMode.getValueByKey(getBaseContext(), "user_id") + "");
		map.put("phone_id", AndroidHelp.getDeviceID(this));
		// The response is delivered to mHandler as RESULTSERVICE.
		fromHttpData("http://news.example/micro/sendNewComment.php", map, mHandler, true);
	}

	/**
	 * A null map means no usable response. Status 0 shows the message and closes the screen; any
	 * other status keeps the text so the user can try again.
	 */
	protected void sendStatus(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
			return;
		}
		int status = Integer.parseInt(map.get("status").toString());
		if (status == 0) {
			String msg = map.get("msg").toString();
			showMsg(msg);
			exitActivity();
		} else {
			String msg = map.get("msg").toString();
			showMsg(msg);
		}
	}

	/**
	 * Counts the untrimmed text: "a" fails with a too-short error, "ab" passes, and 141 characters
	 * fail with a too-long error.
	 */
	private boolean CheckSendInfo() {
		boolean no_error = false;
		String comment = mComment_conent.getText().toString();
		int length = comment.length();
		if (length < MINLENGTH) {
			mComment_conent.setError("评论字数太少了");
		} else if (length > MAXLENGTH) {
			mComment_conent.setError("评论字数太长了");
		} else {
			no_error = true;
		}
		return no_error;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTSERVICE: {
				hiddenLoading();
				Map map = (Map) msg.obj;
				sendStatus(map);
				break;
			}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request code 2000 repeats the send click, which runs validation
		// and posting again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2000:
				findViewById(R.id.send).performClick();
				break;
			}
		}
	}
}
