/*
 * A paged photo list with pull-to-refresh. mPage is the index of the next page to fetch and goes
 * into each request. A successful reply replaces the list when it is page 0, appends otherwise,
 * then advances mPage. A header pull resets to page 0, and a footer pull fetches the next page.
 * The send button opens a panel for choosing camera or gallery for WritePotoActivity, and tapping
 * an item opens the detail screen with its photo_id.
 */
package com.bradavo.news.ui.poto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.poto.adapter.PotoListAdapter;
import com.bradavo.news.widget.PullToRefreshView;
import com.framework.wujun.base.unit.UIS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PotoListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	
	private static final String TAG = PotoListActivity.class.getName();
	PullToRefreshView mPullToRefreshView;
	ListView mListView;
	PotoListAdapter mAdapter;
	/**
	 * This only advances on a status 0 reply, so a failed load makes the next pull ask for the
	 * same page again.
	 */
	int mPage = 0;
	int mTitle_bar_color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_potolist);
		initView();
		// The first load is posted 300 ms later, and the handler shows the loading view before
		// requesting page 0.
		mHandler.sendEmptyMessageDelayed(REQUEST_CODE, 300);
		super.onCreate(savedInstanceState);
	}
	
	
	private  void initView(){
		String title = this.getIntent().getStringExtra("title");
		// This is the default title used when the intent carries none.
		if (title==null) 
			title="随手拍";
		((TextView)UIS.findViewById(this, R.id.title)).setText(title);
		// The value -1 means no color was passed, and then the title and line keep their layout
		// colors.
		mTitle_bar_color = this.getIntent().getIntExtra("titlebg", -1);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pulltorefreshview);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mListView = (ListView)findViewById(R.id.list);
		mAdapter = new PotoListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);	
		if (mTitle_bar_color!=-1) {
			((TextView)UIS.findViewById(this, R.id.title)).setTextColor(mTitle_bar_color);
			((TextView)UIS.findViewById(this, R.id.line)).setBackgroundColor(mTitle_bar_color);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.send:
			// Only shows the panel with the cat, potos and cancel buttons; each of those hides it
			// again.
			showCatType(true);
			break;
		case R.id.cat:{
			// Type 1 makes WritePotoActivity open the camera, and type 2 opens its photo picker.
			Intent cat_intent = IntentManager.getWritePotoActivity(this,mTitle_bar_color, 1);
			startActivity(cat_intent);
			showCatType(false);
		}break;
		case R.id.potos:{
			Intent potos_intent = IntentManager.getWritePotoActivity(this,mTitle_bar_color, 2);
			startActivity(potos_intent);
			showCatType(false);
		}break;
		case R.id.cancel:
			showCatType(false);
			break;
		default:
			break;
		}
	}
	
	protected void FromServiceData(){
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("page", ""+this.mPage);
		fromHttpData("http://news.example/micro/getPhotoList.php", map, mHandler, false);
	}
	
	public void setHttpDate(Map map){
		if (map==null) {
			showMsg(R.string.net_error);
		}else {
			int status = Integer.parseInt(map.get("status").toString());
			if (status==0) {
				List<Map> list = (List<Map>)map.get("item_list");
				// Example: after a header pull mPage is 0, so setList replaces the list and mPage
				// becomes 1. The next footer pull sends page 1, addList appends it, and mPage
				// becomes 2.
				if (mPage==0) {
					mAdapter.setList(list);
				}else {
					mAdapter.addList(list);
				}
				mPage++;
				mAdapter.notifyDataSetChanged();
			}else {
				String msg = map.get("msg").toString();
				showMsg(msg);
			}
		}
	}
	
	private static final int REQUEST_CODE = 7000;
	private static final int HTTP_CODE = 8000;
	
	private Handler mHandler = new  Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE:
				showLoading(findViewById(R.id.root),"正在加载...");
				FromServiceData();
				break;
			case HTTP_CODE:
				// Both indicators are completed whichever pull started the request, and so is the
				// first load.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				hiddenLoading();
				Map map = (Map) msg.obj;
				setHttpDate(map);
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void showCatType(boolean show) {
		if (show) {
			((LinearLayout)UIS.findViewById(this, R.id.poto_type)).setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.roll_up);
			((LinearLayout)UIS.findViewById(this, R.id.poto_type)).startAnimation(animation);
		}else {
			((LinearLayout)UIS.findViewById(this, R.id.poto_type)).setVisibility(View.GONE);
		}
	}


	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Unlike the first load, a pull request shows no loading view; the pull view's own
		// indicator stands in.
		this.mPage = 0;
		FromServiceData();
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		FromServiceData();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each adapter item is a map from the reply's "item_list" and must hold "photo_id".
		Map map = (Map) mAdapter.getItem(position);
		if (map!=null) {
			String photo_id = map.get("photo_id").toString();
			Intent intent = IntentManager.getPotoDitealActivity(this,mTitle_bar_color, photo_id);
			startActivity(intent);
		}
	}
	
}
