/*
 * Callback for a list's scroll position: first visible item, visible count and total count.
 */
package cn.ralrilix.ditan.biz;

import android.widget.AbsListView;

public interface ListViewScrollListener {
	public void  scrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

}
