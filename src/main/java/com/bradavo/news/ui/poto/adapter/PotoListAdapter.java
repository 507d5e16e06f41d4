/*
 * Supplies list rows built from maps that hold a photo URL, a description and an optional
 * nickname. getView reuses a recycled row when one is given, shows the default big image first,
 * and starts an ImageViewHelp load into the app cache directory only for URLs of six or more
 * characters. The row data comes from setList, which keeps the caller's list, or from addList,
 * which appends to it. Neither method calls notifyDataSetChanged, so the caller must refresh the
 * view after changing the data.
 */
package com.bradavo.news.ui.poto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PotoListAdapter extends BaseAdapter {
	private LayoutInflater	inflater;
	private List<Map>	mList;

	private static final String KEY_IMG		= "photo_url";
	private static final String KEY_DESC = "photo_descs";

	public PotoListAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		mContext=context;
	}

	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row before a list is
		// set.
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mList!=null?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	
	Context mContext;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 获得容器
			convertView = inflater.inflate(R.layout.layout_poto_list, null);
		}
		Map map = mList.get(position);
		// Every map must hold photo_url and photo_descs; a missing key makes toString throw.
		String imgurl = map.get(KEY_IMG).toString();
		// URLs shorter than six characters are treated as absent, so "" or "null" keeps the
		// default image and no load starts.
		if (imgurl.length() < 6) {
			((ImageView) UIS.findViewById(convertView, R.id.img)).setImageResource(
					R.drawable.img_default_big);
		} else {
			((ImageView) UIS.findViewById(convertView, R.id.img)).setImageResource(
					R.drawable.img_default_big);
			ImageViewHelp bitmapUtil = new ImageViewHelp((ImageView) UIS.findViewById(
					convertView, R.id.img), imgurl, mContext.getCacheDir()
					+ "/");
			try {
				bitmapUtil.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		((TextView) UIS.findViewById(convertView, R.id.desc)).setText(
				map.get(KEY_DESC).toString());

		Object nick = map.get("user_nick");
		// With no user_nick entry, the label is hidden rather than left with an old recycled name.
		String username = nick != null ? nick.toString() : null;
		if(username!=null){
			((TextView) UIS.findViewById(convertView, R.id.nikename)).setVisibility(View.VISIBLE);
			((TextView) UIS.findViewById(convertView, R.id.nikename)).setText(username);
		}else{
			((TextView) UIS.findViewById(convertView, R.id.nikename)).setVisibility(View.GONE);
		}
		return convertView;
	}
	
	

	public void setList(List<Map> list) {
		mList=list;
	}


	public void addList(List<Map> list) {
		if(mList==null){
			// The list is created on first append, so addList works before setList. A null
			// argument still fails in addAll.
			mList=new ArrayList<Map>();
		}
		mList.addAll(list);
		
	}
}
