/*
 * Opens the coupon tab of QuanHomeActivity through the second bottom button and checks its pager
 * of two ranking grids against the local server. grid() finds a page's ListView by its left edge
 * and returns null until the pager has laid that page out, so every wait tests for null first.
 * Item counts include the refresh header and the footer: PAGE_ROWS is 7 for one page and ALL_ROWS
 * is 31 for all pages. The tests cover cell contents and taps, switching grids by title and by
 * swipe, loading to the end, pull-to-refresh, reshowing the tab, and a page reply that lands after
 * a switch.
 */
package cn.ralrilix.ditan.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.torvirex.client.activity.R;

/**
 * 优惠券tab: 两个排行标题和两页两列的列表, 对本地服务器
 */
@RunWith(RobolectricTestRunner.class)
public class HotQuanFragmentTest {
	// 本地数据共57件商品: 排行一页10件(5行), 共29行, 加上刷新头和底部
	private static final int PAGE_ROWS = 1 + 5 + 1;
	/**
	 * That is 1 + 29 + 1 = 31 list items once every page is loaded.
	 */
	private static final int ALL_ROWS = 1 + 29 + 1;

	private QuanHomeActivity home;
	private ViewGroup pager;

	@Before
	public void openCouponTab() {
		Screens.startServer();
		home = Robolectric.buildActivity(QuanHomeActivity.class).setup().get();
		home.findViewById(R.id.bom_2_btn).performClick();
		pager = (ViewGroup) home.findViewById(R.id.hotquanviewpager2x);
		Screens.waitFor(() -> grid(0) != null && grid(0).getCount() == PAGE_ROWS);
	}

	/** 第i页的列表: ViewPager 把第i页排在 i 个页宽处 */
	public static ListView grid(ViewGroup pager, int i) {
		for (int k = 0; k < pager.getChildCount(); k++) {
			View page = pager.getChildAt(k);
			// A width above zero skips a page view that exists but has not been laid out yet.
			if (page.getLeft() == i * pager.getWidth() && page.getWidth() > 0) {
				return (ListView) page;
			}
		}
		return null;
	}

	private ListView grid(int i) {
		return grid(pager, i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 一直滑到底部, 直到底部显示没有更多 */
	public static void scrollToEnd(final ListView list) {
		Screens.waitFor(() -> {
			// Selecting the last item on each poll scrolls to the footer, which brings in further
			// pages until the footer shows no more.
			list.setSelection(list.getCount() - 1);
			// The footer is the last child on screen; with no children yet there is no tip to
			// check.
			View tip = list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tx_notip);
			return tip != null && tip.getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void rankingShowsCellsAndTapOpensItemById() {
		// Child 0 is the refresh header, so child 1 is the first row of two items.
		View row = grid(0).getChildAt(1);
		// 销量最高的两件: 天猫的和淘宝的
		assertEquals("抽纸整箱家用30包原木纸巾", text(row, R.id.name));
		assertEquals("天猫价¥39.9", text(row, R.id.price));
		assertEquals("券后 ¥29.9", text(row, R.id.quanprice));
		assertEquals("89760人已付款", text(row, R.id.salesnum));
		assertEquals("10元券", text(row, R.id.quan));
		assertEquals("淘宝价¥19.9", text(row, R.id.price2));
		assertEquals("手撕面包整箱早餐零食", text(row, R.id.name2));

		// view2 is the right-hand cell of the row, here the second item.
		row.findViewById(R.id.view2).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The item is identified by the id query parameter of the opened URL.
		assertEquals("704002", opened.getData().getQueryParameter("id"));
	}

	@Test
	public void titleTapAndSwipeRecolourAndLoadTheOtherGrid() {
		TextView top = (TextView) home.findViewById(R.id.hottitle01);
		TextView hot = (TextView) home.findViewById(R.id.hottitle02);
		home.findViewById(R.id.timetitle).performClick();
		Screens.waitFor(() -> grid(1) != null && grid(1).getCount() == PAGE_ROWS);
		// The selected title is expected in 0xffff6666 and the other in 0xff666666.
		assertEquals(0xffff6666, hot.getCurrentTextColor());
		assertEquals(0xff666666, top.getCurrentTextColor());
		assertEquals(View.VISIBLE, home.findViewById(R.id.timeline).getVisibility());
		// 热销按券额排: 券最大的一件在前
		assertEquals("男士夹克春秋款休闲外套", text(grid(1).getChildAt(1), R.id.name));

		// 手指向右划回排行页
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The finger goes down at x = 20, makes ten moves of 25 px over 100 ms, and lifts at x =
		// 270: a 250 px rightward swipe back to the first page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 25, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 270, y, 0));
		Screens.idle(500);
		assertEquals(0xffff6666, top.getCurrentTextColor());
		assertEquals(0xff666666, hot.getCurrentTextColor());
		assertEquals(View.GONE, home.findViewById(R.id.timeline).getVisibility());
	}

	@Test
	public void loadMoreToEndThenPullRefreshAndReshowGivePageOne() {
		ListView list = grid(0);
		scrollToEnd(list);
		// The list holds 31 items once the end is reached.
		assertEquals(ALL_ROWS, list.getCount());
		// 换到热销再回来, 滚动后底部仍是没有更多
		home.findViewById(R.id.timetitle).performClick();
		Screens.waitFor(() -> grid(1) != null && grid(1).getCount() == PAGE_ROWS);
		// top100 returns to the first grid.
		home.findViewById(R.id.top100).performClick();
		list.setSelection(0);
		Screens.idle(300);
		scrollToEnd(list);

		// 在顶部下拉松手
		list.setSelection(0);
		Screens.idle(300);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger goes down at y = 10, makes sixteen moves from y = 30 to 330 in 20 px steps,
		// and lifts at 330: a 320 px pull from the list top.
		for (int y = 30; y <= 330; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 330, 0));
		// The refresh replaces all loaded pages with page one: 7 items.
		Screens.waitFor(() -> list.getCount() == PAGE_ROWS);

		// 再加载一页, 离开再回到这个tab: 又是第1页, 不重复
		list.setSelection(list.getCount() - 1);
		// One more page: 5 rows from each page make 1 + 10 + 1 = 12 items.
		Screens.waitFor(() -> list.getCount() == 1 + 10 + 1);
		list.setSelection(0);
		Screens.idle(300);
		home.findViewById(R.id.bom_1_btn).performClick();
		home.findViewById(R.id.bom_2_btn).performClick();
		// Leaving for the first bottom tab and coming back should load page one again.
		Screens.waitFor(() -> list.getCount() == PAGE_ROWS);
		Screens.idle(500);
		// Still 7 after another 500 ms means the reload did not arrive twice.
		assertEquals(PAGE_ROWS, list.getCount());
	}

	@Test
	public void nextPageArrivingAfterTitleSwitchFillsItsOwnGrid() {
		ListView list = grid(0);
		for (int i = 0; i < 20; i++) {
			// Twenty half-height scrolls reach the list end and request the next page before the
			// title switch.
			list.scrollListBy(list.getHeight() / 2);
		}
		home.findViewById(R.id.timetitle).performClick();
		// The first grid should take the late page (12 items) while the second gets its own first
		// page of 7.
		Screens.waitFor(() -> list.getCount() == 1 + 10 + 1 && grid(1) != null && grid(1).getCount() == PAGE_ROWS);
		assertEquals("男士夹克春秋款休闲外套", text(grid(1).getChildAt(1), R.id.name));
	}
}
