/*
 * Holds the ARGB colour table for theme index 0, which ThemManager.getItemColor hands out by type
 * constant. Arrays with several entries are palettes and one-entry arrays hold a single colour.
 * Callers receive the static array itself, so writing into it changes the colour for every later
 * lookup.
 */
package com.bradavo.news.ui.them;

public class DefaultThem {

	/**
	 * Nine palette entries; getItemColor also returns this button array rather than this one for
	 * unknown types.
	 */
	public final static int[] home_top_bg = { 0xffdc3c3c, 0xffc42b57,
			0xff873c81, 0xffd0622f, 0xff0ca680, 0xff9e376e, 0xffd5621f,
			0xff828c8c, 0xff9b6e00 };
	public final static int[] home_top_title_font_color = { 0xffffffff,
			0xffffffff, 0xffffffff, 0xffffffff };
	public final static int[] home_top_subtitle_font_color = { 0xCCF0F8FF };
	public final static int[] home_tip_font_color = { 0xffff6600 };
	public final static int[] home_button_bg = { 0xff0a8c82, 0xff78326e,
			0xff325aa0, 0xff694b96, 0xfff59b14, 0xff0a7887, 0xff32569b,
			0xff828c8c, 0xff9b6e00 };
	public final static int[] home_button_title_font_color = { 0xffffffff };
	public final static int[] home_button_subtitle_font_color = { 0xfff5f5f5 };
	public final static int[] news_list_title_color = { 0xffffffff };
	public final static int[] news_list_subtitle_color = { 0xCCF0F8FF };
	public final static int[] sound_title_color = { 0xffffffff };
	public final static int[] sound_context_color = { 0xAAF0F8FF };
	/**
	 * A single colour rather than an array; getActivityBgColor returns it for HOME_BG in theme 0.
	 */
	public static final int home_bg = 0xffffffff;
}
