/*
 * Lets a logged-in user change their password, with the same flow as the nickname screen. A
 * delayed handler message sends users with no stored user_id to login, and this screen closes
 * unless login returns RESULT_OK. On submit, checkinfo validates three fields in order, then
 * updataPass posts user_id, the old password and the new one. The handler's reply branch hides the
 * overlay and, on success, refreshes a locally stored password before closing.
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
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatapass);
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
			// The loading overlay and the request start only after every check passes, so at most
			// one field is flagged per press.
			if(checkinfo()){
				showLoading(findViewById(R.id.root), "正在提交..");
				updataPass();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	private void updataPass() {
		// Both passwords are trimmed, so leading or trailing spaces are never sent.
		String old_pass = ((EditText) UIS.findViewById(this, R.id.old_pass)).getText().toString().trim();
		String news_pass = ((EditText) UIS.findViewById(this, R.id.news_pass)).getText().toString().trim();
		Map<String,String> keys = new HashMap<String, String>();
		String user_id = UserMode.getValueByKey(getBaseContext(),"user_id")+"";
		keys.put("user_id", user_id);
		keys.put("oldpassword", old_pass);
		keys.put("password", news_pass);
		fromHttpData("https://news-api.example/micro/sendUserInfo.php", keys, mHandler, true);
		
	}
	private boolean checkinfo() {
		boolean bol = true;
		String old_pass = ((EditText) UIS.findViewById(this, R.id.old_pass)).getText().toString().trim();
		
		// The checks run in a fixed order (old empty, new empty, new too short, repeat mismatch),
		// and only the first failure sets an error and takes focus.
		if (old_pass.length()==0) {
			bol = false;
			((EditText) UIS.findViewById(this, R.id.old_pass)).requestFocus();
			((EditText) UIS.findViewById(this, R.id.old_pass)).setError("当前密码不能为空");
		}else{
		String new_pass = ((EditText) UIS.findViewById(this, R.id.news_pass)).getText().toString().trim();
		if (new_pass.length()==0) {
			bol = false;
			((EditText) UIS.findViewById(this, R.id.news_pass)).requestFocus();
			((EditText) UIS.findViewById(this, R.id.news_pass)).setError("新密码不能为空");
		}else if(new_pass.length()<4){
			bol = false;
			((EditText) UIS.findViewById(this, R.id.news_pass)).requestFocus();
			((EditText) UIS.findViewById(this, R.id.news_pass)).setError("密码长度至少4位");
			
		}else{
		String new_repass = ((EditText) UIS.findViewById(this, R.id.news_repass)).getText().toString().trim();
		// The repeat must match the trimmed new password exactly, e.g. "abcd" against "abce"
		// fails.
		if (!new_pass.equals(new_repass)) {
			bol = false;
			((EditText) UIS.findViewById(this, R.id.news_repass)).requestFocus();
			((EditText) UIS.findViewById(this, R.id.news_repass)).setError("两次密码不一致");
		}
		return bol;
	}
	
		
	}
return bol;
	}
	
	int mTitle_bar_color = Color.RED;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.e("123", requestCode+":"+resultCode);
		// Only the login screen started by mHandler uses a result, so any cancel there ends this
		// activity with a message.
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
				// server response to the password update
				hiddenLoading();
				Map<String,Object> map = (Map<String, Object>) msg.obj;
				if(map==null){
					showMsg(R.string.net_error);
				}else{
					// A status of 0 means success; any other value shows the server's msg string
					// instead of closing.
					int status = Integer.parseInt(map.get("status").toString());
					if(status==0){
						String news_pass = ((EditText) UIS.findViewById(UpdatePassActivity.this, R.id.news_pass)).getText().toString().trim();
						// The new password is written only if one is already stored, so a user
						// with no saved password gets none saved.
						if (UserMode.getValueByKey(getBaseContext(), "Userpass") != null)
							UserMode.setValueByKey(getBaseContext(), "Userpass", news_pass);
						showMsg("修改密码成功");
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
