/*
 * Shows one article as pages in a FlipViewController, with a page counter, a source-and-time line,
 * a comment count, and buttons to share, save or unsave, comment, open the article in a web
 * screen, and view images. Each onResume schedules FROMHTTPDATA; the handler then requests the
 * article by news id and shows a first-run guide overlay once. Replies return through mHandler
 * keyed by message code: RESULTSERVICE fills the pages through setData, 8080 and 8081 report save
 * and unsave, and 6665/6666 show sharing progress and a weibo result. Saved state is kept locally
 * by article title through UserAction, so the save icon and the choice between save and unsave
 * both depend on the text in mTitle.
 */
package com.bradavo.news.ui.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.NewsDetailAdapter;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.db.user.action.UserAction;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.publics.JoinNewsActivity;
import com.bradavo.widget.FlipViewController;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.DateHelp;
import com.framework.wujun.base.unit.SharedPreferencesHelp;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.ui.BaseIntentManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName NewsDetailActivity
 * @Description 新闻详细页面
 */
public class NewsDetailActivity extends BaseActivity implements
		FlipViewController.ViewFlipListener, View.OnClickListener {

	private static final String TAG = NewsDetailActivity.class.getName();

	TextView mTitle, mPage, mTime;
	/**
	 * -1 means no colour came in the intent; other values tint the title and underline and are
	 * forwarded to the comment and login screens.
	 */
	int mTitle_bar_color = -1;

	String mNews_id = "";
	PopupWindow mPopupWindow;

	FlipViewController mFlipViewController;

	NewsDetailAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newsdetail);
		// CheckIntent has to run before InitView, which reads mTitle_bar_color.
		CheckIntent();
		InitView();
		initBaseActivity((RelativeLayout) findViewById(R.id.root));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void CheckIntent() {
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
	}

	private void InitView() {

		// 标题
		mTitle = (TextView) findViewById(R.id.title);
		String title = getIntent().getStringExtra("title");
		mNews_id = getIntent().getStringExtra("newsid");
		if (title != null)
			mTitle.setText(title);
		// 页码
		mPage = (TextView) findViewById(R.id.page);
		mTime = (TextView) findViewById(R.id.time);
		// 翻页控件
		mFlipViewController = (FlipViewController) findViewById(R.id.flipviewcontroller);

		// 设置翻页Adapter
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mAdapter = new NewsDetailAdapter(this, dm.widthPixels, dm.heightPixels,
				this);
		mFlipViewController.setAdapter(mAdapter);
		mFlipViewController.setOnViewFlipListener(this);

		// Saved state is looked up by the title text, not the news id; the icon starts as save_ok
		// only when that title is recorded locally.
		if (UserAction.isSave(getBaseContext(), title))
			((ImageButton) UIS.findViewById(this, R.id.save))
					.setImageResource(R.drawable.save_ok);

		if (mTitle_bar_color != -1) {
			mTitle.setTextColor(mTitle_bar_color);
			TextView line = (TextView) UIS.findViewById(this, R.id.line);
			line.setBackgroundColor(mTitle_bar_color);
		}

	}

	private void showPage(int position, int size) {
		// position is zero-based, so the first of 5 pages shows "1/5".
		mPage.setText((position + 1) + "/" + size); // 设置页码
	}

	protected void fromhttpdata() {
		Map map = new HashMap();
		map.put("news_id", mNews_id);
		String user_id = UserMode.getValueByKey(this, "user_id");
		map.put("phone_id", AndroidHelp.getDeviceID(this));
		// Appending "" sends the text "null" when no user_id is stored.
		map.put("user_id", user_id + "");

		fromHttpData("http://portal.example/micro/getNew.php", map, mHandler,
				false);
	}

	protected void CheckFirstShowActivity() {
		String first = UserMode.getValueByKey(getBaseContext(),
				"news_detail");
		// The "news_detail" key is a once-only flag: the first call stores "yes" and shows the
		// guide, and later calls find it set and do nothing.
		if (first == null) {
			UserMode.setValueByKey(getBaseContext(),
					"news_detail", "yes");
			showPopWindow();
		}
	}

	private void showPopWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.first_load_news_detail, null);
		// The guide covers the whole window, and a tap anywhere on it dismisses it.
		final PopupWindow pop = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop.showAtLocation((View) findViewById(R.id.root), Gravity.LEFT
				| Gravity.TOP, 0, 0);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive while mShowing is false are ignored, so a reply that comes back
			// after the screen is hidden is lost.
			if (mShowing) {
				switch (msg.what) {
				case FROMHTTPDATA:
					NewsDetailActivity.this
							.showLoading(findViewById(R.id.flipviewcontroller));
					fromhttpdata();
					// Runs on every resume, because onResume schedules FROMHTTPDATA each time.
					CheckFirstShowActivity();
					break;
				case 6665:
					NewsDetailActivity.this
							.showLoading(findViewById(R.id.root), "正在分享请稍后");
					break;
				case 6666:
					NewsDetailActivity.this.hiddenLoading();
					Map weibo_result = (Map) msg.obj;
					if (weibo_result != null) {
						// A reply that carries created_at counts as a successful post; any other
						// reply also resets the stored weibo_time to "0".
						Object name = weibo_result.get("created_at");
						if (name != null) {
							NewsDetailActivity.this.showMsg("微博分享成功");
						} else {
							NewsDetailActivity.this.showMsg("微博分享失败");
							UserMode.setValueByKey(getBaseContext(),
									"weibo_time", "0");
						}
					} else {
						NewsDetailActivity.this.showMsg(R.string.net_error);
					}
					break;

				case RESULTSERVICE:
					NewsDetailActivity.this.hiddenLoading();
					Map map = (Map) msg.obj;
					setData(map);
					break;
				// 8080 and 8081 are the reply codes that saveNews passes to fromHttpData for save
				// and unsave.
				case 8080:
					NewsDetailActivity.this.hiddenLoading();
					Map save_map = (Map) msg.obj;
					saveStatus(save_map);

					break;
				case 8081:
					NewsDetailActivity.this.hiddenLoading();
					Map dele_map = (Map) msg.obj;
					deleteStatus(dele_map);
					break;
				default:
					break;
				}
			}

		}

	};

	protected void deleteStatus(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 0) {
				// 成功
				showMsg("取消收藏成功");
				// The local record is removed by the displayed title, the same key isSave and
				// SaveNews receive.
				UserAction.delete(mTitle.getText().toString());
				((ImageButton) UIS.findViewById(this, R.id.save))
						.setImageResource(R.drawable.save);
			} else {
				// 失败
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}

	private void setData(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			// A missing status, or on success a missing news_sour, news_time or news_comms, throws
			// before anything is shown.
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 0) {
				// 成功
				String source = map.get("news_sour").toString();
				String itime = map.get("news_time").toString();
				String coount_comment = map.get("news_comms").toString();
				((TextView) UIS.findViewById(this, R.id.comment_count))
						.setText(coount_comment);

				String time = DateHelp.formatTime(itime, true);
				mTime.setText(source + "   " + time);

				List<Map> list = (List<Map>) map.get("item_list");
				// A missing or empty item list leaves the pages and counter as they were, although
				// the comment count and time line are already updated.
				if (list != null && list.size() > 0) {
					showPage(0, list.size());
					mAdapter.setList(list);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// 失败
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}

	}

	@Override
	public void onViewFlipped(View view, int position) {
		// push() runs on every flip before the counter moves to the new position.
		mAdapter.push();
		// 设置页码
		showPage(position, mAdapter.getCount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flip view is resumed and paused together with the activity.
		mFlipViewController.onResume();
		// Each resume reloads the article WRITETIME (800 ms) later through message FROMHTTPDATA.
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, WRITETIME);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mFlipViewController.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: { // 返回
			finish();
			break;
		}
		case R.id.share: { // 分享
			String uid = UserMode.getValueByKey(getBaseContext(),
					"user_id");
			// A missing or empty user id becomes "", so the link carries an empty tu parameter.
			if(uid==null||"".equals(uid)){
				uid="";
			}
			String weburl = "http://portal.example/micro/article.php?id="
					+ mNews_id
					+ "&tu="
					+ uid
					+ "&tp="
					+ AndroidHelp.getDeviceID(getBaseContext())
					+ "&ty=android";

			String share_content = mTitle.getText().toString() + "  " + weburl;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, share_content);
			// The chooser lists apps that accept plain text; the text is the title, two spaces,
			// then the article link.
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		}
		case R.id.save: { // 收藏
			saveNews();
			break;
		}
		case R.id.comment: { // 评论
			Intent comment_intent = IntentManager.getNewsCommentActivity(this,
					mTitle_bar_color, mNews_id, Config.TYPE_NEWS);
			startActivity(comment_intent);
			break;
		}
		case R.id.web: { // 浏览器
			String user_type= UserMode.getValueByKey(this, "user_type");
			// A missing user_type is stored as "0", so later taps read the same default.
			if(user_type==null){
				user_type="0";
				UserMode.setValueByKey(this, "user_type", "0");
			}
			//软件状态
			String if_close=SharedPreferencesHelp.getKey(getBaseContext(), "sys", "if_close").trim();
			if(if_close.equals("0")){
				
				String user_id = UserMode.getValueByKey(getBaseContext(),
						"user_id");
				if(user_id==null||"".equals(user_id)){
					user_id="";
				}
				String weburl = "http://portal.example/micro/article.php?id="
						+ mNews_id
						+ "&tu="
						+user_id

						+ "&tp="
						+ AndroidHelp.getDeviceID(getBaseContext())
						+ "&ty=android";
				Intent web_intent = BaseIntentManage.getWebActivity(
						getBaseContext(), weburl, true);
				startActivity(web_intent);
			}else{
			
				if(user_type.equals("1")){//成功入住
					String user_id = UserMode.getValueByKey(getBaseContext(),
							"user_id");
					if(user_id==null||"".equals(user_id)){
						user_id="";
					}
					String weburl = "http://portal.example/micro/article.php?id="
							+ mNews_id
							+ "&tu="
							+user_id

							+ "&tp="
							+ AndroidHelp.getDeviceID(getBaseContext())
							+ "&ty=android";
					Intent web_intent = BaseIntentManage.getWebActivity(
							getBaseContext(), weburl, true);
					startActivity(web_intent);
					
				}else{//接入类型
					Intent join_intent=new Intent(this, JoinNewsActivity.class);
					startActivity(join_intent);
				}
				
			}

			break;
		}
		case R.id.img: { // 图片
			// Image views carry their URL in the view tag, and a view with no tag does nothing.
			String imgurl = (String) v.getTag();
			if (imgurl != null) {
				showImage(imgurl);
			}
			break;
		}
		case R.id.share_weibo: {
			closePopWindow();

			break;
		}
		case R.id.share_weixin: {
			closePopWindow();

			break;
		}
		default:
			break;
		}
	}

	private void showSher(View v) {

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// w spans from the anchor's right edge to the screen's right edge; for example, a 1080 px
		// screen and a 100 px wide anchor at x=800 give 180 px.
		int w = (width - location[0] - v.getWidth());

		View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_news_share, null);

		popupView.findViewById(R.id.share_weibo).setOnClickListener(this);
		popupView.findViewById(R.id.share_weixin).setOnClickListener(this);

		mPopupWindow = new PopupWindow(popupView, w, 150);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(null);
		mPopupWindow.setFocusable(true);
		// The 150 px high popup is placed 25 px right of the anchor's left edge, with its bottom
		// at the anchor's top.
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + 25,
				location[1] - mPopupWindow.getHeight());

	}

	private void closePopWindow() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	private void saveNews() {
		String user_id = UserMode.getValueByKey(this, "user_id");
		// A missing or empty user_id counts as not logged in and opens the login screen.
		if (user_id != null && user_id.length() >= 1) {// 已经登陆
			boolean issave = UserAction.isSave(getBaseContext(), mTitle
					.getText().toString());
			// The same button toggles: a title already recorded locally sends a delete request
			// answered as 8081, and any other title sends a save request answered as 8080.
			if (issave) { // 取消收藏

				Map map = new HashMap();
				map.put("news_id", mNews_id);
				map.put("phone_id", AndroidHelp.getDeviceID(this));
				map.put("user_id", user_id);
				fromHttpData("http://portal.example/micro/delMyCollect.php", map,
						mHandler, false, 8081);

			} else { // 收藏
				// Only the save path shows a loading view, while both reply cases call
				// hiddenLoading.
				showLoading(findViewById(R.id.root), "正在收藏...");
				Map map = new HashMap();
				map.put("news_id", mNews_id);
				map.put("news_id", mNews_id);
				map.put("phone_id", AndroidHelp.getDeviceID(this));
				map.put("user_id", user_id);
				fromHttpData("http://portal.example/micro/sendNewCollect.php", map,
						mHandler, false, 8080);

			}

		} else {// 没有登陆
			Intent intent = IntentManager.getLoginActivity(this,
					mTitle_bar_color);
			startActivity(intent);
		}
	}

	/**
	 * The local record is written and the icon shows saved only on status 0. The server's msg is
	 * shown in either case.
	 */
	protected void saveStatus(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 0) {
				// 成功
				UserAction.SaveNews(getBaseContext(), mTitle.getText()
						.toString());
				((ImageButton) UIS.findViewById(this, R.id.save))
						.setImageResource(R.drawable.save_ok);
			}
			String msg = map.get("msg").toString();
			showMsg(msg);
		}
	}

	private String buildTransaction(final String type) {
		// Returns the type followed by the current milliseconds, or the milliseconds alone when
		// type is null; for example, "img" at time 1000 gives "img1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

}
