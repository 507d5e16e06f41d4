/*
 * Shows a web page in a WebView, using the URL and jump flag from the launching intent. onCreate
 * reads both extras and first lets checkUrl hand video, mp3 or phone-number URLs to another app
 * and close this screen. It then sets up the WebView and loads the URL. mJump decides whether link
 * taps inside the page are followed or send the view back to the starting URL. The back key and
 * the prev, refresh and next buttons move through the WebView history.
 */
package com.framework.wujun.ui.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavo.news.ui.fromwork.R;
import com.framework.wujun.base.unit.LOG;

@SuppressLint("JavascriptInterface")
public class CommonWebViewActivty extends Activity implements View.OnClickListener {
	private static final String TAG = CommonWebViewActivty.class.getName();
	private static final String encoding = "utf-8";
	
	private String mURL = "";
	private WebView mWebView;
	private boolean mJump = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		CheckIntent();
		initView();
	}

	private void CheckIntent() {
		mURL = getIntent().getStringExtra("url");
		mJump =getIntent().getBooleanExtra("jump", false);
		// Passing true closes this screen when the URL goes to another app; onCreate still calls
		// initView afterwards, since finish only schedules the close.
		checkUrl(mURL, true);
	}

	/**
	 * Matches the URL case-insensitively, so "clip.MP4" opens a video viewer and "tel:123" opens
	 * the dialer, and returns true; any other URL starts nothing and returns false.
	 */
	private boolean checkUrl(String url, boolean finish) {
		boolean ret = true;
		if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp")) {
			Intent i = new Intent("android.intent.action.VIEW");
			i.setDataAndType(Uri.parse(url), "video/*");
			startActivity(i);
			if (finish) {
				finish();
			}
		} else if (url.toLowerCase().endsWith(".mp3")) {
			Intent i = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			i.setDataAndType(uri, "audio/mp3");
			startActivity(i);
			if (finish) {
				finish();
			}
		} else if(url.toLowerCase().startsWith("tel:")){
			Intent phoneIntent = new Intent();  
			phoneIntent.setAction(Intent.ACTION_DIAL);  
			phoneIntent.setData(Uri.parse(url));  
			startActivity(phoneIntent);
			if (finish) {
				finish();
			}
		} else {
			ret = false;
		}
		return ret;
	}


	private void initView() {
		// Next stays hidden until prev has gone back in history, the point from which going
		// forward is possible.
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		// Every load bypasses the WebView cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// A server redirect of the original page is followed, also without jumping.
				if (!mJump && request.isRedirect()) {
					return false;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// without jumping allowed, always stay on the original page
				if(mJump){
				// With jumping on, media and phone links go to another app while this screen stays
				// open; other links load here.
				if (!checkUrl(url, false)) {
					mWebView.loadUrl(url);
				}
				}else{
					mWebView.loadUrl(mURL);
				}
				// True tells the WebView that the URL was handled here.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				LOG.e(TAG, "onPageFinished...");
				super.onPageFinished(view, url);
			}

			@Override  
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
				LOG.e(TAG, "onPageStarted...");
		        super.onPageStarted(view, url, favicon);  
		    }
		});
		mWebView.loadUrl(mURL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; with no history, the default key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.prev) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				findViewById(R.id.next).setVisibility(View.VISIBLE);
				// When going back lands on a blank page, the starting URL is loaded again.
				if (mWebView.getUrl().equals("about:blank")) {
					mWebView.loadUrl(mURL);
				}
			} else {
				// With no history left, prev closes the screen.
				finish();
			}
		} else if (id == R.id.refresh) {
			try {
				// A blank page is not reloaded, and exceptions raised here are ignored.
				if (!mWebView.getUrl().equals("about:blank")) {
					mWebView.reload();
				}				
			} catch (Exception ex) {
			}
		} else if (id == R.id.next) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		}
	}
}
