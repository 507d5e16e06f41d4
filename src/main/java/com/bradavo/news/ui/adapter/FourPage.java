/*
 * Builds one page of four category tiles from the first four maps of a list, colors them by the
 * current theme, and opens a category's news list when its tile is tapped. The constructor
 * inflates the layout and runs Init. Init themes the tiles, registers this page as their click
 * listener and hands each map to setViewData from HomeButtonBasePage. setViewData stores the
 * title, description and category id as view tags, and onClick reads them back to build the
 * intent. The index shifts where the background palette starts, so neighbouring pages can show
 * different colors.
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

public class FourPage extends HomeButtonBasePage implements View.OnClickListener {

	private static final String TAG = FourPage.class.getName();
	List<Map> mDate;
	Context mContext;
	ImageView mImg1;
	ImageView mImg2;
	ImageView mImg3;
	ImageView mImg4;

	TextView mTitle1;
	TextView mTitle2;
	TextView mTitle3;
	TextView mTitle4;

	TextView mSubTitle1;
	TextView mSubTitle2;
	TextView mSubTitle3;
	TextView mSubTitle4;

	/**
	 * Palette offset: in color mode, tile k (0 to 3) gets background entry (mIndex + k) % palette
	 * length.
	 */
	int mIndex;

	View mView;

	public FourPage(Context context, List<Map> date, int index) {
		super(context);
		mContext = context;
		mIndex = index;
		mView = LayoutInflater.from(context).inflate(
				R.layout.layout_home_button_four, null);
		// Init reads maps 0 to 3, so the list must hold at least four. An
		// UnsupportedEncodingException is only printed, which leaves any tiles not yet filled
		// blank.
		try {
			Init(mView, date);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void Init(View view, List<Map> date)
			throws UnsupportedEncodingException {

		mImg1 = (ImageView) view.findViewById(R.id.img1);
		mImg2 = (ImageView) view.findViewById(R.id.img2);
		mImg3 = (ImageView) view.findViewById(R.id.img3);
		mImg4 = (ImageView) view.findViewById(R.id.img4);

		mTitle1 = (TextView) view.findViewById(R.id.title1);
		mTitle2 = (TextView) view.findViewById(R.id.title2);
		mTitle3 = (TextView) view.findViewById(R.id.title3);
		mTitle4 = (TextView) view.findViewById(R.id.title4);

		mSubTitle1 = (TextView) view.findViewById(R.id.subtitle1);
		mSubTitle2 = (TextView) view.findViewById(R.id.subtitle2);
		mSubTitle3 = (TextView) view.findViewById(R.id.subtitle3);
		mSubTitle4 = (TextView) view.findViewById(R.id.subtitle4);

		View item1 = view.findViewById(R.id.item1);
		View item2 = view.findViewById(R.id.item2);
		View item3 = view.findViewById(R.id.item3);
		View item4 = view.findViewById(R.id.item4);

		int start = mIndex;

		if (ThemManager.isBackImag(mContext,ThemManager.HOME_BUTTON_ITEM_BG)) {
			int item_bg = ThemManager.getActivityBgImage(mContext,ThemManager.HOME_BUTTON_ITEM_BG);
			item1.setBackgroundResource(item_bg);
			item2.setBackgroundResource(item_bg);
			item3.setBackgroundResource(item_bg);
			item4.setBackgroundResource(item_bg);
		} else {
			// Colors cycle from mIndex: with mIndex 3 and a palette of length 4, the tiles get
			// entries 3, 0, 1, 2. In image mode all four tiles share one drawable instead.
			int[] user_them = ThemManager.getItemColor(mContext,ThemManager.HOME_BUTTON_ITEM_BG);
			item1.setBackgroundColor(user_them[start % user_them.length]);
			start++;
			item2.setBackgroundColor(user_them[start % user_them.length]);
			start++;
			item3.setBackgroundColor(user_them[start % user_them.length]);
			start++;
			item4.setBackgroundColor(user_them[start % user_them.length]);
		}

		// Only entry 0 of the title palette and of the subtitle palette is used, so all four tiles
		// share one title color and one subtitle color.
		int[] title_color = ThemManager.getItemColor(mContext,ThemManager.HOME_BUTTON_ITEM_TITLE);
		((TextView) UIS.findViewById(view, R.id.title1))
				.setTextColor(title_color[0]);
		((TextView) UIS.findViewById(view, R.id.title2))
				.setTextColor(title_color[0]);
		((TextView) UIS.findViewById(view, R.id.title3))
				.setTextColor(title_color[0]);
		((TextView) UIS.findViewById(view, R.id.title4))
				.setTextColor(title_color[0]);

		int[] subtitle_color = ThemManager.getItemColor(mContext,ThemManager.HOME_BUTTON_ITEM_SUBTITLE);
		((TextView) UIS.findViewById(view, R.id.subtitle1))
				.setTextColor(subtitle_color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle2))
				.setTextColor(subtitle_color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle3))
				.setTextColor(subtitle_color[0]);
		((TextView) UIS.findViewById(view, R.id.subtitle4))
				.setTextColor(subtitle_color[0]);

		// The whole tile takes the click. The tags that onClick needs are set on these same views
		// by setViewData below.
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);

		ImageView bg1 = (ImageView) view.findViewById(R.id.bg1);
		ImageView bg2 = (ImageView) view.findViewById(R.id.bg2);
		ImageView bg3 = (ImageView) view.findViewById(R.id.bg3);
		ImageView bg4 = (ImageView) view.findViewById(R.id.bg4);

		// Each call loads one tile's images and texts and sets its tags; the list order decides
		// which tile shows which category.
		this.setViewData(date.get(0), item1, bg1, mImg1, mTitle1, mSubTitle1);
		this.setViewData(date.get(1), item2, bg2, mImg2, mTitle2, mSubTitle2);
		this.setViewData(date.get(2), item3, bg3, mImg3, mTitle3, mSubTitle3);
		this.setViewData(date.get(3), item4, bg4, mImg4, mTitle4, mSubTitle4);

	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View view) {

		// Reads back the title, description and category id that setViewData stored on the tapped
		// tile under these three ids.
		String title = view.getTag(R.id.baoliao_title).toString();
		String descs = view.getTag(R.id.baoliao_conent).toString();
		String cat_id = view.getTag(R.id.back).toString();

		// Unlike the home top pages, the color handed to the list screen is a fixed gray rather
		// than one sampled from the tile.
		int color = Color.GRAY;

		Intent intent = IntentManager.getNewsListActivity(this.getContext(),
				color, title, descs, cat_id, null);
		this.getContext().startActivity(intent);
	}

}
