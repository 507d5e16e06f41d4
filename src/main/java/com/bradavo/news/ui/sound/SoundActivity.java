/*
 * Fetches a list of audio news items from a server, shows each as a page in a ViewPager, and plays
 * one item at a time through a single shared MediaPlayer. On each resume a delayed message starts
 * the request, and the parsed result comes back on mHander. setHttpDate then inflates one page per
 * item, tags its play button with its index, state and url, and installs a new adapter. Play
 * clicks go through setPlayStauts, which pauses, resumes or prepares a new url. A one-second timer
 * keeps the playing page's time label current, and nowpLayView decides which page every player
 * callback writes to.
 */
package com.bradavo.news.ui.sound;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.MathHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.HttpAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, page changes and all MediaPlayer callbacks, so each
 * callback reads the shared fields mPlayer, mList and nowpLayView.
 */
public class SoundActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnErrorListener {

	private static final String TAG = SoundActivity.class.getName();
	ViewPager mViewPager ;
	GuidePageAdapter mAdapter;
	MediaPlayer mPlayer;
	PopupWindow mPopupWindow;
	/**
	 * Parsed item maps from the server, in the same order as mList; null until the first response
	 * that has an item_list, and the share and comment branches of onClick check for that.
	 */
	private List<Map> mListData;
	/**
	 * One inflated page view per item; cleared and refilled on each response with status 0 and an
	 * item_list, and the adapter serves these same view objects.
	 */
	private List<View> mList;
	/**
	 * Read from the "titlebg" intent extra, white when absent, and passed on to the comment
	 * screen.
	 */
	int mTitle_bar_color = Color.WHITE;

