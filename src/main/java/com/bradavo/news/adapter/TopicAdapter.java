/*
 * Lists the news items of a topic. Each row shows a formatted time, a title, and an optional
 * thumbnail loaded into the cache folder. A colour given at construction tints each row's interval
 * view. setList supplies the whole list, and getView reads it by position, so getCount and getView
 * must see the same list.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.widget.IntervalView;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends BaseAdapter {
	private static final String KEY_TIME = "news_time";
	private static final String KEY_TITLE = "news_title";
	private static final String KEY_IMG_URL = "news_min_thumb";
	private static final String KEY_SOURCE = "news_sour"; 
	private LayoutInflater inflater;
	/**
	 * This is static, so all instances share it. The latest constructor sets it to its context's
	 * cache folder plus "/".
	 */
	private static String IMAGEDIR = "";
	private List<Map> mList;
	/**
	 * mColor is the interval colour. White is stored as gray.
	 */
	int mColor;
	public void setList(List<Map> list) {
		this.mList = list;
	}

	public TopicAdapter(Context pContext , int color) {
		this.inflater = LayoutInflater.from(pContext);
		IMAGEDIR = pContext.getCacheDir()+"/";
		mColor = color;
		if(mColor == Color.WHITE){
			mColor = Color.GRAY;
		}
	}
	
	@Override
	public int getCount() {
		return mList != null ?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(convertView == null){
			// The interval colour is set only on inflation, so recycled rows keep it, and each row
			// gets this adapter's colour once.
			view = inflater.inflate(R.layout.layout_news_topic, null);
			((IntervalView)UIS.findViewById(view, R.id.interval)).setColor(mColor);
		}
		Map extra = mList.get(position);
		((TextView) UIS.findViewById(view, R.id.time)).setText(DateHelp.formatTime(extra.get(KEY_TIME).toString(), true));
		((TextView) UIS.findViewById(view, R.id.title)).setText(extra.get(KEY_TITLE).toString());
		String imgurl = extra.get(KEY_IMG_URL).toString();
		// Under five characters hides the image, so "" or "abcd" show no picture. Longer URLs show
		// it and start a load.
		if(imgurl.length() < 5){
			UIS.findViewById(view, R.id.img).setVisibility(View.GONE);
		}else{
			UIS.findViewById(view, R.id.img).setVisibility(View.VISIBLE);
			// The default picture keeps a reused row from showing the previous row's image.
			((ImageView) UIS.findViewById(view, R.id.img)).setImageResource(R.drawable.img_default_big);
			ImageViewHelp http = new ImageViewHelp((ImageView) UIS.findViewById(view, R.id.img), imgurl,IMAGEDIR);
			// An encoding exception is printed, and the default picture stays.
			try {
				http.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

}
