/*
 * Maps the saved theme choice to colours and background images for each screen element. The choice
 * is an integer string stored under key "them" in the "sys" preferences. getCurrentThemIndex reads
 * it again on every call and uses 0 when nothing is saved. Each getter then switches on that index
 * and on one of the type constants below. getItemColor returns a colour array from DefaultThem
 * (0), QinXinThem (1) or QinHuaThem (2). For image-backed elements, isBackImag tells callers to
 * use getActivityBgImage instead.
 */
package com.bradavo.news.ui.them;

import android.content.Context;
import android.graphics.Color;

import com.bradavo.mynews.ui.R;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.SharedPreferencesHelp;

public class ThemManager {

	/**
	 * Type keys passed to the getters. The values themselves carry no meaning, but they must stay
	 * distinct, because every getter switches on them as case labels.
	 */
	public static final int HOME_TOP_ITEM_BG = 402;
	public static final int HOME_BUTTON_ITEM_BG = 401;

	public static final int HOME_TOP_ITEM_TITLE_FONT = 403;
	public static final int HOME_TOP_ITEM_SUBTITLE_FONT = 404;

	public static final int HOME_BUTTON_ITEM_TITLE = 405;
	public static final int HOME_BUTTON_ITEM_SUBTITLE = 406;
	public static final int HOME_TIP_FONT_COLOR = 407;
	public static final int NEWS_LIST_TITLE_COLOR = 420;
	public static final int NEWS_LIST_SUBTITLE_COLOR = 422;
	public static final int NEWS_LIST_TITLE_BG_COLOR = 421;
	public static final int NEWS_LIST_SUBTITLE_BG_COLOR = 423;

	public static final int SOUND_ITME_BG = 430;
	public static final int SOUND_TITLE_COLOR = 431;
	public static final int SOUND_CONTEXT_COLOR = 432;

	/**
	 * No switch handles this key, so getItemColor gives it the theme's fallback palette and
	 * getActivityBgImage gives -1.
	 */
	public static final int COMENT_TITLE_BG = 440;

	public static final int HOME_BG = 500;

	/**
	 * Reads the same preference as getCurrentThemIndex, but both branches load
	 * R.array.color_default, so the returned array is the same for every saved value.
	 */
	public static int[] getUserSerTheme(Context context) {
		int user_theme = 0;
		String theme = SharedPreferencesHelp.getKey(context, "sys", "them");
		// Integer.parseInt throws NumberFormatException for a non-numeric stored value, and
		// nothing here catches it.
		if (theme != null)
			user_theme = Integer.parseInt(theme);
		int[] color = null;
		switch (user_theme) {
		case 0:
			color = context.getResources().getIntArray(R.array.color_default);
			break;

		default:
			color = context.getResources().getIntArray(R.array.color_default);
			break;
		}
		return color;

	}