	private int userSongStatuts = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sound);
		InitView();
		makePalyer();
		super.onCreate(savedInstanceState);
	}

	private Timer mTimer;

	/**
	 * Runs on the Timer's own thread each second and only posts 7777 while the player is playing,
	 * so the time label is updated on mHander's thread and stays still while paused or stopped.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mHander.sendEmptyMessage(7777);
				} 
			} 
		}
	};

	/**
	 * Creates the one player reused for every item, registers this activity for its completion,
	 * buffering, prepared and error callbacks, and schedules the timer with no delay and a 1000 ms
	 * period; the player is released in onDestroy.
	 */
	private void makePalyer(){
		mPlayer = new MediaPlayer();
	     try {  
	            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
	            mPlayer.setOnCompletionListener(this);  
	            mPlayer.setOnBufferingUpdateListener(this);  
	            mPlayer.setOnPreparedListener(this);  
	            mPlayer.setOnErrorListener(this);  
	            mTimer = new Timer();
	    		mTimer.schedule(mTimerTask, 0, 1000);
	           
	        } catch (IllegalArgumentException e) {  
	            e.printStackTrace();  
	        } catch (IllegalStateException e) {  
	            e.printStackTrace();  
	        } 
	}
	
	/**
	 * Marks the playing page's button as playing (state 1, pause icon). With a url the start is
	 * asynchronous through message 7778 and onPrepared; with null the current source resumes at
	 * once through start().
	 */
	private void paly(String sound_url) {
		ImageButton play_btn = (ImageButton) mList.get(nowpLayView).findViewById(R.id.play);
		play_btn.setImageResource(R.drawable.sound_paus);
		play_btn.setTag(R.id.back,1);
		if(sound_url!=null){
			// A new url always gets a reset player (playing, paused or completed alike), so that
			// setDataSource in the 7778 handler gets a player with no data source.
			mPlayer.reset();
			setPlayUIStatus(false, "缓冲中......");
			Message.obtain(mHander, 7778, sound_url).sendToTarget();
		}else{
			setPlayUIStatus(true, "播放中......");
			mPlayer.start();
		}
	}
	
	/**
	 * Pauses if the player exists and writes the pause text both to the status bar and to the
	 * playing page's own label.
	 */
	private void paus(){
		if(mPlayer!=null){
			mPlayer.pause();
		}
		setPlayUIStatus(false, "暂停中......");
		if (mList != null) {
			((TextView) UIS.findViewById(mList.get(nowpLayView), R.id.sound_load))
					.setText("已暂停...");
		}
	}
	
	private void InitView() {
		mViewPager =(ViewPager)findViewById(R.id.list);
		mList = new ArrayList<View>();
		mTitle_bar_color = getIntent().getIntExtra("titlebg", Color.WHITE);
	}

	private void FromServiceData() {
		showLoading(findViewById(R.id.root));
		String url = "http://portal.example/micro/getNewAudioList.php";
		// The result comes back to mHander as message RESULTSERVICE, with the parsed Map in msg.obj.
		new HttpAsyncTask(url, null, false, mHander, RESULTSERVICE).execute("");
	
	}

	/**
	 * Share and comment use nowselectpage, the page on screen, which can differ from nowpLayView,
	 * the page being played.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			if(mListData!=null){
				String userid = UserMode.getValueByKey(getBaseContext(), "user_id");
				// A missing user id becomes an empty string, so the link always carries an empty
				// tu value instead of "null".
				if(userid==null||"".equals(userid)){
					userid ="";
				}
				Map map = mListData.get(nowselectpage);
				// The shared link carries the item's news_id, the user id, the device id and a
				// fixed platform value; the shared text is the item title, two spaces, then this
				// link.
				String url = "http://portal.example/micro/article.php?type=1&id="+map.get("news_id").toString()+"&tu="+userid+"&tp="+AndroidHelp.getDeviceID(getBaseContext())+"&ty=android";
				String c = map.get("news_title").toString();
				c += "  " + url;
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				shareIntent.putExtra(Intent.EXTRA_TEXT, c);
				startActivity(Intent.createChooser(shareIntent, getTitle()));
			}
			break;
		case R.id.comment:
			if(mListData!=null){
				Map maps = mListData.get(nowselectpage);
				startActivity(IntentManager.getNewsCommentActivity(this, mTitle_bar_color, maps.get("news_id").toString(), Config.TYPE_SOUND) );
			}
			break;
		case R.id.share_weibo:
			closePopWindow();
			break;
		case R.id.share_weixin:
			closePopWindow();
			break;
		case R.id.play:
			ImageButton palynow = (ImageButton) v;
			setPlayStauts(palynow);
			break;
		}

	}

	/**
	 * nowpLayView is the index of the page whose button last started a new url, and nowselectpage
	 * is the page shown on screen, which onPageSelected sets.
	 */
	int nowpLayView = 0;
	int nowselectpage = 0;
	/**
	 * The tag under R.id.back holds a state: 1 playing, 2 paused, any other value not started
	 * (setHttpDate, reSetAllView and InitPlay write 0). Case 1 pauses and sets 2, case 2 resumes
	 * and sets 1, and the default branch starts the tagged url from the beginning. Example:
	 * tapping page 3 while its tag is 0 sets nowpLayView to 3 and calls paly with item 3's
	 * news_audio url.
	 */
	private void setPlayStauts(ImageButton palynow){
		if(palynow!=null){
			int status = Integer.parseInt(palynow.getTag(R.id.back).toString());
			// The view is fetched before the default branch can change nowpLayView, so cases 1 and
			// 2 write their text to the page currently being played.
			final View views = mList.get(nowpLayView);
			switch(status){
			case 1:
				paus();
				palynow.setImageResource(R.drawable.sound_play);
				((TextView) UIS.findViewById(views, R.id.sound_load)).setText("暂停中...");
				palynow.setTag(R.id.back,2);
				break;
			case 2:
				paly(null);
				palynow.setImageResource(R.drawable.sound_paus);
				((TextView) UIS.findViewById(views, R.id.sound_load)).setText("播放中...");
				palynow.setTag(R.id.back,1);
				break;
			default:
				// The plain tag is the page index written in setHttpDate; it must be stored before
				// paly, which looks up the button through nowpLayView.
				nowpLayView = Integer.parseInt(palynow.getTag().toString());
				setPlayUIStatus(false, "缓冲中请稍后......");
				String url =palynow.getTag(R.id.refresh).toString();
				paly(url);
				break;
			}
		}
	}
	/**
	 * Returns the playing page's button to the not-started state and resets every other page as
	 * well.
	 */
	public void InitPlay(){
		final ImageButton palynow =(ImageButton) mList.get(nowpLayView).findViewById(R.id.play);
		userSongStatuts =0;
		palynow.setTag(R.id.back,0);
		palynow.setImageResource(R.drawable.sound_play);
		reSetAllView();
	}
	/**
	 * Dispatches on msg.what: 6665 and 6666 report share progress and results, 7777 is the timer
	 * tick, FROMHTTPDATA starts the list request, RESULTSERVICE delivers the parsed map, and 7778
	 * sets a new data source.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6665:
				showLoading(findViewById(R.id.root), "正在分享请稍后");
				break;
			case 6666:
				hiddenLoading();
				Map result = (Map) msg.obj;
				// A result holding "created_at" counts as a successful share; any other map stores
				// "0" under "weibo_time", and a null map shows the network error text.
				if (result != null) {
					Object create = result.get("created_at");
					if (create != null) {
						showMsg("微博分享成功");
					} else {
						showMsg("微博分享失败");
						UserMode.setValueByKey(getBaseContext(), "weibo_time", "0");
					}
				} else {
					showMsg(R.string.net_error);
				}
				break;
			case 7777:
				nowPlayTime();
				break;
			case FROMHTTPDATA:
				FromServiceData();
				break;
			case RESULTSERVICE:
				hiddenLoading();
				Map httpmap = (Map) msg.obj;
				setHttpDate(httpmap);
				break;
			case 7778:
				// setDataSource and prepareAsync run on the thread that owns mHander, and
				// prepareAsync returns at once. Playback itself starts in onPrepared.
				String sound_url = msg.obj.toString();
				try {
					mPlayer.setDataSource(sound_url);
					mPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};
	

	

	
	/**
	 * Rebuilds the pages only when the map has status 0 and an item_list; in every case, a null
	 * map included, a new adapter and page listener are installed over whatever mList then holds.
	 */
	private void setHttpDate(Map httpmap) {
		if (httpmap != null) {
			int status = Integer.parseInt(httpmap.get("status").toString());
			if (status == 0) {
				List<Map> item_list = (List<Map>) httpmap.get("item_list");
				if (item_list != null) {
					mListData = item_list;
					mList.clear();
					// With theme colors, each page takes the next array entry after color_poin,
					// wrapping by modulo: with 3 colors and a start of 1 the pages get colors 2,
					// 0, 1, 2. Without them, every page uses the same background image.
					int[] bg_colors = ThemManager.getItemColor(this, ThemManager.SOUND_ITME_BG);
					int color_poin = 0;
					int bg_id =0;
					if(bg_colors!=null){
						color_poin = MathHelp.getRoundNumber(bg_colors.length, 0);
					}else{
						bg_id = ThemManager.getActivityBgImage(this,ThemManager.SOUND_ITME_BG);
					}
					LayoutInflater inflater = this.getLayoutInflater();
					int c =0;
					for (Map map : item_list) {
						View view = inflater.inflate(
								R.layout.layout_sound_adapter, null);
						// Each play button gets three tags, all read by setPlayStauts: the page
						// index as the plain tag, state 0 under R.id.back and the news_audio url
						// under R.id.refresh.
						UIS.findViewById(view, R.id.play).setOnClickListener(
								this);
						UIS.findViewById(view, R.id.play).setTag(R.id.back,0);
						UIS.findViewById(view, R.id.play).setTag(R.id.refresh,map.get("news_audio").toString());
						UIS.findViewById(view, R.id.play).setTag(c);
						if(bg_colors!=null){
							((RelativeLayout)UIS.findViewById(view, R.id.root)).setBackgroundColor(bg_colors[(++color_poin)%bg_colors.length]);
						}else{
							((RelativeLayout)UIS.findViewById(view, R.id.root)).setBackgroundResource(bg_id);
						}
						((TextView) UIS.findViewById(view, R.id.sound_info))
								.setText(map.get("news_sour").toString());
						((TextView) UIS.findViewById(view, R.id.sound_time))
								.setText("00:00/" + FromScendTime(map.get("news_mp3_second").toString()));
						((TextView) UIS.findViewById(view, R.id.title))
								.setText(map.get("news_title").toString());
						((TextView) UIS.findViewById(view, R.id.sound_content))
						.setText(map.get("news_descs").toString());
						
						// Only the first item fills the activity-wide comment labels, matching
						// page 0, which the new adapter shows first; other pages fill them in
						// onPageSelected.
						if (c == 0) {
							((TextView) UIS.findViewById(
									this, R.id.sound_comment)).setText(map
									.get("news_comment").toString());
							((TextView) UIS
									.findViewById(this, R.id.comment_count))
									.setText(map.get("news_comment").toString());
						}
						
						// The title and content colors are looked up for each item, but only the
						// first entry of each array is used.
						int[] title_color = ThemManager.getItemColor(this,
								ThemManager.SOUND_TITLE_COLOR);
						if (title_color != null) {
							((TextView) UIS.findViewById(view, R.id.title))
									.setTextColor(title_color[0]);
						}
						int[] context_color = ThemManager.getItemColor(this,
								ThemManager.SOUND_CONTEXT_COLOR);
						if (context_color != null) {
							((TextView) UIS.findViewById(view,
									R.id.sound_content)).setTextColor(context_color[0]);
							((TextView) UIS.findViewById(view,
									R.id.sound_time)).setTextColor(context_color[0]);
							((TextView) UIS.findViewById(view,
									R.id.sound_info)).setTextColor(context_color[0]);
							((TextView) UIS.findViewById(view,
									R.id.sound_load)).setTextColor(context_color[0]);
						}
						++c;
						mList.add(view);
					}
				}

			}
		} else {
			showMsg("网络错误");
		}
		mAdapter = new GuidePageAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Serves the prebuilt views in mList: instantiateItem adds the view for a position and returns
	 * that same view as its key, so isViewFromObject is an identity check. A page scrolled out of
	 * the pager keeps its tags and text, because its view is never rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {
		
		public int getCount() {  
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override  
		public int getItemPosition(Object object) {   
			return super.getItemPosition(object);
		}  

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			 ((ViewPager) container).addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		/**
		 * Returning null saves no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	/**
	 * Updates both comment-count labels from the selected item's news_comment, then resets every
	 * page except the playing one.
	 */
	@Override
	public void onPageSelected(int position) {
		nowselectpage =position;
		Map map = mListData.get(nowselectpage);
		((TextView) UIS.findViewById(
				this, R.id.sound_comment)).setText(map
				.get("news_comment").toString());
		((TextView) UIS
				.findViewById(this, R.id.comment_count))
				.setText(map.get("news_comment").toString());
		reSetAllView();
	}
	

	/**
	 * Each page other than nowpLayView goes back to the play icon, state 0, an empty time and the
	 * idle text, so the playing page keeps its controls.
	 */
	private void reSetAllView(){
		if(mList!=null){
			for(int c=0;c<mList.size();c++){
				if(c!=nowpLayView){
					View view = mList.get(c);
					((ImageButton) UIS.findViewById(view,R.id.play)).setImageResource(R.drawable.sound_play);
					((ImageButton) UIS.findViewById(view,R.id.play)).setTag(R.id.back,0);
					((TextView) UIS.findViewById(view,R.id.sound_time)).setText("");
					((TextView) UIS.findViewById(view,R.id.sound_load)).setText("等待播放");
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// The list is fetched each time the activity resumes, 300 ms after onResume, through
		// message FROMHTTPDATA.
		mHander.sendEmptyMessageDelayed(FROMHTTPDATA, 300);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the player is stopped and released, so no further 7777
		// ticks are scheduled during teardown.
		mTimer.cancel();
		if(mPlayer!=null){
			mPlayer.stop();
			mPlayer.release();
		}
		super.onDestroy();
	}


	/**
	 * Writes the player's position and duration, both in milliseconds, as mm:ss to the playing
	 * page's time label; for example, 75000 ms of 180000 ms shows as 01:15/03:00.
	 */
	public void nowPlayTime() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mPlayer != null) {					
					String nowtime =DateHelp.FormatTime(mPlayer.getCurrentPosition(), "mm:ss");
					String totletime =DateHelp.FormatTime(mPlayer.getDuration(), "mm:ss");
					((TextView) UIS.findViewById(mList.get(nowpLayView),
							R.id.sound_time)).setText(nowtime +"/"+ totletime);
				}
			}
		});

	}





	/**
	 * Item durations come as whole seconds in text, so "90" becomes 90000 ms before being
	 * formatted with the same mm:ss pattern used for player positions.
	 */
	private String FromScendTime(String i) {
		long scends = Long.parseLong(i) * 1000;
		String re_time = DateHelp.FormatTime(scends, "mm:ss");
		return re_time;
	}


	/**
	 * The status image's drawable must be an AnimationDrawable; true starts the animation and
	 * false stops it, and the status text is set in both cases.
	 */
	public void setPlayUIStatus(boolean statu, String msg) {
		AnimationDrawable anim = (AnimationDrawable) ((ImageView) UIS
				.findViewById(this, R.id.sound_play_status)).getDrawable();
		if (statu) {
			anim.start();
		} else {
			anim.stop();
		}
		((TextView) UIS.findViewById(this, R.id.sound_paly_text)).setText(msg);
	}


	/**
	 * The popup's width is the space from the anchor's right edge to the screen's right edge: on a
	 * 1080 px screen, an anchor at x 100 with width 80 gives 900. The popup is 150 px high and
	 * sits 10 px right of the anchor's left edge with its bottom 10 px above the anchor.
	 */
	private void showSher(View tag) {
		int[] postion = new int[2];
		tag.getLocationOnScreen(postion);
		DisplayMetrics metric = new DisplayMetrics();
		SoundActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int screen_width = metric.widthPixels;
		int w = screen_width - postion[0] - tag.getWidth();
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.layout_news_share, null);
		v.findViewById(R.id.share_weibo).setOnClickListener(this);
		v.findViewById(R.id.share_weixin).setOnClickListener(this);
		mPopupWindow = new PopupWindow(v, w, 150);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(null);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(tag, Gravity.NO_GRAVITY, postion[0] + 10,
				postion[1] - mPopupWindow.getHeight() - 10);
	}

	/**
	 * Appends the current time in milliseconds to type, or returns the time alone when type is
	 * null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void closePopWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}


	/**
	 * Only the playing page's label changes on completion; the button's state tag is left as it
	 * was.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		((TextView) UIS.findViewById(mList.get(nowpLayView), R.id.sound_load)).setText("播放完成...");

	}


	/**
	 * Reached after prepareAsync from message 7778; playback begins here, and both the status bar
	 * and the page label switch to playing.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		setPlayUIStatus(true, "正在播放....");
		((TextView) UIS.findViewById(mList.get(nowpLayView), R.id.sound_load)).setText("播放中...");
	}
	  /**
	   * After the reset the player is idle and needs a new data source before it can play again.
	   */
	  @Override  
	    public boolean onError(MediaPlayer mp, int what, int extra) {  
	        mp.reset();//重置, 下次播放还用它
	        setPlayUIStatus(false, "播放出错....");
			((TextView) UIS.findViewById(mList.get(nowpLayView), R.id.sound_load)).setText("播放出错...");
	        // Returning true tells MediaPlayer the error was handled, so onCompletion does not
	        // follow and the page keeps showing the error.
	        return true;  
	    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
}
