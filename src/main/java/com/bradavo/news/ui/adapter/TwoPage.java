/*
 * Two-item variant of the home-screen block: the constructor inflates its own layout and Init
 * themes two items, then fills them from the first two maps via the base class's setViewData.
 * Backgrounds come from one shared theme image or from the theme color array, stepping from the
 * given index. A click on either item starts the news list screen with the three tags stored on
 * that item.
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

public class TwoPage extends HomeButtonBasePage implements View.OnClickListener
{
	private static final String TAG = TwoPage.class.getName();

	Context		 mContext;
	View		 mView;
	List<Map>	 mDate;
	ImageView	 mImg1;
	ImageView	 mImg2;
	TextView	 mTitle1;
	TextView	 mTitle2;
	TextView	 mSubTitle1;
	TextView	 mSubTitle2;
	/**
	 * Offset of the first item's color in the theme array; Init steps a local copy, not this
	 * field.
	 */
	int			 mIndex	 = 0;

	public TwoPage(Context context, List<Map> data, int index)
	{
		super(context);
		this.mContext = context;
		this.mIndex = index;
		// No parent is given at inflation; the view is returned from getView for the caller to
		// attach.
		mView = LayoutInflater.from(context).inflate(R.layout.layout_home_button_two, null);
		try
		{
			Init(mView, data);
		}
		catch (UnsupportedEncodingException e)
		{
			// The exception is only printed; the page is still built, possibly with views left
			// unset.
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	private void Init(View view, List<Map> data) throws UnsupportedEncodingException
	{
		mImg1 = (ImageView) view.findViewById(R.id.img1);
		mImg2 = (ImageView) view.findViewById(R.id.img2);
		mTitle1 = (TextView) view.findViewById(R.id.title1);
		mTitle2 = (TextView) view.findViewById(R.id.title2);
		mSubTitle1 = (TextView) view.findViewById(R.id.subtitle1);
		mSubTitle2 = (TextView) view.findViewById(R.id.subtitle2);

		int index = mIndex;
		final View item1 = view.findViewById(R.id.item1);
		final View item2 = view.findViewById(R.id.item2);
		if (ThemManager.isBackImag(mContext, ThemManager.HOME_BUTTON_ITEM_BG))
		{
			int item_bg_res_id = ThemManager.getActivityBgImage(mContext, ThemManager.HOME_BUTTON_ITEM_BG);
			item1.setBackgroundResource(item_bg_res_id);
			item2.setBackgroundResource(item_bg_res_id);
		}
		else
		{
			int[] itemColors = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_BG);
			// Example: mIndex 5 with three colors gives item1 entry 2 and item2 entry 0, because 6
			// mod 3 is 0.
			item1.setBackgroundColor(itemColors[index % itemColors.length]);
			index++;
			item2.setBackgroundColor(itemColors[index % itemColors.length]);
		}

		// Only entry 0 of each color array is used for the text colors.
		int[] color = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_TITLE);

		((TextView) UIS.findViewById(view, R.id.title1)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.title2)).setTextColor(color[0]);

		color = ThemManager.getItemColor(mContext, ThemManager.HOME_BUTTON_ITEM_SUBTITLE);

		((TextView) UIS.findViewById(view, R.id.subtitle1)).setTextColor(color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle2)).setTextColor(color[0]);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);

		ImageView bg1 = (ImageView) view.findViewById(R.id.bg1);
		ImageView bg2 = (ImageView) view.findViewById(R.id.bg2);

		// data needs at least two maps, or get throws IndexOutOfBoundsException; extra maps are
		// ignored.
		setViewData(data.get(0), item1, bg1, mImg1, mTitle1, mSubTitle1);

		setViewData(data.get(1), item2, bg2, mImg2, mTitle2, mSubTitle2);
	}

	@Override
	public View getView()
	{
		return this.mView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		// Both item ids share one branch, and views with other ids are ignored.
		switch (v.getId())
		{
			case R.id.item1:
			case R.id.item2:
			{
				// The news list always opens with gray here.
				int color = Color.GRAY;
				// Each of these tags must be set on the item beforehand, or toString on a null tag
				// throws.
				String name = v.getTag(R.id.baoliao_title).toString();
				
				String type = v.getTag(R.id.back).toString();
				String desc = v.getTag(R.id.baoliao_conent).toString();
				
				Intent intent = IntentManager.getNewsListActivity(getContext(), color, name, desc,type, null);
				getContext().startActivity(intent);
			}
				break;
			default:
				break;
		}
	}
}
