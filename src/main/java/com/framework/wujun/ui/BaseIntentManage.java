/*
 * Builds an Intent that opens CommonWebViewActivty, passing the page URL as "url" and the
 * link-following flag as "jump".
 */
package com.framework.wujun.ui;

import android.content.Context;
import android.content.Intent;

import com.framework.wujun.ui.net.CommonWebViewActivty;

public class BaseIntentManage {
	
	/**
	 * 打开网页视图
	 */
	public static Intent getWebActivity(Context context,String url,boolean jump){
		Intent intent =new Intent(context, CommonWebViewActivty.class);
		intent.putExtra("url",url);
		intent.putExtra("jump",jump);
		return intent;
	}

}
