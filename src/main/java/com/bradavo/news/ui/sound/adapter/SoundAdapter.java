/*
 * Supplies rows for a sound list by inflating the same layout for every position; no data is bound
 * to any row. The row count is the size of mList when it is set, and three otherwise. getItem and
 * getItemId return the fixed values null and 0.
 */
package com.bradavo.news.ui.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradavo.mynews.ui.R;

import java.util.List;
import java.util.Map;

public class SoundAdapter extends BaseAdapter {

	private static final String TAG = SoundAdapter.class.getName();
	Context mContext;
	private LayoutInflater inflater;
	private List<Map> mList;

	public SoundAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (mList != null)
			return mList.size();
		// With mList null the adapter still reports three rows, and each is the same inflated
		// layout.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView is returned untouched, so a row's content never changes with
			// position; inflating with a null parent drops the parent's layout params.
			convertView = inflater.inflate(R.layout.layout_sound_adapter, null);
		}
		return convertView;
	}

}
