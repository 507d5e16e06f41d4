/*
 * ImageView that shows a picture from an http or https URL. setImageUrl first asks ImageCache,
 * which checks memory and then a file in the app cache dir. On a miss it downloads to cacheDir +
 * url.hashCode() + ".jpg" on NetThreadPool, and the NetDownCall callbacks log progress.
 * CompleteDown posts IMGOK so the cache lookup and setImageBitmap run again on the handler's
 * thread.
 */
package com.framework.wujun.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradavo.news.ui.fromwork.R;
import com.framework.wujun.base.net.NetDownCall;
import com.framework.wujun.base.net.NetFileRunable;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.LOG;

import java.io.UnsupportedEncodingException;

/**
 * 网络下载图片
 * 
 *
 */
public class HttpImageView extends ImageView implements NetDownCall {
	private static final String TAG = HttpImageView.class.getName();

	private static final int IMGOK = 10001;
	private static final int DEFAULTIMSG =R.drawable.ic_launcher;
	private Paint mPaint;

	private String mUrl = null;
	private String mSavePath;

	// Handler
	private Handler mHandler = new Handler() {
		// Built without a Looper argument, this handler runs on the thread that created the view,
		// so the view is updated there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMGOK:
				try {
					setLocalImage();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public HttpImageView(Context context) {
		super(context);
		Init(context);
	}

	public HttpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		mPaint = new Paint();
		mPaint.setTextSize(13);
		setBackgroundColor(Color.WHITE);
		this.setDrawingCacheEnabled(true);
		this.setFocusable(false);
		// The trailing slash matters because ImageCache appends the hash file name straight onto
		// this directory.
		mSavePath = context.getCacheDir() + "/";
	}
	
	/**
	 * 会去加载程序目录
	 * @param url
	 * @throws UnsupportedEncodingException
	 */
	public void setImageUrl(String url) throws UnsupportedEncodingException {
		if (url == null) {
			LOG.i(TAG, "find setImageUrl Parameter url is null");
		} else if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
			LOG.i(TAG, "URL:" + url);
			LOG.i(TAG, "find setImageUrl Parameter url is nut http file");
		} else {
			mUrl = url;
			if (!setLocalImage()) {
				// 本地检测不存在 网络执行
				String filepath = mSavePath + mUrl.hashCode() + ".jpg";
				// This path must match the one ImageCache.fromSysCache builds from the directory
				// passed to getEntity.
				NetFileRunable runnable = new NetFileRunable(mUrl, filepath,this);
				NetThreadPool.getEntity().execute(runnable);
				

			}
		}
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
		LOG.e(TAG, "CompleteDown ...."+length);
		// The image is not set here; the handler reloads it from the saved file on its own thread.
		mHandler.sendEmptyMessage(IMGOK);
	}

	@Override
	public void ErrorDown(String msg) {
		// Errors are only logged, and the view keeps its current image.
		if(msg!=null){
			LOG.e(TAG, msg);
		}
	}

	private boolean setLocalImage() throws UnsupportedEncodingException {
		boolean result = false;
		ImageCache imageCache = ImageCache.getEntity(mSavePath);
		Bitmap bitmap = imageCache.get(mUrl);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			result = true;
		} else {
			LOG.i(TAG, "Bitmap本地检测不存在:" + mUrl);
			result = false;
		}
		return result;
	}

}
