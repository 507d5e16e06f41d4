/*
 * Offers back, login and join actions. Login opens the login screen with a blue title color and
 * closes this screen, and join starts a direct call to a fixed number.
 */
package com.bradavo.news.ui.publics;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;

public class JoinNewsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.joinnews_home);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login:
			Intent login = IntentManager.getLoginActivity(this,
					Color.parseColor("#0000ff"));
			startActivity(login);
			// Closing after starting login means pressing back from login does not return here.
			this.finish();
			break;
		case R.id.join:
			// ACTION_CALL places the call without showing the dialer, which needs the CALL_PHONE
			// permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + "55555"));
			startActivity(phoneIntent);
			break;
		}
	}

}
