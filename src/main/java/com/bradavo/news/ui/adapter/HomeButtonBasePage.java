/*
 * Abstract base for pages of category tiles. It keeps the context and the app cache directory.
 * setViewData fills one tile from a category map, loads its images through ImageViewHelp and tags
 * the tile with the values a click handler reads back. Subclasses supply getView.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.them.DefaultThem;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class HomeButtonBasePage {

	private Context mContext;
	/**
	 * Static, so each constructor overwrites it for every page; the stored path ends in a slash.
	 */
	private static String mCacheDir = "";


	public HomeButtonBasePage(Context context)
	{
		mContext = context;
		mCacheDir = mContext.getCacheDir()+"/";
	}
	public abstract View getView();

	public void setViewData(Map date, View item, ImageView bg, ImageView img,
			TextView title, TextView subtitle) throws UnsupportedEncodingException
	{
		boolean isback = false;
		

		final String bgurl = date.get("cat_back_thumb").toString().trim();
		// A URL of six characters or fewer counts as absent. When a background image is loaded,
		// the icon is skipped and hidden; INVISIBLE keeps its space in the layout.
		if (bgurl.length() > 6) {
			isback = true;

			ImageViewHelp http = new ImageViewHelp(bg, bgurl,mCacheDir);
			http.start();

			
		} 
		
		String icon_url = date.get("cat_min_thumb").toString();
		if (icon_url.length() > 6 && isback == false) {

			ImageViewHelp http = new ImageViewHelp(img,date.get("cat_min_thumb").toString(),mCacheDir);
			http.start();

		} else {
			img.setVisibility(View.INVISIBLE);
		}

		title.setText(date.get("cat_title").toString());

		// FourPage.onClick reads these three tags to open the category's list.
		item.setTag(R.id.baoliao_title,date.get("cat_title").toString());
		item.setTag(R.id.baoliao_conent,date.get("cat_descs").toString());
		item.setTag(R.id.back, date.get("cat_id").toString());

		subtitle.setText(date.get("cat_descs").toString());
	}
	
	
	
	public int getViewBgColor(View view)
	{
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache(); 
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
	
	public Context getContext()
	{
		return mContext;
	}
}
