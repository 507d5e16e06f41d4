/*
 * Builds and sends a tip-off report made of the reporter's name, phone number, a description of up
 * to 140 characters, an optional photo from the camera or gallery, and an optional voice
 * recording. An attachment counts as present when its group view is visible, and the view's tag
 * holds the file path: the imageatt tag for the photo and the sound_group tag for the recording.
 * When the user taps send and the fields pass CheckData, sendService reads the fields and those
 * tags on a pool thread and posts them as a multipart request. It hands the parsed reply back
 * through mHandler to setData on the main thread. The recording panel is a small state machine in
 * mLuyingStatus, and one Timer drives either the recording clock or the playback clock. poto_path
 * is shared by the camera and gallery launch, the result handling and the saved instance state.
 */
package com.bradavo.news.ui.baoliao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.bradavo.news.units.KeyboardHelp;
import com.bradavo.news.units.MediaRecorderHelp;
import com.framework.wujun.base.net.HttpHelp;
import com.framework.wujun.base.net.NetThreadPool;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.Analyze;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*写爆料*/

public class WriteBaoliaoActivity extends BaseActivity implements OnClickListener,OnCompletionListener{
	
	/**
	 * Title bar colour taken from the "titlebg" intent extra; white means the layout's own
	 * background is kept.
	 */
	int mTitle_bar_color=Color.WHITE;
	private static final String TAG=WriteBaoliaoActivity.class.getName();
	/**
	 * Request codes for camera and gallery; onActivityResult treats both the same because both
	 * write to poto_path.
	 */
	private static final int CAT_CODE=2002;
	private static final int IMAGE_CODE=2001;
	/**
	 * Upper bound enforced by mTextWatcher; CheckData uses its own bounds on the trimmed text.
	 */
	private static final int MAXLENGTH=140;
	private static final int MINLENGTH=3;
	//发送爆料
	
