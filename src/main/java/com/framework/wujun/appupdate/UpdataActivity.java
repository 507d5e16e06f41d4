/*
 * Shows a download-and-install screen for an APK whose URL, name and description arrive as intent
 * extras. On start it clears old .apk files from the external Android folder and checks the
 * network. A button click starts a NetFileRunable on NetThreadPool, and this activity receives its
 * progress, error, start and completion callbacks as the NetDownCall listener. Those callbacks
 * come from a worker thread, so each one posts its UI work through runOnUiThread. When the
 * download completes, the APK is installed at once if the screen is in front; otherwise
 * installation waits until onResume.
 */
package com.framework.wujun.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.news.ui.fromwork.R;
import com.framework.wujun.base.net.NetDownCall;
import com.framework.wujun.base.net.NetFileRunable;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class UpdataActivity extends Activity implements View.OnClickListener,
		NetDownCall {
	Button mButton;
	TextView mTitle;
	TextView mTitleInfo;
	ProgressBar mProgressBar;
	TextView mProgressBarInfo;
	String mDownurl = "";
	NetFileRunable mRunable;
	/**
	 * Set in onResume and cleared in onPause; CompleteDown reads it to choose between installing
	 * now and deferring to onResume.
	 */
	private boolean isTOPActivity = true;
	// 离开本页时下载已完成, 回到本页时安装
	private boolean mDownDone = false;
	/**
	 * Built on each click as mSavePathDir plus the current millisecond count plus .apk, so each
	 * download gets a new file name.
	 */
	private String mSavePath;
	private String mSavePathDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installation);
		// InitView must run first because CheckSDcard and CheckIntent write into the views it
		// looks up; CheckIntent may close the screen.
		InitView();
		CheckSDcard();
		CheckIntent();
	}

	private void CheckSDcard() {
		if (!AndroidHelp.CheckSdcard()) {
			mTitleInfo.setText("无存储卡,请先插入存储卡");
			mTitleInfo.setTextColor(Color.RED);
			mButton.setVisibility(View.INVISIBLE);
		} else {
			// Only set when a card is present; without one the button is hidden, so no download is
			// started from it.
			mSavePathDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "Android"
					+ File.separator;
			File root = new File(mSavePathDir);
			// Deletes every leftover .apk in that folder, including earlier downloads from this
			// screen; listFiles gives null if the folder is missing or unreadable.
			File[] files = root.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().endsWith(".apk")) {
						f.delete();
					}
				}
			}
		}
	}

	private void CheckIntent() {
		String url = getIntent().getStringExtra("apkurl");
		String desc = getIntent().getStringExtra("apkdesc");
		String name = getIntent().getStringExtra("apkname");
		// A download needs both the url and the display name; if either is missing, the screen
		// closes at once.
		if (url == null || name == null) {
			finish();
			return;
		}
		mDownurl = url;

		mTitle.setText("准备" + name);

		if (desc != null) {
			TextView dsec = (TextView) UIS.findViewById(this, R.id.desc);
			dsec.setText(desc);
		}
	}

	private void InitView() {
		mTitle = (TextView) findViewById(R.id.installation_title);
		mTitleInfo = (TextView) findViewById(R.id.installation_info);
		mButton = (Button) findViewById(R.id.submit);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressBar.setProgress(0);
		mProgressBarInfo = (TextView) findViewById(R.id.progress_info);
	}

	@Override
	protected void onResume() {
		CheckNetWork();
		isTOPActivity = true;
		super.onResume();
		// Handles a download that finished while the screen was paused: install and close on
		// return.
		if (mDownDone) {
			installApk(mSavePath);
			finish();
		}
	}

	private boolean CheckNetWork() {
		boolean result = true;
		int type = AndroidHelp.isConnectInternet(UpdataActivity.this);
		// A negative type counts as no connection; only the warning text changes, and onClick uses
		// the returned flag.
		if (type < 0) {
			result = false;
			mTitleInfo.setText("请注意您的网络不可用");
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isTOPActivity = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Hands the active download to NetThreadPool.removeRunnable when the screen stops;
		// mRunable is null before any click and after completion.
		if (mRunable != null) {
			NetThreadPool.getEntity().removeRunnable(mRunable);
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (!CheckNetWork()) {
			return;
		}
		setButtonStutas(false);
		try {

			// Appends a millisecond query parameter so each request URL differs; the extended URL
			// is stored back in mDownurl.
			mDownurl += "?a=" + System.currentTimeMillis();
			mSavePath = mSavePathDir + System.currentTimeMillis() + ".apk";
			mRunable = new NetFileRunable(mDownurl, mSavePath, UpdataActivity.this);
			NetThreadPool.getEntity().execute(mRunable);
		} catch (UnsupportedEncodingException e) {

			mProgressBarInfo.setText("下载失败请重新尝试");
			setButtonStutas(true);

		}
	}

	/**
	 * 设置按钮状态
	 */
	public void setButtonStutas(boolean showbutton) {
		if (showbutton) {
			mButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBarInfo.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBarInfo.setVisibility(View.VISIBLE);
		}
	}

	private void installApk(String filepath) {
		File apkfile = new File(filepath);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filepath)),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	@Override
	public void ConductDown(final int downloaded, final int total) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Integer percent, e.g. downloaded 512 of total 2048 gives 0.25 * 100 = 25.
				int prees = (int) (downloaded * 1f / total * 100);
				mProgressBar.setProgress(prees);
				mProgressBarInfo.setText("下载进度为:" + prees + "%");

			}
		});

	}

	@Override
	public void ErrorDown(String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTitleInfo.setText("下载失败请重新尝试");
				setButtonStutas(true);
			}
		});

	}

	@Override
	public void StartDown(String path) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTitleInfo.setText("请您稍后,正在下载...");
			}
		});

	}

	@Override
	public void CompleteDown(int length) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRunable = null;
				// Install right away only when the screen is in front; otherwise mDownDone lets
				// onResume do it later.
				if (isTOPActivity) {
					installApk(mSavePath);
					finish();
				} else {
					mDownDone = true;
				}
			}
		});
	}

}
