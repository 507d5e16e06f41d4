/*
 * Splash screen that runs once-only setup and then moves to the home screen. onCreate writes
 * default settings on first run, creates the database directory and copies the bundled database
 * when it is missing, starts the background service, and posts FROMHTTPDATA so that a page-view
 * report is sent 800 ms later. onResume posts STARTAPP two seconds later, which opens HomeActivity
 * and finishes this screen. The handler acts only while mShowing is true, so messages that arrive
 * after the screen is paused are ignored.
 */
package com.bradavo.news.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.backstagestart.BackService;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.news.HomeActivity;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.FileHelp;
import com.framework.wujun.base.unit.LOG;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StartActivity extends BaseActivity
{
	private static final int STARTAPP = 1000;
	private static final String TAG = StartActivity.class.getName();

	
	/**
	 * The if statement guards only the switch; super.handleMessage always runs. The result message
	 * id 4000 used for the report has no case here, so it falls through to default.
	 */
	Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			if (mShowing) 
			
			switch (msg.what) {
			case STARTAPP:
				Intent intent = new Intent(StartActivity.this.getBaseContext(),HomeActivity.class);
				StartActivity.this.startActivity(intent);
				StartActivity.this.finish();
				break;
				
			case FROMHTTPDATA:
				SendServicePV();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		InitSys();
		InitDataBase();
		// The service intent is built from an action string equal to the service's class name, and
		// setPackage limits it to this app's own package.
		this.startService(new Intent(BackService.class.getName()).setPackage(getPackageName()));
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, WRITETIME);
		
		UserMode.setValueByKey(getBaseContext(), "phoneid", ""+AndroidHelp.getDeviceID(getBaseContext())  );
		showMsg("欢迎使用");
	}
	
	@SuppressLint("NewApi")
	private void SendServicePV(){
		Map map = new HashMap();
		String user_id = UserMode.getValueByKey(this, "user_id");
		map.put("phone_id", AndroidHelp.getDeviceID(this));
		map.put("user_id", user_id);
		map.put("phone_desc", AndroidHelp.getPhoneDesc());	
		String appversion = AndroidHelp.getAPPVersion(StartActivity.this, null);
		map.put("app_ver", appversion);
		fromHttpData("http://service.example/micro/sendHomePv.php", map, mHandler, true, 4000);
	}
	
	private void InitSys(){
		// A missing "default_sys" marks the first run. The marker is written last, after every
		// default has been stored.
		String default_auto_sys = UserMode.getValueByKey(getBaseContext(), "default_sys");
		if(default_auto_sys==null){			
			 UserMode.setValueByKey(getBaseContext(), "auto_login", "0");
			 UserMode.setValueByKey(getBaseContext(), "auto_push", "0");
			 UserMode.setValueByKey(getBaseContext(), "auto_push_last_time", "0");
			 UserMode.setValueByKey(getBaseContext(), "sound_index", "3");
			 UserMode.setValueByKey(getBaseContext(), "if_close", "0");
			 UserMode.setValueByKey(getBaseContext(), "default_sys", "yes");
		}
		if (AndroidHelp.CheckSdcard()) {
			File f = new File(Environment.getExternalStorageDirectory() + File.separator+"android");
			f.mkdirs();
		}
	}
	
	private void InitDataBase(){
		
		File dbpadf = new File(Config.DBPATHPAR);
		dbpadf.mkdirs();
		File f = new File(Config.DBPATH);
		// The bundled database is copied only when no file exists, so an existing one is never
		// overwritten. A failed copy is printed and its partial file removed, so the next start
		// copies again.
		if (!f.exists()) {
			LOG.e(TAG, "数据文件不存在");
			try {
				FileHelp.CopyRawResourceFile(StartActivity.this, R.raw.cqtnewsv2, Config.DBPATH);
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}
		}else {
			LOG.e(TAG, "数据文件存在");
		}
	}

	
	@Override
	protected void onResume(){
		// Each resume posts another STARTAPP. The mShowing check in the handler drops the message
		// if the screen is no longer in the foreground when it arrives.
		mHandler.sendEmptyMessageDelayed(STARTAPP, 2000);
		super.onResume();
	}
}
