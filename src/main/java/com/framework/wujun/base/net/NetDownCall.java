/*
 * Callbacks for a download: start, byte progress against total size, completion, and error text.
 */
package com.framework.wujun.base.net;

/**
 * NetDownCall call
 */
public interface NetDownCall {
	public void StartDown(String downurl);
	public void ConductDown(int downsize,int filesize);
	public void CompleteDown(int filesize);
	public void ErrorDown(String error);
}
