/*
 * Shared constants: bundle and preference keys, the server base URL, content-type codes and the
 * local database paths. DBPATH is the SQLite file that UserAction reads and writes. DBPATH and
 * DBPATHPAR are not final, so other code can reassign them at run time.
 */
package com.bradavo.news.config;

public class Config {

	public static final String KEY = "key";

	public static final String SUBTITLE = "subtitle";

	public static final String SERVICEURL = "http://news.example/";
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	public static final String TITLE = "title";

	public static final String ID = "id";
	
	public static final String NEWSID = "newsid";
	
	public static final String TYPE = "type";
	
	/**
	 * Numeric content-type codes, stored under the TYPE key.
	 */
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_POTO = 2;
	public static final int TYPE_SOUND = 3;
	
	public static final String FROM_SOURCE = "示例新闻";

	public static final String TITLE_BG = "titlebg";

	public static final String NEWS_TYPE_TABLENAME = "home_news_typ";
	
	public static final String USERSAVE_SYS_TABLENAME = "cqtimes";
	
	public static final String SOUND_INDEX = "sound_index";
	
	/**
	 * A relative path under the app's data directory, handed as is to BaseModeMap.
	 */
	public static  String DBPATH = "data/data/com.bradavo.mynews.ui/databases/cqtnew.db";

	public static  String DBPATHPAR = "data/data/com.bradavo.mynews.ui/databases/";
	
	
}
