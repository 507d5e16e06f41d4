/*
 * Process-wide bitmap cache with two levels: a static map of soft references keyed by URL, and
 * JPEG files named url.hashCode() + ".jpg" in a directory set through getEntity. get checks memory
 * first. When the key is absent or the reference was cleared, it decodes the file, downsampled to
 * fit 480x320, and stores the result. The directory is one static value, so each getEntity(dir)
 * call replaces it for every later lookup.
 */
package com.framework.wujun.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.framework.wujun.base.unit.LOG;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存类
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	// 图标缓存
	private static HashMap<String, SoftReference<Bitmap>> mCache;
	private static ImageCache mImageCache;
	private static String mSystemImgDir=""; //系统存放目录 APP/cache/

	private ImageCache() {
		// The map exists only after the first getEntity call. Before that, put, remove and get
		// fail, while releaseBitmapCache checks for null.
		mCache = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public static synchronized ImageCache getEntity(String sysimgdir) {
		mSystemImgDir=sysimgdir;
		if (mImageCache == null) {
			mImageCache = new ImageCache();
		}
		return mImageCache;
	}
	
	public static synchronized ImageCache getEntity() {
		if (mImageCache == null) {
			mImageCache = new ImageCache();
		}
		return mImageCache;
	}

	public static void put(String url, Bitmap bitmap) {
		if(url!=null&&bitmap!=null){
			mCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}

	public static void remove(String url) {
		if (mCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = mCache.get(url);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				// Recycling frees the bitmap's pixels before the entry is dropped.
				bitmap.recycle();
			}
			mCache.remove(url);
		}
	}

	public static synchronized Bitmap get(String url) throws UnsupportedEncodingException {
		return (mCache.containsKey(url)) ? fromCache(url) : fromSysCache(url);
	}

	private static Bitmap fromCache(String url) throws UnsupportedEncodingException {
		SoftReference<Bitmap> softReference = mCache.get(url);
		Bitmap bitmap = softReference.get();
		// A cleared soft reference means the bitmap was collected. The entry is refilled from the
		// file, or dropped if no file decodes.
		if (bitmap == null) {
			bitmap = fromSysCache(url);
			if (bitmap == null) {
				mCache.remove(url);
			}
		}
		return bitmap;
	}

	private static Bitmap fromSysCache(String url) throws UnsupportedEncodingException {
		String fileName = url.hashCode()+ ".jpg";
		String localfile = mSystemImgDir + fileName;
		LOG.e(TAG, "系统缓存查找：" + localfile);
		File f = new File(localfile);

		if (f.exists()) {
			Bitmap bitmapFromFile = getBitmapFromFile(f);
			if (bitmapFromFile != null) {
				ImageCache.put(url, bitmapFromFile);
				return bitmapFromFile;
			}else{
				LOG.e(TAG, "getBitmapFromFile is null");
			}
		}
		LOG.e(TAG, "系统缓存文件中查询不存在:" + localfile);
		return null;
	}

	/**
	 * 取得处理的Bitmap 处理后的*
	 * 
	 * @param dst
	 * @return
	 */
	public static Bitmap getBitmapFromFile(File dst) {
		return getBitmapFromFile(dst, 480,320);
	}
	/**
	 * 取得处理的Bitmap 处理后的*
	 * 
	 * @param dst
	 * @param maxWidth
	 *            上限宽度
	 * @param maxHeight
	 *            上限高度
	 * @return
	 */
	public static Bitmap getBitmapFromFile(File dst, int maxWidth, int maxHeight) {
		//Bitmap 计算考虑
		if (dst != null && dst.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight, without allocating pixels, for
			// the sample size calculation.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dst.getPath(), opts);
			final int minSideLength = Math.min(maxWidth, maxHeight);
			opts.inSampleSize =computeSampleSize(opts,minSideLength,maxWidth*maxHeight);
			opts.inJustDecodeBounds = false;
			opts.inInputShareable=true; //设置图片可以共享
			opts.inPurgeable=true;//设置 使系统在内存不足时，释放部分bitmap
			try {
				return BitmapFactory.decodeFile(dst.getPath(), opts);
			} catch (OutOfMemoryError e) {
				LOG.e(TAG, "OutOfMemoryError ......");
				e.printStackTrace();
			}
		}else{
			LOG.e(TAG, "dst is null or dst exists");
		}
		return null;
	} 
	
	
	
	/**
	 * 计算bitmap偏移量
	 * @param options
	 * @param minSideLength 宽或高中最短的边的期望值
	 * @param maxNumOfPixels Bitmap总像素数的期望值(数值越小,截取部分越小)
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		        int initialSize = computeInitialSampleSize(options,minSideLength, maxNumOfPixels);

		        int roundedSize;
		        // Sizes up to 8 round up to a power of two, and larger ones round up to a multiple
		        // of 8: 3 becomes 4, and 9 becomes 16.
		        if (initialSize <= 8) {
		            roundedSize = 1;
		            while (roundedSize < initialSize) {
		                roundedSize <<= 1;
		            }
		        } else {
		            roundedSize = (initialSize + 7) / 8 * 8;
		        }

		        return roundedSize;
	} 
	
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		        double w = options.outWidth;
		        double h = options.outHeight;

		        // -1 disables either limit. With the defaults (320, 153600), a 1920x1080 image
		        // gives lowerBound ceil(sqrt(13.5)) = 4 and upperBound min(6, 3) = 3, so 4 is
		        // returned. A 3000x3000 image gives 8 and 9, so 9 is returned.
		        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
		                .floor(w / minSideLength), Math.floor(h / minSideLength));

		        if (upperBound < lowerBound) {
		            // return the larger one when there is no overlapping zone.

		            return lowerBound;
		        }

		        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
		            return 1;
		        } else if (minSideLength == -1) {
		            return lowerBound;
		        } else {
		            return upperBound;
		        }
	} 

	public static void reMoveAll() {
		releaseBitmapCache();
	}

	/**
	 * Recycles every bitmap still held, then clears the map. Files on disk are kept.
	 */
	public static void releaseBitmapCache() {
		if (mCache != null) {
			for (Map.Entry<String, SoftReference<Bitmap>> entry : mCache
					.entrySet()) {
				Bitmap bitmap = entry.getValue().get();
				if (bitmap != null)
					bitmap.recycle();
			}
			mCache.clear();
		

		}
	}
}
