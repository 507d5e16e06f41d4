/*
 * Shows one photo's details. It reads the photo id and an optional title-bar color from the
 * launching intent, and after every resume asks the server for that photo's info, filling in the
 * image, date, counts and description. Requests go out through fromHttpData with mHandler, and the
 * handler tells replies apart by message code: HTTP_CODE for the info, SEND_CODE for the vote. A
 * successful vote triggers a fresh info request, so the shown counts update. Clicks go back, open
 * the comment screen for this photo, vote, or show the loaded image full size.
 */
package com.bradavo.news.ui.poto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.config.Config;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PotoDitealActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = PotoDitealActivity.class.getName();
	/**
	 * The value -1 means the intent passed no color, and the title bar keeps the color from the
	 * layout.
	 */
	int mTitle_bar_color = -1;
	String mPoto_id = "";
	boolean isFrist = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_poto_detail);
		initView();
		initBaseActivity((RelativeLayout) findViewById(R.id.root));
		// If the intent has no "id" extra this is null, and the requests and the comment intent
		// receive it as it is.
		mPoto_id = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		this.mTitle_bar_color = this.getIntent().getIntExtra("titlebg", -1);
		if (this.mTitle_bar_color!=-1) {
			findViewById(R.id.top_title).setBackgroundColor(mTitle_bar_color);
		}
	}
	
	private void setNumber(String title,String vote,String comment){
		((TextView)UIS.findViewById(this, R.id.title)).setText(title);
		((TextView)UIS.findViewById(this, R.id.totalcomment)).setText(comment);
		((TextView)UIS.findViewById(this, R.id.totalgood)).setText(vote);
	}
	
	
	@Override
	protected void onResume() {
		// This runs on every resume, including the first, so coming back from the comment screen
		// reloads the photo and its counts.
		mHandler.sendEmptyMessageDelayed(REQUEST_CODE, 300);
		super.onResume();
	}
	
	private void setImageUrl(String url){
		// A URL of six characters or fewer is skipped and the image view keeps its layout content.
		// The tag is what onClick reads to open the image full size.
		if (url.length()>6) {
			((ImageView)UIS.findViewById(this, R.id.img)).setTag(url);
			ImageViewHelp help = new ImageViewHelp((ImageView)UIS.findViewById(this, R.id.img), url, this.getCacheDir()+"/");
			try {
				help.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Handles the vote reply. Status 0 re-requests the photo info so the new support count shows;
	 * any other status shows the server's "msg".
	 */
	protected void setHotData(Map map){
		if (map==null) {
			showMsg(R.string.net_error);
		}else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status==0) {
				FromServiceData();
			}else {
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}
	
	protected void FromServiceData(){
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("photo_id", this.mPoto_id);
		fromHttpData("http://news.example/micro/getPhotoInfo.php", map, mHandler, false);
	}
	private void sendServiceHot(){
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("photo_id", mPoto_id);
		fromHttpData("http://news.example/micro/sendPhotoHot.php", map, mHandler, false,SEND_CODE);
	}
	
	/**
	 * Handles the info reply. The reply must carry "status", and on status 0 also the five photo
	 * keys, or toString() on a missing value throws.
	 */
	public void setHttpDate(Map map){
		if (map==null) {
			showMsg(R.string.net_error);
		}else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status==0) {
				String img = map.get("photo_url").toString();
				String photo_descs = map.get("photo_descs").toString();
				String photo_time = map.get("photo_time").toString();
				String comment_count = map.get("comment_count").toString();
				String support_count = map.get("support_count").toString();
				((TextView)UIS.findViewById(this, R.id.comment_count)).setText(comment_count);
				this.setImageUrl(img);
				// The view with id title receives the formatted photo time, not a title;
				// comment_count fills both totalcomment and comment_count.
				this.setNumber(DateHelp.formatTime(photo_time,true), support_count, comment_count);
				((TextView)UIS.findViewById(this, R.id.desc)).setText(photo_descs);
			}else {
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}
	
	/**
	 * These are the message "what" codes. REQUEST_CODE is posted locally, and the other two mark
	 * server replies for the info and for the vote.
	 */
	private static final int REQUEST_CODE = 7000;
	private static final int HTTP_CODE = 8000;
	private static final int SEND_CODE = 8080;
	
	private Handler mHandler = new  Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE:
				// The loading view stays up until an HTTP_CODE reply hides it; a SEND_CODE reply
				// does not hide it.
				showLoading(findViewById(R.id.root));
				FromServiceData();
				break;
			case HTTP_CODE:
				hiddenLoading();
				Map map = (Map) msg.obj;
				setHttpDate(map);
				break;
			case SEND_CODE:
				map = (Map)msg.obj;
				setHotData(map);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comments:
			Intent comment = IntentManager.getNewsCommentActivity(this,mTitle_bar_color , mPoto_id, Config.TYPE_POTO);
			startActivity(comment);
			break;
		case R.id.vote:
			sendServiceHot();
			break;
		case R.id.img:
			// The tag is null until setImageUrl has run with a usable URL, so a click before the
			// info loads does nothing.
			Object imgurl = v.getTag();
			if(imgurl!=null){
				showImage((String) imgurl);
			}
			break;
		default:
			break;
		}
	}

}
