/*
 * Builds a home-screen block of three tappable items from the first three maps of a data list. The
 * constructor inflates a fixed layout once and keeps it for getView. Init then finds the views,
 * themes each item through ThemManager, registers the page as every item's click listener, and
 * hands each map with its views to the base class's setViewData. Item backgrounds either share one
 * theme image or step through the theme color array, starting at the given index. A click reads
 * three tags from the tapped item and starts the news list screen with them.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.base.unit.UIS;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class ThreePage extends HomeButtonBasePage implements View.OnClickListener
{
	private static final String TAG = ThreePage.class.getName();

	Context		 mContext;
	View		 mView;
	List<Map>	 mDate;
	ImageView	 mImg1;
	ImageView	 mImg2;
	ImageView	 mImg3;
	TextView	 mTitle1;
	TextView	 mTitle2;
	TextView	 mTitle3;
	TextView	 mSubTitle1;
	TextView	 mSubTitle2;
	TextView	 mSubTitle3;
	/**
	 * Starting offset into the theme's background color array. Init copies it to a local before
	 * stepping, so the field itself keeps its value.
	 */
	int			 mIndex	 = 0;

	public ThreePage(Context context, List<Map> data, int index)
	{
		super(context);
		this.mContext = context;
		this.mIndex = index;
		// Inflated with no parent, so the caller that takes the view from getView must attach it.
		mView = LayoutInflater.from(context).inflate(R.layout.layout_home_button_three, null);
		try
		{
			Init(mView, data);
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure in Init is only printed and construction still completes. Any
			// view Init had not reached yet stays unset.
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	private void Init(View view, List<Map> data) throws UnsupportedEncodingException
	{
		mImg1 = (ImageView) view.findViewById(R.id.img1);
		mImg2 = (ImageView) view.findViewById(R.id.img2);
		mImg3 = (ImageView) view.findViewById(R.id.img3);

		mTitle1 = (TextView) view.findViewById(R.id.title1);
		mTitle2 = (TextView) view.findViewById(R.id.title2);
		mTitle3 = (TextView) view.findViewById(R.id.title3);

		mSubTitle1 = (TextView) view.findViewById(R.id.subtitle1);
		mSubTitle2 = (TextView) view.findViewById(R.id.subtitle2);
		mSubTitle3 = (TextView) view.findViewById(R.id.subtitle3);

		final View item1 = view.findViewById(R.id.item1);
		final View item2 = view.findViewById(R.id.item2);
		final View item3 = view.findViewById(R.id.item3);

		int index = mIndex;

		if (ThemManager.isBackImag(mContext, ThemManager.HOME_BUTTON_ITEM_BG))
		{
			int item_bg_res_id = ThemManager.getActivityBgImage(mContext, ThemManager.HOME_BUTTON_ITEM_BG);
			item1.setBackgroundResource(item_bg_res_id);
			item2.setBackgroundResource(item_bg_res_id);
			item3.setBackgroundResource(item_bg_res_id);
		}
		else
		{
			int[] itemColors = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_BG);
			// Colors wrap modulo the array length. With mIndex 4 and three colors, the items get
			// entries 1, 2 and 0.
			item1.setBackgroundColor(itemColors[index % itemColors.length]);
			index++;
			item2.setBackgroundColor(itemColors[index % itemColors.length]);
			index++;
			item3.setBackgroundColor(itemColors[index % itemColors.length]);
		}
		// Only the first entry of the title color array is used, and it goes to all three titles;
		// subtitles follow the same rule below.
		int[] color = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_TITLE);

		((TextView) UIS.findViewById(view, R.id.title1)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.title2)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.title3)).setTextColor(color[0]);

		color = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_SUBTITLE);

		((TextView) UIS.findViewById(view, R.id.subtitle1)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle2)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle3)).setTextColor(color[0]);

		// All three items share one listener, and onClick reads only the tags on the clicked view.
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);

		ImageView bg1 = (ImageView) view.findViewById(R.id.bg1);
		ImageView bg2 = (ImageView) view.findViewById(R.id.bg2);
		ImageView bg3 = (ImageView) view.findViewById(R.id.bg3);

		// data must hold at least three maps or get throws IndexOutOfBoundsException. Map i fills
		// item i, and maps past the third are ignored.
		setViewData(data.get(0), item1, bg1, mImg1, mTitle1, mSubTitle1);

		setViewData(data.get(1), item2, bg2, mImg2, mTitle2, mSubTitle2);

		setViewData(data.get(2), item3, bg3, mImg3, mTitle3, mSubTitle3);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		// The news list is always opened with gray, whatever color the item was themed with.
		int color = Color.GRAY;

		// All three tags must be on the clicked item before a click, since a null tag makes
		// toString throw.
		String name = v.getTag(R.id.baoliao_title).toString();
		String type = v.getTag(R.id.back).toString();
		String desc = v.getTag(R.id.baoliao_conent).toString();

		Intent intent = IntentManager.getNewsListActivity(getContext(), color, name, desc, type, null);
		getContext().startActivity(intent);
	}

	@Override
	public View getView()
	{
		return this.mView;
	}

}
