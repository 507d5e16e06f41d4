package com.framework.wujun.net;

import android.os.Handler;
import android.os.Message;

import com.framework.wujun.base.net.HttpHelp;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.LOG;

import java.util.Map;

/**
 * 异步解析
 * 
 */
public class HttpAsyncTask implements Runnable {
	private static final String TAG = "HttpAsyncTask";
	String mUrl;
	Map mMap;
	Handler mHandler;
	int mResultcode;
	boolean mType=false;// true POST false GET

	/**
	 * 开始
	 * @param route 链接跟路径
	 * @param map 传递参数
	 * @param type 请求方式 true POST false GET
	 * @param handler 回调方法
	 * @param resultcode 标识
	 */
	public HttpAsyncTask(String route, Map map,boolean type,Handler handler, int resultcode) {
		mUrl=route;
		mMap = map;
		mType=type;
		mHandler = handler;
		mResultcode = resultcode;
	}

	public void execute(String tag) {
		// Runs run() on a pool thread; the caller returns at once.
		NetThreadPool.getEntity().execute(this);
	}

	@Override
	public void run() {
		String result =null;
		if(mType){
			result = HttpHelp.POST(mUrl,mMap);
		}else{
			result = HttpHelp.GET(mUrl, mMap);
		}
		// The message carries what=mResultcode; obj is the parsed map, or null both when the
		// request fails and when the response cannot be parsed.
		if (result != null) {
			Map resultmap = Analyze.AnalyzeResult(result);
			// With no handler the result is simply discarded.
			if (mHandler != null) {
				Message.obtain(mHandler, mResultcode, resultmap).sendToTarget();
			}
		} else {
			LOG.e(TAG, "result is fail");
			if (mHandler != null) {
				Message.obtain(mHandler, mResultcode,null).sendToTarget();
			}
		}
	}

}
