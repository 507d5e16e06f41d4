/*
 * Wraps one AdapterView in a vertical layout, adds a header above it and a footer below it, and
 * scrolls this whole layout to show them. onInterceptTouchEvent takes over a vertical drag once
 * startPull finds the list at its top (pull down) or at its bottom (pull up). onTouchEvent then
 * follows the finger. On release past the header or footer height it holds that part open, sets
 * mRefreshing and calls the matching listener. Callers must end every refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete, because no pull starts while mRefreshing is
 * true.
 */
package com.bradavo.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mynews.ui.R;

/**
 * 列表外层：列表在顶部时下拉出 header 刷新，在底部时上拉出 footer 加载更多。
 * 列表(AdapterView)在布局里要 match_parent 高；header 藏在上边外，footer 在下边外，拉动时滚动本控件。
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AdapterView<?> mAdapterView;
	private View mHeaderView;
	private View mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private ImageView mHeaderImage;
	private ImageView mFooterImage;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private TextView mHeaderText;
	private TextView mFooterText;

	private int mTouchSlop;
	private float mDownY;
	/**
	 * Set by startPull, kept for the rest of the drag, and reset to PULL_NONE on release.
	 */
	private int mPullState = PULL_NONE;
	// header 或 footer 正在刷新，刷新完成前不再拉
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are AdapterViews, the last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		// The header layout must give a fixed pixel height; the negative top margin of the same
		// size puts the header just above the visible area.
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderHeight;
		addView(mHeaderView, 0);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterHeight = mFooterView.getLayoutParams().height;
		// Added last, after the full-height list, so it starts out of view below it.
		addView(mFooterView);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Once startPull returns true, the rest of the gesture goes to onTouchEvent instead of
			// the list.
			return startPull(e.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Measured from mDownY, which onInterceptTouchEvent set on the down event.
		float dy = e.getY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when the list let the event fall through; a pull can still start here.
			if (mPullState == PULL_NONE && !startPull(dy)) {
				break;
			}
			if (mPullState == PULL_DOWN) {
				// Example: with a 60 px header and the finger 80 px down, the layout scrolls to
				// -80 and shows the release label because 80 >= 60.
				int offset = Math.max((int) dy, 0);
				scrollTo(0, -offset);
				pullLabel(mHeaderImage, mHeaderText, offset >= mHeaderHeight,
						R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_pull_label);
			} else {
				int offset = Math.max((int) -dy, 0);
				scrollTo(0, offset);
				pullLabel(mFooterImage, mFooterText, offset >= mFooterHeight,
						R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The scroll distance at release decides the result: at least the header or footer
			// height starts a refresh with that part fully shown, and anything less springs back
			// to 0.
			int offset = Math.abs(getScrollY());
			if (mPullState == PULL_DOWN && offset >= mHeaderHeight) {
				mRefreshing = true;
				scrollTo(0, -mHeaderHeight);
				refreshing(mHeaderImage, mHeaderProgress, mHeaderText, R.string.pull_to_refresh_refreshing_label);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && offset >= mFooterHeight) {
				mRefreshing = true;
				scrollTo(0, mFooterHeight);
				refreshing(mFooterImage, mFooterProgress, mFooterText, R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	/**
	 * 列表在顶部往下拉或在底部往上拉，超过 touchSlop 时开始拉动
	 */
	private boolean startPull(float dy) {
		// While a refresh runs, no pull can start and mPullState stays PULL_NONE.
		if (mRefreshing) {
			return false;
		}
		if (dy > mTouchSlop && isListTop()) {
			mPullState = PULL_DOWN;
		} else if (dy < -mTouchSlop && isListBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	private boolean isListTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as both top and bottom, so either direction can start.
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isListBottom() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// At the bottom when the last adapter item is visible and its bottom edge sits inside the
		// bottom padding.
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	// 拉过 header/footer 高度时箭头反过来，提示松开
	private void pullLabel(ImageView image, TextView text, boolean release, int releaseLabel, int pullLabel) {
		image.setRotation(release ? 180 : 0);
		text.setText(release ? releaseLabel : pullLabel);
	}

	private void refreshing(ImageView image, ProgressBar progress, TextView text, int label) {
		image.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		text.setText(label);
	}

	private void reset(ImageView image, ProgressBar progress, TextView text, int label) {
		mRefreshing = false;
		// Leaves the scroll alone while a pull is under way, so the finger keeps control.
		if (mPullState == PULL_NONE) {
			scrollTo(0, 0);
		}
		image.setRotation(0);
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		text.setText(label);
	}

	public void onHeaderRefreshComplete() {
		// Hides the header again and lets new pulls start.
		reset(mHeaderImage, mHeaderProgress, mHeaderText, R.string.pull_to_refresh_pull_label);
	}

	public void onFooterRefreshComplete() {
		reset(mFooterImage, mFooterProgress, mFooterText, R.string.pull_to_refresh_footer_pull_label);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
