/*
 * Shows the paged comment list for one news item and lets the user reply to a listed comment
 * through an overlay panel. Every load goes through FromServiceData, which sends the current
 * mPage; the response arrives in mHander and setHttpDate either replaces the list (page 0) or
 * appends to it, then advances mPage. onResume, a header pull and a sent reply all reset mPage to
 * 0 before loading, so the list is rebuilt from the first page; a footer pull fetches the next
 * page. The reply panel lives in mHuifuView, and its tag carries the comment id the reply targets.
 */
package com.bradavo.news.ui.comment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.NewsCommentAdapter;
import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.them.ThemManager;
import com.bradavo.news.units.KeyboardHelp;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewsCommentListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = NewsCommentListActivity.class.getName();
	ListView mListView;
	PullToRefreshView mPullToRefreshView;
	NewsCommentAdapter mAdapter;
	/**
	 * Stays -1 when the intent carries no "titlebg"; only a value other than -1 tints the divider,
	 * title bar and adapter.
	 */
	int mTitle_bar_color = -1;
	int mType = Config.TYPE_NEWS;
	/**
	 * Page number sent with the next request; 0 also tells setHttpDate to replace the list rather
	 * than append.
	 */
	int mPage = 0;
	String mNews_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newscomment);
		iniview();
		mType = getIntent().getIntExtra("type", Config.TYPE_NEWS);
		mNews_id = getIntent().getStringExtra("newsid");
		super.onCreate(savedInstanceState);
	}

	private void iniview() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new NewsCommentAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		if (mTitle_bar_color != -1) {
			ListViewDividerChange(mListView, mTitle_bar_color);
			findViewById(R.id.top_title).setBackgroundColor(mTitle_bar_color);
			mAdapter.setColor(mTitle_bar_color);
		}
		
		int them = ThemManager.getCurrentThemIndex(this);
		int tilte_bg = AndroidHelp.getResID(this, "news_list_title_bg" + them, getPackageName());
		// A nonzero id means a themed drawable exists for the current theme index; since it runs
		// after the colour branch, it overrides any title bar colour set above.
		if (tilte_bg != 0) {
			findViewById(R.id.top_title).setBackgroundResource(tilte_bg);
			findViewById(R.id.title).setBackgroundColor(Color.WHITE);
			((TextView) UIS.findViewById(this, R.id.title))
			.setTextColor(0xff1e3278);
			((TextView) UIS.findViewById(this, R.id.totalcomment))
			.setTextColor(0xff1e3278);
		}
	}

	/**
	 * On status 0, page 0 replaces the adapter list and later pages are appended, then mPage
	 * advances. For example, the first load on resume sends page 0 and sets mPage to 1, and a
	 * footer pull then sends page 1 and appends it, leaving mPage at 2. Any other status only
	 * shows the server's message and leaves mPage unchanged, so the next pull retries the same
	 * page.
	 */
	public void setHttpDate(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
			return;
		}
		int status = Integer.parseInt(map.get("status").toString());
		if (status == 0) {
			String totle_comment = map.get("comment_count").toString();
			((TextView) UIS.findViewById(this, R.id.totalcomment))
					.setText(totle_comment);
			List<Map> list = (List<Map>) map.get("item_list");
			if (this.mPage == 0) {
				mAdapter.setList(list);
			} else {
				mAdapter.addList(list);
			}
			mPage++;
			mAdapter.notifyDataSetChanged();
		} else {
			String msg = map.get("msg").toString();
			showMsg(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.newcomment: {
			Intent intent = IntentManager.getWriteCommentActivity(this,
					mTitle_bar_color, mNews_id, mType);
			startActivity(intent);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		}
			break;
		case R.id.comment_close:
			closeHuifuView();
			break;
		case R.id.comment_send:
			EditText edittext = (EditText) mHuifuView
					.findViewById(R.id.comment_conent);
			// With no stored user id, the login screen opens and the method returns, leaving the
			// typed text in the panel.
			String userid = UserMode.getValueByKey(getBaseContext(), "user_id");
			if (userid == null || userid.length() < 1) {
				startActivity(IntentManager.getLoginActivity(this,
						mTitle_bar_color));
				return;
			}
			if (edittext.getText().toString().trim().length() > 0) {
				KeyboardHelp.KeyboardHelpHidden(this, edittext);
				Map map = new HashMap(3);
				map.put("news_id", this.mNews_id);
				map.put("user_id", userid + "");
				map.put("comment_type", this.mType + "");
				map.put("comment_descs",
						edittext.getText().toString().trim() + "");
				// The tag is the comment id set in showWriteView, which ties the reply to the
				// comment that was tapped.
				map.put("comment_id", mHuifuView.getTag().toString() + "");
				// The custom code 7777 routes this response to its own handler case, apart from
				// list loads.
				this.fromHttpData("http://news.example/micro/sendNewComment.php", map, mHander,
						false, 7777);
				this.showLoading(findViewById(R.id.root));
			} else {
				edittext.requestFocus();
				edittext.setError("请写填写评论内容");
			}
			break;
		default:
			break;
		}
	}

	private void closeHuifuView() {
		// The null check lets this run safely when no panel is open; clearing the field lets
		// onItemClick open a new panel.
		if (mHuifuView != null) {
			EditText edittext = (EditText) mHuifuView
					.findViewById(R.id.comment_conent);
			KeyboardHelp.KeyboardHelpHidden(this, edittext);
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			root.removeView(mHuifuView);
			mHuifuView = null;
		}

	}

	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTSERVICE: {
				// Both refresh indicators are stopped because the response may come from either a
				// header or a footer pull.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				hiddenLoading();
				Map map = (Map) msg.obj;
				setHttpDate(map);
				break;
			}
			// A null result skips the message, but the panel is still closed and the list
			// reloaded.
			case 7777: {
				NewsCommentListActivity.this.hiddenLoading();
				Map result_map = (Map) msg.obj;
				if (result_map != null) {
					NewsCommentListActivity.this.showMsg(result_map.get("msg")
							.toString());
				}
				NewsCommentListActivity.this.closeHuifuView();
				// 回复送出后再重新载入, 列表里才有它
				mPage = 0;
				NewsCommentListActivity.this.FromServiceData();
				break;
			}

			// Posted by onResume after a 300 ms delay; it shows the loading view before the first
			// page request.
			case FROMHTTPDATA: {
				NewsCommentListActivity.this
						.showLoading(findViewById(R.id.root));
				NewsCommentListActivity.this.FromServiceData();
				break;
			}

			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Sends the current mPage without changing it; only a successful response in setHttpDate
	 * advances the page.
	 */
	protected void FromServiceData() {
		Map map = new HashMap(3);
		map.put("news_id", mNews_id);
		map.put("page", mPage + "");
		map.put("comment_type", this.mType + "");
		this.fromHttpData("http://news.example/micro/getNewCommentList.php", map, mHander, false);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		FromServiceData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes the response replace the list instead of appending a duplicate
		// first page.
		mPage = 0;
		FromServiceData();
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, including after WriteCommentActivity
		// closes, so a new comment appears in the rebuilt list.
		mPage = 0;
		mHander.sendEmptyMessageDelayed(FROMHTTPDATA, 300);
		super.onResume();
	}

	/**
	 * Non-null only while the reply overlay is attached to the root layout.
	 */
	View mHuifuView;

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Taps are ignored while a reply panel is already open, so only one panel exists at a
		// time.
		if (mHuifuView == null) {
			showWriteView(
					((Map) adapter.getItemAtPosition(position)).get("comment_id")
							.toString());
		}
	}

	private synchronized void showWriteView(String comment_id) {
		if (mHuifuView == null) {
			// The panel fills the whole root and covers the list until closeHuifuView removes it.
			mHuifuView = View.inflate(this, R.layout.activity_wirtcomment, null);
			mHuifuView.setTag(comment_id);

			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			root.addView(mHuifuView, layout);
		}
	}
}
