/*
 * A fragment form of the photo detail screen that keeps its view references from onCreateView. The
 * host hands in the id through setPotoid; the request fires WRITETIME after onActivityCreated and
 * its reply fills the views. The handler drops messages once the fragment has no activity. setDate
 * fills the description and image directly without asking the server.
 */
package com.bradavo.news.ui.poto;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.BaseFragment;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PotoDitealFragment extends BaseFragment {
	TextView mDesc;
	ImageView mImg;
	RelativeLayout root;
	String mPoto_id = "";
	TextView mTitle;
	TextView mTotalcomment;
	TextView mVote;
	/**
	 * This must be called before the delayed REQUEST_CODE message runs, or the request goes out
	 * with the empty default id.
	 */
	public void setPotoid(String id) {
		mPoto_id = id;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler.sendEmptyMessageDelayed(REQUEST_CODE, WRITETIME);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent and not attached here; the returned view is
		// what the framework attaches.
		View v = inflater.inflate(R.layout.fragment_poto_detail2, null);
		mDesc = (TextView) v.findViewById(R.id.desc);
		mImg = (ImageView) v.findViewById(R.id.img);
		root = (RelativeLayout) v.findViewById(R.id.roots);
		mTitle = (TextView) v.findViewById(R.id.title);
		mTotalcomment = (TextView) v.findViewById(R.id.totalcomment);
		mVote = (TextView) v.findViewById(R.id.totalgood);
		return v;
	}
	
	
	protected void FromServiceData(){
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("photo_id", this.mPoto_id);
		fromHttpData("http://news.example/micro/getPhotoInfo.php", map, mHandler, false);
	}
	
	/**
	 * The title view receives the formatted photo time, the same as in the activity form of this
	 * screen.
	 */
	public void setHttpDate(Map map){
		if (map==null) {
			showMsg(getString(R.string.net_error));
		}else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status==0) {
				String img = map.get("photo_url").toString();
				String photo_descs = map.get("photo_descs").toString();
				String photo_time = map.get("photo_time").toString();
				String comment_count = map.get("comment_count").toString();
				String support_count = map.get("support_count").toString();
				mTitle.setText(DateHelp.formatTime(photo_time,true));
				mDesc.setText(photo_descs);
				mTotalcomment.setText(comment_count);
				mVote.setText(support_count);
				// unlike the activity, there is no URL length check here, so any "photo_url" is
				// loaded. A reply that comes after the fragment left is dropped in mHandler.
				ImageViewHelp help = new ImageViewHelp(mImg,img , getActivity().getCacheDir()+"/");
				try {
					help.start();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}
	
	private static final int REQUEST_CODE = 7000;
	private static final int HTTP_CODE = 8000;
	
	private Handler mHandler = new  Handler(){
		// The delayed REQUEST_CODE and the HTTP_CODE reply both arrive here on the thread that
		// created the fragment.
		public void handleMessage(Message msg) {
			// the delayed request or its reply can come after the fragment left its activity: then
			// only the loading view is hidden
			if (getActivity() == null) {
				hiddenLoading();
				return;
			}
			switch (msg.what) {
			case REQUEST_CODE:
				// This loading view is hidden again when HTTP_CODE arrives.
				showLoading(root);
				FromServiceData();
				break;
			case HTTP_CODE:
				hiddenLoading();
				Map map = (Map) msg.obj;
				setHttpDate(map);
				break;

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * This needs onCreateView to have run (mDesc and mImg set) and an attached activity for the
	 * cache dir; an encoding failure while loading is ignored.
	 */
	public void setDate(String text,String path){
		this.mDesc.setText(text);
		ImageViewHelp help = new ImageViewHelp(mImg, path, getActivity().getCacheDir()+"/");
		try {
			help.start();
		} catch (UnsupportedEncodingException e) {
		}
	}

}
