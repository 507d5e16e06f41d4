/*
 * Theme picker: the user swipes the ScrollLayout to a screen, and a click saves that screen's
 * index under "them", opens HomeActivity and finishes the picker.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.news.HomeActivity;
import com.framework.wujun.widget.ScrollLayout;

public class SelectThemAcitvity extends BaseActivity implements View.OnClickListener
{
	ScrollLayout mScrollLayout;
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set and its views are looked up before super.onCreate runs BaseActivity's
		// setup.
		setContentView(R.layout.activity_select_them);
		InitView();
		super.onCreate(savedInstanceState);
	}
	
	private void InitView(){
		mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
	}

	/**
	 * The index is saved as a string, for example "2" for the third screen. finish() removes the
	 * picker from the back stack, so Back from the home screen does not return here.
	 */
	public void onClick(View arg0)
	{
		int select = mScrollLayout.getCurScreen();
		UserMode.setValueByKey(SelectThemAcitvity.this, "them", ""+select);
		Intent intent = new Intent(SelectThemAcitvity.this.getBaseContext(),HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