	/**
	 * 按当前主题和类型取色彩，未定义的类型返回 null
	 */
	public static int[] getItemColor(Context context, int type) {
		int[] item_color = null;
		// The preference is read again on each lookup, so a theme switch takes effect at the next
		// call without a restart.
		int current_them = getCurrentThemIndex(context);
		switch (current_them) {
		case 0:
			switch (type) {
			// 首页顶部按钮背景
			case HOME_TOP_ITEM_BG:
				item_color = DefaultThem.home_top_bg;
				break;
			case HOME_BUTTON_ITEM_BG:
				item_color = DefaultThem.home_button_bg;
				break;
			case HOME_TOP_ITEM_TITLE_FONT:
				item_color = DefaultThem.home_top_title_font_color;
				break;
			case HOME_TIP_FONT_COLOR:
				item_color = DefaultThem.home_tip_font_color;
				break;
			case HOME_TOP_ITEM_SUBTITLE_FONT:
				item_color = DefaultThem.home_top_subtitle_font_color;
				break;
			case HOME_BUTTON_ITEM_TITLE:
				item_color = DefaultThem.home_button_title_font_color;
				break;
			case HOME_BUTTON_ITEM_SUBTITLE:
				item_color = DefaultThem.home_button_subtitle_font_color;
				break;
			case NEWS_LIST_TITLE_COLOR:
				item_color = DefaultThem.news_list_title_color;
				break;
			case NEWS_LIST_SUBTITLE_COLOR:
				item_color = DefaultThem.news_list_subtitle_color;
				break;
			// Themes 0 and 1 define no list background colour, so null is returned and the caller
			// must keep its own background.
			case NEWS_LIST_TITLE_BG_COLOR:
			case NEWS_LIST_SUBTITLE_BG_COLOR:
				break;
			// Sound rows reuse the home button palette in this theme.
			case SOUND_ITME_BG:
				item_color = DefaultThem.home_button_bg;
				break;
			case SOUND_TITLE_COLOR:
				item_color = DefaultThem.sound_title_color;
				break;
			case SOUND_CONTEXT_COLOR:
				item_color = DefaultThem.sound_context_color;
				break;
			// Types not listed here fall back to the button palette instead of returning null.
			default:
				item_color = DefaultThem.home_button_bg;
				break;
			}
			break;
		case 1:
			switch (type) {
			case HOME_TOP_ITEM_BG:
				item_color = QinXinThem.home_top_bg;
				break;
			case HOME_BUTTON_ITEM_BG:
				item_color = QinXinThem.home_button_bg;
				break;
			case HOME_TOP_ITEM_TITLE_FONT:
				item_color = QinXinThem.home_top_font_color;
				break;
			case HOME_TOP_ITEM_SUBTITLE_FONT:
				// In theme 1 the top subtitle takes the button subtitle colour, because QinXinThem
				// has no separate top subtitle field.
				item_color = QinXinThem.home_button_subtitle_font_color;
				break;
			case HOME_TIP_FONT_COLOR:
				item_color = QinXinThem.home_tip_font_color;
				break;
			case HOME_BUTTON_ITEM_TITLE:
				item_color = QinXinThem.home_button_title_font_color;
				break;
			case HOME_BUTTON_ITEM_SUBTITLE:
				item_color = QinXinThem.home_button_subtitle_font_color;
				break;
			case NEWS_LIST_TITLE_COLOR:
				item_color = QinXinThem.news_list_title_color;
				break;
			case NEWS_LIST_SUBTITLE_COLOR:
				item_color = QinXinThem.news_list_subtitle_color;
				break;
			case NEWS_LIST_TITLE_BG_COLOR:
			case NEWS_LIST_SUBTITLE_BG_COLOR:
				break;
			case SOUND_ITME_BG:
				item_color = QinXinThem.home_button_bg;
				break;
			case SOUND_TITLE_COLOR:
				item_color = QinXinThem.sound_title_color;
				break;
			case SOUND_CONTEXT_COLOR:
				item_color = QinXinThem.sound_context_color;
				break;
			default:
				item_color = QinXinThem.home_button_bg;
				break;
			}
			break;
		case 2:
			switch (type) {
			case HOME_TOP_ITEM_BG:
			case HOME_BUTTON_ITEM_BG:
			case SOUND_ITME_BG:
				// 这些类型在此主题下使用背景图片
				break;
			case HOME_TOP_ITEM_TITLE_FONT:
				item_color = QinHuaThem.home_top_font_color;
				break;
			case HOME_TOP_ITEM_SUBTITLE_FONT:
				item_color = QinHuaThem.home_button_subtitle_font_color;
				break;
			case HOME_TIP_FONT_COLOR:
				item_color = QinHuaThem.home_tip_font_color;
				break;
			case HOME_BUTTON_ITEM_TITLE:
				item_color = QinHuaThem.home_button_title_font_color;
				break;
			case HOME_BUTTON_ITEM_SUBTITLE:
				item_color = QinHuaThem.home_button_subtitle_font_color;
				break;
			case NEWS_LIST_TITLE_COLOR:
				item_color = QinHuaThem.news_list_title_color;
				break;
			case NEWS_LIST_SUBTITLE_COLOR:
				item_color = QinHuaThem.news_list_subtitle_color;
				break;
			case NEWS_LIST_TITLE_BG_COLOR:
				item_color = QinHuaThem.news_list_title_bg_color;
				break;
			case NEWS_LIST_SUBTITLE_BG_COLOR:
				item_color = QinHuaThem.news_list_subtitle_bg_color;
				break;
			case SOUND_TITLE_COLOR:
				item_color = QinHuaThem.sound_title_color;
				break;
			case SOUND_CONTEXT_COLOR:
				item_color = QinHuaThem.sound_context_color;
				break;
			// Unlisted types fall back to the two-entry dark-blue button array.
			default:
				item_color = QinHuaThem.home_button_bg;
				break;
			}
			break;
		// An index outside 0–2, such as 5, gets DefaultThem's button palette for every type.
		default:
			item_color = DefaultThem.home_button_bg;
			break;
		}
		return item_color;
	}

