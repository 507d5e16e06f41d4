/*
 * Builds a FlipperLayout root holding two full-screen child screens in code, then uses the root's
 * screen state to decide what the back key does. The first screen is red and holds one button. The
 * second is blue and holds a dark gray RelativeLayout with a button and a text view. The activity
 * also acts as the root's open listener.
 */
package com.example.appfromwork;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.wujun.viewgroup.FlipperLayout;

public class MainActivity extends Activity implements FlipperLayout.OnOpenListener{
String imgur="http://himg2.huanqiu.com/attachment2010/2013/0528/20130528092327942.jpg";
	FlipperLayout mRoot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoot = new FlipperLayout(this);
		  
    	  // This one FILL_PARENT params object is shared by the root, both screens, the
    	  // RelativeLayout and the text view.
    	  ViewGroup.LayoutParams mvgLayoutParams = new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
       
    	  mRoot.setLayoutParams(mvgLayoutParams);
		LinearLayout screen1 = new LinearLayout(this);
		Button b =new Button(this);
		screen1.addView(b);
		
		LinearLayout screen2 = new LinearLayout(this);

	 
		
		RelativeLayout r = new RelativeLayout(this);
		r.setBackgroundColor(Color.DKGRAY);
		TextView textView = new TextView(this);
		textView.setText("给未来的自己 我用力地蹒跚着,相信在最深的绝望里,会遇见最美的惊喜。所有的一切,如果改变不了,就用力得习惯,如果习惯不了,就用力的改变,意犹未尽的远方终有");
		r.requestFocusFromTouch(); 
		
		Button bb = new Button(this);
		r.addView(bb);
		
		// RelativeLayout draws later children over earlier ones, and both sit top-left by default,
		// so the text view covers the button.
		r.addView(textView,mvgLayoutParams);
		screen2.addView(r, mvgLayoutParams);
        
        screen1.setBackgroundColor(Color.RED);
        screen2.setBackgroundColor(Color.BLUE);

        
		
		
       
		// screen1 is added first, so it becomes child index 0 and screen2 becomes index 1.
		mRoot.addView(screen1,mvgLayoutParams);
		mRoot.addView(screen2,mvgLayoutParams);
	
		
		
		
		setContentView(mRoot);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean defaultBack = true;
		  switch (keyCode) {
		   case KeyEvent.KEYCODE_BACK:
			 // When the state is 0, back calls open instead of leaving. Any other state finishes
			 // the activity.
			 if(mRoot.getScreenState()==0) {
				 mRoot.open();
			 }else {
				finish();
				 
			 }
			 // Both branches consume the back key, so the activity's default back handling never
			 // runs.
			 defaultBack = false ;
		    break;

		  }
		  // Every key other than back falls through to the Activity default.
		  if(defaultBack) {
		   return super.onKeyDown(keyCode, event);
		  }
		  return true;
		 }
	/**
	 * This is the FlipperLayout listener callback. It uses the same state-0 check as the back key,
	 * so it does nothing in any other state.
	 */
	@Override
	public void open() {
	   if(mRoot.getScreenState()==0) {
			 mRoot.open();
		 }
		
	}
	
}
