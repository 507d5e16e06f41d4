/*
 * Shows one category of news as a paged list and opens an article or a topic when a row is tapped.
 * Start-up posts a delayed FROMHTTPDATA message. The handler then shows the loading view and calls
 * fromhttpdata, which has the base class fetch a page and report back to mHandler as
 * RESULTSERVICE, with the reply map in msg.obj. setData then replaces or extends the rows,
 * depending on mPage, which all the loading paths share: a header pull and the refresh button
 * reset it to 0, while a footer pull keeps it so the next page is requested.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private final static String TAG = NewsListActivity.class.getName();

	RelativeLayout mTitle_Group;
	ListView mListView;
	NewsListAdapter mAdapter;
	PullToRefreshView mPullToRefreshView;
	TextView mTitle;

	/**
	 * Category id from the "newsid" extra, sent as cat_id; it is null when the extra is absent.
	 */
	String mType;
	/**
	 * Page to request next; it rises only after a successful reply, so a failed footer load asks
	 * for the same page again. Example: a first reply for page 0 leaves it at 1, a footer pull
	 * sends page=1 and leaves it at 2, and a header pull sends page=0 again.
	 */
	int mPage = 0;
	/**
	 * After the first page this is the very list object from the reply, and later pages are
	 * appended to it before it is handed back to the adapter.
	 */
	private List<Map> mListMap = new ArrayList<Map>(15);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);
		InitView();
		mType = getIntent().getStringExtra("newsid");
		// The first load runs through the handler 300 ms later, so it passes the same mShowing
		// check as any other request.
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, 300);

	}

	/**
	 * Colour from the "titlebg" extra, -1 when absent; it is passed on to any screen opened from a
	 * row.
	 */
	int mTitle_bar_color;

	private void InitView() {
		mTitle_Group = (RelativeLayout) findViewById(R.id.top_title);
		mTitle = (TextView) findViewById(R.id.title);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new NewsListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		// With no colour given, the layout keeps its own title, subtitle, separator and divider
		// colours.
		if (mTitle_bar_color != -1) {
			ListViewDividerChange(mListView, mTitle_bar_color);
			mTitle.setTextColor(mTitle_bar_color);
			UIS.findViewById(NewsListActivity.this, R.id.line)
					.setBackgroundColor(mTitle_bar_color);
			((TextView) UIS
					.findViewById(NewsListActivity.this, R.id.subtitle))
					.setTextColor(mTitle_bar_color);
		}
		mTitle.setText(getIntent().getStringExtra("title"));
		String subTitle = getIntent().getStringExtra("subtitle");

		((TextView) UIS.findViewById(NewsListActivity.this, R.id.subtitle))
				.setText(subTitle == null ? "" : subTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map map = (Map) mAdapter.getItem(position);
		// Every row needs a special_id that parses as an int, or parseInt throws; -1 marks a plain
		// article, and any other value is a topic id.
		int special_id = Integer.parseInt(map.get("special_id").toString());
		Intent intent;
		if (special_id == -1) {
			String news_id = map.get("news_id").toString();
			String title = map.get("news_title").toString();
			intent = IntentManager.getNewsDetailActivity(NewsListActivity.this,
					mTitle_bar_color, title, news_id);
		} else {
			// Topic screens get a fixed title string rather than the row's own title.
			intent = IntentManager.GetNewsTopicActivity(NewsListActivity.this,
					mTitle_bar_color, "专题", special_id + "");
		}
		startActivity(intent);
	}

	protected void fromhttpdata() {
		Map<String, String> paramsMap = new HashMap<String, String>(2);
		paramsMap.put("cat_id", mType);
		paramsMap.put("page", mPage + "");
		fromHttpData("http://news.example/micro/getNewList.php", paramsMap,
				mHandler, false);

	}

	private void setData(Map data) {
		// A null reply shows a network error and leaves both the rows and mPage unchanged.
		if (data == null) {
			showMsg(R.string.net_error);
		} else {
			// Any status other than 0 shows the server's msg text and also leaves the rows and
			// mPage untouched.
			int status = Integer.parseInt(data.get("status").toString());
			if (status == 0) {
				List<Map> mlit = (List<Map>) data.get("item_list");
				// Page 0 replaces the rows and scrolls to the top; later pages append and keep the
				// scroll position.
				if (mPage == 0) {
					mListMap = mlit;
					mAdapter.setList(mListMap);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(0);

				} else {
					mListMap.addAll(mlit);
					mAdapter.setList(mListMap);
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		LOG.e(TAG, "testst...................");
		fromhttpdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull restarts at the first page, so its reply replaces the list.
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
			// Does the same as a header pull, but shows the loading view first.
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
					Map map = (Map) msg.obj;
					setData(map);

					// Both pull indicators are closed on every reply, whichever one started the
					// request.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();

					break;
				default:
					break;
				}
			}
		}
	};
}
