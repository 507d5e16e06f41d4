/*
 * Restarts the background push service after a boot-completed or configuration-changed broadcast.
 * It does so only when AndroidHelp reports a connection. The service is started by an
 * explicit-package Intent whose action is the BackService class name.
 */
package com.bradavo.news.backstagestart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.LOG;

public class BootReceiver extends BroadcastReceiver {

	private static final String TAG = BootReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 接收启动广播 ，做出相应的判断回应
		String action = intent.getAction();
		
		LOG.e(TAG, action);

		// The action is dereferenced directly, so this code expects a broadcast that carries an
		// action.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			startBackService(context);
		}

		if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			startBackService(context);
		}
	}

	public void startBackService(Context context) {
		int result = AndroidHelp.isConnectInternet(context);
		// Only a positive result from isConnectInternet starts the service; zero or a negative
		// result leaves it stopped.
		if (result > 0) {
			startBackServiceNow(context);
		}
	}

	private void startBackServiceNow(Context context) {
		context.startService(new Intent(BackService.class.getName()).setPackage(context.getPackageName()));
	}

	public static final String USERSETCONNTENTYPE = "usersetconntenttype";

}
