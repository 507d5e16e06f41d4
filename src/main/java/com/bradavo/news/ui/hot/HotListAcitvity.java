/*
 * Shows a list of hot news items fetched from one fixed URL, with the title bar tinted from the
 * launching intent. onCreate builds the views and posts FROMHTTPDATA to mHandler after 300 ms. The
 * handler then shows the loading overlay and calls fromhttpdata, and the RESULTSERVICE reply
 * clears the loading and pull states before setData fills the adapter. mPage and mListMap are
 * shared by setData and every refresh path, and each refresh resets mPage to 0 so the next reply
 * replaces the list. Tapping a row opens either a news detail screen or a topic screen.
 */
package com.bradavo.news.ui.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.adapter.NewsListAdapter;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.UIS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotListAcitvity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final String TAG = HotListAcitvity.class.getName();
    NewsListAdapter mAdapter;
    ListView mListView;
    PullToRefreshView mPullToRefreshView;
    TextView mTitle;
    int mTitle_bar_color;
    RelativeLayout mTitle_bg;
    /**
     * Counts successful loads: at 0 the next successful reply replaces mListMap, and above 0 it is
     * appended to it.
     */
    int mPage = 0;
    String mSpecial_id = null;
    /**
     * The capacity of 15 is only an initial size; the first successful load swaps this list for
     * the response list.
     */
    private List<Map> mListMap = new ArrayList(15);
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message FROMHTTPDATA starts a load behind the loading overlay; RESULTSERVICE is
            // handled as the reply, with the parsed response Map (possibly null) in obj.
            switch (msg.what) {
                case FROMHTTPDATA:
                    HotListAcitvity.this.showLoading(HotListAcitvity.this.findViewById(R.id.root));
                    HotListAcitvity.this.fromhttpdata();
                    return;
                case RESULTSERVICE:
                    HotListAcitvity.this.hiddenLoading();
                    // Both indicators are completed whichever one started the load, so one reply
                    // ends a header pull, a footer pull or neither.
                    HotListAcitvity.this.mPullToRefreshView.onHeaderRefreshComplete();
                    HotListAcitvity.this.mPullToRefreshView.onFooterRefreshComplete();
                    Map map = (Map) msg.obj;
                    HotListAcitvity.this.setData(map);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        InitView();
        // Posting the first load as a delayed message lets onCreate return before the overlay is
        // shown and the request starts.
        this.mHandler.sendEmptyMessageDelayed(FROMHTTPDATA, 300L);
    }

    private void InitView() {
        this.mTitle_bg = (RelativeLayout) findViewById(R.id.top_title);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefreshview);
        this.mPullToRefreshView.setOnFooterRefreshListener(this);
        this.mPullToRefreshView.setOnHeaderRefreshListener(this);
        this.mListView = (ListView) findViewById(R.id.list);
        this.mAdapter = new NewsListAdapter(this);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(this);
        // -1 means no colour was passed, so the default tint is kept; opaque white, 0xFFFFFFFF,
        // also equals -1 and is treated as absent.
        this.mTitle_bar_color = getIntent().getIntExtra("titlebg", -1);
        if (this.mTitle_bar_color != -1) {
            ListViewDividerChange(this.mListView, this.mTitle_bar_color);
            this.mTitle.setTextColor(this.mTitle_bar_color);
            ((TextView) UIS.findViewById(this, R.id.line)).setBackgroundColor(this.mTitle_bar_color);
            ((TextView) UIS.findViewById(this, R.id.subtitle)).setTextColor(this.mTitle_bar_color);
        }
        this.mTitle.setText(getIntent().getStringExtra("title"));
        String s_pub_time = getIntent().getStringExtra("subtitle");
        // A missing subtitle extra is shown as empty text.
        if (s_pub_time == null) {
            s_pub_time = "";
        }
        ((TextView) UIS.findViewById(this, R.id.subtitle)).setText(s_pub_time);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        Map home_item_map = (Map) this.mAdapter.getItem(position);
        // A special_id of -1 marks a plain news item opened in the detail screen; any other value
        // opens that topic. parseInt throws if the value is not numeric.
        int special_id = Integer.parseInt(home_item_map.get("special_id").toString());
        if (special_id == -1) {
            String news_id = home_item_map.get("news_id").toString();
            String news_title = home_item_map.get("news_title").toString();
            intent = IntentManager.getNewsDetailActivity(this, this.mTitle_bar_color, news_title, news_id);
        } else {
            String special_title = "专题";
            intent = IntentManager.GetNewsTopicActivity(this, this.mTitle_bar_color, special_title, String.valueOf(special_id));
        }
        startActivity(intent);
    }

    protected void fromhttpdata() {
        fromHttpData("http://news-service.example/micro/getNewHot.php", null, this.mHandler, false);
    }

    private void setData(Map map) {
        if (map != null) {
            // Status 0 is success, and any other status shows the server's msg text; a missing
            // status or msg field throws on toString.
            int result = Integer.parseInt(map.get("status").toString());
            if (result == 0) {
                // item_list is cast straight to a list of row maps, with each row read by key in
                // onItemClick.
                List<Map> list = (List) map.get("item_list");
                if (this.mPage == 0) {
                    this.mListMap = list;
                    this.mAdapter.setList(this.mListMap);
                } else {
                    this.mListMap.addAll(list);
                }
                // mPage rises only on success, so after failed replies the next success still
                // replaces the list.
                this.mPage++;
                this.mAdapter.notifyDataSetChanged();
            } else {
                String msg = map.get("msg").toString();
                showMsg(msg);
            }
        } else {
            // A null map shows the generic network error string.
            showMsg(R.string.net_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer pull reloads from page zero, the same as a header pull, so its reply replaces
        // the list rather than appending.
        this.mPage = 0;
        fromhttpdata();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        this.mPage = 0;
        fromhttpdata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.refresh:
                // This path shows the overlay itself because it calls fromhttpdata directly,
                // skipping the FROMHTTPDATA message; pull refreshes show only their own indicator.
                showLoading(findViewById(R.id.root));
                this.mPage = 0;
                fromhttpdata();
                return;
            default:
                return;
        }
    }
}
