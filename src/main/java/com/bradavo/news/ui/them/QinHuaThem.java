/*
 * Holds the colours and drawable ids for theme index 2, where nearly all text uses the single dark
 * blue 0xff1e3278 on white. ThemManager.getItemColor reads the colour arrays by type. In this
 * theme the top, button and sound item backgrounds come from images, so getItemColor returns null
 * for those types.
 */
package com.bradavo.news.ui.them;

import com.bradavo.mynews.ui.R;

public class QinHuaThem {

	public final static int[] home_top_bg = { 0xffdccdeb, 0xfffff0b4,
			0xfff5dcc8, 0xffdce6be, 0xffb4e6d7, 0xffffffc8, 0x0ffd7414,
			0xff828c8c, 0xff9b6e00 };
	/**
	 * Two identical dark-blue entries; getItemColor returns this array for any type it does not
	 * list under theme 2.
	 */
	public final static int[] home_button_bg = { 0xff1e3278, 0xff1e3278 };

	public final static int[] home_top_font_color = { 0xff1e3278, 0xff1e3278 };
	public final static int[] home_button_title_font_color = { 0xFF1E3278 };
	public final static int[] home_button_subtitle_font_color = { 0xff1e3278 };
	public final static int[] home_tip_font_color = { 0xff1e3278 };
	public final static int[] news_list_title_color = { 0xff1e3278 };
	public final static int[] news_list_title_bg_color = { 0xffffffff };
	public final static int[] news_list_subtitle_color = { 0xff1e3278 };
	public final static int[] news_list_subtitle_bg_color = { 0xffffffff };
	public final static int[] sound_title_color = { 0xff1e3278 };
	public final static int[] sound_context_color = { 0xff1e3278 };
	/**
	 * These are R.drawable resource ids, not ARGB colours, so they belong in a drawable setter and
	 * not a colour setter.
	 */
	public static final int home_bg = R.drawable.home_bg;
	public static final int home_item_bg = R.drawable.home_item_bg;
	public static final int sound_item_bg = R.drawable.sound_item_bg;
	
}
