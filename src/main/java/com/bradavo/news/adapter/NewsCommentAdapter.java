/*
 * Shows comments in a list. Each row is a Map with time, text and user nickname, and may hold a
 * "parent" Map for the comment being replied to. Lists come whole through setList, or are appended
 * through addList. When a parent is present, getView shows a quoted block with the parent's name
 * and text, and adds a reply label after the user's name. Otherwise it hides that block.
 */
package com.bradavo.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsCommentAdapter extends BaseAdapter {
	private static final String KEY_TIME = "comment_time";
	private static final String KEY_CONTENT = "comment_descs";
	private static final String KEY_USER = "user_nick";
	private LayoutInflater inflater;
	private List<Map> mList;
	/**
	 * The user-name colour is applied only when a row is inflated. Call setColor before rows
	 * exist: recycled rows keep the colour they were created with.
	 */
	private int mColor = Color.BLACK;

	public void setList(List<Map> list) {
		mList = list;
	}

	public NewsCommentAdapter(Context pContext) {
		inflater = LayoutInflater.from(pContext);
	}

	/**
	 * Creates the list on first use, then appends. The argument must not be null. After setList,
	 * this appends to the caller's own list object.
	 */
	public void addList(List<Map> list) {
		if (mList == null) {
			mList = new ArrayList<Map>();
		}
		this.mList.addAll(list);
	}

	public void setColor(int color) {
		mColor = color;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mList != null ? mList.get(index) : null;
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
			view = inflater.inflate(R.layout.layout_news_comment, null);
			((TextView)UIS.findViewById(view, R.id.user)).setTextColor(mColor);
		}

		Map extra = mList.get(position);
		((TextView) UIS.findViewById(view, R.id.time)).setText(DateHelp.formatTime(extra.get(KEY_TIME).toString(), true));
		((TextView) UIS.findViewById(view, R.id.comment)).setText(extra.get(KEY_CONTENT).toString());
		// A non-null parent must be a Map that holds user_nick and comment_descs, since both are
		// read with toString.
		Object src = extra.get("parent");
		if(src != null){
			Map srcMap = (Map) src;
			((LinearLayout)UIS.findViewById(view, R.id.comment_src)).setVisibility(View.VISIBLE);
			((TextView) UIS.findViewById(view, R.id.srcname)).setText(srcMap.get(KEY_USER).toString());
			((TextView) UIS.findViewById(view, R.id.srccomment)).setText(srcMap.get(KEY_CONTENT).toString());
			((TextView) UIS.findViewById(view, R.id.user)).setText(extra.get(KEY_USER).toString()+ "   回复说:");
		}else{
			((LinearLayout)UIS.findViewById(view, R.id.comment_src)).setVisibility(View.GONE);
			((TextView) UIS.findViewById(view, R.id.user)).setText(extra.get(KEY_USER).toString());
		}
		return view;
	}

}
