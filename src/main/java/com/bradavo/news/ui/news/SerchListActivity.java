/*
 * Shows paged search results for a keyword or a news id, both read from the launching intent, and
 * opens an article or a topic when a row is tapped. getListData reads the two extras and posts a
 * delayed FROMHTTPDATA message. The handler shows the loading view and calls fromhttpdata, whose
 * reply comes back to mHandler as RESULTSERVICE and is applied by setData. Since onNewIntent swaps
 * the intent, resets mPage and calls getListData again, a reused instance reruns the search with
 * the new terms. Rows live inside the adapter: the first page replaces them and later pages are
 * appended.
 */
package com.bradavo.news.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.NewsListAdapter;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.LOG;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerchListActivity extends BaseActivity implements OnClickListener,
	OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener {
	private final static String TAG = SerchListActivity.class.getName();

	RelativeLayout mTitle_bg;
	ListView mListView;
	NewsListAdapter mAdapter;
	PullToRefreshView mPullToRefreshView;
	TextView mTitle;

	/**
	 * Next page to request; it rises only after a successful reply, and every header pull, refresh
	 * or new intent sets it back to 0.
	 */
	int mPage = 0;
	/**
	 * Search term from the "key" extra; getListData overwrites it, and it is left out of the
	 * request when null.
	 */
	String mKey = null;
	/**
	 * The initial empty string is replaced in getListData by the "newsid" extra, possibly null,
	 * and a null id is not sent.
	 */
	String mNews_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);
		InitView();
		getListData();

	}

	/**
	 * Colour from "titlebg", -1 when absent; it tints the header views and is passed to any screen
	 * opened from a row.
	 */
	int mTitle_bar_color;


	private void InitView() {
		mTitle_bg = (RelativeLayout) findViewById(R.id.top_title);
		mTitle = (TextView) findViewById(R.id.title);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new NewsListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		if (mTitle_bar_color != -1) {
			ListViewDividerChange(mListView, mTitle_bar_color);
			mTitle.setTextColor(mTitle_bar_color);
			UIS.findViewById(SerchListActivity.this, R.id.line)
					.setBackgroundColor(mTitle_bar_color);
			((TextView) UIS
					.findViewById(SerchListActivity.this, R.id.subtitle))
					.setTextColor(mTitle_bar_color);
		}
		mTitle.setText(getIntent().getStringExtra("title"));
		String subTitle = getIntent().getStringExtra("subtitle");
		((TextView) UIS.findViewById(SerchListActivity.this, R.id.subtitle))
				.setText(subTitle == null ? "" : subTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map map = (Map) mAdapter.getItem(position);
		// special_id must parse as an int; -1 opens the article by news_id and title, and any
		// other value opens that topic.
		int special_id = Integer.parseInt(map.get("special_id").toString());
		Intent intent;
		if (special_id == -1) {
			String news_id = map.get("news_id").toString();
			String title = map.get("news_title").toString();
			intent = IntentManager.getNewsDetailActivity(SerchListActivity.this,
					mTitle_bar_color, title, news_id);
		} else {
			intent = IntentManager.GetNewsTopicActivity(SerchListActivity.this,
					mTitle_bar_color, "专题", special_id + "");
		}
		startActivity(intent);
	}

	protected void fromhttpdata() {
		LOG.e(TAG, "http://news.example/micro/sendSearch.php");
		Map<String, String> paramsMap = new HashMap<String, String>(2);
		// Only non-null terms are sent, so a request may carry nothing but page.
		if (mKey != null)
			paramsMap.put("key", mKey);
		if (mNews_id != null)
			paramsMap.put("news_id", mNews_id);
		paramsMap.put("page", mPage + "");
		fromHttpData("http://news.example/micro/sendSearch.php", paramsMap,
				mHandler, false);

	}

	private void setData(Map data) {
		if (data == null) {
			showMsg(R.string.net_error);
		} else {
			// Any status other than 0 only shows the server's msg; a null reply shows a network
			// error. Neither case changes mPage.
			int status = Integer.parseInt(data.get("status").toString());
			if (status == 0) {
				List<Map> mlit = (List<Map>) data.get("item_list");
				// Page 0 hands the reply list to the adapter and scrolls to the top; later pages
				// go through addList, so earlier results stay.
				if (mPage == 0) {
					mAdapter.setList(mlit);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(0);

				} else {
					mAdapter.addList(mlit);
					mAdapter.notifyDataSetChanged();
				}
				mPage++;
			} else {
				String msg = data.get("msg").toString();
				showMsg(msg);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LOG.e(TAG, "onNewIntent....");
		super.onNewIntent(intent);
		// setIntent must come before getListData, which reads its extras through getIntent;
		// without it the old search terms would be sent again.
		setIntent(intent);
		// Resetting the page makes the new search's first reply replace the old results instead of
		// being appended to them.
		mPage = 0;
		getListData();
	}

	private void getListData() {
		mKey = getIntent().getStringExtra("key");
		mNews_id = getIntent().getStringExtra("newsid");

		LOG.e(TAG, "mNews_id:" + mNews_id);
		// The load runs through the handler 300 ms later rather than being called directly, so it
		// passes the same mShowing check as other requests.
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull sends the current mPage, which is one past the last page received.
		fromhttpdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPage = 0;
		fromhttpdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			showLoading(findViewById(R.id.root));
			mPage = 0;
			fromhttpdata();
			break;
		default:
			break;
		}
	}

	// FROMHTTPDATA: show loading and request data; RESULTSERVICE: request result arrived
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while mShowing is false are dropped, but for results: a reply
			// still ends the loading view and the pull.
			if (mShowing || msg.what == RESULTSERVICE) {
				switch (msg.what) {
				case FROMHTTPDATA:
					showLoading(findViewById(R.id.root));
					fromhttpdata();
					break;
				case RESULTSERVICE:
					hiddenLoading();
					// Pull indicators are closed before the rows are updated, on every reply.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					Map map = (Map) msg.obj;
					setData(map);
					break;
				default:
					break;
				}
			}
		}
	};
}
