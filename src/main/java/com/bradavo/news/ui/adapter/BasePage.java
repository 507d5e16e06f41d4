/*
 * Base for the home top pages. It starts an HttpAsyncTask that reports to a Handler, and it
 * samples a view's background color for subclasses to pass to the screens they open.
 */
package com.bradavo.news.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.bradavo.news.ui.them.DefaultThem;
import com.framework.wujun.net.HttpAsyncTask;

import java.util.Map;

public class BasePage {
	
	public static final int FROMHTTPDATA = 7000;
	public static final int RESULTSERVICE = 8000;
	
	public BasePage()
	{}
	

	public void fromHttpData(String url,Map parama,Handler handler,boolean moth)
	{
		new HttpAsyncTask(url, parama, moth, handler,RESULTSERVICE).execute("");
	}
	
	
	public int getViewBgColor(View view)
	{
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache(); 
		// With no drawing cache the color stays WHITE, which is -1 as an int. That is greater than
		// 0xffffffcc (-52), so it also ends up as the default theme color.
		int color=Color.WHITE;
		if(null!=bmp)
		color = bmp.getPixel(2, 2); 
		
		// near-white backgrounds fall back to the default theme color
		if(color>0xffffffcc)
		{ 
			color=DefaultThem.home_top_bg[0];
		}
		return color;
	}
	
	
}
