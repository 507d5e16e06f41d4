/*
 * Shows one image from an http or https address. It tries ImageCache under the app cache directory
 * first; otherwise it queues a NetFileRunable on NetThreadPool and reloads from the cache when the
 * download completes. mRunnable marks the one download whose result is still wanted, and
 * setCallBackNull detaches it and drops queued posts, so a late download never replaces a newer
 * image. Touch switches the view to a matrix scale type, with one finger to pan and two to zoom;
 * mBaseType keeps the earlier scale type so a reset load can restore it.
 */
package com.bradavo.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.framework.wujun.base.net.NetDownCall;
import com.framework.wujun.base.net.NetFileRunable;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.net.image.ImageCache;

import java.io.UnsupportedEncodingException;

/**
 * 全屏看图：先取缓存，再网络下载；单指拖动，双指缩放
 */
public class MutilTouchImageView extends ImageView implements NetDownCall {
	private static final String TAG = MutilTouchImageView.class.getName();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private String mUrl;
	private String mSavePath;
	private NetFileRunable mRunnable;
	/**
	 * Created with the view, so the post from CompleteDown runs on the thread that built the view.
	 */
	private Handler mHandler = new Handler();

	private Matrix mMatrix = new Matrix();
	/**
	 * The matrix as it was when the current drag or pinch began; each move applies its full offset
	 * to a copy of it, so steps do not add up.
	 */
	private Matrix mSavedMatrix = new Matrix();
	// 第一次触摸前的缩放方式，换图时恢复
	private ScaleType mBaseType;
	private int mMode = NONE;
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();
	private float mOldDist;

	public MutilTouchImageView(Context context) {
		super(context);
		mSavePath = context.getCacheDir() + "/";
	}

	/**
	 * @param url 图片地址
	 * @param reset 是否清掉上一张图和它的缩放拖动
	 */
	public void setImageUrl(String url, boolean reset) throws UnsupportedEncodingException {
		// A URL that is null or lacks an http: or https: prefix (any case) is ignored, and the
		// current image stays.
		if (url == null || !url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
			LOG.i(TAG, "find setImageUrl Parameter url is nut http file:" + url);
			return;
		}
		// 上一张未下载完的图不再回来
		setCallBackNull();
		mUrl = url;
		if (reset && mBaseType != null) {
			setScaleType(mBaseType);
			mBaseType = null;
		}
		if (!setLocalImage()) {
			if (reset) {
				setImageDrawable(null);
			}
			// The file name comes from the URL's hashCode, so the same URL always maps to the same
			// file.
			String filepath = mSavePath + mUrl.hashCode() + ".jpg";
			mRunnable = new NetFileRunable(mUrl, filepath, this);
			NetThreadPool.getEntity().execute(mRunnable);
		}
	}

	/**
	 * 下载中的图片不再设置到本控件
	 */
	public void setCallBackNull() {
		if (mRunnable != null) {
			mRunnable.setCall(null);
			mRunnable = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private boolean setLocalImage() throws UnsupportedEncodingException {
		Bitmap bitmap = ImageCache.getEntity(mSavePath).get(mUrl);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return true;
		}
		LOG.i(TAG, "Bitmap本地检测不存在:" + mUrl);
		return false;
	}

	@Override
	public void StartDown(String info) {
		LOG.i(TAG, "start image :" + mUrl);
	}

	@Override
	public void ConductDown(int nowlength, int sumlength) {
		LOG.i(TAG, "image dowm  :" + nowlength + "/" + sumlength);
	}

	@Override
	public void CompleteDown(int length) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A null mRunnable means setCallBackNull dropped this download, so its image is
				// not shown.
				if (mRunnable == null) {
					return;
				}
				mRunnable = null;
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
		if (msg != null) {
			LOG.e(TAG, msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 从当前显示的样子开始用矩阵
			if (getScaleType() != ScaleType.MATRIX) {
				mBaseType = getScaleType();
				mMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(mMatrix);
			}
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Pinches that start with the fingers within 10 px are ignored, which also keeps
			// mOldDist from being a tiny divisor.
			if (mOldDist > 10f) {
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			} else if (mMode == ZOOM) {
				float dist = spacing(event);
				if (dist > 10f) {
					// Example: fingers 100 px apart at the start and 150 px now give scale 1.5
					// around the starting midpoint.
					float scale = dist / mOldDist;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				}
			}
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger ends the gesture, so the remaining finger does nothing until it is
		// lifted and put down again.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
