/*
 * Shows the signed-in user's saved-news list, loading it page by page from the server and opening
 * either an article or a topic screen when an item is tapped. A load starts from a delayed
 * FROMHTTPDATA message after creation, from onResume, from the refresh button or a header pull
 * (all of which reset mPage to 0), or from a footer pull (next page). fromhttpdata posts the user
 * id, device id and mPage, and mHandler passes a RESULTSERVICE reply to setData. setData replaces
 * or extends the list and advances mPage, so mPage is state shared by every load path.
 */
package com.bradavo.news.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.MySaveListAdapter;
import com.bradavo.news.db.UserMode;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.AndroidHelp;
import com.framework.wujun.base.unit.UIS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName MySaveActivity
 * @Description 我收藏新闻页面
 */
public class MySaveActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private static final String TAG = MySaveActivity.class.getName();

	ListView mListView;
	ImageButton mBack, mRefresh;
	TextView mTitle;

	MySaveListAdapter mAdapter;

	PullToRefreshView mPullToRefreshView;

	LinearLayout mTitle_bg;

	int mTitle_bar_color;

	/**
	 * Index of the next page to request: 0 makes the next successful reply replace the list, and
	 * each successful reply adds 1, so after the first load a footer pull asks for page "1" and
	 * appends.
	 */
	int mPage = 0;

	/**
	 * After a first-page load this is the same List object the adapter holds, so addAll on later
	 * pages shows up after notifyDataSetChanged without another setList.
	 */
	private List<Map> mListData = new ArrayList<Map>(15);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mysave);
		InitView();
		// The first load waits 300 ms; onResume sees this pending message and skips its own
		// request, so opening the screen asks only once.
		mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, 300);
		super.onCreate(savedInstanceState);
	}

	private void InitView() {
		// 标题
		mTitle = (TextView) findViewById(R.id.title);
		mRefresh = (ImageButton) findViewById(R.id.refresh);
		mRefresh.setImageResource(R.drawable.refresh);
		mRefresh.setOnClickListener(this);

		// 返回
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setImageResource(R.drawable.back);
		mBack.setOnClickListener(this);
		// 刷新列表
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 列表
		mListView = (ListView) findViewById(R.id.list);
		// 设置数据适配器

		mAdapter = new MySaveListAdapter(this);
		mListView.setAdapter(mAdapter);
		// 设置列表点击事件
		mListView.setOnItemClickListener(this);

		// -1 means no colour was passed; any other value tints the list divider, title text and
		// underline, and is forwarded to the screens opened from the list.
		mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
		if (mTitle_bar_color != -1) {
			ListViewDividerChange(mListView, mTitle_bar_color);
			mTitle.setTextColor(mTitle_bar_color);
			TextView line = (TextView) UIS.findViewById(this, R.id.line);
			line.setBackgroundColor(mTitle_bar_color);
		}
	}

	private void setData(Map map) {
		if (map == null) {
			showMsg(R.string.net_error);
		} else {
			// A missing status key or a non-numeric value throws here.
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 0) {
				// 成功
				List<Map> list = (List<Map>) map.get("item_list");
				if (mPage == 0) {
					mListData = list;
					mAdapter.setList(mListData);
					mAdapter.notifyDataSetChanged();
				} else {
					mListData.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				mPage++;
			} else {
				// A failed first-page load empties the list so older entries are not left showing;
				// a failed later page keeps what is shown and does not advance mPage, so the next
				// footer pull asks for the same page again.
				if (mPage == 0) {
					mListData = new ArrayList<Map>();
					mAdapter.setList(mListData);
					mAdapter.notifyDataSetChanged();
				}
				// 失败
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}

	private void fromhttpdata() {

		Map map = new HashMap(2);
		String user_id = UserMode.getValueByKey(getBaseContext(), "user_id");
		// Without a stored login only phone_id and page are sent.
		if (user_id != null)
			map.put("user_id", user_id);
		map.put("phone_id", AndroidHelp.getDeviceID(getBaseContext()));
		map.put("page", mPage + "");
		fromHttpData("http://portal.example/micro/getMyCollectList.php", map, mHandler,
				false);

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive while mShowing is false are dropped, including the delayed
			// first load.
			if (mShowing) {
				switch (msg.what) {
				case FROMHTTPDATA:
					MySaveActivity.this.showLoading(findViewById(R.id.root));
					fromhttpdata();
					break;
				case RESULTSERVICE:
					MySaveActivity.this.hiddenLoading();
					// Both indicators are stopped because the reply does not record whether a
					// header or a footer pull started it.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					Map map = (Map) msg.obj;
					setData(map);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {// 返回
			finish();
			break;
		}
		case R.id.refresh: {// 刷新
			mPage = 0;
			fromhttpdata();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPage = 0;
		fromhttpdata();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		fromhttpdata();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map map = (Map) mAdapter.getItem(position);
		Intent intent;
		// special_id -1 marks a plain news item opened in the detail screen; any other value is a
		// topic id, passed as text.
		int special_id = Integer.parseInt(map.get("special_id").toString());
		if (special_id == -1) {
			String news_id = map.get("news_id").toString();
			String title = map.get("news_title").toString();

			intent = IntentManager.getNewsDetailActivity(this, mTitle_bar_color,
					title, news_id);

		} else {
			intent = IntentManager.GetNewsTopicActivity(this, mTitle_bar_color,
					"专题", special_id+""); 
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// Every return to this screen reloads from the first page; on opening, the delayed first
		// load does it.
		mPage = 0;
		if (!mHandler.hasMessages(FROMHTTPDATA))
			fromhttpdata();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
