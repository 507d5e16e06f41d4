/*
 * Downloads one url into a file on whatever thread runs it, reporting progress, completion and
 * errors to an optional NetDownCall. A static synchronized set of urls, shared by all instances,
 * stops a second run of a url that is already in the set. The url leaves the set only when its
 * download fails, and the partly written file is then deleted.
 */
package com.framework.wujun.base.net;

import com.framework.wujun.base.unit.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Down Http Net File
 */
public class NetFileRunable implements Runnable {
	private static final String TAG = NetFileRunable.class.getName();
	/**
	 * Shared by every instance; add returns false when the url is already present.
	 */
	private static Set<String> URLSET = Collections.synchronizedSet(new HashSet<String>(100));
	/**
	 * Set from Content-Length before copying. It is -1 when the server sends no length, and the
	 * callbacks then report -1 as the total.
	 */
	private int mFileSize = 0;
	private NetDownCall mCall;
	private String mUrl = null;
	private File saveFile = null;

	public NetFileRunable(String url, String savepath, NetDownCall call) throws UnsupportedEncodingException {
		// With a null call, mCall stays null and every callback is skipped; setCall can attach one
		// before run.
		if (call != null) {
			mCall = call;
		}
		mUrl = url;
		saveFile = new File(savepath);
		LOG.e(TAG, "Initialization NetFileRunable");
		LOG.e(TAG, "saveFile=" + saveFile.getPath());
	}
	public void setCall(NetDownCall call){
		this.mCall = call;
	}
	/**
	 * Returns the total bytes copied and calls ConductDown after every chunk with the running
	 * total. A 2500-byte body read in full chunks reports 1024, 2048 and then 2500. It does not
	 * close either stream.
	 */
	public int CopyStream(InputStream is, OutputStream os) throws IOException{
		final int buffer_size = 1024;
		int bytes;
		int dowm_size = 0;
		byte[] buffer = new byte[buffer_size];
		while(true)
		{
			bytes= is.read(buffer, 0, buffer_size);
			if(bytes == -1){
				break;
			}
			dowm_size += bytes;
			os.write(buffer, 0, bytes);
			if(mCall != null){
				mCall.ConductDown(dowm_size, mFileSize);
			}
		}
		return dowm_size;
	}
	
	@Override
	public void run() {
		LOG.e(TAG, "run..."+mUrl);
		boolean downsuccess = true;
		try{
			// the same url is already being downloaded
			if(!URLSET.add(mUrl)){
				return;
			}
			URL imageUrl = new URL(mUrl);
			
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			// Asks the server for an uncompressed body, so Content-Length counts the bytes that
			// reach the file.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setInstanceFollowRedirects(true);
			
			mFileSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(saveFile);
			int dowm_size;
			// The inner finally closes both streams even when the copy throws; that IOException
			// then reaches the outer catch.
			try {
				dowm_size = CopyStream(is, os);
			} finally {
				is.close();
				os.close();
			}
			if(mCall != null && dowm_size != -1){
				LOG.e(TAG, "文件保存" + saveFile);
				mCall.CompleteDown(mFileSize);
			}
		} catch (MalformedURLException e) {
			downsuccess = false;
			LOG.e(TAG, "DownFile  MalformedURLException ...." + mUrl  );
			e.printStackTrace();
			if(mCall != null){
				mCall.ErrorDown("DownFile  MalformedURLException ...." + mUrl);
			}
		} catch (IOException e) {
			downsuccess = false;
			LOG.i(TAG, "DownFile IOException ....");
			e.printStackTrace();
			if(mCall != null){
				mCall.ErrorDown("DownFile  MalformedURLException ....");
			}
		}finally{
			// On failure the url is released so it can be tried again, and any partial file is
			// deleted. Exceptions other than the two caught ones leave downsuccess true.
			if(!downsuccess){
				URLSET.remove(mUrl);
				if (saveFile.exists()){
					saveFile.delete();
				}
			}
		}
	}
}
