/*
 * Loads an http or https image into a given ImageView, using ImageCache and a cache directory
 * supplied by the caller. start tries the cache first. On a miss it downloads to savedir +
 * url.hashCode() + ".jpg" on NetThreadPool. CompleteDown then repeats the cache lookup on
 * mHandler's thread to set the bitmap.
 */
package com.framework.wujun.net.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.framework.wujun.base.net.NetDownCall;
import com.framework.wujun.base.net.NetFileRunable;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.LOG;

import java.io.UnsupportedEncodingException;

/**
 * 本地图片 是缓存
 * 网络图片 是先提取 缓存 再网络
 *
 */
public class ImageViewHelp implements  NetDownCall {
	private static final String TAG = "HttpImageView";
	String mUrl;
	String mSavrImageDir;
	ImageView mImageView;
	
	//Handler
	private Handler mHandler=new Handler();

	/**
	 * iamgeview 
	 * @param url 网络获取 url 或 系统内置 name
	 * @param savedir 缓存目录
	 */
	public ImageViewHelp(ImageView img, String url, String savedir) {
		mImageView=img;
		mUrl = url;
		mSavrImageDir = savedir;
	}

	/**
	 * main 方法
	 */
	public void start() throws UnsupportedEncodingException {
		if (mUrl == null) {
			LOG.i(TAG, "find setImageUrl Parameter url is null");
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
					// savedir is joined directly to the hash name, so it needs a trailing
					// separator to match the path ImageCache.fromSysCache builds.
					NetFileRunable runnable = new NetFileRunable(mUrl, filepath,this);
					NetThreadPool.getEntity().execute(runnable);
				}
			}
		}
	}
	
	/**
	 * 
	 * @return 本地读取是否成功
	 * @throws UnsupportedEncodingException
	 */
	private boolean setLocalImage() throws UnsupportedEncodingException {
		boolean result = false;
		// Passing the directory here also resets ImageCache's shared lookup directory for all
		// callers.
		ImageCache imageCache = ImageCache.getEntity(mSavrImageDir);
		Bitmap bitmap = imageCache.get(mUrl);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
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
		LOG.i(TAG, "HttpImageView start image :" + mUrl);
	}

	@Override
	public void ConductDown(int nowlength, int sumlength) {
		LOG.i(TAG, "HttpImageView image dowm  :" + nowlength + "/"+ sumlength);
	}

	@Override
	public void CompleteDown(int length) {
		LOG.e(TAG, "CompleteDown ....");
		// mHandler was created with no Looper argument, so the reload runs on the thread that
		// constructed this helper, whichever thread calls this callback.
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
		// Download errors are only logged, and the ImageView is left unchanged.
		if(msg!=null){
			LOG.e(TAG, msg);
		}
	}

}
