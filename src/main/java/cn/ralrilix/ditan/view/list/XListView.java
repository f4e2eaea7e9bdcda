/*
 * ListView whose row 0 is a pull-to-refresh header. Dragging down while the first row is visible
 * grows the header at 1/1.8 of the finger travel. Releasing past 60dp calls onRefresh and holds
 * the header at that height until stopRefresh. onScroll calls onLoadMore once when the last row
 * appears, and stopLoadMore re-arms it. mPullRefreshing and mPullLoading keep each callback from
 * firing again while its work is pending.
 */
package cn.ralrilix.ditan.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.ralrilix.ditan.biz.ListViewScrollListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.view.refresh.ReFreshHeaderView;

/**
 * 下拉刷新、滑到底部加载更多的ListView. 列表第0行固定是刷新头(不能刷新时高度为0),
 * 底部的加载中/没有更多由各页面的adapter自己画.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	// 下拉距离与刷新头高度的比例
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is being tracked; every action other than down and move resets it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	private ListViewScrollListener myOnScrollListener;

	private ReFreshHeaderView mHeaderView;
	private int mHeaderHeight;
	// 超过这个高度松手就刷新
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The list is its own scroll listener; other code gets scroll positions through
		// setMyOnScrollListener.
		super.setOnScrollListener(this);
		mRefreshHeight = ViewHelper.dipToPixels(context, 60);
		mHeaderView = new ReFreshHeaderView(context);
		mHeaderView.setVisiableHeight(0);
		addHeaderView(mHeaderView);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * 关闭后不再触发onLoadMore
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.reset();
			mHeaderView.setState(ReFreshHeaderView.STATE_NORMAL);
			updateHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setMyOnScrollListener(ListViewScrollListener l) {
		myOnScrollListener = l;
	}

	private void updateHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// The delta is taken from the previous event, not the down point; a 36px move adds
			// 20px of header.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling works only at the top. Once the header shows, upward moves shrink it, and
			// updateHeaderHeight clamps it at 0.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				updateHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setState(mHeaderHeight > mRefreshHeight ? ReFreshHeaderView.STATE_READY
						: ReFreshHeaderView.STATE_NORMAL);
				// Pins the list to its top and consumes the move, so the list does not scroll
				// while the header changes.
				setSelection(0);
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight > mRefreshHeight) {
					// 松手时超过刷新高度, 开始刷新
					mPullRefreshing = true;
					mHeaderView.setState(ReFreshHeaderView.STATE_REFRESHING);
					// The header holds the refresh height while refreshing; stopRefresh later
					// collapses it to 0.
					updateHeaderHeight(mRefreshHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					updateHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 最后一行(adapter画的底部)出现时加载下一页
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (myOnScrollListener != null) {
			myOnScrollListener.scrollPosition(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// The header-count check skips lists that hold only the header; first 5 plus 6 visible
		// reaching 11 total triggers loading.
		if (mEnablePullLoad && !mPullLoading && totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mPullLoading = true;
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
