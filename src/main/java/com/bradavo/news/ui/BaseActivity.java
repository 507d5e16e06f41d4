/*
 * Base activity that gives its subclasses a full-screen loading popup, short toasts and a helper
 * that starts an HttpAsyncTask after adding the user id, device id and platform to the request
 * parameters. It also offers a list-divider recolouring routine and a full-screen image viewer.
 * mShowing is set to true in onCreate and onResume and to false in onPause, onStop and onDestroy,
 * so subclasses can check whether the screen is in the foreground. initBaseActivity must be called
 * with the root layout before showImage, because the viewer is added to and removed from that
 * layout.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.widget.MutilTouchImageView;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.ImageTools;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.HttpAsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity
{

	protected void onCreate(Bundle savedInstanceState)
	{
		// The keep-screen-on flag is added to the window before super.onCreate, so it holds for
		// the whole life of this window.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mShowing = true;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Subclasses read this flag to ignore work that arrives while the screen is paused or stopped.
	 * StartActivity's handler is one example.
	 */
	public boolean mShowing = false;
	
	public void initBaseActivity(RelativeLayout root){			
		mRoot = root;
	}
	
	/**
	 * The popup is created lazily and discarded by hiddenLoading, so each show after a hide
	 * inflates a fresh layout.
	 */
	PopupWindow mPopupWindow;
	public void showLoading(View v){
		if(mPopupWindow==null)
			makeLoadingPopWindow(null);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * The text only takes effect when this call builds the popup. If a popup already exists
	 * because no hide came in between, the existing label stays and the text is ignored.
	 */
	public void showLoading(View v,String text){
		if(mPopupWindow==null)
			makeLoadingPopWindow(text);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * The loading layout fills the parent. A null text keeps whatever label the layout itself
	 * defines.
	 */
	private void makeLoadingPopWindow(String text ){		
		ViewGroup view = (ViewGroup)getLayoutInflater().inflate(R.layout.loading, null);
		if(text!=null){
			TextView title = (TextView) UIS.findViewById(view, R.id.loading_text);
			title.setText(text);
		}
		mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	/**
	 * The reference is cleared even when the popup is not showing, so the next showLoading always
	 * builds a new one with its own text.
	 */
	public void hiddenLoading(){
		if (mPopupWindow!=null&&mPopupWindow.isShowing()) {			
			mPopupWindow.dismiss();
		}	
		mPopupWindow = null;
	}
	
	/**
	 * FROMHTTPDATA and WRITETIME are used together by StartActivity: it posts FROMHTTPDATA after
	 * WRITETIME milliseconds (800). RESULTSERVICE is the default result message id for requests.
	 */
	public static final int FROMHTTPDATA = 7000;
	public static final int RESULTSERVICE = 8000;
	public static final int WRITETIME = 800;
	/**
	 * The caller's map is changed in place and then handed to the five-argument overload, which
	 * writes the same three keys again. The result is sent under RESULTSERVICE.
	 */
	public void fromHttpData(String url,Map map,Handler handler,boolean postmoth){
		if(map==null)
			map = new HashMap(3);
		String user_id = UserMode.getValueByKey(getBaseContext(), "user_id");
		if(user_id==null)
			user_id="";
		map.put("tu", user_id);
		map.put("tp",AndroidHelp.getDeviceID(getBaseContext()) );
		map.put("ty", "android");
		fromHttpData(url, map, handler, postmoth, RESULTSERVICE);
	}
	
	/**
	 * Missing user ids are sent as an empty string, and tu, tp and ty overwrite any values the
	 * caller stored under those keys. For example, {id=5} for a logged-out user becomes {id=5,
	 * tu="", tp=<device id>, ty="android"}. postmoth, the handler and resultmsgid are passed
	 * unchanged to HttpAsyncTask.
	 */
	public void fromHttpData(String url,Map map,Handler handler,boolean postmoth,int resultmsgid){
		String user_id = UserMode.getValueByKey(getBaseContext(), "user_id");
		if(user_id==null)
			user_id="";
		if(map==null)
			map = new HashMap(3);
		map.put("tu", user_id);
		map.put("tp",AndroidHelp.getDeviceID(getBaseContext()) );
		map.put("ty", "android");
		new HttpAsyncTask(url,map, postmoth,handler,resultmsgid).execute("");
	}
	
	public void showMsg(String text){
		Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	public void showMsg(int res){
		Toast.makeText(BaseActivity.this, res, Toast.LENGTH_SHORT).show();
	}
	
	public RelativeLayout mRoot;

	
	protected void onResume()
	{
		mShowing = true;
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		mShowing = false;
		super.onStop();
	}

	
	@Override
	protected void onPause()
	{
		mShowing = false;
		super.onPause();
	}



	
	/**
	 * Any loading popup is dismissed here, so it is not left showing after the activity has been
	 * destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		mShowing = false;
		hiddenLoading();
		super.onDestroy();
	}
	
	
	
	
	/**
	 * Builds a new divider bitmap the same size as the current one. Every pixel that is not 0
	 * (fully transparent) is painted new_color, and zero pixels stay transparent. For example, a
	 * 100x1 grey line becomes a 100x1 line in new_color. The list must already have a divider
	 * drawable for this to work.
	 */
	public void ListViewDividerChange(ListView listview,int new_color){
		//申请一个Drawable
				Drawable drawable=listview.getDivider();
				Bitmap bg = ImageTools.drawableToBitmap(drawable);
				 int bitmap_w=bg.getWidth();
				 int bitmap_h=bg.getHeight();
				  Bitmap bitmap = Bitmap.createBitmap(bitmap_w, bitmap_h,	Bitmap.Config.ARGB_8888);  
				  for(int i=0;i<bitmap_h;i++)
				  {
				   for(int j=0;j<bitmap_w;j++)
				   {
				    int color=bg.getPixel(j, i);
				    if(color!=0){
				    bitmap.setPixel(j, i, new_color);
				    }
				   }
				  }
				  bg.recycle();
				  
				  Drawable divider = new BitmapDrawable(bitmap);
				  //将drawable设置成分割线
				  listview.setDivider(divider);
	}
	

	

	
	/**
	 * A null url does nothing. initBaseActivity must have set mRoot first. The viewer layout is
	 * built once and added to mRoot when it isn't shown already; the close button removes it.
	 */
	public void showImage(String url){
		if(url==null)
			return;
		
		// The viewer is built once and reused on later calls; only the image URL changes.
		if(mShowImageLayout==null)
			makeShowImgLayout();		

		try {
			// If loading throws UnsupportedEncodingException, the exception is printed and the
			// viewer is still attached.
			mShowImage.setImageUrl(url, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A view can have only one parent, so the viewer is attached only when it is detached.
		// This lets repeated calls simply swap the image.
		if (mShowImageLayout.getParent() == null)
			mRoot.addView(mShowImageLayout,root_params);
	}
	RelativeLayout mShowImageLayout;
	MutilTouchImageView mShowImage;
	/**
	 * Builds a black layout that fills the screen, holding the multi-touch image view and a close
	 * button anchored bottom-right.
	 */
	private void makeShowImgLayout() {
		
		mShowImageLayout = new RelativeLayout(getBaseContext());
		mShowImageLayout.setBackgroundColor(Color.BLACK);
		mShowImage = new MutilTouchImageView(getBaseContext());
		mShowImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mShowImageLayout.addView(mShowImage,root_params);
		
		
		ImageButton close = new ImageButton(getBaseContext());
		close.setImageResource(R.drawable.close_button);
		// Setting both minimum sizes to 1 lets the button shrink to the size of its image instead
		// of the default minimum.
		close.setMinimumHeight(1);
		close.setMinimumWidth(1);
		close.setOnClickListener(new View.OnClickListener() {
			
			// The image view's callback is cleared before the layout is detached. Both objects are
			// kept, so a later showImage reattaches them.
			public void onClick(View arg0) {
				if (mShowImage!=null) 
					mShowImage.setCallBackNull();
				if (mShowImageLayout!=null) 
					mRoot.removeView(mShowImageLayout);
			}
		});		
		RelativeLayout.LayoutParams root_close = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		root_close.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mShowImageLayout.addView(close,root_close);
		
	}
}
