/*
 * Renders the paragraphs of one article. Each row is a Map with text, an image URL and a video
 * URL. getView picks a layout for each row. A row gets an inline video player when the video URL
 * is long enough and the platform is newer than Ice Cream Sandwich. Otherwise it gets a tappable
 * image whose URL travels to the caller's listener in the view tag. Failing both, the text fills
 * the row, centred. Only one video is current at a time: getView and the play button point the
 * shared progress, video, button and playstatut fields at a row, and play() and push() act on that
 * row.
 */
package com.bradavo.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradavo.mynews.ui.R;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class NewsDetailAdapter extends BaseAdapter {
	/**
	 * This is static, so all instances share it. Each constructor resets it to its context's cache
	 * folder plus "/".
	 */
	private static String IMAGEDIR = "";
	private static final String KEY_CONTENT = "news_descs";
	private static final String KEY_IMG = "news_img";
	private static final String VIDEO_KEY = "news_video";
	private List<Map> mList;
	private LayoutInflater inflater;
	/**
	 * mW and mH hold the width and height given by the caller. Above 480 wide or 854 high, the
	 * text gets size 22 and extra padding.
	 */
	private int mW;
	private int mH;
	/**
	 * 0 means the current video row has no URI set yet, so play() loads it. 1 means it is loaded,
	 * so play() only resumes.
	 */
	private int playstatut = 0;
	View.OnClickListener mOnClickListener;
	public void setList(List<Map> list) {
		this.mList = list;
	}
	public NewsDetailAdapter(Context pContext, int w , int h , View.OnClickListener l) {
		this.mW = w;
		this.mH = h;
		this.inflater = LayoutInflater.from(pContext);
		IMAGEDIR = pContext.getCacheDir()+"/";
		mOnClickListener = l;
		// These are built once and shared by every row: full size for text-only rows, and full
		// width with wrapped height when media sits beside the text.
		mFullLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWarrLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, even though a list is held.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	LinearLayout.LayoutParams mFullLayout;
	LinearLayout.LayoutParams mWarrLayout;
	ProgressBar mProgressBar;
	VideoView mVideoView;
	/**
	 * These point at the last row that bound a video, or at the row whose play button was tapped
	 * last; push() and play() act only on that row.
	 */
	ImageView mPlaystaut;
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.layout_news_detail, null);
		}
		// For any position below getCount, the modulo leaves the index unchanged.
		Map map = mList.get(position % mList.size());
		// Eight spaces follow each newline, and ToDBC adds a six-space lead, so every line of a
		// paragraph starts indented.
		String content = map.get(KEY_CONTENT).toString().replace("\n", "\n        ");
		((TextView) UIS.findViewById(view, R.id.news_content)).setText(ToDBC(content));
		String imgurl = map.get(KEY_IMG).toString();
		final String videourl = map.get(VIDEO_KEY).toString();
		
		int SDK_VERSION = Build.VERSION.SDK_INT; 
		// The video branch needs more than six characters of URL and an API level above 14. On
		// older platforms a video row falls through to the image or text branch.
		if(videourl.length() > 6 && SDK_VERSION > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			
			((TextView) UIS.findViewById(view, R.id.news_content)).setLayoutParams(mWarrLayout);
			((TextView) UIS.findViewById(view, R.id.news_content)).setGravity(Gravity.TOP);
		
			((ImageView) UIS.findViewById(view, R.id.img)).setVisibility(View.GONE);
			((RelativeLayout) UIS.findViewById(view, R.id.playgroup)).setVisibility(View.VISIBLE);
			mProgressBar = (ProgressBar) UIS.findViewById(view, R.id.load);
			mVideoView = (VideoView) UIS.findViewById(view, R.id.video);
			// Binding a video row makes it the current one and marks it unloaded, even if another
			// row's video was loaded.
			playstatut = 0;
			mPlaystaut = (ImageView) UIS.findViewById(view, R.id.playstaut);
			// These final copies let the handler know its own row after later binds move the
			// shared fields to other rows.
			final ProgressBar load = mProgressBar;
			final VideoView video = mVideoView;
			final ImageView playstaut = mPlaystaut;
			mPlaystaut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点的是另一行: 换成这一行, 重新载入它的视频
					if (mVideoView != video) {
						mProgressBar = load;
						mVideoView = video;
						mPlaystaut = playstaut;
						playstatut = 0;
					}
					// If this row was already current and loaded, play only resumes. Otherwise the
					// reset above makes it set the URI and start.
					play(videourl);
					mPlaystaut.setVisibility(View.GONE);
				}
			});
		}else if (imgurl.length() > 6) {
			((TextView) UIS.findViewById(view, R.id.news_content)).setLayoutParams(mWarrLayout);
			((TextView) UIS.findViewById(view, R.id.news_content)).setGravity(Gravity.TOP);
			((ImageView) UIS.findViewById(view, R.id.img)).setVisibility(View.VISIBLE);
			((RelativeLayout) UIS.findViewById(view, R.id.playgroup)).setVisibility(View.GONE);
			((ImageView) UIS.findViewById(view, R.id.img)).setOnClickListener(mOnClickListener);
			((ImageView) UIS.findViewById(view, R.id.img)).setTag(imgurl);
			((ImageView) UIS.findViewById(view, R.id.img)).setImageResource(R.drawable.img_default_big);
			ImageViewHelp help = new ImageViewHelp((ImageView) UIS.findViewById(view, R.id.img), imgurl, IMAGEDIR);
			try {
				help.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			((ImageView) UIS.findViewById(view, R.id.img)).setVisibility(View.GONE);
			((RelativeLayout) UIS.findViewById(view, R.id.playgroup)).setVisibility(View.GONE);
			((TextView) UIS.findViewById(view, R.id.news_content)).setLayoutParams(mFullLayout);
			((TextView) UIS.findViewById(view, R.id.news_content)).setGravity(Gravity.CENTER_VERTICAL);
		}

		// The size check runs for every row type, after the layout branch.
		if(mW > 480 || mH > 854){
			((TextView) UIS.findViewById(view, R.id.news_content)).setTextSize(22);
			((TextView) UIS.findViewById(view, R.id.news_content)).setPadding(20, 10, 20, 10);
		}
		return view;
	}
	
	
	
	/**
	 * Does nothing if no video row has been bound. A video already loaded resumes on the next
	 * play(); one never loaded is loaded then.
	 */
	public  void push(){
		if(mVideoView != null){
			mVideoView.pause();
			mPlaystaut.setVisibility(View.VISIBLE);
			mPlaystaut.setImageResource(R.drawable.playv2);
		}
	}
	
	/**
	 * Case 0 sets the URI, listeners and spinner, then starts. Case 1 ignores the argument and
	 * resumes. Any other value does nothing.
	 */
	public void play(String videourl){
		switch(playstatut){
		case 0:
			mVideoView.setVideoURI(Uri.parse(videourl));
			// Each touch-down toggles playback: push() if playing, otherwise start and hide the
			// button. Returning true consumes every touch event.
			mVideoView.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                if (mVideoView.isPlaying()) {
		                    push();
		                } else {
		                    mVideoView.start();
		                    mPlaystaut.setVisibility(View.GONE);
		                }

		            }
				  return true;
			  }
			 });
			// Hides the spinner once the media is ready. The spinner is made visible just before
			// start below.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            if(mProgressBar != null){
		            	mProgressBar.setVisibility(View.GONE);
		            }
		        }
		    });
			mVideoView.requestFocus(); 
			mVideoView.setFocusable(true);
			// Set before start, so the next play() call or tap only resumes.
			playstatut = 1;
			mProgressBar.setVisibility(View.VISIBLE);
			mVideoView.start();
			break;
		case 1:
			mVideoView.start();
			break;
		}
	}
	
	/**
	 * Processes the chars with plain arithmetic. 12288 becomes 32. Each char strictly between
	 * 65280 and 65375 drops by 65248, so 65281 becomes 33, while 65280 and 65375 themselves stay.
	 * Four more symbols are then swapped for ASCII ones, and six spaces are prepended.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		String outStr = new String(c);

		// replaceAll takes a regex, but none of these four characters is special in one, so each
		// matches literally.
		outStr = outStr.replaceAll("【", "[");
		outStr = outStr.replaceAll("】", "]");
		outStr = outStr.replaceAll("！", "!");
		outStr = outStr.replaceAll("：", ":");
		return "      "+outStr;
	}
}
