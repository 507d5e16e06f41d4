/*
 * Lazily created singleton that owns one static ThreadPoolExecutor for download tasks. execute
 * submits a task, and removeRunnable takes back one that has not yet started.
 */
package com.framework.wujun.base.net;

import android.util.Log;

import com.framework.wujun.base.unit.LOG;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool for net file downloads
 */
public class NetThreadPool {
	private static ThreadPoolExecutor mThreadPoolExecutor;
	private static final String TAG = NetThreadPool.class.getName();
	private static NetThreadPool mNetThreadPool = null;
	private NetThreadPool(){
		if(mThreadPoolExecutor == null){
			getPool();
		}
	}
	private void getPool(){
		// Pool of 5 core threads and at most 8, whose extra threads end after 3 s idle, with a
		// queue of 3. With 8 running and 3 queued, a 12th submission discards the oldest queued
		// task, which then never runs.
		mThreadPoolExecutor = new ThreadPoolExecutor(5,8,3,TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(3),new ThreadPoolExecutor.DiscardOldestPolicy());

	}
	public static NetThreadPool getEntity(){
		if(mNetThreadPool == null){
			mNetThreadPool = new NetThreadPool();
		}
		return mNetThreadPool;
	}
	public void execute(Runnable runnable){
		if(mNetThreadPool == null){
			Log.e(TAG,"when down netfile is find NetThreadPool of mThreadPoolExecutor Initialization is null now  set pool");
			getPool(); 
		}else{
			LOG.i(TAG,"down netfile start plase waite"+mThreadPoolExecutor.getActiveCount());
		}
		if(mThreadPoolExecutor != null){
			mThreadPoolExecutor.execute(runnable);
		}
	}
	/**
	 * remove affects only tasks still in the queue; a task that is already running keeps going.
	 */
	public void removeRunnable(Runnable runnable){
		mThreadPoolExecutor.remove(runnable);
	}
}
