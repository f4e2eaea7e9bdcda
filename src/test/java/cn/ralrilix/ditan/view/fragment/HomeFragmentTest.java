/*
 * Runs QuanHomeActivity against the local server and checks the home tab. The tests cover coupon
 * rows and their styled price, paging at the list end, pull-to-refresh, tab switching with the
 * collapsing app bar, the back-to-top button, banner and grid taps, and coupon taps recorded for a
 * user. Helpers find each tab's RecyclerView by its pager fragment tag, count rows without the
 * footer, and replay a finger drag through the window's root view. Every test starts from a first
 * page of 10 rows, and a second page is expected to bring tab 0 to 14.
 */
package cn.ralrilix.ditan.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.ralrilix.ditan.activity.QuanHomeActivity;
import cn.ralrilix.ditan.activity.QuanHomeActivityTest;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.data.GlobalData;
import cn.torvirex.client.activity.R;

/**
 * 首页: 真实的界面连本地服务器. 高一点的屏幕, 栏下面能露出列表.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class HomeFragmentTest {
	private QuanHomeActivity a;
	private View bar;

	@Before
	public void start() {
		Screens.startServer();
		a = Robolectric.buildActivity(QuanHomeActivity.class).setup().get();
		// Clears the stored user id, so each test begins with an empty uid; the coupon test sets
		// its own.
		GlobalData.userBean.setUid(a, "");
		bar = a.findViewById(R.id.app_bar_layout);
		// The first page on tab 0 is 10 rows.
		Screens.waitFor(() -> rows(0) == 10);
	}

	private RecyclerView list(int tab) {
		android.app.Fragment f = a.getFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.homeviewpage + ":" + tab);
		return f == null ? null : (RecyclerView) f.getView();
	}

	/** 这个tab列表的行数(不算底部的加载提示) */
	private int rows(int tab) {
		RecyclerView l = list(tab);
		// Returns -1 while the list or its adapter doesn't exist yet, so a wait on a row count
		// stays false until the list is built. Subtracting one drops the footer, so 11 adapter
		// items read as 10 rows.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getItemCount() - 1;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 手指在view上部按下, 垂直拖dy再抬起 */
	private void drag(View v, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The press point is the view's horizontal centre, 20 px below its top, in window
		// coordinates, because the events go to the decor view.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + 20;
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Sending through the decor view lets normal touch dispatch pick the target, including any
		// parent that intercepts the drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			// There are 20 moves, 20 ms apart, each a twentieth of dy further on; for dy = -100
			// the finger rises 5 px per step.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		// The lift comes at 420 ms, 20 ms after the last move, at the full offset.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, y + dy, 0));
		Screens.idle(50);
	}

	private String opened() {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Consumes the next started intent; null if none was started.
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void rowShowsCouponFields() {
		View row = list(0).getChildAt(0);
		assertEquals("2024夏季新款韩版宽松纯棉短袖T恤女", text(row, R.id.name));
		assertEquals("淘宝价 ￥59.9", text(row, R.id.price));
		assertEquals("12580人已付款", text(row, R.id.salesnum));
		assertEquals("20", text(row, R.id.gotip));
		CharSequence quan = ((TextView) row.findViewById(R.id.quanprice)).getText();
		assertEquals("券后价￥39.9", quan.toString());
		// Worked example: in "券后价￥39.9" the span from 4 to 8 covers "39.9", the digits after the
		// currency sign at index 3.
		StyleSpan bold = ((Spanned) quan).getSpans(0, quan.length(), StyleSpan.class)[0];
		assertEquals(4, ((Spanned) quan).getSpanStart(bold));
		assertEquals(8, ((Spanned) quan).getSpanEnd(bold));
		assertEquals("天猫价 ￥129", text(list(0).getChildAt(1), R.id.price));
	}

	@Test
	public void listEndLoadsNextPageAndShortPageEndsCategory() {
		RecyclerView l = list(0);
		// A scroll far past the end reaches the footer and should fetch the next page, taking 10
		// rows to 14.
		l.scrollBy(0, 100000);
		Screens.waitFor(() -> rows(0) == 14);
		Screens.idle(50);
		// A second scroll after that page is expected to add nothing: the count stays 14, and the
		// footer shows the no-more tip instead of the spinner.
		l.scrollBy(0, 100000);
		Screens.idle(300);
		assertEquals(14, rows(0));
		View footer = l.getChildAt(l.getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.tx_notip).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void tabLoadsItsCategoryOnceAndCollapsesScrolledBar() {
		list(0).scrollBy(0, 100000);
		Screens.waitFor(() -> rows(0) == 14);
		drag(bar, -100);
		// Dragging the bar up 100 px should move it more than 50 px off the top.
		assertTrue(bar.getTop() < -50);
		// The tab layout's first child holds the tab views; child 1 is the second tab and child 0
		// the first.
		View tabLayout = a.findViewById(R.id.shareearn_tablayout);
		((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(1).performClick();
		Screens.waitFor(() -> rows(1) == 10);
		assertEquals("男士纯棉短袖T恤夏季圆领宽松半袖", text(list(1).getChildAt(0), R.id.name));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After a second of main-looper time the bar's top equals the tab layout height minus the
		// bar height, so only a tab layout's height of the bar stays on screen.
		assertEquals(tabLayout.getHeight() - bar.getHeight(), bar.getTop());
		((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(0).performClick();
		Screens.idle(300);
		// Still 14 after switching back means tab 0 was not loaded again.
		assertEquals(14, rows(0));
	}

	@Test
	public void pullDownRefreshesFirstPage() {
		RecyclerView l = list(0);
		l.scrollBy(0, 100000);
		Screens.waitFor(() -> rows(0) == 14);
		// Returning to the top of the list makes the downward drag pull for a refresh instead of
		// scrolling.
		l.scrollBy(0, -100000);
		drag(l, 300);
		Screens.waitFor(() -> rows(0) == 10);
		// The pull offset is expected to be gone once the refreshed page lands.
		assertEquals(0, l.getTranslationY(), 0);
	}

	@Test
	public void backToTopShowsOnceScrolledAndScrollsUp() {
		View top = a.findViewById(R.id.topview);
		RecyclerView l = list(0);
		assertEquals(View.GONE, top.getVisibility());
		// A 600 px upward drag scrolls the list far enough to show the button.
		drag(l, -600);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		Screens.idle(50);
		assertEquals(View.GONE, top.getVisibility());
		// A top of 0 means the app bar is fully expanded again.
		assertEquals(0, bar.getTop());
		assertEquals(0, ((LinearLayoutManager) l.getLayoutManager()).findFirstVisibleItemPosition());
	}

	@Test
	public void bannerTapRecordsClickAndOpensItsUrl() {
		ViewPager banner = (ViewPager) a.findViewById(R.id.ht_galleryview);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.pageitemlayout);
		// The pager reports 90 pages while 3 indicator dots are shown.
		assertEquals(90, banner.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		int before = QuanHomeActivityTest.clicks("0031");
		// The page on screen is the child whose left edge equals the pager's scrollX, and only
		// that child is tapped.
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() == banner.getScrollX()) {
				page.performClick();
			}
		}
		assertEquals("夏季女装上新", GlobalData.title);
		assertEquals("http://www.app.example/topic.html?key=%E8%BF%9E%E8%A1%A3%E8%A3%99", opened());
		// The counter read through QuanHomeActivityTest.clicks for "0031" is expected to rise by 2
		// from this single tap.
		assertEquals(before + 2, QuanHomeActivityTest.clicks("0031"));
	}

	@Test
	public void gridTapOpensItsUrl() {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.gridview);
		// Child 3 is the fourth grid cell.
		assertEquals("零食", text(grid.getChildAt(3), R.id.name));
		grid.getChildAt(3).performClick();
		assertEquals("http://www.app.example/topic.html?key=%E9%9B%B6%E9%A3%9F", opened());
	}

	@Test
	public void couponTapOpensItemAndRecordsItForUser() {
		// The uptime suffix gives every run a new uid, so that user's coupon list should hold only
		// this tap's record.
		String uid = "home" + SystemClock.uptimeMillis();
		GlobalData.userBean.setUid(a, uid);
		list(0).getChildAt(1).performClick();
		// Row 1 is item 701002.
		assertEquals("http://item.taobao.com/item.htm?id=701002", opened());
		// Polls Screens.myCoupons(uid) until it returns exactly one entry.
		Screens.waitFor(() -> Screens.myCoupons(uid).size() == 1);
		ModelBean mine = Screens.myCoupons(uid).get(0);
		assertEquals("701002", mine.getString("itemid"));
		assertEquals("法式复古碎花连衣裙女夏收腰显瘦长裙", mine.getString("name"));
	}
	@Test
	public void reshowReloadsFirstPage() {
		list(0).scrollBy(0, 100000);
		Screens.waitFor(() -> rows(0) == 14);
		// Leaving for another bottom tab and coming back should reset tab 0 to its first page.
		a.findViewById(R.id.bom_2_btn).performClick();
		a.findViewById(R.id.bom_1_btn).performClick();
		Screens.waitFor(() -> rows(0) == 10);
	}

	@Test
	public void nextPageArrivingAfterTabSwitchFillsItsOwnTab() {
		// The next page for tab 0 is requested, and the tab switches before its reply is handled.
		list(0).scrollBy(0, 100000);
		View tabLayout = a.findViewById(R.id.shareearn_tablayout);
		((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(1).performClick();
		// Each tab should end up with its own rows: 14 on tab 0 and 10 on tab 1.
		Screens.waitFor(() -> rows(0) == 14 && rows(1) == 10);
		assertEquals("男士纯棉短袖T恤夏季圆领宽松半袖", text(list(1).getChildAt(0), R.id.name));
	}

	@Test
	public void pullWhileNextPageIsPendingIsDropped() throws Exception {
		RecyclerView l = list(0);
		l.scrollBy(0, 100000);
		// 等下一页的回复进了主线程的队列(还没处理)再下拉
		Field f = DM.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler replies = (Handler) f.get(null);
		// Makes up to 400 checks 25 ms apart, about 10 s, for a message with what 0. The loop ends
		// without failing if none appears.
		for (int i = 0; i < 400 && !replies.hasMessages(0); i++) {
			Thread.sleep(25);
		}
		l.scrollBy(0, -100000);
		drag(l, 300);
		Screens.idle(300);
		// The pull is expected to be dropped: the next page's 14 rows stay, and the list is left
		// without a pull offset.
		assertEquals(14, rows(0));
		assertEquals(0, l.getTranslationY(), 0);
	}
}