	private Handler  mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the main thread after sendService finishes. msg.obj is null when the request
			// threw IOException, and setData shows that as a network error.
			case RESULTSERVICE:
				hiddenLoading();
				@SuppressWarnings("rawtypes")
				Map map=(Map) msg.obj;
				setData(map);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs on a NetThreadPool thread, so it only reads the views and posts a message; every UI
	 * change happens back in mHandler.
	 */
	private Runnable sendService=new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>(9);
			// Concatenating with "" turns a missing user_id into the text "null", while the tu
			// field below maps a missing id to an empty string.
			map.put("user_id",UserMode.getValueByKey(getBaseContext(), "user_id")+"");
			String content=((EditText)UIS.findViewById(WriteBaoliaoActivity.this, R.id.baoliao_conent)).getText().toString().trim();
			map.put("broke_desc", content);
			String baoliaoren_phone=((EditText)UIS.findViewById(WriteBaoliaoActivity.this, R.id.phone)).getText().toString().trim();
			map.put("broke_tel", baoliaoren_phone);
			String username=((EditText)UIS.findViewById(WriteBaoliaoActivity.this, R.id.baoliaoren)).getText().toString().trim();
			map.put("broke_name",username);
			map.put("phone_id",AndroidHelp.getDeviceID(getBaseContext()));
			String user_ids=UserMode.getValueByKey(getBaseContext(), "user_id");
			if(user_ids==null)	user_ids="";
			map.put("tu", user_ids);
			map.put("tp",AndroidHelp.getDeviceID(getBaseContext()) );
			map.put("ty", "android");
			// Holds at most two files, the photo first and then the recording, both sent under the
			// one form field broke_atta[].
			List<File> list=new ArrayList<File>(2);
			// Visibility of the group is what marks the photo as attached; its path was stored as
			// the imageatt tag by setAttBitmap.
			if(((RelativeLayout)UIS.findViewById(WriteBaoliaoActivity.this, R.id.image_group)).getVisibility()==View.VISIBLE){
				String file=findViewById(R.id.imageatt).getTag().toString();
				if(file!=null)
				{
					File f=new File(file);
					list.add(f);
				}
			}
			// The recording path is the sound_group tag, set by showSoundImage when a finished
			// recording is kept.
			if(((RelativeLayout)UIS.findViewById(WriteBaoliaoActivity.this, R.id.sound_group)).getVisibility()==View.VISIBLE){
				String file=findViewById(R.id.sound_group).getTag().toString();
					File f=new File(file);
					list.add(f);
			}
			Map result_map=null;
			try {
				String result=HttpHelp.post("https://broke-service.example/micro/sendBroke.php", list, "broke_atta[]", map);
				// The reply is parsed into a map, and setData expects it to carry "status" and
				// "msg".
				result_map=Analyze.AnalyzeResult(result);
			} catch (IOException e) {
				
				
			}finally{
				// Because this is in finally, the handler gets a message even when the post
				// throws, so the loading view is always hidden; result_map is then null.
				Message.obtain(mHandler, RESULTSERVICE,result_map).sendToTarget();
			}
			
		}
	};
	private TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
				
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// For example, 25 characters shows "25/140" in the counter.
			if(s.length()<=MAXLENGTH)
			((TextView)UIS.findViewById(WriteBaoliaoActivity.this, R.id.content_size)).setText(s.length()+"/"+MAXLENGTH);
			else{
				int selectionEnd=mEditText.getText().toString().length();
				// Past the limit this keeps the first 140 characters. setText then fires this
				// watcher again, which updates the counter to 140/140.
				s.delete(MAXLENGTH, selectionEnd);
				mEditText.setText(s);
				mEditText.setSelection(MAXLENGTH-1);
			}
		}
	};
	
	/**
	 * The description field; the length watcher and every keyboard hide call use it.
	 */
	EditText mEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, which looks up and wires its views.
		setContentView(R.layout.activity_writebaoliao);
		initView();
		// 重建时 (如旋转) 取回相机或相册要写的文件
		if(savedInstanceState!=null)
			poto_path=savedInstanceState.getString("poto_path");
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the path the camera or gallery will write to, so onActivityResult can still decode
		// it after the activity is recreated.
		outState.putString("poto_path", poto_path);
	}
	
	private void initView() {
		mEditText=(EditText) findViewById(R.id.baoliao_conent);
		mEditText.requestFocus();
		mEditText.addTextChangedListener(mTextWatcher);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		
		findViewById(R.id.imageatt).setOnClickListener(this);
		findViewById(R.id.soundatt).setOnClickListener(this);
		
		findViewById(R.id.cat).setOnClickListener(this);
		findViewById(R.id.potos).setOnClickListener(this);
		findViewById(R.id.sound).setOnClickListener(this);
		findViewById(R.id.jianpan).setOnClickListener(this);
		// Title styling is applied in layers: the intent colour, then the theme text and
		// background colours, then a theme drawable that, if found, replaces the top_title
		// background.
		mTitle_bar_color=getIntent().getIntExtra("titlebg", Color.WHITE);
		
		//设置 标题颜色
		if(mTitle_bar_color!=Color.WHITE){
			findViewById(R.id.top_title).setBackgroundColor(mTitle_bar_color);
		}
		int[] title_color=ThemManager.getItemColor(this, ThemManager.NEWS_LIST_TITLE_COLOR);
		if(title_color!=null)
		((TextView)UIS.findViewById(this, R.id.title)).setTextColor(title_color[0]);
		
		int[] title_bg_color=ThemManager.getItemColor(this, ThemManager.NEWS_LIST_TITLE_BG_COLOR);
		if(title_bg_color!=null)
		((TextView)UIS.findViewById(this, R.id.title)).setBackgroundColor(title_bg_color[0]);
		
		int them=ThemManager.getCurrentThemIndex(this);
		// For example, theme index 2 looks up a resource named "news_list_title_bg2"; a result of
		// 0 means there is none and the earlier colour stays.
		int tilte_bg=AndroidHelp.getResID(this, "news_list_title_bg"+them, getPackageName());
		if(tilte_bg!=0){
			((RelativeLayout)UIS.findViewById(this, R.id.top_title)).setBackgroundResource(tilte_bg);
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.back://返回
			  exitActivity();
			  break;
		case R.id.send:// 发送
			// Only a passing check hides the keyboard and shows the loading view, which stays up
			// until mHandler receives the result.
			if(CheckData()){
				KeyboardHelp.KeyboardHelpHidden(getBaseContext(), mEditText);
				showLoading(findViewById(R.id.root));
				// The upload runs on the pool thread. The loading view stays up until message RESULTSERVICE
				// reaches the handler.
				NetThreadPool.getEntity().execute(sendService);
			}
			break;
		case R.id.cat:
			KeyboardHelp.KeyboardHelpHidden(this, mEditText);
			if(AndroidHelp.CheckSdcard()){
				Intent it=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				// getTempImageFile also sets poto_path, so the camera writes to the same file that
				// onActivityResult later decodes.
				it.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageFile()); 
				startActivityForResult(it, CAT_CODE);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}else{
				showMsg("未发现存储卡");
			}
			
			break;
		case R.id.potos:
			KeyboardHelp.KeyboardHelpHidden(this, mEditText);
			if(AndroidHelp.CheckSdcard()){
				// The gallery intent gets a fresh temporary file as well, and so also updates
				// poto_path.
				Intent intent=IntentManager.onePhotoIntent(getTempImageFile(), 600, 450);
				startActivityForResult(intent, IMAGE_CODE);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}else{
				showMsg("未发现存储卡");
			}
			break;
		case R.id.sound:
			if(AndroidHelp.CheckSdcard()){
				KeyboardHelp.KeyboardHelpHidden(this, mEditText);
				((RelativeLayout)UIS.findViewById(this, R.id.baoliao_luying)).setVisibility(View.VISIBLE);
				((RelativeLayout)UIS.findViewById(this, R.id.baoliao_luying)).startAnimation(AnimationUtils.loadAnimation(this,R.anim.roll_up));
			}else{
				showMsg("没有发现存储卡");
			}
			break;
		case R.id.jianpan://切换底部选择添加区域
			KeyboardHelp.KeyboardHelpChange(this);
			break;
		case R.id.image_close:
			((ImageView)UIS.findViewById(this, R.id.imageatt)).setTag("");
			((RelativeLayout)UIS.findViewById(this, R.id.image_group)).setVisibility(View.GONE);
			break;
		case R.id.sound_close:
			findViewById(R.id.sound_group).setVisibility(View.GONE);
			// Stops any playback of the removed recording and its clock.
			findViewById(R.id.sound_group).setTag(null);
			stopPlaying();
			break;
		case R.id.soundatt:
			ImageView	img=(ImageView) v;
			// A null mPlayer means nothing is playing, so the tap starts playback from the tagged
			// file; otherwise it stops playback.
			if(mPlayer==null){
				String  filename=findViewById(R.id.sound_group).getTag().toString();
				startPlaying(filename);
				img.setImageResource(R.drawable.sound_paus);
			}else{
				img.setImageResource(R.drawable.sound_play);
				stopPlaying();
			}
			break;
		case R.id.baoliao_luying:
			// Closing the panel this way discards the recording and shows the "取消录音" toast.
			hiddenRecorderView(false);
			break;
		case R.id.luying_group:
			// Each tap moves the recording state machine one step.
			stardAndEndLuying();			
			break;
		}
	}
	String poto_path;
	/**
	 * Each call names a new file after the current millisecond time under external storage
	 * /Android/ and stores that path in poto_path. It creates the empty file so the other app has
	 * a target; a failure is only logged and the Uri is still returned.
	 */
	private Uri getTempImageFile() {
		 String filename = System.currentTimeMillis() + ".jpg";
		 poto_path=Environment.getExternalStorageDirectory()+"/Android/"+filename;
		 File mPhotoFile=new File(poto_path);
		 if(!mPhotoFile.exists())
		 {
			 try {
				mPhotoFile.createNewFile();
			} catch (IOException e) {
				LOG.e(TAG, "创建文件失败 ："+ poto_path);
			}
		 }
		 return Uri.fromFile(mPhotoFile);
	    }
	

	/**
	 * A status of 0 means success, so the server message is shown and the screen closes. Any other
	 * status shows the message and keeps the form open so it can be retried.
	 */
	protected void setData(Map map) {
		if(map==null)
		{
			showMsg(R.string.net_error);
		}else{
			  int status=Integer.parseInt(map.get("status").toString());
			  if(status==0){
				  String msg=map.get("msg").toString();
				  showMsg(msg);
				  exitActivity();
			  }else{
				  String msg=map.get("msg").toString();
				  showMsg(msg);
			  }
		}
	}
	/**
	 * The trimmed name must be 1 to 12 characters and the trimmed phone 7 to 15 characters. For
	 * example, the phone "12345" has length 5, so it gets an error and focus.
	 */
	private boolean CheckData() {
		String username=((EditText)UIS.findViewById(this, R.id.baoliaoren)).getText().toString().trim();
		if(username.length()<1||username.length()>12){
			((EditText)UIS.findViewById(this, R.id.baoliaoren)).requestFocus();
			((EditText)UIS.findViewById(this, R.id.baoliaoren)).setError("请填写真实姓名");
			return false;
		}
		String baoliaoren_phone=((EditText)UIS.findViewById(this, R.id.phone)).getText().toString().trim();
		if(baoliaoren_phone.length()<7||baoliaoren_phone.length()>15){
			((EditText)UIS.findViewById(this, R.id.phone)).requestFocus();
			((EditText)UIS.findViewById(this, R.id.phone)).setError("请填写电话号码");
			return false;
		}
	
		// 图片、语音或足够长的文字，至少要有一项
		boolean iscontent=false;
		if(((RelativeLayout)UIS.findViewById(this, R.id.image_group)).getVisibility()==View.VISIBLE){
			iscontent=true;
		}
		if(((RelativeLayout)UIS.findViewById(this, R.id.sound_group)).getVisibility()==View.VISIBLE){
			iscontent=true;
		}
		String content=((EditText)UIS.findViewById(this, R.id.baoliao_conent)).getText().toString().trim();
		// Text alone counts only at a trimmed length of 4 to 139. For example, "abc" (3) needs a
		// photo or recording to pass.
		if(content.length()>3&&content.length()<140){
			iscontent=true;
		}
		if(!iscontent){
			((EditText)UIS.findViewById(this, R.id.baoliao_conent)).requestFocus();
			((EditText)UIS.findViewById(this, R.id.baoliao_conent)).setError("描述文字过少");
			return false;
		}
		return true;
	}
	//退出页面
	private void exitActivity(){
		finish();
	}
	//停止录音　隐藏录音页面
	private void hiddenRecorderView(final boolean recordok){
		KeyboardHelp.KeyboardHelpHidden(this, mEditText);
		MediaRecorderHelp.getEntity().stopRecording();
		Animation anim=AnimationUtils.loadAnimation(this, R.anim.roll_down);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(recordok)
				{
					if(mLuyingStatus==2){
						// Copies the final recording clock, for example "00:07", into the playback
						// duration label.
						setPlayTimeText(((TextView)UIS.findViewById(WriteBaoliaoActivity.this, R.id.luying_time)).getText().toString());
						showSoundImage();
					}else{
					    // A recording that never reached state 2 is not kept, so its path is
					    // cleared from the tag.
					    findViewById(R.id.sound_group).setTag(null);
					}
				}else{
					Toast.makeText(WriteBaoliaoActivity.this, "取消录音", Toast.LENGTH_SHORT).show();
				}
				// This nulls mRecorderFilePath, so it must run after showSoundImage has copied the
				// path into the tag.
				stopMediaRecorder();
			}
		});
		((RelativeLayout)UIS.findViewById(this, R.id.baoliao_luying)).startAnimation(anim);
		
	}
	
	//开始　停止　录音
	private int mLuyingStatus=0;//-1为不能 0为可以 1为在录音 2为完成
	
	/**
	 * Steps through the states: -1 resets to 0; 0 starts recording to a new .aac file and the
	 * clock; 1 stops the clock and marks the recording finished; 2 closes the panel and keeps the
	 * recording.
	 */
	private void stardAndEndLuying(){
		switch(mLuyingStatus){
		case -1:
			setLuyingStatus("00:00", "点击开始录音");
			mLuyingStatus=0;
			break;
		case 0: //点击开始录音
			setLuyingStatus(null, "正在录音点击结束");
			//动画开始
			AnimationDrawable anim=(AnimationDrawable) ((ImageView)UIS.findViewById(this, R.id.luying_fram)).getDrawable();
			anim.start();
			mRecorderFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/android/"+System.currentTimeMillis()+".aac"; 
			MediaRecorderHelp.getEntity().startRecording(mRecorderFilePath);
			mLuyingStatus=1;
			// Type 1 makes each tick show the time elapsed since starttime, which startTotileTime
			// sets to now.
			startTotileTime(1);
			
			break;
			//录音中停止
		case 1:
			mLuyingStatus=2;
			stopTotileTime();
			setLuyingStatus(null, "录音完毕");
			AnimationDrawable anim2=(AnimationDrawable) ((ImageView)UIS.findViewById(this, R.id.luying_fram)).getDrawable();
			anim2.stop();
		    // The one-second delay keeps "录音完毕" on screen before the panel closes. If it is
		    // still open then, mLuyingStatus is 2, so the recording becomes the sound attachment;
		    // a panel the user closed already is left alone.
		    mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mLuyingStatus==2)
						hiddenRecorderView(true);
				}
			}, 1000);
			break;
		case 2:
			// Closing at once here does the same as the delayed close scheduled in case 1.
			hiddenRecorderView(true);
			setLuyingStatus("00:00", "点击开始录音");
			break;
		}
	}
	
	/**
	 * Set when recording starts, read by showSoundImage, and nulled by stopMediaRecorder.
	 */
	private String mRecorderFilePath="";
	//重置录音状态　隐藏录音页面
	private void stopMediaRecorder(){
		// Returns the panel to idle: clock 00:00, static image, state 0, clock stopped and panel
		// hidden.
		setLuyingStatus("00:00", "点击开始录音");
		AnimationDrawable anim=(AnimationDrawable) ((ImageView)UIS.findViewById(this, R.id.luying_fram)).getDrawable();
		anim.stop();
		((ImageView)UIS.findViewById(this, R.id.luying_fram)).setImageResource(R.drawable.luying);
		mLuyingStatus=0;
		starttime=0;
		stopTotileTime();
		mRecorderFilePath=null;
		((RelativeLayout)UIS.findViewById(this, R.id.baoliao_luying)).setVisibility(View.GONE);
	}
	private void setPlayTimeText(String time){
		((TextView)UIS.findViewById(this, R.id.soud_play_time)).setText(time);
	}
	//录音、播放计时
	private Timer  timer;
	long starttime=0;
	long  nowtime=0;
	/**
	 * Chooses what each tick does: 1 is the recording clock, 2 is the playback clock, and -1 (set
	 * by stopTotileTime) makes ticks do nothing.
	 */
	int mTimeStatus=1;
	/**
	 * Timer ticks run on a background thread, so each tick moves to the UI thread before touching
	 * the labels.
	 */
	private void startTotileTime(int type){
		mTimeStatus=type;
		TimerTask tt=new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						switch(mTimeStatus){
						case 1:
							nowtime =System.currentTimeMillis();
							// Recording shows the real elapsed time; for example, starttime plus
							// 7300 ms formats as "00:07".
							nowtime=nowtime-starttime;
							String formate=DateHelp.FormatTime(nowtime, "mm:ss");
							setLuyingStatus(formate, null);
							break;
						case 2:
							// Playback counts up by one second per tick from the 0 that
							// stopTotileTime left, so the first tick shows "00:01".
							nowtime+=1000;
							String playformat=DateHelp.FormatTime(nowtime, "mm:ss");
							setPlayTimeText(playformat);
							break;
						}
					}
				});
				 
			}
		};
		starttime=System.currentTimeMillis();
		timer = new Timer();
		// First tick after one second, then every second.
		timer.schedule(tt, 1000, 1000);
	}
	public void stopTotileTime(){
		nowtime=0;
		starttime=0;
		// Setting -1 makes any tick already queued on the UI thread do nothing.
		mTimeStatus=-1;
		if(timer!=null){
		timer.cancel();
		timer=null;
		}
	}
	//添加语音图标
	private void showSoundImage(){
		((ImageView)findViewById(R.id.soundatt)).setImageResource(R.drawable.sound_play);
		// A visible group plus a tag path is what CheckData and sendService treat as an attached
		// recording.
		findViewById(R.id.sound_group).setVisibility(View.VISIBLE);
		findViewById(R.id.sound_group).setTag(mRecorderFilePath);
	
	}
	/**
	 * A null argument leaves that label unchanged, so the clock and the status text can be updated
	 * separately.
	 */
	private void setLuyingStatus(String time,String status){
		if(time!=null){
			((TextView)UIS.findViewById(this, R.id.luying_time)).setText(time);
		}
		if(status!=null){
			((TextView)UIS.findViewById(this, R.id.luying_status)).setText(status);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, for either request, only shows the "操作取消" toast.
		if(resultCode==Activity.RESULT_OK){
			
			switch(requestCode){
			case IMAGE_CODE:
			case CAT_CODE:
				// The photo is decoded from poto_path, not from the returned Intent; nothing is
				// attached when decoding gives null.
				Bitmap image_bitmap=decodeUriAsBitmap();
				if(image_bitmap!=null)
				setAttBitmap(image_bitmap,poto_path);
				break;
				
			}
		}else{
			Toast.makeText(this, "操作取消", Toast.LENGTH_SHORT).show();
		}
		
	}
	private Bitmap decodeUriAsBitmap(){
		Bitmap bitmap=null;
		try{
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=false;
			// Decodes a reduced preview to save memory; the file uploaded is still the full-size
			// one at poto_path.
			options.inSampleSize=10;
			bitmap=BitmapFactory.decodeFile(poto_path, options);	
			}catch(Exception e){
			showMsg("加载图片失败");
			LOG.e(TAG, "find  a  exception");
		}
		return bitmap;
		
	}
	/**
	 * Shows the preview and stores poto_path as the imageatt tag, which marks the photo as
	 * attached.
	 */
	public void setAttBitmap(Bitmap bitmap,String poto_paths){
		if(bitmap!=null){
			((ImageView)UIS.findViewById(this, R.id.imageatt)).setImageBitmap(bitmap);
			((ImageView)UIS.findViewById(this, R.id.imageatt)).setTag(poto_path);
			((RelativeLayout)UIS.findViewById(this, R.id.image_group)).setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Non-null only from startPlaying until stopPlaying; the soundatt click uses this to toggle
     * play and stop.
     */
    MediaPlayer   mPlayer = null;
  
    /**
     * prepare() is synchronous, so playback and the type 2 clock start only after the file has
     * been opened.
     */
    private void startPlaying(String filename) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filename);
            mPlayer.setOnCompletionListener(this);
            mPlayer.prepare();
            mPlayer.start();
            startTotileTime(2);
        } catch (IOException e) {
        	e.printStackTrace();
        	LOG.e(TAG, "prepare() failed");
           
        }
    }

    private void stopPlaying() {
        if(mPlayer!=null) {	
	        // Releasing and nulling means the next tap builds a new player rather than reusing
	        // this one.
	        mPlayer.release();
	        mPlayer = null;
        }
        stopTotileTime();
    }


	@Override
	public void onCompletion(MediaPlayer mp) {
		((ImageView)findViewById(R.id.soundatt)).setImageResource(R.drawable.sound_play);
		stopPlaying();
	}
    @Override
    protected void onStop() {
    	
    	super.onStop();
    }
	@Override
	protected void onDestroy() {
		// Closing the panel stops any recording in progress. Playback is stopped and the shared
		// recorder helper is cleaned up before the activity goes away.
		hiddenRecorderView(false);
		stopPlaying();
		MediaRecorderHelp.getEntity().onDestroy();
		super.onDestroy();
	}
}
