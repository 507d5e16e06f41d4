/*
 * Static factories that build explicit intents for the app's screens. Each intent carries the
 * title background id under "titlebg" and adds the extras that screen needs under fixed string
 * keys, which must match the keys the target screen reads. "newsid" is reused for different ids
 * depending on the target: a news id, a topic id, a news id for comments, or a category id for
 * search. onePhotoIntent is the one method that builds an implicit intent instead: an image picker
 * with crop options.
 */
package com.bradavo.news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bradavo.news.ui.baoliao.WriteBaoliaoActivity;
import com.bradavo.news.ui.comment.NewsCommentListActivity;
import com.bradavo.news.ui.comment.WriteCommentActivity;
import com.bradavo.news.ui.hot.HotListAcitvity;
import com.bradavo.news.ui.news.MySaveActivity;
import com.bradavo.news.ui.news.NewsDetailActivity;
import com.bradavo.news.ui.news.NewsListActivity;
import com.bradavo.news.ui.news.SerchListActivity;
import com.bradavo.news.ui.news.TopicActivity;
import com.bradavo.news.ui.poto.PotoDitealActivity;
import com.bradavo.news.ui.poto.PotoListActivity;
import com.bradavo.news.ui.poto.WritePotoActivity;
import com.bradavo.news.ui.publics.LoginActivity;
import com.bradavo.news.ui.publics.RegeditActivity;
import com.bradavo.news.ui.sound.SoundActivity;

public class IntentManager
{
	public static Intent getNewsListActivity(Context context, int titlebg, String title, String subtitle, String cat_id, String special_id) {
		Intent intent = new Intent(context, NewsListActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("title", title);
		intent.putExtra("subtitle", subtitle);
		// The category id travels as "newsid", which is the only key the list screen reads; a topic
		// opens through GetNewsTopicActivity instead.
		intent.putExtra("newsid", cat_id);
		intent.putExtra("id", special_id);
		return intent;
	}

	/**
	 * Opens a single article. The article id travels as "newsid" and the title as "title".
	 */
	public static Intent getNewsDetailActivity(Context context, int titlebg, String title,String news_id) {
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("title", title);
		intent.putExtra("newsid", news_id);
		return intent;
	}
	
	/**
	 * The topic id is stored under "newsid", the same key the detail and list screens use for
	 * their own ids.
	 */
	public static Intent GetNewsTopicActivity(Context context, int titlebg, String title,String topic_id) {
		Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("newsid", topic_id);
		intent.putExtra("title", title);
		return intent;
	}
		
	/**
	 * "type" is passed as an int, and the same key and type are used by getWriteCommentActivity,
	 * so both screens receive the same value for one item.
	 */
	public static Intent getNewsCommentActivity(Context context, int titlebg, String news_id,int type) {
		Intent intent = new Intent(context, NewsCommentListActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("newsid", news_id);
		intent.putExtra("type", type);
		return intent;
	}
	
	public static Intent getWriteCommentActivity(Context context, int titlebg, String news_id, int type){
		Intent intent = new Intent(context, WriteCommentActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("newsid", news_id);
		intent.putExtra("type", type);
		return intent;
	}
	
	/**
	 * Only the title and background are passed; the list screen gets no id.
	 */
	public static Intent getPotoListActivity(Context context, int titlebg,String title){
		Intent intent = new Intent(context, PotoListActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("title", title);
		return intent;
	}
	
	/**
	 * The int "type" is the only content-specific extra for the photo submission screen.
	 */
	public static Intent  getWritePotoActivity(Context context, int titlebg,int type){
		Intent intent = new Intent(context, WritePotoActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("type", type);
		return intent;
	}
	
	/**
	 * The item id travels under "id", not "newsid".
	 */
	public static Intent  getPotoDitealActivity(Context context, int titlebg,String id){
		Intent intent = new Intent(context, PotoDitealActivity.class);
		intent.putExtra("titlebg", titlebg);
		intent.putExtra("id", id);
		return intent;
	}
	
	/**
	 * Only the title background is passed to the submission screen.
	 */
	public static Intent getWriteBaoliaoActivity(Context context, int titlebg){
		Intent intent = new Intent(context, WriteBaoliaoActivity.class);
		intent.putExtra("titlebg", titlebg);
		return intent;
	}
	
	public static Intent getSoundActivity(Context context, int titlebg){
		Intent intent = new Intent(context, SoundActivity.class);
		intent.putExtra("titlebg", titlebg);
		return intent;
	}
	
	
	/**
	 * Asks any app that can open images for one picture and requests a crop. width and height
	 * serve both as the aspect ratio and as the output size in pixels: for example, 300 and 200
	 * give a 3:2 crop saved at 300x200. "return-data" is false, so the result is written to
	 * save_file through EXTRA_OUTPUT instead of being returned as a bitmap in the result intent.
	 */
	public static Intent onePhotoIntent(Uri save_file,int width,int high)
	{
		Intent wallpaperintent = new Intent(Intent.ACTION_GET_CONTENT);
		wallpaperintent.addCategory(Intent.CATEGORY_OPENABLE);
		wallpaperintent.setType("image/*");
		wallpaperintent.putExtra("crop", "true");
		wallpaperintent.putExtra("aspectX", width); // 输出是X方向的比例
		wallpaperintent.putExtra("aspectY", high);
		wallpaperintent.putExtra("outputX", width); //输出X方向的像素
		wallpaperintent.putExtra("outputY", high);
		wallpaperintent.putExtra("return-data", false);
		wallpaperintent.putExtra("scale", true); //黑边  
		// 设置输出的格式 
        wallpaperintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());     
        wallpaperintent.putExtra("noFaceDetection", true); // 头像识别
        
        wallpaperintent.putExtra(MediaStore.EXTRA_OUTPUT, save_file);
		return wallpaperintent;
	}
	
	/**
	 * The login and registration screens receive only the background id.
	 */
	public static Intent getLoginActivity(Context context,int titlebgid){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("titlebg", titlebgid);
		return intent;
	}
	
	public static Intent getRegeditActivity(Context context,int titlebgid){
		Intent intent = new Intent(context, RegeditActivity.class);
		intent.putExtra("titlebg", titlebgid);
		return intent;
	}
	
	/**
	 * The search keyword travels under "key" and the category id under "newsid". The category name
	 * is shown as "title".
	 */
	public static Intent getSerchListActivity(Context context,int titlebgid,String key,String news_cat_id,String cat_name){
		Intent intent = new Intent(context, SerchListActivity.class);
		intent.putExtra("titlebg", titlebgid);
		intent.putExtra("newsid", news_cat_id);
		intent.putExtra("title", cat_name);
		intent.putExtra("key", key);
		return intent;
	}
	
	/**
	 * The saved-items screen needs only the background id.
	 */
	public static Intent getMySaveActivity(Context context,int titlebgid){
		Intent intent = new Intent(context, MySaveActivity.class);
		intent.putExtra("titlebg", titlebgid);
		return intent;
	}
	
	
	/**
	 * The hot list receives a title but no category id.
	 */
	public static Intent getHotListAcitvity(Context context,int titlebgid,String cat_name){
		Intent intent = new Intent(context, HotListAcitvity.class);
		intent.putExtra("titlebg", titlebgid);
		intent.putExtra("title", cat_name);
		return intent;
	}
}
