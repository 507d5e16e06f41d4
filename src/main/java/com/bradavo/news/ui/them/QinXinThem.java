/*
 * Holds the colour palettes for theme index 1, which ThemManager.getItemColor selects by type
 * constant. Several arrays hold nine entries, but sound_context_color holds eight. Callers that
 * index by position must therefore bound the index by each array's own length.
 */
package com.bradavo.news.ui.them;

public class QinXinThem {

	public final static int[] home_top_bg = { 0xffdccdeb, 0xfffff0b4,
			0xfff5dcc8, 0xffdce6be, 0xffb4e6d7, 0xfffddfc8, 0x0ffd7414,
			0xff828c8c, 0xff9b6e00 };
	public final static int[] home_top_font_color = { 0xffbe3cc8, 0xff534060,
			0xff544e5c, 0xff735f0a, 0xff64320f, 0xff28370a, 0xff052d23,
			0xff828ce1, 0xff781414 };
	/**
	 * Also returned for SOUND_ITME_BG and for any type not listed under theme 1.
	 */
	public final static int[] home_button_bg = { 0xffbed2fa, 0xfff0f5be,
			0xffd2ebf0, 0xffd7d7d7, 0xffd2ebf0, 0xffd2e6c8, 0xffbecde1,
			0xffdccdeb, 0xffd2ebf0 };
	public final static int[] home_button_title_font_color = { 0xffffffff };
	public final static int[] home_button_subtitle_font_color = { 0xff616161 };
	public final static int[] home_tip_font_color = { 0xffbe3cc8 };
	public final static int[] news_list_title_color = { 0xffffffff };
	public final static int[] news_list_subtitle_color = { 0xff616161 };

	/**
	 * The same nine colours, in the same order, as home_top_font_color.
	 */
	public final static int[] sound_title_color = { 0xffbe3cc8, 0xff534060,
			0xff544e5c, 0xff735f0a, 0xff64320f, 0xff28370a, 0xff052d23,
			0xff828ce1, 0xff781414 };
	/**
	 * The last eight colours of home_top_font_color, rotated to start at 0xff052d23; the first
	 * colour, 0xffbe3cc8, is left out.
	 */
	public final static int[] sound_context_color = { 0xff052d23, 0xff828ce1,
			0xff781414, 0xff534060, 0xff544e5c, 0xff735f0a, 0xff64320f,
			0xff28370a };
	public static final int home_bg = 0xffffffff;

}
