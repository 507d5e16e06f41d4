/*
 * Shows a topic, made of a header image and a list of its items, fetched by the topic id in the
 * launching intent; each row opens an article or a nested topic. onCreate posts a delayed
 * FROMHTTPDATA message. The handler shows the loading view and calls fromhttpdata, whose reply
 * returns as RESULTSERVICE and goes to setData, which sets the image and refills mListData. The
 * adapter receives mListData once, so later updates change that list in place and call
 * notifyDataSetChanged. The request carries no page number, and both pulls and the refresh button
 * reset mPage to 0, so each reload replaces the rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.TopicAdapter;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.UIS;
import com.framework.wujun.net.image.ImageViewHelp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private final static String TAG = TopicActivity.class.getName();
	TextView mTitle;
	PullToRefreshView mPullToRefreshView;
	ListView mListView;
	TopicAdapter mAdapter;
	/**
	 * Colour from "titlebg", -1 when absent; it colours the title bar and is given to the adapter
	 * and to any screen opened from a row.
	 */
	int mTitle_bar_color;

	/**
	 * Topic id from the "newsid" extra, sent as special_id.
	 */
	String mSpecial_id = null;

	/**
	 * Every shown load starts with this at 0 and raises it after a successful reply; while it is
	 * 0, setData replaces the rows.
	 */
	int mPage = 0;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled rather than replaced.
	 */
	private List<Map> mListData = new ArrayList<Map>(15);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		InitView();
		initBaseActivity((RelativeLayout) findViewById(R.id.root));
		mSpecial_id = getIntent().getStringExtra("newsid");
		// The first load runs through the handler 300 ms later rather than inline.
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, 300);

	}

	private void setTopImage(String imgurl) {
		// A URL shorter than 6 characters, an empty one included, counts as no image and leaves
		// the header unchanged.
		if (imgurl.length() < 6)
			return;
		// The URL is stored as the view's tag so onClick can pass it to showImage when the image
		// is tapped.
		UIS.findViewById(TopicActivity.this, R.id.topicimg).setTag(imgurl);
		// The image is loaded into the view with the app cache directory as its cache location; an
		// encoding failure is only printed.
		ImageViewHelp image = new ImageViewHelp(
				(ImageView) UIS.findViewById(TopicActivity.this, R.id.topicimg),
				imgurl, getCacheDir() + "/");
		try {
			image.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void InitView() {
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		mTitle = (TextView) findViewById(R.id.title);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// The adapter is built after mTitle_bar_color is read, because it takes the colour when it
		// is constructed.
		mAdapter = new TopicAdapter(this, mTitle_bar_color);
		mAdapter.setList(mListData);
		mListView.setAdapter(mAdapter);

		if (mTitle_bar_color != -1) {
			((LinearLayout) UIS.findViewById(TopicActivity.this, R.id.top_title))
					.setBackgroundColor(mTitle_bar_color);
		}

		mTitle.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			mPage = 0;
			// Refresh posts to the handler instead of calling fromhttpdata, so the loading view is
			// shown and the mShowing check applies.
			mHandler.sendEmptyMessage(FROMHTTPDATA);
			break;
		case R.id.topicimg:
			// The tag stays null until setTopImage has stored a URL, so a tap before then does
			// nothing.
			Object obj = v.getTag();
			if (obj != null) {
				showImage((String) obj);
			}
			break;
		default:
			break;
		}
	}

	protected void fromhttpdata() {
		Map<String, String> paramsMap = new HashMap<String, String>(1);
		// Only the topic id is sent, so the request does not change with mPage.
		paramsMap.put("special_id", mSpecial_id);

		fromHttpData("http://news.example/micro/getSpecialList.php", paramsMap,
				mHandler, false);
	}

	private void setData(Map data) {
		if (data == null) {
			showMsg(R.string.net_error);
		} else {
			int status = Integer.parseInt(data.get("status").toString());
			if (status == 0) {
				// The header image is reset on each successful reply, so special_thumb must be
				// present, because toString is called on it.
				setTopImage(data.get("special_thumb").toString());
				List<Map> mlit = (List<Map>) data.get("item_list");
				if (mPage == 0) {
					// clear then addAll keeps the list object the adapter was given, so
					// notifyDataSetChanged shows the new rows.
					mListData.clear();
					mListData.addAll(mlit);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(0);
				} else {
					mListData.addAll(mlit);
					mAdapter.setList(mListData);
					mAdapter.notifyDataSetChanged();
				}
				mPage++;
			} else {
				// An error on the first load shows msg and then closes the screen. Once rows are
				// shown, they stay.
				if (mListData.isEmpty()) {
					String msg = data.get("msg").toString();
					showMsg(msg);
					finish();
				} else {
					String msg = data.get("msg").toString();
					showMsg(msg);
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Like a header pull, a footer pull goes back to page 0, so it reloads the topic rather
		// than adding rows.
		mPage = 0;
		fromhttpdata();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPage = 0;
		fromhttpdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ListView item点击事件。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map map = (Map) mAdapter.getItem(position);
		// special_id must parse as an int; -1 opens the article by news_id and title, and other
		// values open that nested topic.
		int special_id = Integer.parseInt(map.get("special_id").toString());
		Intent intent;
		if (special_id == -1) {
			String news_id = map.get("news_id").toString();
			String title = map.get("news_title").toString();

			intent = IntentManager.getNewsDetailActivity(TopicActivity.this,
					mTitle_bar_color, title, news_id);
		} else {
			intent = IntentManager.GetNewsTopicActivity(TopicActivity.this,
					mTitle_bar_color, "专题", special_id + "");
		}
		startActivity(intent);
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
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					Map map = (Map) msg.obj;
					setData(map);
					break;
				default:
					break;
				}
				// super.handleMessage runs only for messages that pass the mShowing check.
				super.handleMessage(msg);
			}
		}
	};
}
