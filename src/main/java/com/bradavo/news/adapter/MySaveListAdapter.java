/*
 * Binds saved-news records to rows of the news list layout. Each record is a Map read by fixed
 * keys. setList hands over the whole list, and getView fills each row with a thumbnail, a marker
 * shown unless special_id is "-1", a bold title, and a subtitle that joins source and formatted
 * time. Rows are recycled, so every branch sets visibility both ways.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表的适配器
 */
public class MySaveListAdapter extends BaseAdapter {
	private static final String TAG = MySaveListAdapter.class.getName();
	private static final String KEY_TITLE = "news_title";
	private static final String KEY_SOURCE = "news_sour";
	private static final String KEY_TIME = "news_time";
	private static final String KEY_IMG_URL = "news_min_thumb";

	/**
	 * The caller's list is held by reference. A null list gives zero rows through getCount.
	 */
	private List<Map> mList;

	private LayoutInflater mInflater;
	private Context mContext;

	public void setList(List<Map> list) {
		this.mList = list;
	}

	public MySaveListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mList != null ?mList.get(index):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.adapter_newslist, null);
		}

		Map extra = mList.get(position);
		String imgurl = extra.get(KEY_IMG_URL).toString();
		// A URL shorter than five characters hides the image, including an empty string or "abcd".
		// "abcde" or longer shows it and starts a load through ImageViewHelp into the app cache
		// folder.
		if (imgurl.length() < 5) {
			UIS.findViewById(view, R.id.list_img).setVisibility(View.GONE);
		} else {
			UIS.findViewById(view, R.id.list_img).setVisibility(View.VISIBLE);
			((ImageView) UIS.findViewById(view, R.id.list_img)).setImageResource(R.drawable.img_default_big);
			ImageViewHelp http = new ImageViewHelp((ImageView) UIS.findViewById(view, R.id.list_img), imgurl, mContext.getCacheDir() + "/");
			// An encoding exception is swallowed, so the default picture stays.
			try {
				http.start();
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (extra.get("special_id").toString().equals("-1")) {
			UIS.findViewById(view, R.id.list_zhuanti).setVisibility(View.GONE);
		} else {
			UIS.findViewById(view, R.id.list_zhuanti).setVisibility(View.VISIBLE);
		}
		((TextView) UIS.findViewById(view, R.id.list_title)).getPaint().setFakeBoldText(true);
		((TextView) UIS.findViewById(view, R.id.list_title)).setText(extra.get(KEY_TITLE).toString());
		// Source and formatted time are separated by four spaces on one line.
		String time = extra.get(KEY_SOURCE).toString() + "    " + DateHelp.formatTime(extra.get(KEY_TIME).toString(), true);
		((TextView) UIS.findViewById(view, R.id.list_subtitle)).setText(time);
		return view;
	}
}
