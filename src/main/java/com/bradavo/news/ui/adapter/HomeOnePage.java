/*
 * Shows the top headline on the home page with a themed shake icon, and opens the search list for
 * that headline when tapped. Init applies the theme colors and the still icon. Later, showTopNews
 * fills the texts from a response map and records the news id. onClick uses that id as its gate:
 * until a successful response arrives it only shows a toast. startSheckIconAnim swaps the still
 * icon for an animated one named after the same theme index.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.UIS;

import java.util.List;
import java.util.Map;

public class HomeOnePage extends BasePage implements View.OnClickListener {

	Map mDate;
	Context mContext;
	View mView;

	/**
	 * Null until showTopNews receives status 0; this is the id the click passes on.
	 */
	String mNews_id = null;
	/**
	 * Passed as the last argument of getSerchListActivity when the headline is opened.
	 */
	String title = "头条";
	SensorManager mSensorManager;

	public HomeOnePage(Context context, List<Map> data) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.layout_home_top_shake, null);
		Init(mView);
	}

	private void Init(View view) {
		view.findViewById(R.id.shake_group).setOnClickListener(this);

		((TextView) UIS.findViewById(mView, R.id.shake_title)).setText("头条 摇出来");

		if (ThemManager.isBackImag(mContext,ThemManager.HOME_TOP_ITEM_BG)) {
			int item_bg = ThemManager.getActivityBgImage(mContext,ThemManager.HOME_TOP_ITEM_BG);
			// -1 means no image resource and a null palette means no colors; in both cases the
			// layout's own background stays.
			if (item_bg != -1)
				view.findViewById(R.id.shake_group).setBackgroundResource(
						item_bg);
		} else {
			int[] them_bg = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_BG);
			if (them_bg != null)
				view.findViewById(R.id.shake_group).setBackgroundColor(
						them_bg[0]);
		}

		// Uses entries 0 to 2 of the title font palette, wrapped by modulo: a palette of length 2
		// gives 0, 1, 0, and a palette of length 1 gives entry 0 throughout.
		int[] them_title_font = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_TITLE_FONT);
		((TextView) UIS.findViewById(mView, R.id.shake_title))
				.setTextColor(them_title_font[0]);
		((TextView) UIS.findViewById(mView, R.id.title))
				.setTextColor(them_title_font[1
						% (them_title_font.length)]);
		((TextView) UIS.findViewById(mView, R.id.content))
				.setTextColor(them_title_font[2
						% (them_title_font.length)]);
		((TextView) UIS.findViewById(mView, R.id.source))
				.setTextColor(them_title_font[2
						% (them_title_font.length)]);

		setDefaultSheckIcon();
	}
	
	public void setDefaultSheckIcon()
	{
		// The resource name carries the theme index, for example theme 2 gives "sheak2". 0 (no such
		// drawable) leaves the layout's icon in place.
		int them = ThemManager.getCurrentThemIndex(mContext);
		int sheak_icon = AndroidHelp.getResID(mContext, "sheak" + them,
				mContext.getPackageName());
		if (sheak_icon != 0)
			((ImageView) UIS.findViewById(mView, R.id.shake_icon))
					.setImageResource(sheak_icon);
	}
	
	
	public void startSheckIconAnim()
	{
		int them = ThemManager.getCurrentThemIndex(mContext);
		int sheak_icon = AndroidHelp.getResID(mContext, "newsshak" + them,
				mContext.getPackageName());
		if (sheak_icon != 0)
		{
			((ImageView) UIS.findViewById(mView, R.id.shake_icon))
					.setImageResource(sheak_icon);
		
			// The cast requires the newsshak drawable to be an AnimationDrawable; any other
			// drawable type throws ClassCastException.
			AnimationDrawable anim = (AnimationDrawable) ((ImageView) UIS.findViewById(mView, R.id.shake_icon)).getDrawable();
			anim.start();
		}
	}

	
	

	public View getView() {
		return mView;
	}

	public void showTopNews(Map date) {

		// A null map only logs and returns, keeping the texts and news id from any earlier call.
		if (date == null) {
			LOG.e("错误的返回数据");
			return;
		}

		// status must be a numeric string, or parseInt throws NumberFormatException. 0 means
		// success; any other value logs the response's msg instead.
		int status = Integer.parseInt(date.get("status").toString());

		if (status == 0) {

			Map news = (Map) date.get("item_one");
			mDate = news;
			String news_title = news.get("news_title").toString();

			((TextView) UIS.findViewById(mView, R.id.title))
					.setText(news_title);

			String news_content = news.get("news_edit_comm").toString();

			((TextView) UIS.findViewById(mView, R.id.content))
					.setText(news_content);

			String news_sour = news.get("news_sour").toString();
			String news_time = news.get("news_time").toString();

			mNews_id = news.get("news_id").toString();

			// The subtitle is the source, four spaces, then the time as formatted by DateHelp.
			String sub_title = news_sour + "    "
					+ DateHelp.formatTime(news_time, true);

			
			((TextView) UIS.findViewById(mView, R.id.source)).setText(sub_title);

		} else {
			String msg = date.get("msg").toString();
			LOG.e(msg);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.shake_group:
			if (mNews_id != null) {
				// The sampled background of the tapped group becomes the color handed to the next
				// screen.
				int color = this.getViewBgColor(view);
				Intent intent = IntentManager.getSerchListActivity(mContext,
						color, null, mNews_id, title);
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, "网络慢,请稍后...", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}


}