	/**
	 * Returns 0 when nothing is saved. Any stored number passes through unchecked, so a value like
	 * 3 or -1 reaches the callers' default branches.
	 */
	public static int getCurrentThemIndex(Context context) {
		int user_theme = 0;
		String theme = SharedPreferencesHelp.getKey(context, "sys", "them");
		if (theme != null)
			user_theme = Integer.parseInt(theme);
		return user_theme;
	}

	/**
	 * Returns a single ARGB colour for whole-screen backgrounds. Only HOME_BG has a theme-specific
	 * value; every other type gets Color.WHITE in themes 0 and 1.
	 */
	public static int getActivityBgColor(Context context, int type) {
		int home_bg = 0;
		int current_them = getCurrentThemIndex(context);
		switch (current_them) {
		case 0:
			switch (type) {
			case HOME_BG:
				home_bg = DefaultThem.home_bg;
				break;
			default:
				home_bg = Color.WHITE;
				break;
			}
			break;
		case 1:
			switch (type) {
			case HOME_BG:
				home_bg = QinXinThem.home_bg;
				break;
			default:
				home_bg = Color.WHITE;
				break;
			}
			break;
		// Theme 2 and unknown indices log and return 0, which is fully transparent as a colour;
		// theme 2's HOME_BG image comes from getActivityBgImage.
		default:
			LOG.e("onResume", "xxxxxxxxxxxxxxxxxxxxx");
			break;
		}
		return home_bg;
	}

	/**
	 * 判断是否是背景图片
	 */
	public static boolean isBackImag(Context context, int type) {
		// Only theme 2's top, button and sound item backgrounds are images; these are the types
		// getItemColor leaves null in that theme.
		int current_them = getCurrentThemIndex(context);
		switch (current_them) {
		case 2:
			switch (type) {
			case HOME_TOP_ITEM_BG:
			case HOME_BUTTON_ITEM_BG:
			case SOUND_ITME_BG:
				return true;
			default:
				return false;
			}
		default:
			return false;
		}
	}

	/**
	 * 切换主题，背景获取资源文件图片；无图片时返回 -1
	 */
	public static int getActivityBgImage(Context context, int type) {
		int home_bg = 0;
		int current_them = getCurrentThemIndex(context);
		switch (current_them) {
		case 0:
			// -1 means no image, so callers must test for it before using the result as a drawable
			// id.
			home_bg = -1;
			break;
		case 1:
			home_bg = -1;
			break;
		case 2:
			switch (type) {
			case HOME_BG:
				home_bg = R.drawable.home_bg2;
				break;
			case SOUND_ITME_BG:
				home_bg = R.drawable.sound_item_bg;
				break;
			case HOME_TOP_ITEM_BG:
				home_bg = R.drawable.home_top_item_bg2;
				break;
			// Button items use the same drawable as top items.
			case HOME_BUTTON_ITEM_BG:
				home_bg = R.drawable.home_top_item_bg2;
				break;
			default:
				home_bg = -1;
				break;
			}
			break;
		default:
			home_bg = -1;
			break;
		}

		return home_bg;
	}

}
