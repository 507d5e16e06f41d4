/*
 * Lets a logged-in user change their nickname. Soon after creation a delayed handler message
 * checks for a stored user_id and, if it is missing, opens login for a result. The submit button
 * validates the field, shows a loading overlay and posts user_id and nick to the server with
 * mHandler as the callback. On success the handler caches the nick and closes the screen.
 */
package com.bradavo.news.ui.publics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.base.unit.LOG;

import java.util.HashMap;
import java.util.Map;

public class UpdateNickActivity extends BaseActivity implements View.OnClickListener{
	
	EditText mNewNick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_updatenick);
		mNewNick = (EditText) findViewById(R.id.newnick);
		// delayed check that a user is logged in
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, WRITETIME);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.updata_pass_button:
			
			if(checkinfo()){
				showLoading(findViewById(R.id.root), "正在提交..");
				updatanick();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void updatanick() {
		String nick = mNewNick.getText().toString().trim();
		Map<String,String> keys = new HashMap<String, String>();
		// Appending an empty string always gives a String; if no id is stored, the text null is
		// sent.
		String user_id = UserMode.getValueByKey(getBaseContext(),"user_id")+"";
		keys.put("user_id", user_id);
		keys.put("nick", nick);
		fromHttpData("http://news-api.example/micro/sendUserNick.php", keys, mHandler, false);
		
	}
	
	private boolean checkinfo() {
		boolean bol = true;
		String nick = mNewNick.getText().toString().trim();
		// The input is trimmed first, so three blanks have length 0 and are rejected with an error
		// on the field.
		if (nick.length() <=0) {
			bol = false;
			mNewNick.requestFocus();
			mNewNick.setError("请输入新的昵称");
			return bol;
		}
		return bol;
	}
	
	int mTitle_bar_color = Color.RED;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.e("123", requestCode+":"+resultCode);
		// Only the login screen is started for a result here (code 2000), and leaving it without
		// RESULT_OK closes this screen too.
		switch (resultCode) {
		case RESULT_OK:
			
			break;
		default:
			showMsg("修改取消");
			finish();
			break;
		}
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case FROMHTTPDATA:
				String user_id = UserMode.getValueByKey(getBaseContext(),"user_id");
				
				if(user_id!=null&&user_id.length()!=0){
				
				}else{
					showMsg("请先登录");
					Intent intent = IntentManager.getLoginActivity(getBaseContext(), Color.BLUE);
					startActivityForResult(intent, 2000);
				}
				break;
			case RESULTSERVICE:
				// server response to the nick update
				hiddenLoading();
				Map<String,Object> map = (Map<String, Object>) msg.obj;
				if(map==null){
					showMsg(R.string.net_error);
				}else{
					// The reply must hold an integer-like status: 0 means success, and any other
					// value shows the server's msg text.
					int status = Integer.parseInt(map.get("status").toString());
					if(status==0){
						// The nick is read from the field again when the reply arrives, so
						// whatever the field holds at that moment is saved.
						String nick = mNewNick.getText().toString().trim();
						UserMode.setValueByKey(getBaseContext(), "user_nick", nick);
						showMsg("修改昵称成功");
						finish();
					}else{
						String msgstr = map.get("msg").toString();
						showMsg(msgstr);
					}
				}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
}
