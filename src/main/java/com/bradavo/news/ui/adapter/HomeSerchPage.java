/*
 * Builds the home search block: a keyword field with a search button, plus two shortcut tiles.
 * Init colors it from the same HOME_TOP_ITEM_BG and HOME_TOP_ITEM_TITLE_FONT palettes as
 * HomeOnePage, taking later entries, and picks icons named for the current theme. A search tap
 * goes ahead only when CheckSerch accepts the trimmed text; it then opens the search list with
 * that keyword. The two tiles open the hot list and the photo list. Each launch carries the
 * background color sampled by getViewBgColor, so the opened screen can match the block it came
 * from.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

public class HomeSerchPage extends BasePage  implements View.OnClickListener{
	
	private static final String TAG = HomeSerchPage.class.getName();
	
	View mView;
	Context mContext;
	ImageButton mSerchButton;
	EditText mSerchText;
	
	public HomeSerchPage(Context context)
	{
		mView =  LayoutInflater.from(context).inflate(R.layout.layout_home_top_serch, null);
		mContext =context;
		Init(mView);
	}
	
	private void Init(View view)
	{
		mSerchButton = (ImageButton)view.findViewById(R.id.serch_button);
		mSerchText = (EditText)view.findViewById(R.id.serch_text);
		
		 
		
		if(ThemManager.isBackImag(mContext,ThemManager.HOME_TOP_ITEM_BG))
		{
			int item_bg = ThemManager.getActivityBgImage(mContext,ThemManager.HOME_TOP_ITEM_BG);
			// -1 means no image resource, so all three views keep the layout's backgrounds.
			if(item_bg!=-1)
			{
				view.findViewById(R.id.serch_group).setBackgroundResource(item_bg);
				view.findViewById(R.id.item1).setBackgroundResource(item_bg);
				view.findViewById(R.id.item2).setBackgroundResource(item_bg);
			}
		}else
		{
			int[] them_bg = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_BG);
			
			// Uses entries 1 to 3 of the HOME_TOP_ITEM_BG palette, after entry 0 used by HomeOnePage.
			// Modulo wraps short palettes: length 2 gives 1, 0, 1.
			view.findViewById(R.id.serch_group).setBackgroundColor(them_bg[1 % (them_bg.length)]);
			view.findViewById(R.id.item1).setBackgroundColor(them_bg[2 % (them_bg.length)]);
			view.findViewById(R.id.item2).setBackgroundColor(them_bg[3 % (them_bg.length)]);
		}
		// Uses text entries 3 to 5 of the HOME_TOP_ITEM_TITLE_FONT palette, after entries 0 to 2
		// used by HomeOnePage.
		int[] them_title_font = ThemManager.getItemColor(mContext,ThemManager.HOME_TOP_ITEM_TITLE_FONT);
		
		((TextView)UIS.findViewById(mView, R.id.serch_title)).setTextColor(them_title_font[3 %(them_title_font.length) ]);
		((TextView)UIS.findViewById(mView, R.id.itme1_title)).setTextColor(them_title_font[4 %(them_title_font.length) ]);
		((TextView)UIS.findViewById(mView, R.id.itme2_title)).setTextColor(them_title_font[5 %(them_title_font.length) ]);
		
		
		
		// For theme 2 the lookups are poto_icon2, hot_icon2 and serch_icon2.
		int them = ThemManager.getCurrentThemIndex(mContext);
		// Icon names get the theme index as a suffix, and 0 (no such drawable) keeps the layout's icon.
		int poto_icon = AndroidHelp.getResID(mContext, "poto_icon"+them,mContext.getPackageName());
		if(poto_icon!=0)
		((ImageView)UIS.findViewById(mView, R.id.img2)).setImageResource(poto_icon);
		
		int hot_icon = AndroidHelp.getResID(mContext, "hot_icon"+them,mContext.getPackageName());
		if(hot_icon!=0)
		((ImageView)UIS.findViewById(mView, R.id.img1)).setImageResource(hot_icon);
		
		int serch_icon = AndroidHelp.getResID(mContext, "serch_icon"+them,mContext.getPackageName());
		if(serch_icon!=0)
		((ImageButton)UIS.findViewById(mView, R.id.serch_button)).setImageResource(serch_icon);
		
		// Listeners go on the button and the two tiles only; the text field gets no click handling
		// here.
		mSerchButton.setOnClickListener(this);
		view.findViewById(R.id.item1).setOnClickListener(this);
		view.findViewById(R.id.item2).setOnClickListener(this);
	}

	public View getView()
	{
		return  mView;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.serch_button:
			// On empty input CheckSerch sets an error on the field and returns false, so nothing
			// is launched.
			if(CheckSerch())
			{
				// The color comes from the whole search group, not from the tapped button.
				int color = this.getViewBgColor(mView.findViewById(R.id.serch_group));
				String key = ((EditText)UIS.findViewById(mView, R.id.serch_text)).getText().toString().trim();
				
				// The keyword is sent with a null news id. HomeOnePage does the reverse: it sends
				// an id and a null keyword.
				Intent serch_intent = IntentManager.getSerchListActivity(mContext, color, key, null,"新闻随便搜");
				mContext.startActivity(serch_intent);
			}
			
			break;
		
		
		case R.id.item1:
			// Each tile passes its own sampled background to the list it opens.
			int hot_color = this.getViewBgColor(v);
			Intent hot_intent = IntentManager.getHotListAcitvity(mContext, hot_color, "最热点");
			mContext.startActivity(hot_intent);
			break;
			
		case R.id.item2:
			int color = this.getViewBgColor(v);
			Intent poto_intent = IntentManager.getPotoListActivity(mContext, color, "随手拍");
			mContext.startActivity(poto_intent);
			break;
		}

		
	}

	/**
	 * Trims before checking, so input made only of spaces is rejected the same way as empty input.
	 */
	private boolean CheckSerch()
	{
		String serch_text = ((EditText)UIS.findViewById(mView, R.id.serch_text)).getText().toString().trim();
		
		
		if(serch_text.length()>0)
		return true;
		else
		{
			((EditText)UIS.findViewById(mView, R.id.serch_text)).setError("请输入关键字");
			return false;
		}
	}
}
