/*
 * Builds the home block of three shortcut tiles. They open the screens from
 * IntentManager.getSoundActivity, getWriteBaoliaoActivity and getMySaveActivity. Init takes
 * background and text colors from the HOME_TOP_ITEM_BG and HOME_TOP_ITEM_TITLE_FONT palettes, at
 * the positions after those used by the top and search pages. It also swaps in icons named for the
 * current theme when they exist. Each tap samples the tapped tile's background and hands that
 * color to the screen it opens, so the new screen can match the tile.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

public class HomeSoundPage extends BasePage implements View.OnClickListener {

	private static final String TAG = HomeSoundPage.class.getName();
	Context mContext;
	View mView;

	public HomeSoundPage(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_top_sound, null);
		Init(mView);
	}

	private void Init(View view) {
		
		if (ThemManager.isBackImag(mContext,ThemManager.HOME_TOP_ITEM_BG)) {
			int item_bg = ThemManager.getActivityBgImage(mContext,ThemManager.HOME_TOP_ITEM_BG);
			// -1 means no image resource; the three tiles then keep the layout's backgrounds.
			if(item_bg!=-1)
			{
				view.findViewById(R.id.item1).setBackgroundResource(item_bg);
				view.findViewById(R.id.item2).setBackgroundResource(item_bg);
				view.findViewById(R.id.item3).setBackgroundResource(item_bg);
			}
		} else {
			int[] them_bg = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_BG);
			
			// Uses entries 4 to 6 of the HOME_TOP_ITEM_BG palette, after the entries used by the top
			// and search pages. Modulo wraps short palettes: length 4 gives 0, 1, 2.
			view.findViewById(R.id.item1).setBackgroundColor(them_bg[4 % (them_bg.length)]);
			// With a palette of length 5, the three tiles take entries 4, 0 and 1.
			view.findViewById(R.id.item2).setBackgroundColor(them_bg[5 % (them_bg.length)]);
			view.findViewById(R.id.item3).setBackgroundColor(them_bg[6 % (them_bg.length)]);
			
		}
		
		// Uses text entries 6 to 8 of the HOME_TOP_ITEM_TITLE_FONT palette, after the entries used by
		// the top and search pages.
		int[] them_title_font = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_TITLE_FONT);
		
		((TextView)UIS.findViewById(mView, R.id.sound_title)).setTextColor(them_title_font[6 %(them_title_font.length) ]);
		((TextView)UIS.findViewById(mView, R.id.baoliao_title)).setTextColor(them_title_font[7 %(them_title_font.length) ]);
		((TextView)UIS.findViewById(mView, R.id.save_title)).setTextColor(them_title_font[8 %(them_title_font.length) ]);
		
		
		// Icon names get the theme index as a suffix, for example "sound_icon1". 0 (no such
		// drawable) keeps the layout's icon.
		int them = ThemManager.getCurrentThemIndex(mContext);
		int sound_icon = AndroidHelp.getResID(mContext, "sound_icon"+them,mContext.getPackageName());
		if(sound_icon!=0)
		((ImageView)UIS.findViewById(mView, R.id.img1)).setImageResource(sound_icon);
		
		int baoliao_icon = AndroidHelp.getResID(mContext, "baoliao_icon"+them,mContext.getPackageName());
		if(baoliao_icon!=0)
		((ImageView)UIS.findViewById(mView, R.id.img2)).setImageResource(baoliao_icon);
		
		int save_icon = AndroidHelp.getResID(mContext, "save_icon"+them,mContext.getPackageName());
		if(save_icon!=0)
		((ImageView)UIS.findViewById(mView, R.id.img3)).setImageResource(save_icon);
		
		// Listeners are set last, after theming, and all three tiles share this page's onClick.
		view.findViewById(R.id.item1).setOnClickListener(this);
		view.findViewById(R.id.item2).setOnClickListener(this);
		view.findViewById(R.id.item3).setOnClickListener(this);
	}

	public View getView()
	{
		return mView;
	}

	
	@Override
	public void onClick(View v) {
		
		// Switches on the tapped tile's id; any other id does nothing.
		switch(v.getId())
		{
		
		case R.id.item1:
			// getViewBgColor samples the tile as drawn, so an image background and a palette color
			// both give the color actually shown. A near-white sample becomes the default theme
			// color.
			int sound_color = this.getViewBgColor(v);
			Intent sound_intent = IntentManager.getSoundActivity(mContext, sound_color);
			mContext.startActivity(sound_intent);
			break;
			
		case R.id.item2:
			int color = this.getViewBgColor(v);
			Intent baoliao_intent = IntentManager.getWriteBaoliaoActivity(mContext, color);
			mContext.startActivity(baoliao_intent);
			
			break;
			
		case R.id.item3:
			// Same pattern as the other tiles: the sampled color goes to the screen built by
			// getMySaveActivity.
			int save_color = this.getViewBgColor(v);
			Intent save_intent = IntentManager.getMySaveActivity(mContext, save_color);
			mContext.startActivity(save_intent);
			break;
		}
	}

	
	
	
	
}
