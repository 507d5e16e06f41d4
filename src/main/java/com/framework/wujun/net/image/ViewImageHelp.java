/*
 * Loads an http or https image through ImageCache and applies it to a View: as the image of an
 * ImageView, otherwise as the background. The flow matches ImageViewHelp. It looks in the cache
 * first, downloads to savedir + url.hashCode() + ".jpg" on NetThreadPool on a miss, and then
 * CompleteDown repeats the lookup on the thread that created mHandler.
 */
package com.framework.wujun.net.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.framework.wujun.base.net.NetDownCall;
import com.framework.wujun.base.net.NetFileRunable;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.LOG;

import java.io.UnsupportedEncodingException;

/**
 * 取得图片并设置为背景图 本地图片 是缓存 网络图片 是先提取 缓存 再网络
 * 
 * 
 */
public class ViewImageHelp implements NetDownCall {
	private static final String TAG = ViewImageHelp.class.getName();
	String mUrl;
	String mSavrImageDir;
	private View mView;

	// Handler
	private Handler mHandler = new Handler();

	/**
	 * 背景或前景 图片设置
	 * 
	 * @param br_view
	 *            设置背景图的View
	 */
	public ViewImageHelp(View br_view, String url, String savedir) {
		mView = br_view;
		mUrl = url;
		mSavrImageDir = savedir;
	}

	/**
	 * main 方法
	 */
	public void start() throws UnsupportedEncodingException {
		if (mUrl == null) {
			LOG.i(TAG, "find url Parameter url is null");
		} else {
			LOG.e(TAG, "URL:" + mUrl);
			// Only "http:" and "https:" URLs, in any case, are loaded; others are logged and
			// ignored.
			if (!mUrl.toLowerCase().startsWith("http:") && !mUrl.toLowerCase().startsWith("https:")) {
				LOG.e(TAG, "URL:" + mUrl);
				LOG.e(TAG, "find setImageUrl Parameter url is nut http file");
			} else {
				if (!setLocalImage()) {
					// 本地检测不存在 网络执行
					String filepath = mSavrImageDir + mUrl.hashCode() + ".jpg";
					// This file name must match the one ImageCache.fromSysCache reads, and savedir
					// needs its own trailing separator.
					NetFileRunable runnable = new NetFileRunable(mUrl, filepath, this);
					NetThreadPool.getEntity().execute(runnable);
				}
			}
		}
	}

	/**
	 * 设置图片缓存机制 设置背景图
	 * 
	 * @return 本地读取是否成功
	 * @throws UnsupportedEncodingException
	 */
	@SuppressLint("NewApi")
	private boolean setLocalImage() throws UnsupportedEncodingException {
		boolean result = false;
		// This call also replaces ImageCache's shared directory, which affects lookups made by
		// other helpers.
		ImageCache imageCache = ImageCache.getEntity(mSavrImageDir);
		Bitmap bitmap = imageCache.get(mUrl);
		if (bitmap != null) {
			// An ImageView gets the bitmap as its content and keeps its background. Any other View
			// gets the bitmap as a background drawable.
			if (mView instanceof android.widget.ImageView) {
				ImageView view = (ImageView) mView;
				view.setImageBitmap(bitmap);
			} else {
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				// ICE_CREAM_SANDWICH_MR1 is API 15. setBackground exists from API 16, and
				// setBackgroundDrawable covers earlier versions; this check is why the NewApi lint
				// warning is suppressed.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					mView.setBackground(bd);
				} else {
					mView.setBackgroundDrawable(bd);
				}
			}
			result = true;
		} else {
			LOG.e(TAG, "Bitmap本地检测不存在:" + mUrl);
			result = false;
		}
		return result;
	}

	// 网络下载图片 功能一系列方法
	@Override
	public void StartDown(String info) {
		LOG.i(TAG, "ViewImageHelp start image :" + mUrl);
	}

	@Override
	public void ConductDown(int nowlength, int sumlength) {
		LOG.i(TAG, "ViewImageHelp image dowm  :" + nowlength + "/" + sumlength);
	}

	@Override
	public void CompleteDown(int length) {
		LOG.e(TAG, "CompleteDown ....");
		// Posting hands the view update to mHandler's thread, whichever thread invokes this
		// callback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					setLocalImage();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void ErrorDown(String msg) {
		// Errors are only logged, and the view keeps its current image or background.
		if (msg != null) {
			LOG.e(TAG, msg);
		}
	}

}
