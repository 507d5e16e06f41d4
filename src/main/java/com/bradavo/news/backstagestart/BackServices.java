/*
 * A background Service that, on its first creation, starts one worker thread. The thread first
 * sends a login request and a device page-view report. It then loops every 15 minutes: when the
 * user has not turned pushes off, it polls for a pushed headline. Requests go through
 * fromHttpData, and push replies come back to mHandler under SHOWMSG. showTopNews then stores the
 * returned verid and posts a notification, which opens the news detail screen. The stored verid is
 * sent with the next poll.
 */
package com.bradavo.news.backstagestart;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.SharedPreferencesHelp;
import com.framework.wujun.net.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class BackServices extends Service {

	private static final int SHOWMSG = 8002;

	private static final String TAG = BackServices.class.getName();

	private static final String LAST_KEY = "last_key";

	private NotificationManager nm;

	private static final int NOTIFICATION_ID = 10300;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private Context mContext;

	private static boolean isRun = false;

	@Override
	public void onCreate() {

		LOG.e(TAG,  "service created...........");
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.mContext = this;

		// isRun is static, so while one thread is looping, a later onCreate starts no second
		// thread. onDestroy clears it, and the loop then ends after its current sleep.
		if (!isRun) {
			isRun = true;
			mThread.start();
		}
	}

	protected void defaultLogin() {
		String auto_login = UserMode.getValueByKey(mContext,
				"auto_login");

		// Auto-login runs only when the stored auto_login value is exactly "0" and both saved
		// credentials exist.
		if ("0".equals(auto_login)) {
			String username = SharedPreferencesHelp.getKey(this,
					"sys", UserMode.USERNAME);
			String userpass = SharedPreferencesHelp.getKey(this,
					"sys", UserMode.USERPASS);
			if (username != null && userpass != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("card_id", username);
				map.put("password", userpass);
				// The login reply comes back to mHandler as message 8004, which the handler's
				// switch leaves to its default branch.
				fromHttpData("https://news.example/micro/login.php", map, mHandler,
						true, 8004);
			}
		}

	}

	private void sendServicePV() {
		Map<String, String> map = new HashMap<String, String>();
		String user_id = UserMode.getValueByKey(this, UserMode.USERID);
		// Without a stored user id, the device id identifies the caller instead.
		if (user_id == null) {
			map.put("phone_id", AndroidHelp.getDeviceID(this));
		} else {
			map.put("user_id", user_id);
		}
		String phonedesc = AndroidHelp.getPhoneDesc();
		if (phonedesc == null) {
			map.put("phone_desc", "未知设备");
		} else {
			map.put("phone_desc", phonedesc);
		}

		String appversion = AndroidHelp.getAPPVersion(this, null);

		map.put("app_ver", appversion);

		fromHttpData("http://news.example/micro/sendHomePv.php", map, mHandler, true,
				8004);

	}

	@Override
	public void onDestroy() {
		LOG.e(TAG, "service destroyed!!!");
		isRun = false;
		mContext = null;
		
		try {
            // Killing the process ends the worker thread straight away, rather than waiting out
            // the sleep for isRun to be seen.
            android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
		LOG.e(TAG, " onDestroy");
	}

	private final BackService.Stub mBinder = new BackService.Stub() {

	};

	// 900s 15分钟
	private static final int TIMES = 15 * 60 * 1000;
	/**
	 * Requests run in the order login, page view, then the polling loop; each poll is followed by
	 * a TIMES sleep of 900000 ms.
	 */
	private Thread mThread = new Thread() {
		@Override
		public void run() {
			LOG.e(TAG ,"backservice is run...");
			defaultLogin();
			sendServicePV();
			
			while (isRun) {
				if (checkCompetence()) {
					LOG.e(TAG,"开始获取后台数据....");
					getTopNews();
				}
				try {
					// An interrupt only cuts the sleep short; the loop then checks isRun again.
					sleep(TIMES);
				} catch (InterruptedException e) {
				}
			}
			isRun = false;
		}
	};

	protected boolean checkCompetence() {
		// A missing auto_push value also returns false, so polling happens only when the value is
		// set and is not "1".
		boolean result = false;
		String auto_push = UserMode.getValueByKey(
				getBaseContext(), "auto_push");
		if (auto_push != null) {
			if (auto_push.equals("1")) {
				LOG.e(TAG, "用户不允许连接获取信息");
			} else {
				result = true;
			}
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SHOWMSG:
				Map maps = (Map) msg.obj;
				showTopNews(maps);
				break;
			default:
				break;
			}
		};
	};

	@SuppressWarnings("rawtypes")
	protected void showTopNews(Map maps) {
		if (maps == null) {
			LOG.e("错误的返回数据");
		} else {
			String msg;
			// The reply map must hold status; at 0 it must also hold verid, messages and news_id,
			// or toString throws on null.
			int status = Integer.parseInt(maps.get("status")
					.toString());
			if (status == 0) {
				String last_verid = maps.get("verid").toString();
				// The saved verid becomes the verid parameter of the next getTopNews call.
				SharedPreferencesHelp.saveKey(mContext, "back", LAST_KEY,
						last_verid);
				msg = maps.get("messages").toString();

				String news_id = maps.get("news_id").toString();

				// The same text fills the ticker and the body, and a fixed NOTIFICATION_ID means
				// each new push replaces the last one.
				ShowNotice(msg, msg, news_id);

			} else {
				msg = maps.get("msg").toString();
				LOG.e(msg);
			}
		}
	}

	private void getTopNews() {
		String url = "http://news.example/micro/getPush.php";
		Map<String, String> map = new HashMap<String, String>();
		String user_id = UserMode.getValueByKey(
				this ,UserMode.USERID);
		if (user_id == null) {
			map.put("user_id", "");
			map.put("tu", "");
		} else {
			map.put("user_id", user_id);
			map.put("tu", user_id);
		}
		map.put("gettype", "auto");
		map.put("phone_id", AndroidHelp.getDeviceID(this));
		map.put("tp", AndroidHelp.getDeviceID(getBaseContext()));
		map.put("ty", "android");
		String last_key = SharedPreferencesHelp.getKey(mContext, "back",
				LAST_KEY);
		// On the first poll no verid is stored yet, so "0" is saved and sent.
		if (last_key == null) {
			SharedPreferencesHelp.saveKey(mContext, "back", LAST_KEY, "0");
			last_key = "0";
		}
		map.put("verid", last_key);
		fromHttpData(url, map, mHandler, false, SHOWMSG);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void fromHttpData(String url, Map map, Handler handler,
			boolean postmoth, int resultmsgid) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// These two entries are always overwritten here, even when the caller already set them, as
		// getTopNews does.
		map.put("tp", AndroidHelp.getDeviceID(getBaseContext()));
		map.put("ty", "android");
		new HttpAsyncTask(url ,map, postmoth, handler, resultmsgid).execute( "" );
	}

	protected void ShowNotice(String msg, String desc, String news_id) {

		Notification notification = new Notification(R.drawable.ic_launcher,
				desc, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = IntentManager.getNewsDetailActivity(
				mContext , Color.RED, msg, news_id);
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and swaps in the latest
		// news_id extras.
		PendingIntent pt = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this,
				getString(R.string.app_name), msg, pt);
		nm.notify(NOTIFICATION_ID, notification);

	}
}
